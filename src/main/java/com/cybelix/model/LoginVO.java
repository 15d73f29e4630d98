/*
 * Keeps saved login records in the SQLite table t_login, keyed by name plus login type, together
 * with token data and its expiry. add upserts a record, and update, updatePwd and updateToken
 * rewrite columns through where clauses built as text. Expiry is stored as an absolute millisecond
 * time, computed as the current time plus exp_value seconds, and isExpOver checks such a value
 * against a 24-minute margin.
 */
package com.cybelix.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.cybelix.db.DbManager;

import java.util.ArrayList;
import java.util.List;

public class LoginVO {

	public final static String TABLE_NAME = "t_login";
	
	/**
	 * dealGet reads columns by position, so this order must match its 14 reads.
	 */
	public final static String CREATE_TABLE_SQL = "CREATE TABLE IF NOT EXISTS "
			+ TABLE_NAME
			+ " ("
			+ "_id integer NOT NULL PRIMARY KEY AUTOINCREMENT,"
			+ "name text DEFAULT '',"
			+ "pwd text DEFAULT '',"
			+ "type integer DEFAULT 1," //参照下面
			
			+ "openid text DEFAULT '',"
			+ "token text DEFAULT '',"
			+ "exp_time text DEFAULT '',"
			+ "exp_value text DEFAULT '',"
			+ "refresh_token text DEFAULT '',"
			
			+ "data1 text DEFAULT '',"
			+ "data2 text DEFAULT '',"
			+ "data3 text DEFAULT '',"
			+ "data4 text DEFAULT '',"
			+ "data5 text DEFAULT '');";

	public final static int TYPE_OWN = 1;  // 自有账号
	public final static int TYPE_QQ = 2;   // QQ登陆

	private int _id;
	private String name = "";            //用户名字
	private String pwd = "";             //用户密码
	private int type = TYPE_OWN;         //登陆方式
	private String openid = "";          //openid
	private String token = "";           //token
	/**
	 * Holds an absolute expiry in epoch milliseconds, stored as text; exp_value holds the token
	 * lifetime in seconds.
	 */
	private String exp_time = "0";       //token失效时间
	private String exp_value = "0";      //秒
	private String refresh_token = "";   //刷新Token
	private String data1 = "";           
	private String data2 = "";
	private String data3 = "";
	private String data4 = "";
	private String data5 = "";
	
	private static LoginVO dealGet(Cursor p){
		// Maps the cursor's current row in CREATE_TABLE_SQL column order; the caller positions and
		// closes the cursor.
		LoginVO vo = new LoginVO();
		int index = 0;
		vo.set_id(p.getInt(index++));
		vo.setName(p.getString(index++));
		vo.setPwd(p.getString(index++));
		vo.setType(p.getInt(index++));
		vo.setOpenid(p.getString(index++));
		vo.setToken(p.getString(index++));
		vo.setExp_time(p.getString(index++));
		vo.setExp_value(p.getString(index++));
		vo.setRefresh_token(p.getString(index++));
		vo.setData1(p.getString(index++));
		vo.setData2(p.getString(index++));
		vo.setData3(p.getString(index++));
		vo.setData4(p.getString(index++));
		vo.setData5(p.getString(index++));
		return vo;
	}
	
	//转义单引号，用于拼接的SQL条件
	private static String escape(String value){
		// Doubles single quotes, so O'Neil becomes O''Neil; null is returned unchanged.
		return value == null ? null : value.replace("'", "''");
	}
	
	public static List<LoginVO> getLoginVOByType(int type){
		String sql = "select * from " + TABLE_NAME + " where type=?";
		SQLiteDatabase db = DbManager.getInstance().getMyDb();
		
		Cursor p = db.rawQuery(sql, new String[] { "" + type });
		List<LoginVO> list = new ArrayList<LoginVO>();
		
		p.moveToFirst();
		while(!p.isAfterLast()){
			list.add(dealGet(p));
			p.moveToNext();
		}
		
		p.close();
		
		return list;
	}
	
	public static List<LoginVO> getAllPwd(){
		// Distinct name and password pairs; only those two fields are filled, and the rest keep
		// their defaults.
		String sql = "select distinct name, pwd from " + TABLE_NAME;
		SQLiteDatabase db = DbManager.getInstance().getMyDb();
		
		Cursor p = db.rawQuery(sql, null);
		List<LoginVO> list = new ArrayList<LoginVO>();
		
		p.moveToFirst();
		while(!p.isAfterLast()){
			LoginVO vo = new LoginVO();
			vo.setName(p.getString(0));
			vo.setPwd(p.getString(1));
			list.add(vo);
			p.moveToNext();
		}
		
		p.close();
		
		return list;
	}
	
	public static List<LoginVO> getLoginVOByName(String name){
		String sql = "select * from " + TABLE_NAME + " where name=?";
		SQLiteDatabase db = DbManager.getInstance().getMyDb();
		
		Cursor p = db.rawQuery(sql, new String[] { name });
		List<LoginVO> list = new ArrayList<LoginVO>();
		
		p.moveToFirst();
		while(!p.isAfterLast()){
			list.add(dealGet(p));
			p.moveToNext();
		}
		
		p.close();
		
		return list;
	}
	
	public static LoginVO getLoginVOByNameAndType(String name, int type){
		String sql = "select * from " + TABLE_NAME + " where name=? and type=?";
		SQLiteDatabase db = DbManager.getInstance().getMyDb();
		LoginVO vo = null;
		
		Cursor p = db.rawQuery(sql, new String[] { name, "" + type });
		
		p.moveToFirst();
		// No match gives null; with several matches only the first row is returned.
		if(p.isAfterLast()){
			p.close();
			return null;
		}
		
		vo = dealGet(p);
		p.close();
		
		return vo;
	}
	
	public static boolean isExpOver(String exp){
		
		// exp must be a decimal integer string, or parseLong throws. With exp = now + 1,000,000 ms
		// the remainder is under 1000*60*24 = 1,440,000 ms, so it counts as expired; a time
		// already past is expired too.
		long l_exp = Long.parseLong(exp);
		
		//距失效时间不足24分钟则算失效
		return (l_exp - System.currentTimeMillis() < 1000 * 60 * 24);
	}
	
	public static void updatePwd(String name, String pwd){
		ContentValues args = new ContentValues();
		args.put("pwd", pwd);
		// Changes the password on every row with this name, whatever the type.
		DbManager.getInstance().updateValues(TABLE_NAME, args, "name='" + escape(name) + "'");
		
	}
	
	public static void updateToken(String token, String refresh_token, String exp_value, String name, int type){
		//计算失效时间
		long l_exp_value = Long.parseLong(exp_value);
		// exp_value is in seconds: a value of "3600" read at time T stores exp_time T + 3,600,000
		// ms; a non-numeric value makes parseLong throw before anything is written.
		long exp_time = System.currentTimeMillis() + 1000 * l_exp_value;
		
		//记录到数据库
		ContentValues args = new ContentValues();
		args.put("token", token);
		args.put("refresh_token", refresh_token);
		args.put("exp_time", exp_time + "");
		args.put("exp_value", l_exp_value + "");
		
		// Updates only the row or rows matching both name and type.
		DbManager.getInstance().updateValues(TABLE_NAME, args, "name='" + escape(name) + "' and type=" + type);
	}
	
	public static boolean isExist(String name, int type){
		String sql = "select count(name) from " + TABLE_NAME + " where name=? and type=?";
		SQLiteDatabase db = DbManager.getInstance().getMyDb();
		
		Cursor p = db.rawQuery(sql, new String[]{ name, "" + type });
		
		p.moveToFirst();
		if(p.isAfterLast()){
			p.close();
			return false;
		}
		
		int count = p.getInt(0);
		
		p.close();
		
		return count > 0;
	}
	
	public static void add(LoginVO vo) {
		
		// Upsert on name and type; both branches recompute exp_time from the current time and
		// exp_value.
		if(isExist(vo.getName(), vo.getType())){
			update(vo);
		}
		else{
			//计算失效时间
			long exp_value = Long.parseLong(vo.getExp_value());
			long exp_time = System.currentTimeMillis() + 1000 * exp_value;
			
			ContentValues args = new ContentValues();
			args.put("name", vo.getName());
			args.put("pwd", vo.getPwd());
			args.put("type", vo.getType());
			
			args.put("openid", vo.getOpenid());
			args.put("token", vo.getToken());
			args.put("exp_time", exp_time + "");
			args.put("exp_value", exp_value + "");
			args.put("refresh_token", vo.getRefresh_token());
			
			args.put("data1", vo.getData1());
			args.put("data2", vo.getData2());
			args.put("data3", vo.getData3());
			args.put("data4", vo.getData4());
			args.put("data5", vo.getData5());
			
			DbManager.getInstance().insertValues(TABLE_NAME, args);
		}
	}
	
	public static void update(LoginVO vo){
		//计算失效时间
		long exp_value = Long.parseLong(vo.getExp_value());
		// exp_time is recomputed from now on every update, so writing back a record that was read
		// earlier pushes its expiry forward.
		long exp_time = System.currentTimeMillis() + 1000 * exp_value;
		
		ContentValues args = new ContentValues();
		
		args.put("name", vo.getName());
		args.put("pwd", vo.getPwd());
		args.put("type", vo.getType());
		
		args.put("openid", vo.getOpenid());
		args.put("token", vo.getToken());
		args.put("exp_time", exp_time + "");
		args.put("exp_value", exp_value + "");
		args.put("refresh_token", vo.getRefresh_token());
		
		args.put("data1", vo.getData1());
		args.put("data2", vo.getData2());
		args.put("data3", vo.getData3());
		args.put("data4", vo.getData4());
		args.put("data5", vo.getData5());
		
		// Every column is rewritten, including name and type, which are also the match keys.
		DbManager.getInstance().updateValues(TABLE_NAME, args, "name='" + escape(vo.getName()) + "' and type=" + vo.getType());
	}

	public int get_id() {
		return _id;
	}

	public void set_id(int _id) {
		this._id = _id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPwd() {
		return pwd;
	}

	public void setPwd(String pwd) {
		this.pwd = pwd;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getOpenid() {
		return openid;
	}

	public void setOpenid(String openid) {
		this.openid = openid;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getExp_time() {
		return exp_time;
	}

	public void setExp_time(String exp_time) {
		this.exp_time = exp_time;
	}

	public String getExp_value() {
		return exp_value;
	}

	public void setExp_value(String exp_value) {
		this.exp_value = exp_value;
	}

	public String getRefresh_token() {
		return refresh_token;
	}

	public void setRefresh_token(String refresh_token) {
		this.refresh_token = refresh_token;
	}

	public String getData1() {
		return data1;
	}

	public void setData1(String data1) {
		this.data1 = data1;
	}

	public String getData2() {
		return data2;
	}

	public void setData2(String data2) {
		this.data2 = data2;
	}

	public String getData3() {
		return data3;
	}

	public void setData3(String data3) {
		this.data3 = data3;
	}

	public String getData4() {
		return data4;
	}

	public void setData4(String data4) {
		this.data4 = data4;
	}

	public String getData5() {
		return data5;
	}

	public void setData5(String data5) {
		this.data5 = data5;
	}

}
