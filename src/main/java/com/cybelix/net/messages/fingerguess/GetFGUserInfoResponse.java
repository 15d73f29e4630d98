package com.cybelix.net.messages.fingerguess;

import com.ixvolin.net.message.BaseMessage;
import com.ixvolin.util.NetBits;
import com.ixvolin.util.OffSet;
import com.cybelix.constant.Constant;

import java.io.IOException;

/**
 * <p>Description:	我的猜拳战绩与等级，ID "44,1"
 * (int1 = 1 unsigned byte, int4 = 4-byte int, long8 = 8-byte long, all big-endian; str1 / str4 =
 * an int1 / int4 byte count, then that many bytes of text in Constant.STRING_MSG_FORMAT, UTF-8)
 *	wins		int4		胜场
 *	peaces		int4		和场
 *	loses		int4		负场
 *	level		int1		等级
 *	title		str1		等级称号
 *	curLevelExp	int4		本级已得经验
 *	levelExp	int4		升到下一级本级所需经验，大于 0
 */
public class GetFGUserInfoResponse extends BaseMessage {
  public static final String ID = "44,1";

  private int wins;
  private int peaces;
  private int loses;
  private int level;
  private String title;
  private int curLevelExp;
  private int levelExp;

  public GetFGUserInfoResponse() {
    super(ID);
  }

  @Override
  public void readBody(byte[] body) throws IOException {
    OffSet off = new OffSet(0);
    wins = NetBits.getInt(body, off);
    peaces = NetBits.getInt(body, off);
    loses = NetBits.getInt(body, off);
    level = NetBits.getInt1(body, off);
    title = new String(NetBits.getBytes(body, off, NetBits.getInt1(body, off)),
        Constant.STRING_MSG_FORMAT);
    curLevelExp = NetBits.getInt(body, off);
    levelExp = NetBits.getInt(body, off);
  }

  @Override
  public byte[] writeBody() {
    return null;
  }

  public int getWins() {
    return wins;
  }

  public int getPeaces() {
    return peaces;
  }

  public int getLoses() {
    return loses;
  }

  public int getLevel() {
    return level;
  }

  public String getTitle() {
    return title;
  }

  public int getCurLevelExp() {
    return curLevelExp;
  }

  public int getLevelExp() {
    return levelExp;
  }
}
