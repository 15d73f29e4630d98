package com.cybelix.net.messages.sns;

import com.ixvolin.net.message.BaseMessage;
import com.ixvolin.util.NetBits;
import com.ixvolin.util.OffSet;
import com.cybelix.constant.Constant;

import java.io.IOException;
import java.nio.charset.Charset;

/**
 * <p>Description:	QQ登录：取QQ账号对应的碰碰用户（没有则为它注册一个），ID "34,1"，由 GetUserQQResponse 应答
 * (int1 = 1 unsigned byte, int4 = 4-byte int, long8 = 8-byte long, all big-endian; str1 / str4 =
 * an int1 / int4 byte count, then that many bytes of text in Constant.STRING_MSG_FORMAT, UTF-8)
 *	openId		str1		QQ授权得到的 openid
 *	token		str1		QQ授权得到的 access_token
 */
public class GetUserQQRequest extends BaseMessage {
  public static final String ID = "34,1";

  private String openId;
  private String token;

  public GetUserQQRequest(String openId, String token) {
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
