/*
 * Encodes the 13,3 request. writeBody encodes the nickname set through setNick in
 * Constant.STRING_MSG_FORMAT and puts its byte count in front as a single byte.
 */
package com.cybelix.net.messages;

import com.ixvolin.net.message.BaseMessage;
import com.ixvolin.util.NetBits;
import com.ixvolin.util.OffSet;
import com.cybelix.constant.Constant;

import java.io.IOException;
import java.nio.charset.Charset;

/**
 * <p>Description:	修改自己的昵称，命令字 13,3，服务器以 SetNickResponse(13,3) 回复
 *	nick		String		新昵称：1 字节长度 + 字节(Constant.STRING_MSG_FORMAT)
 */
public class SetNickRequest extends BaseMessage {

	public static final String ID = "13,3";

	private String nick;

	public SetNickRequest() {
		super(ID);
	}

	@Override
	public void readBody(byte[] body) throws IOException {
	}

	@Override
	public byte[] writeBody() {
		// setNick must be called before writeBody, because a null nick throws a
		// NullPointerException here. The prefix counts encoded bytes, not characters, so multibyte
		// text gives a larger count than its length.
		byte[] bytes = nick.getBytes(Charset.forName(Constant.STRING_MSG_FORMAT));
		byte[] body = new byte[1 + bytes.length];
		OffSet off = new OffSet(0);
		NetBits.putInt1(body, off, bytes.length);
		NetBits.putBytes(body, off, bytes);
		return body;
	}

	public String getNick() {
		return nick;
	}

	public void setNick(String nick) {
		this.nick = nick;
	}
}
