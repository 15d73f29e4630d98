/*
 * Base for protocol messages that converts between an object and a byte packet made of a ten-byte
 * header and an optional body. writeObject gets the body from the subclass's writeBody, computes
 * the length field and prepends the header built by getHead. readObject parses the header fields
 * and passes any remaining bytes to readBody. The command is held as two numbers joined by a
 * comma. One thread can attach a reply with setResponse and wake a thread blocked in
 * waitForResponse with notifyWaitThread.
 */
package com.ixvolin.net.message;

import com.ixvolin.net.ProtocolException;
import com.ixvolin.util.NetBits;
import com.ixvolin.util.OffSet;
import com.ixreria.util.Log;

import java.io.IOException;

public abstract class BaseMessage implements ClientConstants
{
  public static final String TAG = "=====BaseMessage=====";
  // 消息长度（不含长度字段本身）
  private int messageLength;
  
  // 消息序号
  private int messageSequence;
  
  // 消息类型,两个字节
  private String messageCommand;
  
  private static final long serialVersionUID = -9177276295700069503L;
  
  private BaseMessage response = null;  // 消息对应的回复
  
  /**
   * When true, writeObject returns the body alone, with no header, and leaves messageLength
   * unchanged.
   */
  public boolean isUseBodyOnly=false;
  
  protected BaseMessage(String messageCommand)
  {
    this.messageCommand = messageCommand;
  }
  
  /**
   * String.valueOf returns the text "null" when no command is set.
   */
  public String getName()
  {
    return String.valueOf(this.messageCommand);
  }
  
  public abstract void readBody(byte[] body) throws IOException;
  
  public abstract byte[] writeBody();
  
  public final void readObject(byte[] packetBody) throws IOException
  {
    OffSet off = new OffSet(0);
    // 消息长度
    messageLength = NetBits.getInt(packetBody, off);
    messageSequence = NetBits.getInt(packetBody, off);
    int s1 = NetBits.getInt1(packetBody, off);
    int s2 = NetBits.getInt1(packetBody, off);
    // The two command values are joined as "s1,s2"; for example, 3 and 7 give "3,7", which getHead
    // later splits back into two numbers.
    messageCommand = s1+","+s2;
    // A body is read only when bytes remain after the header, so a header-only packet never calls
    // readBody.
    if (packetBody.length > off.getOff())
    {
      byte[] body = NetBits.getBytes(packetBody, off);
      readBody(body);
    }
  }
  
  public final byte[] writeObject()
  {
    if(isUseBodyOnly)
    {
      return writeBody();
    }
    byte[] body = writeBody();
    byte[] result = null;
    if (body != null && body.length != 0)
    {
      // 除去messageLength长度的长度
      messageLength = 4 + 2 + body.length;
      // getHead writes messageLength into the header, so the length is computed first. For a
      // 5-byte body, messageLength is 4 + 2 + 5 = 11 and the packet is LEN_LEN + 11 = 15 bytes.
      byte[] head = getHead();
      result = new byte[LEN_LEN + messageLength];
      int offset = 0;
      NetBits.putBytes(result, offset, head);
      // The body starts right after the ten-byte header, at LEN_SEQ + 6 = 10, and fills bytes 10
      // to 14 in the 5-byte example.
      offset = LEN_SEQ + 6;
      NetBits.putBytes(result, offset, body);
    }
    else
    {
      // With no body, the packet is the header alone, and its length field then holds 6.
      messageLength = 6;
      result = getHead();
    }
    return result;
  }
  
  /**
   * Does no checks by default; subclasses can override it to reject invalid content.
   */
  public void checkValid() throws ProtocolException
  {
    
  }
  
  /* 生成消息的报文头，总共10个字节 */
  private byte[] getHead()
  {
    byte[] temp = new byte[LEN_SSHEADER];
    OffSet off = new OffSet(0);
    NetBits.putInt(temp, off, messageLength);
    NetBits.putInt(temp, off, messageSequence);
    // The command must have exactly two comma-separated parts; otherwise an error is logged and an
    // empty array is returned, so a message with no body then serialises to zero bytes. Parts that
    // are not integers make Integer.parseInt throw NumberFormatException.
    String[] s = messageCommand.split(",");
    if(s.length!=2) {
      Log.e(TAG, "wrong messageCommand["+messageCommand+"]");
      temp = new byte[0];
    }else{
      NetBits.putInt1(temp, off, Integer.parseInt(s[0]));
      NetBits.putInt1(temp, off, Integer.parseInt(s[1]));
    }
    return temp;
  }
  
  public BaseMessage getResponse()
  {
    return response;
  }
  
  /**
   * Only stores the reply; a thread in waitForResponse wakes on notifyWaitThread or when its
   * timeout expires.
   */
  public synchronized void setResponse(BaseMessage response)
  {
    this.response = response;
  }
  
  public synchronized void waitForResponse(long lWaitTime)
      throws InterruptedException
  {
    // Waits only while no response has arrived (the response is set under this lock), so a reply
    // handled before the wait returns at once. Returns on notify, on timeout, or spuriously, so
    // check getResponse() afterwards. A time of 0 waits with no limit.
    if (response == null) this.wait(lWaitTime);
  }
  
  public synchronized void notifyWaitThread() throws InterruptedException
  {
    // Wakes one waiter only; a reply set before the wait starts is seen by waitForResponse.
    this.notify();
  }
  
  public final void setMessageLength(int messageLength)
  {
    this.messageLength = messageLength;
  }
  
  public final void setMessageCommand(String messageCommand)
  {
    this.messageCommand = messageCommand;
  }
  
  public final void setMessageSequence(int messageSequence)
  {
    this.messageSequence = messageSequence;
  }
  
  public final int getMessageLength()
  {
    return messageLength;
  }
  
  public final String getMessageCommand()
  {
    return messageCommand;
  }
  
  public final int getMessageSequence()
  {
    return messageSequence;
  }
  
  /**
   * Maps a result code to its description text; codes 23, 24 and 25 share one text, and any code
   * not listed, such as 82 or a negative value, gets E_UNKNOW_DESC.
   */
  public static String getErrorDesc(int errcode)
  {
    String desc;
    switch (errcode)
    {
      case E_SUCESS:
        desc = E_SUCESS_DESC;
        break;
      case E_FAULT:
        desc = E_FAULT_DESC;
        break;
      case E_WAIT_TIMEOUT:
        desc = E_WAIT_TIMEOUT_DESC;
        break;
        
      case E_NOT_LOGIN:
        desc = E_NOT_LOGIN_DESC;
        break;
      case E_REG_EXPIRED:
        desc = E_REG_EXPIRED_DESC;
        break;
      case E_BIND_EXPIRED:
        desc = E_BIND_EXPIRED_DESC;
        break;
      
      case E_SEND_VERIFY_ERR:
        desc = E_SEND_VERIFY_ERR_DESC;
        break;
      case E_VERIFY_REPEAT:
        desc = E_VERIFY_REPEAT_DESC;
        break;
      case E_VERIFY_NOT_EXIST:
        desc = E_VERIFY_NOT_EXIST_DESC;
        break;
      case E_VERIFY_FAULT:
        desc = E_VERIFY_FAULT_DESC;
        break;
      case E_ACCOUNT_EXIST:
        desc = E_ACCOUNT_EXIST_DESC;
        break;
      
      case E_USER_UNLEAGLE:
        desc = E_USER_UNLEAGLE_DESC;
        break;
      case E_ACCOUNT_ALREADY_EXIST:
        desc = E_ACCOUNT_ALREADY_EXIST_DESC;
        break;
      case E_NICK_UNLEAGLE:
        desc = E_NICK_UNLEAGLE_DESC;
        break;
      case E_LOGIN_WRONG:
        desc = E_LOGIN_WRONG_DESC;
        break;
      
      case E_EMAIL_ALREADY_EXIST:
        desc = E_EMAIL_ALREADY_EXIST_DESC;
        break;
      case E_PHONE_ALREADY_EXIST:
        desc = E_PHONE_ALREADY_EXIST_DESC;
        break;
      case E_ACCOUNT_NOT_EXIST:
        desc = E_ACCOUNT_NOT_EXIST_DESC;
        break;
      case E_MONEY_NOT_ENOUGH:
        desc = E_MONEY_NOT_ENOUGH_DESC;
        break;
      
      case E_ADD_FRIEND_REPEAT:
        desc = E_ADD_FRIEND_REPEAT_DESC;
        break;
      case E_ADD_FRIEND_INVALID:
        desc = E_ADD_FRIEND_INVALID_DESC;
        break;
      case E_CONTENT_NULL:
        desc = E_CONTENT_NULL_DESC;
        break;
      case E_CONTENT_INVALID:
        desc = E_CONTENT_INVALID_DESC;
        break;
      case E_NOT_AUTO_BINARY:
        desc = E_NOT_AUTO_BINARY_DESC;
        break;
      
      case E_MSG_ID_NOT_EXIST:
        desc = E_MSG_ID_NOT_EXIST_DESC;
        break;
      case E_MSG_STATUS_INVALID:
        desc = E_MSG_STATUS_INVALID_DESC;
        break;
      case E_MSG_SIGN_ALEADY:
    	desc = E_MSG_SIGN_ALEADY_DESC;
    	break;
      default:
        desc = E_UNKNOW_DESC;
        break;
    }
    return desc;
  }
}
