/*
 * Stores SchoolResource records in the SQLite table "file" through a DBHelper built from the given
 * Context. Each call gets its own database handle from the helper and closes it before returning,
 * so the shared db field only holds the handle for the call in progress. addFile maps the
 * resource's fields to columns, and getFiles reads every row back into new SchoolResource objects.
 */
package com.solvilor.schoolnotice.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.solvilor.schoolnotice.model.SchoolResource;

import java.util.ArrayList;
import java.util.List;

/**
 * 文件信息数据库增删改查
 * 
 * 
 */

public class FileDaoImpl implements FileDao {

	private SQLiteDatabase db;

	private final String TABLE_NAME = "file";
	private DBHelper dbHelper;

	public FileDaoImpl(Context context) {
		this.dbHelper = new DBHelper(context);
	}

	/** 增加一条文件信息记录 */
	public boolean addFile(SchoolResource sr) {
		if (!isHasFile(sr)) {
			try {
				db = dbHelper.getWritableDatabase();
				ContentValues values = new ContentValues();
				values.put("fileid", sr.getId());
				values.put("name", sr.getName());
				values.put("url", sr.getUrl());
				// The boolean goes into the complete column; getFiles reads it back as an int,
				// treating 0 as false and any other value as true.
				values.put("complete", sr.isComplete());
				values.put("size", sr.getSize());
				values.put("time", sr.getTime());
				values.put("type", sr.getType());
				values.put("path", sr.getPath());
				db.insert(TABLE_NAME, null, values);
				return true;
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				db.close();
			}
		}
		return false;
	}

	/** 删除文件信息 */
	public boolean deleteFile(SchoolResource sr) {
		return false;
	}

	/** 更新一条记录 */
	public boolean updateFile(SchoolResource sr) {
		return false;
	}

	/** 查询该记录是否存在 */
	private boolean isHasFile(SchoolResource sr) {
		return false;
	}

	@Override
	public List<SchoolResource> getFiles() {
		List<SchoolResource> list = new ArrayList<SchoolResource>();
		Cursor cursor = null;
		try {
			db = dbHelper.getReadableDatabase();
			// Null projection, selection and ordering arguments return every column of every row
			// in no specified order; an empty table yields an empty list.
			cursor = db.query(TABLE_NAME, null, null, null, null, null, null);
			SchoolResource sr = null;
			while (cursor.moveToNext()) {
				sr = new SchoolResource();
				sr.setId(cursor.getString(cursor.getColumnIndex("fileid")));
				sr.setName(cursor.getString(cursor.getColumnIndex("name")));
				sr.setTime(cursor.getString(cursor.getColumnIndex("time")));
				sr.setPath(cursor.getString(cursor.getColumnIndex("path")));
				sr.setUrl(cursor.getString(cursor.getColumnIndex("url")));
				if (cursor.getInt(cursor.getColumnIndex("complete"))==0) {
					sr.setComplete(false);
				}else {
					sr.setComplete(true);
				}
				sr.setType(cursor.getInt(cursor.getColumnIndex("type")));
				sr.setSize(cursor.getString(cursor.getColumnIndex("size")));
				list.add(sr);
			}
		} catch (Exception e) {
			// A failure part way through the read is printed, and the records built before it are
			// still returned.
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			db.close();
		}
		return list;
	}

}
