/*
 * Exception carrying a numeric error code. Its message joins the code with a description: -2 and
 * -3 are described locally, and every other code is described by BaseMessage.
 */
package com.cybelix.net;

import com.ixvolin.net.message.BaseMessage;

/**
 * 收发消息失败时抛出，带错误码：
 *	-2		等待应答超时
 *	-3		连接已断开或发送失败
 *	其它		消息检查失败的错误码（BaseConstants 的 E_ 常量）
 */
public class ClientException extends Exception {

	private static final long serialVersionUID = 1L;

	private final int errorCode;

	public ClientException(int errorCode) {
		super("错误码[" + errorCode + "]" + getDesc(errorCode));
		this.errorCode = errorCode;
	}

	/**
	 * Unboxes the value and delegates, so both constructors build the same message.
	 */
	public ClientException(Integer errorCode) {
		this(errorCode.intValue());
	}

	public int getErrorCode() {
		return errorCode;
	}

	private static String getDesc(int errorCode) {
		switch (errorCode) {
		case -2:
			return "等待应答超时";
		case -3:
			return "连接已断开";
		default:
			return BaseMessage.getErrorDesc(errorCode);
		}
	}
}
