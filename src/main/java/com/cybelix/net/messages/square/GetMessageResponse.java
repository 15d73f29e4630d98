/*
 * Decodes one pulled square message. The first byte is the result code, and RET_NONE ends decoding
 * at once, leaving every other field untouched. Otherwise it reads the sequence number, type,
 * sender, time, content and the list of @-mentioned users, in that order, through one OffSet
 * cursor.
 */
package com.cybelix.net.messages.square;

import com.ixvolin.net.message.BaseMessage;
import com.ixvolin.util.NetBits;
import com.ixvolin.util.OffSet;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

public class GetMessageResponse extends BaseMessage {
  public static final String ID = "52,2";
  public static final int RET_EXISTS = 1;// 拉到消息
  public static final int RET_NONE = 2;// 没拉到

  public static final int TYPE_USER_TEXT = 1;// 用户发送的文本消息
  public static final int TYPE_USER_PIC = 2;// 用户发送的图片消息
  public static final int TYPE_SYS_TEXT = 10;// 系统消息
  public static final int TYPE_FINGER_GUESSING = 44;// 猜拳游戏发送的消息

  private int ret;
  private long seq;
  private int type;
  private String fromUser;
  private long time;
  private String content;
  private List<String> atUsers;

  public GetMessageResponse() {
    super(ID);
  }

  @Override
  public byte[] writeBody() {
    return null;
  }

  @Override
  public void readBody(byte[] body) throws IOException {
    OffSet off = new OffSet(0);
    ret = NetBits.getInt1(body, off);
    // Only RET_NONE stops here, so any other code, including an unexpected one, goes on to parse
    // the full body.
    if (ret == RET_NONE) {
      return;
    }

    seq = NetBits.getLong(body, off);
    type = NetBits.getInt1(body, off);
    fromUser = NetBits.getString(body, off, NetBits.getInt1(body, off));
    time = NetBits.getLong(body, off);
    // The content length is a four-byte int, unlike the one-byte prefixes on names, so content can
    // be longer than 255 bytes.
    byte[] content = NetBits.getBytes(body, off, NetBits.getInt(body, off));
    // The message type chooses the charset. Finger-guessing content is turned into chars one byte
    // each, and every other type is read as UTF-8.
    if (type == TYPE_FINGER_GUESSING) {// 猜拳游戏消息按 ISO-8859-1 解码
      this.content = new String(content, Charset.forName("ISO-8859-1"));
    } else {
      this.content = new String(content, Charset.forName("UTF-8"));
    }

    // The mention count is a single byte, and each name after it has its own one-byte length. A
    // count of zero leaves an empty list, not null.
    atUsers = new ArrayList<String>();
    int c = NetBits.getInt1(body, off);
    if (c > 0) {
      for (int i = 0; i < c; i++) {
        atUsers.add(NetBits.getString(body, off, NetBits.getInt1(body, off)));
      }
    }
  }

  public int getRet() {
    return ret;
  }

  public void setRet(int ret) {
    this.ret = ret;
  }

  public long getSeq() {
    return seq;
  }

  public void setSeq(long seq) {
    this.seq = seq;
  }

  public int getType() {
    return type;
  }

  public void setType(int type) {
    this.type = type;
  }

  public String getFromUser() {
    return fromUser;
  }

  public void setFromUser(String fromUser) {
    this.fromUser = fromUser;
  }

  public long getTime() {
    return time;
  }

  public void setTime(long time) {
    this.time = time;
  }

  public List<String> getAtUsers() {
    return atUsers;
  }

  public void setAtUsers(List<String> atUsers) {
    this.atUsers = atUsers;
  }

  public String getContent() {
    return content;
  }

  public void setContent(String content) {
    this.content = content;
  }
}
