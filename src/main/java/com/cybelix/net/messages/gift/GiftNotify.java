/*
 * Holds one gift event (gift id, sender, count, recipient) built from a binary notify body, from
 * the comma-joined text that getGiftContentStr produces, or from explicit values. insertChatLog
 * saves the event as a chat-log message whose text is that comma-joined string, so the string
 * constructor can rebuild the event from a stored log. getNoticeContent turns the event into a
 * readable sentence by looking up both users' nicknames and the gift's name.
 */
package com.cybelix.net.messages.gift;

import com.ixvolin.util.DateTimeUtil;
import com.ixvolin.util.NetBits;
import com.ixvolin.util.OffSet;
import com.cybelix.model.ChatingVO;
import com.cybelix.model.GiftVO;
import com.cybelix.model.UserVO;
import com.cybelix.net.MyConnection;
import com.cybelix.services.ConnectionService;
import com.ixreria.util.Log;

/**
 * 送礼物通知
 */
public class GiftNotify {
  private static final String TAG = "=====GiftNotify=====";

  private String giftId;// 礼物ID
  private String srcName;// 原始发送人用户名
  private String toName;// 送给人用户名
  private int giftCount;// 送的礼物数量


  /**
   * The body carries no recipient, so the gift is taken as sent to the logged-in user, whose name
   * is read from ConnectionService.myInfo().
   */
  public GiftNotify(byte[] body) {
    OffSet off = new OffSet(0);
    this.setGiftId(NetBits.getString(body, off, NetBits.getInt1(body, off)));
    this.setSrcName(NetBits.getString(body, off, NetBits.getInt1(body, off)));
    this.setGiftCount(NetBits.getInt(body, off));
    this.setToName(ConnectionService.myInfo().getName());
  }

  /**
   * Reverses getGiftContentStr: "g1,u1,3,u2" gives giftId g1, srcName u1, count 3 and toName u2.
   * Any other number of pieces leaves every field at null or 0, and a count that is not a number
   * throws NumberFormatException.
   */
  public GiftNotify(String giftContentStr) {
    Log.d(TAG, String.format("contentStr=%s", giftContentStr));
    String[] strArr = giftContentStr.split(",");
    if (strArr.length == 4) {
      giftId = strArr[0];
      srcName = strArr[1];
      giftCount = Integer.parseInt(strArr[2]);
      toName = strArr[3];
    }
  }

  public GiftNotify(String giftId, String srcName, int giftCount, String toName) {
    this.giftId = giftId;
    this.srcName = srcName;
    this.giftCount = giftCount;
    this.toName = toName;
  }

  /**
   * msgDirect Int 消息方向 1收到 2发送
   * 
   * @return 返回消息序号id
   */
  public int insertChatLog(int msgDirect, String msgId, String times) {
    ChatingVO chat = new ChatingVO();
    // The sequence id comes from a shared generator and is also the return value, so the caller
    // can match this log row later.
    int seq = MyConnection.GenSequenceId.getSequenceId();
    ChatingVO.Message messagevo = chat.new Message();
    messagevo.setMsgDirect(msgDirect);
    messagevo.setSeq(seq);
    String chatTime = null;
    // A null, empty or non-numeric times value falls back to the current time, so the message
    // always gets a timestamp.
    if (times != null && !times.equals("")) {
      try {
        chatTime = DateTimeUtil.toDateTimeString(
            Long.parseLong(times));
      } catch (NumberFormatException e) {
        Log.e(TAG, "Long.parseLong(%s) error=%s", times, e.toString());
        chatTime = DateTimeUtil.toDateTimeStringFromNow();
      }
    } else {
      chatTime = DateTimeUtil.toDateTimeStringFromNow();
    }
    messagevo.setMsgTime(chatTime);
    messagevo.setMsgType(4);
    messagevo.setMessage(getGiftContentStr());
    messagevo.setMsgId(msgId);
    // Picks the other party of the chat: a received gift (1) is logged under the sender with
    // status 11, and a sent gift (2) under the recipient with status 2. Any other direction leaves
    // both the chat name and the status unset.
    switch (msgDirect) { // 1收到 2发送
      case 1:
        messagevo.setChatName(srcName);
        messagevo.setMsgStatus(11);
        break;
      case 2:
        messagevo.setChatName(toName);
        messagevo.setMsgStatus(2);
        break;
      default:
        break;
    }
    messagevo.setMyName(ConnectionService.myInfo().getName());
    // The conversation takes its names from the finished message, so the chat row and its last
    // message always name the same pair of users.
    chat.setMyName(messagevo.getMyName());
    chat.setChatName(messagevo.getChatName());
    chat.setLastMessage(messagevo);

    chat.insertLog();
    return seq;
  }

  /**
   * Builds a sentence such as "nickA向nickB赠送了Rose × 3" from the two users' nicknames, the gift's
   * name and the count.
   */
  private String getNotice() {
    UserVO srcUser = new UserVO(true, srcName);
    UserVO toUser = new UserVO(true, toName);
    GiftVO gvo = GiftVO.getGiftById(giftId);
    StringBuffer sb = new StringBuffer();
    sb.append(srcUser.getUserInfo().getNick())
        .append(String.format("向%s赠送了", toUser.getUserInfo().getNick()))
        .append(gvo.getGname()).append(" × ").append(giftCount);
    return sb.toString();
  }

  public String getGiftContentStr() {
    // Joins the fields with commas in the order id, sender, count, recipient, the order the string
    // constructor expects. A null field is written as "null", and a comma inside a name changes
    // the piece count so the text no longer parses back.
    StringBuffer sb = new StringBuffer();
    sb.append(giftId).append(",").append(srcName).append(",").append(giftCount).append(",")
        .append(toName);
    return sb.toString();
  }

  public String getGiftId() {
    return giftId;
  }

  public void setGiftId(String giftId) {
    this.giftId = giftId;
  }

  public String getSrcName() {
    return srcName;
  }

  public void setSrcName(String srcName) {
    this.srcName = srcName;
  }

  public String getNoticeContent() {
    return getNotice();
  }

  public int getGiftCount() {
    return giftCount;
  }

  public void setGiftCount(int giftCount) {
    this.giftCount = giftCount;
  }

  public String getToName() {
    return toName;
  }

  public void setToName(String toName) {
    this.toName = toName;
  }


}
