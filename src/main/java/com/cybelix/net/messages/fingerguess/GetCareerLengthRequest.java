/*
 * Defines the empty 44,6 request for the career record count. That count bounds the positions
 * later asked for with GetCareerByPOSRequest, from 0 to length - 1.
 */
package com.cybelix.net.messages.fingerguess;

import com.ixvolin.net.message.BaseMessage;

import java.io.IOException;

/**
 * <p>Description:	取我的猜拳生涯记录总数，ID "44,6"，由 GetCareerLengthResponse 应答
 * 包体为空
 */
public class GetCareerLengthRequest extends BaseMessage {
  public static final String ID = "44,6";

  public GetCareerLengthRequest() {
    super(ID);
  }

  @Override
  public void readBody(byte[] body) throws IOException {
  }

  @Override
  public byte[] writeBody() {
    return null;
  }
}
