package com.cybelix.net.messages.fingerguess;

import com.ixvolin.net.message.BaseMessage;
import com.ixvolin.util.NetBits;
import com.ixvolin.util.OffSet;
import com.cybelix.constant.Constant;

import java.io.IOException;
import java.nio.charset.Charset;

/**
 * <p>Description:	向指定用户发起猜拳挑战（出好三把拳），ID "44,3"，由 SendChallangeResponse 应答
 * (int1 = 1 unsigned byte, int4 = 4-byte int, long8 = 8-byte long, all big-endian; str1 / str4 =
 * an int1 / int4 byte count, then that many bytes of text in Constant.STRING_MSG_FORMAT, UTF-8)
 *	toWho		str1		被挑战者用户名
 *	stake		int4		底注金额（界面上的金币数 × 100）
 *	op1		int1		第一把出拳：1 石头，2 剪刀，3 布
 *	op2		int1		第二把出拳
 *	op3		int1		第三把出拳
 */
public class SendChallangeRequest extends BaseMessage {
  public static final String ID = "44,3";

  private String toWho;
  private int stake;
  private int op1, op2, op3;

  public SendChallangeRequest() {
    super(ID);
  }

  @Override
  public void readBody(byte[] body) throws IOException {
  }

  @Override
  public byte[] writeBody() {
    byte[] to = toWho.getBytes(Charset.forName(Constant.STRING_MSG_FORMAT));
    byte[] body = new byte[1 + to.length + 4 + 3];
    OffSet off = new OffSet(0);
    NetBits.putInt1(body, off, to.length);
    NetBits.putBytes(body, off, to);
    NetBits.putInt(body, off, stake);
    NetBits.putInt1(body, off, op1);
    NetBits.putInt1(body, off, op2);
    NetBits.putInt1(body, off, op3);
    return body;
  }

  public void setToWho(String toWho) {
    this.toWho = toWho;
  }

  public void setStake(int stake) {
    this.stake = stake;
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
