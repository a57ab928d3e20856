/*
 * Feeds a ViewPager from a list of fragments, one page per item in list order. The list is kept by
 * reference, so later changes to it change the pages.
 */
package com.solvilor.schoolnotice.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * ViewPager 的页面，每页一个 Fragment
 */
public class PagerAdapter extends FragmentPagerAdapter {
	private final List<Fragment> list;

	public PagerAdapter(FragmentManager fm, List<Fragment> list) {
		super(fm);
		this.list = list;
	}

	@Override
	public Fragment getItem(int position) {
		return list.get(position);
	}

	@Override
	public int getCount() {
		return list.size();
	}
}
