/*
 * Builds the header-only request, command 17,17, that asks the server for messages stored while
 * offline; it has no fields, so both body methods do nothing.
 */
package com.cybelix.net.messages;

import com.ixvolin.net.message.BaseMessage;

import java.io.IOException;

/**
 * 
 * <p>Description:	获取离线消息，应答 GetOffLineMessageResponse（命令字 17,17）
 *	没有包体，只发报文头
 * 
 */
public class GetOffLineMessageRequest extends BaseMessage {

	public static final String ID = "17,17";

	public GetOffLineMessageRequest() {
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
