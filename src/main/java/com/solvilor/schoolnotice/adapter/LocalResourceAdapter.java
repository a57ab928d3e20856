/*
 * Lists downloaded resources and opens one on tap. The stored file path and a MIME type chosen
 * from the resource type go into an ACTION_VIEW intent for any app that can handle it. The list
 * starts empty and is filled through setData.
 */
package com.solvilor.schoolnotice.adapter;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solvilor.greenw.student.R;
import com.solvilor.schoolnotice.model.SchoolResource;
import com.solvilor.schoolnotice.util.ComonUtil;
import com.solvilor.schoolnotice.util.ConstantUtil;

import java.io.File;

/**
 * 已下载的资源，点一项按类型打开文件
 */
public class LocalResourceAdapter extends BaseListAdapter<SchoolResource> {

	public LocalResourceAdapter(Context context) {
		super(context, null);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.local_resource_item, parent, false);
		}
		final SchoolResource sr = list.get(position);
		((TextView) convertView.findViewById(R.id.txt_name)).setText(sr.getName());
		((TextView) convertView.findViewById(R.id.txt_time)).setText(sr.getTime());
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				// Uri.fromFile builds a file uri from the stored path, and mimeType picks the
				// type; for example, RS_TYPE_PDF gives application/pdf.
				intent.setDataAndType(Uri.fromFile(new File(sr.getPath())), mimeType(sr.getType()));
				// Starting an activity from a context that is not an Activity requires NEW_TASK.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				try {
					context.startActivity(intent);
				} catch (ActivityNotFoundException e) {
					ComonUtil.showShortToast(context, "没有可以打开该文件的应用");
				}
			}
		});
		return convertView;
	}

	static String mimeType(int type) {
		switch (type) {
		case ConstantUtil.RS_TYPE_PPT:
			return "application/vnd.ms-powerpoint";
		case ConstantUtil.RS_TYPE_DOC:
			return "application/msword";
		case ConstantUtil.RS_TYPE_TXT:
			return "text/plain";
		case ConstantUtil.RS_TYPE_PDF:
			return "application/pdf";
		case ConstantUtil.RS_TYPE_EXCEL:
			return "application/vnd.ms-excel";
		case ConstantUtil.RS_TYPE_MOVIE:
			return "video/*";
		case ConstantUtil.RS_TYPE_AUDIO:
			return "audio/*";
		default:
			return "*/*";
		}
	}
}
