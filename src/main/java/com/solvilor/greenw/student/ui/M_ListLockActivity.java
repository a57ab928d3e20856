/*
 * Manages lock-screen periods in the "locktime" table as start/stop strings. The base class lists
 * and deletes rows, and onAdd reads two 24-hour TimePickers in a dialog and inserts the chosen
 * times.
 */
package com.solvilor.greenw.student.ui;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TimePicker;

import com.solvilor.greenw.student.R;

/**
 * 锁屏时段
 */
public class M_ListLockActivity extends TableListActivity {

	@Override
	protected int layout() {
		return R.layout.activity_listlock;
	}

	@Override
	protected String table() {
		return "locktime";
	}

	@Override
	protected String[] columns() {
		return new String[] { "start", "stop" };
	}

	@Override
	protected void onAdd() {
		View view = getLayoutInflater().inflate(R.layout.activity_selectime, null);
		final TimePicker start = (TimePicker) view.findViewById(R.id.StarttimePicker1);
		final TimePicker stop = (TimePicker) view.findViewById(R.id.StoptimePicker2);
		// Both pickers use 24-hour view so the hour shown matches the 0–23 value stored below.
		start.setIs24HourView(true);
		stop.setIs24HourView(true);
		new AlertDialog.Builder(this).setTitle("添加锁屏时段").setView(view)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						ContentValues values = new ContentValues();
						// Times are zero-padded to HH:mm, so hour 7 minute 5 is stored as "07:05"
						// and rows sort and display uniformly.
						values.put("start", String.format("%02d:%02d", start.getCurrentHour(), start.getCurrentMinute()));
						values.put("stop", String.format("%02d:%02d", stop.getCurrentHour(), stop.getCurrentMinute()));
						add(values);
					}
				}).setNegativeButton("取消", null).show();
	}
}
