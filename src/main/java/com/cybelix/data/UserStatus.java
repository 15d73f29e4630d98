/*
 * Holds only static final constants: string keys, integer codes and extra names for other code to
 * use, with no methods or state of its own. Code elsewhere matches these keys by their string
 * value, so changing a literal leaves any data stored under the old string out of reach. Renaming
 * a constant without changing its literal makes no difference when the app runs.
 */
package com.cybelix.data;

/**
 * 用户状态全局变量
 * 
 */
public class UserStatus {
	
	public static final String PREF_NAME_USERINFO = "com.brisavo.userInfo";
	/**
	 * Every key string in this class differs from all the others, so no two settings share a slot,
	 * and a new key must keep it that way.
	 */
	public static final String KEY_USERINFO_NAME = "account_name";					//用户名
	public static final String KEY_USERINFO_PHONE_NUMBER = "account_phone";			//手机号
	public static final String KEY_USERINFO_PASSWORD = "account_password";			//密码
	public static final String KEY_USERINFO_DEVICE_ID = "account_device_id";		//设备id
	public static final String KEY_USERINFO_BIRTH_YEAR = "account_birth_year";		//出生日期-年
	public static final String KEY_USERINFO_BIRTH_MONTH = "account_birth_month";	//出生日期-月
	public static final String KEY_USERINFO_BIRTH_DAY = "account_birth_day";		//出生日期-日
	public static final String KEY_USERINFO_PP_NUM = "account_ppnum";				//pp号
	public static final String KEY_SIGN_DATE = "signDate";
	public static final String KEY_VERSION_CHECK_DATE = "versionCheckDate";
	public static final String KEY_MSG_SEQ = "msgSeq";
	public static final String KEY_IS_FIRST_BOOT = "isFirstBoot";
	public static final String KEY_IS_AUTO_LOGIN = "isAutoLogin";
	public static final String KEY_IS_EMAIL_NEED_VERIFY = "isEmailNeedVerify";
	public static final String KEY_IS_NEED_VERIFY_SMS_RECEIVER = "isNeedVerifySmsReceiver";
	public static final String KEY_IS_PHONE_VERIFYED = "isPhoneVerifyed";
	public static final String KEY_TYPE_LOAD_FRIEND_LIST = "refreshFriendType";
	
	/**
	 * The three codes are 0, 1 and 2. If one of them is ever saved, changing its number changes
	 * what that saved value means.
	 */
	public static final int TYPE_LOAD_FRIEND_ALL = 0;
	public static final int TYPE_LOAD_FRIEND_MAY = 1;
	public static final int TYPE_LOAD_FRIEND_LOCAL = 2;
	
	public static final String KEY_IS_GET_NEWS = "isGetNews";				//是否下载最新发现消息
	
	public static final String KEY_IS_BOOT_AT_STARTED = "isBootAtStarted";	//APP是否开机自启动
	public static final String KEY_IS_KICKED = "isKicked";					//是否被踢  true:被踢	false:未被踢
	
	public static final String KEY_SET_ADD_VERIFY = "isAddVerify";			// 加好友验证
	public static final String KEY_SET_NOTIFY_SOUND = "isNotifySound";		// 新消息提示声
	public static final String KEY_SET_ALERT_DIALOG = "isAlertDialog";		// 新消息弹窗
	public static final String KEY_SET_AUTO_SOUND = "isAutoSound";			// 语音消息自动播放
	public static final String KEY_SET_AUTO_PIC = "isAutoPic";				// 图片消息自动显示高清图
	public static final String KEY_SET_AUTO_UPDATE = "isAutoUpdate";		// 系统自动升级
	
	/**
	 * These extra names share one prefix and differ only in their last part, so that suffix alone
	 * keeps them apart.
	 */
	public static final String EXTRA_NAME_PHONE = "com.timi.activity.phone";
	public static final String EXTRA_NAME_EMAIL = "com.timi.activity.email";
	public static final String EXTRA_NAME_VERIFY = "com.timi.activity.verifyCode";
	public static final String EXTRA_NAME_ID = "com.timi.activity.identification";
	public static final String EXTRA_NAME_IMSI = "com.timi.activity.imsi";
	public static final String EXTRA_NAME_IMEI = "com.timi.activity.imei";
	public static final String EXTRA_NAME_SYSPHONE = "com.timi.activity.sysPhone";
	
	public static final String KEY_IS_NOTIFY_BIND = "isNotifyBind";		//是否提示绑定手机
}
