/*
 * Logout reply with no body content: readBody ignores its input and writeBody returns null, so the
 * command ID is the whole message.
 */
package com.cybelix.net.messages;

import com.ixvolin.net.message.BaseMessage;

import java.io.IOException;

/**	登出
 */
public class LogoutResponse extends BaseMessage{

	public static final String ID = "22,22";

	
	public LogoutResponse() {
		super(ID);
	}

	@Override
	public void readBody(byte[] body) throws IOException {
	}

	@Override
	public byte[] writeBody() {
		return null;
	}
}
