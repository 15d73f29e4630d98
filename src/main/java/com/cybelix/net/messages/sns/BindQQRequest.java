package com.cybelix.net.messages.sns;

import com.ixvolin.net.message.BaseMessage;
import com.ixvolin.util.NetBits;
import com.ixvolin.util.OffSet;
import com.cybelix.constant.Constant;

import java.io.IOException;
import java.nio.charset.Charset;

/**
 * <p>Description:	把QQ账号绑定到当前登录的用户，ID "34,250"，由 BindQQResponse 应答
 * (int1 = 1 unsigned byte, int4 = 4-byte int, long8 = 8-byte long, all big-endian; str1 / str4 =
 * an int1 / int4 byte count, then that many bytes of text in Constant.STRING_MSG_FORMAT, UTF-8)
 *	openId		str1		QQ授权得到的 openid
 *	token		str1		QQ授权得到的 access_token
 */
public class BindQQRequest extends BaseMessage {
  public static final String ID = "34,250";

  private String openId;
  private String token;

  public BindQQRequest(String openId, String token) {
    super(ID);
    this.openId = openId;
    this.token = token;
  }

  @Override
  public void readBody(byte[] body) throws IOException {
  }

  @Override
  public byte[] writeBody() {
    Charset cs = Charset.forName(Constant.STRING_MSG_FORMAT);
    byte[] o = openId.getBytes(cs);
    byte[] t = token.getBytes(cs);
    byte[] body = new byte[1 + o.length + 1 + t.length];
    OffSet off = new OffSet(0);
    NetBits.putInt1(body, off, o.length);
    NetBits.putBytes(body, off, o);
    NetBits.putInt1(body, off, t.length);
    NetBits.putBytes(body, off, t);
    return body;
  }
}
