/*
 * Caches proxy projects in the proxy_projects table, passing each row to and from callers as a Map
 * keyed by column name. add inserts one map, queryAll returns all rows, queryUpdateTime gives the
 * update_time of the last row or "0" when the table is empty, and resetTable deletes everything.
 * start_time and end_time travel as Integer values both ways, and the other fields as Strings.
 * getInstance builds one shared instance, and each method closes the database before returning.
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

public class ProxyProjectDao extends CommonDao {
	private static ProxyProjectDao proxyProjectDao;
	
	private ProxyProjectDao(Context context) {
		super(context);
	}

	public static ProxyProjectDao getInstance(Context context){
		if(proxyProjectDao==null){
			proxyProjectDao = new ProxyProjectDao(context);
		}
		return proxyProjectDao;
	}
	
	
	/**
	 * 获取所有对象
	 * @return
	 */
	public List<Map<String, Object>> queryAll(){
		List<Map<String, Object>> data = new ArrayList<Map<String,Object>>();
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cr = db.rawQuery("SELECT * FROM proxy_projects", null);
		while(cr.moveToNext()){
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("id", cr.getString(cr.getColumnIndex("id")));
			map.put("title", cr.getString(cr.getColumnIndex("title")));
			map.put("picurl", cr.getString(cr.getColumnIndex("picurl")));
			// The two time columns come back as Integer, matching the Integer casts in add.
			map.put("start_time", cr.getInt(cr.getColumnIndex("start_time")));
			map.put("end_time", cr.getInt(cr.getColumnIndex("end_time")));
			map.put("value", cr.getString(cr.getColumnIndex("value")));
			map.put("update_time", cr.getString(cr.getColumnIndex("update_time")));
			data.add(map);
		}
		cr.close();
		db.close();
		return data;
	}

	/**
     * 添加数据
     * @param map
     * @return
     */
    public synchronized long add(Map<String, Object> map) {
    	// Callers must put Integer objects under start_time and end_time and Strings everywhere
    	// else; any other type throws ClassCastException, and a missing key stores NULL.
    	SQLiteDatabase db = dbHelper.getWritableDatabase();
    	ContentValues values = new ContentValues();
    	values.put("id", (String) map.get("id"));
    	values.put("title", (String) map.get("title"));
    	values.put("picurl", (String) map.get("picurl"));
    	values.put("start_time", (Integer) map.get("start_time"));
    	values.put("end_time", (Integer) map.get("end_time"));
    	values.put("value", (String) map.get("value"));
    	values.put("update_time",(String) map.get("update_time") );
    	// Returns the row id, or -1 if the insert fails.
    	long rs = db.insert("proxy_projects", "proxy_projects", values);
    	db.close();
        return rs;
    }

    public String queryUpdateTime(){
    	String str = "0";
    	SQLiteDatabase db = dbHelper.getReadableDatabase();
    	Cursor cr = db.rawQuery("SELECT  * FROM proxy_projects", null);
		// Keeps overwriting str, so it ends with the value from the last row read.
		while(cr.moveToNext()){
			str = cr.getString(cr.getColumnIndex("update_time"));
		}
		cr.close();
		db.close();
    	return str;
    };

    

	
	/**
	 * 删除整个表
	 */
	public void resetTable() {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		String str  = "delete   from  proxy_projects";
		db.execSQL(str);
		db.close();
	}
	
}
