package com.solvilor.schoolnotice.util;

/**
 * Mutable static counters shared across the process and reset to zero on restart.
 */
public class UnreadNum {
    public static int UNREAD_NUM_SCHOOL_NOTICE = 0;
    public static int UNREAD_NUM_NOTICE = 0;
    public static int UNREAD_NUM_ACTIVE_NOTICE = 0;
    public static int UNREAD_NUM_FOOD = 0;
    public static int UNREAD_NUM_STUDENT_SHOW = 0;
    public static int UNREAD_NUM_CLASS_NEWS = 0;
    public static int UNREAD_NUM_JOB = 0;
}
