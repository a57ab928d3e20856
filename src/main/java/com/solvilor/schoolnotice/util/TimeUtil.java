package com.solvilor.schoolnotice.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class TimeUtil {

    public static String getNowTime(String pattern){
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern, Locale.getDefault());
        return simpleDateFormat.format(Calendar.getInstance().getTime());
    }

    /**
     * time is epoch milliseconds as a decimal string. Non-numeric input throws
     * NumberFormatException.
     */
    public static String timeFormat(String time,String pattern) {
        SimpleDateFormat simpleDateFormat= new SimpleDateFormat(pattern, Locale.getDefault());
        Calendar c= Calendar.getInstance();
        c.setTimeInMillis(Long.parseLong(time));
        return simpleDateFormat.format(c.getTime());
    }

    public static String getTimeFromPHP(String time,String pattern){
        SimpleDateFormat simpleDateFormat= new SimpleDateFormat(pattern, Locale.getDefault());
        Calendar c= Calendar.getInstance();
        // Epoch seconds are scaled to milliseconds, so "1000" becomes 1000000 ms.
        c.setTimeInMillis(Long.parseLong(time)*1000L);
        return simpleDateFormat.format(c.getTime());
    }
}
