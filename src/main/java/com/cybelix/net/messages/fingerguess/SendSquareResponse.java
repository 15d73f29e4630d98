package com.cybelix.net.messages.fingerguess;

import com.ixvolin.net.message.BaseMessage;
import com.ixvolin.util.NetBits;

import java.io.IOException;

/**
 * <p>Description:	广场发起猜拳的结果，ID "44,4"
 * (int1 = 1 unsigned byte, int4 = 4-byte int, big-endian; str1 = an int1 byte count, then that
 * many bytes of UTF-8 text)
 *	ret		int1		1 成功（广场出现一条 type 44 的猜拳消息），2 金币不足，其他 失败
 * 广场消息（square.GetMessageResponse）type 44 的内容按 FGSquareVO 读：
 *	gameId str1, stakes int4, nick str1, head str1 (头像URL), sex int1
 */
public class SendSquareResponse extends BaseMessage {
  public static final String ID = "44,4";

  private int ret;

  public SendSquareResponse() {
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
