/*
 * Keeps the protect machinery alive by registering two receivers at runtime: ProtectReceiver for
 * the three protect actions and ScreenReceiver for screen on/off. Screen on/off broadcasts reach
 * only receivers registered in code. Both receivers belong to this service instance and are
 * unregistered in onDestroy. Each start also sends ACTION_START_PROTECT when the screen is on and
 * the active flag is set, which re-arms the repeating alarm.
 */
package com.vc.eye.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.util.Log;

import com.vc.eye.receiver.ProtectReceiver;
import com.vc.eye.receiver.ScreenReceiver;
import com.vc.eye.util.CommonUtil;
import com.vc.eye.util.Constants;

public class ProtectService extends Service {

	private static final String TAG = "ProtectService";
	private SharedPreferences sp;
	private ProtectReceiver protectReceiver;
	private ScreenReceiver screenReceiver;

	@Override
	public IBinder onBind(Intent intent) {
		// The service is only started, never bound.
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		sp = getSharedPreferences(Constants.SPNAME, Context.MODE_PRIVATE);
		IntentFilter filter = new IntentFilter();
		filter.addAction(Constants.ACTION_ACT_PROTECT);
		filter.addAction(Constants.ACTION_CANCEL_PROTECT);
		filter.addAction(Constants.ACTION_START_PROTECT);
		// the receivers are registered on the first start only
		if (protectReceiver == null) {
			protectReceiver = new ProtectReceiver();
			registerReceiver(protectReceiver, filter);
			Log.e(TAG, "ProtectReceiver registered");
		}

		IntentFilter filter1 = new IntentFilter();
		filter1.addAction(Intent.ACTION_SCREEN_ON);
		filter1.addAction(Intent.ACTION_SCREEN_OFF);
		if (screenReceiver == null) {
			screenReceiver = new ScreenReceiver();
			registerReceiver(screenReceiver, filter1);
			Log.e(TAG, "ScreenReceiver registered");
		}

		Log.e(TAG, "SP_KEY_IS_ACTIVE>>"
				+ sp.getBoolean(Constants.SP_KEY_IS_ACTIVE,
						Constants.IS_ACTIVE_DEFAULT));

		// Both conditions must hold before the alarm is armed, so a start that happens with the
		// screen off schedules nothing.
		if (CommonUtil.isScreenOn(this)
				&& sp.getBoolean(Constants.SP_KEY_IS_ACTIVE,
						Constants.IS_ACTIVE_DEFAULT)) {
			Intent i = new Intent(Constants.ACTION_START_PROTECT);
			sendBroadcast(i);
			Log.e(TAG, "sending broadcast ACTION_START_PROTECT");
		}

		return super.onStartCommand(intent, Service.START_REDELIVER_INTENT,
				startId);
	}

	@Override
	public void onDestroy() {
		// Both receivers are created on the same first start, so a non-null protectReceiver means
		// screenReceiver was registered as well.
		if (protectReceiver != null) {
			unregisterReceiver(protectReceiver);
			unregisterReceiver(screenReceiver);
		}
		super.onDestroy();
	}

}
