/*
 * Decodes the 13,11 reply. readBody keeps the first body byte as ret, and callers compare it with
 * RET_SUC (2) or RET_FAILED (1); this side never sends the message.
 */
package com.cybelix.net.messages;

import com.ixvolin.net.message.BaseMessage;
import com.ixvolin.util.NetBits;

import java.io.IOException;

/**
 * <p>Description:	设置头像结果，命令字 13,11
 *	ret			int		1 字节，2：成功，1：失败
 */
public class SetHeadPhotoResponse extends BaseMessage {

	public static final String ID = "13,11";

	public static final int RET_FAILED = 1;
	public static final int RET_SUC = 2;

	/**
	 * Stays 0, which matches neither constant, until readBody runs.
	 */
	private int ret;

	public SetHeadPhotoResponse() {
		super(ID);
	}

	@Override
	public void readBody(byte[] body) throws IOException {
		ret = NetBits.getInt1(body, 0);
	}

	@Override
	public byte[] writeBody() {
		return null;
	}

	public int getRet() {
		return ret;
	}
}
