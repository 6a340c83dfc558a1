// Stand-in for the InMobi ad SDK's native view factory (outside code): reads the numbers of a layout description.
package com.inmobi.ads;

final class NativeViewFactory {
    /** A number such as "12" or "1.5"; 0 when absent or not a number. */
    static float toFloat(String value) {
        try {
            return value == null ? 0f : Float.parseFloat(value.trim());
        } catch (NumberFormatException e) {
            return 0f;
        }
    }
}
