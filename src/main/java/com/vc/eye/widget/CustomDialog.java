/*
 * One dialog layout serves three modes: password entry, change password with a confirm field, and
 * a list. The mode is fixed by the type string at construction. onCreate inflates the layout and
 * looks up the views, then init shows or hides them for that mode. setTitle, the listener setters
 * and the getters all use fields assigned in onCreate. Dialog runs onCreate when it is first
 * created or shown, so these calls must come after that point or they hit null views. The back key
 * always dismisses the dialog.
 */
package com.vc.eye.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.solvilor.greenw.student.R;

public class CustomDialog extends Dialog {
	public static final String TYPE_PWD = "type_pwd";//密码输入
	public static final String TYPE_CHPWD = "type_chpwd";//修改密码
	public static final String TYPE_LIST = "type_list";//列表

	//对话框当前的风格，密码框，修改密码界面，列表
	private String dialogType = TYPE_PWD;
	
	private EditText pwdEt;//密码框一
	private EditText pwdConfirmEt;//密码框二
	private TextView titleTv;
	private ListView listView;
	private LinearLayout buttonSepLayout;
	
	private ImageButton positiveBtn;
	private ImageButton negativeBtn;

	/**
	 * Keeps the default TYPE_PWD layout.
	 */
	public CustomDialog(Context context) {
		super(context);
	}

	public CustomDialog(Context context, int theme) {
		super(context, theme);
	}

	/**
	 * A type other than the three constants matches no branch in init, so every view keeps its
	 * visibility from the layout.
	 */
	public CustomDialog(Context context, String type) {
		super(context);
		this.dialogType = type;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.eye_widget_custom_dialog);
		positiveBtn = (ImageButton) findViewById(R.id.positiveBtn);
		negativeBtn = (ImageButton) findViewById(R.id.negativeBtn);
		pwdEt = (EditText) findViewById(R.id.pwdEt);
		pwdConfirmEt = (EditText) findViewById(R.id.pwdConfirm);
		titleTv = (TextView) findViewById(R.id.header_text);
		listView = (ListView) findViewById(R.id.listView);
		buttonSepLayout = (LinearLayout) findViewById(R.id.buttonSepLayout);
		
		// Replaces the default dialog window background with an empty drawable, so only the
		// inflated layout is drawn.
		getWindow().setBackgroundDrawable(new BitmapDrawable());
		init();
	}
	@Override
	public void show() {
		super.show();
		// Runs after super.show, by which point onCreate has assigned the views.
		clearDialogTitleLineColor();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		// Back is consumed here rather than passed to super, so the dialog closes even if it was
		// set not to be cancelable.
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			dismiss();
			handled = true;
		} else {
			handled = super.onKeyDown(keyCode, event);
		}

		return handled;
	}

	// 按对话框类型切换各控件的可见性
	private void init() {
		if (TYPE_PWD.equals(this.dialogType)) {
			pwdEt.setVisibility(View.VISIBLE);
			pwdConfirmEt.setVisibility(View.GONE);
			listView.setVisibility(View.GONE);
			positiveBtn.setVisibility(View.VISIBLE);
			negativeBtn.setVisibility(View.VISIBLE);
			buttonSepLayout.setVisibility(View.VISIBLE);
		} else if (TYPE_CHPWD.equals(this.dialogType)) {
			pwdEt.setVisibility(View.VISIBLE);
			pwdConfirmEt.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
			positiveBtn.setVisibility(View.VISIBLE);
			negativeBtn.setVisibility(View.VISIBLE);
			buttonSepLayout.setVisibility(View.VISIBLE);
			
		}else if (TYPE_LIST.equals(this.dialogType)) {
			pwdEt.setVisibility(View.GONE);
			pwdConfirmEt.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
			positiveBtn.setVisibility(View.GONE);
			negativeBtn.setVisibility(View.VISIBLE);
			buttonSepLayout.setVisibility(View.GONE);
		}
	}
	public void clearDialogTitleLineColor() {
	}
	

	/**
	 * Returns this for chaining. Call it only after onCreate, since titleTv is null before then.
	 */
	public CustomDialog setTitle(String title) {
		titleTv.setText(title);
		return this;
	}

	public EditText getPwdEt(){
		return pwdEt ;
	}
	
	public EditText getPwdConfirmEt() {
		return pwdConfirmEt;
	}
	
	public ListView getListView() {
		return listView;
	}

	/**
	 * Replaces any earlier positive listener; the caller reads the password fields through the
	 * getters.
	 */
	public CustomDialog setOnPositiveListener(
			android.view.View.OnClickListener onClickListener) {
		positiveBtn.setOnClickListener(onClickListener);
		return this;
	}

	/**
	 * Only sets the button's listener; dismissing is left to the caller's listener.
	 */
	public CustomDialog setOnNegativeListener(
			android.view.View.OnClickListener onClickListener) {
		negativeBtn.setOnClickListener(onClickListener);
		return this;
	}
}
