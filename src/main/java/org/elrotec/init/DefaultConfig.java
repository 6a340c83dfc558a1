/*
 * Base ConfigProvider whose getters return null, 0 or false, so a subclass overrides only the
 * values it supplies and implements any remaining provider methods.
 */
package org.elrotec.init;

public abstract class DefaultConfig implements ConfigProvider {

    @Override
    public String getStoreKey() {
        return null;
    }

    @Override
    public String getAppKey() {
        return null;
    }

    @Override
    public String getChannel() {
        return null;
    }

    @Override
    public int getVersion() {
        return 0;
    }

    @Override
    public boolean isEnabled() {
        return false;
    }

}
