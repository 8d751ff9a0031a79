/*
 * Caches rows of the zhongchou table as string-keyed maps, one map per row with thirteen columns.
 * queryAll puts text columns as String and money, count and time columns as Integer, the same
 * types add casts to, so a map read back can be written again. queryUpdateTime returns the
 * update_time stored with the rows, and resetTable empties the table before it is refilled. Each
 * method opens and closes its own database through the inherited dbHelper.
 */
package com.bravalio.poly.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ZhongChouDao extends CommonDao {
	/**
	 * Shared instance, created on the first getInstance call; later Context arguments are ignored.
	 */
	private static ZhongChouDao zhongChouDao;

	private ZhongChouDao(Context context) {
		super(context);

	}

	public static ZhongChouDao getInstance(Context context) {
		if (zhongChouDao == null) {
			zhongChouDao = new ZhongChouDao(context);
		}

		return zhongChouDao;
	}

	public List<Map<String, Object>> queryAll() {
		// Rows come back in cursor order, and an empty table gives an empty list, never null.
		List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cr = db.rawQuery("SELECT * FROM zhongchou", null);
		while (cr.moveToNext()) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("id", cr.getString(cr.getColumnIndex("id")));
			map.put("title", cr.getString(cr.getColumnIndex("title")));
			map.put("picurl", cr.getString(cr.getColumnIndex("picurl")));
			map.put("target_money",
					cr.getInt(cr.getColumnIndex("target_money")));
			map.put("current_money",
					cr.getInt(cr.getColumnIndex("current_money")));
			map.put("current_person_count",
					cr.getInt(cr.getColumnIndex("current_person_count")));
			map.put("money", cr.getInt(cr.getColumnIndex("money")));
			map.put("status", cr.getString(cr.getColumnIndex("status")));
			map.put("start_time", cr.getInt(cr.getColumnIndex("start_time")));
			map.put("end_time", cr.getInt(cr.getColumnIndex("end_time")));
			map.put("type", cr.getString(cr.getColumnIndex("type")));
			map.put("update_time",
					cr.getString(cr.getColumnIndex("update_time")));
			map.put("is_support", cr.getString(cr.getColumnIndex("is_support")));

			data.add(map);
		}
		cr.close();
		db.close();

		return data;
	}

	/**
	 * A value of another type throws ClassCastException, for example target_money given as the
	 * String "100". A missing key casts to null and stores NULL. insert returns the new row ID, or
	 * -1 on failure.
	 */
	public synchronized long add(Map<String, Object> map) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("id", (String)map.get("id"));
		values.put("title", (String)map.get("title"));
		values.put("picurl", (String)map.get("picurl"));
		values.put("target_money", (Integer)map.get("target_money"));
		values.put("current_money",  (Integer)map.get("current_money"));
		values.put("current_person_count", (Integer)map.get("current_person_count"));
		values.put("money", (Integer)map.get("money"));
		values.put("status", (String)map.get("status"));
		values.put("start_time", (Integer)map.get("start_time"));
		values.put("end_time",  (Integer)map.get("end_time"));
		values.put("type", (String)map.get("type"));
		values.put("update_time", (String)map.get("update_time"));
		values.put("is_support",(String) map.get("is_support"));

		// The null-column argument only matters when values is empty, and all thirteen keys are
		// always put.
		long rs = db
				.insert("zhongchou", "zhongchou", values);
		db.close();
		return rs;
	}

	public String queryUpdateTime() {
		String str = "0";
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cr = db.rawQuery("SELECT  * FROM zhongchou",
				null);
		// Scans the whole table and keeps the update_time of the last row read, so an empty table
		// returns "0" and a NULL in that row returns null.
		while (cr.moveToNext()) {
			str = cr.getString(cr.getColumnIndex("update_time"));
		}
		cr.close();
		db.close();
		return str;
	}

	public int updateSupport(String id, String status) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("is_support", status);
		// Returns how many rows have this id, so 0 means nothing was changed.
		int rs = db.update("zhongchou", values,
				"id = ?", new String[] { String.valueOf(id) });
		db.close();
		return rs;
	}
	
	/**
	 * Replaces current_money with the given figure instead of adding to it. A null money stores
	 * NULL.
	 */
	public int updateCur(String id, Integer money) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("current_money", money);
		int rs = db.update("zhongchou", values,
				"id = ?", new String[] { String.valueOf(id) });
		db.close();
		return rs;
	}

	
	public void resetTable() {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// Deletes every row but keeps the table, so queryAll then returns an empty list and
		// queryUpdateTime returns "0".
		String str = "delete   from  zhongchou";
		db.execSQL(str);
		db.close();
	}

}
