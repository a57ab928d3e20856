/*
 * Reads the stored user type from the private "user" preferences and returns 2 when it is unset.
 */
package com.solvilor.greenw.student.util;

import android.content.Context;

public class SharedUtil {
	/**
	 * 用户类型，2 为体验已到期；家长端激活前一直是 2
	 */
	public static int getUserType(Context context) {
		return context.getSharedPreferences("user", Context.MODE_PRIVATE).getInt("usertype", 2);
	}
}
