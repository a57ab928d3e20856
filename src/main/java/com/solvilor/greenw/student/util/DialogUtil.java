/*
 * Show_Exit asks to leave child mode and, on confirm, sets Stastic.Permission to 0, opens the
 * system home-app settings and finishes the activity. isNetworkAvailable delegates to NetWorkUtil.
 */
package com.solvilor.greenw.student.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

import com.cn21.sdk.android.util.NetWorkUtil;

public class DialogUtil {

	/**
	 * 确认退出孩子模式：Permission 置 0，并打开系统的默认桌面设置离开本桌面
	 */
	public static void Show_Exit(final Activity activity) {
		new AlertDialog.Builder(activity).setTitle("退出孩子模式")
				.setMessage("确定退出孩子模式吗？")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Stastic.Permission = 0;
						Intent intent = new Intent(Settings.ACTION_HOME_SETTINGS);
						// NEW_TASK starts the settings screen as its own task, since the calling
						// activity finishes right after.
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						activity.startActivity(intent);
						activity.finish();
					}
				}).setNegativeButton("取消", null).show();
	}

	public static boolean isNetworkAvailable(Context context) {
		return NetWorkUtil.isNetworkAvailable(context);
	}
}
