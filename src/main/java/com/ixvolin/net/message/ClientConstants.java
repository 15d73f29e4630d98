package com.ixvolin.net.message;

import java.io.Serializable;

/**
 * Every implementer inherits these constants and also becomes Serializable.
 */
public interface ClientConstants extends BaseConstants, Serializable 
{
	public static final int LOGIN = 1;//登入请求
	/**
	 * Each response code is its request code with bit 15 set (request | 0x8000). For example, 1
	 * gives 0x8001 and 0x000A gives 0x800A.
	 */
	public static final int LOGIN_ACK = 0x8001;//登入响应
	
	public static final int LOGOUT = 2;//登出请求
	public static final int LOGOUT_ACK = 0x8002;//登出响应
	
	public static final int REG_USER = 3;//注册请求
	public static final int REG_USER_ACK = 0x8003;//注册响应

	public static final int SEND_TEXT_MESSAGE = 4;//发送消息请求
	public static final int SEND_TEXT_MESSAGE_ACK = 0x8004;//发送消息响应
	
	
	public static final int MSG_REPORT = 6;//消息汇报请求
	public static final int MSG_REPORT_ACK = 0x8006;//消息汇报响应
	
	public static final int DISCONNECT = 8;//断开请求
	public static final int DISCONNECT_ACK = 0x8008;//断开响应
	
	public static final int SHAKE_HAND = 7;//心跳请求
	public static final int SHAKE_HACD_ACK = 0x8007;//心跳响应
	
	public static final int ADD_FRIEND_NOTIFY = 0x0020;//添加好友通知
	public static final int ADD_FRIEND_NOTIFY_ACK = 0x8020;//添加好友通知响应

	public static final int ADD_FRIEND_RESULT = 0x000B;//添加好友验证结果
	public static final int ADD_FRIEND_RESULT_ACK = 0x800B;//添加好友验证结果响应

	public static final int ADD_FRIEND = 0x000A;//添加好友
	public static final int ADD_FRIEND_ACK = 0x800A;//添加好友响应

	public static final int EDIT_FRIEND = 0x000D;//编辑好友
	public static final int EDIT_FRIEND_ACK = 0x800D;//编辑好友响应

	public static final int DELETE_FRIEND = 0x000C;//删除好友
	public static final int DELETE_FRIEND_ACK = 0x800C;//删除好友响应
	
	public static final int SHARE_MOOD = 0x0015;//共享心情
	public static final int SHARE_MOOD_ACK = 0x8015;//共享心情响应
	
	public static final int RECOMMEND = 0x0013;//推荐好友
	public static final int RECOMMEND_ACK = 0x8013;//推荐好友响应
	
	public static final int BIND_ACCOUNT = 0x0014;//账号绑定
	public static final int BIND_ACCOUNT_ACK = 0x8014;//账号绑定响应

	/**
	 * Same values as BIND_ACCOUNT and BIND_ACCOUNT_ACK, so the code alone cannot tell the two
	 * apart. They also cannot both be case labels in one switch.
	 */
	public static final int FORGET_ACCOUNT = 0x0014;//账号忘记
	public static final int FORGET_ACCOUNT_ACK = 0x8014;//账号忘记响应

	public static final int REG_COMPLETE = 0x0018;//注册完成
	public static final int REG_COMPLETE_ACK = 0x8018;//注册完成响应
	
	public static final int REQ_VERIFY = 0x0019; //请求验证码
	public static final int REQ_VERIFY_ACK = 0x8019;//请求验证码　响应
	
	public static final int VERIFY_RESULT = 0x001A; //验证码提交
	public static final int VERIFY_RESULT_ACK = 0x801A;//验证码提交 响应
	
	public static final int GET_CURRENT_USER_INFO = 0x001B; //获取自己信息
	public static final int GET_CURRENT_USER_INFO_ACK = 0x801B; //获取自己信息响应
	
	public static final int SEARCH_USER = 0x001D;//搜索用户请求
	public static final int SEARCH_USER_ACK = 0x801D;//搜索用户 响应
	
	public static final int EDIT_CURRENT_USER_INFO = 0x001E; //编辑自己信息请求
	public static final int EDIT_CURRENT_USER_INFO_ACK = 0x801E; //编辑自己信息响应

	public static final int GET_USER_INFO = 0x001C; //获取好友信息 请求
	public static final int GET_USER_INFO_ACK = 0x801C; //获取好友信息  响应

	//BINARY_MSG
	public static final int BINARY_MSG = 0x0027; // 发送二进制消息 请求
	public static final int BINARY_MSG_ACK = 0x8027; // 发送二进制消息  响应
	
	public static final int BINARY_MSG_BODY = 0x0028; // 发送二进制消息体 请求
	public static final int BINARY_MSG_BODY_ACK = 0x8028; // 发送二进制消息体  响应
	
	public static final int RECEIVER_TEXT_MESSAGE = 0x0026;//接收消息请求
	public static final int RECEIVER_TEXT_MESSAGE_ACK = 0x8026;//接收消息响应
	
	public static final int QUERY_BINARY_MSG = 0x0029;//二进制消息查询
	public static final int QUERY_BINARY_MSG_ACK = 0x8029;//二进制消息查询
	
	public static final int ADD_NEW_USER = 0x25;//添加新联系人 请求
	public static final int ADD_NEW_USER_ACK = 0x8025;//添加新联系人 响应
	
	public static final int REPLACE_USER = 0x24;//编辑联系人请求 请求
	public static final int REPLACE_USER_ACK = 0x8024;//编辑联系人请求 响应	
	
	public static final  int ACCEPT_FRIEND = 0x0021;//接受好友请求
	public static final  int ACCEPT_FRIEND_ACK = 0x8021;//接受好友请求
	
	public static final  int DENY_FRIEND     = 0x0022;//拒绝好友请求
	public static final  int DENY_FRIEND_ACK = 0x8022;//拒绝好友请求
	
	public static final int CURRENT_USER_LIST = 0x0023;// 查看当前用户列表
	
	public static final int CURRENT_USER_LIST_ACK = 0x8023;// 查看当前用户列表 响应
	
	/**
	 * Mode byte that says what the verification code is requested for.
	 */
	public static final byte VERIFY_MODE_REG = 0x00;//注册验证码请求
	public static final byte VERIFY_MODE_BIND= 0x01;//帐号绑定验证码请求
	public static final byte VERIFY_MODE_OTHER=0x02;//帐号忘记密码发送验证码请求
	
	/**
	 * Destination type, telling whether the code is sent to a phone or to an email address.
	 */
	public static final byte DEST_TERMINAL_TYPE_PHONE = 0x00;//终端类型-电话
	public static final byte DEST_TERMINAL_TYPE_EMAIL = 0x01;//  电子信箱
	
	//消息格式 ,该字段长度1,位定义 bit: 7-4保留，目前未使用，要求保留默认全为0 ，3-0 为 消息编码格式 ，
	public static final int MSG_FORMAT_ASCII = 0; //ASCII 码
	/**
	 * All format values fit in bits 3-0 (0 to 15), so the reserved bits 7-4 stay 0.
	 */
	public static final int MSG_FORMAT_UTF8  = 8; //UT8 码
	public static final int MSG_FORMAT_GBK   = 15; //GBK 码
	
	//终端修改版本请求
	public static final int VERSION = 0x10;
	
	//获取版本号信息
	public static final int GET_LAST_VERSION= 0x31;
	/**
	 * Follows the same request | 0x8000 rule: 0x31 gives 0x8031.
	 */
	public static final int GET_LAST_VERSION_ACK= 0x8031;
	
	//上传地理位置信息
	public static final int UPDATE_GEO = 0x30;
	public static final int UPDATE_GEO_ACK = 0x8030;
		
	//公告栏(扩展菜单请求)
	public static final int UPDATE_EXT_MENU = 0x33; //标识查看扩展菜单命令 
	public static final int UPDATE_EXT_MENU_ACK = 0x8033; //标识查看扩展菜单命令的响应
	
	public static final int EXT_MENU_DATA = 0x34; // 标识查看扩展菜单的菜单数据请求命令
	public static final int EXT_MENU_DATA_ACK = 0x8034;// 标识查看扩展菜单的菜单数据请求命令响应
	
	//频道相关命令
	public static final int CHANNEL_LOG = 0x32; //标识频道日志命令
	public static final int CHANNEL_LOG_ACK = 0x8032;//标识频道日志命令的响应
	public static final int GET_USER_HEAD_PHOTO = 0x40; //获取用户头像
	
	public static final int GET_USER_HEAD_PHOTO_ACK = 0x8040; //获取用户头像 响应
	
	public static final int SET_HEAD_PHOTO = 0x41; //设置用户头像请求 
	
	public static final int SET_HEAD_PHOTO_ACK =0x8041; //设置用户头像  响应
	
	//workspace 操作
	public static final int CP_UPLOAD = 0x00A0; //标识提交备份命令
	/**
	 * The backup commands use 0x00A0 and 0x00A1, and their responses 0x80A0 and 0x80A1.
	 */
	public static final int CP_UPLOAD_ACK = 0x80A0; //标识提交备份的响应命令
	public static final int CP_NOTIFY = 0x00A1; //标识通知备份命令
	public static final int CP_NOTIFY_ACK = 0x80A1; //标识通知备份命令的响应
	
	//获取组列表
	public static final int GET_FRIENDS = 0x0080;	//命令 ，获取组列表	 
	/**
	 * Group commands run 0x0080 and 0x0090 to 0x0092, each paired with its 0x80xx response.
	 */
	public static final int GET_FRIENDS_ACK = 0x8080;//获取组列表 响应		
	
	//增加组
	public static final int ADD_GROUP = 0x0090;	//增加组			
	public static final int ADD_GROUP_ACK = 0x8090;//增加组，响应
	//编辑组
	public static final int EDIT_GROUP = 0x0091;	//编辑组			
	public static final int EDIT_GROUP_ACK = 0x8091;//编辑组，响应
	//删除组
	public static final int DELETE_GROUP = 0x0092;	//删除组			
	public static final int DELETE_GROUP_ACK = 0x8092;//删除组，响应
	
	/**
	 * Sign-in also follows the rule: 0x50 gives 0x8050.
	 */
	public static final int SIGN_IN = 0x50;
	public static final int SIGN_IN_ACK = 0x8050;
}
