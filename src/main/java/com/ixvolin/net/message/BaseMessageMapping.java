/*
 * Turns a raw frame from the network into a typed message object. The header carries a command
 * pair in its bytes at offsets 8 and 9. A single shared instance fills a Hashtable in its private
 * constructor, keyed by those two values as "first,second" strings and pointing to message
 * classes. decode looks up the class for an incoming header, creates it through its no-argument
 * constructor, and passes it the header alone, or the header followed by the body, to read. An
 * unknown command or a failed construction gives null instead of an exception, while an
 * IOException from readObject reaches the caller.
 */
package com.ixvolin.net.message;

import com.ixvolin.util.IntelBits;
import com.ixvolin.util.NetBits;
import com.cybelix.net.messages.AddFollowingResponse;
import com.cybelix.net.messages.CancelFollowingResponse;
import com.cybelix.net.messages.CheckVersionResponse;
import com.cybelix.net.messages.DeleteNewsResponse;
import com.cybelix.net.messages.GetBackgroundResponse;
import com.cybelix.net.messages.GetBigHeadPhotoResponse;
import com.cybelix.net.messages.GetCommentResponse;
import com.cybelix.net.messages.GetFollowerLengthResponse;
import com.cybelix.net.messages.GetFollowersResponse;
import com.cybelix.net.messages.GetFollowingLengthResponse;
import com.cybelix.net.messages.GetFollowingsResponse;
import com.cybelix.net.messages.GetFriendNewsIdResponse;
import com.cybelix.net.messages.GetHeadPhotoResponse;
import com.cybelix.net.messages.GetMyInfoResponse;
import com.cybelix.net.messages.GetNearPersonResponse;
import com.cybelix.net.messages.GetNewsByIdResponse;
import com.cybelix.net.messages.GetOffLineMessageResponse;
import com.cybelix.net.messages.GetOnlineResponse;
import com.cybelix.net.messages.GetUserInfoByNameResponse;
import com.cybelix.net.messages.GetUserInfoByPPResponse;
import com.cybelix.net.messages.GetUserInfoVerResponse;
import com.cybelix.net.messages.GetUserNewsIdResponse;
import com.cybelix.net.messages.GetUserNewsLengthResponse;
import com.cybelix.net.messages.KickOutResponse;
import com.cybelix.net.messages.LoginResponse;
import com.cybelix.net.messages.NeedUpdateRequest;
import com.cybelix.net.messages.NotifyCommentRequest;
import com.cybelix.net.messages.NotifyNewsRequest;
import com.cybelix.net.messages.PublishNewsPicResponse;
import com.cybelix.net.messages.PublishNewsResponse;
import com.cybelix.net.messages.ReadedRequest;
import com.cybelix.net.messages.RegUserResponse;
import com.cybelix.net.messages.ReportResponse;
import com.cybelix.net.messages.SendCommentResponse;
import com.cybelix.net.messages.SendMessageRequest;
import com.cybelix.net.messages.SendMessageResponse;
import com.cybelix.net.messages.SetAgeResponse;
import com.cybelix.net.messages.SetAreaResponse;
import com.cybelix.net.messages.SetBackgroundResponse;
import com.cybelix.net.messages.SetEMailResponse;
import com.cybelix.net.messages.SetForbiddenUnfollowResponse;
import com.cybelix.net.messages.SetHeadPhotoResponse;
import com.cybelix.net.messages.SetNickResponse;
import com.cybelix.net.messages.SetPasswordResponse;
import com.cybelix.net.messages.SetSexResponse;
import com.cybelix.net.messages.SetSignResponse;
import com.cybelix.net.messages.fingerguess.FindUserResponse;
import com.cybelix.net.messages.fingerguess.GetCareerByIdResponse;
import com.cybelix.net.messages.fingerguess.GetCareerByPOSResponse;
import com.cybelix.net.messages.fingerguess.GetCareerLengthResponse;
import com.cybelix.net.messages.fingerguess.GetFGUserInfoResponse;
import com.cybelix.net.messages.fingerguess.ReceiveChallangeResponse;
import com.cybelix.net.messages.fingerguess.SendChallangeResponse;
import com.cybelix.net.messages.fingerguess.SendSquareResponse;
import com.cybelix.net.messages.gift.GetGiftByIdResponse;
import com.cybelix.net.messages.gift.GetGiftCatResponse;
import com.cybelix.net.messages.gift.GetGiftCountResponse;
import com.cybelix.net.messages.gift.GetGiftIdByIndexResponse;
import com.cybelix.net.messages.gift.GetMyGiftsResponse;
import com.cybelix.net.messages.gift.SendGiftResponse;
import com.cybelix.net.messages.leaderboard.GetLeaderBoardResponse;
import com.cybelix.net.messages.loc.SendLocResponse;
import com.cybelix.net.messages.money.GetMyMoneyResponse;
import com.cybelix.net.messages.sns.BindQQResponse;
import com.cybelix.net.messages.sns.GetUserQQResponse;
import com.cybelix.net.messages.square.GetMessageResponse;
import com.cybelix.net.messages.square.GetPriceResponse;
import com.cybelix.net.messages.square.GetSeqResponse;
import com.cybelix.net.messages.task.DailyTaskCompleteResponse;
import com.cybelix.net.messages.task.QueryDailyTaskResponse;
import com.cybelix.net.messages.task.QueryTaskResponse;
import com.cybelix.net.messages.task.TaskCompleteResponse;
import com.cybelix.net.messages.telepathy.GetCandleResponse;
import com.cybelix.net.messages.telepathy.GetOneResponse;
import com.cybelix.net.messages.telepathy.LightResponse;
import com.ixreria.util.Log;

import java.io.IOException;
import java.util.Hashtable;

/**
 * Through ClientConstants this class takes on the protocol constants and also becomes
 * Serializable.
 */
public class BaseMessageMapping implements ClientConstants
{
	/**
	 * This tag is passed to every Log call in decode, so the class's log lines can be found by it.
	 */
	private static final String TAG = "=====BaseMessageMapping=====";
	
	/**
	 * The Serializable contract inherited from ClientConstants is why this version identifier is
	 * declared.
	 */
	private static final long serialVersionUID = -4421538511064675701L;
	/**
	 * The instance is created eagerly at class initialization, so the table is fully built before
	 * getInstance can return it.
	 */
	private static final BaseMessageMapping instance = new BaseMessageMapping();
	/**
	 * Keys are the two command values in decimal, joined by a comma with no spaces, for example
	 * "74,9". Each value must be a BaseMessage subclass with an accessible no-argument
	 * constructor, because decode casts the result of newInstance to BaseMessage.
	 */
	private Hashtable<String, Class<?>> mapping = null;
	
	/**
	 * Every caller shares this one instance and therefore the same lookup table.
	 */
	public static BaseMessageMapping getInstance() { return instance; }
	
	/**
	 * The table is filled only here and is read-only afterwards. If a key is put twice, the later
	 * put replaces the earlier class.
	 */
	private BaseMessageMapping()
	{
		// Each line below adds one command pair; adding a new message type means adding its pair
		// here.
		mapping = new Hashtable<String, Class<?>>();
		//搜索用户
		mapping.put("12,100", GetUserInfoByNameResponse.class);
		//用户注册
		mapping.put("10,10", RegUserResponse.class);
		//登录/重连
		mapping.put("11,11", LoginResponse.class);
		//多点登录
		mapping.put("31,31", LoginResponse.class);
		//快速登录
		mapping.put("22,22", LoginResponse.class);
		//获取我的信息
		mapping.put("13,1", GetMyInfoResponse.class);
		//获取头像
		mapping.put("23,23", GetHeadPhotoResponse.class);
		//其他终端登录本用户
		mapping.put("99,99", KickOutResponse.class);
		//设置我的头像
		mapping.put("13,11", SetHeadPhotoResponse.class);
		//修改昵称
		mapping.put("13,3", SetNickResponse.class);
		//修改性别
		mapping.put("13,4", SetSexResponse.class);
		//修改年龄
		mapping.put("13,5", SetAgeResponse.class);
		//修改地区
		mapping.put("13,6", SetAreaResponse.class);
		//修改个性签名
		mapping.put("13,9", SetSignResponse.class);
		//修改电子邮箱
		mapping.put("13,17", SetEMailResponse.class);
		//修改 不可被关注
		mapping.put("13,7", SetForbiddenUnfollowResponse.class);
		//修改密码
		mapping.put("13,2", SetPasswordResponse.class);
		//发送短消息
		mapping.put("16,16", SendMessageResponse.class);
		//寻找附近的人
		mapping.put("14,14", GetNearPersonResponse.class);
		//加关注
		mapping.put("12,2", AddFollowingResponse.class);
		// Several pairs share one class here. The class cannot tell which pair it came from except
		// by the header bytes it receives in readObject.
		mapping.put("12,22", AddFollowingResponse.class);
		mapping.put("12,66", AddFollowingResponse.class);
		mapping.put("12,3", AddFollowingResponse.class);
		//删除关注
		mapping.put("12,6", CancelFollowingResponse.class);
		//删除粉丝
		mapping.put("12,7", CancelFollowingResponse.class);
		//获取关注的个数
		mapping.put("12,11", GetFollowingLengthResponse.class);
		//获取粉丝的个数
		mapping.put("12,16", GetFollowerLengthResponse.class);
		//获取关注列表
		mapping.put("12,24", GetFollowingsResponse.class);
		//获取粉丝列表
		mapping.put("12,34", GetFollowersResponse.class);
		//获取用户信息
		mapping.put("12,101", GetUserInfoByPPResponse.class);
		//接消息
		mapping.put("16,1", SendMessageRequest.class);
		// Every incoming chat variant in the 16 group builds the same SendMessageRequest. Any
		// per-variant parsing therefore depends on the header passed in.
		mapping.put("16,2", SendMessageRequest.class);
		mapping.put("16,3", SendMessageRequest.class);
		//获取未发送消息
		mapping.put("17,17", GetOffLineMessageResponse.class);
		//举报
		mapping.put("41,41", ReportResponse.class);
		//发布舆情
		mapping.put("74,1", PublishNewsResponse.class);
		//发布舆情(图片)
		mapping.put("74,2", PublishNewsPicResponse.class);
		//删除舆情
		mapping.put("74,5", DeleteNewsResponse.class);
		//获取指定用户的舆情数量 
		mapping.put("74,7", GetUserNewsLengthResponse.class);
		//获取指定用户的舆情id 
		mapping.put("74,8", GetUserNewsIdResponse.class);
		//根据好友id取到舆情信息
		mapping.put("74,10", GetFriendNewsIdResponse.class);
		//根据舆情id取到舆情信息
		mapping.put("74,9", GetNewsByIdResponse.class);
		//发表评论
		mapping.put("74,11", SendCommentResponse.class);
		//获取评论
		mapping.put("74,12", GetCommentResponse.class);
		//接收评论通知
		mapping.put("74,14", NotifyCommentRequest.class);
		//接收舆情通知
		mapping.put("74,15", NotifyNewsRequest.class);
		// Both notification pairs build NotifyNewsRequest, so its parsing has to handle either
		// header.
		mapping.put("74,16", NotifyNewsRequest.class);
		//设置背景
		mapping.put("74,25", SetBackgroundResponse.class);
		//获取背景
		mapping.put("74,24", GetBackgroundResponse.class);
		//获取大头像地址
		mapping.put("23,24", GetBigHeadPhotoResponse.class);
		//检查版本
		mapping.put("88,1", CheckVersionResponse.class);
		//升级
		mapping.put("75,75", NeedUpdateRequest.class);
		//获取在线用户
		mapping.put("15,15", GetOnlineResponse.class);
		//查看礼物
		mapping.put("26,8", GetGiftByIdResponse.class);
		//按类型查看礼物
		mapping.put("26,7", GetGiftCatResponse.class);
		//返回礼物数量
		mapping.put("26,1", GetGiftCountResponse.class);
		//返回礼物索引
		mapping.put("26,2", GetGiftIdByIndexResponse.class);
		//查询某用户的礼物
		mapping.put("26,5", GetMyGiftsResponse.class);
		//赠送某用户礼物
		mapping.put("26,3", SendGiftResponse.class);
		//接消息
		mapping.put("16,4", SendMessageRequest.class);
		//查看自己的现金额
		mapping.put("13,18", GetMyMoneyResponse.class);
		//排行榜
		mapping.put("27,6", GetLeaderBoardResponse.class);
		// All six leaderboard pairs in the 27 group share GetLeaderBoardResponse. The second
		// command value is the only thing that separates them in the frame.
		mapping.put("27,8", GetLeaderBoardResponse.class);
		mapping.put("27,10", GetLeaderBoardResponse.class);
		mapping.put("27,1", GetLeaderBoardResponse.class);
		mapping.put("27,3", GetLeaderBoardResponse.class);
		mapping.put("27,5", GetLeaderBoardResponse.class);
		//获取任务
		mapping.put("65,1", QueryTaskResponse.class);
		//更新任务
		mapping.put("65,2", TaskCompleteResponse.class);
		//已读通知
		mapping.put("16,230", ReadedRequest.class);
		// These three read-notice pairs all build ReadedRequest.
		mapping.put("16,229", ReadedRequest.class);
		mapping.put("16,227", ReadedRequest.class);
		//取到用户信息
		mapping.put("12,99", GetUserInfoVerResponse.class);
		//新用户注册
		mapping.put("10,11", RegUserResponse.class);
		//获取QQ信息
		mapping.put("34,1", GetUserQQResponse.class);
		//绑定QQ
		mapping.put("34,250", BindQQResponse.class);
		//交互消息
		mapping.put("16,225", SendMessageRequest.class);
		//Get Candle
		mapping.put("51,5", GetCandleResponse.class);
		//Get One
		mapping.put("51,1", GetOneResponse.class);
		//light
		mapping.put("51,2", LightResponse.class);
		//daily task
		mapping.put("65,3", QueryDailyTaskResponse.class);
		//complete daily task
		mapping.put("65,5", DailyTaskCompleteResponse.class);
		// The 52 group maps to classes from the square package.
		mapping.put("52,2", GetMessageResponse.class);
		mapping.put("52,4", GetPriceResponse.class);
		mapping.put("52,1", GetSeqResponse.class);
		// A fully qualified name is needed here because the simple name SendMessageResponse is
		// already imported from another package.
		mapping.put("52,3", com.cybelix.net.messages.square.SendMessageResponse.class);
		//发送地理位置
		mapping.put("13,25", SendLocResponse.class);
		//收晒图
		mapping.put("16,43", SendMessageRequest.class);
		//收表情
		mapping.put("16,44", SendMessageRequest.class);
		//数字华容道通知
		mapping.put("16,45", SendMessageRequest.class);
		//猜拳
		mapping.put("44,8", GetCareerByIdResponse.class);
		// The 44 group maps to classes from the fingerguess package.
		mapping.put("44,7", GetCareerByPOSResponse.class);
		mapping.put("44,6", GetCareerLengthResponse.class);
		mapping.put("44,1", GetFGUserInfoResponse.class);
		// A fully qualified name is needed here because GetLeaderBoardResponse is already imported
		// from the leaderboard package.
		mapping.put("44,2", com.cybelix.net.messages.fingerguess.GetLeaderBoardResponse.class);
		mapping.put("44,5", ReceiveChallangeResponse.class);
		mapping.put("44,3", SendChallangeResponse.class);
		mapping.put("44,4", SendSquareResponse.class);
		mapping.put("44,9", FindUserResponse.class);
	}
	
	/**
	 * 根据头部第8、9字节的命令字查找消息类，构造消息对象并解析头部与身体数据
	 * 
	 * @param headData 头部
	 * @param bodyData 身体，可为空
	 * @return 解析后的消息，命令字未知或构造失败时返回null
	 * @throws IOException 
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public BaseMessage decode(byte[] headData, byte[] bodyData) throws IOException//头部 ,身体
	{
		// Builds the lookup key from the header values at offsets 8 and 9. For example, bytes
		// holding 74 and 9 give "74,9", which resolves to GetNewsByIdResponse.
		String key = String.valueOf(NetBits.getInt1(headData, 8))+","+ String.valueOf(NetBits.getInt1(headData, 9));//获取子命令
		// Hashtable.get returns null for a key that is not in the table, and the next line tests
		// for that case.
		Class cla = (Class<?>) mapping.get(key);
		BaseMessage message = null;
		// An unknown command is logged at debug level and returns null. The caller must check for
		// null before using the result.
		if(null == cla){Log.d(TAG,"解析消息头失败,未知命令ID:"+key);return message;}
		try {
			 // Class.newInstance calls the no-argument constructor. If the class is not a
			 // BaseMessage, the cast throws an uncaught ClassCastException.
			 message = (BaseMessage) cla.newInstance();
			 if(message == null)return null;
		} catch (InstantiationException e) {
			// A class that cannot be instantiated, for example one that is abstract or has no
			// no-argument constructor, is logged with its name and key and gives null.
			Log.e(TAG, "构造对象["+cla.getName()+"]失败，发生InstantiationException异常，命令字"+key);
			return null;
		} catch (IllegalAccessException e) {
			// A constructor that cannot be reached from here is logged the same way and also gives
			// null.
			Log.e(TAG, "构造对象["+cla.getName()+"]失败，发生IllegalAccessException异常，命令字"+key);
			return null;
		}

		// A null or zero-length body means the header alone is handed to readObject.
		if(null == bodyData || bodyData.length == 0) message.readObject(headData);
		else
		{
			// Joins the header and body into one buffer so readObject sees a single frame from
			// offset 0. For example, a 16-byte header and a 40-byte body give 56 bytes, with the
			// body starting at offset 16.
			byte[] bytes = new byte[headData.length+bodyData.length];
			// The header is copied first so its offsets, including the command bytes at 8 and 9,
			// stay the same in the combined buffer.
			IntelBits.putBytes(bytes, 0, headData);
			// The body is placed right after the header, at the offset equal to the header's
			// length.
			IntelBits.putBytes(bytes, headData.length, bodyData);
			// An IOException from parsing is not caught here and propagates out of decode.
			message.readObject(bytes);
		}
		// The message returned has already been filled in by readObject.
		return message;
	}
}
