/*
 * Persists news posts in the SQLite table t_news and links each to picture rows in t_picture
 * through the news id. addNews inserts a post only when isNewsIdExist finds no row with the same
 * newsId, then passes each picture to PictureVO.addPicture; readers rebuild posts by column
 * position and attach pictures with PictureVO.getPicList(newsId). commentCount and isShowAll are
 * not columns, so they live only on the in-memory object and are 0 and false after a read.
 */
package com.cybelix.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.cybelix.db.DbManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 动态类
 * 
 */
public class NewsVO {

	public static final String TABLE_NAME_NEWS = "t_news";
	/**
	 * Reads map columns by position in this order (_id, newsId, newsType, newsContent, newsTime,
	 * name), so changing it means changing the cursor indices too.
	 */
	public static final String CREATE_TABLE_NEWS = "CREATE TABLE IF NOT EXISTS "
			+ TABLE_NAME_NEWS
			+ " (_id integer NOT NULL PRIMARY KEY AUTOINCREMENT,"
			+ "newsId text NOT NULL,"
			+ "newsType integer NOT NULL,"
			+ "newsContent text NOT NULL,"
			+ "newsTime text NOT NULL,"
			+ "name text NOT NULL"
			+ ");";

	public static final int NEWS_TYPE_TEXT = 1;
	public static final int NEWS_TYPE_AUDIO = 2;

	private static final String TAG="=====NewsVO=====";
	private int _id;
	private String name;
	private String newsId;
	private int newsType;
	private String newsContent;
	private String newsTime;

	/**
	 * Filled on read from t_picture rows whose pid equals this post's newsId.
	 */
	private List<PictureVO> picUriList;
	
	private int commentCount;
	
	private boolean isShowAll = false;	//是否显示全部内容


	/**
	 * 判断动态是否已经保存
	 * 
	 * @param newsId
	 */
	public static boolean isNewsIdExist(String newsId) {
		// count(newsId) returns one row; a count above zero means at least one post with that id
		// is stored.
		String querySql = "select count(newsId) from " + TABLE_NAME_NEWS
				+ " where newsId=?";
		String[] params = new String[1];
		params[0] = newsId;
		Cursor cursor = DbManager.getInstance().getMyDb()
				.rawQuery(querySql, params);
		cursor.moveToFirst();
		if (cursor.isAfterLast()) {
			cursor.close();
			return false;
		} else {
			int result = cursor.getInt(0);
			cursor.close();
			if(result>0){
				return true;
			}else{
				return false;
			}
		}
	}

	/**
	 * 获得一位用户的所有的动态
	 * 
	 * @param name
	 * @return
	 */
	public static List<NewsVO> getAllByName(String name) {
		// Newest inserted posts come first; each row triggers one extra picture query while this
		// cursor is still open.
		String querySql = "select * from " + TABLE_NAME_NEWS
				+ " where name=? order by _id desc";
		String[] params = new String[1];
		params[0] = name;
		Cursor cursor = DbManager.getInstance().getMyDb()
				.rawQuery(querySql, params);
		List<NewsVO> newsList = new ArrayList<NewsVO>();
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			NewsVO news = new NewsVO();
			news.set_id(cursor.getInt(0));
			news.setNewsId(cursor.getString(1));
			news.setNewsType(cursor.getInt(2));
			news.setNewsContent(cursor.getString(3));
			news.setNewsTime(cursor.getString(4));
			news.setName(cursor.getString(5));
			List<PictureVO> picList = PictureVO.getPicList(news.getNewsId());
			news.setPicUriList(picList);
			newsList.add(news);
			cursor.moveToNext();
		}
		cursor.close();
		return newsList;
	}

	/**
	 * 插入一条动态
	 * 
	 * @param news
	 */
	public static void addNews(NewsVO news) {
		// A duplicate newsId skips the whole insert, pictures included. The picture list must be
		// non-null, since the loop iterates it without a check, and each picture's pid must equal
		// newsId for getAllByName and getNewsWithOutCommentCount to find it.
		if (!isNewsIdExist(news.getNewsId())) {
			ContentValues newsValues = new ContentValues();
			newsValues.put("name", news.getName());
			newsValues.put("newsId", news.getNewsId());
			newsValues.put("newsType", news.getNewsType());
			newsValues.put("newsContent", news.getNewsContent());
			newsValues.put("newsTime", news.getNewsTime());
			DbManager.getInstance().insertValues(TABLE_NAME_NEWS, newsValues);
			for (PictureVO pic : news.getPicUriList()) {
				PictureVO.addPicture(pic);
			}
		}
	}

	/**
	 * 删除一条动态
	 */
	public static void deleteNews(String newsId) {
		// Only the t_news row is removed; picture rows keyed by this newsId stay in t_picture.
		DbManager.getInstance().getMyDb()
				.delete(TABLE_NAME_NEWS, "newsId=?", new String[] { newsId });
	}
	
	/**
	 * 根据newsId获取一条动态
	 * @param newsId
	 * @return
	 */
	public static NewsVO getNewsWithOutCommentCount(String newsId){
		String querySql = "select * from " + TABLE_NAME_NEWS
				+ " where newsId=?";
		String[] params = new String[1];
		params[0] = newsId;
		Cursor cursor = DbManager.getInstance().getMyDb()
				.rawQuery(querySql, params);
		// Returns null when no post has this newsId; if several rows share it, only the first one
		// returned is used, and commentCount stays 0.
		cursor.moveToFirst();
		if (cursor.isAfterLast()) {
			cursor.close();
			return null;
		} else {
			NewsVO news = new NewsVO();
			news.set_id(cursor.getInt(0));
			news.setNewsId(cursor.getString(1));
			news.setNewsType(cursor.getInt(2));
			news.setNewsContent(cursor.getString(3));
			news.setNewsTime(cursor.getString(4));
			news.setName(cursor.getString(5));
			// The news cursor is closed before the picture query runs, so only one cursor is open
			// at a time here.
			cursor.close();
			news.setPicUriList(PictureVO.getPicList(newsId));
			return news;
		}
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

	public String getNewsId() {
		return newsId;
	}

	public void setNewsId(String newsId) {
		this.newsId = newsId;
	}

	public int getNewsType() {
		return newsType;
	}

	public void setNewsType(int newsType) {
		this.newsType = newsType;
	}

	public String getNewsContent() {
		return newsContent;
	}

	public void setNewsContent(String newsContent) {
		this.newsContent = newsContent;
	}

	public String getNewsTime() {
		return newsTime;
	}

	public void setNewsTime(String newsTime) {
		this.newsTime = newsTime;
	}

	public List<PictureVO> getPicUriList() {
		return picUriList;
	}

	public void setPicUriList(List<PictureVO> picUriList) {
		this.picUriList = picUriList;
	}

	public int getCommentCount() {
		return commentCount;
	}

	public void setCommentCount(int commentCount) {
		this.commentCount = commentCount;
	}

	public boolean isShowAll() {
		return isShowAll;
	}

	public void setShowAll(boolean isShowAll) {
		this.isShowAll = isShowAll;
	}
}
