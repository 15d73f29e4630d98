/*
 * Defines the 44,1 request with no fields. It only names the command, and GetFGUserInfoResponse
 * carries back the wins, level and experience.
 */
package com.cybelix.net.messages.fingerguess;

import com.ixvolin.net.message.BaseMessage;

import java.io.IOException;

/**
 * <p>Description:	取我的猜拳战绩与等级，ID "44,1"，由 GetFGUserInfoResponse 应答
 * 包体为空
 */
public class GetFGUserInfoRequest extends BaseMessage {
  public static final String ID = "44,1";

  public GetFGUserInfoRequest() {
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
