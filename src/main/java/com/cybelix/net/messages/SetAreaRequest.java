/*
 * Builds the 13,6 request that changes the user's area, sent as two index bytes.
 */
package com.cybelix.net.messages;

import com.ixvolin.net.message.BaseMessage;
import com.ixvolin.util.NetBits;
import com.ixvolin.util.OffSet;

import java.io.IOException;

/**
 * <p>Description:	修改自己的地区，命令字 13,6，服务器以 SetAreaResponse(13,6) 回复
 *	province	int		1 字节，省份序号
 *	city		int		1 字节，城市序号（省内）
 */
public class SetAreaRequest extends BaseMessage {

	public static final String ID = "13,6";

	private int province;
	private int city;

	public SetAreaRequest() {
		super(ID);
	}

	@Override
	public void readBody(byte[] body) throws IOException {
	}

	@Override
	public byte[] writeBody() {
		// The body is exactly two bytes, province first and then city. The OffSet moves one byte
		// per put, so swapping the two calls would swap their meanings.
		byte[] body = new byte[2];
		OffSet off = new OffSet(0);
		NetBits.putInt1(body, off, province);
		NetBits.putInt1(body, off, city);
		return body;
	}

	public int getProvince() {
		return province;
	}

	public void setProvince(int province) {
		this.province = province;
	}

	public int getCity() {
		return city;
	}

	public void setCity(int city) {
		this.city = city;
	}
}
