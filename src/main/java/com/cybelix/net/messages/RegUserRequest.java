/*
 * Builds the registration body for whichever command id the caller passes in. Setters fill the
 * fields, and writeBody packs them in a fixed order: three length-prefixed strings, four
 * single-byte numbers, two more strings, then two length-prefixed images. No body is ever parsed
 * here.
 */
package com.cybelix.net.messages;

import com.ixvolin.net.message.BaseMessage;
import com.ixvolin.util.NetBits;
import com.ixvolin.util.OffSet;
import com.cybelix.constant.Constant;

import java.io.IOException;
import java.nio.charset.Charset;

/**
 * <p>Description:	注册新用户，命令字 10,10（RegUserResponse.ID；10,11 即 RegUserResponse.ID_QQ 布局相同），
 *	服务器以同一命令字的 RegUserResponse 回复（1：成功，2：用户名已存在，3：达到注册上限），
 *	成功时分配盘盘号，资料版本号从新开始
 *	name		String		用户名：1 字节长度 + 字节(Constant.STRING_MSG_FORMAT)
 *	password	String		密码的大写 MD5 串（登录 LoginRequest 发的就是它）：1 字节长度 + 字节
 *	nick		String		昵称：1 字节长度 + 字节
 *	sex			int			1 字节，1：男，2：女
 *	age			int			1 字节，年龄
 *	province	int			1 字节，省份序号
 *	city		int			1 字节，城市序号（省内）
 *	deviceId	String		设备id：1 字节长度 + 字节
 *	channel		String		渠道号：1 字节长度 + 字节
 *	photo		byte[]		4 字节长度 + 小头像(200x200)图片文件字节，没有时长度为 0
 *	bigPhoto	byte[]		4 字节长度 + 大头像图片文件字节，没有时长度为 0
 */
public class RegUserRequest extends BaseMessage {

	private String name;
	private String password;
	private String nick;
	/**
	 * sex, age, province and city are each written as one byte.
	 */
	private int sex;
	private int age;
	private int province;
	private int city;
	private String deviceId;
	private String channel;
	private byte[] photo;
	private byte[] bigPhoto;

	/**
	 * ID 为 RegUserResponse.ID 或 RegUserResponse.ID_QQ
	 */
	public RegUserRequest(String ID) {
		// The command id is a parameter rather than fixed, so one layout serves both registration
		// ids.
		super(ID);
	}

	@Override
	public void readBody(byte[] body) throws IOException {
	}

	@Override
	public byte[] writeBody() {
		// All strings use the same charset, so the byte lengths written into the prefixes match
		// the bytes that follow them.
		Charset cs = Charset.forName(Constant.STRING_MSG_FORMAT);
		// str maps null to an empty string, so unset text fields go out as zero-length strings
		// instead of throwing.
		byte[] nameBytes = str(name).getBytes(cs);
		byte[] pwdBytes = str(password).getBytes(cs);
		byte[] nickBytes = str(nick).getBytes(cs);
		byte[] deviceBytes = str(deviceId).getBytes(cs);
		byte[] channelBytes = str(channel).getBytes(cs);
		// Missing images are likewise replaced by empty arrays and are sent with a 4-byte length
		// of 0.
		byte[] photo = this.photo == null ? new byte[0] : this.photo;
		byte[] bigPhoto = this.bigPhoto == null ? new byte[0] : this.bigPhoto;
		// The size sums five 1-byte prefixes, four bytes for sex, age, province and city, and two
		// 4-byte image lengths. With name 4, password 32, nick 6, deviceId 15, channel 3 bytes and
		// no images, that is 5 + 60 + 4 + 8 = 77 bytes.
		byte[] body = new byte[1 + nameBytes.length + 1 + pwdBytes.length + 1 + nickBytes.length
				+ 4 + 1 + deviceBytes.length + 1 + channelBytes.length
				+ 4 + photo.length + 4 + bigPhoto.length];
		OffSet off = new OffSet(0);
		// The write order must match both the size sum and the layout the server expects. Moving
		// any put shifts every later field.
		NetBits.putInt1(body, off, nameBytes.length);
		NetBits.putBytes(body, off, nameBytes);
		NetBits.putInt1(body, off, pwdBytes.length);
		NetBits.putBytes(body, off, pwdBytes);
		NetBits.putInt1(body, off, nickBytes.length);
		NetBits.putBytes(body, off, nickBytes);
		// The four numeric fields sit between nick and deviceId, not at the end.
		NetBits.putInt1(body, off, sex);
		NetBits.putInt1(body, off, age);
		NetBits.putInt1(body, off, province);
		NetBits.putInt1(body, off, city);
		NetBits.putInt1(body, off, deviceBytes.length);
		NetBits.putBytes(body, off, deviceBytes);
		NetBits.putInt1(body, off, channelBytes.length);
		NetBits.putBytes(body, off, channelBytes);
		NetBits.putInt(body, off, photo.length);
		NetBits.putBytes(body, off, photo);
		NetBits.putInt(body, off, bigPhoto.length);
		NetBits.putBytes(body, off, bigPhoto);
		return body;
	}

	/**
	 * Substitutes an empty string for null, so getBytes is never called on null.
	 */
	private static String str(String s) {
		return s == null ? "" : s;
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

	public String getNick() {
		return nick;
	}

	public void setNick(String nick) {
		this.nick = nick;
	}

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public int getAge() {
		return age;
	}

	public void setAge(int age) {
		this.age = age;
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

	public String getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public String getChannel() {
		return channel;
	}

	public void setChannel(String channel) {
		this.channel = channel;
	}

	public byte[] getPhoto() {
		return photo;
	}

	public void setPhoto(byte[] photo) {
		this.photo = photo;
	}

	public byte[] getBigPhoto() {
		return bigPhoto;
	}

	public void setBigPhoto(byte[] bigPhoto) {
		this.bigPhoto = bigPhoto;
	}
}
