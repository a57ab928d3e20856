/*
 * Hosts two pages in a ViewPager, StuShowFragment first and ClassNewsFragment second, with a
 * RadioGroup kept in step with them in both directions. The latest instance is kept in a static
 * field so that other fragments can ask it to redraw the two unread badges. The badges read the
 * shared UnreadNum counters. refreshUI also tells one child page to refetch, chosen by message
 * type.
 */
package com.solvilor.schoolnotice.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.solvilor.greenw.student.R;
import com.solvilor.schoolnotice.adapter.PagerAdapter;
import com.solvilor.schoolnotice.util.UnreadNum;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description: 教务fragment
 */
public class SchoolLessonFragment extends Fragment {

    private ViewPager viewPager;
    private PagerAdapter adapter;
    private List<Fragment> list;
    private TextView newStudentShow;
    private TextView newClassNews;
    private RadioGroup radioGroup;
    /**
     * Set in onCreate, so getInstance() returns null until a first instance has been created, and
     * afterwards the latest one.
     */
    private static SchoolLessonFragment instance;

    public static SchoolLessonFragment getInstance() {
        return instance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // StuShowFragment calls initUnread through this instance after a student show item is
        // read.
        instance = this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.school_lesson, null);
        getLayoutInflater(savedInstanceState);
        // 关联控件
        this.viewPager = (ViewPager) view.findViewById(R.id.st_viewpager);
        this.radioGroup = (RadioGroup) view.findViewById(R.id.st_rgroup);
        list = new ArrayList<>();
        // 添加其它界面
        list.add(new StuShowFragment());
        list.add(new ClassNewsFragment());
        // 初始化适配器
        adapter = new PagerAdapter(getChildFragmentManager(), list);
        viewPager.setAdapter(adapter);
        radioGroup
                .setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        // Each button checks a page directly: left goes to page 0, right to page
                        // 1, and any other id is ignored.
                        switch (checkedId) {
                            case R.id.st_rbtn_left:
                                viewPager.setCurrentItem(0);// 跳转到第一个页面
                                break;
                            case R.id.st_rbtn_right:
                                viewPager.setCurrentItem(1);
                                break;
                        }
                    }
                });

        viewPager
                .setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                    @Override
                    public void onPageSelected(int position) {
                        // The radio button is taken by child index, so the buttons must be direct
                        // children of the group in page order; page 1 checks child 1.
                        RadioButton radioButton = (RadioButton) radioGroup
                                .getChildAt(position);
                        radioButton.setChecked(true);


                    }

                    @Override
                    public void onPageScrolled(int arg0, float arg1, int arg2) {

                    }

                    @Override
                    public void onPageScrollStateChanged(int arg0) {
                    }
                });
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.newStudentShow = (TextView) view.findViewById(R.id.msg_new_student_show_txt);
        this.newClassNews = (TextView) view.findViewById(R.id.msg_new_class_news_txt);
        // initUnread needs both badge views, so it can run only after they are found here; a call
        // before onViewCreated would find them null.
        initUnread();
    }

    /**
     * 初始化未读数
     */
    public void initUnread() {
        // Each badge shows whenever its counter is non-zero and becomes INVISIBLE at zero, so it
        // keeps its space in the layout.
        if (UnreadNum.UNREAD_NUM_STUDENT_SHOW != 0) {
            newStudentShow.setVisibility(View.VISIBLE);
        } else {
            newStudentShow.setVisibility(View.INVISIBLE);
        }
        if (UnreadNum.UNREAD_NUM_CLASS_NEWS != 0) {
            newClassNews.setVisibility(View.VISIBLE);
        } else {
            newClassNews.setVisibility(View.INVISIBLE);
        }
    }


    /**
     * 刷新UI
     *
     * @param msgType 消息类型
     */
    public void refreshUI(int msgType) {
        // The badges are redrawn for every message type, and a page refetches only for a matching
        // type.
        initUnread();
        // Type 5 refetches page 0 (StuShowFragment) and type 6 refetches page 1
        // (ClassNewsFragment), with casts that depend on the order in which the pages were added;
        // any other type only redraws the badges.
        switch (msgType) {
            case 5:
                ((StuShowFragment) list.get(0)).refreshUI();
                break;
            case 6:
                ((ClassNewsFragment) list.get(1)).refreshUI();
                break;
        }
    }
}
