/*
 * Builds the login request body in one of two layouts, chosen by the command ID passed to the
 * constructor. The name layout starts with a one-byte length and the name bytes; the other starts
 * with a four-byte number. Both then append the password bytes, a device type byte, a one-byte
 * udid length and the udid. readBody does nothing, so the class is only used for outgoing data.
 */
package com.cybelix.net.messages;

import com.ixvolin.net.message.BaseMessage;
import com.ixvolin.util.NetBits;
import com.ixvolin.util.OffSet;
import com.cybelix.constant.Constant;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

/**
 * 
 * <p>Description:  	登录
 *	ppName		String		盘盘用户名称
 *	ppPwd		String		密码
 *	ppType 		int			机型，1：ios ;  2:android
 *	ppUdid   	String		UDId
 * 
 */
public class LoginRequest extends BaseMessage {

	public static final String LOGIN_NAME = "11,11";	//用盘注册用户名登录
	public static final String LOGIN_PPNUM = "31,31";	//使用盘盘号登录
	
	public static final int  LOGIN_TYPE_NAME = 1;	//用用户名登录
	public static final int  LOGIN_TYPE_PPNUM = 2;	//用盘盘号登录
	
	public static final int  DEVICE_IOS = 1;		//苹果
	public static final int  DEVICE_ANDROID = 2;	//安卓
	private int ppNum;	 	//盘盘号
	private String name;
	private String password;
	/**
	 * Written as the device byte. It stays DEVICE_ANDROID unless changed inside the class.
	 */
	private int deviceType = DEVICE_ANDROID;
	private String udid;

	public LoginRequest(String ID) {
		super(ID);
	}

	@Override
	public void readBody(byte[] body) throws IOException {

	}

	@Override
	public byte[] writeBody() {
		OffSet off = new OffSet(0);
		byte[] body;
		// Any ID other than LOGIN_NAME, including LOGIN_PPNUM, uses the number layout.
		if(getMessageCommand().equals(LOGIN_NAME)){
			byte[] nameBytes = null;
			try {
				nameBytes = name.getBytes(Constant.STRING_MSG_FORMAT);
			} catch (UnsupportedEncodingException e) {
			}
			// The size is 1 length byte + name + 32 for the password + 1 device byte + 1 udid
			// length byte + udid. A 5-byte name and a 10-character udid give 1+5+32+1+1+10 = 50
			// bytes.
			int len = 1+nameBytes.length+32+1+1+udid.length();
			body = new byte[len];
			NetBits.putInt1(body, off, nameBytes.length);
			NetBits.putBytes(body, off, nameBytes);
		}else{
			// Same sum, with a 4-byte number in place of the length-prefixed name. A 10-character
			// udid gives 4+32+1+1+10 = 48 bytes.
			int len = 4+32+1+1+udid.length();
			body = new byte[len];
			NetBits.putInt(body, off, ppNum);
		}
		NetBits.putBytes(body, off, password.getBytes());
		NetBits.putInt1(body, off, deviceType);
		NetBits.putInt1(body, off, udid.length());
		NetBits.putString(body, off, udid);
		return body;
	}

	public int getPpNum() {
		return ppNum;
	}

	public void setPpNum(int ppNum) {
		this.ppNum = ppNum;
	}

	@Override
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getUdid() {
		return udid;
	}

	public void setUdid(String udid) {
		this.udid = udid;
	}
	

}
