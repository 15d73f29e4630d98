/*
 * Decodes a registration reply that consists of a single result code, compared against RET_SUC,
 * RET_EXIST or RET_REACH_LIMIT. The no-argument constructor always uses ID, so ID_QQ is never set
 * here.
 */
package com.cybelix.net.messages;

import com.ixvolin.net.message.BaseMessage;
import com.ixvolin.util.NetBits;

import java.io.IOException;

/**
 * 	通过盘盘用户名 注册盘盘号  对应QQ直接得到盘盘号
 */
public class RegUserResponse extends BaseMessage{

	public static final  String ID = "10,10";
	
	public static final  String ID_QQ = "10,11";
	
	public static final int RET_SUC = 0x01;
	
	public static final int RET_EXIST = 0x02;
	
	public static final int RET_REACH_LIMIT = 0x03; //达到注册上限
	
	
	private int ret;

	public RegUserResponse() {
		super(ID);
	}

	@Override
	public void readBody(byte[] body) throws IOException {
		// Reads at the fixed offset 0 instead of using an OffSet cursor, since the code is the
		// only field taken from the body.
		ret = NetBits.getInt1(body, 0);
	}

	@Override
	public byte[] writeBody() {
		return null;
	}

	public int getRet() {
		return ret;
	}

	public void setRet(int ret) {
		this.ret = ret;
	}
	
	
}
