/*
 * Shows one SQLite table in a ListView and deletes a row once the user confirms a tap on it.
 * Subclasses supply the layout, the table, the two display columns and onAdd, and insert through
 * add(); both insert and delete requery through refresh(). The database opens in onCreate and
 * closes in onDestroy, so add() and refresh() work only between the two.
 */
package com.solvilor.greenw.student.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

import com.solvilor.greenw.student.R;
import com.solvilor.greenw.student.db.MyDbAdapter;

/**
 * 家长管理的列表界面：列出一张表，点一行确认删除，添加由子类完成
 */
public abstract class TableListActivity extends Activity {
	private MyDbAdapter dbAdapter;
	private SQLiteDatabase db;
	private SimpleCursorAdapter adapter;

	/**
	 * The layout must contain listView, add_btn and back_imageButton, which onCreate looks up.
	 */
	protected abstract int layout();

	protected abstract String table();

	/** 列表显示的两列 */
	protected abstract String[] columns();

	/** 添加按钮 */
	protected abstract void onAdd();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(layout());
		dbAdapter = new MyDbAdapter(this);
		db = dbAdapter.open();
		// The two columns map in order to l_item_txt1 and l_item_txt2; SimpleCursorAdapter needs
		// an _id column in the cursor, and the delete below uses that id.
		adapter = new SimpleCursorAdapter(this, R.layout.item_listnum, dbAdapter.ListAllByTabName(db, table()),
				columns(), new int[] { R.id.l_item_txt1, R.id.l_item_txt2 }, 0);
		ListView listView = (ListView) findViewById(R.id.listView);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, final long id) {
				new AlertDialog.Builder(TableListActivity.this).setMessage("确定删除吗？")
						.setPositiveButton("删除", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								db.delete(table(), "_id=?", new String[] { String.valueOf(id) });
								refresh();
							}
						}).setNegativeButton("取消", null).show();
			}
		});
		findViewById(R.id.add_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onAdd();
			}
		});
		findViewById(R.id.back_imageButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	protected void add(ContentValues values) {
		db.insert(table(), null, values);
		refresh();
	}

	private void refresh() {
		adapter.changeCursor(dbAdapter.ListAllByTabName(db, table()));
	}

	@Override
	protected void onDestroy() {
		// Detaches the cursor before the database closes; changeCursor closes the old cursor.
		adapter.changeCursor(null);
		dbAdapter.close();
		super.onDestroy();
	}
}
