/*
 * Shows the student show entries in a pull-to-refresh list, fetched from the findhavenotrecived
 * interface with the student show type and a timestamped hashcode. Each response clears the list
 * shared with the adapter and fills it again. Tapping an unread entry lowers the shared student
 * show counter and redraws the badges in SchoolLessonFragment, MainContentFragment and
 * HomeActivity. It then opens the content URL, greys the title in place, reports the read to the
 * server and marks the entry read locally. A top pull fetches again, while a bottom pull only ends
 * the refresh.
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
import com.solvilor.schoolnotice.adapter.StudentShowAdapter;
import com.solvilor.schoolnotice.model.StuShow;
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
 * @Description: 学生表现
 */
public class StuShowFragment extends Fragment {

    private PullListView pullListView;
    /**
     * The adapter and the response callback hold this same list; a click position p maps to list
     * index p - 1.
     */
    private List<StuShow> list;   //数据
    private StudentShowAdapter adapter;
    /**
     * Created lazily on the first fetch and reused by setRead, which does not create it, so a
     * fetch must come first.
     */
    private RequestQueue requestQueue;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.stu_show, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.pullListView = (PullListView) view.findViewById(R.id.pull_listview);

        list = new ArrayList<>();
        adapter = new StudentShowAdapter(getActivity(), list);

        pullListView.setAdapter(adapter);
        pullListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list row is one behind the click position: a click at position 1 reads
                // list.get(0). This check runs before setRead(true) below, so the counter drops
                // only once for each entry.
                if (!list.get(position - 1).isRead()) {
                    mulUnreadNum();
                }
                Intent intent = new Intent(getActivity(), ShowContentActivity.class);
                // Every entry opens under the same fixed title, while the URL comes from the
                // entry's contenturl.
                intent.putExtra("title", "学生表现");
                intent.putExtra("url", list.get(position - 1).getConUrl());
                startActivity(intent);
                // The title colour is changed on the visible row at once, ahead of the adapter
                // refresh.
                updateView(position);
                // Only an entry that is still unread is reported to the server, so reopening it
                // sends nothing.
                if (!list.get(position - 1).isRead()) {
                    setRead(list.get(position - 1).getId());
                    list.get(position - 1).setRead(true);
                }
                //学生表现详情刷新后更改未读标识
                adapter.setData(list);
            }
        });

        pullListView.setonRefreshListener(new PullListView.OnRefreshListener() {
            @Override
            public void onRefresh(boolean isTop) {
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
     * 未读学生表现数减一并刷新各处的未读标识
     */
    private void mulUnreadNum() {
        // The counter is floored at zero: at 0 it stays 0, at 3 it becomes 2.
        if (UnreadNum.UNREAD_NUM_STUDENT_SHOW != 0) {
            UnreadNum.UNREAD_NUM_STUDENT_SHOW = UnreadNum.UNREAD_NUM_STUDENT_SHOW - 1;
        }
        // Each of the three static getInstance() calls must return a live instance, because no
        // null check is made.
        SchoolLessonFragment.getInstance().initUnread();
        MainContentFragment.getInstance().initUnread();
        HomeActivity.getInstance().initNewFlag();
    }

    private void getDataFromNet() {
        //创建请求队列
        if (requestQueue == null)
            requestQueue = Volley.newRequestQueue(getActivity());
        // Unlike the homework request, this one filters by type and carries no subject; userid
        // comes from Stastic.MacAddress.
        Map<String, String> map = new HashMap<>();
        String userid = Stastic.MacAddress;
        String type = ConstantUtil.TYPE_STUDENT_SHOW;
        String now = TimeUtil.getNowTime("yyyyMMddHHmmss");
        map.put("userid", userid);
        map.put("type", type);
        map.put("timestamp", now);
        // The hashcode is computed over userid, type and timestamp in the same order as the values
        // sent.
        map.put("hashcode", EncryptUtil.hashcode(userid, type, now));

        // 创建请求对象
        JsonArrayPostRequest jsonArrayPostRequest = new JsonArrayPostRequest(
                "http://www.notice-service.example/interface/findhavenotrecived",
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        // The list is cleared first, so each response replaces the shown entries
                        // rather than adding to them.
                        list.clear();
                        for (int i = 0; i < response.length(); i++) {
                            JSONObject object = response.optJSONObject(i);
                            StuShow stuShow = new StuShow();
                            stuShow.setId(object.optString("infoid"));
                            stuShow.setTitle(object.optString("title"));
                            stuShow.setContent(object.optString("content"));
                            stuShow.setConUrl(object.optString("contenturl"));
                            // createtime goes through TimeUtil.getTimeFromPHP and is shown in a
                            // year-month-day pattern.
                            stuShow.setTime(TimeUtil.getTimeFromPHP(object.optString("createtime"), "yyyy年MM月dd日"));
                            // Only a type field equal to "7" sets the well flag; every other value
                            // clears it.
                            if (object.optString("type").equals("7"))
                                stuShow.setWell(true);
                            else
                                stuShow.setWell(false);
                            // Only the string "1" counts as read; a missing key or any other value
                            // leaves the entry unread.
                            if (object.optString("read").equals("1"))
                                stuShow.setRead(true);
                            else
                                stuShow.setRead(false);
                            list.add(stuShow);
                            // The adapter is refreshed after every added entry, so the list grows
                            // row by row while the response is parsed.
                            adapter.updateData(list);
                        }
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
     * @param infoid 学生表现id
     */
    private void setRead(String infoid) {
        Map<String, String> map = new HashMap<>();
        String userid = Stastic.MacAddress;
        String now = TimeUtil.getNowTime("yyyyMMddHHmmss");
        String type = ConstantUtil.TYPE_STUDENT_SHOW;
        map.put("userid", userid);
        map.put("type", type);
        map.put("infoid", infoid);
        map.put("timestamp", now);
        // The hashcode covers userid, type, infoid and timestamp in that order. The reply and any
        // error are dropped, so the local read flag stays set whatever the server answers.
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
    private void updateView(int index) {
        // 第一个可见位置
        int visiblePosition = pullListView.getFirstVisiblePosition();
        // getChildAt counts from the first visible row: with first visible position 2 and a click
        // at position 5, child 3 is updated.
        View view = pullListView.getChildAt(index - visiblePosition);
        TextView text_title = (TextView) view.findViewById(R.id.st_text_head);
        // The title is drawn in the grey used for read entries, so the change shows before the
        // list redraws.
        text_title.setTextColor(Color.parseColor("#74787b"));
    }

    /**
     * @Description 加载数据
     */
    private void addListView() {
        // A bottom pull loads nothing more; it only ends the refresh state.
        pullListView.onRefreshComplete();
    }

    /**
     * 刷新数据
     */
    private void refreshListView() {
        // The fetch is asynchronous, so the indicator is closed before the new data arrives.
        getDataFromNet();
        pullListView.onRefreshComplete();
    }

    /**
     * Called by SchoolLessonFragment.refreshUI for message type 5 to fetch the list again.
     */
    public void refreshUI() {
        getDataFromNet();
    }
}
