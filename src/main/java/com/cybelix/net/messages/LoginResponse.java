/*
 * Decodes the login reply: a one-byte result code, followed by a name only in some cases. The
 * command ID given to the constructor decides which layout readBody expects.
 */
package com.cybelix.net.messages;

import com.ixvolin.net.message.BaseMessage;
import com.ixvolin.util.NetBits;
import com.ixvolin.util.OffSet;

import java.io.IOException;

/**
 * 
 * <p>
 * Description: 登陆返回
 * 
 */
public class LoginResponse extends BaseMessage {

	public static final String PPNAME_ID = "11,11";

	public static final String PPNUM_ID = "31,31";

	public static final int RET_SUC = 0x01;

	public static final int RET_NONE = 0x02;

	public static final int RET_WRONG_PWD = 0x03; // 密码错误

	public static final int RET_ACCOUNT_FORBIDEN = 0x04; // 账号封了

	public static final int RET_DEVICE_FORBIDEN = 0x05; // 设备封了

	public static final int RET_SUC_DEVICE = 0x06; // 在设备上登录成功

	private int ret;

	private String name;

	public LoginResponse() {
		super("");
	}

	public LoginResponse(String ID) {
		super(ID);
	}

	@Override
	public void readBody(byte[] body) throws IOException {
		OffSet off = new OffSet(0);
		ret = NetBits.getInt1(body, off);
		// The name is read only when the command is not PPNAME_ID and the result is RET_SUC or
		// RET_SUC_DEVICE. For a PPNAME_ID reply, or for any other result code, name stays null.
		if (!getMessageCommand().equals(PPNAME_ID)&&(ret==RET_SUC||ret==RET_SUC_DEVICE)) { // 以盘盘号登录的情况下
			name = NetBits.getString(body, off, NetBits.getInt1(body, off));
		}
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

	@Override
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
