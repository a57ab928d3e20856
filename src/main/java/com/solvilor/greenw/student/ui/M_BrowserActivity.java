/*
 * Manages the "site" table of allowed sites. TableListActivity lists each row's name and url and
 * handles deletion; onAdd collects a new row from a dialog and passes it to add().
 */
package com.solvilor.greenw.student.ui;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import com.solvilor.greenw.student.R;

/**
 * 允许访问的网址
 */
public class M_BrowserActivity extends TableListActivity {

	@Override
	protected int layout() {
		return R.layout.activity_m_brower;
	}

	@Override
	protected String table() {
		return "site";
	}

	@Override
	protected String[] columns() {
		return new String[] { "name", "url" };
	}

	@Override
	protected void onAdd() {
		View view = getLayoutInflater().inflate(R.layout.dialog_addurl, null);
		final EditText name = (EditText) view.findViewById(R.id.add_name);
		final EditText url = (EditText) view.findViewById(R.id.add_url);
		new AlertDialog.Builder(this).setTitle("添加网址").setView(view)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// An empty url closes the dialog without inserting anything, but an empty
						// name is still accepted.
						if (url.getText().length() == 0) {
							return;
						}
						ContentValues values = new ContentValues();
						values.put("name", name.getText().toString());
						values.put("url", url.getText().toString());
						// add() inserts into table() and requeries, so the new row shows at once.
						add(values);
					}
				}).setNegativeButton("取消", null).show();
	}
}
