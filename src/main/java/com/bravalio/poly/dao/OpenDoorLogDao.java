/*
 * Logs door openings in the open_door_log table. add records the current time and a wifi string,
 * queryAll returns each row as a Map of id, time and wifi, and resetTable removes every entry and
 * restarts the id counter. The single instance comes from getInstance, and each method closes the
 * helper before returning.
 */
package com.bravalio.poly.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 开门记录表
 * @see #add(String)
 * @see #queryAll()
 */
public class OpenDoorLogDao extends CommonDao {
	private static OpenDoorLogDao openDoorLogDao;
	
	private OpenDoorLogDao(Context context) {
		super(context);
	}
	/** 单例模式  **/
	public static OpenDoorLogDao getInstance(Context context){
		if(openDoorLogDao==null){
			openDoorLogDao = new OpenDoorLogDao(context);
		}
		return openDoorLogDao;
	}
	
    /**
     * 添加数据
     * @param wifi
     * @return
     */
    public synchronized long add(String wifi) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        ContentValues values = new ContentValues();
        // Stores the current time as milliseconds since the epoch, which queryAll reads back with
        // getLong.
        values.put("open_door_time", new Date().getTime());
        values.put("open_door_wifi", wifi);
        long rs = db.insert("open_door_log", "id", values);
        db.close();
        return rs;
    }
    
    /**
     * 获取所有数据
     * @return
     */
    public List<Map<String, Object>> queryAll(){
    	Cursor cr = dbHelper.getReadableDatabase().rawQuery("SELECT * FROM open_door_log", null);
    	List<Map<String, Object>> list = new ArrayList<Map<String,Object>>();
    	Map<String, Object> map;
		while(cr.moveToNext()){
			map = new HashMap<String, Object>();
			// id is boxed as Integer and open_door_time as Long, so callers must cast to those
			// types.
			map.put("id", cr.getInt(cr.getColumnIndex("id")));
			map.put("open_door_time", cr.getLong(cr.getColumnIndex("open_door_time")));
			map.put("open_door_wifi", cr.getString(cr.getColumnIndex("open_door_wifi")));
			list.add(map);
		}
		cr.close();
		dbHelper.close();
		return list;
    }
    
    public void resetTable(){
    	SQLiteDatabase db = dbHelper.getReadableDatabase();
        String sql  = "delete from open_door_log";
        // 重置自增id
        String resetSequence = "update sqlite_sequence SET seq = 0 where name = 'open_door_log'";
        db.execSQL(sql);
        db.execSQL(resetSequence);
        dbHelper.close();
    }
}
