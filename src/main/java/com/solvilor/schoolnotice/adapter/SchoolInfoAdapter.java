/*
 * Builds rows for school info items: title, content and time. The title is grey once read and
 * black otherwise, and an image is loaded when the item has an image url.
 */
package com.solvilor.schoolnotice.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvilor.greenw.student.R;
import com.solvilor.schoolnotice.loadimage.WormImageLoader;
import com.solvilor.schoolnotice.model.SchoolInfo;

import java.util.List;

/**
 * 校园信息、班级新闻列表，已读的标题变灰
 */
public class SchoolInfoAdapter extends BaseListAdapter<SchoolInfo> {
	private WormImageLoader imageLoader;

	public SchoolInfoAdapter(Context context, List<SchoolInfo> list) {
		super(context, list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.school_info_item, parent, false);
		}
		SchoolInfo info = list.get(position);
		TextView head = (TextView) convertView.findViewById(R.id.si_text_one_head);
		head.setText(info.getTitle());
		head.setTextColor(info.isRead() ? Color.parseColor("#74787b") : Color.BLACK);
		((TextView) convertView.findViewById(R.id.si_text_one_content)).setText(info.getContent());
		((TextView) convertView.findViewById(R.id.si_text_one_time)).setText(info.getTime());
		ImageView image = (ImageView) convertView.findViewById(R.id.si_image_one);
		// Rows without an image url hide the ImageView entirely (GONE) so the text takes its
		// space.
		if (TextUtils.isEmpty(info.getImgUrl())) {
			image.setVisibility(View.GONE);
		} else {
			image.setVisibility(View.VISIBLE);
			// loadImage receives only the view, so the url travels on its tag; a recycled row gets
			// its new tag before loading.
			image.setTag(info.getImgUrl());
			// One loader is created on the first row that has an image and reused for every later
			// row.
			if (imageLoader == null) {
				imageLoader = new WormImageLoader(context);
			}
			imageLoader.loadImage(image);
		}
		return convertView;
	}
}
