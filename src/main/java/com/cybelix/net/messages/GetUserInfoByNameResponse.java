package com.cybelix.net.messages;

import com.ixvolin.net.message.BaseMessage;
import com.ixvolin.util.NetBits;
import com.ixvolin.util.OffSet;
import com.cybelix.services.ConnectionService;

import java.io.IOException;

/**
 * <p>Description:	按用户名查询用户信息的结果，命令字 12,100
 *	ret			int		1 字节，29：用户存在（成功），30：用户不存在
 *	以下字段只在 ret = 29 时出现：
 *	name		String	用户名：1 字节长度 + UTF-8 字节
 *	nick		String	昵称：1 字节长度 + UTF-8 字节
 *	sex			int		1 字节，1：男，2：女，其他：未设置
 *	age			int		1 字节，年龄
 *	province	int		1 字节，省份序号
 *	city		int		1 字节，城市序号（省内）
 *	money		int		4 字节，现金额
 *	ppNum		int		4 字节，盘盘号
 *	glamour		int		4 字节，魅力值
 *	sign		String	个性签名：4 字节长度 + UTF-8 字节
 *	ver			String	用户信息版本号（资料每次修改后改变）：1 字节长度 + UTF-8 字节
 */
public class GetUserInfoByNameResponse extends BaseMessage {

	public static final String ID = "12,100";

	public static final int RET_EXIST = 29;	// 用户存在
	public static final int RET_NONE = 30;	// 用户不存在

	private int ret;
	private String name;
	private String nick;
	private int sex;
	private String sexDesc;
	private int age;
	private int province;
	private int city;
	private String area;
	private int money;
	private int ppNum;
	private int glamour;
	private String sign;
	private String ver;

	public GetUserInfoByNameResponse() {
		super(ID);
	}

	/**
	 * GetUserInfoByPPResponse 以另一命令字复用同一布局
	 */
	protected GetUserInfoByNameResponse(String ID) {
		super(ID);
	}

	@Override
	public void readBody(byte[] body) throws IOException {
		OffSet off = new OffSet(0);
		ret = NetBits.getInt1(body, off);
		// 用户不存在时只有 ret
		if (body.length <= off.getOff()) {
			return;
		}
		name = NetBits.getString(body, off, NetBits.getInt1(body, off));
		nick = NetBits.getString(body, off, NetBits.getInt1(body, off));
		sex = NetBits.getInt1(body, off);
		switch (sex) {
		case 1:
			sexDesc = "男";
			break;
		case 2:
			sexDesc = "女";
			break;
		default:
			sexDesc = "";
		}
		age = NetBits.getInt1(body, off);
		province = NetBits.getInt1(body, off);
		city = NetBits.getInt1(body, off);
		area = ConnectionService.getAreaById(province, city);
		money = NetBits.getInt(body, off);
		ppNum = NetBits.getInt(body, off);
		glamour = NetBits.getInt(body, off);
		sign = NetBits.getString(body, off, NetBits.getInt(body, off));
		ver = NetBits.getString(body, off, NetBits.getInt1(body, off));
	}

	@Override
	public byte[] writeBody() {
		return null;
	}

	public int getRet() {
		return ret;
	}

	@Override
	public String getName() {
		return name;
	}

	public String getNick() {
		return nick;
	}

	public int getSex() {
		return sex;
	}

	public String getSexDesc() {
		return sexDesc;
	}

	public int getAge() {
		return age;
	}

	public int getProvince() {
		return province;
	}

	public int getCity() {
		return city;
	}

	public String getArea() {
		return area;
	}

	public int getMoney() {
		return money;
	}

	public int getPpNum() {
		return ppNum;
	}

	public int getGlamour() {
		return glamour;
	}

	public String getSign() {
		return sign;
	}

	public String getVer() {
		return ver;
	}
}
