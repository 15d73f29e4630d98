/*
 * Decodes the reply to GetCommentRequest under command 74,12. The reply holds a status byte, the
 * echoed publisher name and news id, and a four-byte count, followed by that many comment records,
 * each rebuilt as a Comment and appended in wire order. A single OffSet cursor runs through every
 * read, so the read order in readBody must match the server's layout field for field. writeBody
 * returns null, and only readBody fills this object.
 */
package com.cybelix.net.messages;

import com.ixvolin.net.message.BaseMessage;
import com.ixvolin.util.NetBits;
import com.ixvolin.util.OffSet;
import com.cybelix.constant.Constant;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 
 * <p>Description:	一条舆情的全部评论（命令字 74,12），按发表先后
 *	ret			int			1：没有评论；2：有评论：1字节
 *	name		String		发布该舆情的用户名（同请求）：1字节长度 + 字节（STRING_MSG_FORMAT）
 *	newsId		String		舆情id（同请求）：1字节长度 + 字节（STRING_MSG_FORMAT）
 *	count		int			评论条数（ret 为1时为0）：4字节
 *	以下六项重复 count 次：
 *	commentId	String		评论id：1字节长度 + 字节（STRING_MSG_FORMAT）
 *	srcName		String		评论者的用户名：1字节长度 + 字节（STRING_MSG_FORMAT）
 *	destName	String		对谁说的用户名（发表评论时 SendCommentRequest 的 destName）：1字节长度 + 字节（STRING_MSG_FORMAT）
 *	time		String		发表时间，"年/月/日/时/分"，如 "2013/5/8/9/7"：1字节长度 + 字节（STRING_MSG_FORMAT）
 *	type		int			1：文字；2：语音：1字节
 *	content		String		文字内容，语音时为语音文件的下载地址：4字节长度 + 字节（STRING_MSG_FORMAT）
 * 
 */
public class GetCommentResponse extends BaseMessage {

	public static final String ID = "74,12";

	/**
	 * For ret, RET_NONE means there are no comments and the count is 0, while RET_HAS means
	 * records follow.
	 */
	public static final int RET_NONE = 1;
	public static final int RET_HAS = 2;

	private int ret;
	private String name;
	private String newsId;
	/**
	 * Replaced with a new list on every readBody call, and null before the first one.
	 */
	private List<Comment> commentList;

	public GetCommentResponse() {
		super(ID);
	}

	@Override
	public void readBody(byte[] body) throws IOException {
		OffSet off = new OffSet(0);
		ret = NetBits.getInt1(body, off);
		// Java evaluates the getInt1 argument before readString runs, so the cursor moves past the
		// one-byte length prefix and then over exactly that many payload bytes.
		name = readString(body, off, NetBits.getInt1(body, off));
		newsId = readString(body, off, NetBits.getInt1(body, off));
		int count = NetBits.getInt(body, off);
		commentList = new ArrayList<Comment>();
		// The loop goes by count alone, not by ret, and a count of 0 yields an empty list.
		for (int i = 0; i < count; i++) {
			Comment comment = new Comment();
			comment.setCommentId(readString(body, off, NetBits.getInt1(body, off)));
			comment.setSrcName(readString(body, off, NetBits.getInt1(body, off)));
			comment.setDestName(readString(body, off, NetBits.getInt1(body, off)));
			comment.setTime(readString(body, off, NetBits.getInt1(body, off)));
			comment.setType(NetBits.getInt1(body, off));
			// content alone has a four-byte length prefix, and reading it with getInt1 would shift
			// the cursor and misread every later record.
			comment.setContent(readString(body, off, NetBits.getInt(body, off)));
			commentList.add(comment);
		}
	}

	/**
	 * new String with a charset name throws UnsupportedEncodingException, which is an IOException,
	 * if Constant.STRING_MSG_FORMAT is not a known charset, and readBody passes it on.
	 */
	private static String readString(byte[] body, OffSet off, int len) throws IOException {
		return new String(NetBits.getBytes(body, off, len), Constant.STRING_MSG_FORMAT);
	}

	/**
	 * 一条评论
	 */
	public static class Comment {
		private String commentId;
		private String srcName;
		private String destName;
		private String time;
		/**
		 * 1 marks text and 2 marks voice, and for voice the content field holds the file's
		 * download address instead of text.
		 */
		private int type;
		private String content;

		public String getCommentId() {
			return commentId;
		}

		public void setCommentId(String commentId) {
			this.commentId = commentId;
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

		public String getTime() {
			return time;
		}

		public void setTime(String time) {
			this.time = time;
		}

		public int getType() {
			return type;
		}

		public void setType(int type) {
			this.type = type;
		}

		public String getContent() {
			return content;
		}

		public void setContent(String content) {
			this.content = content;
		}
	}

	@Override
	public byte[] writeBody() {
		return null;
	}

	public int getRet() {
		return ret;
	}

	public void setRet(int ret) {
		this.ret = ret;
	}

	@Override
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

	/**
	 * Returns the field itself, not a copy.
	 */
	public List<Comment> getCommentList() {
		return commentList;
	}
}
