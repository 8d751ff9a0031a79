/*
 * Keeps the rows of the SQLite table shuffingfront in step with ShufflingFirstBean objects. All
 * callers share one lazily created instance, which holds the database helper it got from DBHelper.
 * Every operation opens a database from that helper, runs one query or statement, and closes the
 * database before returning. Rows can be read back as beans, added one bean at a time, or all
 * deleted, and the stored update time can be read on its own.
 */
package com.bravalio.poly.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.bravalio.poly.modal.ShufflingFirstBean;

import java.util.ArrayList;
import java.util.List;

public class ShufflingFirstDao {

	/**
	 * Stays null until the first getInstance call, then holds the instance returned on every later
	 * call.
	 */
	public static ShufflingFirstDao shufflingFirstDao;
	private DBHelper dbHpler;

	
	
	private ShufflingFirstDao(Context context) {
		
		dbHpler = DBHelper.getInstance(context);
	}
	
	public static ShufflingFirstDao getInstance(Context context) {
		// Once the instance exists, the context passed on later calls is not used.
		if (shufflingFirstDao == null)
			shufflingFirstDao = new ShufflingFirstDao(context);
		return shufflingFirstDao;

	}

	public List<ShufflingFirstBean> queryAll() {

		SQLiteDatabase db = dbHpler.getReadableDatabase();
		List<ShufflingFirstBean> list = new ArrayList<ShufflingFirstBean>();

		// Columns are looked up by name, so their order in the table does not matter; an empty
		// table gives an empty list.
		Cursor cr = db.rawQuery("SELECT * FROM shuffingfront", null);
		while (cr.moveToNext()) {
			ShufflingFirstBean ub = new ShufflingFirstBean();
			ub.setId(cr.getString(cr.getColumnIndex("id")));
			ub.setLastUpdateTime(cr.getString(cr.getColumnIndex("last_update_time")));
			ub.setPicurl(cr.getString(cr.getColumnIndex("picurl")));
			ub.setCategory(cr.getString(cr.getColumnIndex("category")));
			ub.setValue(cr.getString(cr.getColumnIndex("value")));
			list.add(ub);
		}
		cr.close();
		db.close();
		return list;
	}

	public long add(ShufflingFirstBean sfb) {
		SQLiteDatabase db = dbHpler.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("id", sfb.getId());
		values.put("last_update_time", sfb.getLastUpdateTime());
		values.put("category",sfb.getCategory());
		values.put("picurl", sfb.getPicurl());
		values.put("value", sfb.getValue());
		
		// Returns the new row id, or -1 if the insert fails; all five keys are always put, so
		// "POLY" as the null-column argument is not needed for an empty row.
		long rs = db.insert("shuffingfront", "POLY", values);
		db.close();
		return rs;
	}

	public String queryUpdateTime() {
		// "0" is what callers get when the table has no rows.
		String updatetime = "0";
		SQLiteDatabase db = dbHpler.getReadableDatabase();
		Cursor cr = db.rawQuery("SELECT last_update_time FROM shuffingfront", new String[] {});
		// Each row overwrites the last, so the value of the final row wins: rows holding "100"
		// then "200" give "200". With no ORDER BY, the row order is whatever SQLite returns.
		while (cr.moveToNext()) {
			updatetime = cr.getString(cr.getColumnIndex("last_update_time"));
		}
		cr.close();
		db.close();

		return updatetime;
	}
	public void resetTable() {
		SQLiteDatabase db = dbHpler.getWritableDatabase();
		// Removes every row but keeps the table, so add can be called again right away.
		String str = "delete from shuffingfront";
		db.execSQL(str);
		db.close();
	}
}
