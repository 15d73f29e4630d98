/*
 * Represents a kick-out notice whose body carries no data: readBody ignores the bytes and
 * writeBody returns null, so only the command ID matters.
 */
package com.cybelix.net.messages;

import com.ixvolin.net.message.BaseMessage;

import java.io.IOException;

public class KickOutResponse extends BaseMessage{

	public static final String ID = "99,99";

	
	public KickOutResponse() {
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
