/*
 * Encodes a one-byte request, command 15,15, for online users of a chosen sex (1 male, 2 female, 3
 * either); GetOnlineResponse decodes the names.
 */
package com.cybelix.net.messages;

import com.ixvolin.net.message.BaseMessage;
import com.ixvolin.util.NetBits;

import java.io.IOException;

/**
 * 
 * <p>Description:	获取在线用户（命令字 15,15），应答 GetOnlineResponse
 *	sex			int			要找的性别，1：男；2：女；3：不限：1字节
 * 
 */
public class GetOnlineRequest extends BaseMessage {

	public static final String ID = "15,15";

	private int sex;

	public GetOnlineRequest() {
		super(ID);
	}

	@Override
	public void readBody(byte[] body) throws IOException {
	}

	@Override
	public byte[] writeBody() {
		byte[] body = new byte[1];
		// The single field goes at fixed offset 0, so no OffSet cursor is needed.
		NetBits.putInt1(body, 0, sex);
		return body;
	}

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}
}
