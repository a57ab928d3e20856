/*
 * Prompt screen whose OK button starts target() and then closes itself. Subclasses change the
 * layout and the destination by overriding layout() and target().
 */
package com.solvilor.greenw.student.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.solvilor.greenw.student.R;

/**
 * 提示孩子把本应用设为默认桌面：打开桌面选择
 */
public class HintActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(layout());
		findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(target());
				finish();
			}
		});
	}

	protected int layout() {
		return R.layout.activity_hint;
	}

	protected Intent target() {
		// An ACTION_MAIN intent with CATEGORY_HOME resolves to the home app, or to a chooser among
		// home apps.
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		return intent;
	}
}
