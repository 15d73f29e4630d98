/*
 * Represents the server-pushed 75,75 update notice, which has no body: readBody ignores its input
 * and writeBody returns null.
 */
package com.cybelix.net.messages;

import com.ixvolin.net.message.BaseMessage;

import java.io.IOException;

/**
 * <p>Description:	服务器推送的升级通知，命令字 75,75，无包体；客户端不确认，收到后自行检查版本(88,1)
 */
public class NeedUpdateRequest extends BaseMessage {

	public static final String ID = "75,75";

	public NeedUpdateRequest() {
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
