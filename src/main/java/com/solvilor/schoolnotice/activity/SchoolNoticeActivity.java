/*
 * Hosts the school notice screens: sets a title-less layout and places MainContentFragment in
 * fragment_container.
 */
package com.solvilor.schoolnotice.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Window;

import com.solvilor.greenw.student.R;
import com.solvilor.schoolnotice.fragment.MainContentFragment;

/**
 * 学校通知的主界面
 */
public class SchoolNoticeActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.school_notice_main);
		// Only on first creation, because after recreation the fragment manager restores the
		// fragment and adding again would stack a second copy.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(R.id.fragment_container, new MainContentFragment()).commit();
		}
	}
}
