/*
 * Main menu of the eye module, and the switch that pauses and resumes the protect alarm. While
 * this screen is shown, onCreate and onResume broadcast CANCEL so the reminder cannot fire over
 * it. When it is left through Home, back or destruction, the code broadcasts START again if the
 * active flag is set. onDestroy also makes sure ProtectService is running. The shared intent field
 * is reused by every button, and the settings entry is guarded by an optional stored password.
 */
package com.vc.eye.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.Toast;

import com.solvilor.greenw.student.R;
import com.vc.eye.service.ProtectService;
import com.vc.eye.util.CommonUtil;
import com.vc.eye.util.Constants;
import com.vc.eye.util.HomeWatcher;
import com.vc.eye.widget.CustomDialog;

public class MainActivity extends Activity {

	private Intent intent;
	private Button settingsBtn;
	private Button experienceBtn;
	private Button adviceBtn;
	private Button eyeExercisesBtn;
	private Button moreAppsBtn;
	private Button aboutUsBtn;
	/**
	 * Gives the anonymous listeners a Context without writing MainActivity.this each time.
	 */
	private MainActivity instance;
	private SharedPreferences sp;
	private HomeWatcher homeWatcher;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.eye_activity_main);
		instance = MainActivity.this;
		init();
		setListener();
		// Assigned after setListener, but the listeners read sp only when clicked, by which time
		// it is set.
		sp = getSharedPreferences(Constants.SPNAME, Context.MODE_PRIVATE);
		homeWatcher = new HomeWatcher(this);

		homeWatcher.setOnHomePressedListener(new HomeWatcher.OnHomePressedListener() {
			public void onHomePressed() {
				if (sp.getBoolean(Constants.SP_KEY_IS_ACTIVE,
						Constants.IS_ACTIVE_DEFAULT)) {
					sendBroadcast(new Intent(Constants.ACTION_START_PROTECT));
				}
				// Home leaves through finish, so onDestroy runs as well and repeats the START
				// broadcast.
				finish();
			}

			public void onHomeLongPressed() {

			}
		});

		homeWatcher.startWatch();
		sendBroadcast(new Intent(Constants.ACTION_CANCEL_PROTECT));
	}

	@Override
	protected void onResume() {
		// Runs on every return to this screen, not only the first, so an alarm armed while away is
		// cleared again.
		sendBroadcast(new Intent(Constants.ACTION_CANCEL_PROTECT));
		super.onResume();
	}

	private void startService() {
		// Checks by class name whether ProtectService already runs, and starts it only if not.
		if (!CommonUtil.isWorked(this,
				ProtectService.class.getName())) {
			intent = new Intent(this, ProtectService.class);
			startService(intent);
		}
	}

	private void init() {
		this.settingsBtn = (Button) findViewById(R.id.settings);
		this.experienceBtn = (Button) findViewById(R.id.experience);
		this.adviceBtn = (Button) findViewById(R.id.advice);
		this.eyeExercisesBtn = (Button) findViewById(R.id.eyeExercises);
		this.moreAppsBtn = (Button) findViewById(R.id.moreApps);
		this.aboutUsBtn = (Button) findViewById(R.id.aboutUs);
	}

	private void setListener() {
		this.settingsBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final String spPassword = sp.getString(Constants.SP_KEY_PASSWORD,
						"");
				// Settings open directly when the stored password equals the lookup default. Any
				// other stored value must be typed into the dialog.
				if ("".equals(spPassword)) {
					intent = new Intent(instance, SettingsActivity.class);
					startActivity(intent);
				} else {
					final CustomDialog cd = new CustomDialog(instance, CustomDialog.TYPE_PWD);
					cd.show();
					cd.clearDialogTitleLineColor();
					cd.getPwdEt().setHint("请输入密码");
					cd.setOnPositiveListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							String pwd = cd.getPwdEt().getText().toString();
							// Only an exact match opens settings. The dialog closes on either
							// outcome, so a wrong entry needs another tap on settings.
							if (spPassword.equals(pwd)) {
								intent = new Intent(instance, SettingsActivity.class);
								startActivity(intent);
								cd.dismiss();
							} else {
								Toast.makeText(instance, "密码错误", Toast.LENGTH_SHORT)
										.show();
								cd.dismiss();
							}
						}
					});
					cd.setOnNegativeListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							cd.dismiss();
						}
					});

				}

			}
		});

		this.experienceBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				intent = new Intent(instance, ProtectActivity.class);
				// Passes IS_EXPERIENCE as true so ProtectActivity can tell this manual launch
				// apart from the alarm-driven one.
				intent.putExtra(Constants.IS_EXPERIENCE, true);
				startActivity(intent);
			}
		});

		this.adviceBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				intent = new Intent(instance, AdviceActivity.class);
				startActivity(intent);
			}
		});

		this.eyeExercisesBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				intent = new Intent(instance, EyeExercisesActivity.class);
				startActivity(intent);
			}
		});

		this.moreAppsBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				intent = new Intent(instance, MoreAppsActivity.class);
				startActivity(intent);
			}
		});

		this.aboutUsBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				intent = new Intent(instance, AboutUsActivity.class);
				startActivity(intent);
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isSuccess = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back finishes the screen, which leads to onDestroy, where the service is started and
			// the alarm is re-armed.
			finish();

			isSuccess = true;
		} else {
			isSuccess = super.onKeyDown(keyCode, event);
		}
		return isSuccess;
	}

	@Override
	protected void onDestroy() {
		// The service is started first, then the active flag decides whether START is sent. The
		// home watcher is stopped before the activity is torn down.
		startService();
		if (sp.getBoolean(Constants.SP_KEY_IS_ACTIVE,
				Constants.IS_ACTIVE_DEFAULT)) {
			sendBroadcast(new Intent(Constants.ACTION_START_PROTECT));
		}
		homeWatcher.stopWatch();
		super.onDestroy();
	}

}
