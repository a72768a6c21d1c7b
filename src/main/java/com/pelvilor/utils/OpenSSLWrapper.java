package com.pelvilor.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-256-CBC in OpenSSL's salted format ("Salted__", 8 salt bytes, then the cipher text), with
 * the key and IV derived from the passphrase as OpenSSL's EVP_BytesToKey does with MD5.
 */
public class OpenSSLWrapper {

    /** Returns null when the platform lacks the cipher. */
    public static byte[] aes256Encrypt(String passphrase, String plainText) {
        try {
            byte[] salt = new byte[8];
            new SecureRandom().nextBytes(salt);
            byte[] pass = passphrase.getBytes(StandardCharsets.UTF_8);

            // EVP_BytesToKey: D_i = MD5(D_(i-1) + pass + salt) until 32 key and 16 IV bytes.
            byte[] keyAndIv = new byte[48];
            byte[] block = new byte[0];
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            for (int filled = 0; filled < keyAndIv.length; filled += block.length) {
                md5.update(block);
                md5.update(pass);
                md5.update(salt);
                block = md5.digest();
                System.arraycopy(block, 0, keyAndIv, filled, Math.min(block.length, keyAndIv.length - filled));
            }

            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(keyAndIv, 0, 32, "AES"),
                    new IvParameterSpec(keyAndIv, 32, 16));
            byte[] encrypted = cipher.doFinal(plainText.getBytes(StandardCharsets.UTF_8));

            byte[] result = new byte[16 + encrypted.length];
            System.arraycopy("Salted__".getBytes(StandardCharsets.US_ASCII), 0, result, 0, 8);
            System.arraycopy(salt, 0, result, 8, 8);
            System.arraycopy(encrypted, 0, result, 16, encrypted.length);
            return result;
        } catch (Exception e) {
            return null;
        }
    }
}
