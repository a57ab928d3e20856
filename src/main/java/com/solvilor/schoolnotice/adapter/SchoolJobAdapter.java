package com.solvilor.schoolnotice.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvilor.greenw.student.R;
import com.solvilor.schoolnotice.model.SchoolJob;

import java.util.List;

/**
 * 作业列表，read_btn 显示是否已读
 */
public class SchoolJobAdapter extends BaseAdapter {
	private final Context context;
	private List<SchoolJob> list;

	public SchoolJobAdapter(Context context, List<SchoolJob> list) {
		this.context = context;
		this.list = list;
	}

	public void setData(List<SchoolJob> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	public void updateData(List<SchoolJob> list) {
		setData(list);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.school_job_item, parent, false);
		}
		SchoolJob job = list.get(position);
		((TextView) convertView.findViewById(R.id.tv_title)).setText(job.getTitle());
		((TextView) convertView.findViewById(R.id.tv_date)).setText(job.getTime());
		((ImageView) convertView.findViewById(R.id.read_btn)).setImageResource(
				job.isRead() ? R.drawable.yes_read : R.drawable.not_read);
		return convertView;
	}
}
