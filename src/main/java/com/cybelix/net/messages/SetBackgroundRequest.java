/*
 * Builds the 74,25 upload of the background picture as a 4-byte length followed by the image
 * bytes.
 */
package com.cybelix.net.messages;

import com.ixvolin.net.message.BaseMessage;
import com.ixvolin.util.NetBits;
import com.ixvolin.util.OffSet;

import java.io.IOException;

/**
 * <p>Description:	设置自己的空间背景图，命令字 74,25，服务器以 SetBackgroundResponse(74,25) 回复；
 *	之后 GetBackground(74,24) 给出该图的地址
 *	pic			byte[]		4 字节长度 + 背景图片文件字节
 */
public class SetBackgroundRequest extends BaseMessage {

	public static final String ID = "74,25";

	private byte[] pic;

	public SetBackgroundRequest() {
		super(ID);
	}

	@Override
	public void readBody(byte[] body) throws IOException {
	}

	@Override
	public byte[] writeBody() {
		// 读不到图片文件时发 0 字节
		byte[] pic = this.pic == null ? new byte[0] : this.pic;
		// The body is the 4-byte length plus the image. A 50000-byte picture gives 50004 bytes,
		// and a missing one gives just the 4-byte zero length.
		byte[] body = new byte[4 + pic.length];
		OffSet off = new OffSet(0);
		NetBits.putInt(body, off, pic.length);
		NetBits.putBytes(body, off, pic);
		return body;
	}

	public byte[] getPic() {
		return pic;
	}

	public void setPic(byte[] pic) {
		this.pic = pic;
	}
}
