/*
 * Extends ListView with a text header that serves as both the pull-to-refresh and the load-more
 * trigger, and reports both through one OnRefreshListener. A drag that starts with the header on
 * screen and moves down more than PULL_DISTANCE fires onRefresh(true) on release; coming to rest
 * with the last row visible fires onRefresh(false). The refreshing flag blocks further calls until
 * the owner calls onRefreshComplete.
 */
package com.solvilor.schoolnotice.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 带头部的列表：第 n 项在位置 n+1。下拉松开刷新 onRefresh(true)，滚到底部 onRefresh(false)
 */
public class PullListView extends ListView implements AbsListView.OnScrollListener {
	/**
	 * Compared directly with differences between raw touch y values, with no density scaling.
	 */
	private static final int PULL_DISTANCE = 80;

	public interface OnRefreshListener {
		void onRefresh(boolean isTop);
	}

	private OnRefreshListener listener;
	private final TextView header;
	private float downY = -1;
	private boolean refreshing;

	public PullListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		header = new TextView(context);
		header.setGravity(Gravity.CENTER);
		header.setPadding(0, 10, 0, 10);
		header.setText("下拉刷新");
		addHeaderView(header, null, false);
		setOnScrollListener(this);
	}

	/** 停在底部时加载 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// getCount includes the header, so a count of 1 means there are no data rows and an empty
		// list never triggers load-more.
		if (scrollState == SCROLL_STATE_IDLE && getCount() > 1 && getLastVisiblePosition() == getCount() - 1) {
			refresh(false);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	public void setonRefreshListener(OnRefreshListener listener) {
		this.listener = listener;
	}

	public void onRefreshComplete() {
		refreshing = false;
		header.setText("下拉刷新");
	}

	private void refresh(boolean isTop) {
		if (listener != null && !refreshing) {
			refreshing = true;
			header.setText(isTop ? "正在刷新..." : "正在加载...");
			listener.onRefresh(isTop);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// A drag counts only if it began while the header row was on screen. -1 marks a
			// gesture that cannot trigger a refresh.
			downY = getFirstVisiblePosition() == 0 ? ev.getY() : -1;
			break;
		case MotionEvent.ACTION_MOVE:
			if (downY >= 0 && ev.getY() - downY > PULL_DISTANCE) {
				header.setText("松开刷新");
			}
			break;
		case MotionEvent.ACTION_UP:
			if (downY >= 0 && ev.getY() - downY > PULL_DISTANCE) {
				refresh(true);
			}
			downY = -1;
			break;
		}
		return super.onTouchEvent(ev);
	}
}
