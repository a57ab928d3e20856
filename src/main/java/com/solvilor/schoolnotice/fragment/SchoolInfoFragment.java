/*
 * Shows school info messages in four tabs, types 1 to 4, loaded from the school server. Changing
 * tab or pulling at the top sends a signed request for the current type and refills the shared
 * list; a reply for a type no longer selected is dropped. Opening an unread item reports it read,
 * lowers its UnreadNum counter and refreshes badges here and on the main screens.
 */
package com.solvilor.schoolnotice.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RadioGroup;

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
import com.solvilor.schoolnotice.util.TimeUtil;
import com.solvilor.schoolnotice.util.UnreadNum;
import com.solvilor.schoolnotice.widget.PullListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 校园信息：学校公告、校园通知、活动通知、校园美食（消息类型 1 到 4），每类一个标签
 */
public class SchoolInfoFragment extends Fragment {
	/**
	 * Both arrays are indexed by type - 1: TITLES gives the detail screen's header, and BADGES
	 * gives each tab's unread marker view.
	 */
	private static final String[] TITLES = { "学校公告", "校园通知", "活动通知", "校园美食" };
	private static final int[] BADGES = { R.id.msg_new_school_notice_txt, R.id.msg_new_notice_txt,
			R.id.msg_new_active_notice_txt, R.id.msg_new_food_txt };

	/**
	 * Current tab, 1 to 4. Every request and the reply check read it, so it must change before
	 * getDataFromNet.
	 */
	private int type = 1;
	private View view;
	private List<SchoolInfo> list;
	private PullListView pullListView;
	private SchoolInfoAdapter adapter;
	private RequestQueue requestQueue;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.school_info, null);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		this.view = view;
		// The adapter holds this same list object, so clearing and refilling it in onResponse is
		// what the view shows.
		list = new ArrayList<SchoolInfo>();
		requestQueue = Volley.newRequestQueue(getActivity());
		pullListView = (PullListView) view.findViewById(R.id.pull_listview);
		adapter = new SchoolInfoAdapter(getActivity(), list);
		pullListView.setAdapter(adapter);
		pullListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position - 1 skips the list's first row, so a tap on row 1 opens list item 0.
				SchoolInfo info = list.get(position - 1);
				Intent intent = new Intent(getActivity(), ShowContentActivity.class);
				intent.putExtra("title", TITLES[type - 1]);
				intent.putExtra("url", info.getConUrl());
				startActivity(intent);
				// Only the first opening of an item changes the counters and notifies the server;
				// later taps just open it.
				if (!info.isRead()) {
					mulUnreadNum();
					setRead(info.getId());
					info.setRead(true);
				}
				adapter.setData(list);
			}
		});
		pullListView.setonRefreshListener(new PullListView.OnRefreshListener() {
			@Override
			public void onRefresh(boolean isTop) {
				if (isTop) {
					getDataFromNet();
				}
				// Called at once, before any reply arrives; a pull that is not at the top fetches
				// nothing.
				pullListView.onRefreshComplete();
			}
		});
		((RadioGroup) view.findViewById(R.id.si_rgroup)).setOnCheckedChangeListener(
				new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						// Radio buttons map to types by child order, so the third child gives type
						// 3.
						type = group.indexOfChild(group.findViewById(checkedId)) + 1;
						getDataFromNet();
					}
				});
		initUnread();
		getDataFromNet();
	}

	private static int unread(int type) {
		switch (type) {
		case 1:
			return UnreadNum.UNREAD_NUM_SCHOOL_NOTICE;
		case 2:
			return UnreadNum.UNREAD_NUM_NOTICE;
		case 3:
			return UnreadNum.UNREAD_NUM_ACTIVE_NOTICE;
		default:
			return UnreadNum.UNREAD_NUM_FOOD;
		}
	}

	private void mulUnreadNum() {
		// This check keeps a counter from going below zero; the badges refresh either way.
		if (unread(type) != 0) {
			switch (type) {
			case 1:
				UnreadNum.UNREAD_NUM_SCHOOL_NOTICE--;
				break;
			case 2:
				UnreadNum.UNREAD_NUM_NOTICE--;
				break;
			case 3:
				UnreadNum.UNREAD_NUM_ACTIVE_NOTICE--;
				break;
			default:
				UnreadNum.UNREAD_NUM_FOOD--;
				break;
			}
		}
		initUnread();
		MainContentFragment.getInstance().initUnread();
		HomeActivity.getInstance().initNewFlag();
	}

	/** 各标签的未读标识 */
	private void initUnread() {
		for (int i = 0; i < BADGES.length; i++) {
			// For example, with UNREAD_NUM_NOTICE at 2, index 1 shows msg_new_notice_txt;
			// INVISIBLE keeps the tab's layout unchanged.
			view.findViewById(BADGES[i]).setVisibility(unread(i + 1) != 0 ? View.VISIBLE : View.INVISIBLE);
		}
	}

	private void getDataFromNet() {
		// Captured so a late reply can be matched with the tab that asked for it.
		final int requestType = type;
		Map<String, String> map = new HashMap<String, String>();
		String userid = Stastic.MacAddress;
		String msgType = String.valueOf(requestType);
		String time = TimeUtil.getNowTime("yyyyMMddHHmmss");
		map.put("userid", userid);
		map.put("type", msgType);
		map.put("timestamp", time);
		// Signature over userid, type and timestamp concatenated in that order; for user "u" and
		// type "2", the hashed string is "u2" followed by the timestamp.
		map.put("hashcode", EncryptUtil.hashcode(userid, msgType, time));
		requestQueue.add(new JsonArrayPostRequest("http://www.schoolapp.example/interface/findhavenotrecived",
				new Response.Listener<JSONArray>() {
					@Override
					public void onResponse(JSONArray response) {
						// Drops the reply if the user switched tabs meanwhile, so one type's items
						// never fill another tab.
						if (requestType != type) {
							return;
						}
						// The list is replaced, not appended to, so an empty array clears the tab.
						list.clear();
						for (int i = 0; i < response.length(); i++) {
							JSONObject object = response.optJSONObject(i);
							SchoolInfo msg = new SchoolInfo();
							msg.setId(object.optString("infoid"));
							msg.setTitle(object.optString("title"));
							msg.setContent(object.optString("content"));
							msg.setTime(TimeUtil.getTimeFromPHP(object.optString("createtime"), "MM月dd日"));
							msg.setImgUrl(object.optString("imgurl"));
							msg.setConUrl(object.optString("contenturl"));
							// Only the string "1" counts as read; a missing key reads as "" and so
							// as unread.
							msg.setRead(object.optString("read").equals("1"));
							list.add(msg);
						}
						adapter.updateData(list);
					}
				}, new Response.ErrorListener() {
					// A network error leaves the current list as it is.
					@Override
					public void onErrorResponse(VolleyError error) {
					}
				}, map));
	}

	private void setRead(String id) {
		Map<String, String> map = new HashMap<String, String>();
		String userid = Stastic.MacAddress;
		String msgType = String.valueOf(type);
		String time = TimeUtil.getNowTime("yyyyMMddHHmmss");
		map.put("userid", userid);
		map.put("type", msgType);
		map.put("infoid", id);
		map.put("timestamp", time);
		// Here infoid goes between type and timestamp in the signed string.
		map.put("hashcode", EncryptUtil.hashcode(userid, msgType, id, time));
		requestQueue.add(new JsonArrayPostRequest("http://www.schoolapp.example/interface/setmessagestatus",
				new Response.Listener<JSONArray>() {
					@Override
					public void onResponse(JSONArray response) {
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
					}
				}, map));
	}

	/**
	 * 收到新消息：刷新未读标识，是当前标签的类型时重新载入
	 */
	public void refreshUI(int type) {
		initUnread();
		// Only the visible type reloads; the other types just get their badges updated.
		if (type == this.type) {
			getDataFromNet();
		}
	}
}
