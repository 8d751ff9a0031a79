/*
 * Caches the user's houses in the myHouse table, with each row exchanged with callers as a Map
 * keyed by column name. add writes one map, and queryAll returns every row as a new HashMap with
 * the same twelve keys. updateDefaultStatus rewrites is_default for a given id, queryUpdateTime
 * reads update_time from the last row, and resetTable deletes all rows. A single lazily made
 * instance serves all callers, and each method closes the helper before returning.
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
 * 我的房屋表 单例模式
 * 
 */
public class MyHouseDao extends CommonDao {
	private static MyHouseDao myHouseDao;
	
	private MyHouseDao(Context context) {
		super(context);
	}
	
	public static MyHouseDao getInstance(Context context){
		if(myHouseDao==null){
			myHouseDao = new MyHouseDao(context);
		}
		return myHouseDao;
	}
	
    /**
     * 添加数据
     * @param map
     * @return
     */
    public synchronized long add(Map<String, Object> map) {
    	// Every value is cast to String, so a non-String entry throws ClassCastException and a
    	// missing key inserts NULL; the key must be spelled ctiy_name because it is both the map
    	// key and the column name.
    	SQLiteDatabase db = dbHelper.getWritableDatabase();
    	ContentValues values = new ContentValues();
    	values.put("id", (String) map.get("id"));
    	values.put("ctiy_name", (String) map.get("ctiy_name"));
    	values.put("estate_name", (String) map.get("estate_name"));
    	values.put("building_name", (String) map.get("building_name"));
    	values.put("room_no", (String) map.get("room_no"));
    	values.put("city_id", (String) map.get("city_id"));
    	values.put("estate_id", (String) map.get("estate_id"));
    	values.put("building_id",(String) map.get("building_id") );
    	values.put("room_id", (String) map.get("room_id"));
    	values.put("role", (String) map.get("role"));
    	values.put("is_default", (String) map.get("is_default"));
    	values.put("update_time",(String) map.get("update_time") );
    	// Returns the new row id, or -1 if the insert fails.
    	long rs = db.insert("myHouse", "myHouse", values);
    	dbHelper.close();
        return rs;
    }
    
    /**
     * 获取所有对象
     * @return
     */
    public List<Map<String, Object>> queryAll(){
    	List<Map<String, Object>> data = new ArrayList<Map<String,Object>>();
    	Cursor cr = dbHelper.getReadableDatabase().rawQuery("SELECT * FROM myHouse", null);
		// Every column is read as a String, whatever type it was stored with.
		while(cr.moveToNext()){
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("id", cr.getString(cr.getColumnIndex("id")));
			map.put("ctiy_name", cr.getString(cr.getColumnIndex("ctiy_name")));
			map.put("estate_name", cr.getString(cr.getColumnIndex("estate_name")));
			map.put("building_name", cr.getString(cr.getColumnIndex("building_name")));
			map.put("room_no", cr.getString(cr.getColumnIndex("room_no")));
			map.put("city_id", cr.getString(cr.getColumnIndex("city_id")));
			map.put("estate_id", cr.getString(cr.getColumnIndex("estate_id")));
			map.put("building_id", cr.getString(cr.getColumnIndex("building_id")));
			map.put("room_id", cr.getString(cr.getColumnIndex("room_id")));
			map.put("role", cr.getString(cr.getColumnIndex("role")));
			map.put("is_default", cr.getString(cr.getColumnIndex("is_default")));
			map.put("update_time", cr.getString(cr.getColumnIndex("update_time")));
			data.add(map);
		}
		cr.close();
		dbHelper.close();
		return data;
    }
    
    public String queryUpdateTime(){
    	String str = "0";
    	// Returns "0" for an empty table, otherwise the update_time of the last row the cursor
    	// yields.
    	Cursor cr = dbHelper.getReadableDatabase().rawQuery("SELECT  * FROM myHouse", null);
		while(cr.moveToNext()){
			str = cr.getString(cr.getColumnIndex("update_time"));
		}
		cr.close();
		dbHelper.close();
    	return str;
    };
    
	
	 /**
	  * 删除整个表
	  */
	public void resetTable() {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		String sql  = "delete   from  myHouse";
        db.execSQL(sql);//删除整个表
        dbHelper.close();
	}
	
	
	
	/**
	 * 根据id改变 is_default 状态
	 * @return 更新的行数
	 */
	public int updateDefaultStatus(String id, String status) {
		// Returns how many rows matched id, or 0 when none does; a null id becomes the text "null"
		// through String.valueOf and is matched as such.
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("is_default", status);
		int rs = db.update("myHouse", values, "id = ?", new String[] {String.valueOf(id)});
		dbHelper.close();
		return rs;
		
	}

}
