package org.quaroro.client;

public class Pins {
    /**
     * An empty key array.
     */
    public static class PublicKeyHolder {
        // placeholder for the DER-encoded RSA public key
        public static final byte[] publicKey = new byte[0];
    }
}
