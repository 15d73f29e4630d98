/*
 * Decodes the 74,10 reply that lists news items from followed users. The reply is a four-byte
 * count, then for each item the publisher name and the news id, both one-byte-length strings. Each
 * pair becomes a FriendNews in wire order, and that pair is what GetNewsByIdRequest and
 * GetCommentRequest take to fetch one item.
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
 * <p>Description:	好友（自己关注的人）的舆情id（命令字 74,10）
 *	count		int			舆情个数：4字节
 *	以下两项重复 count 次：
 *	name		String		发布者的用户名：1字节长度 + 字节（STRING_MSG_FORMAT）
 *	newsId		String		舆情id：1字节长度 + 字节（STRING_MSG_FORMAT）
 * 
 */
public class GetFriendNewsIdResponse extends BaseMessage {

	public static final String ID = "74,10";

	private List<FriendNews> list;

	public GetFriendNewsIdResponse() {
		super(ID);
	}

	@Override
	public void readBody(byte[] body) throws IOException {
		OffSet off = new OffSet(0);
		int count = NetBits.getInt(body, off);
		list = new ArrayList<FriendNews>();
		for (int i = 0; i < count; i++) {
			FriendNews news = new FriendNews();
			// The publisher name comes before the id in each pair, and because both fields share
			// one format, swapping these reads would mislabel every entry without any error.
			news.setName(new String(NetBits.getBytes(body, off, NetBits.getInt1(body, off)),
					Constant.STRING_MSG_FORMAT));
			news.setNewsId(new String(NetBits.getBytes(body, off, NetBits.getInt1(body, off)),
					Constant.STRING_MSG_FORMAT));
			list.add(news);
		}
	}

	/**
	 * 一条舆情的发布者和id
	 */
	public static class FriendNews {
		private String name;
		private String newsId;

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
	}

	@Override
	public byte[] writeBody() {
		return null;
	}

	/**
	 * Null before readBody, and a fresh list after each decode.
	 */
	public List<FriendNews> getList() {
		return list;
	}
}
