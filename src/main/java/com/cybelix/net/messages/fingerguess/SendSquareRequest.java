package com.cybelix.net.messages.fingerguess;

import com.ixvolin.net.message.BaseMessage;
import com.ixvolin.util.NetBits;
import com.ixvolin.util.OffSet;

import java.io.IOException;

/**
 * <p>Description:	在广场发起猜拳（不指定对手，任何人可迎战），ID "44,4"，由 SendSquareResponse 应答
 * (int1 = 1 unsigned byte, int4 = 4-byte int, big-endian)
 *	stake		int4		底注金额（界面上的金币数 × 100）
 *	op1		int1		第一把出拳：1 石头，2 剪刀，3 布
 *	op2		int1		第二把出拳
 *	op3		int1		第三把出拳
 */
public class SendSquareRequest extends BaseMessage {
  public static final String ID = "44,4";

  private int stake;
  private int op1, op2, op3;

  public SendSquareRequest() {
    super(ID);
  }

  @Override
  public void readBody(byte[] body) throws IOException {
  }

  @Override
  public byte[] writeBody() {
    byte[] body = new byte[4 + 3];
    OffSet off = new OffSet(0);
    NetBits.putInt(body, off, stake);
    NetBits.putInt1(body, off, op1);
    NetBits.putInt1(body, off, op2);
    NetBits.putInt1(body, off, op3);
    return body;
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
