/*
 * Static helpers for the eye-protection feature: a running-service check, a broadcast
 * PendingIntent that fires the protect action, and preference reads that turn stored minutes and
 * seconds into milliseconds. Password handling uses the same "eyes" preferences. setPassword
 * stores an MD5-based string, hasSettingPwd tests whether anything is stored, and validatePwd
 * hashes its input the same way and compares. All three depend on getMD5 producing the same text
 * for the same input.
 */
package com.vc.eye.util;

import android.app.ActivityManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.PowerManager;
import android.text.TextUtils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

public class CommonUtil {
	/**
	 * Matches serviceName against the fully qualified class name of each service, and looks at no
	 * more than the first 30 running services the system reports.
	 */
	public static boolean isWorked(Context context, String serviceName) {  
        ActivityManager myManager = (ActivityManager) context  
               .getSystemService(Context.ACTIVITY_SERVICE);  
        ArrayList<ActivityManager.RunningServiceInfo> runningService = (ArrayList<ActivityManager.RunningServiceInfo>) myManager  
               .getRunningServices(30);  
  
        for (int i = 0; i < runningService.size(); i++) {  
           if (runningService.get(i).service.getClassName()  
                   .equals(serviceName)) {  
               return true;  
            }  
        }  
        return false;  
    }
	
	public static PendingIntent getProtectOpertion(Context context){
		Intent intent = new Intent(Constants.ACTION_ACT_PROTECT);
		// Request code 0 with FLAG_CANCEL_CURRENT cancels any earlier PendingIntent for this
		// action and returns a new one, so copies handed out before stop working.
		PendingIntent protectIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
		
		return protectIntent;
	}

	//获取休息间隔,ms
	public static long getRestInterval(Context c) {
		SharedPreferences sp = c.getSharedPreferences(Constants.SPNAME, Context.MODE_PRIVATE);
		// The stored value is in minutes.
		int restIntervalMin = sp.getInt(Constants.SP_KEY_REST_INTERVAL, Constants.REST_INTERVAL_DEFAULT);
		// The product is computed in int and then widened, so the default of 20 gives 20 * 60 *
		// 1000 = 1,200,000 ms.
		long restIntervalLong = restIntervalMin * 60* 1000;
		return restIntervalLong;
	}
	//获取保护时间,ms
	public static long getProtectTime(Context c) {
		SharedPreferences sp = c.getSharedPreferences(Constants.SPNAME, Context.MODE_PRIVATE);
		// The stored value is in seconds.
		int protectTimeSec = sp.getInt(Constants.SP_KEY_PROTECT_TIME, Constants.PROTECT_TIME_DEFAULT);
		// The default of 20 gives 20,000 ms.
		long protectTimeLong = protectTimeSec * 1000;
		return protectTimeLong;
	}
	public static String getMD5(String val) {

		String result = null;
		try {
			MessageDigest m = MessageDigest.getInstance("MD5");
			// getBytes uses the platform default charset, so the digest depends on that encoding.
			m.update(val.getBytes());
			byte[] digest = m.digest();
			// 把摘要的各字节以十进制数字拼接成字符串
			result = getString(digest);
		} catch (NoSuchAlgorithmException e) {
			// If MD5 is unavailable, result stays null and null is returned.
			e.printStackTrace();
		}
		return result;
	}
	/**
	 * Appends each byte as a signed decimal with no separator. For example, bytes -1 and 16 give
	 * "-116".
	 */
	private static String getString(byte[] bys) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < bys.length; i++) {
			sb.append(bys[i]);
		}
		return sb.toString();
	}
	
	public static void setPassword(Context context, String passWord){
		SharedPreferences sp = context.getSharedPreferences(Constants.SPNAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = sp.edit();
		if(TextUtils.isEmpty(passWord)){
			// An empty input is stored as "", which hasSettingPwd reads as "no password".
			edit.putString(Constants.SP_KEY_PASSWORD, "");
		}else{
			edit.putString(Constants.SP_KEY_PASSWORD, CommonUtil.getMD5(passWord));
		}
		
		edit.commit();
	}
	
	public static boolean hasSettingPwd(Context context){
		SharedPreferences sp = context.getSharedPreferences(Constants.SPNAME, Context.MODE_PRIVATE);
		String pwd = sp.getString(Constants.SP_KEY_PASSWORD, "");
		
		return !TextUtils.isEmpty(pwd);
	}
	
	public static boolean validatePwd(Context context, String password){
		SharedPreferences sp = context.getSharedPreferences(Constants.SPNAME, Context.MODE_PRIVATE);
		String pwd = sp.getString(Constants.SP_KEY_PASSWORD, "");
		
		// When no password is set, the stored "" never equals a digest string, so validation
		// fails.
		boolean result =  pwd.equals(getMD5(password));
		return result;
	}
	/**
	 * 判断屏幕是否亮屏
	 * @param context 上下文对象
	 * @return true 亮屏,false 息屏
	 */
	public static boolean isScreenOn(Context context) {
		PowerManager pm = (PowerManager) context
				.getSystemService(Context.POWER_SERVICE);

		// 判断是否是开屏状态
		boolean isScreenOn = pm.isScreenOn();
		return isScreenOn;
	}
	
}
