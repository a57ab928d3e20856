/*
 * Shows an empty layout only so it can start ProtectService, then closes at once. This gives a
 * launch point that only starts the service.
 */
package com.vc.eye.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.widget.LinearLayout;

import com.vc.eye.service.ProtectService;

public class BootActivity extends Activity {

	private static final String TAG = "BootActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		LinearLayout linearLayout = new LinearLayout(this);
		linearLayout.setBackgroundDrawable(null);
		setContentView(linearLayout);
		Log.e(TAG, "BootActivity start");
		
		Intent intent = new Intent(this, ProtectService.class);
		startService(intent);
		// Finishing inside onCreate means the activity never stays on screen.
		finish();
	}
}
