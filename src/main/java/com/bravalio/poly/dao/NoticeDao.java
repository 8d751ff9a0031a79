/*
 * Stores notices in the notice table and passes them to and from callers as Maps keyed by column
 * name. add inserts one notice, queryAll lists every row with seven keys, and queryById returns a
 * single notice with five of them. queryUpdateTime yields the update_time of the last row, and
 * resetTable empties the table. The instance is a lazily created singleton, and each method closes
 * the database before returning.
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

/**
 * 公告表
 * 
 */
public class NoticeDao extends CommonDao {
	private static NoticeDao noticeDao;
	
	private NoticeDao(Context context) {
		super(context);
	}
	
	/** 单例模式  **/
	public static NoticeDao getInstance(Context context){
		// Only the first call builds the instance; the Context passed on later calls is ignored.
		if(noticeDao==null){
			noticeDao = new NoticeDao(context);
		}
		return noticeDao;
	}
	
	/**
	 * 获取所有对象
	 * @return
	 */
	public List<Map<String, Object>> queryAll(){
		List<Map<String, Object>> data = new ArrayList<Map<String,Object>>();
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cr = db.rawQuery("SELECT * FROM notice", null);
		while(cr.moveToNext()){
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("id", cr.getString(cr.getColumnIndex("id")));
			map.put("title", cr.getString(cr.getColumnIndex("title")));
			map.put("desc", cr.getString(cr.getColumnIndex("desc")));
			map.put("picurl", cr.getString(cr.getColumnIndex("picurl")));
			map.put("status", cr.getString(cr.getColumnIndex("status")));
			map.put("url", cr.getString(cr.getColumnIndex("url")));
			map.put("update_time", cr.getString(cr.getColumnIndex("update_time")));
			data.add(map);
		}
		cr.close();
		db.close();
		return data;
	}

	public String queryUpdateTime(){
		String str = "0";
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cr = db.rawQuery("SELECT  * FROM notice", null);
		while(cr.moveToNext()){
			str = cr.getString(cr.getColumnIndex("update_time"));
		}
		cr.close();
		db.close();
		return str;
	};
	
	public Map<String, String> queryById(String id){
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		
		// The id is bound as a parameter rather than joined into the SQL text.
		Cursor cr = db.rawQuery("SELECT * FROM notice"
								+ " where id = ?", new String[]{id});
		
		Map<String, String> map = new HashMap<String, String>();;
		
		// Reads no desc or update_time; with no match the map stays empty, and if several rows
		// share the id, each later row overwrites the earlier values.
		while(cr.moveToNext()){
			
			map.put("id", cr.getString(cr.getColumnIndex("id")));
			map.put("title", cr.getString(cr.getColumnIndex("title")));
			map.put("picurl", cr.getString(cr.getColumnIndex("picurl")));
			map.put("status", cr.getString(cr.getColumnIndex("status")));
			map.put("url", cr.getString(cr.getColumnIndex("url")));
			
		}
		cr.close();
		db.close();
		
		return map;
	};
	
	/**
     * 添加数据
     * @param map
     * @return
     */
    public synchronized long add(Map<String, Object> map) {
    	// Every value is cast to String, so a non-String entry throws ClassCastException and a
    	// missing key stores NULL; returns the row id, or -1 on failure.
    	SQLiteDatabase db = dbHelper.getWritableDatabase();
    	ContentValues values = new ContentValues();
    	values.put("id", (String) map.get("id"));
    	values.put("title", (String) map.get("title"));
    	values.put("desc", (String) map.get("desc"));
    	values.put("picurl", (String) map.get("picurl"));
    	values.put("status", (String) map.get("status"));
    	values.put("url", (String) map.get("url"));
    	values.put("update_time",(String) map.get("update_time") );
    	long rs = db.insert("notice", "notice", values);
    	db.close();
        return rs;
    }
    
	
	/**
	 * 删除整个表
	 */
	public void resetTable() {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		String str  = "delete from notice";
		db.execSQL(str);
		db.close();
	}

}
