/*
 * On every broadcast it receives, checks which activity is on top and whether this app is the
 * default home app. When Stastic.Permission is 1 and neither check passes, it brings up a hint
 * screen. Stastic.launcherStatus orders the steps: the first pass shows HintActivity and moves the
 * status to 1, and later passes show HintSpecActivity with the current default launcher's package
 * name. Separately, getSystemProperty reads one system property through the getprop command.
 */
package com.solvilor.greenw.student.receiver;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;

import com.solvilor.greenw.student.db.MyDbAdapter;
import com.solvilor.greenw.student.ui.HintActivity;
import com.solvilor.greenw.student.ui.HintSpecActivity;
import com.solvilor.greenw.student.util.Stastic;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.List;

public class HomeReceiver extends BroadcastReceiver {

  static private final String TAG =  "HomeReceive1";

  private MyDbAdapter dbAdapter;
  private String SPFlag = null;
  private Intent hintIntent = null;
  private ComponentName cName = null;
  
  /**
   * Returns the first line printed by getprop, or null if the command cannot be run or prints
   * nothing.
   */
  public static String getSystemProperty(String propName) {  
      String line;  
      BufferedReader input = null;  
      try {  
          java.lang.Process p = Runtime.getRuntime().exec("getprop " + propName);  
          input = new BufferedReader(new InputStreamReader(p.getInputStream()), 1024);  
          line = input.readLine();  
          input.close();  
      } catch (IOException ex) {  
          return null;  
      } finally {  
          if (input != null) {  
              try {  
                  input.close();  
              } catch (IOException e) {  
              }  
          }  
      }  
      return line;  
  }  

  @Override
  public void onReceive(Context context, Intent intent) {
      dbAdapter = new MyDbAdapter(context);
    try {
			
	   	SPFlag = MyDbAdapter.cache.get("Lock_SStatus");
	   	
	   	ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);  
      // Element 0 of the running tasks is the most recently active one, so its top activity is
      // what is in front.
      List<ActivityManager.RunningTaskInfo> runningTaskInfos = am.getRunningTasks(4);  
      
			if (runningTaskInfos != null) {
				
				cName = runningTaskInfos.get(0).topActivity;
				
	   		if(Stastic.Permission == 1){
     			String LauncherName = getDefaultLauncher(context);

     			// No hint is shown while a hint screen or the system app chooser is already in
     			// front, or once this app is the default launcher.
     			if (!((cName.getClassName().equalsIgnoreCase(HintActivity.class.getName()))
     				|| (cName.getClassName().equalsIgnoreCase(HintSpecActivity.class.getName()))
         			|| cName.toString().equalsIgnoreCase("ComponentInfo{android/com.android.internal.app.ResolverActivity}")
         			|| (context.getPackageName().equalsIgnoreCase(LauncherName)))){
         			
     				// 如果不是默认的Launcher，要将焦点转移到Launcher
     				if (Stastic.launcherStatus == 0) {
     					Stastic.launcherStatus = 1;
     					hintIntent = new Intent(context, HintActivity.class);
     					hintIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
     					context.startActivity(hintIntent);
     				}
 						else if (Stastic.launcherStatus == 1) {
 							hintIntent = new Intent(context, HintSpecActivity.class);
 							// 要在这里将默认启动程序名称传递给跳转LauncherLock的页面
 							Bundle bundle = new Bundle();
     					// A missing launcher is passed as the string "null", so the extra is never
     					// null.
     					if(null == LauncherName || "null".equalsIgnoreCase(LauncherName)){
     						LauncherName = "null";
     					}
     					bundle.putString("curDefLauncherName",LauncherName);
     					hintIntent.putExtras(bundle);
     					hintIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);// 这个标志必须设置，否则会抛出异常
     					context.startActivity(hintIntent);
     				} 
     			}
     		}
			}
    } catch (Exception e) {
         e.printStackTrace();
    }
  }
  
  /**
   * 返回默认的Launcher程序名称
   * @param context
   * @return
   */
	public  String getDefaultLauncher(Context context) {
		// When no default home app has been chosen, the HOME intent resolves to the system chooser
		// in package android, so this returns null in that case as well as when there is no
		// activity info.
		Intent intent = new Intent("android.intent.action.MAIN");
		intent.addCategory("android.intent.category.HOME");
		ResolveInfo res = context.getPackageManager().resolveActivity(intent, 0);
		if ((res.activityInfo != null) && (!res.activityInfo.packageName.equals("android"))) {
			return res.activityInfo.packageName;
		} else {
			return null;
		}
	}
}
