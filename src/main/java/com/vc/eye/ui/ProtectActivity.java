/*
 * Shows a full-screen rest screen for the period returned by CommonUtil.getProtectTime. The stored
 * protect type picks what it shows: a stored background, the same background with looping music,
 * or four exercise images that flip in turn. A CountDownTimer counts down the seconds on screen.
 * At the same time a TimerThread records lockTime, broadcasts ACTION_CANCEL_PROTECT and sleeps for
 * the period; afterwards it may broadcast ACTION_START_PROTECT, finishes the screen through the
 * handler and stops the music. A CancelReceiver closes the screen when the screen turns on after
 * the period has passed, and onDestroy unregisters it and cancels the countdown.
 */
package com.vc.eye.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnPreparedListener;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.solvilor.greenw.student.R;
import com.vc.eye.util.CommonUtil;
import com.vc.eye.util.Constants;

public class ProtectActivity extends Activity {

	private static final String TAG = "ProtectActivity";

	private RelativeLayout container;
	private TextView timerTv;
	/**
	 * Read from the IS_EXPERIENCE extra; when true, neither the countdown nor TimerThread
	 * broadcasts ACTION_START_PROTECT.
	 */
	private boolean isExp = false;// 是否体验

	private int protectType = 0;
	private LinearLayout modeVideoLayout;
	private ViewFlipper eViewFlipper;
	/**
	 * Written by TimerThread as it starts; CancelReceiver measures elapsed protect time from it.
	 */
	private long lockTime = 0L;
	private SharedPreferences sp;
	/**
	 * Created only in music mode; stopped and released in TimerThread's finally block.
	 */
	private MediaPlayer mp3 = null;
	private int[] imgs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.eye_activity_protect);

		container = (RelativeLayout) findViewById(R.id.container);
		timerTv = (TextView) findViewById(R.id.timerTv);
		modeVideoLayout = (LinearLayout) findViewById(R.id.mode_video_layout);
		eViewFlipper = (ViewFlipper) findViewById(R.id.eViewFlipper);

		// With no extras, isExp keeps its false default.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			isExp = bundle.getBoolean(Constants.IS_EXPERIENCE);
		}
		sp = getSharedPreferences(Constants.SPNAME, MODE_PRIVATE);
		// One receiver is registered under two filters, but onReceive acts only on
		// ACTION_SCREEN_ON; unregisterReceiver in onDestroy drops both registrations.
		cancelReceiver = new CancelReceiver();
		registerReceiver(cancelReceiver, new IntentFilter(
				Constants.ACTION_CANCEL_RUNNING_PROTECT));
		registerReceiver(cancelReceiver, new IntentFilter(
				Intent.ACTION_SCREEN_ON));

		int protectBgLevel = 0;
		int protectBgResource = R.drawable.eye_protect_bg_0;

		// protect type: 0 = background only, 1 = background with music, 2 = eye exercises
		protectType = sp.getInt(Constants.SP_KEY_PROTECT_TYPE, Constants.PROTECT_TYPE_NONE);
		if (protectType == Constants.PROTECT_TYPE_NONE || protectType == Constants.PROTECT_TYPE_MUSIC) {
			modeVideoLayout.setVisibility(View.GONE);
			protectBgLevel = sp.getInt(Constants.SP_KEY_PROTECT_BG, 0);
			// Any level outside 0..3 falls to default and keeps eye_protect_bg_0.
			switch (protectBgLevel) {
			case 0:
				protectBgResource = R.drawable.eye_protect_bg_0;
				break;
			case 1:
				protectBgResource = R.drawable.eye_protect_bg_1;
				break;
			case 2:
				protectBgResource = R.drawable.eye_protect_bg_2;
				break;
			case 3:
				protectBgResource = R.drawable.eye_protect_bg_3;
				break;
			default:
				break;
			}

			container.setBackgroundResource(protectBgResource);
			// A protect time of 60000 ms shows "60秒" until the first tick replaces it.
			timerTv.setText((CommonUtil.getProtectTime(this) / 1000L) + "秒");
			// The 200 ms padding keeps millisUntilFinished a little above each whole second, so
			// 60000 ms runs as 60200 ms and the ticks show 60, 59 … 1 before onFinish writes 0秒.
			timeCount = new TimeCount(CommonUtil.getProtectTime(this) + 200L, 1000L);
			timeCount.start();
			if (protectType == Constants.PROTECT_TYPE_MUSIC) {
				int protectMusic = sp.getInt(Constants.SP_KEY_PROTECT_MUSIC, 0);
				int protectMusicRawId = R.raw.eye_melody_of_love;
				// Index 0..5 selects a track; any other value keeps eye_melody_of_love.
				switch (protectMusic) {
				case 0:
					protectMusicRawId = R.raw.eye_melody_of_love;
					break;
				case 1:
					protectMusicRawId = R.raw.eye_moment_of_fantasy;
					break;
				case 2:
					protectMusicRawId = R.raw.eye_naptune;
					break;
				case 3:
					protectMusicRawId = R.raw.eye_one_moment_in_time;
					break;
				case 4:
					protectMusicRawId = R.raw.eye_spring_water;
					break;
				case 5:
					protectMusicRawId = R.raw.eye_the_sound_of_silence;
					break;
				default:
					break;
				}
				try {
					// MediaPlayer.create returns an already prepared player or null. stop() moves
					// it to the Stopped state, from which prepareAsync is allowed; the prepared
					// listener then starts looping playback.
					mp3 = MediaPlayer.create(this, protectMusicRawId);
					if (mp3 != null) {
						mp3.stop();
					}

					mp3.prepareAsync();

					mp3.setOnPreparedListener(new OnPreparedListener() {
						public void onPrepared(MediaPlayer arg0) {
							mp3.setLooping(true);
							mp3.start();
						}
					});
				} catch (IllegalStateException e) {
					e.printStackTrace();
				}
			}
		} else if (protectType == Constants.PROTECT_TYPE_VIDEO){
			// Clears the container background so the exercise images are not drawn over a protect
			// background.
			container.setBackgroundDrawable(null);
			modeVideoLayout.setVisibility(View.VISIBLE);
			imgs = new int[] { R.drawable.eye_eye_exercises_0,
					R.drawable.eye_eye_exercises_1, R.drawable.eye_eye_exercises_2,
					R.drawable.eye_eye_exercises_3 };

			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.FILL_PARENT);
			for (int i = 0; i < imgs.length; i++) {
				ImageView imgView = new ImageView(this);
				imgView.setImageResource(imgs[i]);
				eViewFlipper.addView(imgView, params);
			}
			eViewFlipper.setAutoStart(true);
			// A quarter of the protect time per flip gives each of the four images an equal share,
			// e.g. 60000 ms gives 15000 ms each.
			eViewFlipper.setFlipInterval((int)(CommonUtil.getProtectTime(this) / 4));
	        Animation rInAnim = AnimationUtils.loadAnimation(this, R.anim.eye_push_left_in);
	        Animation rOutAnim = AnimationUtils.loadAnimation(this, R.anim.eye_push_left_out);
	        eViewFlipper.setInAnimation(rInAnim);
	        eViewFlipper.setOutAnimation(rOutAnim);
	        eViewFlipper.startFlipping();
		}

		// Started for every protect type, so the sleep, the ACTION_START_PROTECT check and the
		// finish happen in all modes.
		timerThread = new TimerThread();
		timerThread.start();
	}

	/**
	 * On screen-on, finishes only when more than the protect period has passed since lockTime.
	 * With a 60000 ms period, screen-on at lockTime+70000 finishes the screen, while
	 * lockTime+30000 leaves it running.
	 */
	class CancelReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
				long period = CommonUtil.getProtectTime(context);
				long current = System.currentTimeMillis();
				if (current - lockTime > period) {
					finish();
				}
			}

		}

	}

	private TimerThread timerThread;
	private TimeCount timeCount;
	private CancelReceiver cancelReceiver;

	/**
	 * Back interrupts TimerThread so its finally block runs early; the default Back handling then
	 * proceeds as usual.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (timerThread != null) {
				timerThread.interrupt();
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Created on the main thread, so TimerThread can finish the activity on the UI thread by
	 * sending message 0.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				finish();
				break;
			default:
				break;
			}
		}

	};

	/**
	 * Runs its callbacks on the main thread and only updates the label and ends the screen; the
	 * real timing is done by TimerThread.
	 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			timerTv.setText("0秒");
			// Re-arms protection only when the feature is active, this is not an experience run
			// and Constants.IS_SCREEN_ON is set.
			if (sp.getBoolean(Constants.SP_KEY_IS_ACTIVE,
					Constants.IS_ACTIVE_DEFAULT)
					&& !isExp && Constants.IS_SCREEN_ON) {
				Log.e(TAG, "sending ACTION_START_PROTECT");
				sendBroadcast(new Intent(Constants.ACTION_START_PROTECT));
			}
			// With the screen off, the activity stays open until CancelReceiver sees the screen
			// come back on.
			if (Constants.IS_SCREEN_ON) {
				finish();
			}
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Integer division drops the fraction, so 59800 ms remaining shows 59.
			timerTv.setText("护眼保护中，远看或闭眼…还有"
					+ (millisUntilFinished / 1000L) + "秒");
		}
	}

	class TimerThread extends Thread {
		public void run() {
			try {
				// Recorded before the sleep so CancelReceiver's elapsed-time check starts at the
				// same moment as the wait.
				lockTime = System.currentTimeMillis();
				ProtectActivity.this.sendBroadcast(new Intent(
						Constants.ACTION_CANCEL_PROTECT));
				// An interrupt from Back ends the sleep early and goes to the catch block.
				sleep(CommonUtil.getProtectTime(ProtectActivity.this));
			} catch (InterruptedException e) {
				Log.e(TAG, "TimerThread Interrupted");
				e.printStackTrace();
			} finally {
				if (sp.getBoolean(Constants.SP_KEY_IS_ACTIVE,
						Constants.IS_ACTIVE_DEFAULT)
						&& !isExp && Constants.IS_SCREEN_ON) {
					Log.e(TAG, "sending ACTION_START_PROTECT");
					sendBroadcast(new Intent(Constants.ACTION_START_PROTECT));
				}
				if (Constants.IS_SCREEN_ON) {
					handler.sendEmptyMessage(0);
				}
				if (mp3 != null) {
					mp3.stop();
					mp3.release();
				}
			}

		}
	}

	@Override
	protected void onDestroy() {
		Log.e(TAG, "ProtectActivity onDestroy");
		Log.e(TAG, "unregist cancelReceiver");
		// Removes both filter registrations made in onCreate.
		unregisterReceiver(cancelReceiver);
		// TimerThread has re-armed protection already; the countdown must not do it again.
		if (timeCount != null) {
			timeCount.cancel();
		}
		super.onDestroy();
	}

}
