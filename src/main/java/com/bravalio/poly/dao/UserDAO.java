/*
 * Reads and writes rows of the USER table, one per uid, where a loginstatus of "y" marks the
 * logged-in user. Each method opens a database from the inherited dbHelper, runs one query,
 * insert, update or delete, and closes the database before returning, so no connection is held
 * between calls. Callers share one instance from getInstance. add stores a UserBean,
 * updateLoginStatus and updateMoney change columns of an existing row, and the query methods read
 * rows back by uid or by login status.
 */
package com.bravalio.poly.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.bravalio.poly.modal.UserBean;

public class UserDAO extends CommonDao {

	/**
	 * Shared instance, created on the first getInstance call and reused afterwards; a Context
	 * passed in later calls is ignored once it exists.
	 */
	private static UserDAO userDao;

	private UserDAO(Context context) {
		super(context);
	}

	public static UserDAO getInstance(Context context) {
		if (userDao == null) {
			userDao = new UserDAO(context);
		}

		return userDao;
	}

	public UserBean query(String uid) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		UserBean ub = null;
		Cursor cr = db.rawQuery("SELECT * FROM USER WHERE uid = ? ",
				new String[] { uid });
		// Each pass builds a fresh bean, so with several rows for one uid the last row wins; with
		// no match ub stays null and null is returned.
		while (cr.moveToNext()) {
			ub = new UserBean();
			ub.setUid(cr.getString(cr.getColumnIndex("uid")));
			ub.setTotal_money(cr.getString(cr.getColumnIndex("totalmoney")));
			ub.setDraw_money(cr.getString(cr.getColumnIndex("drawmoney")));
			ub.setMoney(cr.getString(cr.getColumnIndex("money")));
			ub.setUsername(cr.getString(cr.getColumnIndex("username")));
			ub.setMobile(cr.getString(cr.getColumnIndex("mobile")));
			ub.setDoor_code(cr.getString(cr.getColumnIndex("door_code")));
			ub.setCreate_time(cr.getString(cr.getColumnIndex("createtime")));
			ub.setEstate_name(cr.getString(cr.getColumnIndex("estatename")));
			ub.setDoor_key(cr.getString(cr.getColumnIndex("doorkey")));
			ub.setLogin_status(cr.getString(cr.getColumnIndex("loginstatus")));
			ub.setUser_open_id(cr.getString(cr.getColumnIndex("user_open_id")));
		}
		cr.close();
		db.close();
		return ub;
	}

	public String queryLoginId() {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		String id = "";
		Cursor cr = db.rawQuery(
				"SELECT uid FROM USER WHERE loginstatus = ? ",
				new String[] { "y" });
		// Every row flagged "y" overwrites id, so the last one is returned; with none the empty
		// string is returned, never null.
		while (cr.moveToNext()) {
			id = cr.getString(0);
		}
		cr.close();
		db.close();
		return id;
	}
	
	public String queryLoginOpenId() {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		String id = "";
		Cursor cr = db.rawQuery(
				"SELECT user_open_id FROM USER WHERE loginstatus = ? ",
				new String[] { "y" });
		// Same pattern as queryLoginId, but it reads user_open_id, so it returns "" when no user
		// is flagged.
		while (cr.moveToNext()) {
			id = cr.getString(0);
		}
		cr.close();
		db.close();
		return id;
	}

	public UserBean queryLoginedUser() {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		UserBean ub = new UserBean();
		Cursor cr = db.rawQuery(
				"SELECT * FROM USER WHERE loginstatus = ? ",
				new String[] { "y" });
		// Unlike query, the bean is created before the loop, so with no logged-in row an empty
		// UserBean is returned rather than null; with several rows each overwrites the fields and
		// the last one remains.
		while (cr.moveToNext()) {
			ub.setUid(cr.getString(cr.getColumnIndex("uid")));
			ub.setTotal_money(cr.getString(cr.getColumnIndex("totalmoney")));
			ub.setDraw_money(cr.getString(cr.getColumnIndex("drawmoney")));
			ub.setMoney(cr.getString(cr.getColumnIndex("money")));
			ub.setUsername(cr.getString(cr.getColumnIndex("username")));
			ub.setMobile(cr.getString(cr.getColumnIndex("mobile")));
			ub.setDoor_code(cr.getString(cr.getColumnIndex("door_code")));
			ub.setCreate_time(cr.getString(cr.getColumnIndex("createtime")));
			ub.setEstate_name(cr.getString(cr.getColumnIndex("estatename")));
			ub.setDoor_key(cr.getString(cr.getColumnIndex("doorkey")));
			ub.setLogin_status(cr.getString(cr.getColumnIndex("loginstatus")));
			ub.setUser_open_id(cr.getString(cr.getColumnIndex("user_open_id")));
		}
		cr.close();
		db.close();
		return ub;
	}

	/**
	 * Synchronized on the shared instance, so inserts through it run one at a time. insert returns
	 * the new row ID, or -1 if SQLite rejects the row. All twelve keys are always put, so the
	 * "uid" null-column argument never comes into play.
	 */
	public synchronized long add(UserBean ub) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("uid", ub.getUid());
		values.put("totalmoney", ub.getTotal_money());
		values.put("drawmoney", ub.getDraw_money());
		values.put("door_code", ub.getDoor_code());
		values.put("money", ub.getMoney());
		values.put("mobile", ub.getMobile());
		values.put("username", ub.getUsername());
		values.put("createtime", ub.getCreate_time());
		values.put("estatename", ub.getEstate_name());
		values.put("doorkey", ub.getDoor_key());
		values.put("loginstatus", ub.getLogin_status());
		values.put("user_open_id", ub.getUser_open_id());
		long rs = db.insert("USER", "uid", values);
		db.close();
		return rs;

	}

	/**
	 * @param statuts   登录还是注销
	 */
	public int updateLoginStatus(String statuts, String uid) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("loginstatus", statuts);
		
		// Returns the number of rows changed, so 0 means no row has this uid.
		int rs = db.update("USER", values, "uid = ?",
				new String[] { String.valueOf(uid) });
		db.close();
		return rs;
	}

	public void updateMoney(String total, String draw, String uid) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ContentValues totalmoney = new ContentValues();
		ContentValues drawmoney = new ContentValues();
		totalmoney.put("totalmoney", total);
		drawmoney.put("drawmoney", draw);
		// Each column is written by its own update on the same uid. The changed-row counts are
		// dropped, so the caller gets nothing back even when no row matches.
		db.update("USER", totalmoney, "uid = ?", new String[] { String.valueOf(uid)});
		db.update("USER", drawmoney, "uid = ?", new String[] { String.valueOf(uid)});
		
		db.close();	
	}

	public void resetTable() {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// Removes every row but keeps the table; afterwards query returns null and queryLoginId
		// returns "".
		String str = "delete from USER";
		db.execSQL(str);
		db.close();
	}

}
