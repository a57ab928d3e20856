/*
 * Static fields read and written directly across the app. For example, DialogUtil sets Permission
 * to 0, and SchoolInfoFragment sends MacAddress as userid.
 */
package com.solvilor.greenw.student.util;

/**
 * 全局状态
 */
public class Stastic {
	public static String MacAddress = "";// 设备号，作为学校接口的userid
	public static int Permission = 0;// 1 孩子模式
	public static int launcherStatus = 0;// HomeReceiver 提示的次数状态
	public static boolean admin = false;// 设备管理器是否激活
	public static int localVersion = 0;
	public static String localVersionName = "";
	public static boolean Ver_nec = true;
}
