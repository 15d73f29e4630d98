/*
 * Builds the 13,5 request that changes the user's age, with a body of exactly one byte.
 */
package com.cybelix.net.messages;

import com.ixvolin.net.message.BaseMessage;
import com.ixvolin.util.NetBits;

import java.io.IOException;

/**
 * <p>Description:	修改自己的年龄，命令字 13,5，服务器以 SetAgeResponse(13,5) 回复
 *	age		int		1 字节，年龄
 */
public class SetAgeRequest extends BaseMessage {

	public static final String ID = "13,5";

	private int age;

	public SetAgeRequest() {
		super(ID);
	}

	@Override
	public void readBody(byte[] body) throws IOException {
	}

	@Override
	public byte[] writeBody() {
		byte[] body = new byte[1];
		// Writes at a plain index 0 instead of through an OffSet, since the body has only one
		// field.
		NetBits.putInt1(body, 0, age);
		return body;
	}

	public int getAge() {
		return age;
	}

	public void setAge(int age) {
		this.age = age;
	}
}
