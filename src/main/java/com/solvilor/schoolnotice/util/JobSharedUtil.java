package com.solvilor.schoolnotice.util;

import android.content.Context;
import android.content.SharedPreferences;

public class JobSharedUtil {

    /**
     * Job ids not stored in the "job" prefs read as unread.
     */
    public static boolean getJobRead(Context context, String id) {
        SharedPreferences sp = context.getSharedPreferences("job", Context.MODE_PRIVATE);
        return sp.getBoolean(id, false);
    }

    public static void setJobRead(Context context,String id){
        SharedPreferences sp = context.getSharedPreferences("job", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(id, true);
        // commit writes synchronously and blocks the caller.
        editor.commit();
    }
}
