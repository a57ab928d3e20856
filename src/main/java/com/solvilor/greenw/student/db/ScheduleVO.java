/*
 * Immutable value for one row of the screen table: where an app sits on the desktop, how it is
 * identified, and the flags that govern dragging and uninstalling. ScheduleDAO builds it from
 * cursors and writes it back column by column, and Node reads its flags.
 */
package com.solvilor.greenw.student.db;

import android.graphics.Bitmap;

/**
 * 桌面上的一个应用位置
 */
public class ScheduleVO {
	private int screen;// 第几屏，从 1 开始
	private int location;// 屏内位置，从 1 开始
	private String appName;
	/**
	 * May be null when the row's icon blob is NULL. ScheduleDAO.save stores it as PNG.
	 */
	private Bitmap iCon;
	private String packageName;
	private String className;
	private int delFlag;// 1 可拖到删除区
	private int changeFlag;// 1 可移动
	private int uninstallFlag;// 0 孩子可以卸载
	private String versionName;
	private int versionCode;

	/**
	 * Arguments are positional and five of them are int, so callers must follow this exact order.
	 * Swapping delFlag, changeFlag and uninstallFlag still compiles.
	 */
	public ScheduleVO(int screen, int location, String appName, Bitmap iCon, String packageName,
			String className, int delFlag, int changeFlag, int uninstallFlag, String versionName,
			int versionCode) {
		this.screen = screen;
		this.location = location;
		this.appName = appName;
		this.iCon = iCon;
		this.packageName = packageName;
		this.className = className;
		this.delFlag = delFlag;
		this.changeFlag = changeFlag;
		this.uninstallFlag = uninstallFlag;
		this.versionName = versionName;
		this.versionCode = versionCode;
	}

	public int getScreen() {
		return screen;
	}

	public int getLocation() {
		return location;
	}

	public String getAppName() {
		return appName;
	}

	public Bitmap getiCon() {
		return iCon;
	}

	public String getPackageName() {
		return packageName;
	}

	public String getClassName() {
		return className;
	}

	public int getDelFlag() {
		return delFlag;
	}

	public int getChangeFlag() {
		return changeFlag;
	}

	public int getUninstallFlag() {
		return uninstallFlag;
	}

	public String getVersionName() {
		return versionName;
	}

	public int getVersionCode() {
		return versionCode;
	}
}
