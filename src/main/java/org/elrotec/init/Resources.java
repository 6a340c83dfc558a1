/*
 * Holds one boolean resource id, assigned in a static block.
 */
package org.elrotec.init;

public final class Resources {

    public static final class Bool {

        public static final int o_isTablet;

        static {
            o_isTablet = 2130903045;
        }
    }
}
