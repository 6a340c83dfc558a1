/*
 * Two public flags, both true, read from fields at runtime.
 */
package org.elrotec.init;

public final class Flags {
    public static final boolean enabled = Boolean.parseBoolean("true");
    public static final boolean enabledCopy = enabled;
}
