package com.cybelix.net.messages.fingerguess;

import com.ixvolin.net.message.BaseMessage;
import com.ixvolin.util.NetBits;
import com.ixvolin.util.OffSet;
import com.cybelix.constant.Constant;

import java.io.IOException;

/**
 * <p>Description:	迎战结果，ID "44,5"
 * (int1 = 1 unsigned byte, int4 = 4-byte int, long8 = 8-byte long, all big-endian; str1 / str4 =
 * an int1 / int4 byte count, then that many bytes of text in Constant.STRING_MSG_FORMAT, UTF-8)
 *	ret		int1		1 我胜，2 平，3 我负（本次出拳结算了这一局）；4 金币不足；
 *					5、7、8 这一局已由别人结算（广场猜拳被先应战），展示其结果：5 左方胜，7 平，8 左方负；
 *					6 挑战已超时，局已清除
 *	exp		int4		我得到的经验（ret 1-3，否则 0）
 *	money		int4		我赢得/输掉的金额，非负（ret 1-3，否则 0）
 *	op1		int1		对手第一把出拳：1 石头，2 剪刀，3 布（ret 1-3，否则 0）
 *	op2		int1		对手第二把出拳
 *	op3		int1		对手第三把出拳
 *	winerName	str1		结果框左方玩家用户名（ret 5、7、8，否则空串）
 *	winerNick	str1		左方玩家昵称
 *	loserName	str1		结果框右方玩家用户名
 *	loserNick	str1		右方玩家昵称
 * 每种 ret 都写全部字段。
 */
public class ReceiveChallangeResponse extends BaseMessage {
  public static final String ID = "44,5";

  private int ret;
  private int exp;
  private int money;
  private int op1, op2, op3;
  private String winerName;
  private String winerNick;
  private String loserName;
  private String loserNick;

  public ReceiveChallangeResponse() {
    super(ID);
  }

  @Override
  public void readBody(byte[] body) throws IOException {
    OffSet off = new OffSet(0);
    ret = NetBits.getInt1(body, off);
    exp = NetBits.getInt(body, off);
    money = NetBits.getInt(body, off);
    op1 = NetBits.getInt1(body, off);
    op2 = NetBits.getInt1(body, off);
    op3 = NetBits.getInt1(body, off);
    winerName = str1(body, off);
    winerNick = str1(body, off);
    loserName = str1(body, off);
    loserNick = str1(body, off);
  }

  private static String str1(byte[] body, OffSet off) throws IOException {
    return new String(NetBits.getBytes(body, off, NetBits.getInt1(body, off)),
        Constant.STRING_MSG_FORMAT);
  }

  @Override
  public byte[] writeBody() {
    return null;
  }

  public int getRet() {
    return ret;
  }

  public int getExp() {
    return exp;
  }

  public int getMoney() {
    return money;
  }

  public int getOp1() {
    return op1;
  }

  public int getOp2() {
    return op2;
  }

  public int getOp3() {
    return op3;
  }

  public String getWinerName() {
    return winerName;
  }

  public String getWinerNick() {
    return winerNick;
  }

  public String getLoserName() {
    return loserName;
  }

  public String getLoserNick() {
    return loserNick;
  }
}
