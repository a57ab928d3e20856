/*
 * Keeps two first-time flags in the private "first_tap" preferences. Both read as true until set,
 * and each getInstance call returns a new wrapper over the same file.
 */
package com.solvilor.greenw.student.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 记录引导图是否第一次显示
 */
public class FirstTapUtil {
	private final SharedPreferences sp;

	private FirstTapUtil(Context context) {
		sp = context.getApplicationContext().getSharedPreferences("first_tap", Context.MODE_PRIVATE);
	}

	public static FirstTapUtil getInstance(Context context) {
		return new FirstTapUtil(context);
	}

	public boolean isFirstAppManage() {
		return sp.getBoolean("appManage", true);
	}

	public void setFirstAppManage(boolean first) {
		// commit() writes synchronously, so the flag is stored before the call returns.
		sp.edit().putBoolean("appManage", first).commit();
	}

	public boolean isFirstChildTo() {
		return sp.getBoolean("childTo", true);
	}

	public void setFirstChildTo(boolean first) {
		sp.edit().putBoolean("childTo", first).commit();
	}
}
