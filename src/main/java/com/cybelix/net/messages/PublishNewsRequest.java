/*
 * Builds the 74,1 request that publishes a text or voice post. The type byte tells the server how
 * to read the length-prefixed data that follows it.
 */
package com.cybelix.net.messages;

import com.ixvolin.net.message.BaseMessage;
import com.ixvolin.util.NetBits;
import com.ixvolin.util.OffSet;

import java.io.IOException;

/**
 * <p>Description:	发布说说（文字或语音），命令字 74,1，服务器以 PublishNewsResponse(74,1) 回复；
 *	图片随后用 PublishNewsPicRequest(74,2) 逐张上传
 *	type		int		1 字节，1：文字，2：语音
 *	data		byte[]	4 字节长度 + 内容：文字为 Constant.STRING_MSG_FORMAT 编码的文本，语音为 Speex 音频文件字节
 */
public class PublishNewsRequest extends BaseMessage {

	public static final String ID = "74,1";

	/**
	 * These are the values for type, matching codes 1 and 2 in the wire layout.
	 */
	public static final int TYPE_TEXT = 1;
	public static final int TYPE_AUDIO = 2;

	private int type;
	private byte[] data;

	public PublishNewsRequest() {
		super(ID);
	}

	@Override
	public void readBody(byte[] body) throws IOException {
	}

	@Override
	public byte[] writeBody() {
		// A null data is replaced by an empty array, so the post is sent with length 0 instead of
		// failing.
		byte[] data = this.data == null ? new byte[0] : this.data;
		// The fixed header is 5 bytes: one type byte plus the 4-byte length. For example, 12 bytes
		// of text give 17 bytes.
		byte[] body = new byte[1 + 4 + data.length];
		OffSet off = new OffSet(0);
		NetBits.putInt1(body, off, type);
		NetBits.putInt(body, off, data.length);
		NetBits.putBytes(body, off, data);
		return body;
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
