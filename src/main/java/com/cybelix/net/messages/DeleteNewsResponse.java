/*
 * Reply to a delete request with no body: readBody ignores its input and writeBody returns null.
 */
package com.cybelix.net.messages;

import com.ixvolin.net.message.BaseMessage;

import java.io.IOException;

/**
 * 
 * <p>Description:	删除舆情的应答（命令字 74,5）
 *	没有包体，只有报文头；收到应答即表示删除成功
 * 
 */
public class DeleteNewsResponse extends BaseMessage {

	public static final String ID = "74,5";

	public DeleteNewsResponse() {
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
