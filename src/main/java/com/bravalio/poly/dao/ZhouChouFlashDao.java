/*
 * Keeps rows of the shuffingfront table as ShufflingFirstBean objects, each with id, picurl,
 * category, value and last_update_time. queryAll turns every row into a new bean, add writes one
 * bean, queryUpdateTime returns the stored last_update_time, and resetTable empties the table so
 * it can be refilled. Each method opens and closes its own database through the inherited
 * dbHelper.
 */
package com.bravalio.poly.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.bravalio.poly.modal.ShufflingFirstBean;

import java.util.ArrayList;
import java.util.List;

public class ZhouChouFlashDao extends CommonDao {
	/**
	 * Shared instance, created on the first getInstance call; later Context arguments are ignored.
	 */
	private static ZhouChouFlashDao zhouChouFlashDao;

	private ZhouChouFlashDao(Context context) {
		super(context);
	}

	public static ZhouChouFlashDao getInstance(Context context) {
		if (zhouChouFlashDao == null) {
			zhouChouFlashDao = new ZhouChouFlashDao(context);
		}

		return zhouChouFlashDao;
	}

	public List<ShufflingFirstBean> queryAll() {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		// Stays empty, not null, when the table has no rows.
		List<ShufflingFirstBean> list = new ArrayList<ShufflingFirstBean>();
		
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

	/**
	 * Not synchronized, unlike the add methods of the other DAOs in this package. Returns the new
	 * row ID, or -1 when the insert fails.
	 */
	public long add(ShufflingFirstBean sfb) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("id", sfb.getId());
		values.put("last_update_time", sfb.getLastUpdateTime());
		values.put("category", sfb.getCategory());
		values.put("picurl", sfb.getPicurl());
		values.put("value",sfb.getValue());
		
		long rs = db.insert("shuffingfront", "POLY", values);
		db.close();
		return rs;
	}
	public String queryUpdateTime() {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		String s = "0";
		// The empty argument array binds nothing. With no rows the method returns "0"; otherwise
		// it returns the last row's last_update_time.
		Cursor cr = db.rawQuery("SELECT last_update_time FROM shuffingfront", new String[] {});
		while (cr.moveToNext()) {
			s = cr.getString(cr.getColumnIndex("last_update_time"));
		}
		cr.close();
		db.close();
		return s;
	}
	
	public void resetTable() {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		String str = "delete from shuffingfront";
		db.execSQL(str);
		db.close();
	}

}
