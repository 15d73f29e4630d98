package com.cybelix.net.messages.telepathy;

import com.ixvolin.net.message.BaseMessage;

import java.io.IOException;

/**
 * <p>Description:	取我的蜡烛数与金币余额，ID "51,5"，由 GetCandleResponse 应答
 * 包体为空
 */
public class GetCandleRequest extends BaseMessage {
	public static final String ID = "51,5";

	public GetCandleRequest() {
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
