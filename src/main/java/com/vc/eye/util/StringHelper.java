/*
 * Single string check: null or "" yield false; anything else yields true.
 */
package com.vc.eye.util;

public class StringHelper {

	// 注意：非空且非空串时返回 true
	public static boolean isNullorEmpty(String str) {
		return str != null && !str.equals("");
	}
}
