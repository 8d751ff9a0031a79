/*
 * Stores OrderListBean records in the order_list table. add inserts one bean, queryAll(uid)
 * returns every row whose id equals uid, and resetTable deletes all rows. The bean's uid is kept
 * in column id and its create_time in column creat_time, and queryAll reverses that mapping. A
 * single instance comes from getInstance, and each method closes the database before returning.
 */
package com.bravalio.poly.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.bravalio.poly.modal.OrderListBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 订单列表 
 * @see #queryAll(String)
 * 
 */
public class OrderListDao extends CommonDao {
	private static OrderListDao orderListDao;
	
	private OrderListDao(Context context) {
		super(context);
	}
	
	/** 单例模式  **/
	public static OrderListDao getInstance(Context context){
		if(orderListDao==null){
			orderListDao = new OrderListDao(context);
		}
		return orderListDao;
	}
	
	/**
	 * 根据id获取订单
	 * @return
	 */
	public List<OrderListBean> queryAll(String uid){
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		List<OrderListBean> list = new ArrayList<OrderListBean>();
		// Several rows may share an id, so the list can hold more than one bean; no match gives an
		// empty list.
		Cursor cr = db.rawQuery("SELECT * FROM order_list WHERE id = ? ", new String[]{uid});
		while(cr.moveToNext()){
			OrderListBean olb = new OrderListBean();
			olb.setUid(cr.getString(cr.getColumnIndex("id")));
			olb.setCreate_time(cr.getString(cr.getColumnIndex("creat_time")));
			olb.setRemark(cr.getString(cr.getColumnIndex("remark")));
			olb.setYear(cr.getString(cr.getColumnIndex("year")));
			list.add(olb);
		}
		cr.close();
		db.close();
		return list;
	}

	/**
     * 添加数据
     * @param olb
     * @return
     */
    public synchronized long add(OrderListBean olb) {
    	SQLiteDatabase db = dbHelper.getWritableDatabase();
    	ContentValues values = new ContentValues();
    	values.put("id", olb.getUid());
    	values.put("creat_time", olb.getCreate_time());
    	values.put("remark", olb.getRemark());
    	values.put("year", olb.getYear());
    	// Returns the new row id, or -1 when the insert fails.
    	long rs = db.insert("order_list", "id", values);
    	db.close();
        return rs;
    }
    
	/**
	 * 删除整个表
	 */
	public void resetTable() {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		String str  = "delete from order_list";
		db.execSQL(str);
		db.close();
	}
	
}
