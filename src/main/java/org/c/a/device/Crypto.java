package org.c.a.device;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.KeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class Crypto {
    private static final String RSA = "RSA";
    /**
     * PKCS#1 v1.5 padding limits the input to the key size in bytes minus 11. For example, a
     * 2048-bit key accepts at most 245 bytes.
     */
    private static final String RSA_CIPHER = "RSA/None/PKCS1Padding";
    private static final String AES = "AES";
    private static final String AES_CIPHER = "AES/CBC/PKCS5Padding";



    /**
     * Encrypts data using RSA public key.
     */
    public static final class RsaEncryptor {
        /**
         * Encrypts data using RSA public key.
         * @param derPublicKey DER-encoded RSA public key
         * @param data data to encrypt
         * @return cipher text or null if encrypt error
         */
        public static byte[] encrypt(final byte[] derPublicKey, final byte[] data) {
            PublicKey publicKey;
            Cipher cipher;
            try {
                final KeyFactory factory = KeyFactory.getInstance(RSA);
                KeySpec keySpec = new X509EncodedKeySpec(derPublicKey);
                publicKey = factory.generatePublic(keySpec);
                cipher = Cipher.getInstance(RSA_CIPHER);
                cipher.init(Cipher.ENCRYPT_MODE, publicKey);
                return cipher.doFinal(data);
            } catch (Exception e) {
                return null;
            }
        }
    }

    /**
     * Encrypts data using a symmetric AES key and provides the
     * encrypted data and the initialization vector (IV).
     */
    public static final class AesCrypto {
        /**
         * The results of symmetric encryption on the data provided. Contains the cipher text
         * and the initialization vector.
         */
        public static class AesResult {
            public byte[] cipherText;
            public byte[] iv;
        }

        /**
         * Generate a random symmetric key
         * @return the raw key bytes
         */
        public static byte[] generateKey() {
            KeyGenerator keyGen;
            try {
                keyGen = KeyGenerator.getInstance(AES);
                // 128 bits gives a 16-byte raw key.
                keyGen.init(128);
                SecretKey key = keyGen.generateKey();
                return key.getEncoded();
            } catch (Exception e) {
                return null;
            }
        }

        /**
         * Encrypts data using the given symmetric key.
         * @param key raw AES key bytes
         * @param data data to encrypt
         * @return cipher text and initialization vector, or null if encrypt error
         */
        public static AesResult encrypt(final byte[] key, final byte[] data) {
            try {
                SecretKeySpec secretKeySpec = new SecretKeySpec(key, AES);
                Cipher aesCipher = Cipher.getInstance(AES_CIPHER);
                // No IV is supplied, so the cipher picks a random one. It must be sent alongside
                // the cipher text for decryption.
                aesCipher.init(Cipher.ENCRYPT_MODE, secretKeySpec);
                AesResult result = new AesResult();
                result.cipherText = aesCipher.doFinal(data);
                result.iv = aesCipher.getIV();
                return result;
            } catch (Exception e) {
                return null;
            }
        }
    }
}
