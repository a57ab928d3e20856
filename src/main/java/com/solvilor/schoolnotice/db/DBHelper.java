/*
 * Opens schoolnotice.db at version 1 and creates its single file table on first use. Each row
 * holds a resource's id, name, url, completion flag, size, time, type and local path.
 */
package com.solvilor.schoolnotice.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 已下载资源文件的数据库
 */
public class DBHelper extends SQLiteOpenHelper {

	public DBHelper(Context context) {
		super(context, "schoolnotice.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("create table file (_id integer primary key autoincrement, fileid text, name text, url text, "
				+ "complete integer, size text, time text, type integer, path text)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
