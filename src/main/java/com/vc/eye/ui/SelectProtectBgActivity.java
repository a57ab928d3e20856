/*
 * Lets the user page through the four protect backgrounds, starting from the index stored in
 * preferences, and hands the choice back to the caller. Previous and next wrap around at both
 * ends. Submit returns the index under EXTRA_KEY_PROTECT_BG_ID, while cancel and Back return the
 * cancel code with no data. The activity never writes the preference itself; storing the choice is
 * left to whatever handles the result.
 */
package com.vc.eye.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvilor.greenw.student.R;
import com.vc.eye.util.Constants;

public class SelectProtectBgActivity extends Activity {

	private TextView currentInTotalTv;
	private ImageView bgIv = null;
	/**
	 * Index into protectBgResourceArray; the previous and next buttons keep it within 0..length-1.
	 */
	private int currentBgId = 0;

	private int[] protectBgResourceArray = new int[] {
			R.drawable.eye_protect_bg_0, R.drawable.eye_protect_bg_1,
			R.drawable.eye_protect_bg_2, R.drawable.eye_protect_bg_3 };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.eye_activity_select_protect_bg);

		bgIv = (ImageView) findViewById(R.id.iv_bg_select_protect);
		currentInTotalTv = (TextView) findViewById(R.id.tv_current_select_protect_bg);
		SharedPreferences sp = getSharedPreferences(Constants.SPNAME,
				MODE_PRIVATE);
		// The stored value is used directly as an array index; for example, stored 2 shows "3/4"
		// with eye_protect_bg_2.
		currentBgId = sp.getInt(Constants.SP_KEY_PROTECT_BG, 0);
		currentInTotalTv.setText((currentBgId + 1) + "/"
				+ protectBgResourceArray.length);
		bgIv.setImageDrawable(this.getResources().getDrawable(
				protectBgResourceArray[currentBgId]));
	}

	/**
	 * Back is consumed here and returns the cancel result rather than the default behaviour.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setResult(Constants.RESULT_CODE_CANCEL_SET_PROTECT_BACKGROUND);
			finish();
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	/**
	 * Routes button clicks by view id; views with any other id do nothing.
	 */
	public void click(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.btn_pre_select_protect_bg:
			// Wraps backwards, so previous at index 0 moves to 3.
			if (currentBgId == 0) {
				currentBgId = protectBgResourceArray.length - 1;
			} else {
				currentBgId = currentBgId - 1;
			}
			currentInTotalTv.setText((currentBgId + 1) + "/"
					+ protectBgResourceArray.length);
			bgIv.setImageDrawable(this.getResources().getDrawable(
					protectBgResourceArray[currentBgId]));
			break;
		case R.id.btn_next_select_protect_bg:
			// Wraps forwards, so next at index 3 moves to 0.
			if (currentBgId == protectBgResourceArray.length - 1) {
				currentBgId = 0;
			} else {
				currentBgId = currentBgId + 1;
			}
			currentInTotalTv.setText((currentBgId + 1) + "/"
					+ protectBgResourceArray.length);
			bgIv.setImageDrawable(this.getResources().getDrawable(
					protectBgResourceArray[currentBgId]));
			break;
		case R.id.btn_submit_select_protect_bg:
			// Only this path returns data; the caller reads the chosen index from
			// EXTRA_KEY_PROTECT_BG_ID.
			Intent data = new Intent();
			data.putExtra(Constants.EXTRA_KEY_PROTECT_BG_ID, currentBgId);
			setResult(Constants.RESULT_CODE_SUBMIT_SET_PROTECT_BACKGROUND, data);
			finish();
			break;
		case R.id.btn_cancel_select_protect_bg:
			setResult(Constants.RESULT_CODE_CANCEL_SET_PROTECT_BACKGROUND);
			finish();
			break;
		}
	}
}
