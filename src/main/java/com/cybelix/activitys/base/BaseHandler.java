/*
 * Handler that passes each message to the Executer registered for its type. When obj is a
 * HandlerMessage, it supplies the type, status and payload. Otherwise what is the type, the status
 * is 0 and obj is passed as it is. A message whose type has no Executer is dropped silently.
 */
package com.cybelix.activitys.base;

import android.os.Handler;
import android.os.Message;

import com.cybelix.HandlerMessage;

import java.util.HashMap;
import java.util.Map;

/**
 * 界面公用Handler：按消息类型登记处理者(Executer)，收到消息时交给对应的处理者。
 * 消息的类型取自Message.obj中的HandlerMessage，没有HandlerMessage时取Message.what。
 */
public class BaseHandler extends Handler {

	/**
	 * 某一类型消息的处理者
	 */
	public interface Executer {
		/**
		 * @param msgType
		 *            消息类型(HandlerMessage.TYPE_*)
		 * @param msgStatus
		 *            消息状态(HandlerMessage.STATUS_*)
		 * @param msgObj
		 *            消息数据
		 */
		public void execute(int msgType, int msgStatus, Object msgObj);
	}

	/**
	 * Every read and write locks this map, so registration and lookup from different threads don't
	 * interleave.
	 */
	private final Map<Integer, Executer> executers = new HashMap<Integer, Executer>();

	/**
	 * 登记某类型消息的处理者，同一类型后登记的替换先登记的
	 */
	public void addExecuter(int msgType, Executer executer) {
		synchronized (executers) {
			executers.put(msgType, executer);
		}
	}

	@Override
	public void handleMessage(Message msg) {
		int msgType = msg.what;
		int msgStatus = 0;
		Object msgObj = msg.obj;
		// For example, a HandlerMessage of type 5 overrides what, so the Executer registered under
		// 5 runs even if what is 0.
		if (msg.obj instanceof HandlerMessage) {
			HandlerMessage hMsg = (HandlerMessage) msg.obj;
			msgType = hMsg.getMessageType();
			msgStatus = hMsg.getMessageStatus();
			msgObj = hMsg.getObj();
		}
		Executer executer;
		// The lock covers only the lookup, and execute runs outside it, so a slow Executer doesn't
		// hold up addExecuter on other threads.
		synchronized (executers) {
			executer = executers.get(msgType);
		}
		if (executer != null) {
			executer.execute(msgType, msgStatus, msgObj);
		}
	}
}
