/*
 * Builds the header-only request, command 13,1, for the caller's own profile; it has no fields, so
 * readBody and writeBody do nothing.
 */
package com.cybelix.net.messages;

import com.ixvolin.net.message.BaseMessage;

import java.io.IOException;

/**
 * 
 * <p>Description:	获取自己的信息，应答 GetMyInfoResponse（命令字 13,1）
 *	没有包体，只发报文头
 * 
 */
public class GetMyInfoRequest extends BaseMessage {

	public static final String ID = "13,1";

	public GetMyInfoRequest() {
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
