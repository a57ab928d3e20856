/*
 * Runs the settings screen for a rest reminder, backed by one shared preferences file. It stores
 * whether the reminder is on, the rest interval, the protect time, the protect type (none, music
 * or video), the chosen music index, the background index and an optional password. init binds the
 * views and loads the stored values into them. Most listeners then write their change to
 * preferences at once and call rebuild, which redraws the password labels, background name and
 * checked radio button from preferences. The cd field is shared by every dialog flow and is
 * replaced whenever a dialog opens, so listeners always act on the most recently opened dialog.
 */
package com.vc.eye.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.solvilor.greenw.student.R;
import com.vc.eye.util.Constants;
import com.vc.eye.widget.CustomDialog;

public class SettingsActivity extends Activity {
	private final static String TAG = "SettingsActivity";
	private SharedPreferences sp;
	/**
	 * Reassigned from sp.edit() before every write and committed right away, so no editor is kept
	 * open between listeners.
	 */
	private SharedPreferences.Editor edit;
	private ImageButton backBtn = null;
	private CheckBox isActiveCheckBox = null;
	private EditText restTimeEt = null;
	private EditText protectTimeEt = null;
	private TextView bgEdit = null;
	private RadioGroup radioGroup = null;
	private TextView pwdOpen = null;
	private TextView pwdEdit = null;
	private ImageButton saveBtn = null;
	private ImageButton experienceBtn = null;
	private TextView bgSelectNameTv = null;

	private RadioButton radioBtn0 = null;
	private RadioButton radioBtn1 = null;
	private RadioButton radioBtn2 = null;

	/**
	 * Holds only the dialog opened last; nested flows overwrite it, for example when the
	 * old-password dialog hands over to the new-password dialog.
	 */
	private CustomDialog cd = null;

	/**
	 * These three fields are read only in init, to fill the widgets; later changes go straight to
	 * preferences and do not update them.
	 */
	private boolean isActive = true;
	private int restInterval = Constants.REST_INTERVAL_DEFAULT;
	private int protectTime = Constants.PROTECT_TIME_DEFAULT;

	/**
	 * Indexed by the stored background id in rebuild, so ids 0 to 3 map to these four labels.
	 */
	private static final String[] bgListStrings = { "背景一", "背景二", "背景三", "背景四" };
	/**
	 * The stored music setting is a position in this array, so reordering it changes which track
	 * an existing saved index points to.
	 */
	private static final String[] musicListStrings = { "melody of love", "moment_of_fantasy",
		"naptune", "one moment_ in time", "spring water", "the sound of silence" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.eye_activity_settings);
		// This must run before init(), which reads sp.
		sp = getSharedPreferences(Constants.SPNAME, MODE_PRIVATE);
		
		init();
		// The check box commits on every toggle, independently of the save button, so the on/off
		// state persists even if the screen is left without saving.
		isActiveCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				edit = sp.edit();
				edit.putBoolean(Constants.SP_KEY_IS_ACTIVE, isChecked);
				edit.commit();
			}
		});
		saveBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				edit = sp.edit();
				edit.putBoolean(Constants.SP_KEY_IS_ACTIVE, isActiveCheckBox.isChecked());
				try {
					// parseInt throws on empty or non-numeric text, for example "" or "3a", while
					// "30" stores 30. Nothing is committed on that path.
					edit.putInt(Constants.SP_KEY_REST_INTERVAL, Integer.parseInt(restTimeEt.getText()
						.toString()));
					edit.putInt(Constants.SP_KEY_PROTECT_TIME, Integer.parseInt(protectTimeEt.getText()
						.toString()));
				} catch (NumberFormatException e) {
					// an empty time saves nothing and keeps the screen open
					Toast.makeText(SettingsActivity.this, "请填写时间", Toast.LENGTH_SHORT).show();
					return;
				}
				// Stays PROTECT_TYPE_NONE when no button is checked. The values must match the cases
				// in rebuild().
				int type = Constants.PROTECT_TYPE_NONE;
				// getCheckedRadioButtonId returns -1 when nothing is checked; no case matches, so
				// the default set above is kept.
				switch (radioGroup.getCheckedRadioButtonId()) {
				case R.id.radioBtn0:
					type = Constants.PROTECT_TYPE_NONE;
					break;
				case R.id.radioBtn1:
					type = Constants.PROTECT_TYPE_MUSIC;
					break;
				case R.id.radioBtn2:
					type = Constants.PROTECT_TYPE_VIDEO;
					break;
				}
				edit.putInt(Constants.SP_KEY_PROTECT_TYPE, type);
				edit.commit();
				finish();
			}
		});
		experienceBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The extra marks this launch of ProtectActivity as a preview started from
				// settings.
				Intent intent = new Intent(SettingsActivity.this, ProtectActivity.class);
				intent.putExtra(Constants.IS_EXPERIENCE, true);
				startActivity(intent);
			}
		});
		backBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		// The "none" and "video" buttons commit their type immediately; only the music button asks
		// for more input first.
		radioBtn0.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				edit = sp.edit();
				edit.putInt(Constants.SP_KEY_PROTECT_TYPE, Constants.PROTECT_TYPE_NONE);
				edit.commit();
				rebuild();
			}
		});
		radioBtn1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Clicking the button has already checked it, but nothing is stored until a track
				// is picked. Cancelling calls rebuild, which re-checks the button for the stored
				// type.
				cd = new CustomDialog(SettingsActivity.this, CustomDialog.TYPE_LIST);
				cd.show();
				cd.setTitle("选择音乐");
				ListView listView = cd.getListView();
				final ArrayAdapter<String> listAdapter = new ArrayAdapter<String>(SettingsActivity.this,
					android.R.layout.simple_list_item_1);
				for (int i = 0; i < musicListStrings.length; i++) {
					listAdapter.add(musicListStrings[i]);
				}
				listView.setAdapter(listAdapter);
				listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
						// Recovers the index by matching the clicked text against the array. The
						// adapter is filled in array order, so this equals position; for example,
						// "spring water" gives 4. If nothing matches, the index falls back to 0.
						int protectMusic = 0;
						for (int i = 0; i < musicListStrings.length; i++) {
							if (musicListStrings[i].equals(listAdapter.getItem(position))) {
								protectMusic = i;
								break;
							}
						}
						edit = sp.edit();
						edit.putInt(Constants.SP_KEY_PROTECT_TYPE, Constants.PROTECT_TYPE_MUSIC);
						edit.putInt(Constants.SP_KEY_PROTECT_MUSIC, protectMusic);
						edit.commit();
						cd.dismiss();
						rebuild();
					}
				});
				cd.setOnNegativeListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						cd.dismiss();
						rebuild();
					}
				});
			}
		});
		radioBtn2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				edit = sp.edit();
				edit.putInt(Constants.SP_KEY_PROTECT_TYPE, Constants.PROTECT_TYPE_VIDEO);
				edit.commit();
				rebuild();
			}
		});
		pwdOpen.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// An empty stored string means no password is set; rebuild uses the same test to
				// choose the labels.
				String spPwd = sp.getString(Constants.SP_KEY_PASSWORD, "");
				if ("".equals(spPwd)) {
					cd = new CustomDialog(SettingsActivity.this, CustomDialog.TYPE_CHPWD);
					cd.show();
					cd.getPwdEt().setHint("请输入密码");
					cd.getPwdConfirmEt().setHint("请确认密码");
					cd.setTitle("请设置密码");
					cd.setOnPositiveListener(new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							String pwdStr = cd.getPwdEt().getText().toString();
							String pwdConStr = cd.getPwdConfirmEt().getText().toString();
							// Accepts 6 to 16 characters that match the confirmation. For example,
							// "12345" is rejected as too short, and "123456" entered twice is
							// saved.
							if (!TextUtils.isEmpty(pwdStr) && pwdStr.length() > 5 && pwdStr.length() < 17
								&& pwdStr.equals(pwdConStr)) {
								edit = sp.edit();
								edit.putString(Constants.SP_KEY_PASSWORD, pwdStr);
								edit.commit();
								cd.dismiss();
								Toast.makeText(SettingsActivity.this, "密码设置成功", Toast.LENGTH_SHORT).show();
							} else {
								// The checks are ordered so only the first failing rule is
								// reported.
								if (TextUtils.isEmpty(pwdStr)) {
									Toast.makeText(SettingsActivity.this, "密码不能为空", Toast.LENGTH_SHORT).show();
								} else if (pwdStr.length() < 6 || pwdStr.length() > 16) {
									Toast.makeText(SettingsActivity.this, "密码长度应为6-16位", Toast.LENGTH_SHORT).show();
								} else if (!pwdStr.equals(pwdConStr)) {
									Toast.makeText(SettingsActivity.this, "两次密码不一致", Toast.LENGTH_SHORT).show();
								}
							}
							// Runs after both outcomes. On success the dialog is already
							// dismissed; on failure it stays open with empty fields, ready for
							// another try.
							cd.getPwdEt().setText("");
							cd.getPwdConfirmEt().setText("");
							cd.getPwdEt().requestFocus();
							rebuild();
						}
					});
					cd.setOnNegativeListener(new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							cd.dismiss();
							rebuild();
						}
					});
				} else {
					// A password exists, so this dialog turns it off. A correct entry stores the
					// empty string, which rebuild then reads as "no password".
					cd = new CustomDialog(SettingsActivity.this, CustomDialog.TYPE_PWD);
					cd.show();
					cd.getPwdEt().setHint("请输入密码");
					cd.setTitle("关闭密码");
					cd.getPwdEt().setHint("请输入密码");
					cd.setOnPositiveListener(new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							if (cd.getPwdEt().getText().toString().equals(sp.getString(Constants.SP_KEY_PASSWORD, ""))) {
								edit = sp.edit();
								edit.putString(Constants.SP_KEY_PASSWORD, "");
								edit.commit();
							} else {
								Toast.makeText(SettingsActivity.this, "密码错误", Toast.LENGTH_SHORT).show();
							}
							// The dialog closes whether or not the entry was correct; a wrong
							// entry only shows a toast.
							cd.dismiss();
							rebuild();
						}
					});
					cd.setOnNegativeListener(new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							cd.dismiss();
							rebuild();
						}
					});
				}
			}
		});
		pwdEdit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Changing the password is a two-step flow. The old password must match before a
				// new-password dialog replaces cd; a mismatch shows a toast and leaves the first
				// dialog open.
				cd = new CustomDialog(SettingsActivity.this, CustomDialog.TYPE_PWD);
				cd.show();
				cd.setTitle("请输入旧密码");
				cd.getPwdEt().setHint("请输入旧密码");
				cd.setOnPositiveListener(new View.OnClickListener() {
					public void onClick(View v) {
						if (sp.getString(Constants.SP_KEY_PASSWORD, "").equals(
							cd.getPwdEt().getText().toString())) {
							cd.dismiss();
							cd = new CustomDialog(SettingsActivity.this, CustomDialog.TYPE_CHPWD);
							cd.show();
							cd.setTitle("请设置新密码");
							cd.getPwdEt().setHint("请输入新密码");
							cd.getPwdConfirmEt().setHint("请确认新密码");
							cd.setOnPositiveListener(new View.OnClickListener() {
								@Override
								public void onClick(View arg0) {

									String pwdStr = cd.getPwdEt().getText().toString();
									String pwdConStr = cd.getPwdConfirmEt().getText().toString();
									// Applies the same 6 to 16 character and match rules as
									// setting a first password.
									if (!TextUtils.isEmpty(pwdStr) && pwdStr.length() > 5
										&& pwdStr.length() < 17 && pwdStr.equals(pwdConStr)) {
										edit = sp.edit();
										edit.putString(Constants.SP_KEY_PASSWORD, pwdStr);
										edit.commit();
										cd.dismiss();
										Toast.makeText(SettingsActivity.this, "密码设置成功", Toast.LENGTH_SHORT)
											.show();
									} else {
										if (TextUtils.isEmpty(pwdStr)) {
											Toast.makeText(SettingsActivity.this, "密码不能为空", Toast.LENGTH_SHORT)
												.show();
										} else if (pwdStr.length() < 6 || pwdStr.length() > 16) {
											Toast.makeText(SettingsActivity.this, "密码长度应为6-16位",
												Toast.LENGTH_SHORT).show();
										} else if (!pwdStr.equals(pwdConStr)) {
											Toast.makeText(SettingsActivity.this, "两次密码不一致", Toast.LENGTH_SHORT)
												.show();
										}
									}
									// Clears the fields after every attempt, so a failed attempt
									// leaves the dialog open and empty.
									cd.getPwdEt().setText("");
									cd.getPwdConfirmEt().setText("");
									rebuild();
								}
							});
							cd.setOnNegativeListener(new View.OnClickListener() {
								@Override
								public void onClick(View arg0) {
									cd.dismiss();
									rebuild();
								}
							});
						} else {
							Toast.makeText(SettingsActivity.this, "密码错误", Toast.LENGTH_SHORT).show();
						}
					}
				});
				// Cancelling at the old-password step changes nothing, so rebuild is not needed.
				cd.setOnNegativeListener(new View.OnClickListener() {
					public void onClick(View v) {
						cd.dismiss();
					}
				});
			}
		});
		bgEdit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(SettingsActivity.this, SelectProtectBgActivity.class);
				// The chosen background comes back through onActivityResult.
				startActivityForResult(intent, Constants.REQUEST_CODE_SET_PROTECT_BACKGROUND);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the result code is checked, not the request code. The extras must hold the
		// background id, and that id must fall within 0 to 3 for rebuild to show a label.
		if (resultCode == Constants.RESULT_CODE_SUBMIT_SET_PROTECT_BACKGROUND) {
			int protectBgId = data.getExtras().getInt(Constants.EXTRA_KEY_PROTECT_BG_ID);
			edit = sp.edit();
			edit.putInt(Constants.SP_KEY_PROTECT_BG, protectBgId);
			edit.commit();
			rebuild();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void init() {
		backBtn = (ImageButton) findViewById(R.id.backBtn);
		isActiveCheckBox = (CheckBox) findViewById(R.id.isActiveCheckBox);
		restTimeEt = (EditText) findViewById(R.id.restTimeEt);
		protectTimeEt = (EditText) findViewById(R.id.protectTimeEt);
		bgEdit = (TextView) findViewById(R.id.bgEdit);
		radioGroup = (RadioGroup) findViewById(R.id.radioGroup);
		// Sets a default check that rebuild replaces with the stored type.
		radioGroup.check(R.id.radioBtn0);
		pwdOpen = (TextView) findViewById(R.id.pwdOpen);
		pwdEdit = (TextView) findViewById(R.id.pwdEdit);
		saveBtn = (ImageButton) findViewById(R.id.saveBtn);
		experienceBtn = (ImageButton) findViewById(R.id.experienceBtn);
		bgSelectNameTv = (TextView) findViewById(R.id.bgSelectNameTv);
		radioBtn0 = (RadioButton) findViewById(R.id.radioBtn0);
		radioBtn1 = (RadioButton) findViewById(R.id.radioBtn1);
		radioBtn2 = (RadioButton) findViewById(R.id.radioBtn2);
		isActive = sp.getBoolean(Constants.SP_KEY_IS_ACTIVE, Constants.IS_ACTIVE_DEFAULT);
		restInterval = sp.getInt(Constants.SP_KEY_REST_INTERVAL, Constants.REST_INTERVAL_DEFAULT);
		protectTime = sp.getInt(Constants.SP_KEY_PROTECT_TIME, Constants.PROTECT_TIME_DEFAULT);
		isActiveCheckBox.setChecked(isActive);
		// Concatenating with "" turns the int into text for the field.
		restTimeEt.setText(restInterval + "");
		protectTimeEt.setText(protectTime + "");
		rebuild();
	}

	/**
	 * Reads the password, background and protect type from preferences each time, so it reflects
	 * every commit made by the listeners. It can be called after any change. With no password, the
	 * edit link is disabled and grey; otherwise it is clickable and blue.
	 */
	public void rebuild() {
		if ("".equals(sp.getString(Constants.SP_KEY_PASSWORD, ""))) {
			pwdOpen.setText("开启密码");
			pwdEdit.setClickable(false);
			pwdEdit.setTextColor(Color.LTGRAY);
		} else {
			pwdOpen.setText("关闭密码");
			pwdEdit.setClickable(true);
			pwdEdit.setTextColor(0xff6699ff);
		}
		// An id outside 0 to 3 matches no case and leaves the previous label showing.
		switch (sp.getInt(Constants.SP_KEY_PROTECT_BG, 0)) {
		case 0:
			bgSelectNameTv.setText(bgListStrings[0]);
			break;
		case 1:
			bgSelectNameTv.setText(bgListStrings[1]);
			break;
		case 2:
			bgSelectNameTv.setText(bgListStrings[2]);
			break;
		case 3:
			bgSelectNameTv.setText(bgListStrings[3]);
			break;
		}
		// A stored type matching none of the three constants leaves the current check unchanged.
		switch (sp.getInt(Constants.SP_KEY_PROTECT_TYPE, Constants.PROTECT_TYPE_NONE)) {
		case Constants.PROTECT_TYPE_NONE:
			radioGroup.check(R.id.radioBtn0);
			break;
		case Constants.PROTECT_TYPE_MUSIC:
			radioGroup.check(R.id.radioBtn1);
			break;
		case Constants.PROTECT_TYPE_VIDEO:
			radioGroup.check(R.id.radioBtn2);
			break;
		}
		super.onResume();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key closes the screen without saving the time fields. The event is still passed
		// to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
}
