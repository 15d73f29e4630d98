/*
 * Acknowledges a location upload under "13,25", the same command ID as the request. The reply body
 * is empty, so its arrival alone is the confirmation.
 */
package com.cybelix.net.messages.loc;

import com.ixvolin.net.message.BaseMessage;

import java.io.IOException;

/**
 * <p>Description:	发送地理位置的应答，ID "13,25"，服务器记下位置后回复
 * 包体为空
 */
public class SendLocResponse extends BaseMessage {
  public static final String ID = "13,25";

  public SendLocResponse() {
    super(ID);
  }

  @Override
  public void readBody(byte[] body) throws IOException {
  }

  @Override
  public byte[] writeBody() {
    // Null matches the empty body.
    return null;
  }
}
