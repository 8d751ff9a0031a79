/*
 * Base of the DAO classes: its constructor stores the shared DBHelper singleton in dbHelper,
 * through which each subclass opens the database.
 */
package com.bravalio.poly.dao;

import android.content.Context;

/**
 * * 数据集表基类
 * 
 */
public class CommonDao {
	
	public CommonDao(Context context) {
		dbHelper = DBHelper.getInstance(context);
	}
	public DBHelper dbHelper;
}
