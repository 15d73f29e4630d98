/*
 * Maps the bodiless 41,41 report reply: readBody ignores any bytes and writeBody produces none.
 */
package com.cybelix.net.messages;

import com.ixvolin.net.message.BaseMessage;

import java.io.IOException;

/**
 * <p>Description:	举报结果，命令字 41,41，无包体：收到即表示成功
 */
public class ReportResponse extends BaseMessage {

	public static final String ID = "41,41";

	public ReportResponse() {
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
