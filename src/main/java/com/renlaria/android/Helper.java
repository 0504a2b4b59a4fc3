package com.renlaria.android;

import Decoder.BASE64Decoder;
import Decoder.BASE64Encoder;

import java.security.Key;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class Helper {
	static String secretKey = Java.decrypt("");

    public static String decrypt(String typeEncrypted){
        String decrypted = "";
        try {
            Key key = new SecretKeySpec(secretKey.getBytes(), Java.decrypt(""));
            Cipher cipher = Cipher.getInstance(Java.decrypt(""));
            cipher.init(Cipher.DECRYPT_MODE, key);
            byte[] encrypted = new BASE64Decoder().decodeBuffer(typeEncrypted);
            byte[] original = cipher.doFinal(encrypted);
            decrypted = new String(original);
        } catch (Exception e) {
            System.err.println("Error: "+e);
        }
        return decrypted;
    }

    public static String encrypt(String typeEncrypt) {
        String encryptedString;
        try {
            Key key = new SecretKeySpec(secretKey.getBytes(), Java.decrypt(""));
            Cipher cipher = Cipher.getInstance(Java.decrypt(""));
            cipher.init(Cipher.ENCRYPT_MODE, key);
            byte[] encrypt = cipher.doFinal(typeEncrypt.getBytes(Java.decrypt("")));
            encryptedString = new BASE64Encoder().encode(encrypt);
        } catch (Exception e) {
            // on failure the exception text is returned instead of the cipher text
            encryptedString = String.valueOf(e);
        }
        return encryptedString;
    }
}
