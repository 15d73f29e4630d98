package com.cybelix.services;

import android.app.Notification;

/**
 * 聊天通知的当前状态：通知id、通知对象和其中累计的消息条数。NotifyManager在myNotify上加锁后读写。
 */
public class MyNotification {

	private int notifyId;
	private Notification notification;
	private int msgCount;

	public int getNotifyId() {
		return notifyId;
	}

	public void setNotifyId(int notifyId) {
		this.notifyId = notifyId;
	}

	public Notification getNotification() {
		return notification;
	}

	public void setNotification(Notification notification) {
		this.notification = notification;
	}

	public int getMsgCount() {
		return msgCount;
	}

	public void setMsgCount(int msgCount) {
		this.msgCount = msgCount;
	}
}
