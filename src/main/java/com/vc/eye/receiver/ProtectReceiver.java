/*
 * Drives the eye-protection reminder through an alarm, in response to three broadcast actions.
 * START schedules a repeating RTC_WAKEUP alarm whose pending operation comes from CommonUtil.
 * CANCEL removes that alarm. ACT opens ProtectActivity while the stored active flag is on, and
 * cancels the alarm once the flag is off. The flag is re-read from the SPNAME preferences on every
 * broadcast, so a settings change takes effect at the next delivery.
 */
package com.vc.eye.receiver;

import android.app.AlarmManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.vc.eye.ui.ProtectActivity;
import com.vc.eye.util.CommonUtil;
import com.vc.eye.util.Constants;

public class ProtectReceiver extends BroadcastReceiver {

	private static final String TAG = "ProtectReceiver";
	private SharedPreferences sp;

	@Override
	public void onReceive(Context context, Intent intent) {
		AlarmManager am = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		sp = context.getSharedPreferences(Constants.SPNAME,
				Context.MODE_PRIVATE);
		if (Constants.ACTION_ACT_PROTECT.equals(intent.getAction())) {
			Log.e(TAG, "ACTION_ACT_PROTECT");
			if (sp.getBoolean(Constants.SP_KEY_IS_ACTIVE,
					Constants.IS_ACTIVE_DEFAULT)) {
				Intent protectIntent = new Intent(context, ProtectActivity.class);
				// A receiver's context is not an Activity, so starting an activity from it needs
				// NEW_TASK or the platform refuses the launch.
				protectIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(protectIntent);
			} else {
				am.cancel(CommonUtil.getProtectOpertion(context));
			}
		} else if (Constants.ACTION_CANCEL_PROTECT.equals(intent.getAction())) {
			Log.e(TAG, "ACTION_CANCEL_PROTECT");
			am.cancel(CommonUtil.getProtectOpertion(context));
		} else if (Constants.ACTION_START_PROTECT.equals(intent.getAction())) {
			Log.e(TAG, "ACTION_START_PROTECT");
			long now = System.currentTimeMillis();
			// Both the first trigger delay and the repeat period are one rest interval. For
			// example, a 1,800,000 ms interval fires 30 minutes from now and then every 30
			// minutes. Scheduling again with a matching PendingIntent replaces the earlier alarm.
			am.setRepeating(AlarmManager.RTC_WAKEUP, now
					+ CommonUtil.getRestInterval(context),
					CommonUtil.getRestInterval(context),
					CommonUtil.getProtectOpertion(context));
		}
	}
}
