/*
 * Wraps one SQLite database with six tables: the app-store catalogue vcapp, key-value settings
 * config, desktop icon slots screen, and the number, locktime and site tables. The nested helper
 * creates every table the first time the database is opened and fills vcapp from a JSON array
 * bundled as a raw resource. FindAppByGroup and ChangeAppByPackageName use the db field, so open()
 * must come before them and close() after. ListAllByTabName and ListValue take the handle as an
 * argument instead. Bitmaps are stored as PNG blobs produced by toBytes.
 */
package com.solvilor.greenw.student.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;

import com.solvilor.greenw.student.R;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 本地数据库：应用商店 vcapp、键值 config、桌面图标 screen，以及家长管理的号码 number、锁屏时段 locktime、网址 site
 */
public class MyDbAdapter {
	public static final String DB_NAME = "greenw.db";
	public static Map<String, String> cache = new HashMap<String, String>();

	private final DatabaseHelper helper;
	/**
	 * Set only by open(). Until then it is null, and FindAppByGroup or ChangeAppByPackageName
	 * throw NullPointerException.
	 */
	private SQLiteDatabase db;

	public MyDbAdapter(Context context) {
		helper = new DatabaseHelper(context);
	}

	public SQLiteDatabase open() {
		db = helper.getWritableDatabase();
		return db;
	}

	public void close() {
		// Closes the handle that open() returned, but db still refers to it, so open() must be
		// called again before the instance methods are used.
		helper.close();
	}

	public Cursor ListAllByTabName(SQLiteDatabase db, String table) {
		return db.query(table, null, null, null, null, null, null);
	}

	public Cursor FindAppByGroup(int group) {
		// Returns an open cursor that the caller must read and close before calling close().
		return db.query("vcapp", null, "appgroup=?", new String[] { String.valueOf(group) }, null, null, null);
	}

	/**
	 * 安装时记为 1 并保存图标，卸载时记为 0
	 */
	public void ChangeAppByPackageName(String packageName, int installflag, Bitmap icon) {
		ContentValues values = new ContentValues();
		values.put("installflag", installflag);
		// Both columns are always written, so passing a null icon stores NULL and clears any saved
		// icon, for example when an app is marked uninstalled.
		values.put("icon", toBytes(icon));
		// Updates every vcapp row with this package name. If none match, nothing changes and no
		// row is inserted.
		db.update("vcapp", values, "packagename=?", new String[] { packageName });
	}

	/**
	 * 读取键值，没有时返回空串
	 */
	public String ListValue(SQLiteDatabase db, String name) {
		Cursor c = db.query("config", new String[] { "value" }, "name=?", new String[] { name }, null, null, null);
		try {
			// A missing key and a NULL value both give the empty string, so callers cannot tell
			// the two apart.
			return c.moveToFirst() && c.getString(0) != null ? c.getString(0) : "";
		} finally {
			c.close();
		}
	}

	public static byte[] toBytes(Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// PNG is lossless and the encoder ignores the quality argument, so icons keep their alpha
		// channel.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	private static class DatabaseHelper extends SQLiteOpenHelper {
		private final Context context;

		DatabaseHelper(Context context) {
			// Version 1 with the default cursor factory. onCreate runs only when the database file
			// does not exist yet.
			super(context, DB_NAME, null, 1);
			this.context = context;
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("create table vcapp (_id integer primary key autoincrement, icon blob, appname text, "
					+ "appsize text, packagename text, installflag integer default 0, "
					+ "uninstallflag integer default 0, appgroup integer)");
			// name is the primary key, so replace() with an existing name overwrites its value, as
			// AccountActivity does for UpData.
			db.execSQL("create table config (name text primary key, value text)");
			db.execSQL("create table screen (_id integer primary key autoincrement, screen integer, "
					+ "location integer, appname text, icon blob, packagename text, classname text, "
					+ "delflag integer, changeflag integer, uninstallflag integer, versionname text, "
					+ "versioncode integer)");
			db.execSQL("create table number (_id integer primary key autoincrement, name text, num text)");
			db.execSQL("create table locktime (_id integer primary key autoincrement, start text, stop text)");
			db.execSQL("create table site (_id integer primary key autoincrement, name text, url text)");
			// Runs inside the transaction SQLiteOpenHelper wraps around onCreate, so an exception
			// from loadApps also rolls back the tables and the next open tries again.
			loadApps(db);
		}

		/**
		 * 应用商店的目录随应用发布（res/raw/app），建表时装入 vcapp
		 */
		private void loadApps(SQLiteDatabase db) {
			Scanner in = new Scanner(context.getResources().openRawResource(R.raw.app), "UTF-8");
			try {
				// The \A delimiter makes next() return the whole stream as one token. An empty
				// resource makes next() throw NoSuchElementException.
				JSONArray apps = new JSONArray(in.useDelimiter("\\A").next());
				for (int i = 0; i < apps.length(); i++) {
					JSONObject app = apps.getJSONObject(i);
					ContentValues values = new ContentValues();
					for (Iterator<String> keys = app.keys(); keys.hasNext();) {
						String key = keys.next();
						// Each JSON key becomes the column of the same name with its value as
						// text. If a key names no vcapp column, insert returns -1 and that
						// object's row is not stored.
						values.put(key, app.getString(key));
					}
					db.insert("vcapp", null, values);
				}
			} catch (JSONException e) {
				// Malformed JSON is rethrown as an unchecked exception, so database creation fails
				// instead of leaving a partial catalogue.
				throw new IllegalStateException(e);
			} finally {
				in.close();
			}
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}
}
