/*
 * Opens the app's SQLite database and defines its schema. getInstance hands out one lazily built
 * helper, which the DAOs shown here share through CommonDao. A close() call from any of them
 * closes the database for all of them until the next getReadableDatabase or getWritableDatabase
 * call. SQLiteOpenHelper calls onCreate the first time the database file is opened and calls
 * onUpgrade when the stored version is below DBData.DB_VESION. The SQL here must therefore stay in
 * step with both the DBData constants and the upgrade branch.
 */
package com.bravalio.poly.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * * 数据库操作实类
 * 
 */
public class DBHelper extends SQLiteOpenHelper {
	/**
	 * Public and static, so any code can read or replace the shared instance directly.
	 */
	public static DBHelper dbHelper;

	/**
	 * Keeps the context from the first call; later calls return the same helper whatever context
	 * they pass.
	 */
	public static DBHelper getInstance(Context context) {
		if (dbHelper == null) {
			dbHelper = new DBHelper(context);
		}
		return dbHelper;
	}

	private DBHelper(Context context) {
		// A null cursor factory makes SQLiteOpenHelper use its default cursors.
		super(context, DBData.DBNAME, null, DBData.DB_VESION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Runs only when the database file is new and creates all sixteen tables in one pass;
		// existing databases never pass through here, so a column added here appears only in new
		// databases unless onUpgrade adds it too. NVARCHAR(n) gives TEXT affinity, and SQLite does
		// not enforce n.
		db.execSQL("CREATE TABLE "
				+ DBData.TABLENAME_USER
				+ "(" 
				+ DBData.USER_UID + " NVARCHAR(50) PRIMARY KEY ,"
				+ DBData.USER_TOTAL_MONEY + " NVARCHAR(50),"
				+ DBData.USER_DRAW_MONEY + " NVARCHAR(50),"
				+ DBData.USER_MONEY + " NVARCHAR(50),"
				+ DBData.HOUSE_MOBILE + " NVARCHAR(30),"
				+ DBData.HOUSE_USERNAME + " NVARCHAR(50),"
				+ DBData.USER_DOOR_CODE + " NVARCHAR(50),"
				+ DBData.USER_ESTATE_NAME + " NVARCHAR(20),"
				+ DBData.USER_CREATE_TIME + " NVARCHAR(20),"
				+ DBData.USER_LOGIN_STATUS+ " NVARCHAR(1),"
				+ DBData.USER_OPEN_ID+ " NVARCHAR(1),"
				+ DBData.USER_DOORKEY + " NVARCHAR(300))");
		
		// shuffingfront and the slideshowfront table below share a layout, except for the name of
		// the timestamp column.
		db.execSQL("CREATE TABLE " + DBData.TABLENAME_SHUFFING_FRONT + "(" 
				+ DBData.SHUFFING_FRONT_ID + " NVARCHAR(50) PRIMARY KEY ,"
				+ DBData.SHUFFING_FRONT_CATEGORY + " NVARCHAR(10),"
				+ DBData.SHUFFING_FRONT_LAST_UPDATE_TIME + " NVARCHAR(15),"
				+ DBData.SHUFFING_FRONT_PICURL + " NVARCHAR(300),"
				+ DBData.SHUFFING_FRONT_VALUE + " NVARCHAR(300))");
		
		db.execSQL("CREATE TABLE " + DBData.TABLENAME_SLIDESHOW_FRONT + "(" 
				+ DBData.SLIDE_FRONT_ID + " NVARCHAR(50) PRIMARY KEY ,"
				+ DBData.SLIDE_FRONT_CATEGORY + " NVARCHAR(10),"
				+ DBData.SLIDE_FRONT_LAST_UPDATE_TIME + " NVARCHAR(15),"
				+ DBData.SLIDE_FRONT_PICURL + " NVARCHAR(300),"
				+ DBData.SLIDE_FRONT_VALUE + " NVARCHAR(300))");
	
		// Keyed by shouyeid; starttime and endtime are text here, unlike the INTEGER start and end
		// times of zhongchou and proxy_projects.
		db.execSQL("CREATE TABLE " + DBData.TABLENAME_SHUOYE + " ( " 	//首页 table
				+ DBData.TABLENAME_SHUOYE_id+ " NVARCHAR(50) PRIMARY KEY ,"
				+ DBData.TABLENAME_SHUOYE_title + " NVARCHAR(20),"
				+ DBData.TABLENAME_SHUOYE_updatatime + " NVARCHAR(15),"
				+ DBData.TABLENAME_SHUOYE_pictur + " NVARCHAR(300),"
				+ DBData.TABLENAME_SHUOYE_desc + " NVARCHAR(300),"
				+ DBData.TABLENAME_SHUOYE_starttime + " NVARCHAR(300),"
				+ DBData.TABLENAME_SHUOYE_endtime + " NVARCHAR(300))");
		
		
		db.execSQL("CREATE TABLE " + DBData.TABLENAME_NOTICE + "(" 
				+ DBData.NOTICE_ID + " NVARCHAR(50) PRIMARY KEY ,"
				+ DBData.NOTICE_TITLE + " NVARCHAR(100),"
				+ DBData.NOTICE_PICURL + " NVARCHAR(15),"
				+ DBData.NOTICE_DESC + " NVARCHAR(100),"
				+ DBData.NOTICE_STATUS+" NVARCHAR(10),"
				+ DBData.NOTICE_UPDATE_TIME + " NVARCHAR(50),"
				+ DBData.NOTICE_URL + " NVARCHAR(300))");
		
		// The money, person count and start and end time columns are INTEGER, so cursors return
		// numbers for them, while status, type and is_support stay text.
		db.execSQL("CREATE TABLE " + DBData.TABLENAME_ZHONGCHOU + "(" 
				+ DBData.ZHONGCHOU_ID + " NVARCHAR(50) PRIMARY KEY ,"
				+ DBData.ZHONGCHOU_TITLE + " NVARCHAR(100),"
				+ DBData.ZHONGCHOU_PICURL + " NVARCHAR(200),"
				+ DBData.ZHONGCHOU_TARGET_MONEY + " INTEGER,"
				+ DBData.ZHONGCHOU_CURRENT_MONEY + " INTEGER,"
				+ DBData.ZHONGCHOU_CURRENT_PERSON_COUNT + " INTEGER,"
				+ DBData.ZHONGCHOU_STATUS + " NVARCHAR(5),"
				+ DBData.ZHONGCHOU_MONEY + " INTEGER,"
				+ DBData.ZHONGCHOU_START_TIME+" INTEGER,"
				+ DBData.ZHONGCHOU_END_TIME + " INTEGER,"
				+ DBData.ZHONGCHOU_UPDATE_TIME + " NVARCHAR(50),"
				+ DBData.ZHONGCHOU_IS_SUPPORT + " NVARCHAR(5),"
				+ DBData.ZHONGCHOU_TYPE + " NVARCHAR(5))");
		
		// Has the same columns as zhongchou, plus main_picurl and content_url.
		db.execSQL("CREATE TABLE " + DBData.TABLENAME_ZHONGCHOU_DETAIL + "(" 
				+ DBData.ZHONGCHOU_DETAIL_ID + " NVARCHAR(50) PRIMARY KEY ,"
				+ DBData.ZHONGCHOU_DETAIL_TITLE + " NVARCHAR(100),"
				+ DBData.ZHONGCHOU_DETAIL_PICURL + " NVARCHAR(200),"
				+ DBData.ZHONGCHOU_DETAIL_TARGET_MONEY + " INTEGER,"
				+ DBData.ZHONGCHOU_DETAIL_CURRENT_MONEY + " INTEGER,"
				+ DBData.ZHONGCHOU_DETAIL_CURRENT_PERSON_COUNT + " INTEGER,"
				+ DBData.ZHONGCHOU_DETAIL_STATUS + " NVARCHAR(5),"
				+ DBData.ZHONGCHOU_DETAIL_MONEY + " INTEGER,"
				+ DBData.ZHONGCHOU_DETAIL_START_TIME + " INTEGER,"
				+ DBData.ZHONGCHOU_DETAIL_END_TIME + " INTEGER,"
				+ DBData.ZHONGCHOU_DETAIL_UPDATE_TIME + " NVARCHAR(50),"
				+ DBData.ZHONGCHOU_DETAIL_IS_SUPPORT + " NVARCHAR(5),"
				+ DBData.ZHONGCHOU_DETAIL_MAIN_PICURL + " NVARCHAR(200),"
				+ DBData.ZHONGCHOU_CONTENT_URLL + " NVARCHAR(200),"
				+ DBData.ZHONGCHOU_DETAIL_TYPE + " NVARCHAR(5))");
		
		// The customer table that CustomDao reads and writes; create_time is text here, although
		// CustomDao.queryAll reads it with getInt.
		db.execSQL("CREATE TABLE " + DBData.TUOKE_TUOKE + "(" 
				+ DBData.TUOKE_DETAIL_ID + " NVARCHAR(50) PRIMARY KEY ,"
				+ DBData.TUOKE_DETAIL_username + " NVARCHAR(100),"
				+ DBData.TUOKE_DETAIL_estate_id + " NVARCHAR(50),"
				+ DBData.TUOKE_DETAIL_mobile + " NVARCHAR(300),"
				+ DBData.TUOKE_DETAIL_status + " NVARCHAR(10),"
				+ DBData.TUOKE_UPDATE_TIME + " NVARCHAR(50),"
				+ DBData.TUOKE_DETAIL_create_time  + " NVARCHAR(300))");
		
		db.execSQL("CREATE TABLE " + DBData.TABLENAME_PROXY_PROJECTS  + "(" 
				+ DBData.PROXY_PROJECTS_ID + " NVARCHAR(50) PRIMARY KEY ,"
				+ DBData.PROXY_PROJECTS_TITLE + " NVARCHAR(100),"
				+ DBData.PROXY_PROJECTS_PICURL + " NVARCHAR(200),"
				+ DBData.PROXY_PROJECTS_START_TIME + " INTEGER,"
				+ DBData.PROXY_PROJECTS_END_TIME + " INTEGER,"
				+ DBData.PROXY_PROJECTS_URL+ " NVARCHAR(200),"
				+ DBData.PROXY_PROJECTS_UPDATAE_TIME  + " NVARCHAR(50))");
		
		db.execSQL("CREATE TABLE " + DBData.TABLENAME_MY_HOUSE + "(" 
				+ DBData.MY_HOUSE_ID + " NVARCHAR(50) PRIMARY KEY ,"
				+ DBData.MY_HOUSE_CITY_NAME + " NVARCHAR(50),"
				+ DBData.MY_HOUSE_ESTATE_NAME + " NVARCHAR(50),"
				+ DBData.MY_HOUSE_BUILDING_NAME + " NVARCHAR(50),"
				+ DBData.MY_HOUSE_CITY_ID + " NVARCHAR(50),"
				+ DBData.MY_HOUSE_ESTATE_ID + " NVARCHAR(50),"
				+ DBData.MY_HOUSE_BUILDING_ID + " NVARCHAR(50),"
				+ DBData.MY_HOUSE_ROOM_ID + " NVARCHAR(50),"
				+ DBData.MY_HOUSE_ROLE + " NVARCHAR(50),"
				+ DBData.MY_HOUSE_IS_DEFUALT + " NVARCHAR(50),"
				+ DBData.MY_HOUSE_ROOM_NO + " NVARCHAR(50),"
				+ DBData.MY_HOUSE_UPDATE_TIME  + " NVARCHAR(50))");
		
		db.execSQL("CREATE TABLE " + DBData.TABLENAME_PROXY_RECOMMNDED_LIST + "(" 
				+ DBData.PROXY_RECOMMNDED_ID + " NVARCHAR(50) PRIMARY KEY ,"
				+ DBData.PROXY_RECOMMNDED_NAME + " NVARCHAR(50),"
				+ DBData.PROXY_RECOMMNDED_GROUP + " NVARCHAR(10),"
				+ DBData.PROXY_RECOMMNDED_UPDATETIME  + " NVARCHAR(50))");

		db.execSQL("CREATE TABLE " + DBData.TABLENAME_ORDER_LIST + "(" 
				+ DBData.YONGJIN_ORDER_ID + " NVARCHAR(50) PRIMARY KEY ,"
				+ DBData.YONGJIN_ORDER_CREATE_TIME + " NVARCHAR(50),"
				+ DBData.YONGJIN_ORDER_REMARK + " NVARCHAR(50),"
				+ DBData.YONGJIN_ORDER_YEAR  + " NVARCHAR(50))");
		
		db.execSQL("CREATE TABLE " + DBData.TABLENAME_DRAW_LIST + "(" 
				+ DBData.YONGJIN_DRAW_ID + " NVARCHAR(50) PRIMARY KEY ,"
				+ DBData.YONGJIN_DRAW_CREATE_TIME + " NVARCHAR(50),"
				+ DBData.YONGJIN_DRAW_REMARK + " NVARCHAR(50),"
				+ DBData.YONGJIN_DRAW_YEAR  + " NVARCHAR(50))");
		
		// The single column is also the primary key, so inserting a user agent that is already
		// stored fails.
		db.execSQL("CREATE TABLE " + DBData.TABLE_NAME_USER_AGENT + "(" 
				+ DBData.NAME_USER_AGENT + " NVARCHAR(200) PRIMARY KEY )");
		
		// AUTOINCREMENT makes SQLite record the highest id in sqlite_sequence, and
		// DoorKeyDao.resetTable sets that record back to 0; the key bytes go in a column that
		// shares the table's name.
		db.execSQL("CREATE TABLE " + DBData.TABLE_NAME_DOOR_KEY + "(" 
				+ DBData.DOOR_KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ DBData.TABLE_NAME_DOOR_KEY + " BLOB)");
		
		// Identical to the CREATE statement in onUpgrade; the two must change together so that new
		// and upgraded databases get the same open_door_log table.
		db.execSQL("CREATE TABLE " + DBData.TABLE_NAME_OPEN_DOOR_LOG + "(" 
				+ DBData.OPEN_DOOR_LOG_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ DBData.OPEN_DOOR_LOG_TIME + " long , "
				+ DBData.OPEN_DOOR_LOG_WIFI + " NVARCHAR(20) )");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// The only branch handles a database stored at version 1, which gains open_door_log while
		// its other tables stay as they are; branches test oldVersion, so if DB_VESION were raised
		// to 3, a version-2 database would pass through unchanged unless another branch is added.
		if (oldVersion == 1) {
			db.execSQL("CREATE TABLE " + DBData.TABLE_NAME_OPEN_DOOR_LOG + "(" 
					+ DBData.OPEN_DOOR_LOG_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
					+ DBData.OPEN_DOOR_LOG_TIME + " long , "
					+ DBData.OPEN_DOOR_LOG_WIFI + " NVARCHAR(20) )");
		}
	}

}
