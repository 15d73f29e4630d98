/*
 * A checked exception that carries an integer error code alongside its message.
 */
package com.ixvolin.net;

/**
 * 协议错误，带错误码（BaseConstants 的 E_ 常量）
 */
public class ProtocolException extends Exception {
    private static final long serialVersionUID = 1L;

    private final int errorCode;

    public ProtocolException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
