package com.cybelix.net.messages.fingerguess;

import com.ixvolin.net.message.BaseMessage;
import com.ixvolin.util.NetBits;
import com.ixvolin.util.OffSet;
import com.cybelix.constant.Constant;

import java.io.IOException;

/**
 * <p>Description:	一条猜拳生涯记录（一局），ID "44,7"，从“我”的角度
 * (int1 = 1 unsigned byte, int4 = 4-byte int, long8 = 8-byte long, all big-endian; str1 / str4 =
 * an int1 / int4 byte count, then that many bytes of text in Constant.STRING_MSG_FORMAT, UTF-8)
 *	status		int1		有符号：1 我胜，2 平，3 我负，4 我发起、等待对方出拳，5 对方向我发起、等待我迎战，
 *						-1 (0xFF) 无此记录（其后字段仍照写，可为空/0）；空包也按 -1 处理
 *	gameId		str1		局号
 *	toWho		str1		对手用户名，空串表示广场猜拳（尚无对手）
 *	toNick		str1		对手昵称，广场猜拳为空串
 *	toHeadUrl	str1		对手头像URL，广场猜拳为空串
 *	stakes		int4		底注金额
 *	timestamp	long8		发起时间，毫秒
 *	myOp1		int1		我第一把出拳：1 石头，2 剪刀，3 布，未出为 0
 *	myOp2		int1		我第二把出拳
 *	myOp3		int1		我第三把出拳
 *	toOp1		int1		对手第一把出拳，未出为 0
 *	toOp2		int1		对手第二把出拳
 *	toOp3		int1		对手第三把出拳
 *	getExp		int4		我得到的经验
 *	getMoney	int4		我赢得（status 3 时为输掉）的金额，非负
 */
public class GetCareerByPOSResponse extends BaseMessage {
  public static final String ID = "44,7";

  private int status = -1;
  private String gameId;
  private String toWho;
  private String toNick;
  private String toHeadUrl;
  private int stakes;
  private long timestamp;
  private int myOp1, myOp2, myOp3;
  private int toOp1, toOp2, toOp3;
  private int getExp;
  private int getMoney;

  public GetCareerByPOSResponse() {
    super(ID);
  }

  /** GetCareerByIdResponse 用同样的记录，只是命令字不同 */
  protected GetCareerByPOSResponse(String id) {
    super(id);
  }

  @Override
  public void readBody(byte[] body) throws IOException {
    OffSet off = new OffSet(0);
    status = (byte) NetBits.getInt1(body, off);
    gameId = str1(body, off);
    toWho = str1(body, off);
    toNick = str1(body, off);
    toHeadUrl = str1(body, off);
    stakes = NetBits.getInt(body, off);
    timestamp = NetBits.getLong(body, off);
    myOp1 = NetBits.getInt1(body, off);
    myOp2 = NetBits.getInt1(body, off);
    myOp3 = NetBits.getInt1(body, off);
    toOp1 = NetBits.getInt1(body, off);
    toOp2 = NetBits.getInt1(body, off);
    toOp3 = NetBits.getInt1(body, off);
    getExp = NetBits.getInt(body, off);
    getMoney = NetBits.getInt(body, off);
  }

  private static String str1(byte[] body, OffSet off) throws IOException {
    return new String(NetBits.getBytes(body, off, NetBits.getInt1(body, off)),
        Constant.STRING_MSG_FORMAT);
  }

  @Override
  public byte[] writeBody() {
    return null;
  }

  public int getStatus() {
    return status;
  }

  public String getGameId() {
    return gameId;
  }

  public String getToWho() {
    return toWho;
  }

  public String getToNick() {
    return toNick;
  }

  public String getToHeadUrl() {
    return toHeadUrl;
  }

  public int getStakes() {
    return stakes;
  }

  public long getTimestamp() {
    return timestamp;
  }

  public int getMyOp1() {
    return myOp1;
  }

  public int getMyOp2() {
    return myOp2;
  }

  public int getMyOp3() {
    return myOp3;
  }

  public int getToOp1() {
    return toOp1;
  }

  public int getToOp2() {
    return toOp2;
  }

  public int getToOp3() {
    return toOp3;
  }

  public int getGetExp() {
    return getExp;
  }

  public int getGetMoney() {
    return getMoney;
  }
}
