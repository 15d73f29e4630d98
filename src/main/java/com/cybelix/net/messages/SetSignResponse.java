/*
 * Represents the 13,9 reply without fields: readBody leaves the body unread and writeBody produces
 * no bytes.
 */
package com.cybelix.net.messages;

import com.ixvolin.net.message.BaseMessage;

import java.io.IOException;

/**
 * <p>Description:	修改个性签名结果，命令字 13,9，无包体：收到即表示成功
 */
public class SetSignResponse extends BaseMessage {

	public static final String ID = "13,9";

	public SetSignResponse() {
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
