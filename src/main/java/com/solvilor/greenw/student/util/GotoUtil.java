/*
 * Navigation helpers that start the account, eye and settings screens from an activity, plus a
 * check for whether a package is installed.
 */
package com.solvilor.greenw.student.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.solvilor.greenw.student.ui.AccountActivity;
import com.solvilor.greenw.student.ui.SettingActivity;
import com.vc.eye.ui.MainActivity;

public class GotoUtil {

	public static boolean IsInstall(Context context, String packageName) {
		try {
			// getPackageInfo throws NameNotFoundException for a package that is not installed, and
			// that is mapped to false.
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	public static void GotoLoginActivity(Activity activity) {
		activity.startActivity(new Intent(activity, AccountActivity.class));
	}

	public static void GotoEye(Activity activity) {
		// Starts MainActivity from the com.vc.eye package.
		activity.startActivity(new Intent(activity, MainActivity.class));
	}

	public static void GotoSetting(Activity activity) {
		activity.startActivity(new Intent(activity, SettingActivity.class));
	}
}
