/*
 * Shows an about page without a title bar, and the back button only finishes the activity.
 * requestWindowFeature must come before setContentView, because requesting a window feature after
 * the content is set throws.
 */
package com.vc.eye.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.solvilor.greenw.student.R;

public class AboutUsActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.eye_activity_aboutus);
		findViewById(R.id.back_imageButton).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
