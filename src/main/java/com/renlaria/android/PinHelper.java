/*
 * Encrypts and decrypts strings with javax.crypto using one static secret key and carries the
 * ciphertext as Base64 text. The key bytes, the algorithm name and the cipher transformation are
 * each obtained through Java.d.
 */
package com.renlaria.android;

import Decoder.BASE64Decoder;
import Decoder.BASE64Encoder;

import java.security.Key;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class PinHelper {
	
	
	/**
	 * Shared by both methods; its bytes become the key material each time a cipher is built.
	 */
	static String key =  Java.d("");
	
	/**
	 * Reverses encrypt by Base64-decoding the text and then decrypting it. On any failure it logs
	 * to stderr and returns the empty string.
	 */
	public static String decrypt(String encrypted) {
		String decrypted="";
		try {
			Key aesKey = new SecretKeySpec(key.getBytes(), Java.d(""));
			Cipher cipher = Cipher.getInstance(Java.d(""));
			cipher.init(Cipher.DECRYPT_MODE, aesKey);
			BASE64Decoder dec = new BASE64Decoder();   
			byte[] enc=dec.decodeBuffer(encrypted);
			byte[] decr=cipher.doFinal(enc);
			decrypted=new String(decr);
		} catch (Exception e) {
			System.err.println("Error: " + e);
		}
		return decrypted;
	}
	
	public static String encrypt(String plain) {
		String encrypted;
		try {
			Key aesKey = new SecretKeySpec(key.getBytes(), Java.d(""));
			Cipher cipher = Cipher.getInstance(Java.d(""));
			cipher.init(Cipher.ENCRYPT_MODE, aesKey);

			byte[] enc=cipher.doFinal(plain.getBytes(Java.d("")));
			BASE64Encoder dec = new BASE64Encoder();   
			encrypted=dec.encode(enc);
		} catch (Exception e) {
			encrypted = String.valueOf(e);
		}
		return encrypted;
	}
	
}
