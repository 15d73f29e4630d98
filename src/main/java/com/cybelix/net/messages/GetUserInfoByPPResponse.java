package com.cybelix.net.messages;

/**
 * <p>Description:	按盘盘号查询用户信息的结果，命令字 12,101
 *	布局与 GetUserInfoByNameResponse 相同，只是 ret 的取值不同：
 *	ret			int		1 字节，70：用户存在（成功），69：没有此用户
 *	以下字段只在 ret = 70 时出现：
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
 *	ver			String	用户信息版本号：1 字节长度 + UTF-8 字节
 */
public class GetUserInfoByPPResponse extends GetUserInfoByNameResponse {

	public static final String ID = "12,101";

	public static final int RET_EXIST = 70;	// 用户存在
	public static final int RET_NONE = 69;	// 没有此用户

	public GetUserInfoByPPResponse() {
		super(ID);
	}
}
