/*
 * Builds the body of a request to delete one of the user's own news items: the id's byte count in
 * one byte, followed by the encoded id.
 */
package com.cybelix.net.messages;

import com.ixvolin.net.message.BaseMessage;
import com.ixvolin.util.NetBits;
import com.ixvolin.util.OffSet;
import com.cybelix.constant.Constant;

import java.io.IOException;
import java.nio.charset.Charset;

/**
 * 
 * <p>Description:	删除自己的一条舆情（命令字 74,5），应答 DeleteNewsResponse
 *	newsId		String		舆情id：1字节长度 + 字节（STRING_MSG_FORMAT）
 * 
 */
public class DeleteNewsRequest extends BaseMessage {

	public static final String ID = "74,5";

	private String newsId;

	public DeleteNewsRequest() {
		super(ID);
	}

	@Override
	public void readBody(byte[] body) throws IOException {
	}

	@Override
	public byte[] writeBody() {
		// newsId must be set first, or this line fails. The encoded id must fit the one-byte
		// count, at most 255 bytes. For example, an id of 8 bytes gives a 9-byte body.
		byte[] newsIdBytes = newsId.getBytes(Charset.forName(Constant.STRING_MSG_FORMAT));
		byte[] body = new byte[1 + newsIdBytes.length];
		OffSet off = new OffSet(0);
		NetBits.putInt1(body, off, newsIdBytes.length);
		NetBits.putBytes(body, off, newsIdBytes);
		return body;
	}

	public String getNewsId() {
		return newsId;
	}

	public void setNewsId(String newsId) {
		this.newsId = newsId;
	}
}
