/*
 * Shows homework notices as one ViewPager page per subject, with a RadioGroup of matching buttons
 * kept in step with the pager and an unread-count banner above them. onCreateView builds one
 * SchoolJobItemFragment and one RadioButton per entry of SUBJECTS, giving button i the id i+1 so
 * that ids map to pages by subtracting one. The static instance set in onCreate lets other code
 * reach the live fragment and call refreshUI, which re-reads the shared UnreadNum.UNREAD_NUM_JOB
 * count and refreshes every subject page that has a view. initUnread and refreshUI need
 * onCreateView to have run first, because list and newJob are only set there.
 */
package com.solvilor.schoolnotice.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.solvilor.greenw.student.R;
import com.solvilor.schoolnotice.adapter.PagerAdapter;
import com.solvilor.schoolnotice.model.Subject;
import com.solvilor.schoolnotice.util.UnreadNum;

import java.util.ArrayList;
import java.util.List;

/**
 * 作业通知：每个科目一页
 */
public class SchoolJobFragment extends Fragment {
	/**
	 * The order here fixes the page order and the button ids: the first subject gets page 0 and
	 * button id 1.
	 */
	private static final Subject[] SUBJECTS = { new Subject("1", "语文"), new Subject("2", "数学"),
			new Subject("3", "英语") };
	/**
	 * Set in onCreate, so getInstance returns null until a fragment has been created, and the most
	 * recently created one after that.
	 */
	private static SchoolJobFragment instance;

	public static SchoolJobFragment getInstance() {
		return instance;
	}

	private List<Fragment> list;
	private TextView newJob;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.school_job, null);
		final ViewPager viewPager = (ViewPager) view.findViewById(R.id.sn_viewpager);
		final RadioGroup radioGroup = (RadioGroup) view.findViewById(R.id.RadioGroup);
		newJob = (TextView) view.findViewById(R.id.tv_job_notice);
		list = new ArrayList<Fragment>();
		for (int i = 0; i < SUBJECTS.length; i++) {
			list.add(new SchoolJobItemFragment(SUBJECTS[i]));
			RadioButton button = new RadioButton(getActivity());
			button.setText(SUBJECTS[i].getName());
			// Ids start at 1 rather than 0, and the listeners convert with checkedId - 1 and
			// position + 1. For example, the third subject is button 3 and page 2.
			button.setId(i + 1);
			radioGroup.addView(button);
		}
		// Checking button 1 before the listener is attached marks the first subject without moving
		// the pager, which already starts on page 0.
		radioGroup.check(1);
		viewPager.setAdapter(new PagerAdapter(getChildFragmentManager(), list));
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				viewPager.setCurrentItem(checkedId - 1);
			}
		});
		// Each listener drives the other. The loop stops because checking the already checked
		// button, or selecting the page already shown, fires no further change.
		viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				radioGroup.check(position + 1);
			}
		});
		initUnread();
		return view;
	}

	/** 有未读作业时显示数量 */
	public void initUnread() {
		newJob.setText("未读作业 " + UnreadNum.UNREAD_NUM_JOB);
		// A count of zero hides the banner with GONE, so it takes no space. Any other count, e.g.
		// 3, shows "未读作业 3".
		newJob.setVisibility(UnreadNum.UNREAD_NUM_JOB != 0 ? View.VISIBLE : View.GONE);
	}

	/** 收到新作业：刷新未读数和已打开的科目页 */
	public void refreshUI(int type) {
		initUnread();
		for (Fragment fragment : list) {
			// Pages the pager has not created yet, or whose views were destroyed, have no view and
			// are skipped.
			if (fragment.getView() != null) {
				((SchoolJobItemFragment) fragment).refreshUI();
			}
		}
	}
}
