/*
 * Integer levels from RemoteConfig.getLevel: 2 when enabled, otherwise 1.
 */
package com.adsdk.tracking.client.core;

final class ModeConstants {
    protected ModeConstants() {
    }

    public static final int MODE_ONE = 1;
    public static final int MODE_TWO = 2;
}
