/*
 * Caches the recommendation list in the recommond_list table, exchanging rows with callers as Maps
 * of id, name, group_g and update_time. add inserts one map, queryAll returns every row,
 * queryUpdateTime yields the update_time of the last row or "0", and resetTable deletes all rows.
 * One lazily created instance is shared, and every method closes the database before returning.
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
 * 
 * 推荐列表
 * 
 */
public class ProxyRecommendListDao extends CommonDao {
	private static ProxyRecommendListDao proxyRecommendListDao;
	
	private ProxyRecommendListDao(Context context) {
		super(context);
	}
	
	/** 单例模式  **/
	public static ProxyRecommendListDao getInstance(Context context){
		if(proxyRecommendListDao==null){
			proxyRecommendListDao = new ProxyRecommendListDao(context);
		}
		return proxyRecommendListDao;
	}
	
	
	/**
	 * 获取所有对象
	 * @return
	 */
	public List<Map<String, Object>> queryAll(){
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		List<Map<String, Object>> data = new ArrayList<Map<String,Object>>();
		Cursor cr = db.rawQuery("SELECT * FROM recommond_list", null);
		while(cr.moveToNext()){
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("id", cr.getString(cr.getColumnIndex("id")));
			map.put("name", cr.getString(cr.getColumnIndex("name")));
			map.put("group_g", cr.getString(cr.getColumnIndex("group_g")));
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
    	SQLiteDatabase db = dbHelper.getWritableDatabase();
    	ContentValues values = new ContentValues();
    	values.put("id", (String) map.get("id"));
    	values.put("name", (String) map.get("name"));
    	values.put("group_g", (String) map.get("group_g"));
    	// Unlike the other fields, which are Strings, update_time must arrive as an Integer; it is
    	// read back with getString, so a stored 1500 comes out as "1500".
    	values.put("update_time", (Integer)map.get("update_time"));
    	// Returns the new row id, or -1 when the insert fails.
    	long rs = db.insert("recommond_list", "recommond_list", values);
    	db.close();
        return rs;
    }

	public String queryUpdateTime(){
		String str = "0";
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cr = db.rawQuery("SELECT  * FROM recommond_list", null);
		// An empty table leaves the initial "0" in place.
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
		String str  = "delete   from  recommond_list";
		db.execSQL(str);
		db.close();
	}
}
