/*
 * Concatenation uses no separator, so ("ab","c") and ("a","bc") hash the same; the argument order
 * decides the result.
 */
package com.solvilor.greenw.student.util;

import java.security.MessageDigest;

/**
 * 接口签名：按参数顺序拼接后取 MD5（小写十六进制）
 */
public class EncryptUtil {
	public static String hashcode(String... values) {
		StringBuilder sb = new StringBuilder();
		for (String value : values) {
			sb.append(value);
		}
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(sb.toString().getBytes("UTF-8"));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				// Masking to 0..255 stops negative bytes from sign-extending, and %02x pads, so
				// 0x0a becomes "0a".
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
