/*
 * Lists online resources with name and size. Each row's download button passes that row's item to
 * the owning SchoolResourceFragment, which does the download.
 */
package com.solvilor.schoolnotice.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solvilor.greenw.student.R;
import com.solvilor.schoolnotice.fragment.SchoolResourceFragment;
import com.solvilor.schoolnotice.model.SchoolResource;

/**
 * 在线资源列表，下载按钮交给 SchoolResourceFragment 下载
 */
public class SchoolResourceAdapter extends BaseListAdapter<SchoolResource> {
	private final SchoolResourceFragment fragment;

	public SchoolResourceAdapter(Context context, SchoolResourceFragment fragment) {
		// Starts with an empty list; rows appear after setData.
		super(context, null);
		this.fragment = fragment;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.school_resource_item, parent, false);
		}
		final SchoolResource sr = list.get(position);
		((TextView) convertView.findViewById(R.id.txt_name)).setText(sr.getName());
		((TextView) convertView.findViewById(R.id.txt_size)).setText(sr.getSize());
		// The listener is replaced on every bind and captures the final sr, so a recycled row
		// downloads the item it now shows, not an earlier one.
		convertView.findViewById(R.id.btn_download).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				fragment.download(sr);
			}
		});
		return convertView;
	}
}
