/*
 * Decodes the reply to publishing a picture for a live news entry. The body holds two
 * length-prefixed strings, the news id then the picture id, read with one shared cursor. writeBody
 * returns null.
 */
package com.cybelix.net.messages;

import com.ixvolin.net.message.BaseMessage;
import com.ixvolin.util.NetBits;
import com.ixvolin.util.OffSet;

import java.io.IOException;

/**
 *  发布网络直播图片返回
 */
public class PublishNewsPicResponse extends BaseMessage{

	public static final String ID = "74,2";
	
	private String newsId;
	private String picId;
	 
	public PublishNewsPicResponse() {
		super(ID);
	}

	@Override
	public void readBody(byte[] body) throws IOException {
		OffSet off = new OffSet(0);
		// Must come before the picId read, because both reads advance the same off.
		newsId = NetBits.getString(body, off, NetBits.getInt1(body, off));
		picId = NetBits.getString(body, off, NetBits.getInt1(body, off));
	}

	@Override
	public byte[] writeBody() {

		return null;
	}

	public String getNewsId() {
		return newsId;
	}

	public void setNewsId(String newsId) {
		this.newsId = newsId;
	}

	public String getPicId() {
		return picId;
	}

	public void setPicId(String picId) {
		this.picId = picId;
	}

	
}
