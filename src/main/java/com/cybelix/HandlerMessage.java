/*
 * Carries a result from the service layer to an Activity's Handler inside Message.obj. It holds an
 * int type from the TYPE_ constants, an int status from that type's STATUS_ group, and an optional
 * payload. Receivers such as AlphaActivity's handler cast msg.obj back to this class, switch on
 * the type, then on the status, and cast the payload to what that pair carries. The constructor
 * sets only the type; the status stays 0 and the payload null until their setters run.
 */
package com.cybelix;

/**
 * 自定义消息体，放在Message.obj中传递，包含消息类型、状态和数据，
 * 用于服务层与Activity之间的数据交换。
 */
public class HandlerMessage {

	/**
	 * 服务层返回信息
	 */
	public static final int TYPE_REG_USER_GET_USER = 1;
	/**
	 * The type constants from here through TYPE_SQUARE run from 1 to 31 with no repeats, so each
	 * can serve as its own switch case label; a new type needs a fresh number.
	 */
	public static final int TYPE_SERVICE_CONNECTION_ERRORCODE = 2;
	public static final int TYPE_SERVIE_BOOT_RESULT = 3;
	public static final int TYPE_REG_USER_RESULT = 4;
	public static final int TYPE_SETTING_INFO = 5;
	public static final int TYPE_LOGIN_RESULT = 6;
	public static final int TYPE_RECORD = 7;
	public static final int TYPE_LOCATION = 8;
	public static final int TYPE_GET_NEAR_PERSON = 9;
	public static final int TYPE_UPDATE_LIST = 10;
	public static final int TYPE_FOLLOWING = 11;
	public static final int TYPE_FOLLOW_MANAGER = 12;
	public static final int TYPE_FIND_BY_PPNUM = 13;
	public static final int TYPE_USER_DETAIL_PHOTO = 14;
	public static final int TYPE_REC_MSG = 15;
	public static final int TYPE_SEND_MSG = 16;
	public static final int TYPE_AUDIO_PLAY = 17;
	public static final int TYPE_AUDIO_POWER = 18;
	public static final int TYPE_RECORD_TIME = 19;
	public static final int TYPE_REPORT = 20;
	public static final int TYPE_NEWS_NOTIFY = 21;
	public static final int TYPE_COMMENT_NOTIFY = 22;
	public static final int TYPE_BG_SETTING = 23;
	public static final int TYPE_PUBLISH_NEWS = 24;
	public static final int TYPE_PUBLISH_COMMENT = 25;
	public static final int TYPE_BIG_PHOTO = 26;
	public static final int TYPE_REFRESH_NEWS_UNREAD = 27;
	public static final int TYPE_REC_DELETE = 28;
	public static final int TYPE_RINGTONE = 29;
	public static final int TYPE_TELEPATHY = 30;
	public static final int TYPE_SQUARE = 31;

	/**
	 * 通知类型
	 */
	//TYPE_REG_USER_GET_USER
	public static final int STATUS_REG_USER_GET_USER_EXIST_YES = 1;
	/**
	 * Status codes are numbered within each type and reuse the same small integers, with 1
	 * appearing in nearly every group, so a status has no meaning until the type has been checked.
	 */
	public static final int STATUS_REG_USER_GET_USER_EXIST_NO = 2;
	public static final int STATUS_REG_USER_GET_USER_EXIST_FAILED = 3;
	
	// TYPE_SERVICE_CONNECTION_ERRORCODE
	public static final int STATUS_SERVICE_CONNECTION_ERRORCODE_NOTICE = 1;
	/**
	 * The statuses for TYPE_REPORT and TYPE_SQUARE sit under this heading; their trailing comments
	 * name the type each belongs to.
	 */
	public static final int STATUS_REPORT_NOTICE=1;// TYPE_REPORT
	public static final int STATUS_SQUARE_NEW=1;// TYPE_SQUARE
	
	//TYPE_SERVIE_BOOT_RESULT
	public static final int STATUS_SERVICE_BOOT_RESULT_LOGIN = 1;
	public static final int STATUS_SERVICE_BOOT_RESULT_CHAT = 2;
	public static final int STATUS_SERVICE_BOOT_RESULT_CONNECT_FAILED = 3;
	
	//TYPE_REG_USER_RESULT
	public static final int STATUS_REG_USER_RESULT_SUC = 2;
	public static final int STATUS_REG_USER_RESULT_FAILED = 1;
	
	//TYPE_SETTING_INFO
	public static final int STATUS_SETTING_INFO_SUC = 1;
	public static final int STATUS_SETTING_INFO_FAILED = 2;
	
	//TYPE_LOGIN_RESULT
	public static final int STATUS_LOGIN_RESULT_SUC = 1;
	public static final int STATUS_LOGIN_RESULT_FAILED = 2;
	
	//TYPE_RECORD
	public static final int STATUS_RECORD_TIME_60=1;
	public static final int STATUS_RECORD_COMPLETE=1;
	public static final int STATUS_RECORD_INIT_ERROR=2;
	
	//TYPE_REC_DELETE
	public static final int STATUS_REC_DELETE_OK=1;
	
	//TYPE_REC_MSG
	public static final int STATUS_REC_MSG_NOTICE=1;
	
	//TYPE_SEND_MSG
	public static final int STATUS_SEND_MSG_SENDING=3;
	public static final int STATUS_SEND_MSG_SUC=1;
	public static final int STATUS_SEND_MSG_FAILED=2;
	
	//TYPE_LOCATION
	public static final int STATUS_LOCATION_GETED = 1;
	
	//	TYPE_GET_NEAR_PERSON
	public static final int STATUS_GET_NEAR_PERSON_SUC = 1;
	public static final int STATUS_GET_NEAR_PERSON_FAILED = 2;
	/**
	 * INFO and INFO_DONE follow the success and failure pair of the nearby-person request as two
	 * further steps.
	 */
	public static final int STATUS_GET_NEAR_PERSON_INFO = 3;
	public static final int STATUS_GET_NEAR_PERSON_INFO_DONE = 4;
	
	//TYPE_UPDATE_LIST
	public static final int STATUS_UPDATE_LIST_VIEW = 1;
	
	//TYPE_FOLLOWING
	public static final int STATUS_FOLLOWING_SUC = 1;
	public static final int STATUS_FOLLOWING_NOTICE = 2;
	
	//TYPE_FOLLOW_MANAGER
	public static final int STATUS_FOLLOW_CHANGE = 1;
	
	//TYPE_FIND_BY_PPNUM
	public static final int STATUS_FIND_PPNUM_SUC=1;
	public static final int STATUS_FIND_PPNUM_NOTICE=2;
	public static final int STATUS_FIND_PPNUM_GET_PHOTO=3;
	
	//TYPE_USER_DETAIL_PHOTO
	public static final int STATUS_USER_DETAIL_PHOTO_SUC=1;
	
	//	TYPE_AUDIO_PLAY
	public static final int STATUS_STOP=2;
	public static final int STATUS_NEXT=1;
	public static final int STATUS_PLAY=1;
	
//	TYPE_AUDIO_POWER
	public static final int STATUS_AUDIO_POWER_CHANGE=1;
	public static final int STATUS_AUDIO_PLAY_DONE=1;
	
	//TYPE_NEWS_NOTIFY
	public static final int STATUS_NEWS_NOTIFY_ADD=1;
	public static final int STATUS_NEWS_NOTIFY_DELETE=2;
	public static final int STATUS_NEWS_NOTIFY_FROM_SELF_SUC=3;
	public static final int STATUS_NEWS_NOTIFY_FROM_SELF_FAILED=4;
	public static final int STATUS_NEWS_NOTIFY_REFRESH=5;
	
	//TYPE_COMMENT_NOTIFY
	public static final int STATUS_COMMENT_NOTIFY_ADD=1;
	public static final int STATUS_COMMENT_NOTIFY_FROM_SELF_SUC=2;
	public static final int STATUS_COMMENT_NOTIFY_FROM_SELF_FAILED=3;
	public static final int STATUS_COMMENT_NOTIFY_FROM_SELF_ONCE=4;
	
	//TYPE_BG_SETTING
	public static final int STATUS_BG_SETTING_SUC=1;
	public static final int STATUS_BG_SETTING_NOTICE=2;
	
	//TYPE_PUBLISH_NEWS
	public static final int STATUS_PUBLISH_NEWS_SUC=1;
	public static final int STATUS_PUBLISH_NEWS_NOTICE=2;
	
	//TYPE_PUBLISH_COMMENT
	public static final int STATUS_PUBLISH_COMMENT_SUC=1;
	public static final int STATUS_PUBLISH_COMMENT_NOTICE=2;
	
	//TYPE_BIG_PHOTO
	public static final int STATUS_BIG_PHOTO_SUC=1;
	public static final int STATUS_BIG_PHOTO_FAILED=2;
	
	/**
	 * Receivers switch on this value first, before they look at the status.
	 */
	private int messageType;
	/**
	 * Defaults to 0, and no STATUS_ constant is 0, so a message posted without setMessageStatus
	 * matches none of the status cases.
	 */
	private int messageStatus;
	/**
	 * The payload's runtime type depends on the type and status pair, and receivers cast it to the
	 * type they expect, for example String for connection notices.
	 */
	private Object obj;

	/**
	 * Only the type is fixed here; the sender fills in the status and payload with the setters
	 * before posting.
	 */
	public HandlerMessage(int messageType) {
		super();
		this.messageType = messageType;
	}


	public int getMessageType() {
		return messageType;
	}

	public void setMessageType(int messageType) {
		this.messageType = messageType;
	}
	

	public Object getObj() {
		return obj;
	}

	public void setObj(Object obj) {
		this.obj = obj;
	}


	public int getMessageStatus() {
		return messageStatus;
	}


	public void setMessageStatus(int messageStatus) {
		this.messageStatus = messageStatus;
	}
}
