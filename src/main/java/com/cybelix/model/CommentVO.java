/*
 * Local store for news comments in t_comment; the class is both a static data-access helper and a
 * plain value object. addComment inserts a row only when isCommentIdExist finds no row with that
 * commentId. Reads go through getList, which maps columns by position. The per-user queries filter
 * through t_userNewsComment, whose pid column holds the comment ids belonging to a myName.
 */
package com.cybelix.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.cybelix.db.DbManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 评论类，存于t_comment。name为动态主人，srcName为评论者，destName为被回复者。
 * commentType 1:文字 2:语音（commentContent为本地语音文件路径）
 */
public class CommentVO {

	public static final String TABLE_NAME_COMMENT = "t_comment";

	/**
	 * Row id assigned by the database; getList fills it, and addComment never writes it.
	 */
	private int _id;
	private String newsId;
	private String commentId;
	private int commentType;
	private String commentContent;
	private String commentTime;
	private String name;
	private String srcName;
	private String destName;

	/**
	 * 评论是否已经保存
	 */
	public static boolean isCommentIdExist(String commentId) {
		// count() always returns exactly one row, so moveToFirst and getInt(0) are valid even when
		// nothing matches.
		Cursor cursor = DbManager.getInstance().getMyDb().rawQuery(
				"select count(commentId) from " + TABLE_NAME_COMMENT + " where commentId=?",
				new String[] { commentId });
		cursor.moveToFirst();
		int count = cursor.getInt(0);
		cursor.close();
		return count > 0;
	}

	/**
	 * 插入一条评论，同一commentId只保存一次。NOT NULL的列为null时写入""。
	 */
	public static void addComment(CommentVO comment) {
		// A duplicate returns silently, so a second comment with the same id never overwrites the
		// stored one.
		if (isCommentIdExist(comment.getCommentId())) {
			return;
		}
		ContentValues values = new ContentValues();
		values.put("newsId", notNull(comment.getNewsId()));
		// commentId isn't passed through notNull, so it is stored exactly as given.
		values.put("commentId", comment.getCommentId());
		values.put("commentType", comment.getCommentType());
		values.put("commentContent", notNull(comment.getCommentContent()));
		values.put("commentTime", notNull(comment.getCommentTime()));
		values.put("name", notNull(comment.getName()));
		values.put("srcName", notNull(comment.getSrcName()));
		values.put("destName", notNull(comment.getDestName()));
		DbManager.getInstance().insertValues(TABLE_NAME_COMMENT, values);
	}

	/**
	 * Maps null to "", so the NOT NULL columns accept the row.
	 */
	private static String notNull(String value) {
		return value == null ? "" : value;
	}

	/**
	 * 根据评论id获取评论，没有时返回null
	 */
	public static CommentVO getComment(String commentId) {
		// An empty result gives null; otherwise the first row is returned.
		List<CommentVO> list = getList("select * from " + TABLE_NAME_COMMENT + " where commentId=?",
				new String[] { commentId });
		return list.size() == 0 ? null : list.get(0);
	}

	/**
	 * 某用户本地保存的某条动态的评论数（评论经t_userNewsComment归属于myName）
	 */
	public static int getCountByName(String newsId, String myName) {
		// For example, if comments c1 and c2 belong to news n but only c1 is listed for myName "a"
		// in t_userNewsComment, the count is 1.
		Cursor cursor = DbManager.getInstance().getMyDb().rawQuery(
				"select count(c._id) from " + TABLE_NAME_COMMENT + " c where c.newsId=? and c.commentId in "
						+ "(select pid from t_userNewsComment where myName=?)",
				new String[] { newsId, myName });
		cursor.moveToFirst();
		int count = cursor.getInt(0);
		cursor.close();
		return count;
	}

	/**
	 * 某用户本地保存的某条动态的评论，按保存先后排列
	 */
	public static List<CommentVO> getListByName(String newsId, String myName) {
		// Ordering by _id returns comments in insertion order.
		return getList("select * from " + TABLE_NAME_COMMENT + " where newsId=? and commentId in "
				+ "(select pid from t_userNewsComment where myName=?) order by _id",
				new String[] { newsId, myName });
	}

	/**
	 * 删除某条动态的全部评论
	 */
	public static void deleteByNewsId(String newsId) {
		// Filters only on newsId, so it removes the rows for every user.
		DbManager.getInstance().getMyDb().delete(TABLE_NAME_COMMENT, "newsId=?", new String[] { newsId });
	}

	/**
	 * 列序号与DbManager中t_comment的定义一致：_id, newsId, commentId, commentType, commentContent,
	 * commentTime, name, srcName, destName
	 */
	private static List<CommentVO> getList(String sql, String[] args) {
		// Column indices are fixed, so reordering the t_comment columns or selecting fewer columns
		// would misread fields; every caller uses select *.
		Cursor cursor = DbManager.getInstance().getMyDb().rawQuery(sql, args);
		List<CommentVO> list = new ArrayList<CommentVO>();
		// On an empty result isAfterLast is already true, so the loop is skipped and an empty list
		// is returned.
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			CommentVO vo = new CommentVO();
			vo.set_id(cursor.getInt(0));
			vo.setNewsId(cursor.getString(1));
			vo.setCommentId(cursor.getString(2));
			vo.setCommentType(cursor.getInt(3));
			vo.setCommentContent(cursor.getString(4));
			vo.setCommentTime(cursor.getString(5));
			vo.setName(cursor.getString(6));
			vo.setSrcName(cursor.getString(7));
			vo.setDestName(cursor.getString(8));
			list.add(vo);
			cursor.moveToNext();
		}
		cursor.close();
		return list;
	}

	public int get_id() {
		return _id;
	}

	public void set_id(int _id) {
		this._id = _id;
	}

	public String getNewsId() {
		return newsId;
	}

	public void setNewsId(String newsId) {
		this.newsId = newsId;
	}

	public String getCommentId() {
		return commentId;
	}

	public void setCommentId(String commentId) {
		this.commentId = commentId;
	}

	public int getCommentType() {
		return commentType;
	}

	public void setCommentType(int commentType) {
		this.commentType = commentType;
	}

	public String getCommentContent() {
		return commentContent;
	}

	public void setCommentContent(String commentContent) {
		this.commentContent = commentContent;
	}

	public String getCommentTime() {
		return commentTime;
	}

	public void setCommentTime(String commentTime) {
		this.commentTime = commentTime;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSrcName() {
		return srcName;
	}

	public void setSrcName(String srcName) {
		this.srcName = srcName;
	}

	public String getDestName() {
		return destName;
	}

	public void setDestName(String destName) {
		this.destName = destName;
	}
}
