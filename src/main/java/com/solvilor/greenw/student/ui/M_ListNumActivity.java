/*
 * Manages allowed phone numbers in the "number" table. onAdd opens SimNumActivity for a result,
 * and onActivityResult turns the returned Name and Num extras into a row via add().
 */
package com.solvilor.greenw.student.ui;

import android.content.ContentValues;
import android.content.Intent;

import com.solvilor.greenw.student.R;

/**
 * 允许的电话号码，从 SIM 联系人中选择添加
 */
public class M_ListNumActivity extends TableListActivity {
	/**
	 * Request code that lets onActivityResult recognise the SimNumActivity result.
	 */
	private static final int CODE_SIM = 1;

	@Override
	protected int layout() {
		return R.layout.activity_listnum;
	}

	@Override
	protected String table() {
		return "number";
	}

	@Override
	protected String[] columns() {
		return new String[] { "name", "num" };
	}

	@Override
	protected void onAdd() {
		startActivityForResult(new Intent(this, SimNumActivity.class), CODE_SIM);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled picks and results for other request codes add nothing.
		if (requestCode == CODE_SIM && resultCode == RESULT_OK) {
			ContentValues values = new ContentValues();
			values.put("name", data.getStringExtra("Name"));
			values.put("num", data.getStringExtra("Num"));
			add(values);
		}
	}
}
