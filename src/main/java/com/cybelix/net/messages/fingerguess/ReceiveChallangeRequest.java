package com.cybelix.net.messages.fingerguess;

import com.ixvolin.net.message.BaseMessage;
import com.ixvolin.util.NetBits;
import com.ixvolin.util.OffSet;
import com.cybelix.constant.Constant;

import java.io.IOException;
import java.nio.charset.Charset;

/**
 * <p>Description:	迎战：对一局挑战（或广场猜拳）出拳，ID "44,5"，由 ReceiveChallangeResponse 应答
 * (int1 = 1 unsigned byte, int4 = 4-byte int, long8 = 8-byte long, all big-endian; str1 / str4 =
 * an int1 / int4 byte count, then that many bytes of text in Constant.STRING_MSG_FORMAT, UTF-8)
 *	gameId		str1		局号
 *	op1		int1		第一把出拳：1 石头，2 剪刀，3 布
 *	op2		int1		第二把出拳
 *	op3		int1		第三把出拳
 */
public class ReceiveChallangeRequest extends BaseMessage {
  public static final String ID = "44,5";

  private String gameId;
  private int op1, op2, op3;

  public ReceiveChallangeRequest() {
    super(ID);
  }

  @Override
  public void readBody(byte[] body) throws IOException {
  }

  @Override
  public byte[] writeBody() {
    byte[] id = gameId.getBytes(Charset.forName(Constant.STRING_MSG_FORMAT));
    byte[] body = new byte[1 + id.length + 3];
    OffSet off = new OffSet(0);
    NetBits.putInt1(body, off, id.length);
    NetBits.putBytes(body, off, id);
    NetBits.putInt1(body, off, op1);
    NetBits.putInt1(body, off, op2);
    NetBits.putInt1(body, off, op3);
    return body;
  }

  public void setGameId(String gameId) {
    this.gameId = gameId;
  }

  public void setOp1(int op1) {
    this.op1 = op1;
  }

  public void setOp2(int op2) {
    this.op2 = op2;
  }

  public void setOp3(int op3) {
    this.op3 = op3;
  }
}
