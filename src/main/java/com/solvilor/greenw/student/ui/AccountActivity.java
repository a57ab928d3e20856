/*
 * Shows the parent login number stored under the config key UpData and lets the user replace it.
 * The value is read once in onCreate. The write uses replace(), which overwrites the existing row
 * because name is the config primary key.
 */
package com.solvilor.greenw.student.ui;

import android.app.Activity;
import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.solvilor.greenw.student.R;
import com.solvilor.greenw.student.db.MyDbAdapter;
import com.solvilor.greenw.student.util.CommonUtil;

/**
 * 家长登录号：显示并设置（"UpData"）
 */
public class AccountActivity extends Activity {
	private MyDbAdapter dbAdapter;
	private TextView accountTv;
	private EditText parentNum;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_account);
		dbAdapter = new MyDbAdapter(this);
		accountTv = (TextView) findViewById(R.id.account_tv);
		parentNum = (EditText) findViewById(R.id.txt_parentnum);
		SQLiteDatabase db = dbAdapter.open();
		// Shows an empty string when nothing has been saved, because ListValue returns the empty
		// string for a missing key.
		accountTv.setText(dbAdapter.ListValue(db, "UpData"));
		dbAdapter.close();
		findViewById(R.id.button_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Trimmed, so input made only of spaces counts as empty and is rejected.
				String num = parentNum.getText().toString().trim();
				if (TextUtils.isEmpty(num)) {
					CommonUtil.Toast_SHORT(AccountActivity.this, "请输入家长登录号");
					return;
				}
				ContentValues values = new ContentValues();
				values.put("name", "UpData");
				values.put("value", num);
				// Inserts or overwrites the single UpData row. The label is then set from the
				// input, not read back from the database.
				dbAdapter.open().replace("config", null, values);
				dbAdapter.close();
				accountTv.setText(num);
				CommonUtil.Toast_SHORT(AccountActivity.this, "保存成功");
			}
		});
		findViewById(R.id.back_imageButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
