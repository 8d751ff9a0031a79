/*
 * Reads and writes rows of the customer table that DBHelper creates, passing each row as a map
 * keyed by the DBData column constants. getInstance builds one instance lazily and shares it. Each
 * method opens the database through the shared DBHelper, runs one statement or scan, and closes
 * the database before returning. queryUpdateTime reports the update_time of the last row the scan
 * returns, and resetTable empties the table.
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

public class CustomDao extends CommonDao {
	
	private CustomDao (Context context){
		super(context);
	}
	
	/**
	 * Single shared instance; because it has the same name as its class, the bare name CustomDao
	 * used in an expression in this class means this field.
	 */
	private static CustomDao CustomDao;
	/**
	 * The context from the first call builds the instance; contexts passed in later calls are
	 * ignored.
	 */
	public static CustomDao getInstance(Context context) {
		if (CustomDao == null) {
			CustomDao = new CustomDao(context);
		}
		return CustomDao;
	}

	
	/**
	 * * 根据数据库查询客户的信息
	 * @return
	 */
	public List<Map<String, Object>> queryAll(){
		List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
		SQLiteDatabase db= dbHelper.getReadableDatabase();
		// There is no WHERE or ORDER BY, so every row comes back in SQLite's scan order.
		Cursor cr = db.rawQuery("SELECT * FROM " + DBData.TUOKE_TUOKE, null);
		while(cr.moveToNext()) {
			Map<String,Object> map = new HashMap<String, Object>();
			map.put(DBData.TUOKE_DETAIL_ID, cr.getString(cr.getColumnIndex(DBData.TUOKE_DETAIL_ID)));
			map.put(DBData.TUOKE_DETAIL_username, cr.getString(cr.getColumnIndex(DBData.TUOKE_DETAIL_username)));
			map.put(DBData.TUOKE_DETAIL_mobile, cr.getString(cr.getColumnIndex(DBData.TUOKE_DETAIL_mobile)));
			map.put(DBData.TUOKE_DETAIL_status, cr.getString(cr.getColumnIndex(DBData.TUOKE_DETAIL_status)));
			map.put(DBData.TUOKE_DETAIL_estate_id, cr.getString(cr.getColumnIndex(DBData.TUOKE_DETAIL_estate_id)));
			map.put(DBData.TUOKE_UPDATE_TIME, cr.getString(cr.getColumnIndex(DBData.TUOKE_UPDATE_TIME)));
			// create_time is declared as text but read with getInt, so SQLite converts it: a
			// stored "1500" becomes the Integer 1500 in the map, and text that is not a number
			// becomes 0.
			map.put(DBData.TUOKE_DETAIL_create_time, cr.getInt(cr.getColumnIndex(DBData.TUOKE_DETAIL_create_time)));
			data.add(map);
		}
		cr.close();
		// Closes the shared connection; the next call on any DAO opens it again through dbHelper.
		db.close();
		return data;
	}
	/**
	 * 
	 * 保存客户信息
	 * @param map
	 * @return
	 */
	public synchronized long add(Map<String, Object> map){
		SQLiteDatabase db= dbHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		
		// String.valueOf turns a null id into the text "null" rather than a SQL null, and it
		// accepts an id that is not a String, such as an Integer.
		values.put(DBData.TUOKE_DETAIL_ID,String.valueOf(map.get(DBData.TUOKE_DETAIL_ID)));
		// Every other value is cast to String, so a value of any other type throws
		// ClassCastException; queryAll puts create_time in its maps as an Integer, so those maps
		// cannot be passed back here unchanged.
		values.put(DBData.TUOKE_DETAIL_username, (String)map.get(DBData.TUOKE_DETAIL_username));
		values.put(DBData.TUOKE_DETAIL_mobile, (String)map.get(DBData.TUOKE_DETAIL_mobile));
		values.put(DBData.TUOKE_DETAIL_status, (String)map.get(DBData.TUOKE_DETAIL_status));
		values.put(DBData.TUOKE_DETAIL_estate_id, (String)map.get(DBData.TUOKE_DETAIL_estate_id));
		values.put(DBData.TUOKE_DETAIL_create_time, (String)map.get(DBData.TUOKE_DETAIL_create_time));
		values.put(DBData.TUOKE_UPDATE_TIME, (String)map.get(DBData.TUOKE_UPDATE_TIME));
		// Returns the new row id, or -1 when the insert fails, for example when the id is already
		// present under the primary key.
		long rs = db.insert(DBData.TUOKE_TUOKE, DBData.TUOKE_TUOKE, values);
		db.close();
		return rs;
	}
	
	/**
	 * 
	 * 查询客户信息的update time
	 * @return
	 */
	public String queryUpdateTime() {
		// Returned as it is when the table has no rows.
		String updateTime = "0";
		SQLiteDatabase db= dbHelper.getReadableDatabase();
		Cursor cr = db.rawQuery("SELECT  * FROM " + DBData.TUOKE_TUOKE , null);
		// 取最后一行的更新时间
		while(cr.moveToNext()) {
			// Each row overwrites the value before it, so the result is the update_time of
			// whichever row the unordered query returns last, which is not necessarily the largest
			// value.
			updateTime = cr.getString(cr.getColumnIndex(DBData.TUOKE_UPDATE_TIME));
		}
		cr.close();
		db.close();
		return updateTime;
	}
	/**
	 * * 删除表数据
	 */
	public void resetTable() {
		SQLiteDatabase db= dbHelper.getWritableDatabase();
		String sql = "delete   from  " +  DBData.TUOKE_TUOKE;	
		// Removes every row and keeps the table.
		db.execSQL(sql);
		db.close();
	}
	
}
