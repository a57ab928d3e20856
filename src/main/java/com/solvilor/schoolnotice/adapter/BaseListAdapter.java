/*
 * Base list adapter that holds the data list and reports each row id as its position; subclasses
 * only build rows in getView.
 */
package com.solvilor.schoolnotice.adapter;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 列表适配器的公共部分：持有数据，setData/updateData 换数据并刷新
 */
public abstract class BaseListAdapter<T> extends BaseAdapter {
	protected final Context context;
	protected List<T> list;

	protected BaseListAdapter(Context context, List<T> list) {
		this.context = context;
		// A null list becomes an empty one, so getCount starts at 0. setData has no such check, so
		// it needs a non-null list.
		this.list = list == null ? new ArrayList<T>() : list;
	}

	public void setData(List<T> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	public void updateData(List<T> list) {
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
}
