/*
 * Returns the hex-encoded MD5 digest of a string or byte array, computed by Hashing.digest and
 * formatted by HexUtils.toHex.
 */
package org.c.a.device;

import org.common.base.device.HexUtils;

public class Md5Hasher {
    public static String md5Hex(String message) {
        if (message == null) {
            return null;
        }
        // getBytes uses the platform default charset. Unlike the byte[] overload, an empty string
        // is hashed rather than turned into null.
        byte[] b = Hashing.digest("MD5", message.getBytes());
        return HexUtils.toHex(b);
    }

    public static String md5Hex(byte[] message) {
        if(message == null || message.length == 0) {
            return null;
        }
        byte[] b = Hashing.digest("MD5", message);
        return HexUtils.toHex(b);
    }
}
