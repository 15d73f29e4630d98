/*
 * Maps the bodiless 74,25 reply: readBody ignores its input and writeBody returns null, with no
 * fields either way.
 */
package com.cybelix.net.messages;

import com.ixvolin.net.message.BaseMessage;

import java.io.IOException;

/**
 * <p>Description:	设置空间背景结果，命令字 74,25，无包体：收到即表示成功
 */
public class SetBackgroundResponse extends BaseMessage {

	public static final String ID = "74,25";

	public SetBackgroundResponse() {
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
