package com.cybelix.net.messages.telepathy;

import com.ixvolin.net.message.BaseMessage;

import java.io.IOException;

/**
 * <p>Description:	一见钟情：请服务器推荐一个用户，ID "51,1"，由 GetOneResponse 应答
 * 包体为空
 */
public class GetOneRequest extends BaseMessage {
	public static final String ID = "51,1";

	public GetOneRequest() {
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
