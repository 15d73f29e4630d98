package com.cybelix.services;

import android.content.ContentValues;
import android.database.Cursor;

import com.cybelix.db.DbManager;
import com.cybelix.model.CommentVO;
import com.cybelix.model.NewsVO;
import com.cybelix.model.PictureVO;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 好友圈的动态和评论。动态存于t_news，评论存于t_comment，t_userNewsComment记录它们属于哪个登录用户
 * (pid为newsId或commentId)，所以同一台设备上的不同用户各有自己的好友圈。
 */
public class UserNewsCommentManager {

	private static final String TABLE_NAME = "t_userNewsComment";

	/**
	 * 本进程里删除过的动态。服务器两分钟后才真正删除，这期间再加载时跳过它们
	 */
	private static final Set<String> deletedNews = Collections.synchronizedSet(new HashSet<String>());

	/**
	 * pid(动态或评论的id)是否已属于myName
	 */
	public static boolean isExist(String pid, String myName) {
		Cursor c = DbManager.getInstance().getMyDb().rawQuery(
				"select count(pid) from " + TABLE_NAME + " where pid=? and myName=?", new String[] { pid, myName });
		c.moveToFirst();
		int count = c.getInt(0);
		c.close();
		return count > 0;
	}

	private static void addRelation(String pid, String myName) {
		if (!isExist(pid, myName)) {
			ContentValues values = new ContentValues();
			values.put("myName", myName);
			values.put("pid", pid);
			DbManager.getInstance().insertValues(TABLE_NAME, values);
		}
	}

	/**
	 * 保存一条动态(连同图片)并归到myName的好友圈。news的图片列表不能为null
	 */
	public static void addNews(NewsVO news, String myName) {
		NewsVO.addNews(news);
		addRelation(news.getNewsId(), myName);
	}

	/**
	 * 保存一条评论并归到myName
	 */
	public static void addComment(CommentVO comment, String myName) {
		CommentVO.addComment(comment);
		addRelation(comment.getCommentId(), myName);
	}

	/**
	 * myName好友圈的全部动态，最新的在前，带图片和评论数
	 */
	public static List<NewsVO> getNewsList(String myName) {
		Cursor c = DbManager.getInstance().getMyDb().rawQuery(
				"select n.newsId from t_news n where n.newsId in (select pid from " + TABLE_NAME
						+ " where myName=?) order by n._id desc",
				new String[] { myName });
		List<String> ids = new ArrayList<String>();
		c.moveToFirst();
		while (!c.isAfterLast()) {
			ids.add(c.getString(0));
			c.moveToNext();
		}
		c.close();

		List<NewsVO> list = new ArrayList<NewsVO>();
		for (String newsId : ids) {
			NewsVO news = getNewsAndCommentCountByMyself(myName, newsId);
			if (news != null) {
				list.add(news);
			}
		}
		return list;
	}

	/**
	 * 一条动态连同myName保存的评论数，没有这条动态时返回null
	 */
	public static NewsVO getNewsAndCommentCountByMyself(String myName, String newsId) {
		NewsVO news = NewsVO.getNewsWithOutCommentCount(newsId);
		if (news != null) {
			news.setCommentCount(getCommentCount(myName, newsId));
		}
		return news;
	}

	public static int getCommentCount(String myName, String newsId) {
		return CommentVO.getCountByName(newsId, myName);
	}

	/**
	 * myName保存的某条动态的评论，先发的在前
	 */
	public static List<CommentVO> getCommnetList(String myName, String newsId) {
		return CommentVO.getListByName(newsId, myName);
	}

	/**
	 * 删除动态及其图片、评论和归属记录，并记下它已被删除
	 */
	public static void deleteNews(String newsId) {
		deletedNews.add(newsId);
		DbManager.getInstance().getMyDb().delete(TABLE_NAME,
				"pid=? or pid in (select commentId from t_comment where newsId=?)", new String[] { newsId, newsId });
		CommentVO.deleteByNewsId(newsId);
		for (PictureVO pic : PictureVO.getPicList(newsId)) {
			PictureVO.deletePicture(pic.getPicId());
		}
		NewsVO.deleteNews(newsId);
	}

	public static boolean isNewsDeleted(String newsId) {
		return deletedNews.contains(newsId);
	}
}
