/*
 * Encodes a square message to send: a type byte, a four-byte content length, the content bytes, a
 * one-byte mention count, and then each @-name with a one-byte length. writeBody works out the
 * full size first, then fills the array in that same order. readBody does nothing because the
 * reply is handled by SendMessageResponse.
 */
package com.cybelix.net.messages.square;

import com.ixvolin.net.message.BaseMessage;
import com.ixvolin.util.NetBits;
import com.ixvolin.util.OffSet;

import java.io.IOException;
import java.util.List;

public class SendMessageRequest extends BaseMessage {
  public static final String ID = "52,3";

  public static final int TYPE_TEXT = 1;
  public static final int TYPE_PIC = 2;

  private int type;
  private byte[] content;
  private List<String> atUsers;

  public SendMessageRequest() {
    super(ID);
  }

  @Override
  public byte[] writeBody() {
    // Sizing example: 10 content bytes and the names "ab" and "cde" give l = 2 + 3 + 4 = 9, so the
    // body is 9 + 10 + 4 = 23 bytes.
    int l = 2;// type 与 atUsers 数量各占一个字节
    int c = 0;
    // A null or empty atUsers list writes a count of 0 and no names.
    if (atUsers != null && atUsers.size() != 0) {
      c = atUsers.size();
      for (String s : atUsers) {
        l += s.length() + 1;
      }
    }
    // content must be set before this call, because a null content throws NullPointerException
    // here.
    byte[] body = new byte[l + (content.length + 4)];
    OffSet off = new OffSet(0);
    NetBits.putInt1(body, off, type);
    NetBits.putInt(body, off, content.length);
    NetBits.putBytes(body, off, content);
    NetBits.putInt1(body, off, c);
    if (c != 0) {
      for (String s : atUsers) {
        NetBits.putInt1(body, off, s.length());
        NetBits.putString(body, off, s);
      }
    }
    return body;
  }

  @Override
  public void readBody(byte[] body) throws IOException {
  }

  public int getType() {
    return type;
  }

  public void setType(int type) {
    this.type = type;
  }

  public List<String> getAtUsers() {
    return atUsers;
  }

  public void setAtUsers(List<String> atUsers) {
    this.atUsers = atUsers;
  }

  public byte[] getContent() {
    return content;
  }

  public void setContent(byte[] content) {
    this.content = content;
  }


}
