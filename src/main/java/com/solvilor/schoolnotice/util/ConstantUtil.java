package com.solvilor.schoolnotice.util;

public class ConstantUtil {
    /**
     * Category codes are strings. No code 9 is defined, and jobs use 10.
     */
    public static final String TYPE_SCHOOL_NOTICE = "1";//学校公告
    public static final String TYPE_NOTICE = "2";//校园通知
    public static final String TYPE_ACTIVE_NOTICE = "3";//活动通知
    public static final String TYPE_FOOD = "4";//校园美食
    public static final String TYPE_STUDENT_SHOW = "5";//星光闪烁
    public static final String TYPE_CLASS_NEWS = "6";//班级动态
    public static final String TYPE_SCHOOL_INFO = "7";//校园信息
    public static final String TYPE_SCHOOL_LESSON = "8";//兴趣课堂
    public static final String TYPE_JOB = "10";//最新招聘

    /**
     * Resource file type codes. The numbering does not follow the listing order.
     */
    public static final int RS_TYPE_PPT=1;
    public static final int RS_TYPE_DOC=2;
    public static final int RS_TYPE_OTHER=3;
    public static final int RS_TYPE_TXT=4;
    public static final int RS_TYPE_PDF=5;
    public static final int RS_TYPE_EXCEL=6;
    public static final int RS_TYPE_MOVIE=7;
    public static final int RS_TYPE_AUDIO=8;
}
