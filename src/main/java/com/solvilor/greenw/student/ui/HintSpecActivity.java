/*
 * Hint variant whose OK button opens the app-details page of the launcher named in the
 * curDefLauncherName extra, and otherwise falls back to the plain home intent.
 */
package com.solvilor.greenw.student.ui;

import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.solvilor.greenw.student.R;

/**
 * 已有别的默认桌面时，打开那个桌面的应用详情让孩子清除默认设置；没有时（"null"）打开桌面选择
 */
public class HintSpecActivity extends HintActivity {

	@Override
	protected int layout() {
		return R.layout.activity_hint_spec;
	}

	@Override
	protected Intent target() {
		String launcher = getIntent().getStringExtra("curDefLauncherName");
		// A missing extra and the literal string null are treated the same: no other launcher to
		// show.
		if (launcher == null || "null".equals(launcher)) {
			return super.target();
		}
		Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + launcher));
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		return intent;
	}
}
