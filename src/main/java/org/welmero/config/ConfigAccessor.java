/*
 * Read-only lookup of configured values by key, returned as strings, string arrays, ints or
 * lengths.
 */
package org.welmero.config;

public interface ConfigAccessor {

    String[] getKeys();

    String[] getStrings(String key);

    int getInt(String key);

    int getLength(String key);

    String getString(String key);
}
