/*
 * Builds student behaviour rows: title, content and time. The title is grey once read, and a
 * praise mark is shown only for items where isWell is true.
 */
package com.solvilor.schoolnotice.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solvilor.greenw.student.R;
import com.solvilor.schoolnotice.model.StuShow;

import java.util.List;

/**
 * 学生表现列表，表扬的显示标志，已读的标题变灰
 */
public class StudentShowAdapter extends BaseListAdapter<StuShow> {

	public StudentShowAdapter(Context context, List<StuShow> list) {
		super(context, list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.stu_show_item, parent, false);
		}
		StuShow show = list.get(position);
		TextView head = (TextView) convertView.findViewById(R.id.st_text_head);
		head.setText(show.getTitle());
		// The colour is set in both cases so a recycled row doesn't keep the grey of an earlier
		// read item.
		head.setTextColor(show.isRead() ? Color.parseColor("#74787b") : Color.BLACK);
		((TextView) convertView.findViewById(R.id.st_text_content)).setText(show.getContent());
		((TextView) convertView.findViewById(R.id.st_text_time)).setText(show.getTime());
		// INVISIBLE rather than GONE keeps the mark's space in the row layout.
		convertView.findViewById(R.id.st_image_left).setVisibility(show.isWell() ? View.VISIBLE : View.INVISIBLE);
		return convertView;
	}
}
