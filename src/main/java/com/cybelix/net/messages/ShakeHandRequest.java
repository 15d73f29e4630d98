/*
 * Defines the 0,0 heartbeat message: it has no fields, ignores any incoming body and produces no
 * body bytes.
 */
package com.cybelix.net.messages;

import com.ixvolin.net.message.BaseMessage;

import java.io.IOException;

/**
 * <p>Description:	心跳（握手），命令字 0,0，无包体，序列号为 0；MyConnection 定时发出，服务器不回复
 */
public class ShakeHandRequest extends BaseMessage {

	public static final String ID = "0,0";

	public ShakeHandRequest() {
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
