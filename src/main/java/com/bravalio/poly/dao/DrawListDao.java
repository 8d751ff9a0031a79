/*
 * Reads and writes the draw_list table, whose rows hold an id, a create time, a remark and a year.
 * getInstance returns one shared instance. queryAll returns the rows matching one id as
 * DrawListBean objects, add inserts a row taken from an OrderListBean, and resetTable deletes
 * every row. Each method opens the database through the shared DBHelper and closes it before
 * returning.
 */
package com.bravalio.poly.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.bravalio.poly.modal.DrawListBean;
import com.bravalio.poly.modal.OrderListBean;

import java.util.ArrayList;
import java.util.List;

public class DrawListDao extends CommonDao{
	
	private DrawListDao(Context context) {
		super(context);
	}
	private static DrawListDao drawListDao;
	
	public static DrawListDao getInstance(Context context) {
		if (drawListDao == null) {
			drawListDao = new DrawListDao(context);
		}
		return drawListDao;
	}

	
	/**
	 * 查询全部
	 * @param uid
	 * @return
	 */
	public List<DrawListBean> queryAll(String uid){
		
		SQLiteDatabase db= dbHelper.getReadableDatabase();
		List<DrawListBean>list = new ArrayList<DrawListBean>();
		// One bean serves the whole loop; id is the primary key of draw_list, so at most one row
		// matches and the list holds zero or one entry.
		DrawListBean olb = new DrawListBean();
		// The uid is bound as a parameter; if no row has that id, the list is empty.
		Cursor cr = db.rawQuery("SELECT * FROM " + DBData.TABLENAME_DRAW_LIST + 
				" WHERE " + DBData.YONGJIN_DRAW_ID +" = ? ", 
				new String[]{uid});
		while(cr.moveToNext()){
			olb.setUid(cr.getString(cr.getColumnIndex(DBData.YONGJIN_DRAW_ID)));
			olb.setCreate_time(cr.getString(cr.getColumnIndex(DBData.YONGJIN_DRAW_CREATE_TIME)));
			olb.setRemark(cr.getString(cr.getColumnIndex(DBData.YONGJIN_DRAW_REMARK)));
			olb.setYear(cr.getString(cr.getColumnIndex(DBData.YONGJIN_DRAW_YEAR)));
			list.add(olb);
		}
		cr.close();
		db.close();
		return list;
	}
	
	/**
	 * 添加
	 * @param olb
	 * @return
	 */
	public synchronized long add(OrderListBean olb){
		SQLiteDatabase db= dbHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		// The uid is written into the id column, which is the table's primary key.
		values.put(DBData.YONGJIN_DRAW_ID, olb.getUid());
		values.put(DBData.YONGJIN_DRAW_CREATE_TIME, olb.getCreate_time());
		values.put(DBData.YONGJIN_DRAW_REMARK, olb.getRemark());
		values.put(DBData.YONGJIN_DRAW_YEAR, olb.getYear());
		// Passes the id column as the null-column hack; returns the new row id, or -1 when the
		// insert fails, for example when a row with that uid already exists.
		long rs = db.insert(DBData.TABLENAME_DRAW_LIST, DBData.YONGJIN_DRAW_ID, values);
		db.close();
		return rs;
	}
	
	/**
	 * 清空提现记录表
	 */
	public void resetTable() {
		SQLiteDatabase db= dbHelper.getWritableDatabase();
		// Deletes every row and keeps the table.
		String sql = "delete from " +  DBData.TABLENAME_DRAW_LIST;	
		db.execSQL(sql);
		db.close();
	}
}
