/*
 * Encrypts UTF-8 text with Triple DES in CBC mode with PKCS5 padding, and returns single-line
 * Base64. The key and IV are fixed, so equal input gives equal output.
 */
package com.util;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.IvParameterSpec;

/** 3DES：DESede/CBC/PKCS5Padding，UTF-8 明文，Base64(NO_WRAP) 密文 */
public class Des3Utils {
	/**
	 * DESedeKeySpec uses the first 24 bytes of this string's UTF-8 form.
	 */
	public static final String SECRET_KEY = "zchsxy2019campus3desKey!";
	/**
	 * Triple DES in CBC needs an 8-byte IV, or init throws.
	 */
	public static final String IV = "01234567";

	public static String encodeText(String plainText) throws Exception {
		Cipher cipher = Cipher.getInstance("DESede/CBC/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE,
				SecretKeyFactory.getInstance("desede").generateSecret(new DESedeKeySpec(SECRET_KEY.getBytes("UTF-8"))),
				new IvParameterSpec(IV.getBytes("UTF-8")));
		return Base64.encodeToString(cipher.doFinal(plainText.getBytes("UTF-8")), Base64.NO_WRAP);
	}
}
