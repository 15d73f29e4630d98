/*
 * Decodes the 44,3 reply to a challenge by keeping the first body byte in ret. No constants are
 * defined for it, so callers must compare ret with the raw values listed in the class comment.
 */
package com.cybelix.net.messages.fingerguess;

import com.ixvolin.net.message.BaseMessage;
import com.ixvolin.util.NetBits;

import java.io.IOException;

/**
 * <p>Description:	发起挑战的结果，ID "44,3"
 * (int1 = 1 unsigned byte)
 *	ret		int1		1 成功（对方收到挑战推送），2 金币不足，其他 失败
 */
public class SendChallangeResponse extends BaseMessage {
  public static final String ID = "44,3";

  private int ret;

  public SendChallangeResponse() {
    super(ID);
  }

  @Override
  public void readBody(byte[] body) throws IOException {
    ret = NetBits.getInt1(body, 0);
  }

  @Override
  public byte[] writeBody() {
    return null;
  }

  public int getRet() {
    return ret;
  }
}
