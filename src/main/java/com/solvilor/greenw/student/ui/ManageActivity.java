/*
 * Shows the student-side management menu, sending each button to another screen, a helper action,
 * an exit dialog or the system uninstaller. initData reads the user type into the useable flag,
 * which drives both the disabled button artwork and the gate in ManageOnClick.
 */
package com.solvilor.greenw.student.ui;

import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.solvilor.greenw.student.R;
import com.solvilor.greenw.student.model.ImageInfo;
import com.solvilor.greenw.student.service.MyAdmin;
import com.solvilor.greenw.student.util.DialogUtil;
import com.solvilor.greenw.student.util.FirstTapUtil;
import com.solvilor.greenw.student.util.GotoUtil;
import com.solvilor.greenw.student.util.SharedUtil;
import com.solvilor.greenw.student.util.Stastic;

import java.util.ArrayList;

public class ManageActivity extends Activity {

	private Button btn_manage_app,btn_manage_lock_time,btn_manage_bro_set,btn_manage_number;
	ArrayList<ImageInfo> data;
	private Intent intent = null;
	private ImageButton imageButton_back;
	/**
	 * Written by initData before setButtonUseable reads it, so initData must run first in
	 * onCreate.
	 */
	private boolean useable;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_manage);
		initData();
		initView();
		imageButton_back = (ImageButton) findViewById(R.id.back_imageButton);
		
		imageButton_back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}

	private void initData() {
		// A user type of exactly 2 marks the four gated features as unusable; every other value
		// enables them.
		if(SharedUtil.getUserType(this) == 2){
			useable = false;
		}else{
			useable = true;
		}
	}

	private void initView() {
		setButtonUseable();
	}

	/**
	 * Only the backgrounds change; the buttons stay clickable, so ManageOnClick re-checks useable
	 * and shows a toast instead of opening the screen.
	 */
	private void setButtonUseable(){
		btn_manage_app = (Button)findViewById(R.id.manage_app);
		btn_manage_lock_time = (Button)findViewById(R.id.manage_lock_time);
		btn_manage_bro_set = (Button)findViewById(R.id.manage_bro_set);
		btn_manage_number = (Button)findViewById(R.id.manage_number);
		if(!useable){
			btn_manage_app.setBackgroundResource(R.drawable.btn_manage_app_disabled);
			btn_manage_lock_time.setBackgroundResource(R.drawable.btn_manage_lock_time_disabled);
			btn_manage_bro_set.setBackgroundResource(R.drawable.btn_manage_bro_set_disabled);
			btn_manage_number.setBackgroundResource(R.drawable.btn_manage_number_disabled);
		}
	}
	private ImageView guideImg;

	/**
	 * Dispatches on the clicked view's id; app, browser, lock-time and number are gated by
	 * useable, while eye, account, setting, exit and uninstall always run.
	 */
	public void ManageOnClick(View view) {
		switch (view.getId()) {
		case R.id.manage_app:
			if(!useable){
				toastUnUseabled();
			}else{
				intent = new Intent(ManageActivity.this, M_AppActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.manage_eye:
			GotoUtil.GotoEye(ManageActivity.this);
			break;
		case R.id.manage_bro_set:
			if(!useable){
				toastUnUseabled();
			}else{
				intent = new Intent(ManageActivity.this, M_BrowserActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.manage_lock_time:
			if(!useable){
				toastUnUseabled();
			}else{
				intent = new Intent(ManageActivity.this, M_ListLockActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.manage_number:
			if(!useable){
				toastUnUseabled();
			}else{
				intent = new Intent(ManageActivity.this, M_ListNumActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.manage_account:
			intent = new Intent(ManageActivity.this, AccountActivity.class);
			startActivity(intent);
			break;
		case R.id.manage_setting:
			GotoUtil.GotoSetting(ManageActivity.this);
			break;
		case R.id.manage_exit:
			// If the first-tap flag is false, the exit dialog opens at once; if true, the guide
			// image is shown and tapping it hides it, clears the flag, then opens the dialog.
			guideImg = (ImageView) findViewById(R.id.img_first_tochild);
			if(!FirstTapUtil.getInstance(this).isFirstChildTo()){
				DialogUtil.Show_Exit(ManageActivity.this);
			}else{
				guideImg.setVisibility(View.VISIBLE);
			}
			guideImg.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					guideImg.setVisibility(View.GONE);
					FirstTapUtil.getInstance(ManageActivity.this).setFirstChildTo(false);
					DialogUtil.Show_Exit(ManageActivity.this);
				}
				});
			// When Stastic.admin is set and the flag is still true, the guide is skipped: the
			// dialog opens and the image is hidden immediately, though the flag stays true.
			if(Stastic.admin && FirstTapUtil.getInstance(this).isFirstChildTo()){
				DialogUtil.Show_Exit(ManageActivity.this);
				guideImg.setVisibility(View.GONE);
			}
			break;
		case R.id.manage_uninstall:
			// Drop device admin rights before asking the system to uninstall this app
			 DevicePolicyManager manager = (DevicePolicyManager)getSystemService(Context.DEVICE_POLICY_SERVICE);  
	            ComponentName who = new ComponentName(this,MyAdmin.class);
	            manager.removeActiveAdmin(who);
	            String packagename = getPackageName();  
	            // A package: URI naming this app is the target that ACTION_DELETE needs to open
	            // the uninstall prompt.
	            Uri packageURI = Uri.parse("package:" + packagename);   
	            Intent i = new Intent(Intent.ACTION_DELETE,packageURI);  
	            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
	            startActivity(i); 
			break;
		default:
			break;
		}
	}
	
	public void toastUnUseabled(){
		// The message says the trial time has expired and should be activated from the parent
		// side.
		Toast.makeText(this, "体验时间已到期，请在家长端激活", Toast.LENGTH_SHORT).show();
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back opens HomeActivity and returns true to consume the key, unlike the on-screen back
		// button, which finishes this activity.
		if (keyCode ==KeyEvent.KEYCODE_BACK) {
			Intent intent=new Intent(this,HomeActivity.class);
			startActivity(intent);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
