/*
 * Shows class news items in a pull-to-refresh list, filled from a JSON array the server returns
 * into the shared list the adapter displays. Opening an item starts ShowContentActivity with its
 * content URL and greys its title. If the item was unread, opening it also lowers the class-news
 * unread counter, refreshes badges on other screens and reports the item as read. A pull at the
 * top refetches, while a pull at the bottom only ends the loading state. getDataFromNet runs first
 * in onViewCreated and creates the request queue that setRead also uses.
 */
package com.solvilor.schoolnotice.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.solvilor.greenw.student.R;
import com.solvilor.greenw.student.ui.HomeActivity;
import com.solvilor.greenw.student.util.EncryptUtil;
import com.solvilor.greenw.student.util.JsonArrayPostRequest;
import com.solvilor.greenw.student.util.Stastic;
import com.solvilor.schoolnotice.activity.ShowContentActivity;
import com.solvilor.schoolnotice.adapter.SchoolInfoAdapter;
import com.solvilor.schoolnotice.model.SchoolInfo;
import com.solvilor.schoolnotice.util.ConstantUtil;
import com.solvilor.schoolnotice.util.TimeUtil;
import com.solvilor.schoolnotice.util.UnreadNum;
import com.solvilor.schoolnotice.widget.PullListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ClassNewsFragment extends Fragment {

	/**
	 * Shared by the adapter, the click handler and the response callback; a response clears and
	 * refills this same instance rather than replacing it.
	 */
	private List<SchoolInfo> list;
	private PullListView pullListView;
	private SchoolInfoAdapter adapter;

	private RequestQueue requestQueue;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.school_info_page, null);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		list = new ArrayList<SchoolInfo>();

		pullListView = (PullListView) view.findViewById(R.id.pull_listview);

		adapter = new SchoolInfoAdapter(getActivity(), list);
		pullListView.setAdapter(adapter);

		pullListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The list index is the click position minus one, so position 1 is list item 0.
				// This check runs before the flag is set below, so the counter drops only once per
				// item.
				if (!list.get(position - 1).isRead()) {
					mulUnreadNum();
				}
				Intent intent = new Intent(getActivity(),
						ShowContentActivity.class);
				intent.putExtra("title", "班级新闻");
				intent.putExtra("url", list.get(position - 1).getConUrl());
				startActivity(intent);
				// updateView takes the raw position, not the list index, because it finds the row
				// among the list view's visible children.
				updateView(position);
				// Still sees the old flag, since the flag is set only inside this block, so a
				// second click on the same item neither reports to the server nor counts again.
				if (!list.get(position - 1).isRead()) {
					setRead(list.get(position - 1).getId());
					list.get(position - 1).setRead(true);
				}
				adapter.setData(list);
			}
		});

		pullListView.setonRefreshListener(new PullListView.OnRefreshListener() {

			@Override
			public void onRefresh(boolean isTop) {
				if (isTop) {
					refreshListView();
				} else {
					addListView();
				}
			}
		});

		getDataFromNet();

	}

	private void mulUnreadNum() {
		// The guard keeps the static counter from going below zero; the three badge refreshes run
		// even when it is already zero.
		if (UnreadNum.UNREAD_NUM_CLASS_NEWS != 0) {
			UnreadNum.UNREAD_NUM_CLASS_NEWS--;
		}
		SchoolLessonFragment.getInstance().initUnread();
		MainContentFragment.getInstance().initUnread();
		HomeActivity.getInstance().initNewFlag();
	}

	private void getDataFromNet() {
		if (requestQueue == null)
			requestQueue = Volley.newRequestQueue(getActivity());
		Map<String, String> map = new HashMap<String, String>();
		String userid = Stastic.MacAddress;
		String type = ConstantUtil.TYPE_CLASS_NEWS;// 消息类型 => 定义：班级新闻 6
		String time = TimeUtil.getNowTime("yyyyMMddHHmmss");// 时间戳
		map.put("userid", userid);
		map.put("type", type);
		map.put("timestamp", time);
		// The hash is built from the same userid, type and timestamp that are sent with it, so
		// changing any of those parameters means changing this call too.
		map.put("hashcode", EncryptUtil.hashcode(userid, type, time));
		JsonArrayPostRequest jsonArrayPostRequest = new JsonArrayPostRequest(
				"http://www.schoolapp.example/interface/findhavenotrecived",
				new Response.Listener<JSONArray>() {

					@Override
					public void onResponse(JSONArray response) {

						list.clear();
						for (int i = 0; i < response.length(); i++) {
							JSONObject object = response.optJSONObject(i);
							SchoolInfo msg = new SchoolInfo();
							msg.setId(object.optString("infoid"));
							msg.setTitle(object.optString("title"));
							msg.setContent(object.optString("content"));
							msg.setTime(TimeUtil.getTimeFromPHP(
									object.optString("createtime"), "MM月dd日"));
							msg.setImgUrl(object.optString("imgurl"));
							msg.setConUrl(object.optString("contenturl"));
							// Only the string "1" marks an item read; a missing read field gives
							// an empty string and counts as unread.
							if (object.optString("read").equals("1")) {
								msg.setRead(true);
							} else {
								msg.setRead(false);
							}

							list.add(msg);
						}

						adapter.updateData(list);
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {

					}
				}, map);
		requestQueue.add(jsonArrayPostRequest);
	}

	private void setRead(String id) {
		Map<String, String> map = new HashMap<String, String>();
		String userid = Stastic.MacAddress;
		String time = TimeUtil.getNowTime("yyyyMMddHHmmss");// 时间戳
		String type = ConstantUtil.TYPE_CLASS_NEWS;
		map.put("userid", userid);
		map.put("type", type);
		map.put("infoid", id);
		map.put("timestamp", time);
		map.put("hashcode", EncryptUtil.hashcode(userid, type, id, time));
		JsonArrayPostRequest jsonArrayPostRequest = new JsonArrayPostRequest(
				"http://www.schoolapp.example/interface/setmessagestatus",
				new Response.Listener<JSONArray>() {
					@Override
					public void onResponse(JSONArray response) {

					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {

					}
				}, map);
		requestQueue.add(jsonArrayPostRequest);
	}

	public void updateView(int position) {
		int firstVisiblePosition = pullListView.getFirstVisiblePosition();
		// getChildAt counts only rows currently on screen, so the index is the position minus the
		// first visible position; for example, position 7 with first visible 4 gives child 3.
		TextView textView = (TextView) pullListView.getChildAt(
				position - firstVisiblePosition).findViewById(
				R.id.si_text_one_head);
		textView.setTextColor(Color.parseColor("#74787b"));
	}

	private void addListView() {
		pullListView.onRefreshComplete();
	}

	private void refreshListView() {
		getDataFromNet();
		// Completion is signalled right after the request is queued, without waiting for the
		// response, which refills the list later on its own.
		pullListView.onRefreshComplete();
	}

	public void refreshUI() {
		getDataFromNet();
	}

}
