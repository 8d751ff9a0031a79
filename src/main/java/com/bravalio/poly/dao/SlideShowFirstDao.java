/*
 * Keeps the rows of the SQLite table slideshowfront in step with SlideShowFirstBean objects. It
 * works like the other front-page DAO: one shared, lazily created instance holds the DBHelper.
 * Each operation opens a database, runs one statement and closes it again. Here the bean's last
 * update time is stored in a column named update_time.
 */
package com.bravalio.poly.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.bravalio.poly.modal.SlideShowFirstBean;

import java.util.ArrayList;
import java.util.List;

public class SlideShowFirstDao {

	/**
	 * Stays null until the first getInstance call, then holds the instance returned on every later
	 * call.
	 */
	public static SlideShowFirstDao slideShowFirstDao;
	private DBHelper dbHpler;

	private SlideShowFirstDao(Context context) {
		
		dbHpler = DBHelper.getInstance(context);
	}

	public static SlideShowFirstDao getInstance(Context context) {
		// Once the instance exists, the context passed on later calls is not used.
		if (slideShowFirstDao == null)
			slideShowFirstDao = new SlideShowFirstDao(context);
		return slideShowFirstDao;

	}

	public List<SlideShowFirstBean> queryAll() {

		SQLiteDatabase db = dbHpler.getReadableDatabase();
		List<SlideShowFirstBean> list = new ArrayList<SlideShowFirstBean>();
		Cursor cr = db.rawQuery("SELECT * FROM slideshowfront", null);

		while (cr.moveToNext()) {
			SlideShowFirstBean ub = new SlideShowFirstBean();
			ub.setId(cr.getString(cr.getColumnIndex("id")));
			// The column is update_time, not last_update_time, so code copied from the other DAO
			// must change this name to match.
			ub.setLastUpdateTime(cr.getString(cr.getColumnIndex("update_time")));
			ub.setPicurl(cr.getString(cr.getColumnIndex("picurl")));
			ub.setCategory(cr.getString(cr.getColumnIndex("category")));
			ub.setValue(cr.getString(cr.getColumnIndex("value")));
		

			list.add(ub);
		}
		cr.close();
		db.close();
		return list;
	}

	public long add(SlideShowFirstBean ssf) {
		SQLiteDatabase db = dbHpler.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("id", ssf.getId());
		values.put("update_time", ssf.getLastUpdateTime());
		values.put("category",ssf.getCategory());
		values.put("picurl", ssf.getPicurl());
		values.put("value", ssf.getValue());
		
		// Returns the new row id, or -1 on failure; "POLY" as the null-column argument only
		// matters for an empty row, which this code never builds.
		long rs = db.insert("slideshowfront", "POLY", values);
		db.close();
		return rs;
	}

	public String queryUpdateTime() {
		// "0" is returned when the table has no rows.
		String updatetime = "0";
		SQLiteDatabase db = dbHpler.getReadableDatabase();
		Cursor cr = db.rawQuery("SELECT update_time FROM slideshowfront", new String[] {});
		// Each row overwrites the last, so the update_time of the final row read is returned: rows
		// holding "5" then "9" give "9".
		while (cr.moveToNext()) {
			updatetime = cr.getString(cr.getColumnIndex("update_time"));
		}
		cr.close();
		db.close();

		return updatetime;
	}
	public void resetTable() {
		SQLiteDatabase db = dbHpler.getWritableDatabase();
		// Deletes every row while keeping the table.
		String str = "delete from slideshowfront";
		db.execSQL(str);
		db.close();
	}
}
