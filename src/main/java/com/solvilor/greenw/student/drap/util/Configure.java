/*
 * Static grid settings. HomeActivity sizes each screen at aRows * 4 apps.
 */
package com.solvilor.greenw.student.drap.util;

/**
 * 桌面网格配置
 */
public class Configure {
	public static int aRows = 4;// 每屏行数，每行 4 个
	public static int displayWidth = 480;// 屏幕宽度，HomeActivity 启动时更新
}
