package com.solvilor.schoolnotice.util;

import android.content.Context;
import android.widget.Toast;

/**
 * Toasts need a thread with a Looper, normally the main thread.
 */
public class ComonUtil {
    public static void showShortToast(Context context,String msg){
        Toast.makeText(context,msg,Toast.LENGTH_SHORT).show();
    }

    public static void showLongToast(Context context,String msg){
        Toast.makeText(context,msg,Toast.LENGTH_LONG).show();
    }
}
