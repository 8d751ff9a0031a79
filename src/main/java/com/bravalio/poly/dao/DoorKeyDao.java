/*
 * Stores door keys as UTF-8 bytes in the door_key BLOB column and reads them back as strings.
 * getInstance returns one shared instance. add inserts one key, queryAll decodes every stored key,
 * and resetTable empties the table and resets its id counter. queryAll and resetTable close the
 * shared DBHelper itself, which closes the connection every other DAO uses until something opens
 * it again.
 */
package com.bravalio.poly.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public class DoorKeyDao extends CommonDao{

	
	private static DoorKeyDao doorkeyDao;

	private DoorKeyDao(Context context) {
		super(context);
	}

	public static DoorKeyDao getInstance(Context context) {
		if (doorkeyDao == null) {
			doorkeyDao = new DoorKeyDao(context);
		}
		return doorkeyDao;
	}

	/**
	 * 
	 * 添加钥匙
	 * @param key
	 * @return
	 */
	public synchronized long add(String key){
		// getReadableDatabase returns a writable database when it can, and the insert below needs
		// one.
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		ContentValues values = new ContentValues();
		long rs = 0;
		try {
			// Java guarantees UTF-8 support, so the catch is not expected to run; if it did, rs
			// would stay 0 and the database would stay open.
			values.put(DBData.TABLE_NAME_DOOR_KEY, key.getBytes("utf-8"));
			// Returns the new id, or -1 if the insert fails.
			rs = db.insert(DBData.TABLE_NAME_DOOR_KEY, DBData.TABLE_NAME_DOOR_KEY, values);
			db.close();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		return rs;
	}

	/**
	 * 查询全部
	 * @return
	 */
	public List<String> queryAll(){
		
		SQLiteDatabase db= dbHelper.getReadableDatabase();
		Cursor cr = db.rawQuery("SELECT * FROM " + DBData.TABLE_NAME_DOOR_KEY, null);
		List<String> list = new ArrayList<String>();
		while(cr.moveToNext()) {
			
			byte[] keys = (cr.getBlob(cr.getColumnIndex(DBData.TABLE_NAME_DOOR_KEY)));
			try {
				// Decodes with the same charset that add used, so each key comes back as the
				// string that was stored.
				list.add(new String(keys,"utf-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		cr.close();
		dbHelper.close();
		return list;
	}
	
	/**
	 * 重置钥匙表
	 */
	public void resetTable() {
		SQLiteDatabase db= dbHelper.getReadableDatabase();
		String sql = "delete   from  " +  DBData.TABLE_NAME_DOOR_KEY;	
		// Without this update, ids would continue from the last value reached before the delete;
		// with it, the next key gets id 1.
		String update_sequence = "update sqlite_sequence SET seq = 0 where name = '" + DBData.TABLE_NAME_DOOR_KEY + "'";
		db.execSQL(sql);
		db.execSQL(update_sequence);
		dbHelper.close();
	}
	
	
}
