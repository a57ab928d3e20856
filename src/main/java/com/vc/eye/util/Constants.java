/*
 * Shared keys, codes and defaults. CommonUtil reads the preference file named SPNAME under the
 * SP_KEY_ entries. The ACTION_ strings name the broadcasts that trigger, start or cancel
 * protection, and the _DEFAULT values apply when a preference is missing.
 */
package com.vc.eye.util;

public class Constants {
	//设置的请求码与回调码
	public static final int REQUEST_CODE_SET_PROTECT_BACKGROUND = 100;//设置护眼背景的请求码
	public static final int RESULT_CODE_SUBMIT_SET_PROTECT_BACKGROUND = 200;//提交护眼背景
	public static final int RESULT_CODE_CANCEL_SET_PROTECT_BACKGROUND = 201;//取消设置护眼背景
	//健康保护类型 0 不保护；1 音乐保护；2 视频保护
	public static final int PROTECT_TYPE_NONE = 0;
	public static final int PROTECT_TYPE_MUSIC = 1;
	public static final int PROTECT_TYPE_VIDEO = 2;
	
	//EXTRA键
	public static final String EXTRA_KEY_PROTECT_BG_ID = "PROTECT_BG_ID";//护眼背景id
	
	/**
	 * Preference file name used by every CommonUtil read and write.
	 */
	public static String SPNAME = "eyes";
	/**
	 * Holds the MD5-based string, or "" when no password is set.
	 */
	public static String SP_KEY_PASSWORD = "password";
	public static String SP_KEY_IS_ACTIVE = "isActive";
	public static String SP_KEY_PROTECT_BG = "protectBg";
	public static String SP_KEY_PROTECT_MUSIC = "protectMusic";
	/**
	 * Stored in minutes; getRestInterval converts it to milliseconds.
	 */
	public static String SP_KEY_REST_INTERVAL = "restInterval";
	/**
	 * Stored in seconds; getProtectTime converts it to milliseconds.
	 */
	public static String SP_KEY_PROTECT_TIME = "protectTime";
	public static String SP_KEY_PROTECT_TYPE = "protectType";
	
	
	
	/**
	 * Action of the broadcast PendingIntent built by getProtectOpertion.
	 */
	public static String ACTION_ACT_PROTECT = "com.anyixun.eye.ACTION_ACT_PROTECT";//触发护眼提示
	public static String ACTION_CANCEL_PROTECT = "com.anyixun.eye.ACTION_CANCEL_PROTECT";//取消护眼提示
	public static String ACTION_START_PROTECT = "com.anyixun.eye.ACTION_START_PROTECT";//开始护眼
	public static String ACTION_CANCEL_RUNNING_PROTECT = "com.anyixun.eye.ACTION_CANCEL_RUNNING_PROTECT";//取消正在进行的护眼
	
	public static boolean IS_ACTIVE_DEFAULT = true;
	/**
	 * Minutes, used when SP_KEY_REST_INTERVAL is absent.
	 */
	public static int REST_INTERVAL_DEFAULT = 20;//20分钟
	/**
	 * Seconds, used when SP_KEY_PROTECT_TIME is absent.
	 */
	public static int PROTECT_TIME_DEFAULT = 20;//20秒
	public static String IS_EXPERIENCE = "isExp";
	public static boolean IS_SCREEN_ON = true;
	
}
