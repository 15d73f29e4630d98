/*
 * Acknowledges the 17,17 request with a header only, so both body methods do nothing; the stored
 * messages then arrive one by one as separate messages under their usual command words.
 */
package com.cybelix.net.messages;

import com.ixvolin.net.message.BaseMessage;

import java.io.IOException;

/**
 * 
 * <p>Description:	获取离线消息的应答（命令字 17,17）
 *	没有包体，只有报文头；服务器随后把存着的离线消息逐条推送给本用户（16,1 16,2 16,3 16,4 16,225 16,43 16,44 16,45，与在线时相同）
 * 
 */
public class GetOffLineMessageResponse extends BaseMessage {

	public static final String ID = "17,17";

	public GetOffLineMessageResponse() {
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
