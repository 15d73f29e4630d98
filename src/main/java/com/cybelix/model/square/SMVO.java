/*
 * Keeps square messages in the local SQLite table t_square and turns stored rows into objects
 * ready for display. Static methods count, insert, query and delete rows through DbManager.
 * getVOBySeq and getList map each row's columns by position into setters and then call
 * initTextContent, which builds the SpannableString shown for the message. Text messages get
 * expression images and clickable @mentions that open a profile screen, and finger-guessing
 * messages get a GIF picked by the stakes. add inserts a message only when its seq is not already
 * stored.
 */
package com.cybelix.model.square;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.View;

import com.ralrilia.util.DateTimeConvertUtil;
import com.ralrilia.util.ExpressionUtil;
import com.cybelix.activitys.setting.PersonalInfoActivity;
import com.cybelix.activitys.users.UserDetailActivity;
import com.cybelix.db.DbManager;
import com.cybelix.model.UserInfoVO;
import com.cybelix.model.fg.FGSquareVO;
import com.cybelix.services.ConnectionService;
import com.ixreria.application.MyApp;
import com.ixreria.util.widget.GifSpan;
import com.ixreria.util.widget.RecyclingGifDrawable;

import java.io.IOException;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class SMVO {
	public static final String TABLE_NAME = "t_square";
	/**
	 * Column order matters: getVOBySeq and getList read by index (_id=0 through isAtMe=8), so
	 * reordering columns breaks both. The isAtMe default of 1 equals AT_ME_FALSE.
	 */
	public static final String CREATE_TABLE_SQL=
			"CREATE TABLE IF NOT EXISTS "+TABLE_NAME+
			" (_id integer NOT NULL PRIMARY KEY AUTOINCREMENT," +
			"seq text NOT NULL," +
			"fromName text NOT NULL," +
			"type integer NOT NULL," +
			"stime text NOT NULL," +
			"content text NOT NULL," +
			"atNames text," +
			"picPath text," +
			"isAtMe integer NOT NULL DEFAULT 1" +
			");";
	
	/**
	 * Values of the type column; initTextContent picks how to render a message from these.
	 */
	public static final int TYPE_USER_TEXT = 1;
	public static final int TYPE_USER_PIC = 2;
	public static final int TYPE_SYS_TEXT = 10;
	public static final int TYPE_FINGER_GUESSING = 44;
	/**
	 * Stored values are 1 and 2, so the column default of 1 means "not at me"; a new object's int
	 * 0 matches neither, and isAtMe() reports false for it.
	 */
	public static final int AT_ME_FALSE = 1;
	public static final int AT_ME_TRUE = 2;
	
    /**
     * seq is stored as text, so it is compared with the decimal string of the argument. Returns
     * true when at least one row has it, and false when the cursor has no row.
     */
    public static boolean isExists(long seq) {
        String sql = "select count(_id) from "+TABLE_NAME+" where seq=?";
        Cursor c = DbManager.getInstance().getMyDb().rawQuery(sql,new String[]{""+seq});
        c.moveToFirst();
        boolean result=false;
        if(c.isAfterLast()){
        	c.close();
        }else{
        	int count = c.getInt(0);
        	c.close();
        	if(count>0){
        		result=true;
        	}
        }
        return result;
    }
    
    /**
     * The window runs from 00:00:00 to 23:59:59 of the current local day. Milliseconds are not
     * reset, so both ends keep the current millisecond. Both bounds are strict. stime is text and
     * the parameters are bound as strings, so the comparison is textual; it matches numeric order
     * only while every timestamp has the same number of digits.
     */
    public static int getMySendCountToday(String myName) {
        Calendar currentDate = Calendar.getInstance();
        currentDate.set(Calendar.HOUR_OF_DAY, 0);
        currentDate.set(Calendar.MINUTE, 0);
        currentDate.set(Calendar.SECOND, 0);
        long dBegin = currentDate.getTimeInMillis();
        
        currentDate.set(Calendar.HOUR_OF_DAY, 23);
        currentDate.set(Calendar.MINUTE, 59);
        currentDate.set(Calendar.SECOND, 59);
        long dEnd = currentDate.getTimeInMillis();
        
        String sql = "select count(*) from "+TABLE_NAME+" where fromName=? and stime>? and stime<?";
        Cursor c = DbManager.getInstance().getMyDb().rawQuery(sql,new String[]{myName,""+dBegin,""+dEnd});
        c.moveToFirst();
        int result=0;
        if(c.isAfterLast()){
        	c.close();
        }else{
        	result = c.getInt(0);
        	c.close();
        }
        return result;
    }
	
    /**
     * On a duplicate seq, the stored row is loaded and returned, and the passed object's fields
     * are dropped. Otherwise picPath is written only for TYPE_USER_PIC, and isAtMe is computed
     * before the insert. initTextContent runs afterwards so the returned object carries its
     * spannable text.
     */
    public static SMVO add(SMVO notice) {
    	if(isExists(notice.getSeq())){
    		notice = getVOBySeq(notice.getSeq());
    	}else{
    		ContentValues args = new ContentValues();
    		args.put("seq", ""+notice.getSeq());
    		args.put("fromName", notice.getFromName());
    		args.put("type", notice.getType());
    		args.put("stime", notice.getStime());
    		args.put("content", notice.getContent());
    		args.put("atNames", genAtNamesStr(notice.getAtNames()));
    		if(notice.getType()==TYPE_USER_PIC){
        		args.put("picPath", notice.getPicPath());
    		}
    		// Needs ConnectionService.myInfo() to be available, because the current user's name is
    		// looked up there.
    		notice.setIsAtMe(notice.isAtMeGetInt());
    		args.put("isAtMe", notice.getIsAtMe());
    		DbManager.getInstance().insertValues(TABLE_NAME, args);
    		notice.initTextContent();
    	}
    	return notice;
    }
    
    /**
     * Returns the seq of the row with the greatest stime, not the greatest seq. Returns 0 when the
     * table is empty.
     */
    public static long getLargestSeq() {
        String sql = "select seq from "+TABLE_NAME+" order by stime desc limit 0,1";
        Cursor c = DbManager.getInstance().getMyDb().rawQuery(sql,null);
        c.moveToFirst();
        long result=0;
        if(c.isAfterLast()){
        	c.close();
        }else{
        	result = Long.parseLong(c.getString(0));
        	c.close();
        }
        return result;
    }
    
    /**
     * Newest first, at most count rows.
     */
    public static List<SMVO> getRecentList(int count) {
        String sql = "select * from "+TABLE_NAME+" order by stime desc limit 0,?";
        return getList(sql,new String[]{""+count});
    }
    
    /**
     * System messages, oldest first.
     */
    public static List<SMVO> getSysList() {
        String sql = "select * from "+TABLE_NAME+" where type=? order by stime";
        return getList(sql,new String[]{""+TYPE_SYS_TEXT});
    }
    
    /**
     * A substring LIKE on the comma-joined names: a name that is part of a longer name also
     * matches, and % or _ inside myName act as wildcards.
     */
    public static List<SMVO> getAtList(String myName) {
        String sql = "select * from "+TABLE_NAME+" where atNames like ? order by stime";
        return getList(sql,new String[]{"%"+myName+"%"});
    }
    
    public static void deleteAllData() {
    	DbManager.getInstance().getMyDb().delete(TABLE_NAME, null, null);
    }
    
    public static SMVO getVOBySeq(long seq){
        String sql = "select * from "+TABLE_NAME+" where seq=?";
        Cursor c = DbManager.getInstance().getMyDb().rawQuery(sql,new String[]{""+seq});
        
        c.moveToFirst();
        SMVO result = null;
        if(c.isAfterLast()){
        	c.close();
        }else{
        	result = new SMVO();
        	result.set_id(c.getInt(0));
        	result.setSeq(Long.parseLong(c.getString(1)));
        	result.setFromName(c.getString(2));
        	result.setType(c.getInt(3));
        	result.setStime(c.getString(4));
        	result.setContent(c.getString(5));
        	result.setAtNames(genAtNamesList(c.getString(6)));
        	result.setPicPath(c.getString(7));
        	result.setIsAtMe(c.getInt(8));
        	result.initTextContent();
        	c.close();
        }
        return result;
    }
    
    /**
     * Reads columns by index, so the SQL must select every column in table order, as select *
     * does. An empty result gives an empty list.
     */
    public static List<SMVO> getList(String sql,String[] parms) {
        Cursor c = DbManager.getInstance().getMyDb().rawQuery(sql,parms);
        
        List<SMVO> list = new ArrayList<SMVO>();
        c.moveToFirst();
        while (!c.isAfterLast()) {
        	SMVO vo = new SMVO();
        	vo.set_id(c.getInt(0));
        	vo.setSeq(Long.parseLong(c.getString(1)));
        	vo.setFromName(c.getString(2));
        	vo.setType(c.getInt(3));
        	vo.setStime(c.getString(4));
        	vo.setContent(c.getString(5));
        	vo.setAtNames( genAtNamesList(c.getString(6)) );
        	vo.setPicPath(c.getString(7));
        	vo.setIsAtMe(c.getInt(8));
        	vo.initTextContent();
            list.add(vo);
            c.moveToNext();
        }
        c.close();
        return list;
    }
    
    /**
     * Joins names with commas and no trailing separator, so ["a","b"] becomes "a,b". A null or
     * empty list gives "".
     */
    public static String genAtNamesStr(List<String> list){
    	String names = "";
    	if(list!=null && list.size()!=0){
    		String name=null;
    		for(int i=0;i<list.size();i++){
    			name = list.get(i);
    			if(i==list.size()-1){
    				names+=name;
    			}else {
    				names+=name+",";
    			}
    		}
    	}
		return names;
    }
    
    /**
     * The inverse of genAtNamesStr: "a,b" becomes ["a","b"]. A null or "" input gives an empty
     * list, never null, which initTextContent's loop depends on.
     */
    public static List<String> genAtNamesList(String names){
    	List<String> list = new ArrayList<String>();

    	if(names!=null && !names.equals("")){
    		for(String name:names.split(",")){
    			list.add(name);
    		}
    	}
		return list;
    }
    
    public boolean isAtMe(){
    	return isAtMe==AT_ME_TRUE;
    }
    
    /**
     * Returns AT_ME_TRUE only when the current user's account name is one of atNames.
     */
    private int isAtMeGetInt(){
    	int atMeInt = AT_ME_FALSE;
    	if(atNames!=null && atNames.size()!=0 && 
    			atNames.contains(ConnectionService.myInfo().getName())){
    		atMeInt = AT_ME_TRUE;
    	}
    	return atMeInt;
    }
    
    /**
     * Sets spannableString according to type. For user and system text, atNames must be non-null;
     * the row-mapping paths always supply a list. Each mentioned account name is turned into "@"
     * plus its nickname, and only the first occurrence of that text in content gets a clickable
     * span. The span carries the account name, not the nickname.
     */
    public void initTextContent(){
    	if(type==TYPE_USER_TEXT||type==TYPE_SYS_TEXT){
        	// matches expression tags such as [smile]
        	String zhengze = "\\[[^\\]]+\\]";
            SpannableString ss = ExpressionUtil.getExpressionString(MyApp.getInstance(),content,zhengze); 
            
            String name=null;
            String atNick=null;
            int begin=-1;
            int end=-1;
            MyURLSpan mySpan=null;
            URLSpan us=null;
            for(int i=0;i<atNames.size();i++){
            	name = atNames.get(i);
            	atNick = "@"+UserInfoVO.getNickByName(name);
            	begin = content.indexOf(atNick);
            	if(begin!=-1){
            		end=begin+atNick.length();
            		// The URLSpan only carries the name; MyURLSpan receives the same string and
            		// handles the click.
            		us = new URLSpan(name);
            		mySpan = new MyURLSpan(us.getURL());
            		ss.setSpan(mySpan, begin, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            	}
            }
            spannableString = ss;
    	}else if(type==TYPE_FINGER_GUESSING){
    		fg = FGSquareVO.getFGSquareVO(content);
    		String desc = fg.getContentDesc();

    		spannableString = new SpannableString(desc);
    		RecyclingGifDrawable d=null;
			try {
				int stakes = fg.getStakes();
				if(stakes<=5000){
        			d = new RecyclingGifDrawable(MyApp.getInstance().getAssets(), "finger_guess_1.gif");
        		}else if(stakes<=10000){
        			d = new RecyclingGifDrawable(MyApp.getInstance().getAssets(),"finger_guess_2.gif");
        		}else{
        			d = new RecyclingGifDrawable(MyApp.getInstance().getAssets(),"finger_guess_3.gif");
        		}
			} catch (IOException e) {
				e.printStackTrace();
			}
    		if(d!=null){
    			GifSpan gifSpan = new GifSpan(d);
            	// The GIF span covers the placeholder text "[[/logoPlace]]" in the description.
            	int begin = desc.indexOf("[[/logoPlace]]");
        		int end = begin+"[[/logoPlace]]".length();
        		spannableString.setSpan(gifSpan, begin, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    		}
    	}else{
    		// Picture messages and any other type show content as plain text.
    		spannableString = new SpannableString(content);
    	}
    }
    
    /**
     * A non-static inner class, so onClick can call the enclosing instance's startActivityFromName
     * with the stored account name.
     */
    private class MyURLSpan extends ClickableSpan
    {
         private String mUrl;
         MyURLSpan(String url) {
              mUrl = url;
         }
         @Override
         public void onClick(View widget) {
              startActivityFromName(mUrl);
         }
    }
    
    /**
     * Tapping your own name opens PersonalInfoActivity. Any other name opens UserDetailActivity,
     * with the name passed as an extra. FLAG_ACTIVITY_NEW_TASK is added because the start comes
     * from the application context, not from an Activity.
     */
    private void startActivityFromName(String name){
    	if(name.equals(ConnectionService.myInfo().getName())){
    		Intent intent = new Intent(MyApp.getInstance(),PersonalInfoActivity.class);
    		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    		MyApp.getInstance().startActivity(intent);
    	}else{
    		Intent intent = new Intent(MyApp.getInstance(),UserDetailActivity.class);
    		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    		intent.putExtra("com.brisavo.name", name);
    		MyApp.getInstance().startActivity(intent);
    	}
    }
	
    /**
     * These fields mirror the table columns. isAtMe holds AT_ME_FALSE or AT_ME_TRUE.
     */
    private int _id;
    private long seq;
    private String fromName;
    private int type;
    private String stime;
    private String content;
    private List<String> atNames;
    private int isAtMe;
    private String picPath;
    
    /**
     * Derived fields that are not stored in the table: dateStr is set by setStime, spannableString
     * by initTextContent, and fg only for finger-guessing messages.
     */
    private String dateStr;
    private SpannableString spannableString;
    private FGSquareVO fg;
    
	public String getDateStr() {
		return dateStr;
	}
	
	public void setDateStr(String dateStr) {
		this.dateStr = dateStr;
	}
	
	public SpannableString getSpannableString() {
		return spannableString;
	}
	
	public void setSpannableString(SpannableString spannableString) {
		this.spannableString = spannableString;
	}

	public int get_id() {
		return _id;
	}
	
	public void set_id(int _id) {
		this._id = _id;
	}
	
	public long getSeq() {
		return seq;
	}
	
	public void setSeq(long seq) {
		this.seq = seq;
	}
	
	public String getFromName() {
		return fromName;
	}
	
	public void setFromName(String fromName) {
		this.fromName = fromName;
	}
	
	public int getType() {
		return type;
	}
	
	public void setType(int type) {
		this.type = type;
	}
	
	public String getStime() {
		return stime;
	}
	
	/**
	 * stime must be epoch milliseconds as a decimal string; it is parsed to derive dateStr, and a
	 * non-numeric value throws NumberFormatException. This also overwrites any dateStr set
	 * earlier.
	 */
	public void setStime(String stime) {
		this.stime = stime;
		this.dateStr = DateTimeConvertUtil.convertDateTime(new Date(Long.parseLong(stime)));
	}
	
	public String getContent() {
		return content;
	}
	
	public void setContent(String content) {
		this.content = content;
	}
	
	public List<String> getAtNames() {
		return atNames;
	}
	
	public void setAtNames(List<String> atNames) {
		this.atNames = atNames;
	}
	
	public int getIsAtMe() {
		return isAtMe;
	}
	
	public void setIsAtMe(int isAtMe) {
		this.isAtMe = isAtMe;
	}
	
	public String getPicPath() {
		return picPath;
	}
	
	public void setPicPath(String picPath) {
		this.picPath = picPath;
	}

	public FGSquareVO getFg() {
		return fg;
	}

	public void setFg(FGSquareVO fg) {
		this.fg = fg;
	}
}
