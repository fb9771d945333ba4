/*
 * Encrypts text with DES in ECB mode with PKCS5 padding and returns Base64. The key string's UTF-8
 * bytes form the key; DESKeySpec uses only the first 8 and throws InvalidKeyException for fewer.
 */
package com.valvavan.app.util;

import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES加密（ECB/PKCS5Padding），结果为Base64字符串
 */
public class EncodeUtil {

	private String mKey;

	public EncodeUtil(String key) {
		mKey = key;
	}

	public String encrypt(String text) throws Exception {
		DESKeySpec keySpec = new DESKeySpec(mKey.getBytes("UTF-8"));
		SecretKey secretKey = SecretKeyFactory.getInstance("DES")
				.generateSecret(keySpec);
		Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, secretKey);
		// Padding rounds up to a multiple of 8 bytes, e.g. 5 bytes of text become 8 and encode to
		// 12 Base64 characters; equal text always gives equal output.
		byte[] bytes = cipher.doFinal(text.getBytes("UTF-8"));
		return Base64.getEncoder().encodeToString(bytes);
	}
}
