/*
 * Shows the homework list of one subject in a pull-to-refresh list. onViewCreated reads the
 * subject back from the arguments and binds an adapter to a list it shares with the network
 * callback, then fetches the list from the getzyinfo interface with a timestamped hashcode.
 * Tapping an unread item lowers the shared job unread counter and refreshes the badges of other
 * screens. It then opens the item's content URL in ShowContentActivity, greys its icon in place,
 * reports the read to the server and marks the item read locally. A top pull fetches again, while
 * a bottom pull only ends the refresh.
 */
package com.solvilor.schoolnotice.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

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
import com.solvilor.schoolnotice.adapter.SchoolJobAdapter;
import com.solvilor.schoolnotice.model.SchoolJob;
import com.solvilor.schoolnotice.model.Subject;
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

/**
 * @Description: 作业fragment
 */
public class SchoolJobItemFragment extends Fragment {

    private PullListView pullListView;
    /**
     * The adapter and the response callback hold this same list; a click position p maps to list
     * index p - 1.
     */
    private List<SchoolJob> list;   //数据
    private SchoolJobAdapter adapter;
    /**
     * Its id is sent as the kemu parameter, and its name becomes the title of the detail screen.
     */
    private Subject mSubject;
    /**
     * Created lazily on the first fetch and reused by setRead, which does not create it, so a
     * fetch must come first.
     */
    private RequestQueue requestQueue;

    /**
     * The subject is kept in the arguments too, so each page shows the job list of the subject it
     * was built with, also when the system re-creates it through the empty constructor.
     */
    public SchoolJobItemFragment() {
    }

    public SchoolJobItemFragment(Subject subject) {
        mSubject = subject;
        Bundle args = new Bundle();
        args.putSerializable("subject", subject);
        setArguments(args);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.school_job_page, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The subject is read back from the arguments, so an instance built with the empty
        // constructor still has one; getArguments() must not be null here.
        mSubject = (Subject) getArguments().getSerializable("subject");
        this.pullListView = (PullListView) view.findViewById(R.id.pull_listview);

        list = new ArrayList<>();
        adapter = new SchoolJobAdapter(getActivity(), list);

        pullListView.setAdapter(adapter);
        pullListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list row is one behind the click position: a click at position 3 reads
                // list.get(2). The unread check comes before setRead(true) below, so the counter
                // drops only on the first open.
                if (!list.get(position - 1).isRead()) {
                    mulUnreadNum();
                }
                Intent intent = new Intent(getActivity(), ShowContentActivity.class);
                intent.putExtra("title", mSubject.getName());
                // The detail screen loads the item's contenturl as sent by the server.
                intent.putExtra("url", list.get(position - 1).getConUrl());
                startActivity(intent);
                // The read icon is changed on the visible row at once, without waiting for the
                // adapter to redraw.
                updateView(position);
                // Only an item that is still unread is reported, so opening it again sends no
                // second status request.
                if (!list.get(position - 1).isRead()) {
                    setRead(list.get(position - 1).getId());
                    list.get(position - 1).setRead(true);
                }
                //作业详情刷新后更改未读标识
                adapter.setData(list);
            }
        });

        pullListView.setonRefreshListener(new PullListView.OnRefreshListener() {
            @Override
            public void onRefresh(boolean isTop) {
                // isTop is true for a pull at the head of the list and false for a pull at its
                // end.
                if (isTop) {
                    // 顶部刷新
                    refreshListView();
                } else {
                    // 底部加载
                    addListView();
                }
            }
        });
        getDataFromNet();
    }

    /**
     * 未读作业数减一并刷新各处的未读标识
     */
    private void mulUnreadNum() {
        // The counter is floored at zero: at 0 it stays 0, at 2 it becomes 1.
        if (UnreadNum.UNREAD_NUM_JOB != 0) {
            UnreadNum.UNREAD_NUM_JOB = UnreadNum.UNREAD_NUM_JOB - 1;
        }
        // All three calls rely on getInstance() returning a live instance, because no null check
        // is made.
        SchoolJobFragment.getInstance().initUnread();
        MainContentFragment.getInstance().initUnread();
        HomeActivity.getInstance().initNewFlag();
    }

    private void getDataFromNet() {
        //创建请求队列
        if (requestQueue == null)
            requestQueue = Volley.newRequestQueue(getActivity());
        // Request parameters: userid comes from Stastic.MacAddress, kemu is the subject id and
        // timestamp uses the yyyyMMddHHmmss format.
        Map<String, String> map = new HashMap<>();
        String userid = Stastic.MacAddress;
        String subid = mSubject.getId();
        String now = TimeUtil.getNowTime("yyyyMMddHHmmss");
        map.put("userid", userid);
        map.put("kemu", subid);
        map.put("timestamp", now);
        // The hashcode is computed over userid, subject id and timestamp in that order, which are
        // the same values sent in the other fields.
        map.put("hashcode", EncryptUtil.hashcode(userid, subid, now));

        // 创建请求对象
        JsonArrayPostRequest jsonArrayPostRequest = new JsonArrayPostRequest(
                "http://www.notice-service.example/interface/getzyinfo",
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        // The list is cleared before it is filled, so each fetch replaces the rows
                        // instead of adding to them.
                        list.clear();
                        for (int i = 0; i < response.length(); i++) {
                            JSONObject object = response.optJSONObject(i);
                            SchoolJob sj = new SchoolJob();
                            sj.setId(object.optString("zid"));
                            sj.setTitle(object.optString("title"));
                            // optString returns "" for a missing key and the text "null" for a
                            // JSON null, so both cases leave the deadline blank. Any other value
                            // gets the deadline label in front of it.
                            if (!TextUtils.isEmpty(object.optString("limittime")) && !object.optString("limittime").equals("null"))
                                sj.setTime("最晚提交时间" + object.optString("limittime"));
                            else
                                sj.setTime("");
                            // Only the string "1" counts as read; "0", a missing key or any other
                            // value leaves the item unread.
                            if (object.optString("read").equals("1"))
                                sj.setRead(true);
                            else
                                sj.setRead(false);
                            sj.setConUrl(object.optString("contenturl"));
                            list.add(sj);
                        }
                        // The adapter is told about the whole list once, after all rows are
                        // parsed.
                        adapter.updateData(list);
                    }
                }, // 响应监听器
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                    }
                }, map);
        // 添加请求到请求队列
        requestQueue.add(jsonArrayPostRequest);
    }

    /**
     * 通知服务器已读
     *
     * @param infoid 作业id
     */
    private void setRead(String infoid) {
        // The type is ConstantUtil.TYPE_JOB, so the server knows a homework item is meant; infoid
        // is the item's zid.
        Map<String, String> map = new HashMap<>();
        String userid = Stastic.MacAddress;
        String now = TimeUtil.getNowTime("yyyyMMddHHmmss");
        String type = ConstantUtil.TYPE_JOB;
        map.put("userid", userid);
        map.put("type", type);
        map.put("infoid", infoid);
        map.put("timestamp", now);
        // The hashcode covers userid, type, infoid and timestamp in that order. The response and
        // any error are ignored, so the local read flag stays set whatever the server answers.
        map.put("hashcode", EncryptUtil.hashcode(userid, type, infoid, now));

        // 创建请求对象
        JsonArrayPostRequest jsonArrayPostRequest = new JsonArrayPostRequest(
                "http://www.notice-service.example/interface/setmessagestatus",
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {

                    }
                }, // 响应监听器
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                    }
                }, map);
        // 添加请求到请求队列
        requestQueue.add(jsonArrayPostRequest);
    }

    /*
     * 局部刷新一个Item
     */
    public void updateView(int index) {
        // 第一个可见位置
        int visiblePosition = pullListView.getFirstVisiblePosition();
        // getChildAt counts from the first visible row: with first visible position 4 and a click
        // at position 6, child 2 is updated.
        View view = pullListView.getChildAt(index - visiblePosition);
        ImageView read_btn = (ImageView) view.findViewById(R.id.read_btn);
        read_btn.setImageResource(R.drawable.yes_read);
    }

    /**
     * @Description 加载数据
     */
    private void addListView() {
        // A bottom pull loads nothing more here; it only ends the refresh state.
        pullListView.onRefreshComplete();
    }

    /**
     * 刷新数据
     */
    private void refreshListView() {
        // The fetch runs asynchronously, so the refresh indicator is closed right away, before the
        // new rows arrive.
        getDataFromNet();
        pullListView.onRefreshComplete();
    }

    /**
     * Fetches the list again from outside this fragment, through the same path as a top pull.
     */
    public void refreshUI() {
        getDataFromNet();
    }
}
