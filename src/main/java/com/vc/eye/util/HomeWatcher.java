/*
 * Detects home key presses by listening for the system's close-system-dialogs broadcast and
 * reading its "reason" extra. "homekey" calls onHomePressed, "recentapps" calls onHomeLongPressed,
 * and any other reason is ignored. startWatch registers at most one receiver and stopWatch
 * unregisters it, so a second stopWatch call does nothing.
 */
package com.vc.eye.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * 监听 Home 键（系统关闭对话框的广播）
 */
public class HomeWatcher {

	public interface OnHomePressedListener {
		void onHomePressed();

		void onHomeLongPressed();
	}

	private final Context context;
	private OnHomePressedListener listener;
	private BroadcastReceiver receiver;

	public HomeWatcher(Context context) {
		this.context = context;
	}

	public void setOnHomePressedListener(OnHomePressedListener listener) {
		this.listener = listener;
	}

	public void startWatch() {
		// Without this check, a second call would deliver each broadcast twice and leave one
		// receiver registered that stopWatch can no longer reach.
		if (receiver != null) {
			return;
		}
		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String reason = intent.getStringExtra("reason");
				if (listener == null || reason == null) {
					return;
				}
				if ("homekey".equals(reason)) {
					listener.onHomePressed();
				} else if ("recentapps".equals(reason)) {
					listener.onHomeLongPressed();
				}
			}
		};
		context.registerReceiver(receiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
	}

	public void stopWatch() {
		if (receiver != null) {
			context.unregisterReceiver(receiver);
			receiver = null;
		}
	}
}
