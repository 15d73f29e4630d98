/*
 * Encodes a request, command 14,14, for nearby users around the caller's position, filtered by
 * sex; GetNearPersonResponse decodes them. Set all three fields before writeBody.
 */
package com.cybelix.net.messages;

import com.ixvolin.net.message.BaseMessage;
import com.ixvolin.util.NetBits;
import com.ixvolin.util.OffSet;

import java.io.IOException;

/**
 * 
 * <p>Description:	寻找附近的人（命令字 14,14），应答 GetNearPersonResponse
 *	longitude	int			自己的经度 x 1000000：4字节
 *	latitude	int			自己的纬度 x 1000000：4字节
 *	sex			int			要找的性别，1：男；2：女；3：不限：1字节
 * 
 */
public class GetNearPersonRequest extends BaseMessage {

	public static final String ID = "14,14";

	/**
	 * Degrees are scaled by 1,000,000 into an int, so 116.397128 is sent as 116397128.
	 */
	private int longitude;
	private int latitude;
	/**
	 * 1 is male, 2 is female and 3 is either, written as a single byte.
	 */
	private int sex;

	public GetNearPersonRequest() {
		super(ID);
	}

	@Override
	public void readBody(byte[] body) throws IOException {
	}

	@Override
	public byte[] writeBody() {
		// The body is nine bytes, two four-byte coordinates followed by the one-byte sex.
		byte[] body = new byte[4 + 4 + 1];
		OffSet off = new OffSet(0);
		NetBits.putInt(body, off, longitude);
		NetBits.putInt(body, off, latitude);
		NetBits.putInt1(body, off, sex);
		return body;
	}

	public int getLongitude() {
		return longitude;
	}

	public void setLongitude(int longitude) {
		this.longitude = longitude;
	}

	public int getLatitude() {
		return latitude;
	}

	public void setLatitude(int latitude) {
		this.latitude = latitude;
	}

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}
}
