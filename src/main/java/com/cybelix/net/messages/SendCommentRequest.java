/*
 * Builds the 74,11 comment request. The owner's name and the post id locate the post, and destName
 * decides whether the comment is a reply; a type byte and length-prefixed content follow. Setters
 * fill the fields, writeBody packs them in that order, and the body is never parsed here.
 */
package com.cybelix.net.messages;

import com.ixvolin.net.message.BaseMessage;
import com.ixvolin.util.NetBits;
import com.ixvolin.util.OffSet;
import com.cybelix.constant.Constant;

import java.io.IOException;
import java.nio.charset.Charset;

/**
 * <p>Description:	发表评论或回复，命令字 74,11，服务器以 SendCommentResponse(74,11) 回复，
 *	并以 NotifyCommentRequest(74,14) 通知说说主人和被回复的人
 *	myName		String	说说所属用户名：1 字节长度 + 字节(Constant.STRING_MSG_FORMAT)
 *	newsId		String	说说id：1 字节长度 + 字节
 *	destName	String	被回复的用户名：1 字节长度 + 字节，直接评论说说时长度为 0
 *	type		int		1 字节，1：文字，2：语音
 *	data		byte[]	4 字节长度 + 内容：文字为 Constant.STRING_MSG_FORMAT 编码的文本，语音为 Speex 音频文件字节
 *	评论者即发送本请求的登录用户。
 */
public class SendCommentRequest extends BaseMessage {

	public static final String ID = "74,11";

	/**
	 * These are the type values, matching codes 1 and 2 in the layout.
	 */
	public static final int TYPE_TEXT = 1;
	public static final int TYPE_AUDIO = 2;

	private String myName;
	private String newsId;
	private String destName;
	private int type;
	private byte[] data;

	public SendCommentRequest() {
		super(ID);
	}

	@Override
	public void readBody(byte[] body) throws IOException {
	}

	@Override
	public byte[] writeBody() {
		Charset cs = Charset.forName(Constant.STRING_MSG_FORMAT);
		// myName and newsId are encoded without null fallbacks, so both must be set before
		// writeBody.
		byte[] myNameBytes = myName.getBytes(cs);
		byte[] newsIdBytes = newsId.getBytes(cs);
		// A null destName goes out as a zero-length string, which the layout reads as a direct
		// comment on the post rather than a reply.
		byte[] destBytes = destName == null ? new byte[0] : destName.getBytes(cs);
		// A null data is sent as an empty array with length 0.
		byte[] data = this.data == null ? new byte[0] : this.data;
		// Three 1-byte prefixes, one type byte and a 4-byte data length make 8 fixed bytes. For
		// example, a 5-byte owner, a 10-byte id, no destName and 20 bytes of text give 8 + 5 + 10
		// + 0 + 20 = 43 bytes.
		byte[] body = new byte[1 + myNameBytes.length + 1 + newsIdBytes.length
				+ 1 + destBytes.length + 1 + 4 + data.length];
		OffSet off = new OffSet(0);
		NetBits.putInt1(body, off, myNameBytes.length);
		NetBits.putBytes(body, off, myNameBytes);
		NetBits.putInt1(body, off, newsIdBytes.length);
		NetBits.putBytes(body, off, newsIdBytes);
		NetBits.putInt1(body, off, destBytes.length);
		NetBits.putBytes(body, off, destBytes);
		NetBits.putInt1(body, off, type);
		NetBits.putInt(body, off, data.length);
		NetBits.putBytes(body, off, data);
		return body;
	}

	public String getMyName() {
		return myName;
	}

	public void setMyName(String myName) {
		this.myName = myName;
	}

	public String getNewsId() {
		return newsId;
	}

	public void setNewsId(String newsId) {
		this.newsId = newsId;
	}

	public String getDestName() {
		return destName;
	}

	public void setDestName(String destName) {
		this.destName = destName;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public byte[] getData() {
		return data;
	}

	public void setData(byte[] data) {
		this.data = data;
	}
}
