/*
 * Stores rows of the ZHONGCHOU_DETAIL table as string-keyed maps: the thirteen columns also used
 * for zhongchou, plus main_picurl and content_url. queryAll and queryById put text columns as
 * String and money, count and time columns as Integer, the types add casts to, so a map read here
 * can be written back unchanged. delById removes the rows for one id, and resetTable removes all
 * of them. Each method opens and closes its own database through the inherited dbHelper.
 */
package com.bravalio.poly.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.bravalio.poly.PLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ZhongChouDetailDao extends CommonDao {
	/**
	 * Shared instance, created on the first getInstance call; later Context arguments are ignored.
	 */
	private static ZhongChouDetailDao zhongChouDetailDao;

	private ZhongChouDetailDao(Context context) {
		super(context);

	}

	public static ZhongChouDetailDao getInstance(Context context) {
		if (zhongChouDetailDao == null) {
			zhongChouDetailDao = new ZhongChouDetailDao(context);
		}

		return zhongChouDetailDao;
	}

	public List<Map<String, Object>> queryAll() {
		// Filled in cursor order; an empty table yields an empty list, not null.
		List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cr = db.rawQuery("SELECT * FROM ZHONGCHOU_DETAIL", null);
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
			map.put("main_picurl", cr.getString(cr.getColumnIndex("main_picurl")));
			map.put("content_url", cr.getString(cr.getColumnIndex("content_url")));

			data.add(map);
		}
		cr.close();
		db.close();
// Passes the row count as text to PLogger.e on every call, for example "3" for three rows.
PLogger.e("-------------------", String.valueOf(data.size()));
		return data;
	}

	/**
	 * Never returns null. When no row matches, the map is empty. With duplicate ids, the last
	 * row returned wins.
	 */
	public Map<String, Object> queryById(String id) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Map<String, Object> map = new HashMap<String, Object>();
		Cursor cr = db.rawQuery("SELECT * FROM ZHONGCHOU_DETAIL WHERE id = ? ",  new String[] { id });
		while (cr.moveToNext()) {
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
			map.put("update_time", cr.getString(cr.getColumnIndex("update_time")));
			map.put("is_support", cr.getString(cr.getColumnIndex("is_support")));
			map.put("main_picurl", cr.getString(cr.getColumnIndex("main_picurl")));
			map.put("content_url", cr.getString(cr.getColumnIndex("content_url")));
		}
		cr.close();
		db.close();
	
		return map;
	}

	/**
	 * Synchronized on the shared instance, so concurrent inserts through it are serialized. A
	 * value of the wrong type throws ClassCastException, and a missing key stores NULL. Returns
	 * the new row ID, or -1 on failure.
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
		values.put("main_picurl", (String) map.get("main_picurl"));
		values.put("content_url",(String) map.get("content_url"));

		// The null-column argument is used only for an empty values set, and all fifteen keys are
		// always put here.
		long rs = db
				.insert("ZHONGCHOU_DETAIL", "ZHONGCHOU_DETAIL", values);
		db.close();
		return rs;
	}

	public String queryUpdateTime() {
		String str = "0";
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cr = db.rawQuery("SELECT  * FROM ZHONGCHOU_DETAIL",
				null);
		// Keeps overwriting str, so the result is the update_time of the last row the cursor
		// gives, or "0" for an empty table.
		while (cr.moveToNext()) {
			str = cr.getString(cr.getColumnIndex("update_time"));
		}
		cr.close();
		db.close();
		return str;
	}

	public void delById(String id) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		String str = "delete   from  ZHONGCHOU_DETAIL where id = ?";
		// The id is bound as a parameter, not pasted into the SQL text. execSQL reports no row
		// count, so a delete that matches nothing looks the same as one that removes rows.
		db.execSQL(str, new Object[] { id });
		db.close();
	}

	public void resetTable() {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// Empties the table while keeping its schema; queryById then returns an empty map for any
		// id.
		String str = "delete   from  ZHONGCHOU_DETAIL";
		db.execSQL(str);
		db.close();
	}

}
