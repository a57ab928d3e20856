/*
 * Shows online school resources fetched from the server in a list whose adapter is tied to the
 * enclosing SchoolResourceFragment. That fragment comes from the constructor when one is given,
 * and otherwise from getParentFragment when the view is created. Each response builds a fresh list
 * of SchoolResource entries and hands it to the adapter.
 */
package com.solvilor.schoolnotice.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.solvilor.greenw.student.R;
import com.solvilor.greenw.student.util.EncryptUtil;
import com.solvilor.greenw.student.util.JsonArrayPostRequest;
import com.solvilor.greenw.student.util.Stastic;
import com.solvilor.schoolnotice.adapter.SchoolResourceAdapter;
import com.solvilor.schoolnotice.model.SchoolResource;
import com.solvilor.schoolnotice.util.ConstantUtil;
import com.solvilor.schoolnotice.util.TimeUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 校本资源---在线资源
 * 
 */
public class OnlineResourceFragment extends Fragment {

	/** fields declaration */
	SchoolResourceFragment mSchoolResource ;
	/**
	 * Replaced by a new list on every response, so a reference taken from an earlier fetch keeps
	 * the old entries.
	 */
	private List<SchoolResource> list;
	private ListView listView;
	private SchoolResourceAdapter adapter;

	private RequestQueue requestQueue;
	
	public OnlineResourceFragment() {
	}

	public OnlineResourceFragment(SchoolResourceFragment schoolResource) { 
		mSchoolResource = schoolResource ; 
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.online_resource, null);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		listView = (ListView) view.findViewById(R.id.sr_left_list);
		// re-created by the system through the empty constructor: the page it sits in downloads
		if (mSchoolResource == null)
			mSchoolResource = (SchoolResourceFragment) getParentFragment();
		// The adapter is created before any data arrives and stays empty until the response calls
		// updateData.
		adapter = new SchoolResourceAdapter(getActivity(), mSchoolResource) ;
		listView.setAdapter(adapter);
		getDataFromNet();
	}

	private void getDataFromNet() {
		if (requestQueue == null)
			requestQueue = Volley.newRequestQueue(getActivity());
		Map<String, String> map = new HashMap<String, String>();
		String userid = Stastic.MacAddress;
		String time = TimeUtil.getNowTime("yyyyMMddHHmmss");// 时间戳
		map.put("userid", userid);
		map.put("timestamp", time);
		// Unlike the class news request, no type is sent, and the hash covers only userid and
		// timestamp.
		map.put("hashcode", EncryptUtil.hashcode(userid, time));
		JsonArrayPostRequest jsonArrayPostRequest = new JsonArrayPostRequest(
				"http://www.schoolapp.example/interface/getxbzyinfo",
				new Response.Listener<JSONArray>() {

					@Override
					public void onResponse(JSONArray response) {
						list = new ArrayList<SchoolResource>();
						for (int i = 0; i < response.length(); i++) {
							JSONObject object = response.optJSONObject(i);
							// Each JSON object supplies xid, title and url; optString gives an
							// empty string for any field that is missing.
							String id = object.optString("xid");
							String name = object.optString("title");
							SchoolResource sr = new SchoolResource();
							sr.setId(id);
							sr.setName(name);
							sr.setUrl(object.optString("url"));
							// Every entry gets the same RS_TYPE_MOVIE type whatever the response
							// holds.
							sr.setType(ConstantUtil.RS_TYPE_MOVIE);
							sr.setTime("2015-1-5 9:12");
							sr.setSize("2M");
							list.add(sr);
						}
						adapter.updateData(list);
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {

					}
				}, map);
		// The request runs asynchronously; if it fails the list stays empty, since the error
		// listener does nothing.
		requestQueue.add(jsonArrayPostRequest);
	}

}
