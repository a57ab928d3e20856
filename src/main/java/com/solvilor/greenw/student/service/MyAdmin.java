/*
 * Device-admin callbacks that record in the static Stastic.admin flag whether admin is active. The
 * flag lives only in process memory and is not saved here.
 */
package com.solvilor.greenw.student.service;

import android.app.admin.DeviceAdminReceiver;
import android.content.Context;
import android.content.Intent;

import com.solvilor.greenw.student.util.Stastic;

/**
 * 设备管理器，激活后孩子不能直接卸载本应用
 */
public class MyAdmin extends DeviceAdminReceiver {
	@Override
	public void onEnabled(Context context, Intent intent) {
		Stastic.admin = true;
	}

	@Override
	public void onDisabled(Context context, Intent intent) {
		Stastic.admin = false;
	}
}
