/*
 * Version check request with no body: writeBody returns null and readBody ignores its input, so
 * only the header with command 88,1 is sent.
 */
package com.cybelix.net.messages;

import com.ixvolin.net.message.BaseMessage;

import java.io.IOException;

/**
 * 
 * <p>Description:	检查版本，应答 CheckVersionResponse（命令字 88,1）
 *	没有包体，只发报文头
 * 
 */
public class CheckVersionRequest extends BaseMessage {

	public static final String ID = "88,1";

	public CheckVersionRequest() {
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
