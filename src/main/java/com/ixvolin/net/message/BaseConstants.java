/*
 * Holds the numeric result codes of the message protocol, each paired with a user-facing Chinese
 * description, plus the byte widths of the message header fields. BaseMessage.getErrorDesc maps a
 * code to its description.
 */
package com.ixvolin.net.message;

public interface BaseConstants
{
  /**
   * Code 0 means success; codes 1 to 3 are general failures: system fault, wait timeout, and not
   * logged in.
   */
  public static final int    E_SUCESS                               = 0;
  
  public static final String E_SUCESS_DESC                          = "成功";
  
  public static final int    E_FAULT                                = 1;
  
  public static final String E_FAULT_DESC                           = "系统错误，请稍后再试！";
  
  public static final int    E_WAIT_TIMEOUT                         = 2;
  
  public static final String E_WAIT_TIMEOUT_DESC                    = "等待超时，请稍后再试！";
  
  public static final int    E_NOT_LOGIN                            = 3;
  
  public static final String E_NOT_LOGIN_DESC                       = "您未登陆，请登陆后再试！";
  
  /**
   * Has no code of its own; getErrorDesc returns it for any value not listed here, such as 82.
   */
  public static final String E_UNKNOW_DESC                          = "未知错误！";
  
  /**
   * Codes 20 to 26 cover registration, linking an existing account and identity verification;
   * their texts say that the step timed out or that verification failed.
   */
  public static final int    E_REG_EXPIRED                          = 20;
  
  public static final String E_REG_EXPIRED_DESC                     = "您的注册操作已超时，请重新注册！";
  
  public static final int    E_BIND_EXPIRED                         = 21;
  
  public static final String E_BIND_EXPIRED_DESC                    = "您的关联原账号操作已超时，请重新关联原账号！";
  
  public static final int    E_SEND_VERIFY_ERR                      = 22;
  
  public static final String E_SEND_VERIFY_ERR_DESC                 = "发送身份验证失败！";
  
  /**
   * Codes 23, 24 and 25 all carry the same text, meaning identity verification failed, so they
   * cannot be told apart by description alone.
   */
  public static final int    E_VERIFY_REPEAT                        = 23;
  
  public static final String E_VERIFY_REPEAT_DESC                   = "身份验证失败！";
  
  public static final int    E_VERIFY_NOT_EXIST                     = 24;
  
  public static final String E_VERIFY_NOT_EXIST_DESC                = "身份验证失败！";
  
  public static final int    E_VERIFY_FAULT                         = 25;
  
  public static final String E_VERIFY_FAULT_DESC                    = "身份验证失败！";
  
  /**
   * The text for code 26 reads as "the account does not exist".
   */
  public static final int    E_ACCOUNT_EXIST                        = 26;
  
  public static final String E_ACCOUNT_EXIST_DESC                   = "账号不存在！";
  
  /**
   * Codes 30 to 35 reject a registration or login: illegal user, account already existing, invalid
   * nickname, changed phone details, or email or phone number already in use.
   */
  public static final int    E_USER_UNLEAGLE                        = 30;
  
  public static final String E_USER_UNLEAGLE_DESC                   = "非法用户！";
  
  public static final int    E_ACCOUNT_ALREADY_EXIST                = 31;
  
  public static final String E_ACCOUNT_ALREADY_EXIST_DESC           = "账号已存在，请关联原账号！";
  
  public static final int    E_NICK_UNLEAGLE                        = 32;
  
  public static final String E_NICK_UNLEAGLE_DESC                   = "昵称不合法，请重新输入！";
  
  public static final int    E_LOGIN_WRONG                          = 33;
  
  public static final String E_LOGIN_WRONG_DESC                     = "手机信息发生变更，请重新关联原账号！";
  
  public static final int    E_EMAIL_ALREADY_EXIST                  = 34;
  
  public static final String E_EMAIL_ALREADY_EXIST_DESC             = "邮箱已被使用，请核实信息或关联原账号！";
  
  public static final int    E_PHONE_ALREADY_EXIST                  = 35;
  
  public static final String E_PHONE_ALREADY_EXIST_DESC             = "手机号已被使用，请核实信息或关联原账号！";
  
  /**
   * Single codes for a user that does not exist (50) and for not enough virtual currency (60).
   */
  public static final int    E_ACCOUNT_NOT_EXIST                    = 50;
  
  public static final String E_ACCOUNT_NOT_EXIST_DESC               = "指定用户不存在！";
  
  public static final int    E_MONEY_NOT_ENOUGH                     = 60;
  
  public static final String E_MONEY_NOT_ENOUGH_DESC                = "虚拟币不足！";
  
  /**
   * Codes 70 and 71 refuse a friend request as repeated or invalid. Codes 80, 81 and 83 reject
   * chat content as empty, as invalid, or as not received because automatic receiving of pictures
   * and voice is turned off.
   */
  public static final int    E_ADD_FRIEND_REPEAT                    = 70;
  
  public static final String E_ADD_FRIEND_REPEAT_DESC               = "已添加过此好友！";
  
  public static final int    E_ADD_FRIEND_INVALID                   = 71;
  
  public static final String E_ADD_FRIEND_INVALID_DESC              = "无效的添加好友请求！";
  
  public static final int    E_CONTENT_NULL                         = 80;
  
  public static final String E_CONTENT_NULL_DESC                    = "聊天内容不能为空！";
  
  public static final int    E_CONTENT_INVALID                      = 81;
  
  public static final String E_CONTENT_INVALID_DESC                 = "聊天内容无效！";
  
  public static final int    E_NOT_AUTO_BINARY                      = 83;
  
  public static final String E_NOT_AUTO_BINARY_DESC                 = "您当前设置为不自动接收图片或语音！";
  
  /**
   * Codes 90 and 91 refer to an unknown message number or an invalid message state; code 100 means
   * the daily sign-in was already done.
   */
  public static final int    E_MSG_ID_NOT_EXIST                     = 90;
  
  public static final String E_MSG_ID_NOT_EXIST_DESC                = "消息编号不存在！";
  
  public static final int    E_MSG_STATUS_INVALID                   = 91;
  
  public static final String E_MSG_STATUS_INVALID_DESC              = "无效的消息状态！";
  
  public static final int    E_MSG_SIGN_ALEADY                      = 100;
  
  public static final String E_MSG_SIGN_ALEADY_DESC                 = "今天已经签到过了，请明天再来！";
  
  /**
   * Header field widths in bytes: length 4, sequence 4, command 2. LEN_SSHEADER is their sum, 4 +
   * 4 + 2 = 10, and is the size of the header array BaseMessage builds.
   */
  public static final int    LEN_LEN                                = 4;
  
  public static final int    LEN_SEQ                                = 4;
  
  public static final int    LEN_COMMAND                            = 2;
  
  public static final int    LEN_SSHEADER                           = 10;
}
