/*
 * Stands for the 13,4 reply, which carries no fields, so both body methods do nothing and nothing
 * is decoded.
 */
package com.cybelix.net.messages;

import com.ixvolin.net.message.BaseMessage;

import java.io.IOException;

/**
 * <p>Description:	修改性别结果，命令字 13,4，无包体：收到即表示成功
 */
public class SetSexResponse extends BaseMessage {

	public static final String ID = "13,4";

	public SetSexResponse() {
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
