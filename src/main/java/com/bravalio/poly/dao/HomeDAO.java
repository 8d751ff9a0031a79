/*
 * Keeps a local copy of CouponLiteModal items in the firsttable table, reached through the
 * inherited dbHelper. One shared instance empties the table with resetTable, stores items one at a
 * time with add, and reads them all back with queryAll, whose column-to-field mapping mirrors add.
 * queryUpdateTime reads only the update_time column, giving "0" for an empty table. Each method
 * opens the database and closes it before returning.
 */
package com.bravalio.poly.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.bravalio.poly.modal.CouponLiteModal;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页Dao
 */
public class HomeDAO extends CommonDao {
	private static HomeDAO Dao;
   
    private HomeDAO(Context context) {
        super(context);
    }
    /**
     * Creates the instance on the first call only; the Context passed on any later call is
     * ignored.
     */
    public static HomeDAO getInstance(Context context) {
    	if(Dao==null)
    		Dao = new HomeDAO(context);
    	return Dao;
	 }
    
    
    /**
	 * 删除整个表
	 */
	public void resetTable() {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		String sql  = "delete   from  firsttable";
        db.execSQL(sql);//删除整个表
        dbHelper.close();
	}
	
    /**
     * Returns the row id from SQLiteDatabase.insert, or -1 if the insert fails; the model's id
     * goes to column shouyeid, picurl to pic and updatatime to update_time.
     */
    public synchronized long add(CouponLiteModal modal) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        ContentValues values = new ContentValues();
        values.put("shouyeid", modal.getId());
        values.put("title", modal.getTitle());
        values.put("endtime", modal.getEndtime());
        values.put("starttime", modal.getStarttime());
        values.put("update_time", modal.getUpdatatime());
        values.put("desc", modal.getDesc());
        values.put("pic", modal.getPicurl());
        long rs = db.insert("firsttable", "firsttable", values);
        db.close();
        return rs;
    }
    
    public List<CouponLiteModal> queryAll(){
    	Cursor cr = dbHelper.getReadableDatabase().rawQuery("SELECT * FROM firsttable", null);
    	
    	List<CouponLiteModal> list = new ArrayList<CouponLiteModal>();
    	CouponLiteModal modal;
		while(cr.moveToNext()){
			modal = new CouponLiteModal();
			modal.setId(cr.getString(cr.getColumnIndex("shouyeid")));
			modal.setTitle(cr.getString(cr.getColumnIndex("title")));
			modal.setPicurl(cr.getString(cr.getColumnIndex("pic")));
			modal.setDesc(cr.getString(cr.getColumnIndex("desc")));
			modal.setStarttime(cr.getString(cr.getColumnIndex("starttime")));
			modal.setEndtime(cr.getString(cr.getColumnIndex("endtime")));
			modal.setUpdatatime(cr.getString(cr.getColumnIndex("update_time")));
			list.add(modal);
		}
		cr.close();
		dbHelper.close();
		return list;
    }
    
    public String queryUpdateTime(){
    	String str = "0";
    	Cursor cr = dbHelper.getReadableDatabase().rawQuery("SELECT  * FROM firsttable", null);
    	
		// Keeps overwriting str, so it ends with the update_time of the last row the cursor
		// yields; with rows reading "a" then "b", "b" is returned.
		while(cr.moveToNext()){
			str = cr.getString(cr.getColumnIndex("update_time"));
		}
		cr.close();
		dbHelper.close();
    	return str;
    }

}
