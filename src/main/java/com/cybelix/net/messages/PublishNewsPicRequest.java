/*
 * Builds the 74,2 upload of one picture for a news post that already exists. The body holds the
 * newsId from the publish reply followed by the image bytes, and each picture is sent in its own
 * request.
 */
package com.cybelix.net.messages;

import com.ixvolin.net.message.BaseMessage;
import com.ixvolin.util.NetBits;
import com.ixvolin.util.OffSet;
import com.cybelix.constant.Constant;

import java.io.IOException;
import java.nio.charset.Charset;

/**
 * <p>Description:	上传说说的一张图片，命令字 74,2，服务器以 PublishNewsPicResponse(74,2) 回复
 *	newsId		String		所属说说id（PublishNewsResponse 给出）：1 字节长度 + 字节(Constant.STRING_MSG_FORMAT)
 *	picData		byte[]		4 字节长度 + 图片文件字节
 */
public class PublishNewsPicRequest extends BaseMessage {

	public static final String ID = "74,2";

	private String newsId;
	private byte[] picData;

	public PublishNewsPicRequest() {
		super(ID);
	}

	@Override
	public void readBody(byte[] body) throws IOException {
	}

	@Override
	public byte[] writeBody() {
		// newsId has no null fallback, so it must be set before writeBody runs.
		byte[] idBytes = newsId.getBytes(Charset.forName(Constant.STRING_MSG_FORMAT));
		// 读不到图片文件时发 0 字节
		byte[] picData = this.picData == null ? new byte[0] : this.picData;
		// The layout is a 1-byte id length, the id, a 4-byte picture length, then the picture. For
		// example, a 20-byte id and a 1000-byte image give 1 + 20 + 4 + 1000 = 1025 bytes.
		byte[] body = new byte[1 + idBytes.length + 4 + picData.length];
		OffSet off = new OffSet(0);
		NetBits.putInt1(body, off, idBytes.length);
		NetBits.putBytes(body, off, idBytes);
		NetBits.putInt(body, off, picData.length);
		NetBits.putBytes(body, off, picData);
		return body;
	}

	public String getNewsId() {
		return newsId;
	}

	public void setNewsId(String newsId) {
		this.newsId = newsId;
	}

	public byte[] getPicData() {
		return picData;
	}

	public void setPicData(byte[] picData) {
		this.picData = picData;
	}
}
