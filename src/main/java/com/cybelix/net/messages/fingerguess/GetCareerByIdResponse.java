package com.cybelix.net.messages.fingerguess;

/**
 * <p>Description:	按局号取得的一局猜拳记录，ID "44,8"。包体与 GetCareerByPOSResponse（"44,7"）完全相同，
 * 见其说明；status -1 表示局号不存在，4、5 表示尚未结束。
 */
public class GetCareerByIdResponse extends GetCareerByPOSResponse {
  public static final String ID = "44,8";

  public GetCareerByIdResponse() {
    super(ID);
  }
}
