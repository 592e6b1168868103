/*
 * Encrypts and decrypts password strings with AES in ECB mode and PKCS5 padding and returns Base64
 * text; there is no random input, so the same password and key always give the same text.
 */
package com.jalvetec.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Reversible password cipher keyed by a string; the same text always gives the same result, so
 * encrypted passwords can be compared.
 */
public class WsPasswordEncrypterDecrypter {

    private final SecretKeySpec key;

    public WsPasswordEncrypterDecrypter(String key) throws Exception {
        // The key string is hashed with SHA-256, and the first 16 bytes of the digest form a
        // 128-bit AES key.
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8));
        this.key = new SecretKeySpec(Arrays.copyOf(digest, 16), "AES");
    }

    public String encryptPassword(String password) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, key);
        // Text is converted as UTF-8 in both directions.
        return Base64.getEncoder().encodeToString(cipher.doFinal(password.getBytes(StandardCharsets.UTF_8)));
    }

    public String decryptPassword(String password) throws Exception {
        // An empty string is returned as it is, without decryption.
        if (password.length() == 0) {
            return password;
        }
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, key);
        return new String(cipher.doFinal(Base64.getDecoder().decode(password)), StandardCharsets.UTF_8);
    }
}
