/*
 * Wraps one SQLite database that every caller shares through static fields, opened by the nested
 * SQLiteOpenHelper with the application context taken from MyApp. getInstance creates the
 * singleton on first use and reopens the writable handle whenever it finds it closed, so callers
 * must go through it before any other method. The helper builds the whole schema on a fresh
 * install, and when DB_VERSION rises it runs a fall-through switch that lifts an old schema one
 * version at a time. The query methods wrap insert, update, delete and single-column reads on the
 * shared handle, mostly turning affected-row counts into booleans.
 */
package com.cybelix.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.cybelix.model.UserVO;
import com.ixreria.application.MyApp;
import com.ixreria.util.Log;

import java.util.ArrayList;
import java.util.List;

public class DbManager {
	private static final String TAG = "=====DbManager=====";
	
	public static final String DB_NAME = "brisaVoDb";
	/**
	 * Raising this number makes the helper call onUpgrade with the stored version. A schema change
	 * therefore needs both a new case at the end of the switch and the same change in onCreate,
	 * because fresh installs run only onCreate.
	 */
	public static final int DB_VERSION = 7;

	
	/**
	 * This is the shared handle used by every query method. It stays null until the first
	 * getInstance and is replaced each time open runs.
	 */
	private static SQLiteDatabase myDb;
	private static DatabaseHelper dbHelper;
	private static DbManager instance;
	private static Context context;
	
	
	/**
	 * The constructor is private, so getInstance is the only way to get the instance.
	 */
	private DbManager(){}
	
	/**
	 * The method is synchronized and static, so two threads calling it at the same time still end
	 * up with a single instance and a single open.
	 */
	public synchronized static DbManager getInstance(){
		if(instance == null){
			instance = new DbManager();
			open();
		}
		
		// After close, the handle reports not open, so the next call opens a fresh helper and
		// database here.
		if(!myDb.isOpen()){
			open();
		}
		
		return instance;
	}
	
	/**
	 * Each call builds a new helper. getWritableDatabase then runs onCreate on a fresh file, or
	 * onUpgrade when the stored version is below DB_VERSION, before it returns the handle.
	 */
	private static void open(){
		context = MyApp.getInstance();
		dbHelper = new DatabaseHelper(context);
		myDb = dbHelper.getWritableDatabase();
	}
	
	/**
	 * This closes the helper's database but keeps the instance, so call getInstance again before
	 * any query to get the handle reopened.
	 */
	public void close(){
		dbHelper.close();
	}
	
	/**
	 * A caller that keeps this handle across close and a reopen still holds the old, closed
	 * handle, because open assigns a new one.
	 */
	public SQLiteDatabase getMyDb(){
		return myDb;
	}
	
	/**
	 * The whereClause is passed with no arguments, so any values must already be written into the
	 * string. A null clause updates every row. The method returns true when at least one row
	 * changed and false when nothing matched.
	 */
	public boolean updateValues(String table, ContentValues cv, String whereClause){
		boolean result = false;
		
		int count = myDb.update(table, cv, whereClause, null);
		if(count > 0){
			result = true;
		}
		
		return result;
	}
	
	/**
	 * insert returns the new row id, or -1 on failure. For example, a first row gets id 1 and
	 * yields true, while a failed insert yields -1 and false.
	 */
	public boolean insertValues(String table, ContentValues cv){
		boolean result = false;
			
		long count = myDb.insert(table, null, cv);
		if(count > 0){
			result = true;
		}
			
		return result;
	}
	
	/**
	 * A count query always returns exactly one row, so reading column 0 after moveToFirst is valid
	 * even when the name is absent; in that case the count is 0 and the result is false.
	 */
	public boolean isNameExists(String name){
		String sql = "select count(name) from t_user_info where name=?";
		
		Cursor c = myDb.rawQuery(sql, new String[]{ name });
		c.moveToFirst();
		int count = c.getInt(0);
		c.close();
		
		return (count > 0);
	}
	
	
	/**
	 * The pair is checked in order: followerName must match the first argument and name the
	 * second.
	 */
	public boolean isFollowerExist(String followerName, String name){
		String sql = "select count(followerName) from t_follower where followerName=? and name=?";
		
		Cursor c = myDb.rawQuery(sql, new String[]{ followerName, name });
		c.moveToFirst();
		int count = c.getInt(0);
		c.close();
		
		return (count > 0);
	}
	
	public boolean isFollowingExist(String followingName, String name){
		String sql = "select count(followingName) from t_following where followingName=? and name=?";
		
		Cursor c = myDb.rawQuery(sql, new String[]{ followingName, name });
		c.moveToFirst();
		int count = c.getInt(0);
		c.close();
		
		return (count > 0);
	}
	
	/**
	 * The follow tables have no unique constraint on the pair, so every duplicate row for it is
	 * removed and still counts as one true result.
	 */
	public boolean deleteFollowing(String followingName, String name){
		boolean result = false;
		
		int count = myDb.delete("t_following", "followingName=? and name=?", new String[]{ followingName, name });
		if(count > 0){
			result = true;
		}
		
		return result;
	}

	public boolean deleteFollower(String followerName, String name){
		boolean result = false;
		
		int count = myDb.delete("t_follower", "followerName=? and name=?", new String[]{ followerName, name });
		if(count > 0){
			result = true;
		}
		
		return result;
	}
	
	/**
	 * This removes every following row owned by the name. It returns false when the user had none.
	 */
	public boolean deleteAllFollowingByName(String name){
		boolean result = false;
		
		int count = myDb.delete("t_following", "name=?", new String[]{ name });
		if(count > 0){
			result = true;
		}
		
		return result;
	}
	
	public boolean deleteAllFollowerByName(String name){
		boolean result = false;
	
		int count = myDb.delete("t_follower", "name=?", new String[]{ name });
		if(count > 0){
			result = true;
		}
	
		return result;
	}
	
	/**
	 * Each row becomes a UserVO built from the followingName column. When there are no rows, the
	 * cursor is already past the last row, so the loop is skipped and an empty list is returned.
	 */
	public List<UserVO> getFollowing(String name){
		String sql = "select followingName from t_following where name=?";
		
		Cursor c = myDb.rawQuery(sql, new String[]{ name });
		c.moveToFirst();
		
		List<UserVO> list = new ArrayList<UserVO>();
		c.moveToFirst();
		while(!c.isAfterLast()){
			UserVO vo = new UserVO(true, c.getString(0));
			list.add(vo);
			c.moveToNext();
		}
		c.close();
		
		return list;
	}
	
	/**
	 * The SQL is built by string concatenation, so only the values in whereArgs are bound. For
	 * example, table t_user_info, field pengNum and clause name=? give "select pengNum from
	 * t_user_info where name=?". A null or empty clause reads the first row of the whole table.
	 * The method returns -1 when no row matches, so a stored -1, such as the birthYear default,
	 * looks the same as no row.
	 */
	public int getOneFieldInt(String tableName, String fieldName, String whereClause, String[] whereArgs){
		int value = -1;
		
		StringBuilder sb = new StringBuilder();
		sb.append("select ").append(fieldName).append(" from ").append(tableName);
		if(null != whereClause && !whereClause.equals("")){
			sb.append(" where ").append(whereClause);
		}

		Cursor c = myDb.rawQuery(sb.toString(), whereArgs);
		c.moveToFirst();
		if(c.isAfterLast()){
			c.close();
			return -1;
		}
		
		value = c.getInt(0);
		c.close();
		
		return value;
	}
	
	/**
	 * This builds the query the same way as getOneFieldInt. It returns null when no row matches,
	 * and also when the first row holds SQL NULL in that column.
	 */
	public String getOneFieldString(String tableName, String fieldName, String whereClause, String[] whereArgs){
		String content;
		
		StringBuilder sb = new StringBuilder();
		sb.append("select ").append(fieldName).append(" from ").append(tableName);
		if(null != whereClause && !whereClause.equals("")){
			sb.append(" where ").append(whereClause);
		}
		
		Cursor c = myDb.rawQuery(sb.toString(), whereArgs);
		c.moveToFirst();
		if(c.isAfterLast()){
			c.close();
			return null;
		}
		
		content = c.getString(0);
		c.close();
		
		return content;
	}
	
	/*
	 * 数据库的帮助器
	 */
	private static class DatabaseHelper extends SQLiteOpenHelper {
		/**
		 * SQLiteOpenHelper compares the version stored in the database file with DB_VERSION passed
		 * here to decide whether onCreate or onUpgrade runs.
		 */
		DatabaseHelper(Context context) {
			super(context, DB_NAME, null, DB_VERSION);
		}

		/**
		 * Builds the full current schema in one transaction, and every statement uses IF NOT
		 * EXISTS. The result must match what the upgrade chain produces, for example t_user_info
		 * already holding photoUrl, bigPhoto, bigPhotoUrl and ver.
		 */
		@Override
		public void onCreate(SQLiteDatabase db) {
			Log.d(TAG, "onCreate");
			
			db.beginTransaction();
			// 创建表
			db.execSQL("CREATE TABLE IF NOT EXISTS t_user (" +
					"name text PRIMARY KEY,pengNum integer,password text);");
			
			db.execSQL("CREATE TABLE IF NOT EXISTS t_user_info (" +
					"name text PRIMARY KEY," +
					"pengNum integer," +
					"nick text," +
					"deviceId text," +
					"phone text," +
					"sex integer DEFAULT 2," +					//1:男 2:女
					"sexDesc text DEFAULT 女," +
					"age integer," +
					"birthYear integer DEFAULT -1," + 
					"birthMonth intege DEFAULT -1," + 
					"birthDay integer DEFAULT -1," + 
					"area text," + "province integer DEFAULT -1," +
					"city integer DEFAULT -1," +
					"photoUri text," +
					"email text," +
					"money integer DEFAULT 0,"+
					"glamour integer DEFAULT 0," +
					"sign text," +
					"forbiddenUnfollow integer DEFAULT 1," +	//0:可以取消关注主播 1:不准取消关注主播
					"photoUrl text," +
					"bigPhoto text," +
					"bigPhotoUrl text," +
					"ver text DEFAULT '');");
			
			// Nothing here stops the same (followerName, name) pair from being stored twice. That
			// is why the delete methods remove all matching rows.
			db.execSQL("CREATE TABLE IF NOT EXISTS t_follower ( _id integer primary key autoincrement, " +
					"followerName text NOT NULL, " +
					"name text NOT NULL);");
			
			db.execSQL("CREATE TABLE IF NOT EXISTS t_following ( _id integer primary key autoincrement, " +
					"followingName text NOT NULL, " +
					"name text NOT NULL);");
			
			// This table has no primary key, so a message row is picked out only by the column
			// values the caller filters on.
			db.execSQL("CREATE TABLE IF NOT EXISTS t_message (" +
					"seq integer," +
					"myName text," +				//需要登录者account和聊天对方account两个字段来确定取哪个消息
					"chatName text," +
					"msgDirect integer," +			//0:发送的消息 1:接收的消息
					"msgType integer," +			//0:文本 1:语音 2:图片 3:位置 4:通讯录
					"message text," +
					"msgStatus integer," +			//0:发送中 1:发送失败 2:发送未读或未下载 3:发送已读或已下载 4:接收未读或未下载 5:接收已读或已下载
					"msgTime text," +
					"msgId text DEFAULT '');");		//消息id
			
			db.execSQL("CREATE TABLE IF NOT EXISTS t_userNewsComment (" +
					"_id integer NOT NULL PRIMARY KEY AUTOINCREMENT," +
					"myName text NOT NULL," +
					"pid text NOT NULL);");
			
			db.execSQL("CREATE TABLE IF NOT EXISTS t_news (" +
					"_id integer NOT NULL PRIMARY KEY AUTOINCREMENT," +
					"newsId text NOT NULL," +
					"newsType integer NOT NULL," +
					"newsContent text NOT NULL," +
					"newsTime text NOT NULL," +
					"name text NOT NULL);");
			
			db.execSQL("CREATE TABLE IF NOT EXISTS t_comment (" +
					"_id integer NOT NULL PRIMARY KEY AUTOINCREMENT," +
					"newsId text NOT NULL," +
					"commentId text NOT NULL," +
					"commentType integer NOT NULL," +
					"commentContent text NOT NULL," +
					"commentTime text NOT NULL," +
					"name text NOT NULL," +
					"srcName text NOT NULL," +
					"destName text NOT NULL);");
			
			db.execSQL("CREATE TABLE IF NOT EXISTS t_picture (" +
					"_id integer NOT NULL PRIMARY KEY AUTOINCREMENT," +
					"pid text NOT NULL," +
					"picId text NOT NULL," +
					"picUri text NOT NULL);");
			
			db.execSQL("CREATE TABLE IF NOT EXISTS t_ppBg (" +
					"_id integer NOT NULL PRIMARY KEY AUTOINCREMENT," +
					"name text NOT NULL," +
					"bgUri text NOT NULL);");
			
			db.execSQL("CREATE TABLE IF NOT EXISTS t_giftCat (" + 
					"_id integer NOT NULL PRIMARY KEY AUTOINCREMENT," + 
					"cid integer NOT NULL," +
					"cname text NOT NULL," + 
					"picPath text," + 
					"picNet text);");
			
			db.execSQL("CREATE TABLE IF NOT EXISTS t_gift (" +
					"_id integer NOT NULL PRIMARY KEY AUTOINCREMENT," + 
					"gid text NOT NULL," +
					"cid integer NOT NULL," + 
					"gname text NOT NULL," + 
					"gprice integer NOT NULL," + 
					"picPath text," + 
					"picNet text," + 
					"audioPath text," + 
					"audioNet text," + 
					"status integer);");
			
			db.execSQL("CREATE TABLE IF NOT EXISTS t_giftRec (" +
					"_id integer NOT NULL PRIMARY KEY AUTOINCREMENT," + 
					"gid text NOT NULL," + 
					"count integer NOT NULL," + 
					"myName text NOT NULL);");
			
			db.execSQL("CREATE TABLE IF NOT EXISTS t_myGifts (" +
					"_id integer NOT NULL PRIMARY KEY AUTOINCREMENT," + 
					"gid text NOT NULL," +
					"uname text NOT NULL," + 
					"gnumber text NOT NULL);");
			
			db.execSQL("CREATE TABLE IF NOT EXISTS t_newsRec (" +
					"_id integer NOT NULL PRIMARY KEY AUTOINCREMENT," + 
					"pid text NOT NULL," + 
					"name text NOT NULL," + 
					"myName text NOT NULL," + 
					"type integer NOT NULL," + 
					"content text);");
			
			db.execSQL("CREATE TABLE IF NOT EXISTS t_login (" +
					"_id integer NOT NULL PRIMARY KEY AUTOINCREMENT," + 
					"name text DEFAULT ''," + 
					"pwd text DEFAULT ''," + 
					"type integer DEFAULT 1," + 
					"openid text DEFAULT ''," + 
					"token text DEFAULT ''," + 
					"exp_time text DEFAULT ''," + 
					"exp_value text DEFAULT ''," + 
					"refresh_token text DEFAULT ''," + 
					"data1 text DEFAULT ''," + 
					"data2 text DEFAULT ''," + 
					"data3 text DEFAULT ''," + 
					"data4 text DEFAULT ''," + 
					"data5 text DEFAULT '');");
			
			db.execSQL("CREATE TABLE IF NOT EXISTS t_telepathy (" +
					"_id integer NOT NULL PRIMARY KEY AUTOINCREMENT," + 
					"msgId text NOT NULL," + 
					"name1 text NOT NULL," + 
					"name2 text NOT NULL," + 
					"name3 text NOT NULL," + 
					"name4 text NOT NULL," + 
					"name5 text NOT NULL," + 
					"name6 text NOT NULL," + 
					"name7 text NOT NULL," + 
					"name8 text NOT NULL," + 
					"name9 text NOT NULL," + 
					"name10 text NOT NULL," + 
					"status integer NOT NULL DEFAULT 1," + 				// 1:普通 2:广播
					"times integer NOT NULL DEFAULT 0," + 
					"c1 integer DEFAULT 1," + 
					"c2 integer DEFAULT 1," + 
					"c3 integer DEFAULT 1," + 
					"c4 integer DEFAULT 1," + 
					"c5 integer DEFAULT 1," + 
					"c6 integer DEFAULT 1," + 
					"c7 integer DEFAULT 1," + 
					"c8 integer DEFAULT 1," + 
					"c9 integer DEFAULT 1," + 
					"myName text NOT NULL);");
			
			db.execSQL("CREATE TABLE IF NOT EXISTS t_at (" +
					"_id integer NOT NULL PRIMARY KEY AUTOINCREMENT," + 
					"atName text NOT NULL," + 
					"myName text NOT NULL);");
			
			db.execSQL("CREATE TABLE IF NOT EXISTS t_square (" +
					"_id integer NOT NULL PRIMARY KEY AUTOINCREMENT," + 
					"seq text NOT NULL," + 
					"fromName text NOT NULL," + 
					"type integer NOT NULL," + 
					"stime text NOT NULL," + 
					"content text NOT NULL," +
					"atNames text," + 
					"picPath text," + 
					"isAtMe integer NOT NULL DEFAULT 1);");
			
			//圈圈牛游戏中的消息实体
			db.execSQL("CREATE TABLE IF NOT EXISTS t_fg_msg (" +
					"msgId text," + 
					"gameId text," + 
					"myName text," + 
					"status integer);");
			
			
			// Marking the transaction successful before endTransaction is what commits it. Without
			// this line, endTransaction rolls back every table created above.
			db.setTransactionSuccessful();
			db.endTransaction();
		}

		/**
		 * Runs only when the stored version is lower. The switch starts at oldVersion and falls
		 * through every later case, because no case ends in break. For example, going from 3 to 7
		 * runs case 3 (t_login), case 4 (t_telepathy, t_at, t_square), case 5 (t_fg_msg) and case
		 * 6 (clear t_square). An oldVersion outside 1 to 6 matches no case and commits an empty
		 * transaction.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			Log.d(TAG, "onUpgrade [oldVersion=" + oldVersion + "] [newVersion=" + newVersion + "]" );
			
			if(oldVersion < newVersion){
				db.beginTransaction();
				
				// 各版本依次向下执行，逐级升级到最新版本
				switch(oldVersion){
				// These are the gift and news-record tables that version 1 lacks. IF NOT EXISTS
				// lets the step run even if a table is already there.
				case 1:
					db.execSQL("CREATE TABLE IF NOT EXISTS t_giftCat (" + 
							"_id integer NOT NULL PRIMARY KEY AUTOINCREMENT," + 
							"cid integer NOT NULL," +
							"cname text NOT NULL," + 
							"picPath text," + 
							"picNet text);");
					
					db.execSQL("CREATE TABLE IF NOT EXISTS t_gift (" +
							"_id integer NOT NULL PRIMARY KEY AUTOINCREMENT," + 
							"gid text NOT NULL," +
							"cid integer NOT NULL," + 
							"gname text NOT NULL," + 
							"gprice integer NOT NULL," + 
							"picPath text," + 
							"picNet text," + 
							"audioPath text," + 
							"audioNet text," + 
							"status integer);");
					
					db.execSQL("CREATE TABLE IF NOT EXISTS t_giftRec (" +
							"_id integer NOT NULL PRIMARY KEY AUTOINCREMENT," + 
							"gid text NOT NULL," + 
							"count integer NOT NULL," + 
							"myName text NOT NULL);");
					
					db.execSQL("CREATE TABLE IF NOT EXISTS t_myGifts (" +
							"_id integer NOT NULL PRIMARY KEY AUTOINCREMENT," + 
							"gid text NOT NULL," +
							"uname text NOT NULL," + 
							"gnumber text NOT NULL);");
					
					db.execSQL("CREATE TABLE IF NOT EXISTS t_newsRec (" +
							"_id integer NOT NULL PRIMARY KEY AUTOINCREMENT," + 
							"pid text NOT NULL," + 
							"name text NOT NULL," + 
							"myName text NOT NULL," + 
							"type integer NOT NULL," + 
							"content text);");
				// ALTER TABLE ADD fails if the column already exists, so this step depends on a
				// version-2 schema without these columns. Here ver is added with no default, while
				// onCreate gives it DEFAULT '', so upgraded rows hold NULL where fresh installs
				// hold an empty string.
				case 2:
					db.execSQL("ALTER TABLE t_message ADD msgId text DEFAULT ''");
					
					db.execSQL("ALTER TABLE t_user_info ADD photoUrl text");
					db.execSQL("ALTER TABLE t_user_info ADD bigPhoto text");
					db.execSQL("ALTER TABLE t_user_info ADD bigPhotoUrl text");
					db.execSQL("ALTER TABLE t_user_info ADD ver text");
					
				// This creates the t_login table for databases at version 3.
				case 3:
					db.execSQL("CREATE TABLE IF NOT EXISTS t_login (" +
							"_id integer NOT NULL PRIMARY KEY AUTOINCREMENT," + 
							"name text DEFAULT ''," + 
							"pwd text DEFAULT ''," + 
							"type integer DEFAULT 1," + 
							"openid text DEFAULT ''," + 
							"token text DEFAULT ''," + 
							"exp_time text DEFAULT ''," + 
							"exp_value text DEFAULT ''," + 
							"refresh_token text DEFAULT ''," + 
							"data1 text DEFAULT ''," + 
							"data2 text DEFAULT ''," + 
							"data3 text DEFAULT ''," + 
							"data4 text DEFAULT ''," + 
							"data5 text DEFAULT '');");					
					
				// This adds the t_telepathy, t_at and t_square tables with the same definitions
				// onCreate uses.
				case 4:
					db.execSQL("CREATE TABLE IF NOT EXISTS t_telepathy (" +
							"_id integer NOT NULL PRIMARY KEY AUTOINCREMENT," + 
							"msgId text NOT NULL," + 
							"name1 text NOT NULL," + 
							"name2 text NOT NULL," + 
							"name3 text NOT NULL," + 
							"name4 text NOT NULL," + 
							"name5 text NOT NULL," + 
							"name6 text NOT NULL," + 
							"name7 text NOT NULL," + 
							"name8 text NOT NULL," + 
							"name9 text NOT NULL," + 
							"name10 text NOT NULL," + 
							"status integer NOT NULL DEFAULT 1," + 				// 1:普通 2:广播
							"times integer NOT NULL DEFAULT 0," + 
							"c1 integer DEFAULT 1," + 
							"c2 integer DEFAULT 1," + 
							"c3 integer DEFAULT 1," + 
							"c4 integer DEFAULT 1," + 
							"c5 integer DEFAULT 1," + 
							"c6 integer DEFAULT 1," + 
							"c7 integer DEFAULT 1," + 
							"c8 integer DEFAULT 1," + 
							"c9 integer DEFAULT 1," + 
							"myName text NOT NULL);");
					
					db.execSQL("CREATE TABLE IF NOT EXISTS t_at (" +
							"_id integer NOT NULL PRIMARY KEY AUTOINCREMENT," + 
							"atName text NOT NULL," + 
							"myName text NOT NULL);");
					
					db.execSQL("CREATE TABLE IF NOT EXISTS t_square (" +
							"_id integer NOT NULL PRIMARY KEY AUTOINCREMENT," + 
							"seq text NOT NULL," + 
							"fromName text NOT NULL," + 
							"type integer NOT NULL," + 
							"stime text NOT NULL," + 
							"content text NOT NULL," +
							"atNames text," + 
							"picPath text," + 
							"isAtMe integer NOT NULL DEFAULT 1);");
					
				// This adds the t_fg_msg table for databases at version 5.
				case 5:
					//圈圈牛游戏中的消息实体
					db.execSQL("CREATE TABLE IF NOT EXISTS t_fg_msg (" +
							"msgId text," + 
							"gameId text," + 
							"myName text," + 
							"status integer);");
				// This empties t_square but keeps the table. Because of the fall-through, it runs
				// for every upgrade from versions 1 to 6, after case 4 has made sure the table
				// exists.
				case 6:
					db.delete("t_square", null, null);
				}
				
				// This commits every step that ran in the switch as one unit.
				db.setTransactionSuccessful();
				db.endTransaction();
			}
		}
	}
}
