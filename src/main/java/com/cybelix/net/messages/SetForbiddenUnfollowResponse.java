/*
 * Maps the 13,7 reply to a message with no fields: readBody ignores any bytes it is given, so the
 * arrival of this message type is the whole answer.
 */
package com.cybelix.net.messages;

import com.ixvolin.net.message.BaseMessage;

import java.io.IOException;

/**
 * <p>Description:	修改“拒绝未关注人消息”结果，命令字 13,7，无包体：收到即表示成功
 */
public class SetForbiddenUnfollowResponse extends BaseMessage {

	public static final String ID = "13,7";

	public SetForbiddenUnfollowResponse() {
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
