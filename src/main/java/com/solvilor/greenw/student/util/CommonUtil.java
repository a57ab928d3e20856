/*
 * Shows a short or long Toast with the given text in one call, so callers skip makeText and show.
 */
package com.solvilor.greenw.student.util;

import android.content.Context;
import android.widget.Toast;

public class CommonUtil {
	public static void Toast_SHORT(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	public static void Toast_LONG(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
	}
}
