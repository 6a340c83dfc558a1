/*
 * Builds a new array with the high and low 4 bits of each byte exchanged; applying it twice gives
 * back the input.
 */
package org.c.a.device;

public class NibbleSwapper {

    public static byte[] swapNibbles(byte[] input) {
        byte[] buffer = new byte[input.length];
        for (int i = 0; i < input.length; i++) {
            // For 0x12 this gives 0x21. Masking after the right shift drops sign extension, so the
            // negative byte 0xF0 becomes 0x0F.
            buffer[i] = (byte) (((input[i] & 0x0f) << 4) | ((input[i] >> 4) & 0x0f));
        }
        return buffer;
    }

    public static String swapNibblesToString(byte[] input) {
        // Decodes the swapped bytes with the platform default charset.
        return new String((NibbleSwapper.swapNibbles(input)));
    }
}
