/*
 * Stores the desktop layout as one row per app in the screen table, each with a screen number and
 * a 1-based slot. Every method opens the database through its own MyDbAdapter and closes it before
 * returning, so calls are independent. addScreenNumber and locationApp both work out the next free
 * slot from lastScreen and are meant to be called together just before save. pageSize caps how
 * many apps one screen holds.
 */
package com.solvilor.greenw.student.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 桌面各屏应用位置的存取，每屏最多 pageSize 个
 */
public class ScheduleDAO {
	private final MyDbAdapter dbAdapter;
	/**
	 * Maximum apps per screen. HomeActivity passes Configure.aRows * 4.
	 */
	private final int pageSize;

	public ScheduleDAO(Context context, int pageSize) {
		this.dbAdapter = new MyDbAdapter(context);
		this.pageSize = pageSize;
	}

	/**
	 * 新应用放在哪一屏：最后一屏未满时放最后一屏，否则新开一屏
	 */
	public int addScreenNumber() {
		int[] last = lastScreen();
		if (last[0] == 0) {
			return 1;
		}
		// Example with pageSize 16: if the last screen is 2 and holds 16 apps the result is 3, and
		// if it holds 9 apps the result is 2.
		return last[1] < pageSize ? last[0] : last[0] + 1;
	}

	/**
	 * 新应用在该屏中的位置
	 */
	public int locationApp() {
		int[] last = lastScreen();
		// Same example: 16 apps on screen 2 give slot 1 of the new screen, and 9 apps give slot
		// 10. The slot is the count plus one, so this relies on slots in the last screen being
		// numbered contiguously from 1.
		return last[0] == 0 || last[1] >= pageSize ? 1 : last[1] + 1;
	}

	/** 最后一屏的屏号和应用数，没有应用时为 {0, 0} */
	private int[] lastScreen() {
		SQLiteDatabase db = dbAdapter.open();
		// Only screens that have at least one row appear, so the result is the highest-numbered
		// screen that still holds an app.
		Cursor c = db.rawQuery("select screen, count(*) from screen group by screen order by screen desc limit 1", null);
		try {
			return c.moveToFirst() ? new int[] { c.getInt(0), c.getInt(1) } : new int[] { 0, 0 };
		} finally {
			c.close();
			dbAdapter.close();
		}
	}

	public void save(ScheduleVO vo) {
		ContentValues values = new ContentValues();
		values.put("screen", vo.getScreen());
		values.put("location", vo.getLocation());
		values.put("appname", vo.getAppName());
		values.put("icon", MyDbAdapter.toBytes(vo.getiCon()));
		values.put("packagename", vo.getPackageName());
		values.put("classname", vo.getClassName());
		values.put("delflag", vo.getDelFlag());
		values.put("changeflag", vo.getChangeFlag());
		values.put("uninstallflag", vo.getUninstallFlag());
		values.put("versionname", vo.getVersionName());
		values.put("versioncode", vo.getVersionCode());
		SQLiteDatabase db = dbAdapter.open();
		// Deleting by package first keeps at most one row per package, so saving an app that is
		// already placed moves it instead of duplicating it.
		db.delete("screen", "packagename=?", new String[] { vo.getPackageName() });
		db.insert("screen", null, values);
		dbAdapter.close();
	}

	public void deleteApp(String packageName) {
		SQLiteDatabase db = dbAdapter.open();
		db.delete("screen", "packagename=?", new String[] { packageName });
		dbAdapter.close();
	}

	/**
	 * 所有应用，按屏号和位置排序
	 */
	public ArrayList<ScheduleVO> swichData1() {
		ArrayList<ScheduleVO> list = new ArrayList<ScheduleVO>();
		SQLiteDatabase db = dbAdapter.open();
		// HomeActivity.loadPages depends on this screen-then-location order to start a new page
		// each time the screen number changes.
		Cursor c = db.query("screen", null, null, null, null, null, "screen, location");
		while (c.moveToNext()) {
			byte[] icon = c.getBlob(c.getColumnIndex("icon"));
			// A NULL blob becomes a null Bitmap and is not decoded.
			Bitmap bitmap = icon == null ? null : BitmapFactory.decodeByteArray(icon, 0, icon.length);
			list.add(new ScheduleVO(c.getInt(c.getColumnIndex("screen")), c.getInt(c.getColumnIndex("location")),
					c.getString(c.getColumnIndex("appname")), bitmap, c.getString(c.getColumnIndex("packagename")),
					c.getString(c.getColumnIndex("classname")), c.getInt(c.getColumnIndex("delflag")),
					c.getInt(c.getColumnIndex("changeflag")), c.getInt(c.getColumnIndex("uninstallflag")),
					c.getString(c.getColumnIndex("versionname")), c.getInt(c.getColumnIndex("versioncode"))));
		}
		c.close();
		dbAdapter.close();
		return list;
	}

	public void changeAppUninstallFlag(String packageName, int flag) {
		ContentValues values = new ContentValues();
		values.put("uninstallflag", flag);
		SQLiteDatabase db = dbAdapter.open();
		db.update("screen", values, "packagename=?", new String[] { packageName });
		dbAdapter.close();
	}

	/**
	 * 把一屏的顺序写回：包名 -> 屏内位置
	 */
	public void updataCreenScreen(int screen, LinkedHashMap<String, Integer> packageToPosition) {
		SQLiteDatabase db = dbAdapter.open();
		// The whole screen is written in one transaction, so either every position is stored or,
		// if an update throws, none is.
		db.beginTransaction();
		try {
			for (Map.Entry<String, Integer> entry : packageToPosition.entrySet()) {
				ContentValues values = new ContentValues();
				values.put("screen", screen);
				// The stored slot comes from the map value, not from the entry's place in the
				// iteration order. Screen is rewritten too, which lets an app move to another
				// screen.
				values.put("location", entry.getValue());
				// A package with no row matches nothing, and no row is inserted for it.
				db.update("screen", values, "packagename=?", new String[] { entry.getKey() });
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
			dbAdapter.close();
		}
	}
}
