/*
 * Sends a logout for the current connection with an empty body, reusing LogoutResponse.ID so the
 * request and the reply share one command id.
 */
package com.cybelix.net.messages;

import com.ixvolin.net.message.BaseMessage;

import java.io.IOException;

/**
 * <p>Description:	注销，命令字 22,22，无包体（注销的是本连接上登录的用户）。
 *	服务器以同一序列号、命令字 22,22、无包体的报文回复（该命令字按 BaseMessageMapping 解析为 LoginResponse，
 *	所以回复不能带包体），然后把该连接标为未登录。
 */
public class LogoutRequest extends BaseMessage {

	public static final String ID = LogoutResponse.ID;

	public LogoutRequest() {
		super(ID);
	}

	@Override
	public void readBody(byte[] body) throws IOException {
	}

	@Override
	public byte[] writeBody() {
		// Returns null because the logout carries no body.
		return null;
	}
}
