/*
 * Turns a string into the 32-character lowercase hex MD5 of its UTF-8 bytes, used as a download
 * file name.
 */
package com.valvavan.app.util;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 根据下载地址生成文件名：字符串的MD5（32位小写十六进制）
 */
public class Md5FileNameGenerator {

	private static final char[] HEX = "0123456789abcdef".toCharArray();

	public static String generate(String str) {
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			byte[] bytes = digest.digest(str.getBytes("UTF-8"));
			StringBuilder builder = new StringBuilder(bytes.length * 2);
			for (byte b : bytes) {
				// The mask drops the sign bits the shift copies in: byte 0xA3 (-93) gives 'a' then
				// '3'.
				builder.append(HEX[(b >> 4) & 0x0f]);
				builder.append(HEX[b & 0x0f]);
			}
			return builder.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException(e);
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}
}
