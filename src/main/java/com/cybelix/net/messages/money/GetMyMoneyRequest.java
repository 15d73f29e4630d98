/*
 * Requests the caller's own coin balance with command "13,18". No body fields are sent, and
 * GetMyMoneyResponse carries the balance back.
 */
package com.cybelix.net.messages.money;

import com.ixvolin.net.message.BaseMessage;

import java.io.IOException;

/**
 * <p>Description:	查看自己的现金额（金币），ID "13,18"，由 GetMyMoneyResponse 应答
 * 包体为空
 */
public class GetMyMoneyRequest extends BaseMessage {
  public static final String ID = "13,18";

  public GetMyMoneyRequest() {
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
