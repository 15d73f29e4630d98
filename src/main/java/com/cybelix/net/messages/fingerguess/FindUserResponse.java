package com.cybelix.net.messages.fingerguess;

import com.ixvolin.net.message.BaseMessage;
import com.ixvolin.util.NetBits;
import com.ixvolin.util.OffSet;

import java.io.IOException;

/**
 * Reply to a user lookup, message ID "44,9". Only readBody is used here, and every field is filled
 * from the body. An empty body (no such user) comes as the header alone, so readBody is not called
 * and isSuc stays false.
 */
public class FindUserResponse extends BaseMessage {
  private static final long serialVersionUID = 8109975871389430086L;
  public static final String ID = "44,9";
  public static final int SEX_MALE = 1;
  public static final int SEX_FEMALE = 2;
  private String name;// 用户名
  private int sex;// 性别
  private int age;// 年龄
  private int wins;// 胜场
  private int peaces;// 和场
  private int loses;// 输场
  private String nick;// 昵称
  private int level;
  private String title;
  private String headUrl;// 头像URL
  private boolean isSuc = false;

  public FindUserResponse() {
    super(ID);
  }

  @Override
  public void readBody(byte[] body) throws IOException {
    // 空包表示未找到用户 (BaseMessage only passes a body with bytes in it)
    if (body.length == 0) {
      // The other fields keep whatever they held before, so callers must check isSuc before
      // reading them.
      isSuc = false;
      return;
    }
    OffSet off = new OffSet(0);
    // Set again here so that an instance that earlier read an empty body reports success on a
    // later, non-empty one.
    isSuc = true;
    // The read order is fixed by the wire format. Strings carry a one-byte length prefix, the
    // three counters are four-byte ints, and sex, age and level are one byte each. Moving any read
    // shifts every field after it.
    this.name = NetBits.getString(body, off, NetBits.getInt1(body, off));
    this.sex = NetBits.getInt1(body, off);
    this.age = NetBits.getInt1(body, off);
    this.wins = NetBits.getInt(body, off);
    this.peaces = NetBits.getInt(body, off);
    this.loses = NetBits.getInt(body, off);
    // On the wire, level sits between the counters and nick, not where it is declared.
    level = NetBits.getInt1(body, off);
    this.nick =
        NetBits.getString(body, off, NetBits.getInt1(body, off));

    this.title =
        NetBits.getString(body, off, NetBits.getInt1(body, off));

    this.headUrl =
        NetBits.getString(body, off, NetBits.getInt1(body, off));
  }

  @Override
  public byte[] writeBody() {
    return null;
  }

  @Override
  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public int getSex() {
    return sex;
  }

  public void setSex(int sex) {
    this.sex = sex;
  }

  public int getAge() {
    return age;
  }

  public void setAge(int age) {
    this.age = age;
  }

  public int getWins() {
    return wins;
  }

  public void setWins(int wins) {
    this.wins = wins;
  }

  public int getPeaces() {
    return peaces;
  }

  public void setPeaces(int peaces) {
    this.peaces = peaces;
  }

  public int getLoses() {
    return loses;
  }

  public void setLoses(int loses) {
    this.loses = loses;
  }

  public String getNick() {
    return nick;
  }

  public void setNick(String nick) {
    this.nick = nick;
  }

  public String getTitle() {
    return title;
  }

  public void setTitle(String title) {
    this.title = title;
  }

  public String getHeadUrl() {
    return headUrl;
  }

  public void setHeadUrl(String headUrl) {
    this.headUrl = headUrl;
  }

  public boolean isSuc() {
    return isSuc;
  }

  public void setSuc(boolean isSuc) {
    this.isSuc = isSuc;
  }

  public int getLevel() {
    return level;
  }

  public void setLevel(int level) {
    this.level = level;
  }

}
