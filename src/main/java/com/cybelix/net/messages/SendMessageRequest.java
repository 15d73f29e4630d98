/*
 * Carries a chat message made of a target name and an opaque payload, under one of several command
 * IDs for text, picture, audio, gift and other kinds. writeBody emits a one-byte name length, the
 * name, a four-byte payload length and the payload. readBody parses that same prefix, then two
 * further length-prefixed strings, msgId and timestamp. getTelepathyUsers reads the payload as a
 * sequence of length-prefixed strings.
 */
package com.cybelix.net.messages;

import com.ixvolin.net.message.BaseMessage;
import com.ixvolin.util.NetBits;
import com.ixvolin.util.OffSet;
import com.cybelix.constant.Constant;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

/**
 * 	 发送消息
 */
public class SendMessageRequest extends BaseMessage {
	public static final String ID_TEXT = "16,1";
	public static final String ID_PIC = "16,2";
	public static final String ID_AUDIO = "16,3";
	public static final String ID_GIFT = "16,4";
	public static final String ID_TELEPATHY = "16,225";	//隔空传物指令
	public static final String ID_FG_TO_PLAYER = "16,43";
	public static final String ID_FG_TO_CHALLANGER = "16,44";
	public static final String ID_FG_TO_CHALLANGER_TIMEOUT = "16,45";
	private String name;
	private byte[] bytes;
	
	private String msgId;
	private String timestamp;
	
	 
	public SendMessageRequest() {
		super("");
	}
	
	public SendMessageRequest(String ID) {
		super(ID);
	}

	@Override
	public void readBody(byte[] body) throws IOException {
		OffSet off = new OffSet(0);
		byte[] nameBytes = NetBits.getBytes(body, off, NetBits.getInt1(body, off));
		name = new String(nameBytes,Constant.STRING_MSG_FORMAT);
		int bytesLen = NetBits.getInt(body, off);
		// Rejects negative lengths and lengths beyond the unread bytes before copying, so a
		// corrupt length raises IOException.
		if(bytesLen < 0 || bytesLen > body.length - off.getOff()){
			throw new IOException("data length exceeds message body");
		}
		bytes = NetBits.getBytes(body, off, bytesLen);
		msgId = NetBits.getString(body, off, NetBits.getInt1(body, off));
		timestamp = NetBits.getString(body, off, NetBits.getInt1(body, off));
	}
	@Override
	public byte[] writeBody() {
		byte[] nameBytes = name.getBytes(Charset.forName(Constant.STRING_MSG_FORMAT));
		// The size is name + 1 length byte + 4 length bytes + payload. A 6-byte name and a 20-byte
		// payload give 31 bytes. Only the name and payload are written.
		int len = nameBytes.length+1+4+bytes.length;
		
		byte[] body = new byte[len];
		OffSet off = new OffSet(0);
		NetBits.putInt1(body, off, nameBytes.length);
		NetBits.putBytes(body, off, nameBytes);
		NetBits.putInt(body, off, bytes.length);
		NetBits.putBytes(body, off, bytes);
		return body;
	}
	@Override
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public byte[] getBytes() {
		return bytes;
	}

	public void setBytes(byte[] bytes) {
		this.bytes = bytes;
	}

	public String getMsgId() {
		return msgId;
	}

	public void setMsgId(String msgId) {
		this.msgId = msgId;
	}

	public String getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}

	public List<String> getTelepathyUsers(){
		OffSet off = new OffSet(0);
		List<String> list = new ArrayList<String>();
		// Reads one-byte-length strings until the payload is used up. An empty payload gives an
		// empty list, and bytes must be set before this call.
		while(bytes.length>off.getOff()){
			list.add(NetBits.getString(bytes, off,NetBits.getInt1(bytes, off)));
		}
		return list;
	}
	
	
}
