/*
 * Decodes the result of binding a QQ account, command "34,250". The body is a single unsigned
 * byte, which callers compare against the three RET_ constants.
 */
package com.cybelix.net.messages.sns;

import com.ixvolin.net.message.BaseMessage;
import com.ixvolin.util.NetBits;

import java.io.IOException;

/**
 * <p>Description:	绑定QQ的结果，ID "34,250"
 * (int1 = 1 unsigned byte)
 *	ret		int1		1 绑定成功（已绑定本用户也算成功）；2 这个QQ已绑定其他用户；3 失败
 */
public class BindQQResponse extends BaseMessage {
  public static final String ID = "34,250";
  public static final int RET_SUC = 1;
  public static final int RET_BOUND_OTHER = 2;
  public static final int RET_FAIL = 3;

  private int ret;

  public BindQQResponse() {
    super(ID);
  }

  @Override
  public void readBody(byte[] body) throws IOException {
    // Reads only offset 0, so any trailing bytes are ignored. A value outside 1 to 3 is stored as
    // it is and matches no constant.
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
