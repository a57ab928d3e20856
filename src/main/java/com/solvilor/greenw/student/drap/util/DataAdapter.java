/*
 * Backs one desktop screen's grid with a list it does not copy, so DragGridView reorders that same
 * list in place. While a drag is in progress, the item at dropPosition is drawn invisible, leaving
 * a gap where the dragged icon will land.
 */
package com.solvilor.greenw.student.drap.util;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvilor.greenw.student.R;
import com.solvilor.greenw.student.drap.model.Node;

import java.util.ArrayList;

/**
 * 一屏图标的数据，拖动中的那一项（dropPosition）在放下前不显示
 */
public class DataAdapter<T> extends BaseAdapter {
	private final Context context;
	/**
	 * The caller's list. Changes made through getlstDate() appear after the next
	 * notifyDataSetChanged.
	 */
	private final ArrayList<T> lstDate;
	private int dropPosition = -1;
	private boolean showDrop = true;

	public DataAdapter(Context context, ArrayList<T> list) {
		this.context = context;
		this.lstDate = list;
	}

	public ArrayList<T> getlstDate() {
		return lstDate;
	}

	/**
	 * 替换最后一项；为 null 时去掉最后一项
	 */
	public void changeLastDate(T object) {
		if (object == null) {
			// Both branches throw IndexOutOfBoundsException when the list is empty.
			lstDate.remove(lstDate.size() - 1);
		} else {
			lstDate.set(lstDate.size() - 1, object);
		}
	}

	public void setDropPosition(int position) {
		dropPosition = position;
	}

	/**
	 * This is the call that refreshes the grid, so call it after setDropPosition for a new hidden
	 * position to take effect.
	 */
	public void showDropItem(boolean show) {
		showDrop = show;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return lstDate.size();
	}

	@Override
	public Object getItem(int position) {
		return lstDate.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.app_item, parent, false);
		}
		// The cast ignores T, so the list must hold Node objects.
		Node node = (Node) lstDate.get(position);
		((ImageView) convertView.findViewById(R.id.ivAppIcon)).setImageDrawable(
				new BitmapDrawable(context.getResources(), node.getApp().getiCon()));
		((TextView) convertView.findViewById(R.id.tvAppName)).setText(node.getApp().getAppName());
		convertView.setTag(node);
		// Visibility is reset on every bind because convertView may be recycled from the hidden
		// item. For example, with dropPosition 3 and showDrop false, only position 3 is invisible.
		convertView.setVisibility(!showDrop && position == dropPosition ? View.INVISIBLE : View.VISIBLE);
		return convertView;
	}
}
