/*
 * Hosts four tab pages under a radio-group navigation bar and swaps them in one container, hiding
 * the old page and adding or showing the new one. It keeps three unread badges in step with the
 * static UnreadNum counters. The instance created last is exposed statically so other screens can
 * refresh the badges. refreshUI forwards a message type to the page that owns it. onViewCreated
 * must build the pages before wiring the listener, because the listener setup immediately shows
 * page 0.
 */
package com.solvilor.schoolnotice.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.solvilor.greenw.student.R;
import com.solvilor.schoolnotice.util.UnreadNum;

import java.util.ArrayList;
import java.util.List;

public class MainContentFragment extends Fragment {
	/**
	 * Set in onCreate, so getInstance returns null until this fragment has been created once.
	 */
	private static MainContentFragment instance =  null; 
	public static MainContentFragment getInstance(){
		return instance; 
	}
	
	private RadioGroup rgNavigation;
	private List<Fragment> fram;
	private SchoolInfoFragment schoolInfoFragment;
	private SchoolJobFragment schoolJobFragment;
	private SchoolLessonFragment schoolLessonFragment;
	private SchoolResourceFragment schoolResourceFragment;

	private TextView textView;
	/**
	 * Both start at 0, which makes the first switchFram call take the add-only branch.
	 */
	private int lastRbtn = 0;
	private int currentRbtn = 0;
	private LinearLayout backBtn;
	private TextView backTxt;
	private TextView newSchoolInfo;
	private TextView newJob;
	private TextView newSchoolLesson;

	private String[] CATEGORYS = { "校园信息", "作业通知", "学校课堂", "校本资源" };
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this; 
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fram_main_content, null);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initView(view);
		rgNavigation = (RadioGroup) view
				.findViewById(R.id.rg_fram_main_cotent_navigation);

		textView = (TextView) view.findViewById(R.id.fram_main_text);

		newSchoolInfo = (TextView) view.findViewById(R.id.msg_new_school_info_txt);
		newJob = (TextView) view.findViewById(R.id.msg_new_job_txt);
		newSchoolLesson = (TextView) view.findViewById(R.id.msg_new_school_lesson_txt);
		initListenter();
		initUnread();
	}
	
	public void initUnread() {
		// The school info badge sums four counters and the lesson badge sums two; INVISIBLE rather
		// than GONE keeps the layout the same whether or not a badge shows.
		if ((UnreadNum.UNREAD_NUM_SCHOOL_NOTICE + UnreadNum.UNREAD_NUM_NOTICE
				+ UnreadNum.UNREAD_NUM_ACTIVE_NOTICE + UnreadNum.UNREAD_NUM_FOOD) != 0) {
			newSchoolInfo.setVisibility(View.VISIBLE);
		} else {
			newSchoolInfo.setVisibility(View.INVISIBLE);
		}
		
		if ((UnreadNum.UNREAD_NUM_JOB) != 0) {
			newJob.setVisibility(View.VISIBLE);
		} else {
			newJob.setVisibility(View.INVISIBLE);
		}
		
		if ((UnreadNum.UNREAD_NUM_STUDENT_SHOW + UnreadNum.UNREAD_NUM_CLASS_NEWS) != 0) {
			newSchoolLesson.setVisibility(View.VISIBLE);
		} else {
			newSchoolLesson.setVisibility(View.INVISIBLE);
		}
		
	}

	private void initView(View view) {
		fram = new ArrayList<Fragment>();
		schoolInfoFragment = new SchoolInfoFragment();
		schoolJobFragment = new SchoolJobFragment();
		schoolLessonFragment = new SchoolLessonFragment();
		schoolResourceFragment = new SchoolResourceFragment();

		fram.add(schoolInfoFragment);
		fram.add(schoolJobFragment);
		fram.add(schoolLessonFragment);
		fram.add(schoolResourceFragment);

		backBtn = (LinearLayout) view.findViewById(R.id.btn_back);
		backTxt = (TextView) view.findViewById(R.id.txt_back);
		backBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Both back views lead to the same finish of the host activity.
				backTxt.performClick();
			}
		});
		backTxt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});
	}

	private void initListenter() {
		rgNavigation
				.setOnCheckedChangeListener(new MainContentRadioGroupOnItemCheckedListener());

		// 初始選中
		switchFram(fram.get(lastRbtn), fram.get(currentRbtn));
	}

	/**
	 * 切换Fragment
	 */
	private void switchFram(Fragment from, Fragment to) {
		FragmentTransaction beginTransaction = getActivity()
				.getSupportFragmentManager()
				.beginTransaction()
				.setCustomAnimations(
						R.anim.fade_in,
						R.anim.fade_out);

		// This branch covers the first call, where both indexes are 0 and nothing is in the
		// container yet.
		if (from == to) {
			beginTransaction.add(R.id.fram_main_content, to).commit();
			
			
		} else {
			// A page is added once and after that only hidden and shown, so each page keeps its
			// view and state across tab switches.
			if (!to.isAdded()) {
				// 先隐藏当前Fragment，add下一个Fragment
				beginTransaction.hide(from)
						.add(R.id.fram_main_content, to).commit();
			} else {
				// 隐藏当前的Fragment，显示下一个
				beginTransaction.hide(from).show(to).commit();
			}
		}
	}

	class MainContentRadioGroupOnItemCheckedListener implements
			RadioGroup.OnCheckedChangeListener {
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			switch (checkedId) {
			case R.id.rbtn_fram_main_cotent_navigation_information:
				currentRbtn = 0;
				textView.setText(CATEGORYS[0]);
				break;
			case R.id.rbtn_fram_main_cotent_navigation_homework:
				currentRbtn = 1;
				textView.setText(CATEGORYS[1]);
				break;
			case R.id.rbtn_fram_main_cotent_navigation_class:
				currentRbtn = 2;
				textView.setText(CATEGORYS[2]);
				break;
			case R.id.rbtn_fram_main_cotent_navigation_resoure:
				currentRbtn = 3;
				// This tab keeps the previous title text and shows a toast, but the switch below
				// still brings its page forward.
				Toast.makeText(getActivity(), "研发中，敬请期待...", Toast.LENGTH_SHORT).show();
				break;
			}
			// 切换
			switchFram(fram.get(lastRbtn), fram.get(currentRbtn));
			// Recorded after the switch so the next change knows which page to hide.
			lastRbtn = currentRbtn;
		}
	}

	public void refreshUI(String type) {
		initUnread();
		// parseInt throws NumberFormatException on a non-numeric type; by then the badges above
		// have already been refreshed.
		int t = Integer.parseInt(type);
		// Types 1 to 4 go to the school info page, 5 and 6 go to the lesson page, and 10 goes to
		// the job page; any other number only updates the badges.
		switch (t) {
		case 1:
		case 2:
		case 3:
		case 4:
			schoolInfoFragment.refreshUI(t);
			break;
		case 5:
		case 6:
			schoolLessonFragment.refreshUI(t);
			break;
		case 10:
			schoolJobFragment.refreshUI(t);
			break;

		default:
			break;
		}
	}

}
