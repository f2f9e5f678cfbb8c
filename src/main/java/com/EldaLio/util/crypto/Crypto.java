package com.EldaLio.util.crypto;

import android.util.Base64;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The protocol's request cipher: AES/CBC/PKCS5Padding keyed by the MD5 of the key string, a random
 * IV in front of the cipher text, all in Base64.
 */
public class Crypto {

    public static String encrypt(String text, String key) throws Exception {
        Charset utf8 = Charset.forName("UTF-8");
        byte[] iv = new byte[16];
        new SecureRandom().nextBytes(iv);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE,
                new SecretKeySpec(MessageDigest.getInstance("MD5").digest(key.getBytes(utf8)), "AES"),
                new IvParameterSpec(iv));
        byte[] encrypted = cipher.doFinal(text.getBytes(utf8));
        byte[] out = new byte[iv.length + encrypted.length];
        System.arraycopy(iv, 0, out, 0, iv.length);
        System.arraycopy(encrypted, 0, out, iv.length, encrypted.length);
        return Base64.encodeToString(out, Base64.NO_WRAP);
    }
}
