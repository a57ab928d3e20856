/*
 * Tracks screen state in the shared Constants.IS_SCREEN_ON flag and passes it on as broadcasts.
 * Screen off always sends the cancel-protection action. Screen on sends the start action only when
 * the stored active setting is true, using its default when no setting is stored.
 */
package com.vc.eye.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.vc.eye.util.Constants;

/**
 * 灭屏时取消护眼提醒，亮屏时在护眼开启的情况下重新开始计时
 */
public class ScreenReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
			Constants.IS_SCREEN_ON = false;
			context.sendBroadcast(new Intent(Constants.ACTION_CANCEL_PROTECT));
		} else if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
			Constants.IS_SCREEN_ON = true;
			if (context.getSharedPreferences(Constants.SPNAME, Context.MODE_PRIVATE)
					.getBoolean(Constants.SP_KEY_IS_ACTIVE, Constants.IS_ACTIVE_DEFAULT)) {
				context.sendBroadcast(new Intent(Constants.ACTION_START_PROTECT));
			}
		}
	}
}
