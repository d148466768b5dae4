/*
 * Encrypts and decrypts strings with AES in CBC mode with PKCS5 padding, Base64-encoding the
 * ciphertext. The key and the IV are both taken from the same constant string. Every instance
 * therefore gives the same output for the same input, and text encrypted by one instance decrypts
 * with any other.
 */
package com.welrifen.wenbroadcaster.protocol;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Base64;

public class AES256Util {

    static final String key = "PLACEHOLDER_KEY1";
    private String iv;
    private Key keySpec;

    public AES256Util() throws UnsupportedEncodingException {

        // substring throws if the constant is shorter than 16 characters.
        this.iv = key.substring(0, 16);
        byte[] keyBytes = new byte[16];
        byte[] b = key.getBytes("UTF-8");
        // At most 16 bytes are copied, giving a 128-bit AES key; a shorter string leaves the
        // trailing bytes zero.
        int len = b.length;
        if (len > keyBytes.length)
            len = keyBytes.length;

        System.arraycopy(b, 0, keyBytes, 0, len);
        SecretKeySpec keySpec = new SecretKeySpec(keyBytes, "AES");

        this.keySpec = keySpec;
    }

    public String encrypt(String str) throws NoSuchAlgorithmException, GeneralSecurityException, UnsupportedEncodingException {

        // A new Cipher is obtained on each call, so no cipher state carries over between calls.
        Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
        c.init(Cipher.ENCRYPT_MODE, keySpec, new IvParameterSpec(iv.getBytes()));

        byte[] encrypted = c.doFinal(str.getBytes("UTF-8"));
        String enStr = new String(Base64.encodeBase64(encrypted));

        return enStr;
    }

    public String decrypt(String str) throws NoSuchAlgorithmException, GeneralSecurityException, UnsupportedEncodingException {
        Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
        c.init(Cipher.DECRYPT_MODE, keySpec, new IvParameterSpec(iv.getBytes()));

        // A wrong key, altered data or input not produced by encrypt fails in doFinal with a
        // GeneralSecurityException.
        byte[] byteStr = Base64.decodeBase64(str.getBytes());

        return new String(c.doFinal(byteStr), "UTF-8");
    }
}
