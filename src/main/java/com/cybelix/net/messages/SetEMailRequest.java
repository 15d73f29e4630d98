/*
 * Builds the 13,17 request that replaces the user's email with one length-prefixed string.
 */
package com.cybelix.net.messages;

import com.ixvolin.net.message.BaseMessage;
import com.ixvolin.util.NetBits;
import com.ixvolin.util.OffSet;
import com.cybelix.constant.Constant;

import java.io.IOException;
import java.nio.charset.Charset;

/**
 * <p>Description:	修改自己的电子邮箱，命令字 13,17，服务器以 SetEMailResponse(13,17) 回复
 *	email		String		新邮箱地址：1 字节长度 + 字节(Constant.STRING_MSG_FORMAT)
 */
public class SetEMailRequest extends BaseMessage {

	public static final String ID = "13,17";

	private String email;

	public SetEMailRequest() {
		super(ID);
	}

	@Override
	public void readBody(byte[] body) throws IOException {
	}

	@Override
	public byte[] writeBody() {
		// email has no null fallback, so setEmail must be called before the body is written.
		byte[] bytes = email.getBytes(Charset.forName(Constant.STRING_MSG_FORMAT));
		// The body is a 1-byte prefix plus the address; for example, a 17-byte address gives 18
		// bytes.
		byte[] body = new byte[1 + bytes.length];
		OffSet off = new OffSet(0);
		NetBits.putInt1(body, off, bytes.length);
		NetBits.putBytes(body, off, bytes);
		return body;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}
}
