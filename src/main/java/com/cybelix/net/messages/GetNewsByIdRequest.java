/*
 * Encodes a request, command 74,9, for one news item's content, picked by its publisher's name and
 * its id; GetNewsByIdResponse decodes the answer. The body layout matches GetCommentRequest's, and
 * only the command differs. readBody is empty.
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
 * <p>Description:	根据舆情id获取舆情内容，应答 GetNewsByIdResponse（命令字 74,9）
 *	name		String		发布该舆情的用户名：1字节长度 + 字节（STRING_MSG_FORMAT）
 *	newsId		String		舆情id：1字节长度 + 字节（STRING_MSG_FORMAT）
 * 
 */
public class GetNewsByIdRequest extends BaseMessage {

	public static final String ID = "74,9";

	private String name;
	private String newsId;

	public GetNewsByIdRequest() {
		super(ID);
	}

	@Override
	public void readBody(byte[] body) throws IOException {
	}

	@Override
	public byte[] writeBody() {
		// Both fields must be non-null, or getBytes throws NullPointerException, and each encoded
		// length must fit its one-byte prefix.
		byte[] nameBytes = name.getBytes(Charset.forName(Constant.STRING_MSG_FORMAT));
		byte[] newsIdBytes = newsId.getBytes(Charset.forName(Constant.STRING_MSG_FORMAT));
		// The size is two prefix bytes plus both payloads, so a 4-byte name and a 10-byte id give
		// 1+4+1+10 = 16 bytes.
		byte[] body = new byte[1 + nameBytes.length + 1 + newsIdBytes.length];
		OffSet off = new OffSet(0);
		NetBits.putInt1(body, off, nameBytes.length);
		NetBits.putBytes(body, off, nameBytes);
		NetBits.putInt1(body, off, newsIdBytes.length);
		NetBits.putBytes(body, off, newsIdBytes);
		return body;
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
}
