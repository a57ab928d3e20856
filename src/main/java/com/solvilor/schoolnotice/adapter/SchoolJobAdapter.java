/*
 * Builds homework rows with title, date and a read marker; all data comes through BaseListAdapter.
 */
package com.solvilor.schoolnotice.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvilor.greenw.student.R;
import com.solvilor.schoolnotice.model.SchoolJob;

import java.util.List;

/**
 * 作业列表，read_btn 显示是否已读
 */
public class SchoolJobAdapter extends BaseListAdapter<SchoolJob> {

	public SchoolJobAdapter(Context context, List<SchoolJob> list) {
		super(context, list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.school_job_item, parent, false);
		}
		// Every field, including the read icon (yes_read or not_read), is set on each call, so a
		// recycled row never keeps the previous item's values.
		SchoolJob job = list.get(position);
		((TextView) convertView.findViewById(R.id.tv_title)).setText(job.getTitle());
		((TextView) convertView.findViewById(R.id.tv_date)).setText(job.getTime());
		((ImageView) convertView.findViewById(R.id.read_btn)).setImageResource(
				job.isRead() ? R.drawable.yes_read : R.drawable.not_read);
		return convertView;
	}
}
