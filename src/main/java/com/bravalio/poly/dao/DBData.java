/*
 * Holds the names shared between the schema built in DBHelper and the SQL and cursor code of the
 * DAOs: the database file name and version, table names, and the column names of each table. The
 * constants are plain strings, so several constants from different groups share one value, such as
 * "mobile", "update_time" or "create_time". Code that builds SQL or reads cursors must use the
 * constant of the right table to match the column DBHelper declared. DBHelper.onCreate runs once
 * per database, so a changed value takes effect only in databases created afterwards, unless
 * onUpgrade also applies it.
 */
package com.bravalio.poly.dao;

/**
 * 数据表字段描述类
 *
 */
public class DBData {

	/**
	 * Passed to SQLiteOpenHelper as the database file name; a different value makes the app open a
	 * different file, which starts empty and goes through onCreate.
	 */
	public static final String DBNAME ="POLY";//数据库名

	/**
	 * SQLiteOpenHelper compares this with the version stored in the database and calls
	 * DBHelper.onUpgrade when the stored one is lower: for example, stored 1 against 2 runs the
	 * oldVersion == 1 branch. Raising it needs a matching branch there, and lowering it makes
	 * SQLiteOpenHelper's default onDowngrade throw on existing databases.
	 */
	public static final int DB_VESION = 2;//数据库版本
	
	/**
	 * This is not a table name; it is the only column of the user_agent table, and DBHelper makes
	 * it that table's primary key.
	 */
	public static final String NAME_USER_AGENT = "kaimener";
	
	/**************用户**********************/
	public static final String TABLENAME_USER = "USER";
	
	/**
	 * Primary key of the USER table.
	 */
	public static final String USER_UID ="uid";//用户ID
	
	public static final String USER_TOTAL_MONEY ="totalmoney";//总佣金
	
	public static final String USER_MONEY ="money";//佣金余额
	
	public static final String USER_DRAW_MONEY ="drawmoney";//可提佣金
	
	/**
	 * Has the same value as HOUSE_MOBILE; DBHelper declares the USER table's mobile column through
	 * HOUSE_MOBILE, so either constant names that column.
	 */
	public static final String USER_MOBILE ="mobile";
	
	/**
	 * Has the same value as HOUSE_USERNAME, which DBHelper uses when it declares this column of
	 * USER.
	 */
	public static final String USER_NAME ="username";
	
	public static final String HOUSE_MOBILE ="mobile";//用户登录手机号
	
	public static final String HOUSE_USERNAME ="username";//用户登录名字；

	public static final String USER_DOOR_CODE ="door_code";//用户开门密码
	
	public static final String USER_ESTATE_NAME ="estatename";//小区名字
	
	public static final String USER_CREATE_TIME ="createtime";//注册时间；

	public static final String USER_LOGIN_STATUS ="loginstatus";//登陆状态  1--已登录  0--未登录
	
	/**
	 * DBHelper declares this NVARCHAR(1), but SQLite does not enforce the length, so a full id
	 * string is stored intact.
	 */
	public static final String USER_OPEN_ID ="user_open_id";//登陆后保存 该user的open_id，用来判定唯一性。
	
	/**
	 * A text column of USER, separate from the door_key table that DoorKeyDao fills.
	 */
	public static final String USER_DOORKEY ="doorkey";//开门钥匙
	/**************我的房屋**********************/
	public static final String TABLENAME_MY_HOUSE = "myHouse";
	
	public static final String HOUSE_ID ="account_id";//用户ID
	
	/**
	 * Primary key of myHouse.
	 */
	public static final String MY_HOUSE_ID ="id";//id
	public static final String HOUSE_USERROOM_ID ="user_room_id";//用户房屋信息ID
	
	/**
	 * The stored column is ctiy_name, so cursors and ContentValues must use this constant rather
	 * than a name typed by hand.
	 */
	public static final String MY_HOUSE_CITY_NAME ="ctiy_name";//cityname
	
	public static final String MY_HOUSE_ESTATE_NAME = "estate_name";//区域名称
	
	public static final String MY_HOUSE_BUILDING_NAME = "building_name";//楼房名称
	
	public static final String MY_HOUSE_CITY_ID = "city_id";
	
	public static final String MY_HOUSE_ESTATE_ID = "estate_id";
	
	public static final String MY_HOUSE_BUILDING_ID = "building_id";//楼房ID
	
	public static final String MY_HOUSE_ROOM_ID = "room_id";//房屋编号ID
	
	public static final String MY_HOUSE_ROLE = "role";
	
	public static final String MY_HOUSE_IS_DEFUALT = "is_default";
	
	public static final String HOUSE_CREATETIME = "create_time";
	
	public static final String HOUSE_UPDATETIME = "update_time";//修改时间
	
	/**
	 * Has the same value as HOUSE_UPDATETIME; DBHelper builds the myHouse timestamp column from
	 * this constant.
	 */
	public static final String MY_HOUSE_UPDATE_TIME = "update_time";
	
	public static final String MY_HOUSE_ROOM_NO = "room_no";//room_no
	
	/**
	 * Has the same value as MY_HOUSE_ROLE, so both constants name the role column of myHouse.
	 */
	public static final String HOUSE_ROLE = "role";//角色  1为业主  0为租客。默认值为1
	
	public static final String HOUSE_STATUS = "status";//状态   1为可用  0为不可用。默认值为1

	/*********************************数据表******************************************/
	public static final String TABLENAME_SHUFFING_FRONT = "shuffingfront";//轮询
	/**
	 * Primary key of shuffingfront.
	 */
	public static final String SHUFFING_FRONT_ID ="id";//排序字段
	public static final String SHUFFING_FRONT_CATEGORY ="category";//分类
	/**
	 * This table's timestamp column is last_update_time, while the matching slideshowfront
	 * constant maps to update_time, so the two tables' constants cannot be swapped in queries.
	 */
	public static final String SHUFFING_FRONT_LAST_UPDATE_TIME ="last_update_time";//最后修改时间
	public static final String SHUFFING_FRONT_PICURL ="picurl";//轮播图片
	public static final String SHUFFING_FRONT_VALUE ="value";//轮播内容

	public static final String TABLENAME_SLIDESHOW_FRONT = "slideshowfront";//标题内容
	public static final String SLIDE_FRONT_ID ="id";//排序字段
	public static final String SLIDE_FRONT_CATEGORY ="category";//分类
	/**
	 * The counterpart of SHUFFING_FRONT_LAST_UPDATE_TIME, but with the value update_time.
	 */
	public static final String SLIDE_FRONT_LAST_UPDATE_TIME ="update_time";//最后修改时间
	public static final String SLIDE_FRONT_PICURL ="picurl";//轮播图片
	public static final String SLIDE_FRONT_VALUE ="value";//轮播内容

	public static final String TABLENAME_SHUOYE = "firsttable";//首页第二屏标题
	/**
	 * Unlike the other tables, this table's key column is shouyeid, not id.
	 */
	public static final String TABLENAME_SHUOYE_id= "shouyeid";//字段
	public static final String TABLENAME_SHUOYE_title= "title";//字段
	public static final String TABLENAME_SHUOYE_updatatime = "update_time";//更新时间 ?
	public static final String TABLENAME_SHUOYE_pictur= "pic";//字段
	/**
	 * desc is also an SQL keyword, so SQL written by hand around this column may need to quote it.
	 */
	public static final String TABLENAME_SHUOYE_desc= "desc";//字段
	public static final String TABLENAME_SHUOYE_starttime= "starttime";//字段
	public static final String TABLENAME_SHUOYE_endtime= "endtime";//字段

	public static final String TABLENAME_NOTICE = "notice";//公告
	public static final String NOTICE_ID ="id";
	public static final String NOTICE_TITLE ="title";
	public static final String NOTICE_PICURL ="picurl";
	public static final String NOTICE_DESC="desc";
	public static final String NOTICE_STATUS= "status";
	public static final String NOTICE_UPDATE_TIME ="update_time";
	public static final String NOTICE_URL ="url";

	/**
	 * The money, person count and start and end time columns of this table are INTEGER in
	 * DBHelper.
	 */
	public static final String TABLENAME_ZHONGCHOU = "zhongchou";//众筹
	public static final String ZHONGCHOU_ID = "id";
	public static final String ZHONGCHOU_TITLE = "title";//标题
	public static final String ZHONGCHOU_PICURL = "picurl";
	/**
	 * Declared INTEGER, so SQLite stores numeric text such as "500" as the integer 500.
	 */
	public static final String ZHONGCHOU_TARGET_MONEY = "target_money";//目标金额
	public static final String ZHONGCHOU_CURRENT_MONEY = "current_money";//当前 金额
	public static final String ZHONGCHOU_CURRENT_PERSON_COUNT = "current_person_count";//当前 人数
	public static final String ZHONGCHOU_STATUS = "status";
	public static final String ZHONGCHOU_MONEY = "money";
	public static final String ZHONGCHOU_START_TIME = "start_time";//开始时间
	public static final String ZHONGCHOU_END_TIME = "end_time";//结束时间
	public static final String ZHONGCHOU_UPDATE_TIME ="update_time";//更新时间
	public static final String ZHONGCHOU_TYPE = "type";//分类  1 为小楼众筹   2为大楼众筹
	public static final String ZHONGCHOU_IS_SUPPORT ="is_support";//是否支持  1为支持 0为不支持

	/**
	 * Repeats the zhongchou columns and adds main_picurl and content_url; SQLite ignores case in
	 * table names, so the upper-case name works the same way.
	 */
	public static final String TABLENAME_ZHONGCHOU_DETAIL = "ZHONGCHOU_DETAIL";//众筹详情
	public static final String ZHONGCHOU_DETAIL_ID = "id";
	public static final String ZHONGCHOU_DETAIL_TITLE = "title";//标题
	public static final String ZHONGCHOU_DETAIL_PICURL = "picurl";
	public static final String ZHONGCHOU_DETAIL_TARGET_MONEY = "target_money";//目标金额
	public static final String ZHONGCHOU_DETAIL_CURRENT_MONEY = "current_money";//当前 金额
	public static final String ZHONGCHOU_DETAIL_CURRENT_PERSON_COUNT = "current_person_count";//当前 人数
	public static final String ZHONGCHOU_DETAIL_STATUS = "status";
	public static final String ZHONGCHOU_DETAIL_MONEY = "money";
	public static final String ZHONGCHOU_DETAIL_START_TIME = "start_time";//开始时间
	public static final String ZHONGCHOU_DETAIL_END_TIME = "end_time";//结束时间
	public static final String ZHONGCHOU_DETAIL_UPDATE_TIME ="update_time";//更新时间
	public static final String ZHONGCHOU_DETAIL_TYPE = "type";//分类  1 为小楼众筹   2为大楼众筹
	public static final String ZHONGCHOU_DETAIL_IS_SUPPORT ="is_support";//是否支持  1为支持 0为不支持
	public static final String ZHONGCHOU_DETAIL_MAIN_PICURL = "main_picurl";//主题图片
	/**
	 * Despite its prefix, this is a column of ZHONGCHOU_DETAIL only.
	 */
	public static final String ZHONGCHOU_CONTENT_URLL= "content_url";//内容url

	/**
	 * The table CustomDao works on; CustomDao exchanges its rows as maps keyed by the column
	 * constants below.
	 */
	public static final String TUOKE_TUOKE = "customer";//客户保护期
	public static final String TUOKE_DETAIL_ID ="id";
	public static final String TUOKE_DETAIL_username ="username";
	public static final String TUOKE_DETAIL_estate_id ="estate_id";
	public static final String TUOKE_DETAIL_mobile ="mobile";
	public static final String TUOKE_DETAIL_status ="status";
	/**
	 * Declared as text in DBHelper, but CustomDao.queryAll reads it back with getInt.
	 */
	public static final String TUOKE_DETAIL_create_time ="create_time";
	public static final String TUOKE_UPDATE_TIME ="update_time";

	/**
	 * Has the same table name as TABLENAME_CUSTOMER_DETAIL_1, so both constants refer to one
	 * table.
	 */
	public static final String TABLENAME_CUSTOMER_DETAIL = "customer_detail";
	public static final String CUSTOMER_DETAIT_ID ="id";
	public static final String CUSTOMER_DETAIT_USERNAME ="username";
	public static final String CUSTOMER_DETAIT_ESTATE_ID ="estate_id";
	public static final String CUSTOMER_DETAIT_MOBILE ="mobile";
	public static final String CUSTOMER_DETAIT_STATUS= "status";//状态 1-正常保护期中的客户;2-已过期客户 3-已失效客户
	/**
	 * Has the same value as CUSTOMER_DETAIT_CREATE_TIME, so the two constants name one column.
	 */
	public static final String CUSTOMER_DETAIT_STATUS_CREATE_TIME= "create_time";//到保护期时间--2月，过时间后是否失效 未知
	public static final String CUSTOMER_DETAIT_REMARK= "remark";
	public static final String CUSTOMER_DETAIT_CREATE_TIME= "create_time";
	public static final String CUSTOMER_DETAIT_YEAR= "year";

	/**
	 * A second set of names for customer_detail columns; these values match the CUSTOMER_DETAIT_
	 * set, apart from data_ID and data_create_time.
	 */
	public static final String CUSTOMER_DETAIL_ID ="id";
	public static final String CUSTOMER_DETAIL_USERNAME ="username";
	public static final String CUSTOMER_DETAIL_ESTATE_ID ="estate_id";
	public static final String CUSTOMER_DETAIL_MOBILE ="mobile";
	public static final String CUSTOMER_DETAIL_REMARK= "remark";
	public static final String CUSTOMER_DETAIL_YEAR= "year";
	public static final String CUSTOMER_DETAIL_CREATE_TIME= "create_time";
	public static final String CUSTOMER_DETAIL_DATA_ID= "data_ID";
	public static final String CUSTOMER_DETAIL_DATA_CREATE_TIME= "data_create_time";

	/**
	 * These column names have no table name constant of their own; group is an SQL keyword, so
	 * LOU_HOUSE_GROUP must be quoted wherever it appears in SQL.
	 */
	public static final String LOU_HOUSE_ID = "id";
	public static final String LOU_HOUSE_NAME = "name";
	public static final String LOU_HOUSE_GROUP = "group";
	public static final String LOU_HOUSE_STATUS = "status";
	public static final String LOU_HOUSE_UPDATETIME = "update_time";

	public static final String LOU_HOUSEPEOPIE_ID = "id";
	public static final String LOU_HOUSEPEOPIE_USERNAME = "username";
	public static final String LOU_HOUSEPEOPIE_ESTATEID = "estate_id";
	public static final String LOU_HOUSEPEOPIE_MOBILE = "mobile";
	public static final String LOU_HOUSEPEOPIE_STATUS = "status";
	public static final String LOU_HOUSEPEOPIE_CREATETIME = "create_time";
	public static final String LOU_HOUSEPEOPIE_UPDATETIME = "update_time";

	public static final String TABLENAME_PROXY_PROJECTS = "proxy_projects";//临动广告
	public static final String PROXY_PROJECTS_ID ="id";
	public static final String PROXY_PROJECTS_TITLE ="title";
	public static final String PROXY_PROJECTS_PICURL ="picurl";
	public static final String PROXY_PROJECTS_START_TIME= "start_time";
	public static final String PROXY_PROJECTS_END_TIME= "end_time";
	public static final String PROXY_PROJECTS_UPDATAE_TIME= "update_time";
	/**
	 * The URL constant maps to a column named value, so cursors read the link from value.
	 */
	public static final String PROXY_PROJECTS_URL= "value";

	public static final String TABLENAME_PROXY_RECOMMNDED_LIST = "recommond_list";//推荐房源
	public static final String PROXY_RECOMMNDED_ID = "id";
	public static final String PROXY_RECOMMNDED_NAME = "name";
	/**
	 * group_g keeps this column name clear of the GROUP keyword, so it works unquoted in
	 * DBHelper's CREATE TABLE.
	 */
	public static final String PROXY_RECOMMNDED_GROUP = "group_g";
	public static final String PROXY_RECOMMNDED_UPDATETIME= "update_time";
	
	public static final String TABLENAME_ORDER_LIST = "order_list";//成交记录
	public static final String YONGJIN_ORDER_ID = "id";
	/**
	 * The stored column is creat_time, not create_time; the same holds for
	 * YONGJIN_DRAW_CREATE_TIME.
	 */
	public static final String YONGJIN_ORDER_CREATE_TIME= "creat_time";
	public static final String YONGJIN_ORDER_YEAR= "year";
	public static final String YONGJIN_ORDER_REMARK= "remark";
	
	/**
	 * DrawListDao writes the user id into this table's id column, which is its primary key, so the
	 * table holds at most one row per id.
	 */
	public static final String TABLENAME_DRAW_LIST = "draw_list";//提现记录
	public static final String YONGJIN_DRAW_ID = "id";
	public static final String YONGJIN_DRAW_CREATE_TIME= "creat_time";
	public static final String YONGJIN_DRAW_YEAR= "year";
	public static final String YONGJIN_DRAW_REMARK= "remark";
	
	
	public static final String TABLENAME_CUSTOMER_DETAIL_1 = "customer_detail";//客户详情
	public static final String CUSTOMER_DETAIL1_ID ="id";
	public static final String CUSTOMER_DETAIL1_USERNAME ="username";
	public static final String CUSTOMER_DETAIL1_ESTATEID ="estate_id";
	public static final String CUSTOMER_DETAIL1_MOBILE ="mobile";
	public static final String CUSTOMER_DETAIL1_STATUS= "status";//状态 1-正常保护期中的客户;2-已过期客户 3-已失效客户
	public static final String CUSTOMER_DETAIL1_CREATE_TIME= "create_time";//到保护期时间--2月，过时间后是否失效 未知
	
	
	public static final String TABLE_NAME_USER_AGENT = "user_agent";//user_agent
	
	//table door_key
	public static final String DOOR_KEY_ID = "id";
	/**
	 * The BLOB column of door_key carries this same value, so this constant serves as both the
	 * table name and the column name.
	 */
	public static final String TABLE_NAME_DOOR_KEY = "door_key";
	
	//table open door log
	public static final String OPEN_DOOR_LOG_ID = "id";
	/**
	 * DBHelper declares this column with the type long, which gives it NUMERIC affinity in SQLite.
	 */
	public static final String OPEN_DOOR_LOG_TIME = "open_door_time";
	public static final String OPEN_DOOR_LOG_WIFI = "open_door_wifi";
	public static final String TABLE_NAME_OPEN_DOOR_LOG = "open_door_log";
	
	
	
	/**
	 * 是否是手机第一次打开
	 */
	public static final String IS_FIRST ="0";
	
}
