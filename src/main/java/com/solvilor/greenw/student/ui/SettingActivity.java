/*
 * Shows the device settings menu and sends each preference click to a system settings screen, a
 * ringtone picker, another screen of the app, or a brightness dialog. onPreferenceTreeClick
 * matches the clicked preference key and either starts an Intent or builds the brightness dialog.
 * The dialog's listeners write the system brightness mode and value through the private helpers,
 * and they also set this window's own brightness so a change shows at once. The ringtone picker's
 * result comes back in onActivityResult under CODE_RINGTONE and becomes the default ringtone.
 */
package com.solvilor.greenw.student.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.solvilor.greenw.student.R;

public class SettingActivity extends PreferenceActivity
{
	/**
	 * Lowest brightness the slider can set: slider progress 0 maps to 30, so the slider covers 30
	 * upward.
	 */
	private static final int MIN_BRIGHTNESS = 30;
	/**
	 * Float divisor that turns a 0–255 brightness into the 0–1 fraction the window expects; as an
	 * int, 100/255 would be 0.
	 */
	private static final float MAX_BRIGHTNESS = 255f;
	/**
	 * Request code for the ringtone picker; onActivityResult only handles results carrying this
	 * code.
	 */
	private static final int CODE_RINGTONE = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Builds the preference list whose keys are matched in onPreferenceTreeClick.
		this.addPreferencesFromResource(R.xml.setting_preference);
	}

	@Override
	@SuppressWarnings("deprecation")
	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen,
			Preference preference)
	{
		// Shared intent for the branches that only need an action set on it.
		Intent intent = new Intent();
		String key = preference.getKey();
		// Any ActivityNotFoundException from a branch below ends in a single toast, including the
		// fallback start in MOBILENET and the extra screens started by the helper methods.
		try
		{
			if ("MOBILENET".equals(key))
			{
				TelephonyManager tm = (TelephonyManager) this
						.getSystemService(TELEPHONY_SERVICE);
				// Without a ready SIM the data settings are never opened, and only a toast is
				// shown.
				if (tm.getSimState() != TelephonyManager.SIM_STATE_READY)
				{
					Toast.makeText(this, "请插入手机SIM卡", Toast.LENGTH_SHORT)
							.show();
				} else
				{
					// Opens data roaming settings first; if that screen is missing, it falls back
					// to the general wireless settings.
					try
					{
						intent.setAction(Settings.ACTION_DATA_ROAMING_SETTINGS);
						startActivity(intent);
					} catch (ActivityNotFoundException e)
					{
						intent.setAction(Settings.ACTION_WIRELESS_SETTINGS);
						startActivity(intent);
					}
				}

			} else if ("WLAN".equals(key))
			{
				intent.setAction(android.provider.Settings.ACTION_WIFI_SETTINGS);
				startActivity(intent);
			} else if ("BLUETOOTH".equals(key))
			{
				intent.setAction(android.provider.Settings.ACTION_BLUETOOTH_SETTINGS);
				startActivity(intent);
			} else if ("SYNC".equals(key))
			{
				intent.setAction(android.provider.Settings.ACTION_SYNC_SETTINGS);
				startActivity(intent);
			} else if ("MYHOT".equals(key))
			{
				Toast.makeText(this, "研发中，敬请期待", Toast.LENGTH_SHORT).show();
				// Returns before the superclass call, so this key only shows a toast.
				return true;
			} else if ("SOUND".equals(key))
			{
				intent.setAction(android.provider.Settings.ACTION_SOUND_SETTINGS);
				startActivity(intent);
			} else if ("RING".equals(key))
			{
				Intent pickerIntent = new Intent("android.intent.action.RINGTONE_PICKER");
                pickerIntent.putExtra("android.intent.extra.ringtone.TYPE", RingtoneManager.TYPE_RINGTONE);
                pickerIntent.putExtra("android.intent.extra.ringtone.INCLUDE_DRM", true);
                pickerIntent.putExtra("android.intent.extra.ringtone.TITLE", "设置来电铃声");
                // Passes the current default ringtone so the picker opens with it selected.
                pickerIntent.putExtra("android.intent.extra.ringtone.EXISTING_URI", RingtoneManager.getActualDefaultRingtoneUri(this, RingtoneManager.TYPE_RINGTONE));
                startActivityForResult(pickerIntent, CODE_RINGTONE);
			} else if ("DISPLAY".equals(key))
			{
				intent.setAction(android.provider.Settings.ACTION_DISPLAY_SETTINGS);
				startActivity(intent);
				// Runs after the display settings have started, so on a matching device the theme
				// screen opens on top of them.
				exDisplayOpen();
			}
			else if ("AUTOLIGHT".equals(key))
			{
				// Throws if the brightness setting is missing; the generic catch below then logs
				// the error and no dialog opens.
				final int oldBrightnessValue = android.provider.Settings.System.getInt(
						getContentResolver(), "screen_brightness");
				// Saved with the old value so that Cancel can restore both.
				final int oldBrightnessMode = getBrightnessMode();
				boolean oldAutoMode;
				if (getBrightnessMode() == android.provider.Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC)
				{
					oldAutoMode = true;
				} else
				{
					oldAutoMode = false;
				}
				
				LayoutInflater inflater = getLayoutInflater();
				View dialogLayout = inflater.inflate(R.layout.dialog_brightness_set, null);

				final CheckBox autoMode = (CheckBox) dialogLayout
						.findViewById(R.id.autoMode);
				final SeekBar brightnessBar = (SeekBar) dialogLayout
						.findViewById(R.id.seekBar);
				final TextView noSensorTv = (TextView) dialogLayout
						.findViewById(R.id.noSensorTv);
				
				//更新滑动条默认位置
				brightnessBar.setProgress(oldBrightnessValue - MIN_BRIGHTNESS);
				//判断是否有自动光线传感器
				SensorManager sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE); 
		        Sensor lightSensor = sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT);
		        // With a light sensor, the slider is hidden while auto mode is on. Without one,
		        // the auto checkbox is hidden, the slider always shows, and a notice is shown
		        // instead.
		        if(lightSensor != null){
		        	noSensorTv.setVisibility(View.GONE);
		        	//根据自动光线传感器检测手动调节手动条的首选位置
		        	if (oldAutoMode)
					{
						brightnessBar.setVisibility(View.GONE);
					} else
					{
						brightnessBar.setVisibility(View.VISIBLE);
					}
		        }
		        else 
		        {
		        	noSensorTv.setVisibility(View.VISIBLE);
		        	autoMode.setVisibility(View.GONE);
		        	brightnessBar.setVisibility(View.VISIBLE);
				}
		       
				//显示自动调节模式的状态
				autoMode.setChecked(oldAutoMode);
				//自动调节监听
				autoMode.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
				{
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
					{
						if (isChecked)
						{
							setBrightnessMode(android.provider.Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
							setActScreenBrightness(SettingActivity.this, -1);
							brightnessBar.setVisibility(View.GONE);
						} else
						{
							setBrightnessMode(android.provider.Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
							brightnessBar.setVisibility(View.VISIBLE);
						}
					}
				});
		        //通过此方式使滑动条初始化时不发生滑动
				if (oldBrightnessValue == MIN_BRIGHTNESS)
				{
					brightnessBar.setProgress(0);
				}
				// The listener is attached after the slider position is set, so the initial
				// positioning writes nothing.
				brightnessBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
				{
					
					@Override
					public void onStopTrackingTouch(SeekBar seekBar)
					{
						
					}
					@Override
					public void onStartTrackingTouch(SeekBar seekBar)
					{
						
					}
					
					@Override
					public void onProgressChanged(SeekBar seekBar, int progress,
							boolean fromUser)
					{
						// Example: progress 70 gives 100, applied to the window as 100/255 ≈ 0.39
						// and stored as the system value 100.
						int newBrightness = MIN_BRIGHTNESS + progress;
						setActScreenBrightness(SettingActivity.this, newBrightness);
						setSysScreenBrightness(newBrightness);
					}
				});
				
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle("调节屏幕亮度");
				builder.setView(dialogLayout);
				// OK only dismisses the dialog and keeps whatever has already been written.
				builder.setPositiveButton("确定", null);
				builder.setNegativeButton("取消", new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						// Cancel restores the saved mode and value. The window returns to
						// following the system if the old mode was automatic, or else gets the old
						// value directly.
						setBrightnessMode(oldBrightnessMode);
						if (oldBrightnessMode == android.provider.Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC)
						{
							setActScreenBrightness(SettingActivity.this, -1);
						} else
						{
							setActScreenBrightness(SettingActivity.this,oldBrightnessValue);
						}
						setSysScreenBrightness(oldBrightnessValue);
					}
				});
				builder.show();
			} else if ("LANGUAGE_AND_KEYBOARD".equals(key))
			{
				intent.setAction(android.provider.Settings.ACTION_INPUT_METHOD_SETTINGS);
				startActivity(intent);
			} else if ("SCREEN_LOCK_PWD".equals(key))
			{
				Intent lockIntent = new Intent();
				lockIntent.setComponent(new ComponentName("com.android.settings",
						"com.android.settings.ChooseLockGeneric"));
				startActivity(lockIntent);
				exLockStart();
			} else if ("APPLICATIONS".equals(key))
			{
				Intent appsIntent = new Intent(this, AppManageActivity.class);
				startActivity(appsIntent);
			} else if ("ABOUTPHONE".equals(key))
			{
				intent.setAction(android.provider.Settings.ACTION_DEVICE_INFO_SETTINGS);
				startActivity(intent);
			} else if ("UPDATA".equals(key))
			{
				Intent updateIntent = new Intent(this, UpDateActivity.class);
				startActivity(updateIntent);

			}
		} catch (ActivityNotFoundException e)
		{
			Toast.makeText(this, "手机尚不支持此功能", Toast.LENGTH_SHORT).show();
			e.printStackTrace();
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		// Every branch except MYHOT also passes the click to the superclass.
		return super.onPreferenceTreeClick(preferenceScreen, preference);
	}

	/** +++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
	 * 私有工具方法---开启主题设置
	 */
	private void exDisplayOpen()
	{
		// Starts the theme screen only when the device model string contains this fixed substring.
		// If that component is missing, the exception goes to the caller's catch and its toast.
		if (Build.MODEL.contains("vivo")) {  
           ComponentName cn = new ComponentName("com.bbk.theme", "com.bbk.theme.Theme");          
           Intent i = new Intent();         
           i.setComponent(cn);  
           startActivity(i);  
        }
	}
	/** +++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
	 * 私有工具方法---开启屏幕锁屏方式设置
	 */
	private void exLockStart()
	{
		Intent intent = new Intent();
		// Started right after the lock-type chooser, so this screen opens on top of it.
		intent.setComponent(new ComponentName("com.android.settings",
				"com.android.settings.SubSettings"));
		startActivity(intent);
	}

	/** +++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
	 * 私有工具方法---设置屏幕亮度
	 */
	private void setActScreenBrightness(Activity activity, int brightness)
	{
		WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
		// A negative brightness gives a negative fraction, which means the window applies no
		// brightness of its own.
		lp.screenBrightness = brightness/MAX_BRIGHTNESS;
		activity.getWindow().setAttributes(lp);
	}
	private void setSysScreenBrightness(int brightness)
	{
		//更新系统亮度
		android.content.ContentResolver resolver = getContentResolver();
		Uri uri = android.provider.Settings.System.getUriFor("screen_brightness");
		android.provider.Settings.System.putInt(resolver,
				"screen_brightness", brightness);
		// Tells observers of the brightness setting that its value has changed, after the write.
		resolver.notifyChange(uri, null);
	}
	/** +++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
	 * 私有工具方法---设置自动亮度调节
	 */
	private void setBrightnessMode(int brightnessMode)
	{
		//设定系统的亮度调节模式
		android.content.ContentResolver resolver = getContentResolver();
		Uri uri = android.provider.Settings.System.getUriFor("screen_brightness_mode");
		// Written first and then announced through notifyChange on the same URI, as for
		// brightness.
		android.provider.Settings.System.putInt(getContentResolver(),
				"screen_brightness_mode", brightnessMode);
		resolver.notifyChange(uri, null);
	}
	
	/** +++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
	 * 私有工具方法---获取亮度调节模式
	 */
	private int getBrightnessMode()
	{
		//获取屏幕亮度调节模式
		int brightnessMode = 0;
		// Returns 0, the manual mode value, when the setting does not exist.
		try
		{
			brightnessMode = android.provider.Settings.System.getInt(
					getContentResolver(), "screen_brightness_mode");
		} catch (Settings.SettingNotFoundException e)
		{
			e.printStackTrace();
		}
		return brightnessMode;
	}

	/** +++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
	 * 设置铃声处理
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled picker leaves the ringtone unchanged.
		if (resultCode != RESULT_OK)
		{
			return;
		}
		Uri uri = null;
		switch (requestCode)
		{
			case CODE_RINGTONE:
				// The URI chosen in the picker becomes the device's default ringtone.
				uri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
				RingtoneManager.setActualDefaultRingtoneUri(SettingActivity.this, RingtoneManager.TYPE_RINGTONE, uri);
				break;
		}
	}
}
