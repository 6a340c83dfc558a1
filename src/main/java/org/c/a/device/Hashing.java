package org.c.a.device;

import java.security.MessageDigest;

public class Hashing {

    /**
     * The digest of data under the named algorithm, or null when it is unknown or data is null.
     */
    public static byte[] digest(String algorithm, byte[] data) {
        if (data == null) return null;
        try {
            return MessageDigest.getInstance(algorithm).digest(data);
        } catch (Exception e) {
            return null;
        }
    }
}
