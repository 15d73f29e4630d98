package com.cybelix.net.messages.sns;

import com.ixvolin.net.message.BaseMessage;
import com.ixvolin.util.NetBits;
import com.ixvolin.util.OffSet;
import com.cybelix.constant.Constant;

import java.io.IOException;

/**
 * <p>Description:	QQ账号对应的碰碰用户，ID "34,1"；客户端再用 name 与 password 照常登录（LoginRequest "11,11"）
 * (int1 = 1 unsigned byte, int4 = 4-byte int, long8 = 8-byte long, all big-endian; str1 / str4 =
 * an int1 / int4 byte count, then that many bytes of text in Constant.STRING_MSG_FORMAT, UTF-8)
 *	ret		int1		1 已有对应用户；3 刚为这个QQ注册了新用户（可去完善资料）；2 失败，其后无字段
 *	name		str1		用户名（ret 1、3）
 *	password	str1		登录密码，32 个字符，即 LoginRequest 要发的那 32 字节（ret 1、3）
 */
public class GetUserQQResponse extends BaseMessage {
  public static final String ID = "34,1";
  public static final int RET_SUC = 1;
  public static final int RET_FAIL = 2;
  public static final int RET_NEW_USER = 3;

  private int ret;
  private String name;
  private String password;

  public GetUserQQResponse() {
    super(ID);
  }

  @Override
  public void readBody(byte[] body) throws IOException {
    OffSet off = new OffSet(0);
    ret = NetBits.getInt1(body, off);
    if (ret == RET_SUC || ret == RET_NEW_USER) {
      name = new String(NetBits.getBytes(body, off, NetBits.getInt1(body, off)),
          Constant.STRING_MSG_FORMAT);
      password = new String(NetBits.getBytes(body, off, NetBits.getInt1(body, off)),
          Constant.STRING_MSG_FORMAT);
    }
  }

  @Override
  public byte[] writeBody() {
    return null;
  }

  public int getRet() {
    return ret;
  }

  /** 不覆盖 BaseMessage.getName()（那是命令字） */
  public String getUserName() {
    return name;
  }

  public String getPassword() {
    return password;
  }
}
