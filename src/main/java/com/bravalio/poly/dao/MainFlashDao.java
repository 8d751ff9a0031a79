/*
 * Stores SlideShowFirstBean entries in the slideshowfront table. resetTable empties it, add
 * inserts one bean per row, queryAll rebuilds the beans in cursor order, and queryUpdateTime
 * reports the update_time of the last row read. The class is a lazily created singleton, and every
 * method opens its own database handle and closes it before returning.
 */
package com.bravalio.poly.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.bravalio.poly.modal.SlideShowFirstBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 最上面的广播闪屏效果
 *
 */
public class MainFlashDao extends CommonDao {
	private static MainFlashDao mainFlashDao;
	private MainFlashDao(Context context) {
		super(context);
	}
	
	public static MainFlashDao getInstance(Context context){
		if(mainFlashDao==null){
			mainFlashDao = new MainFlashDao(context);
		}
		return mainFlashDao;
	}
	
	public List<SlideShowFirstBean> queryAll(){
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		List<SlideShowFirstBean> list = new ArrayList<SlideShowFirstBean>();
		Cursor cr = db.rawQuery("SELECT * FROM slideshowfront", null);
		SlideShowFirstBean ub;
		while(cr.moveToNext()){
			ub = new SlideShowFirstBean();
			ub.setId(cr.getString(cr.getColumnIndex("id")));
			ub.setLastUpdateTime(cr.getString(cr.getColumnIndex("update_time")));
			ub.setPicurl(cr.getString(cr.getColumnIndex("picurl")));
			ub.setCategory(cr.getString(cr.getColumnIndex("category")));
			ub.setValue(cr.getString(cr.getColumnIndex("value")));
			list.add(ub);
		}
		cr.close();
		db.close();
		return list;
	};
	
	/**
	 * The bean's lastUpdateTime is written to column update_time; returns the new row id, or -1
	 * when the insert fails.
	 */
	public long add(SlideShowFirstBean ssf){
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("id", ssf.getId());
		values.put("update_time", ssf.getLastUpdateTime());
		values.put("category", ssf.getCategory());
		values.put("picurl", ssf.getPicurl());
		values.put("value", ssf.getValue());
		long rs = db.insert("slideshowfront", "POLY", values);
		db.close();
		return rs;
	};
	
	/**
	 * Selects only update_time and keeps the value from the final row, so an empty table yields
	 * the starting "0" and a NULL in that row yields null.
	 */
	public String queryUpdateTime() {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		String s = "0";
		Cursor cr = db.rawQuery("SELECT update_time FROM slideshowfront", new String[]{});
		while(cr.moveToNext()){
			s = cr.getString(cr.getColumnIndex("update_time"));
		}
		cr.close();
		db.close();
		return s;
	}
	
	public void resetTable() {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		String str  = "delete from slideshowfront";
        db.execSQL(str);
        db.close();
	};
}
