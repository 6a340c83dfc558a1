package org.common.base.device;

/**
 * Lower-case hex text of bytes; null for null.
 */
public class HexUtils {

    public static String encode(byte[] data) {
        if (data == null) return null;
        StringBuilder sb = new StringBuilder(data.length * 2);
        for (byte b : data) {
            sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
        }
        return sb.toString();
    }

    public static String toHex(byte[] data) {
        return encode(data);
    }

}
