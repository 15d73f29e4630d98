/*
 * Asks for the sequence number of the newest square message, command "52,1". It sends no body.
 */
package com.cybelix.net.messages.square;

import com.ixvolin.net.message.BaseMessage;

import java.io.IOException;

/**
 * <p>Description:	取广场最新一条消息的编号，ID "52,1"，由 GetSeqResponse 应答
 * 包体为空
 */
public class GetSeqRequest extends BaseMessage {
  public static final String ID = "52,1";

  public GetSeqRequest() {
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
