/*
 * Runs the app's background connection: onCreate builds the server settings from string resources,
 * then a worker thread loads preferences, area and face data, creates storage folders, picks a
 * device id, connects, and logs in with the saved account. It reports each outcome to
 * AlphaActivity's handler. Once connected, this instance is registered with MyConnection, and
 * pushed messages reach doPost, which dispatches on the command id string. doPost stores chats,
 * receipts, follows, news and comments locally, then signals whichever screen is alive or posts a
 * status-bar notification. The static request wrappers share one MyConnection and the prefUserInfo
 * preferences; they catch ClientException and return null, so callers must check for null. Most
 * static helpers need onCreate and its worker thread to have assigned context, prefUserInfo and
 * connection first.
 */
package com.cybelix.services;

import android.app.ActivityManager;
import android.app.Service;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.IBinder;
import android.os.Message;
import android.telephony.TelephonyManager;

import com.ixvolin.net.message.BaseMessage;
import com.ixvolin.util.DateTimeUtil;
import com.ixvolin.util.MD5;
import com.ixvolin.util.ValidateUtil;
import com.brisavo.R;
import com.cybelix.HandlerMessage;
import com.cybelix.activitys.AlphaActivity;
import com.cybelix.activitys.MainActivity;
import com.cybelix.activitys.base.BaseActivity;
import com.cybelix.activitys.chat.ChatMainActivity;
import com.cybelix.activitys.setting.UpdateAppActivity;
import com.cybelix.activitys.users.AllCommentsActivity;
import com.cybelix.activitys.users.FriendCircleActivity;
import com.cybelix.constant.Constant;
import com.cybelix.db.DbManager;
import com.cybelix.model.ChatingVO;
import com.cybelix.model.CommentVO;
import com.cybelix.model.GiftVO;
import com.cybelix.model.LoginVO;
import com.cybelix.model.NewsRecVO;
import com.cybelix.model.NewsVO;
import com.cybelix.model.PPBgVO;
import com.cybelix.model.PhotoVO;
import com.cybelix.model.PictureVO;
import com.cybelix.model.RegVO;
import com.cybelix.model.TelepathyVO;
import com.cybelix.model.UserVO;
import com.cybelix.model.fg.FGDB;
import com.cybelix.model.fg.FingerGuessingVO;
import com.cybelix.model.fg.ReplayVO;
import com.cybelix.net.ClientException;
import com.cybelix.net.ConnectionConfig;
import com.cybelix.net.MyConnection;
import com.cybelix.net.messages.AddFollowingRequest;
import com.cybelix.net.messages.AddFollowingResponse;
import com.cybelix.net.messages.CancelFollowingRequest;
import com.cybelix.net.messages.CancelFollowingResponse;
import com.cybelix.net.messages.CheckVersionRequest;
import com.cybelix.net.messages.CheckVersionResponse;
import com.cybelix.net.messages.GetBackgroundRequest;
import com.cybelix.net.messages.GetBackgroundResponse;
import com.cybelix.net.messages.GetCommentRequest;
import com.cybelix.net.messages.GetCommentResponse;
import com.cybelix.net.messages.GetFollowerLengthRequest;
import com.cybelix.net.messages.GetFollowerLengthResponse;
import com.cybelix.net.messages.GetFollowersRequest;
import com.cybelix.net.messages.GetFollowersResponse;
import com.cybelix.net.messages.GetFollowingLengthRequest;
import com.cybelix.net.messages.GetFollowingLengthResponse;
import com.cybelix.net.messages.GetFollowingsRequest;
import com.cybelix.net.messages.GetFollowingsResponse;
import com.cybelix.net.messages.GetFriendNewsIdRequest;
import com.cybelix.net.messages.GetFriendNewsIdResponse;
import com.cybelix.net.messages.GetHeadPhotoRequest;
import com.cybelix.net.messages.GetHeadPhotoResponse;
import com.cybelix.net.messages.GetMyInfoRequest;
import com.cybelix.net.messages.GetMyInfoResponse;
import com.cybelix.net.messages.GetNearPersonRequest;
import com.cybelix.net.messages.GetNearPersonResponse;
import com.cybelix.net.messages.GetNewsByIdRequest;
import com.cybelix.net.messages.GetNewsByIdResponse;
import com.cybelix.net.messages.GetOffLineMessageRequest;
import com.cybelix.net.messages.GetOffLineMessageResponse;
import com.cybelix.net.messages.GetUserInfoByNameRequest;
import com.cybelix.net.messages.GetUserInfoByNameResponse;
import com.cybelix.net.messages.GetUserInfoByPPRequest;
import com.cybelix.net.messages.GetUserInfoByPPResponse;
import com.cybelix.net.messages.LoginRequest;
import com.cybelix.net.messages.LoginResponse;
import com.cybelix.net.messages.LogoutRequest;
import com.cybelix.net.messages.NotifyCommentRequest;
import com.cybelix.net.messages.NotifyNewsRequest;
import com.cybelix.net.messages.ReadedRequest;
import com.cybelix.net.messages.ReportRequest;
import com.cybelix.net.messages.ReportResponse;
import com.cybelix.net.messages.SendMessageRequest;
import com.cybelix.net.messages.SendMessageResponse;
import com.cybelix.net.messages.SetAgeRequest;
import com.cybelix.net.messages.SetAgeResponse;
import com.cybelix.net.messages.SetAreaRequest;
import com.cybelix.net.messages.SetAreaResponse;
import com.cybelix.net.messages.SetEMailRequest;
import com.cybelix.net.messages.SetEMailResponse;
import com.cybelix.net.messages.SetForbiddenUnfollowRequest;
import com.cybelix.net.messages.SetForbiddenUnfollowResponse;
import com.cybelix.net.messages.SetHeadPhotoRequest;
import com.cybelix.net.messages.SetHeadPhotoResponse;
import com.cybelix.net.messages.SetNickRequest;
import com.cybelix.net.messages.SetNickResponse;
import com.cybelix.net.messages.SetPasswordRequest;
import com.cybelix.net.messages.SetPasswordResponse;
import com.cybelix.net.messages.SetSexRequest;
import com.cybelix.net.messages.SetSexResponse;
import com.cybelix.net.messages.SetSignRequest;
import com.cybelix.net.messages.SetSignResponse;
import com.cybelix.net.messages.gift.GiftNotify;
import com.cybelix.task.TaskService;
import com.cybelix.xml.AreaXML;
import com.cybelix.xml.FaceXml;
import com.ixreria.application.MyApp;
import com.ixreria.sm.activitys.SMMainActivity;
import com.ixreria.util.Log;
import com.ixreria.util.SerializeManager;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * The instance performs startup and receives server pushes, while the static members act as a
 * process-wide facade used from activities; the static fields below are shared by every caller and
 * by the background threads this class starts.
 */
public class ConnectionService extends Service
{
	private static final String TAG = "=====ConnectionService=====";
	/**
	 * Assigned to the service itself in onCreate; static helpers such as getHeadPhoto,
	 * notifyControl and finishAll use it and therefore require onCreate to have run.
	 */
	private static Context context;
	/**
	 * Cached current user, replaced on every successful login and rebuilt lazily by myInfo() from
	 * the stored account name.
	 */
	private static UserVO myInfo;
	/**
	 * Assigned on the startup thread rather than in onCreate's own body, so getSeq, isKicked,
	 * isAutoLogin, login and the other readers throw NullPointerException if called before that
	 * thread reaches its first statement.
	 */
	private static SharedPreferences prefUserInfo;
	/**
	 * Filled from AreaXML on the startup thread; cities[p] holds the city names of province p, and
	 * getAreaById indexes both arrays by the same province number.
	 */
	public static String[] provinces;
	public static String[][] cities;
	/**
	 * Set on startup to the telephony id, else the Wi-Fi MAC address, else 32 random digits, and
	 * saved as account_device_id, which login sends as the udid.
	 */
	public static String deviceId;
	public static String appVersion;
	public static int clientType;
	public static int channelId;
	public static String sysPhone;
	public static String sdkVersion;
	public static String sysVersion;
	public static int binarySize;
	public static RegVO regVO;
	/**
	 * Built once in onCreate; every connect() creates a new MyConnection from this same object.
	 */
	public static ConnectionConfig config;
	/**
	 * Replaced by each connect() call; the static senders test it for null and for a live socket
	 * before use.
	 */
	public static MyConnection connection;
	/**
	 * A bare folder name, not an absolute path, handed out by getPicCache.
	 */
	public static final String FILE_PATH_CACHE="brisavoCache";
	/**
	 * The folders below sit under external storage and are created on the startup thread when
	 * missing; the gen*Path helpers name files inside them.
	 */
	public static final String FILE_PATH_PHOTO = Environment.getExternalStorageDirectory() + "/" + Constant.FILE_PATH + "/photo";
	public static final String FILE_PATH_AUDIO = Environment.getExternalStorageDirectory() + "/" + Constant.FILE_PATH + "/audio";
	public static final String FILE_PATH_PIC = Environment.getExternalStorageDirectory() + "/" + Constant.FILE_PATH + "/pic";
	public static final String FILE_PATH_TEMP = Environment.getExternalStorageDirectory() + "/" + Constant.FILE_PATH + "/temp";
	public static final String APK_SAVE_PATH = Environment.getExternalStorageDirectory() + "/" + Constant.FILE_PATH + "/apk";
	public static final String FG_DATA_PATH = Environment.getExternalStorageDirectory() + "/" + Constant.FILE_PATH + "/fingerGuessing";
	/**
	 * The public camera folder is also created at startup if it does not exist yet.
	 */
	public static final String CAMERA_PHOTO_PATH = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)+"/Camera";
	
	public static final String TCP_CONNECTION_OK = "TCP_CONNECTION_OK";
	public static final String TCP_CONNECTION_UNKNOWHOSTEXCEPTION = "TCP_CONNECTION_UNKNOWHOSTEXCEPTION";
	public static final String TCP_CONNECTION_IOEXCEPTION = "TCP_CONNECTION_IOEXCEPTION";
	
	/**
	 * Set true only after a connection starts without an exception, and back to false by a failed
	 * connect or destroyConnectionService; isStarted() combines it with the live connection state.
	 */
	public static boolean isStarted = false;
	//connectWhile是否正在运行
	private static boolean isConnectWhileRun = false;
	
	/**
	 * Returns the cached user when present; otherwise it rebuilds one from the saved account_name,
	 * returning null when no name is stored, so callers that chain .getName() need a stored
	 * account.
	 */
	public static UserVO myInfo()
	{
		if (myInfo != null) 
		{
			return myInfo;
		}
		// Opens the same preferences file through the application instance instead of
		// prefUserInfo, so this method still works before the startup thread has assigned
		// prefUserInfo.
		SharedPreferences prefs = MyApp.getInstance().getSharedPreferences("com.brisavo.userInfo", android.content.Context.MODE_PRIVATE);
		String name = prefs.getString("account_name", null);
		if (name != null && !name.equals("")) 
		{
			myInfo = new UserVO(true, name);
			return myInfo;
		}
		return null;
	}
	
	/**
	 * Returns null until the startup thread has run.
	 */
	public static SharedPreferences getPreferences()
	{
		return prefUserInfo;
	}
	
	/**
	 * Returning null means the service can only be started, not bound.
	 */
	@Override
	public IBinder onBind(Intent arg0)
	{
		return null;
	}
	
	//从xml文件中读取seq
	public static int getSeq() {
		// The message sequence survives restarts because it lives in preferences; it is 0 when it
		// was never written.
		int seq = prefUserInfo.getInt("msgSeq", 0);
		return seq;
	}
	
	//把seq写入xml文件
	public static void setSeq(int seq) {
		// commit writes synchronously, so a following getSeq sees the new value.
		SharedPreferences.Editor editor = prefUserInfo.edit();
		editor.putInt("msgSeq", seq);
		editor.commit();
	}
	
	/**
	 * Main-thread part of startup: logs memory figures, initialises the picture service and builds
	 * the connection config; Integer.parseInt throws NumberFormatException if a port or time
	 * resource is not a plain integer. Everything slow is handed to the thread below.
	 */
	@Override
	public void onCreate()
	{
		super.onCreate();
		Log.d(TAG, "onCreate() begin");
		context = this;
		// The memory class and MemoryInfo values are only logged; nothing else reads them.
		ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
        int memory = am.getMemoryClass();
        Log.d(TAG, "memory=" + memory);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();  
        am.getMemoryInfo(mi);  
        
        Log.d(TAG, "mi.availMem=" + mi.availMem);
        Log.d(TAG, "mi.threshold=" + mi.threshold);
        Log.d(TAG, "mi.lowMemory=" + mi.lowMemory);
        //初始化图片服务
		PictureService.initService(context);
		// The server address, port, handshake interval, wait time and connect timeout all come
		// from string resources, so changing the server needs no code change.
		config = new ConnectionConfig();
		config.setServerIp((String)getText(R.string.serverIp));
		config.setPort(Integer.parseInt((String)getText(R.string.port)));
		config.setShakeHandTime(Integer.parseInt((String)getText(R.string.shakeHandTime)));
		config.setWaitTime(Integer.parseInt((String)getText(R.string.waitTime)));
		config.setConnectTimeout(Integer.parseInt((String)getText(R.string.connectTimeout)));
		// Startup runs on its own thread because it may pause several times for 5 s and performs
		// network I/O that would otherwise block the main thread.
		new Thread() {
			@Override
			public void run() {
				Log.d(TAG, "ConnectionService onCreate()");
				// Assigned before anything else in this thread reads preferences; the static
				// helpers depend on this line having run.
				prefUserInfo = getSharedPreferences("com.brisavo.userInfo", Context.MODE_PRIVATE);
				//初始化省份城市
				provinces = AreaXML.getInstance(context).getProvinceArray();
				cities = AreaXML.getInstance(context).getCityArray();
				//初始化表情
				FaceXml.getInstance(context);
				//创建文件路径
				File filePath = new File(FILE_PATH_PHOTO);
				// Each if has no braces, so only the Log call is conditional, and mkdirs runs
				// inside that log expression; a failed mkdirs is only logged and does not stop
				// startup.
				if (!filePath.exists())
				Log.d(TAG, "mkDirs " + FILE_PATH_PHOTO + " " + filePath.mkdirs());
				filePath = new File(FILE_PATH_AUDIO);
				if (!filePath.exists())
				Log.d(TAG, "mkDirs " + FILE_PATH_AUDIO + " " + filePath.mkdirs());
				filePath = new File(FILE_PATH_PIC);
				if (!filePath.exists())
				Log.d(TAG, "mkDirs " + FILE_PATH_PIC + " " + filePath.mkdirs());
				filePath = new File(FILE_PATH_TEMP);
				if (!filePath.exists())
				Log.d(TAG, "mkDirs " + FILE_PATH_TEMP + " " + filePath.mkdirs());
				filePath = new File(APK_SAVE_PATH);
				if (!filePath.exists())
				Log.d(TAG, "mkDirs " + APK_SAVE_PATH + " " + filePath.mkdirs());
				filePath = new File(CAMERA_PHOTO_PATH);
				if (!filePath.exists())
				Log.d(TAG, "mkDirs " + CAMERA_PHOTO_PATH + " " + filePath.mkdirs());
				filePath = new File(FG_DATA_PATH);
				if (!filePath.exists())
				Log.d(TAG, "mkDirs " + FG_DATA_PATH + " " + filePath.mkdirs());
				//生成唯一设备识别码，如果有IMEI号则使用IMEI号
				for (int i = 0; i < 5; i++) 
				{
					// Up to five attempts: the telephony id is preferred and the Wi-Fi MAC is the
					// fallback when it is null or empty. A non-null value ends the loop; after
					// each failed attempt the thread pauses 5 s, so five failures cost about 25 s
					// before the random fallback.
					TelephonyManager tm = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
					deviceId = tm.getDeviceId();
					if (deviceId == null || deviceId.equals("")) 
					{
						WifiManager wifiMgr = (WifiManager)getSystemService(WIFI_SERVICE);
						deviceId = wifiMgr.getConnectionInfo().getMacAddress();
					}
					if (deviceId != null) 
					{
						break;
					}
					// wait requires holding the monitor of the object it is called on, here the
					// anonymous Thread; it acts as a timed pause of up to 5 s, and an interruption
					// simply ends the pause early.
					synchronized (this) 
					{
						try {
							this.wait(5000);
						} catch (InterruptedException e) {
						}
					}
					
				}
				// When no hardware id was found, 32 random decimal digits are used; this value is
				// regenerated on every startup because the stored account_device_id is overwritten
				// below, not read back.
				if (deviceId == null || deviceId.equals("")) 
				{
					deviceId = genRadomDeviceId(32);
				}
				// An unset phone number is stored as an empty string rather than null.
				if (sysPhone == null) 
				{
					sysPhone = "";
				}
				Log.d(TAG, "deviceId="+deviceId);
				// This must precede login, which reads account_device_id as the udid it sends to
				// the server.
				SharedPreferences.Editor editor=prefUserInfo.edit();
				editor.putString("account_device_id", deviceId);
				editor.putString("account_phone", sysPhone);
				editor.commit();
				// A saved name and password plus the auto-login flag (default true) choose the
				// quick path; otherwise the thread blocks in connectWhile before trying to log in.
				String periousName = prefUserInfo.getString("account_name", null);
				String periousPassword = prefUserInfo.getString("account_password", null);
				// With saved credentials, one connect attempt is made first. If it fails, the user
				// still enters the app offline: auto-login is kept on, myInfo is rebuilt from the
				// stored name and password hash, and AlphaActivity is told to open the chat
				// screen.
				if (periousName != null && !periousName.equals("") && periousPassword != null && !periousPassword.equals("") && isAutoLogin()) 
				{
					//连接服务器
					boolean isConnect = connect();
					if (!isConnect) 
					{
						setIsAutoLogin(true);
						myInfo = new UserVO(true, periousName);
						myInfo().setPassword(periousPassword);
						// If the splash activity is gone, this thread ends here and starts no
						// retry loop from this path.
						if (!AlphaActivity.isActived) 
						{
							return;
						}
						Log.d(TAG, "ConnectionService onCreate() to main activity");
					    Message toHandler = AlphaActivity.handler.obtainMessage();
					    HandlerMessage hMsg=new HandlerMessage(HandlerMessage.TYPE_SERVIE_BOOT_RESULT);
					    hMsg.setMessageStatus(HandlerMessage.STATUS_SERVICE_BOOT_RESULT_CHAT);
					    toHandler.obj =hMsg;
					    AlphaActivity.handler.sendMessage(toHandler);
						// isReturn records whether another connectWhile loop was already running;
						// in that case connectWhile returns at once and this thread quits,
						// otherwise connectWhile blocks until a connection succeeds and execution
						// falls through to login.
						boolean isReturn = isConnectWhileRun;
						connectWhile();
						if (isReturn) 
						{
							return;
						}
					}
				}else
				{
					// Without saved credentials or with auto-login off, the thread first blocks
					// until a connection exists, or returns immediately from connectWhile if
					// another loop is already retrying.
					connectWhile();
				}
				//登录
				LoginResponse resp = isAutoLogin() ? login(null, null) : null;
				// RET_SUC and RET_SUC_DEVICE both count as success; a null response or any other
				// code routes AlphaActivity to the login screen.
				if (resp == null || (resp.getRet() != LoginResponse.RET_SUC && resp.getRet() != LoginResponse.RET_SUC_DEVICE)) 
				{
					Log.d(TAG, "ConnectionService onCreate() to login activity");
					if (AlphaActivity.isActived) 
					{
						Message toHandler = AlphaActivity.handler.obtainMessage();
						HandlerMessage hMsg=new HandlerMessage(HandlerMessage.TYPE_SERVIE_BOOT_RESULT);
						hMsg.setMessageStatus(HandlerMessage.STATUS_SERVICE_BOOT_RESULT_LOGIN);
					    toHandler.obj =hMsg;
					    AlphaActivity.handler.sendMessage(toHandler);
					}
				}else 
				{
					if (AlphaActivity.isActived) 
					{
						Log.d(TAG, "ConnectionService onCreate() to main activity");
						Message toHandler = AlphaActivity.handler.obtainMessage();
					    HandlerMessage hMsg=new HandlerMessage(HandlerMessage.TYPE_SERVIE_BOOT_RESULT);
					    hMsg.setMessageStatus(HandlerMessage.STATUS_SERVICE_BOOT_RESULT_CHAT);
					    toHandler.obj =hMsg;
					    AlphaActivity.handler.sendMessage(toHandler);
					}
				}
			}
		}.start();
	}
	
	/**
	 * Copies the server profile fields into the given user in place; a null response or RET_NONE
	 * leaves the user unchanged, and no head photo is fetched.
	 */
	public static void getUserInfoWithOutPhoto(UserVO user) 
	{
		GetUserInfoByNameRequest infoReq = new GetUserInfoByNameRequest();
		infoReq.setName(user.getName());
		GetUserInfoByNameResponse infoResp = sendGetUserInfoByName(infoReq);
		if (infoResp != null && infoResp.getRet() != GetUserInfoByNameResponse.RET_NONE) 
		{
			user.getUserInfo().setNick(infoResp.getNick());
			user.getUserInfo().setSex(infoResp.getSex());
			user.getUserInfo().setAge(infoResp.getAge());
			user.getUserInfo().setProvince(infoResp.getProvince());
			user.getUserInfo().setCity(infoResp.getCity());
			user.getUserInfo().setArea(infoResp.getArea());
			user.getUserInfo().setMoney(infoResp.getMoney());
			user.getUserInfo().setGlamour(infoResp.getGlamour());
			user.setPengNum(infoResp.getPpNum());
			user.getUserInfo().setSign(infoResp.getSign());
		}
	}
	
	/**
	 * Push dispatcher: connect() registers this instance with MyConnection, and each branch
	 * handles one or more "x,y" command ids. News and comment branches start their own threads for
	 * network work; every other branch runs on the calling thread, including the blocking version
	 * check.
	 */
	public void doPost(BaseMessage msg)
	{
		String commandId = msg.getMessageCommand();
		//被下线
		if (commandId.equals("99,99")) 
		{
			// Persists the kicked flag, marks the connection logged out, closes all activities and
			// stops the service; System.exit then ends the process, so nothing after this branch
			// runs.
			setIsKicked(true);
			connection.setLogined(false);
			BaseActivity.finishAllActivity();
			Intent serviceIntent = new Intent(context, ConnectionService.class);
			context.stopService(serviceIntent);
			System.exit(0);
		}
		//已读，被读，回执
		else if (commandId.equals("16,229") 
				|| commandId.equals("16,230") 
				|| commandId.equals("16,227")) 
		{
			// All three ids arrive as ReadedRequest; the cast fails with ClassCastException if the
			// connection builds another type for them.
			ReadedRequest req = (ReadedRequest)msg;
			String msgId = req.getMessageId();
			Log.d(TAG, " ChatingVO.updateMsgStatus msgId = %s", msgId);
			for ( int i = 0; i < 10; i++) 
			{
				// Polls up to 10 times, 100 ms apart, for roughly 1 s in total, waiting for the
				// message id to exist in the local chat log; if it never appears, the receipt is
				// dropped without any update.
				if (ChatingVO.isMsgIdExists(msgId)) 
				{
					// 16,229 sets MSG_MO_STATUS_READED, 16,230 sets MSG_MO_STATUS_ARRIVAL, and the
					// remaining id 16,227 sets MSG_MO_STATUS_REFUSED.
					if (commandId.equals("16,229")) 
					{
						ChatingVO.updateMsgStatus(msgId, ChatingVO.MSG_MO_STATUS_READED);
					}
					else if (commandId.equals("16,230")) 
					{
						ChatingVO.updateMsgStatus(msgId, ChatingVO.MSG_MO_STATUS_ARRIVAL);
					}
					else 
					{
						ChatingVO.updateMsgStatus(msgId, ChatingVO.MSG_MO_STATUS_REFUSED);
					}
					// The open chat screen is refreshed only when the message maps back to a chat
					// name; status 2 is passed as a raw number.
					String name = ChatingVO.getChatNameByMsgId(msgId);
					if (name != null && ChatMainActivity.isActivited) 
					{
						Message toHandler = ChatMainActivity.activityHandler.obtainMessage();
						HandlerMessage hMsg=new HandlerMessage(HandlerMessage.TYPE_REC_MSG);
						hMsg.setMessageStatus(2);
						hMsg.setObj(name);
						toHandler.obj =hMsg;
						ChatMainActivity.activityHandler.sendMessage(toHandler);
					}
					break;
				}
				
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					// An interrupt ends the polling loop at once.
					break;
				}
			}
		}
		//短消息，图片消息，语音消息，礼物消息，心灵感应消息，猜拳挑战消息，猜拳应战，猜拳挑战超时消息
		else if (commandId.equals("16,1") 
				|| commandId.equals("16,2") 
				|| commandId.equals("16,3")
				|| commandId.equals("16,4")
				|| commandId.equals("16,225")
				|| commandId.equals("16,44")
				|| commandId.equals("16,43")
				|| commandId.equals("16,45"))
		{
			// All eight kinds share the SendMessageRequest layout: a common ChatingVO and incoming
			// unread Message are filled first, then each branch sets the message body, the type
			// and the notice text.
			SendMessageRequest req = (SendMessageRequest)msg;
			String fromName = req.getName();
			String message = null;
			String notice = null;
			// Fetches the sender's profile over the network; if that fails, a bare user holding
			// only the name is used, so the notification nick can be unset.
			UserVO user = UserVO.getUserFromNet(fromName, true);
			if (user == null) 
			{
				user = new UserVO(true, fromName);
			}
			ChatingVO vo = new ChatingVO();
			vo.setChatName(fromName);
			vo.setMyName(myInfo().getName());
			// Message is an inner class of ChatingVO, so it must be created through an existing
			// ChatingVO instance.
			com.cybelix.model.ChatingVO.Message messagevo = vo.new Message();
			messagevo.setMsgDirect(ChatingVO.MSG_DIRECT_MT);
			messagevo.setMsgStatus(ChatingVO.MSG_MT_STATUS_UNREAD);
			messagevo.setSeq(req.getMessageSequence());
			// A numeric millisecond timestamp is formatted; a null, empty or non-numeric value
			// such as "abc" falls back to the current time instead of failing the message.
			String times = req.getTimestamp();
			String chatTime;
			if (times != null && !times.equals("")) 
			{
				try {
					chatTime = DateTimeUtil.toDateTimeString(Long.parseLong(times));
				} catch (NumberFormatException e1) {
					Log.e(TAG, "Long.parseLong(%s) error=%s", times, e1.toString());
					chatTime = DateTimeUtil.toDateTimeStringFromNow();
				}
			}
			else 
			{
				chatTime = DateTimeUtil.toDateTimeStringFromNow();
			}
			messagevo.setMsgTime(chatTime);
			messagevo.setMsgId(req.getMsgId());
			// 根据消息类型做处理
			if (commandId.equals("16,1")) 
			{
				// Text is decoded with the charset named by Constant.STRING_MSG_FORMAT, and the
				// notice shows the whole text.
				message = new String(req.getBytes(), Charset.forName(Constant.STRING_MSG_FORMAT));
				messagevo.setMsgType(ChatingVO.MSG_TYPE_TEXT);
				notice = message;
			}
			else if (commandId.equals("16,2")) 
			{
				// Picture and audio payloads are written to new timestamped files; the chat log
				// stores the local path instead of the bytes, and the notice is a fixed
				// placeholder.
				message = genPicPath();
				PictureService.bytes2picFile(req.getBytes(), message);
				messagevo.setMsgType(ChatingVO.MSG_TYPE_PIC);
				notice = "<图片>";
			}
			else if (commandId.equals("16,3")) 
			{
				message = genAudioPath();
				AudioService.bytes2audioFile(req.getBytes(), message);
				messagevo.setMsgType(ChatingVO.MSG_TYPE_AUDIO);
				notice = "<语音>";
			}
			else if (commandId.equals("16,4")) 
			{
				// The gift must already be known locally or be fetched and stored from the
				// network; otherwise the whole message is dropped with no log or notification.
				GiftNotify gn = new GiftNotify(req.getBytes());
				if (GiftVO.getGiftById(gn.getGiftId()) == null && GiftVO.getGiftFormNetAnd2DB(gn.getGiftId()) == null) 
				{
					return;
				}
				// The gift writes its own chat log row here, which is why the generic insertLog
				// below skips 16,4.
				gn.insertChatLog(ChatingVO.MSG_DIRECT_MT, req.getMsgId(), req.getTimestamp());
				message = gn.getGiftContentStr();
				messagevo.setMsgType(ChatingVO.MSG_TYPE_GIFT);
				notice = gn.getNoticeContent();
				// Receiving a gift also triggers the received-gift task for this service.
				TaskService.getInstance(context).doTask(TaskService.TASK_ID_REC_GIFT, this);
			}
			else if (commandId.equals("16,225")) 
			{
				// A user list shorter than 10 entries, or a TelepathyVO that add rejects, drops
				// the message without logging or notifying.
				List<String> list = req.getTelepathyUsers();
				if (list.size() < 10) 
				{
					return;
				}
				TelepathyVO tp = new TelepathyVO(list, req.getMsgId(), 1, myInfo().getName());
				if (tp == null || !TelepathyVO.add(tp)) 
				{
					return;
				}
				message = "有人对您一见钟情，快去心电感应一下！";
				messagevo.setMsgType(ChatingVO.MSG_TYPE_TELEPATHY);
				notice = message;
			}
			else if (commandId.equals("16,44")) 
			{
				// The parsed result is saved as a replay holding both sides' three moves, the
				// stakes, the gained experience and money, and the outcome.
				FingerGuessingVO.ToChallenger tc = FingerGuessingVO.getInstance().readToChallenger(req.getBytes(), req.getMsgId());
				ReplayVO replay = new ReplayVO();
				replay.setGetExp(tc.getGetExp());
				replay.setGetMoney(tc.getGetStakes());
				int myOps[] = {tc.getMyOp1(), tc.getMyOp2(), tc.getMyOp3()};
				replay.setMyOps(myOps);
				replay.setMyself(myInfo().getName());
				replay.setOtherSide(tc.getName());
				replay.setResult(tc.getStatus());
				replay.setStakes(tc.getStakes());
				int toOps[] = {tc.getToOp1(), tc.getToOp2(), tc.getToOp3()};
				replay.setToOps(toOps);
				// The game id comes from the server and forms part of the file name; when the
				// resolved path is not inside FG_DATA_PATH, for example an id containing "../",
				// the message is dropped before anything is written.
				String fgDataPath = genFGDataPath(tc.getGameId());
				if (!isInFGDataPath(fgDataPath)) 
				{
					return;
				}
				SerializeManager.writeObject(replay, fgDataPath);
				UserVO.getUserFromNet(tc.getName(), true);
				notice = tc.getNotice();
				// ISO-8859-1 maps each byte 0-255 to exactly one char, so the raw payload stored
				// as a string can be turned back into the original bytes without loss.
				message = new String(req.getBytes(), Charset.forName("ISO-8859-1"));
				messagevo.setMsgType(ChatingVO.MSG_TYPE_FINGER_GUESSING_TO_CHALLENGER);
				int status;
				// WIN, PEACE and LOSE become FGDB statuses 14, 15 and 16; any other result ends
				// the handling without a chat log or a notification.
				switch (tc.getStatus()) 
				{
					case FingerGuessingVO.RET_WIN:
						status = 14;
						break;
					case FingerGuessingVO.RET_PEACE:
						status = 15;
						break;
					case FingerGuessingVO.RET_LOSE:
						status = 16;
						break;
					default:
						status = -1;
						break;
				}
				if (status == -1) 
				{
					return;
				}
				// Links this message id to its game and status in the finger-guessing table.
				FGDB.insert(req.getMsgId(), tc.getGameId(), status);
			}
			else if (commandId.equals("16,43")) 
			{
				FingerGuessingVO.ToPlayer tp = FingerGuessingVO.getInstance().readToPlayer(req.getBytes(), req.getMsgId());
				// The challenge message (16,43) is recorded with status 13 and the timeout (16,45)
				// below with status 17; both also refresh the opponent's profile.
				FGDB.insert(req.getMsgId(), tp.getGameId(), 13);
				UserVO.getUserFromNet(tp.getName(), true);
				message = new String(req.getBytes(), Charset.forName("ISO-8859-1"));
				messagevo.setMsgType(ChatingVO.MSG_TYPE_FINGER_GUESSING_TO_PLAYER);
				notice = tp.getNotice();
			}
			else if (commandId.equals("16,45")) 
			{
				FingerGuessingVO.ToChallengerTimeout tct = FingerGuessingVO.getInstance().readToChallengerTimeout(req.getBytes(), req.getMsgId());
				FGDB.insert(req.getMsgId(), tct.getGameId(), 17);
				UserVO.getUserFromNet(tct.getName(), true);
				message = new String(req.getBytes(), Charset.forName("ISO-8859-1"));
				messagevo.setMsgType(ChatingVO.MSG_TYPE_FINGER_GUESSING_TO_CHALLENGER_TIMEOUT);
				notice = tct.getNotice();
			}
			Log.d(TAG, "message = "+message);
			// Every kind that got this far stores its body, becomes the chat's last message and
			// reaches notifyControl, which uses the message sequence as the notification id and
			// the sender's nick as the title.
			messagevo.setMessage(message);
			//把最后一条消息加入聊天列表
			vo.setLastMessage(messagevo);
			//把聊天消息加入数据库，礼物消息不保存
			if (!commandId.equals("16,4")) 
			{
				// Gifts are excluded because their log row was already written by insertChatLog.
				vo.insertLog();
			}
			//消息通知
			notifyControl(user.getName(), user.getUserInfo().getNick(), notice, messagevo.getSeq(), messagevo.getMsgType());
		}
		else if (commandId.equals("12,3")) 
		{
			// A new follower is recorded only when the server confirms the user exists
			// (RET_EXIST). The profile and head photo are fetched first, and the photo fetch also
			// writes an image file; then the follower is stored, a task runs and a follow
			// notification is posted.
			String followerName = ((AddFollowingResponse)msg).getName();
			Log.d(TAG, "add follower="+followerName);
			GetUserInfoByNameRequest req = new GetUserInfoByNameRequest();
			req.setName(followerName);
			GetUserInfoByNameResponse resp = sendGetUserInfoByName(req);
			if (resp != null && resp.getRet() == GetUserInfoByNameResponse.RET_EXIST) 
			{
				UserVO user = new UserVO(true, resp.getName());
				user.getUserInfo().setNick(resp.getNick());
				user.getUserInfo().setSex(resp.getSex());
				user.getUserInfo().setAge(resp.getAge());
				user.getUserInfo().setProvince(resp.getProvince());
				user.getUserInfo().setCity(resp.getCity());
				user.getUserInfo().setArea(resp.getArea());
				user.getUserInfo().setMoney(resp.getMoney());
				user.getUserInfo().setGlamour(resp.getGlamour());
				user.setPengNum(resp.getPpNum());
				user.getUserInfo().setSign(resp.getSign());
				Log.d(TAG, "add follower get info ="+followerName);
				PhotoVO photoVO = getHeadPhoto(user.getName());
				if (photoVO != null) 
				{
					user.getUserInfo().setPhotoUri(photoVO.getPhotoUri());
				}
				Log.d(TAG, "add follower get photo ="+followerName);
				FollowManager.getInstance().addFollower(followerName, myInfo().getName());
				TaskService.getInstance(context).doTask(TaskService.TASK_ID_FOLLOWER, this);
				NotifyManager.getInstance(context).notifyFollowing();
			}
		}
		else if (commandId.equals("12,7")) 
		{
			// Removal is local only; no request is sent.
			String followingName = ((CancelFollowingResponse)msg).getName();
			Log.d(TAG, "delete follower="+followingName);
			FollowManager.getInstance().deleteFollower(followingName, myInfo().getName());
			Log.d(TAG, "delete follower suc ="+followingName);
		}
		else if (commandId.equals("74,15")
				 || commandId.equals("74,16")) 
		{
			// 74,15 and 74,16 both carry a NotifyNewsRequest; the work runs on a new thread
			// because it fetches the news and its comments and downloads media files.
			NotifyNewsRequest req=(NotifyNewsRequest)msg;
			Thread t = new Thread() 
			{
				@Override
				public void run() 
				{
					switch (req.getType()) 
					{
						// A new post is fetched with its audio and pictures downloaded; if the
						// fetch fails, nothing is stored and the comments are not requested.
						case NotifyNewsRequest.TYPE_NEW:
							//从网络获取新的说说
							String newsId = req.getNewsId();
							String name = req.getName();
							NewsVO news =  getNews(newsId, name);
							if (news == null) 
							{
								return;
							}
							// After storing, the friend circle gets the post if it is open;
							// otherwise an unread record is added and the main screen badge or a
							// status-bar notice tells the user.
							UserNewsCommentManager.addNews(news, myInfo().getName());
							if (FriendCircleActivity.isAcitvityAlive) 
							{
								HandlerMessage hMsg = new HandlerMessage(HandlerMessage.TYPE_NEWS_NOTIFY);
								Message toHandler = FriendCircleActivity.activityHandler.obtainMessage();
								hMsg.setMessageStatus(HandlerMessage.STATUS_NEWS_NOTIFY_ADD);
								hMsg.setObj(news);
								toHandler.obj = hMsg;
								FriendCircleActivity.activityHandler.sendMessage(toHandler);
							}
							else 
							{
								NewsRecVO vo = new NewsRecVO();
								vo.setPid(news.getNewsId());
								vo.setMyName(myInfo().getName());
								vo.setName(news.getName());
								vo.setType(NewsRecVO.TYPE_NEWS);
								vo.setContent(news.getNewsContent());
								NewsRecVO.addRec(vo);
								// Constant.isSlidingMenu chooses which main activity receives the
								// badge refresh.
								if (Constant.isSlidingMenu) 
								{
									if (SMMainActivity.isAcitvityAlive) 
									{
										HandlerMessage hMsg = new HandlerMessage(HandlerMessage.TYPE_REFRESH_NEWS_UNREAD);
										Message toHandler = SMMainActivity.activityHandler.obtainMessage();
										hMsg.setMessageStatus(1);
										toHandler.obj = hMsg;
										SMMainActivity.activityHandler.sendMessage(toHandler);
										// With the main screen alive only a ring is played, and
										// only when the isNotifyNews setting (default true) is on;
										// without it a full news notification is posted.
										if (NotifyManager.getInstance(context).getIsNotify("isNotifyNews", true)) 
										{
											NotifyManager.getInstance(context).notifyJustRing(Constant.DEFAULT_NOTIFY_ID);
										}
									}
									else 
									{
										NotifyManager.getInstance(context).notifyNews();
									}
								}
								else 
								{
									if (MainActivity.isAcitvityAlive) 
									{
										HandlerMessage hMsg = new HandlerMessage(HandlerMessage.TYPE_REFRESH_NEWS_UNREAD);
										Message toHandler = MainActivity.activityHandler.obtainMessage();
										hMsg.setMessageStatus(1);
										toHandler.obj = hMsg;
										MainActivity.activityHandler.sendMessage(toHandler);
										if (NotifyManager.getInstance(context).getIsNotify("isNotifyNews", true)) 
										{
											NotifyManager.getInstance(context).notifyJustRing(Constant.DEFAULT_NOTIFY_ID);
										}
									}
									else 
									{
										NotifyManager.getInstance(context).notifyNews();
									}
								}
							}
							//从网络获取对应新的说说评论
							GetCommentRequest cReq = new GetCommentRequest();
							// All comments of the new post are then fetched; audio comments (type
							// 2) are downloaded and their content replaced by the local file path.
							cReq.setName(news.getName());
							cReq.setNewsId(news.getNewsId());
							GetCommentResponse cResp = (GetCommentResponse)sendNoLogicMessage(cReq);
							if (cResp != null && cResp.getRet() != GetCommentResponse.RET_NONE) 
							{
								List<GetCommentResponse.Comment> list = cResp.getCommentList();
								for (GetCommentResponse.Comment comment : list) 
								{
									CommentVO vo = new CommentVO();
									vo.setCommentId(comment.getCommentId());
									vo.setCommentTime(comment.getTime());
									vo.setCommentType(comment.getType());
									String content = comment.getContent();
									if (vo.getCommentType() == 2) 
									{
										String fileName = genAudioPath();
										HttpDownloader.downLoadFile(content, fileName);
										content = fileName;
									}
									vo.setCommentContent(content);
									vo.setDestName(comment.getDestName());
									vo.setName(cResp.getName());
									vo.setNewsId(cResp.getNewsId());
									vo.setSrcName(comment.getSrcName());
									UserNewsCommentManager.addComment(vo, myInfo().getName());
									// An open comments screen receives each comment directly;
									// otherwise an unread record is added, with "<语音>" standing in
									// for audio content.
									if (AllCommentsActivity.isAcitvityAlive) 
									{
										HandlerMessage hMsg = new HandlerMessage(HandlerMessage.TYPE_COMMENT_NOTIFY);
										Message toHandler = AllCommentsActivity.activityHandler.obtainMessage();
										hMsg.setMessageStatus(HandlerMessage.STATUS_COMMENT_NOTIFY_ADD);
										hMsg.setObj(vo);
										toHandler.obj = hMsg;
										AllCommentsActivity.activityHandler.sendMessage(toHandler);
									}
									else 
									{
										NewsRecVO cvo = new NewsRecVO();
										cvo.setPid(vo.getCommentId());
										cvo.setMyName(myInfo().getName());
										cvo.setName(vo.getSrcName());
										cvo.setType(NewsRecVO.TYPE_COMMENTS);
										cvo.setContent(vo.getCommentType() == 2 ? "<语音>" : vo.getCommentContent());
										NewsRecVO.addRec(cvo);
										if (Constant.isSlidingMenu) 
										{
											if (SMMainActivity.isAcitvityAlive) 
											{
												HandlerMessage hMsg = new HandlerMessage(HandlerMessage.TYPE_REFRESH_NEWS_UNREAD);
												Message toHandler = SMMainActivity.activityHandler.obtainMessage();
												hMsg.setMessageStatus(1);
												toHandler.obj = hMsg;
												SMMainActivity.activityHandler.sendMessage(toHandler);
											}
										}
										else 
										{
											if (MainActivity.isAcitvityAlive) 
											{
												HandlerMessage hMsg = new HandlerMessage(HandlerMessage.TYPE_REFRESH_NEWS_UNREAD);
												Message toHandler = MainActivity.activityHandler.obtainMessage();
												hMsg.setMessageStatus(1);
												toHandler.obj = hMsg;
												MainActivity.activityHandler.sendMessage(toHandler);
											}
										}
										
									}
								}
							}
							break;
							
						// A deletion removes the post locally and tells the friend circle if it is
						// open; other notification types are ignored.
						case NotifyNewsRequest.TYPE_DELETE:
							//删除说说
							Log.d(TAG, "rec deleteNews="+req.getNewsId());
							UserNewsCommentManager.deleteNews(req.getNewsId());
							if (FriendCircleActivity.isAcitvityAlive) 
							{
								HandlerMessage hMsg = new HandlerMessage(HandlerMessage.TYPE_NEWS_NOTIFY);
								Message toHandler = FriendCircleActivity.activityHandler.obtainMessage();
								hMsg.setMessageStatus(HandlerMessage.STATUS_NEWS_NOTIFY_DELETE);
								hMsg.setObj(req.getNewsId());
								toHandler.obj = hMsg;
								FriendCircleActivity.activityHandler.sendMessage(toHandler);
							}
							break;
	
						default:
							break;
							
					}

				}
				
			};
			t.start();
		}
		else if (commandId.equals("74,14")) 
		{
			// Runs on a new thread because the parent post may have to be fetched and audio
			// downloaded before the comment can be stored.
			NotifyCommentRequest req=(NotifyCommentRequest)msg;
			Thread t = new Thread() 
			{
				@Override
				public void run() 
				{
					//从网络获取新的说说评论
					String newsId = req.getNewsId();
					// If the parent post is not stored yet it is fetched first; when that fails,
					// the comment is dropped.
					if (!UserNewsCommentManager.isExist(newsId, myInfo().getName())) 
					{
						NewsVO news =  getNews(newsId, req.getName());
						if (news == null) 
						{
							return;
						}
						UserNewsCommentManager.addNews(news, myInfo().getName());
					}
					CommentVO comment = new CommentVO();
					comment.setCommentId(req.getCommentId());
					comment.setCommentTime(req.getTime());
					comment.setName(req.getName());
					comment.setNewsId(req.getNewsId());
					comment.setSrcName(req.getSrcName());
					comment.setDestName(req.getDestName());
					comment.setCommentType(req.getType());
					// Type 1 is stored as text; every other type is treated as an audio URL,
					// downloaded, and replaced by the local path.
					if (comment.getCommentType() == 1) 
					{
						comment.setCommentContent(req.getContent());
					}
					else 
					{
						String fileName = genAudioPath();
						String fileUrl = req.getContent();
						HttpDownloader.downLoadFile(fileUrl, fileName);
						comment.setCommentContent(fileName);
					}
					UserNewsCommentManager.addComment(comment, myInfo().getName());
					// Routing: an open comments screen receives the comment directly; otherwise an
					// unread record is added, the friend circle is told to refresh, and the main
					// screen badge updates.
					if (AllCommentsActivity.isAcitvityAlive) 
					{
						HandlerMessage hMsg = new HandlerMessage(HandlerMessage.TYPE_COMMENT_NOTIFY);
						Message toHandler = AllCommentsActivity.activityHandler.obtainMessage();
						hMsg.setMessageStatus(HandlerMessage.STATUS_COMMENT_NOTIFY_ADD);
						hMsg.setObj(comment);
						toHandler.obj = hMsg;
						AllCommentsActivity.activityHandler.sendMessage(toHandler);
					}
					else 
					{
						NewsRecVO cvo = new NewsRecVO();
						cvo.setPid(comment.getCommentId());
						cvo.setMyName(myInfo().getName());
						cvo.setName(comment.getSrcName());
						cvo.setType(NewsRecVO.TYPE_COMMENTS);
						cvo.setContent(comment.getCommentType() == 2 ? "<语音>" : comment.getCommentContent());
						NewsRecVO.addRec(cvo);
						// The friend circle receives TYPE_REC_DELETE with status 1 so that it
						// refreshes its unread records.
						if (FriendCircleActivity.isAcitvityAlive) 
						{
							HandlerMessage hMsg = new HandlerMessage(HandlerMessage.TYPE_REC_DELETE);
							Message toHandler = FriendCircleActivity.activityHandler.obtainMessage();
							hMsg.setMessageStatus(1);
							toHandler.obj = hMsg;
							FriendCircleActivity.activityHandler.sendMessage(toHandler);
						}
						// The ring-only path is taken when the friend circle or the main screen is
						// alive and isNotifyComment is on; otherwise a full comment notification
						// is posted.
						if (Constant.isSlidingMenu) 
						{
							if (SMMainActivity.isAcitvityAlive) 
							{
								HandlerMessage hMsg = new HandlerMessage(HandlerMessage.TYPE_REFRESH_NEWS_UNREAD);
								Message toHandler = SMMainActivity.activityHandler.obtainMessage();
								hMsg.setMessageStatus(1);
								toHandler.obj = hMsg;
								SMMainActivity.activityHandler.sendMessage(toHandler);
							}
							if (FriendCircleActivity.isAcitvityAlive || SMMainActivity.isAcitvityAlive) 
							{
								Log.d(TAG, "just ring");
								if (NotifyManager.getInstance(context).getIsNotify("isNotifyComment", true)) 
								{
									NotifyManager.getInstance(context).notifyJustRing(Constant.DEFAULT_NOTIFY_ID);
								}
							}
							else 
							{
								Log.d(TAG, "notice");
								NotifyManager.getInstance(context).notifyComment();
							}
						}
						else 
						{
							if (MainActivity.isAcitvityAlive) 
							{
								HandlerMessage hMsg = new HandlerMessage(HandlerMessage.TYPE_REFRESH_NEWS_UNREAD);
								Message toHandler = MainActivity.activityHandler.obtainMessage();
								hMsg.setMessageStatus(1);
								toHandler.obj = hMsg;
								MainActivity.activityHandler.sendMessage(toHandler);
							}
							if (FriendCircleActivity.isAcitvityAlive || MainActivity.isAcitvityAlive) 
							{
								Log.d(TAG, "just ring");
								if (NotifyManager.getInstance(context).getIsNotify("isNotifyComment", true)) 
								{
									NotifyManager.getInstance(context).notifyJustRing(Constant.DEFAULT_NOTIFY_ID);
								}
							}
							else 
							{
								Log.d(TAG, "notice");
								NotifyManager.getInstance(context).notifyComment();
							}
						}
						
						
					}
				}
				
			};
			t.start();
		}
		else if (commandId.equals("75,75")) 
		{
			// Runs the version check synchronously on the thread that delivered the push and
			// notifies only when the server version is newer.
			checkVersionFinal(checkVersion());
		}
	}
	
	/**
	 * Runs the network check in doInBackground and posts the notification from onPostExecute on
	 * the main thread.
	 */
	public class CheckVersionTask extends AsyncTask<Void, Void, CheckVersionResponse>
	{

		@Override
		protected CheckVersionResponse doInBackground(Void... params)
		{
			return checkVersion();
		}

		@Override
		protected void onPostExecute(CheckVersionResponse resp)
		{
			// The update screen is tested here and again inside checkVersionFinal, so no
			// notification appears while UpdateAppActivity is in front.
			if (resp != null && !UpdateAppActivity.isFront) 
			{
				checkVersionFinal(resp);
			}
		}
		
	}
	
	/**
	 * Only logs; all startup work happens in onCreate, which Android runs once per service
	 * instance, so repeated start calls do not redo it.
	 */
	@Override
	public void onStart(Intent intent, int startId)
	{
		Log.d(TAG, "ConnectionService onStart() begin");
		super.onStart(intent, startId);
	}

	//用来判断是否启动过
	//1 还没有启动	0 已经启动并登录	2 已经连接但未登录
	public static int isStarted()
	{
		// Returns 1 when there is no connection, it is not connected, or the started flag is
		// false; 0 when it is connected and logged in; and 2 when it is connected but not logged
		// in.
		if (connection == null || !connection.isConnected() || !isStarted) 
		{
			Log.d(TAG, "service didn`t start return 1");
			return 1;
		}
		else 
		{
			Log.d(TAG, "ConnectionService onStart() connection started already");
			if (connection.isLogined()) 
			{
				Log.d(TAG, "ConnectionService onStart() isLogined=true");
				Log.d(TAG, "service started already return 0");
				// Returning 0 has a side effect: an active splash screen is told to open the chat
				// screen.
				if (AlphaActivity.isActived) 
				{
					Log.d(TAG, "ConnectionService onStart() toAlphaActivity");
					Message toHandler = AlphaActivity.handler.obtainMessage();
				    HandlerMessage hMsg=new HandlerMessage(HandlerMessage.TYPE_SERVIE_BOOT_RESULT);
					hMsg.setMessageStatus(HandlerMessage.STATUS_SERVICE_BOOT_RESULT_CHAT);
					toHandler.obj =hMsg;
				    AlphaActivity.handler.sendMessage(toHandler);
				}
				return 0;
			}else 
			{
				Log.d(TAG, "service connection started already ,but not logined return 2");
				return 2;
			}
		}
	}
	
	//定时连接服务器
	private void connectWhile()
	{
		// The flag keeps a second caller from starting a parallel loop; such a caller returns at
		// once while the first loop keeps retrying.
		if (isConnectWhileRun) 
		{
			return;
		}
		isConnectWhileRun = true;
		// Retries forever: each failure shows a network error on the splash screen if it is active
		// and pauses 5 s; the method returns only after connect succeeds.
		while (true) 
		{
			boolean isContinue = connect();
			if (!isContinue) 
			{
				if (AlphaActivity.isActived) 
				{
				    Message toHandler = AlphaActivity.handler.obtainMessage();
				    HandlerMessage hMsg=new HandlerMessage(HandlerMessage.TYPE_SERVICE_CONNECTION_ERRORCODE);
				    hMsg.setMessageStatus(HandlerMessage.STATUS_SERVICE_CONNECTION_ERRORCODE_NOTICE);
				    hMsg.setObj("联网失败，请检查您的网络！");
				    toHandler.obj =hMsg;
				    AlphaActivity.handler.sendMessage(toHandler);
				}
				// The monitor here is the service instance; the wait serves as a 5 s pause between
				// attempts.
				synchronized (this) 
				{
					try {
						this.wait(5000);
					} catch (InterruptedException e) {
				    }
				}
			}else 
			{
				break;
			}
		}
		// Cleared only after a successful connect, so later callers can start a new loop.
		isConnectWhileRun = false;
		
	}
	
	private boolean connect()
	{
		// Returns true only when the connection starts without UnknownHostException or
		// IOException; on success it also registers this instance for pushes and checks the app
		// version synchronously.
		Log.d(TAG, "ConnectionService onCreate() create connection");
		try {
			connection = new MyConnection(config);
			connection.start();
			isStarted = true;
			// Registration must follow start(), because checkVersion below sends over this
			// connection.
			MyConnection.setConnectionService(this);
			Log.d(TAG, "check Version");
			CheckVersionResponse resp = checkVersion();
			checkVersionFinal(resp);
		} catch (UnknownHostException e) {
			Log.d(TAG, "ConnectionService onCreate() connection err"+e.toString());
			isStarted = false;
			return isStarted;
		} catch (IOException e) {
			Log.d(TAG, "ConnectionService onCreate() connection err"+e.toString());
			isStarted = false;
			return isStarted;
		}
		Log.d(TAG, "ConnectionService onCreate() connection ok");
		return isStarted;
	}
	
	public static MyConnection getConnection() 
	{
		return connection;
	}
	
	/**
	 * Closes the socket and clears the flag but keeps the reference, so isStarted() reports 1
	 * because the flag is false.
	 */
	public static void destroyConnectionService()
	{
		if (connection != null) 
		{
			connection.close();
		}
		isStarted = false;
	}
	
	/**
	 * Requires context, so it must run after onCreate.
	 */
	public static void finishAll() 
	{
		NotifyManager.getInstance(context).close();
		DbManager.getInstance().close();
	}
	
	/**
	 * Order: the connection closes first, then the notification and database managers, then every
	 * open activity.
	 */
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		destroyConnectionService();
		finishAll();
		BaseActivity.finishAllActivity();
	}
	
	//注销
	public static void logout()
	{
		// A failed logout request is only logged; the local logged-in flag is cleared whether or
		// not the server answered, while the stored credentials stay.
		LogoutRequest req = new LogoutRequest();
		try {
			CallService.getInstance().logout(req);
		} catch (ClientException e) {
			Log.d(TAG, "logout exception e="+e.toString());
		}
		if (connection != null) 
		{
			connection.setLogined(false);
		}
	}
	
	/**
	 * Sends the same logout request but leaves the connection's logged-in flag untouched.
	 */
	public static void rePrelogout()
	{
		LogoutRequest req = new LogoutRequest();
		try {
			CallService.getInstance().logout(req);
		} catch (ClientException e) {
			Log.d(TAG, "logout exception e="+e.toString());
		}
	}
	
	//设置头像
	public static SetHeadPhotoResponse setMyHeadPhoto(String fileName, String fileNameBig)
	{
		// Both the small and the big photo paths are required; if either is null or empty, null is
		// returned without any network call, and both files are read into bytes for the request.
		SetHeadPhotoResponse response = null;
		if (fileName == null || fileName.equals("") || fileNameBig == null || fileNameBig.equals("")) 
		{
			return response;
		}
		SetHeadPhotoRequest req = new SetHeadPhotoRequest();
		req.setPhoto(PictureService.picUri2bytes(fileName));
		req.setBigPhoto(PictureService.picUri2bytes(fileNameBig));
		try {
			response = (SetHeadPhotoResponse)CallService.getInstance().setHeadPhoto(req);
		} catch (ClientException e) {
			Log.d(TAG, "setMyHeadPhoto ret="+e.toString());
		}
		return response;
	}
	
	//发送短消息、图片、语音
	public static SendMessageResponse sendMessage(SendMessageRequest req)
	{
		// As in each CallService wrapper here, a ClientException is logged and null returned, so
		// null covers both a failed call and a missing response.
		SendMessageResponse resp = null;
		try {
			resp = (SendMessageResponse)CallService.getInstance().sendMessage(req);
		} catch (ClientException e) {
			Log.d(TAG, "sendMessage ret="+e.toString());
		}
		return resp;
	}
	
	//获取离线消息
	public static GetOffLineMessageResponse getOffLineMessage()
	{
		// login calls this after each successful login and does not use the returned response.
		GetOffLineMessageResponse resp = null;
		try {
			resp = (GetOffLineMessageResponse)CallService.getInstance().getOffLine(new GetOffLineMessageRequest());
		} catch (ClientException e) {
			Log.d(TAG, "getOffLineMessage ret="+e.toString());
		}
		return resp;
	}
	
	public static GetNewsByIdResponse getNewsById(GetNewsByIdRequest req)
	{
		GetNewsByIdResponse resp = null;
		try {
			resp = (GetNewsByIdResponse)CallService.getInstance().getNewsById(req);
		} catch (ClientException e) {
			Log.d(TAG, "getNewsById ret="+e.toString());
		}
		return resp;
	}
	
	/**
	 * Bypasses CallService and sends straight on the shared connection; it returns null at once
	 * when there is no live connection instead of trying to reconnect.
	 */
	public static BaseMessage sendNoLogicMessage(BaseMessage req)
	{
		BaseMessage resp = null;
		try {
			if (!isConnected()) 
			{
				return null;
			}
			resp = connection.send(req);
		} catch (ClientException e) {
			Log.d(TAG, "sendNoLogicMessage [commandId="+req.getMessageCommand()+"] ret="+e.toString());
		}
		return resp;
	}
	
	/**
	 * When disconnected, nothing is sent and nothing is reported.
	 */
	public static void sendNoLogicNoResponseMessage(BaseMessage req)
	{
		try {
			if (isConnected()) 
			{
				connection.send4NoResponse(req);
			}
		} catch (ClientException e) {
			Log.d(TAG, "sendNoLogsendNoLogicNoResponseMessageicMessage [commandId="+req.getMessageCommand()+"] ret="+e.toString());
		}
	}
	
	public static GetFriendNewsIdResponse getFriendNewsId()
	{
		GetFriendNewsIdResponse resp = null;
		try {
			resp = (GetFriendNewsIdResponse)CallService.getInstance().getFriendNewsId(new GetFriendNewsIdRequest());
		} catch (ClientException e) {
			Log.d(TAG, "getFriendNewsId ret="+e.toString());
		}
		return resp;
	}
	
	//举报
	public static ReportResponse report(String name)
	{
		// Builds the report request from the user name alone.
		ReportResponse resp = null;
		ReportRequest req = new ReportRequest();
		req.setName(name);
		try {
			resp = (ReportResponse)CallService.getInstance().report(req);
		} catch (ClientException e) {
			Log.d(TAG, "report ret="+e.toString());
		}
		return resp;
	}
	
	public static SetNickResponse setNick(SetNickRequest req)
	{
		SetNickResponse resp = null;
		try {
			resp = (SetNickResponse)CallService.getInstance().setNick(req);
		} catch (ClientException e) {
			Log.d(TAG, "setNick ret="+e.toString());
		}
		return resp;
	}
	
	/**
	 * Unlike the other setters, this one also logs the result code or the null response.
	 */
	public static SetPasswordResponse setPassword(SetPasswordRequest req)
	{
		SetPasswordResponse resp = null;
		try {
			resp = (SetPasswordResponse)CallService.getInstance().setPassword(req);
		} catch (ClientException e) {
			Log.d(TAG, "setPassword ret="+e.toString());
		}
		if (resp == null) 
		{
			Log.d(TAG, "setPassword ret=null");
		}else 
		{
			Log.d(TAG, "setPassword ret="+resp.getRet());
		}
		
		return resp;
	}
	
	public static SetSexResponse setSex(SetSexRequest req)
	{
		SetSexResponse resp = null;
		try {
			resp = (SetSexResponse)CallService.getInstance().setSex(req);
		} catch (ClientException e) {
			Log.d(TAG, "setSex ret="+e.toString());
		}
		return resp;
	}
	
	public static SetAgeResponse setAge(SetAgeRequest req)
	{
		SetAgeResponse resp = null;
		try {
			resp = (SetAgeResponse)CallService.getInstance().setAge(req);
		} catch (ClientException e) {
			Log.d(TAG, "setAge ret="+e.toString());
		}
		return resp;
	}
	
	public static SetForbiddenUnfollowResponse setForbiddenUnfollow(SetForbiddenUnfollowRequest req)
	{
		SetForbiddenUnfollowResponse resp = null;
		try {
			resp = (SetForbiddenUnfollowResponse)CallService.getInstance().setForbiddenUnfollow(req);
		} catch (ClientException e) {
			Log.d(TAG, "setForbiddenUnfollow ret="+e.toString());
		}
		return resp;
	}
	
	public static SetAreaResponse setArea(SetAreaRequest req)
	{
		SetAreaResponse resp = null;
		try {
			resp = (SetAreaResponse)CallService.getInstance().setArea(req);
		} catch (ClientException e) {
			Log.d(TAG, "setArea ret="+e.toString());
		}
		return resp;
	}
	
	public static SetSignResponse setSign(SetSignRequest req)
	{
		SetSignResponse resp = null;
		try {
			resp = (SetSignResponse)CallService.getInstance().setSign(req);
		} catch (ClientException e) {
			Log.d(TAG, "setSign ret="+e.toString());
		}
		return resp;
	}
	
	public static SetEMailResponse setEMail(SetEMailRequest req)
	{
		SetEMailResponse resp = null;
		try {
			resp = (SetEMailResponse)CallService.getInstance().setEMail(req);
		} catch (ClientException e) {
			Log.d(TAG, "setEMail ret="+e.toString());
		}
		return resp;
	}
	
	public static GetNearPersonResponse getNearPerson(GetNearPersonRequest req)
	{
		GetNearPersonResponse resp = null;
		try {
			resp = (GetNearPersonResponse)CallService.getInstance().getNearPerson(req);
		} catch (ClientException e) {
			Log.e(TAG, "getNearPerson ret="+e.toString());
		}
		return resp;
	}
	
	public static GetUserInfoByNameResponse sendGetUserInfoByName(GetUserInfoByNameRequest req)
	{
		GetUserInfoByNameResponse resp = null;
		try {
			resp = (GetUserInfoByNameResponse)CallService.getInstance().getUserInfoByName(req);
		} catch (ClientException e) {
			Log.e(TAG, "sendGetUserInfoByName ret="+e.toString());
		}
		return resp;
	}
	
	/**
	 * Builds the request from the numeric account number.
	 */
	public static GetUserInfoByPPResponse sendGetUserInfoByPP(int ppNum)
	{
		GetUserInfoByPPResponse resp = null;
		try {
			GetUserInfoByPPRequest req = new GetUserInfoByPPRequest();
			req.setPpNum(ppNum);
			resp = (GetUserInfoByPPResponse)CallService.getInstance().getUserInfoByPP(req);
		} catch (ClientException e) {
			Log.e(TAG, "sendGetUserInfoByPP ret="+e.toString());
		}
		return resp;
	}
	
	public static AddFollowingResponse addFollowing(AddFollowingRequest req)
	{
		AddFollowingResponse resp = null;
		try {
			resp = (AddFollowingResponse)CallService.getInstance().addFollowing(req);
		} catch (ClientException e) {
			Log.e(TAG, "addFollowing ret="+e.toString());
		}
		return resp;
	}
	
	public static CancelFollowingResponse cancelFollowing(CancelFollowingRequest req)
	{
		CancelFollowingResponse resp = null;
		try {
			// Calls CallService.cannelFollowing as it is named there.
			resp = (CancelFollowingResponse)CallService.getInstance().cannelFollowing(req);
		} catch (ClientException e) {
			Log.e(TAG, "cancelFollowing ret="+e.toString());
		}
		return resp;
	}
	
	public static GetFollowingLengthResponse getFollowingLength(GetFollowingLengthRequest req)
	{
		GetFollowingLengthResponse resp = null;
		try {
			resp = (GetFollowingLengthResponse)CallService.getInstance().getFollowingLength(req);
		} catch (ClientException e) {
			Log.e(TAG, "getFollowingLength ret="+e.toString());
		}
		return resp;
	}
	
	public static GetFollowingsResponse getFollowings(GetFollowingsRequest req)
	{
		GetFollowingsResponse resp = null;
		try {
			resp = (GetFollowingsResponse)CallService.getInstance().getFollowings(req);
		} catch (ClientException e) {
			Log.e(TAG, "getFollowings ret="+e.toString());
		}
		return resp;
	}
	
	public static GetFollowerLengthResponse getFollowerLength(GetFollowerLengthRequest req)
	{
		GetFollowerLengthResponse resp = null;
		try {
			resp = (GetFollowerLengthResponse)CallService.getInstance().getFollowerLength(req);
		} catch (ClientException e) {
			Log.e(TAG, "getFollowerLength ret="+e.toString());
		}
		return resp;
	}
	
	public static GetFollowersResponse getFollowers(GetFollowersRequest req)
	{
		GetFollowersResponse resp = null;
		try {
			resp = (GetFollowersResponse)CallService.getInstance().getFollowers(req);
		} catch (ClientException e) {
			Log.e(TAG, "getFollowers ret="+e.toString());
		}
		return resp;
	}
	
	//查询个人信息
	public static GetMyInfoResponse getMyInfo()
	{
		// Copies the server profile into myInfo(), which must be non-null, meaning an account name
		// is stored; a null response leaves myInfo unchanged and returns null.
		GetMyInfoResponse resp = null;
		try {
			resp = (GetMyInfoResponse)CallService.getInstance().getMyInfo(new GetMyInfoRequest());
		} catch (ClientException e) {
			Log.d(TAG, "getMyInfo ret="+e.toString());
		}
		if (resp == null) 
		{
			Log.d(TAG, "get My info resp == null");
			return null;
		}
		Log.d(TAG, "set myInfo()");
		myInfo().getUserInfo().setNick(resp.getNick());
		myInfo().getUserInfo().setSex(resp.getSex());
		myInfo().getUserInfo().setSexDesc(resp.getSexDesc());
		myInfo().getUserInfo().setAge(resp.getAge());
		myInfo().getUserInfo().setProvince(resp.getProvince());
		myInfo().getUserInfo().setCity(resp.getCity());
		myInfo().getUserInfo().setArea(resp.getArea());
		myInfo().getUserInfo().setForbiddenUnfollow(resp.getForbiddenUnFollow());
		myInfo().setPengNum(resp.getPpNum());
		myInfo().getUserInfo().setMoney(resp.getMoney());
		myInfo().getUserInfo().setGlamour(resp.getGlamour());
		String email = resp.getEmail();
		// The server uses "0" for no email, which is stored locally as an empty string.
		if (email.equals("0")) 
		{
			email = "";
		}
		myInfo().getUserInfo().setEmail(email);
		myInfo().getUserInfo().setSign(resp.getSign());
		SharedPreferences.Editor editor=prefUserInfo.edit();
		// The account number is saved so that it is available in preferences after the login ends.
		editor.putInt("account_ppnum", resp.getPpNum());
		editor.commit();
		return resp;
	}
	
	public static void getMyHeadPhoto(String userName)
	{
		// The user's photo URI changes only when a photo was actually fetched.
		PhotoVO photoVO = getHeadPhoto(userName);
		if (photoVO != null) 
		{
			myInfo().getUserInfo().setPhotoUri(photoVO.getPhotoUri());
		}
	}
	
	//获取其它用户的头像
	public static String getHeadPhotoUri(String userName)
	{
		// Returns the remote photo URI without downloading it; null when the call fails or the
		// server reports RET_NONE.
		GetHeadPhotoResponse resp = null;
		GetHeadPhotoRequest req = new GetHeadPhotoRequest();
		req.setName(userName);
		try {
			resp = (GetHeadPhotoResponse)CallService.getInstance().getHeadPhoto(req);
		} catch (ClientException e) {
			Log.d(TAG, "getHeadPhoto ret="+e.toString());
		}
		String photoUri;
		if (resp == null || resp.getRet() == GetHeadPhotoResponse.RET_NONE) 
		{
			photoUri = null;
		}else 
		{
			photoUri = resp.getPhotoUri();
		}
		return photoUri;
	}
	
	public static PhotoVO getHeadPhoto(String userName)
	{
		GetHeadPhotoResponse resp = null;
		GetHeadPhotoRequest req = new GetHeadPhotoRequest();
		req.setName(userName);
		try {
			resp = (GetHeadPhotoResponse)CallService.getInstance().getHeadPhoto(req);
		} catch (ClientException e) {
			Log.d(TAG, "getHeadPhoto ret="+e.toString());
		}
		String photoUri;
		if (resp == null || resp.getRet() == GetHeadPhotoResponse.RET_NONE) 
		{
			photoUri = null;
		}else 
		{
			photoUri = resp.getPhotoUri();
		}
		PhotoVO vo = null;
		if (photoUri != null) 
		{
			// When a URI exists but the download or decode fails, the default head image is used,
			// so a PhotoVO is still produced; null comes back when the server gives no URI.
			Bitmap photo = getBitmapByUrl(photoUri);
			if (photo == null) 
			{
				photo = BitmapFactory.decodeResource(context.getResources(), R.drawable.default_head_2x);
			}
			String fileName = genPhotoPath();
			// The image is written to a new photo path at quality 100, and the returned bitmap is
			// what the PhotoVO keeps.
			photo = PictureService.pic2File(photo, fileName, 100);
			vo = new PhotoVO(photo, fileName);
		}
		return vo;
	}
	
	public static Bitmap getBitmapByUrl(String url)
	{
		// Returns null for an empty URL, a malformed URL, any I/O error, or data that
		// BitmapFactory cannot decode.
		Bitmap bm = null;
		if (url == null || url.equals("")) 
		{
			return null;
		}
		InputStream in = null;
		try {
		    URL imgUrl = new URL(url);
		    in = imgUrl.openStream();
		    // decodeStream returns null rather than throwing when the bytes are not an image.
		    bm = BitmapFactory.decodeStream(in);
		} catch (MalformedURLException e) {
		    Log.d(TAG, "getBitmapByUrl error [url="+url+"]:"+e.toString());
		} catch (IOException e) {
			Log.d(TAG, "getBitmapByUrl error [url="+url+"]:"+e.toString());
		} finally {
			if (in != null) 
			{
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
		// This check and the return below give the same result as returning bm directly.
		if (bm == null) 
		{
			return null;
		}
		return bm;
	}
	
	//登录，name或password为空时使用本地保存的帐号
	public static LoginResponse login(String name, String password)
	{
		// Credential source: when both arguments are non-empty they are used, with the password
		// hashed by MD5 into uppercase hex; otherwise the stored name and stored hash are used,
		// and missing values return null without any request.
		String loginPassword;
		LoginResponse resp = null;
		if (name != null && !name.equals("") && password != null && !password.equals("")) 
		{
			// One fixed marker password means the stored hash is reused instead of hashing the
			// typed text; if no hash is stored, null is returned.
			if (password.equals("defaultPassWordppNew123*()")) 
			{
				loginPassword = prefUserInfo.getString("account_password", null);
				if (loginPassword == null || loginPassword.equals("")) 
				{
					return null;
				}
			}
			else 
			{
				MD5 ma = new MD5();
				loginPassword = ma.getMD5ofStrUpperCase(password);
			}
		}else 
		{
			// The stored password is already a hash, so it is sent without hashing again.
			name = prefUserInfo.getString("account_name", null);
			loginPassword = prefUserInfo.getString("account_password", null);
			if (name == null || name.equals("") || loginPassword == null || loginPassword.equals("")) 
			{
				return null;
			}
		}
		//判断是否用聊号登录
		boolean isUsePPNum = ValidateUtil.isRegExp(name, "\\b(^\\d+$)\\b");
		// A digits-only name selects numeric-account login: "123456" sends command 31,31 with
		// number 123456, while "alice" sends 11,11 with the name.
		LoginRequest loginReq;
		if (isUsePPNum)
		{
			loginReq = new LoginRequest("31,31");
			try {
				// A digit string too large for int, such as 11 digits, throws here and yields a
				// synthetic RET_NONE response without contacting the server.
				loginReq.setPpNum(Integer.parseInt(name));
			} catch (NumberFormatException e) {
				resp = new LoginResponse();
				resp.setRet(LoginResponse.RET_NONE);
				return resp;
			}
		}else 
		{
			loginReq = new LoginRequest("11,11");
			loginReq.setName(name);
		}
		loginReq.setPassword(loginPassword);
		loginReq.setUdid(prefUserInfo.getString("account_device_id", ""));
		// A transport failure returns null, which callers can tell apart from a server response
		// carrying a failure code.
		try {
			resp = (LoginResponse)CallService.getInstance().login(loginReq);
		} catch (ClientException e) {
			Log.d(TAG, "login ret="+e.toString());
			return null;
		}
		if (resp == null) 
		{
			Log.d(TAG, "login resp==null");
		}
		else 
		{
			Log.d(TAG, "login ret="+resp.getRet());
			// Success steps, in order: flags are set, the connection is marked logged in, the
			// account and hash are saved, myInfo is rebuilt from the saved name, then the profile,
			// login record, photo, follow data, offline messages and task service are loaded.
			if (resp.getRet() == LoginResponse.RET_SUC || resp.getRet() == LoginResponse.RET_SUC_DEVICE) 
			{
				setIsKicked(false);
				setIsAutoLogin(true);
				connection.setLogined(true);
				SharedPreferences.Editor editor=prefUserInfo.edit();
				if (isUsePPNum) 
				{
					// The parse cannot fail here because the same string was parsed successfully
					// above; for numeric login, the name returned by the server becomes the stored
					// account_name.
					editor.putInt("account_ppnum", Integer.parseInt(name));
					editor.putString("account_name", resp.getName());
				}
				else 
				{
					editor.putString("account_name", name);
				}
				editor.putString("account_password", loginPassword);
				editor.commit();
				// myInfo is rebuilt from preferences so that a numeric login ends up keyed by the
				// server's account name rather than the number.
				myInfo = new UserVO(true, prefUserInfo.getString("account_name", ""));
				myInfo().setPassword(loginPassword);
				Log.d(TAG, "init operation");
				getMyInfo();
				//登录成功后把成功记录保存到数据库
				LoginVO vo = new LoginVO();
				vo.setName(myInfo().getName());
				vo.setPwd(myInfo().getPassword());
				vo.setType(LoginVO.TYPE_OWN);
				LoginVO.add(vo);
				//获取头像
				switch (resp.getRet()) 
				{
					// RET_SUC fetches the head photo only when none is set, while RET_SUC_DEVICE
					// always fetches it.
					case LoginResponse.RET_SUC:
						
						String photoUri = myInfo().getUserInfo().getPhotoUri();
						if (photoUri == null || photoUri.equals("")) 
						{
							getMyHeadPhoto(getPreferences().getString("account_name", ""));
						}
						break;
	
					case LoginResponse.RET_SUC_DEVICE:
						
						getMyHeadPhoto(getPreferences().getString("account_name", ""));
						break;
						
				}
				
				Log.d(TAG, "init follow");
				FollowManager.getInstance().initData();
				Log.d(TAG, "get off line message");
				getOffLineMessage();
				Log.d(TAG, "get task info");
				// Closing and then recreating the task service gives this login a fresh instance.
				TaskService.close();
				TaskService.getInstance(context);
				boolean isGetNews = isGetNews();
				// News is synced when the isGetNews flag (default true) is set or when the login
				// returned RET_SUC_DEVICE.
				if (isGetNews || resp.getRet() == LoginResponse.RET_SUC_DEVICE) 
				{
					isGetNews = true;
				}
				else 
				{
					isGetNews = false;
				}
				Log.d(TAG, "get News = "+isGetNews);
				if (isGetNews) 
				{
					// The sync runs on its own thread: it fetches the background image, then the
					// friends' news ids, then each unknown post with its media and comments.
					Thread t = new Thread() 
					{
						public void run() 
						{
							//获取背景图片
							GetBackgroundRequest bgReq = new GetBackgroundRequest();
							bgReq.setName(myInfo().getName());
							// A background image is stored only when the server reports RET_HAS;
							// the image is downloaded to a new photo path.
							GetBackgroundResponse bgResp = (GetBackgroundResponse) sendNoLogicMessage(bgReq);
							if (bgResp != null && bgResp.getRet() == GetBackgroundResponse.RET_HAS)
							{
								String picUri = bgResp.getPicUri();
								String bgUri = genPhotoPath();
								HttpDownloader.downLoadFile(picUri, bgUri);
								PPBgVO.updateUserBg(new PPBgVO(myInfo().getName(), bgUri));
							}
							// A null response leaves isGetNews set, so the next login tries the
							// sync again.
							GetFriendNewsIdResponse resp = getFriendNewsId();
							if (resp != null) 
							{
								// An empty id list counts as done and clears the flag right away.
								if (resp.getList() == null || resp.getList().size() == 0) 
								{
									setIsGetNews(false);
									return;
								}
								for (GetFriendNewsIdResponse.FriendNews fn : resp
										.getList())
								{
									String name = fn.getName();
									String newsId = fn.getNewsId();
									Log.d(TAG, "news [name="+name+"][newsId="+newsId+"]");
									// Posts already stored for this user are skipped, so
									// re-running the sync does not duplicate them.
									if (UserNewsCommentManager.isExist(newsId, myInfo().getName())) 
									{
										Log.d(TAG, "already exists");
									}
									else 
									{
										GetNewsByIdRequest nreq = new GetNewsByIdRequest();
										nreq.setName(name);
										nreq.setNewsId(newsId);
										GetNewsByIdResponse nresp = getNewsById(nreq);
										if (nresp != null && nresp.getRet() != GetNewsByIdResponse.RET_NONE) 
										{
											NewsVO news = new NewsVO();
											news.setName(nresp.getName());
											news.setNewsId(nresp.getNewsId());
											news.setNewsType(nresp.getType());
											// Text posts keep their content; any other type is
											// treated as audio and downloaded, and each picture is
											// downloaded to a new file.
											if (news.getNewsType() == NewsVO.NEWS_TYPE_TEXT) 
											{
												news.setNewsContent(nresp.getContent());
											}
											else 
											{
												String fileName = genAudioPath();
												HttpDownloader.downLoadFile(nresp.getContent(), fileName);
												news.setNewsContent(fileName);
											}
											news.setNewsTime(nresp.getTime());
											news.setCommentCount(nresp.getCommentCount());
											List<PictureVO> plist = new ArrayList<PictureVO>();
											for (GetNewsByIdResponse.NewsPic pic : nresp
													.getPicList())
											{
												PictureVO vo = new PictureVO();
												vo.setPicId(pic.getId());
												vo.setPid(nresp.getNewsId());
												String fileName = genPicPath();
												HttpDownloader.downLoadFile(pic.getUri(), fileName);
												vo.setPicUrl(fileName);
												plist.add(vo);
											}
											news.setPicUriList(plist);
											UserNewsCommentManager.addNews(news, myInfo().getName());
											GetCommentRequest cReq = new GetCommentRequest();
											cReq.setName(news.getName());
											cReq.setNewsId(news.getNewsId());
											GetCommentResponse cResp = (GetCommentResponse)sendNoLogicMessage(cReq);
											if (cResp != null && cResp.getRet() != GetCommentResponse.RET_NONE) 
											{
												List<GetCommentResponse.Comment> list = cResp.getCommentList();
												for (GetCommentResponse.Comment comment : list) 
												{
													CommentVO vo = new CommentVO();
													vo.setCommentId(comment.getCommentId());
													vo.setCommentTime(comment.getTime());
													vo.setCommentType(comment.getType());
													String content = comment.getContent();
													// Comment type 2 is audio; its URL is replaced by
													// the path of the downloaded file.
													if (vo.getCommentType() == 2) 
													{
														String fileName = genAudioPath();
														HttpDownloader.downLoadFile(content, fileName);
														content = fileName;
													}
													vo.setCommentContent(content);
													vo.setDestName(comment.getDestName());
													vo.setName(cResp.getName());
													vo.setNewsId(cResp.getNewsId());
													vo.setSrcName(comment.getSrcName());
													UserNewsCommentManager.addComment(vo, myInfo().getName());
												}
											}
												// The open friend circle receives each new post as
												// it is stored; no unread record is made on this
												// path.
												if (FriendCircleActivity.isAcitvityAlive) 
												{
													HandlerMessage hMsg = new HandlerMessage(HandlerMessage.TYPE_NEWS_NOTIFY);
													Message toHandler = FriendCircleActivity.activityHandler.obtainMessage();
													hMsg.setMessageStatus(HandlerMessage.STATUS_NEWS_NOTIFY_ADD);
													hMsg.setObj(news);
													toHandler.obj = hMsg;
													FriendCircleActivity.activityHandler.sendMessage(toHandler);
												}
										}
										else 
										{
											// A post that cannot be fetched is skipped and the
											// loop moves to the next id.
											Log.d(TAG, "get error");
											continue;
										}
									}
								}
								// The flag is cleared after the whole list, so later logins skip
								// the sync unless they return RET_SUC_DEVICE.
								setIsGetNews(false);
							}
						}
					};
					t.start();
				}
			}
		}
		return resp;
	}
	
	//根据省市id获取省市名称
	public static String getAreaById(int province, int city)
	{
		// An index past the end of either array returns "" instead of throwing; for example, with
		// 34 provinces, province 34 gives "".
		if (provinces == null || provinces.length < province + 1 || cities == null || cities.length < province + 1 || cities[province].length < city + 1) 
		{
			Log.d(TAG, "getAreaById param error [province="+province+"] [city="+city+"]");
			return "";
		}
		// For example, province 2 and city 0 give provinces[2] + " " + cities[2][0].
		return provinces[province] + " " + cities[province][city];
	}
	
	/**
	 * File names carry the current time in milliseconds; the ".jpp" extension is used as written.
	 */
	public static String genPhotoPath()
	{
		//brisavo_photo_时间戳.jpp
		return FILE_PATH_PHOTO + "/brisavo_photo_" + System.currentTimeMillis() + ".jpp";
	}
	
	/**
	 * Returns the relative folder name, not an absolute path.
	 */
	public static String getPicCache()
	{
		
		return FILE_PATH_CACHE;
	}
	
	public static String genPicPath()
	{
		//brisavo_pic_时间戳.jpp
		return FILE_PATH_PIC + "/brisavo_pic_" + System.currentTimeMillis() + ".jpp";
	}
	
	public static String genAudioPath()
	{
		//brisavo_audio_时间戳.spx
		return FILE_PATH_AUDIO + "/brisavo_audio_" + System.currentTimeMillis() + ".spx";
	}
	
	public static String genPhotoPathTmp()
	{
		//brisavo_photo_时间戳.jpp
		return FILE_PATH_TEMP + "/brisavo_photo_" + System.currentTimeMillis() + ".jpp";
	}
	
	/**
	 * Requires myInfo(); for example, id "g7" and user "bob" give FG_DATA_PATH + "/g7_bob".
	 */
	public static String genFGDataPath(String id) 
	{
		return FG_DATA_PATH + "/" + id + "_" + myInfo().getName();
	}
	
	/**
	 * Canonical paths resolve ".." and symbolic links before the prefix test; an IOException
	 * counts as outside the folder.
	 */
	private static boolean isInFGDataPath(String path)
	{
		try {
			String base = new File(FG_DATA_PATH).getCanonicalPath();
			String target = new File(path).getCanonicalPath();
			// The separator is appended so that the folder itself and sibling folders whose names
			// merely start the same, such as fingerGuessingX, do not match.
			return target.startsWith(base + File.separator);
		} catch (IOException e) {
			return false;
		}
	}
	
	/**
	 * Each call deletes any existing install.apk at the fixed path; the result of delete is
	 * ignored.
	 */
	public static String genAPKPath()
	{
		String path = APK_SAVE_PATH + "/install.apk";
		File file = new File(path);
		if (file.exists()) 
		{
			file.delete();
		}
		return path;
	}
	
	/**
	 * Defaults to true when the flag was never written.
	 */
	public static boolean isKicked() 
	{
		return prefUserInfo.getBoolean("isKicked", true);
	}
	
	public static void setIsKicked(boolean isKicked) 
	{
		SharedPreferences.Editor editor = prefUserInfo.edit();
		editor.putBoolean("isKicked", isKicked);
		editor.commit();
	}
	
	/**
	 * Defaults to true, so a fresh install tries to log in automatically whenever an account is
	 * stored.
	 */
	public static boolean isAutoLogin() 
	{
		return prefUserInfo.getBoolean("isAutoLogin", true);
	}
	
	public static void setIsAutoLogin(boolean isAutoLogin) 
	{
		SharedPreferences.Editor editor = prefUserInfo.edit();
		editor.putBoolean("isAutoLogin", isAutoLogin);
		editor.commit();
	}
	
	/**
	 * Defaults to true, so the first login after install runs the news sync.
	 */
	public static boolean isGetNews() 
	{
		return prefUserInfo.getBoolean("isGetNews", true);
	}
	
	public static void setIsGetNews(boolean isGetNews) 
	{
		SharedPreferences.Editor editor = prefUserInfo.edit();
		editor.putBoolean("isGetNews", isGetNews);
		editor.commit();
	}
	
	//收到消息后动作的统一入口，聊天界面，菜单栏，状态栏通知
	private static void notifyControl(String chatName, String chatNick, String notifyContent, int notifyId, int msgType)
	{
		//如果聊天界面在显示，更新聊天窗口列表
		if (ChatMainActivity.isActivited)
		{
			// Routing: an open chat screen gets the chat name and a ring when isNotifyChat is on;
			// otherwise an alive main screen gets the same and the method returns; only when
			// neither is alive is a status-bar notification posted.
			Message toHandler = ChatMainActivity.activityHandler.obtainMessage();
			HandlerMessage hMsg=new HandlerMessage(HandlerMessage.TYPE_REC_MSG);
			hMsg.setMessageStatus(HandlerMessage.STATUS_REC_MSG_NOTICE);
			hMsg.setObj(chatName);
			toHandler.obj =hMsg;
		    ChatMainActivity.activityHandler.sendMessage(toHandler);
		    if (NotifyManager.getInstance(context).getIsNotify("isNotifyChat", true)) 
		    {
		    	NotifyManager.getInstance(context).notifyJustRing(notifyId);
			}
			
		}else 
		{
			// The main activity that receives the message depends on Constant.isSlidingMenu,
			// matching how the news branches choose it.
			Message toHandler = null;
			if (Constant.isSlidingMenu) 
			{
				if (SMMainActivity.isAcitvityAlive) 
				{
					toHandler = SMMainActivity.activityHandler.obtainMessage();
					HandlerMessage hMsg=new HandlerMessage(HandlerMessage.TYPE_REC_MSG);
					hMsg.setMessageStatus(HandlerMessage.STATUS_REC_MSG_NOTICE);
					hMsg.setObj(chatName);
					toHandler.obj =hMsg;
					SMMainActivity.activityHandler.sendMessage(toHandler);
					if (NotifyManager.getInstance(context).getIsNotify("isNotifyChat", true)) 
				    {
						NotifyManager.getInstance(context).notifyJustRing(notifyId);
				    }
					return;
				}
			}else 
			{
				if (MainActivity.isAcitvityAlive) 
				{
					toHandler = MainActivity.activityHandler.obtainMessage();
					HandlerMessage hMsg=new HandlerMessage(HandlerMessage.TYPE_REC_MSG);
					hMsg.setMessageStatus(HandlerMessage.STATUS_REC_MSG_NOTICE);
					hMsg.setObj(chatName);
					toHandler.obj =hMsg;
					MainActivity.activityHandler.sendMessage(toHandler);
					if (NotifyManager.getInstance(context).getIsNotify("isNotifyChat", true)) 
				    {
						NotifyManager.getInstance(context).notifyJustRing(notifyId);
				    }
					return;
				}
			}
			// Text, picture and audio messages use the sender's nick as the title and the given
			// id; gift, telepathy and finger-guessing use their own notification kinds; any other
			// type posts nothing.
			switch (msgType) 
			{
				case ChatingVO.MSG_TYPE_TEXT:
				case ChatingVO.MSG_TYPE_PIC:
				case ChatingVO.MSG_TYPE_AUDIO:
					
					NotifyManager.getInstance(context).notifyWithTitle(chatNick, notifyContent, notifyId);
					break;
					
				case ChatingVO.MSG_TYPE_GIFT:
					
					NotifyManager.getInstance(context).notifyGiftRec(notifyContent);
					break;
				case ChatingVO.MSG_TYPE_TELEPATHY:
					NotifyManager.getInstance(context).notifyTelepathyRec(notifyContent);
					break;
					
				case ChatingVO.MSG_TYPE_FINGER_GUESSING_TO_CHALLENGER:
				case ChatingVO.MSG_TYPE_FINGER_GUESSING_TO_CHALLENGER_TIMEOUT:
				case ChatingVO.MSG_TYPE_FINGER_GUESSING_TO_PLAYER:
					NotifyManager.getInstance(context).notifyFingerGuessing(notifyContent);
					break;
					
				default:
					break;
			}
		}
	}
	
	/**
	 * True only when a connection object exists and reports itself connected.
	 */
	private static boolean isConnected()
	{
		if (connection == null || !connection.isConnected()) 
		{
			return false;
		}
		else 
		{
			return true;
		}
	}
	
	public static NewsVO getNewsDownload(NewsVO news)
	{
		// Changes the given post in place: an audio post's URL is replaced by a downloaded local
		// file, and text content is left unchanged.
		if (news.getNewsType() == NewsVO.NEWS_TYPE_AUDIO) 
		{
			String fileName = genAudioPath();
			String fileUrl = news.getNewsContent();
			HttpDownloader.downLoadFile(fileUrl, fileName);
			news.setNewsContent(fileName);
		}
		// Each picture URL is replaced by the path of its downloaded file; the same object is
		// returned.
		for (PictureVO pic : news.getPicUriList()) 
		{
			String fileName = genPicPath();
			String fileUrl = pic.getPicUrl();
			HttpDownloader.downLoadFile(fileUrl, fileName);
			pic.setPicUrl(fileName);
		}
		return news;
	}
	
	/**
	 * Keeps the remote audio and picture URLs, so getNewsDownload can fetch them later; returns
	 * null when the call fails or reports RET_NONE.
	 */
	public static NewsVO getNewsWithOutDownload(String newsId, String name)
	{
		GetNewsByIdRequest getNewsReq = new GetNewsByIdRequest();
		getNewsReq.setNewsId(newsId);
		getNewsReq.setName(name);
		GetNewsByIdResponse resp = getNewsById(getNewsReq);
		NewsVO news = null;
		// This fills the same fields as getNews, but performs no downloads.
		if (resp != null && resp.getRet() != GetNewsByIdResponse.RET_NONE) 	//获取完整信息
		{
			news= new NewsVO();
			news.setName(resp.getName());
			news.setNewsId(resp.getNewsId());
			news.setNewsType(resp.getType());
			news.setCommentCount(resp.getCommentCount());
			news.setNewsContent(resp.getContent());
			news.setNewsTime(resp.getTime());
			List<PictureVO> plist = new ArrayList<PictureVO>();
			for (GetNewsByIdResponse.NewsPic pic : resp
					.getPicList())
			{
				PictureVO vo = new PictureVO();
				vo.setPicId(pic.getId());
				vo.setPid(resp.getNewsId());
				vo.setPicUrl(pic.getUri());
				plist.add(vo);
			}
			news.setPicUriList(plist);
		}
		return news;
	}
	
	/**
	 * Fetches and downloads in one step; returns null when the call fails or reports RET_NONE.
	 */
	public static NewsVO getNews(String newsId, String name)
	{
		GetNewsByIdRequest getNewsReq = new GetNewsByIdRequest();
		getNewsReq.setNewsId(newsId);
		getNewsReq.setName(name);
		GetNewsByIdResponse resp = getNewsById(getNewsReq);
		NewsVO news = null;
		if (resp != null && resp.getRet() != GetNewsByIdResponse.RET_NONE) 
		{
			news= new NewsVO();
			news.setName(resp.getName());
			news.setNewsId(resp.getNewsId());
			news.setNewsType(resp.getType());
			news.setCommentCount(resp.getCommentCount());
			// Only NEWS_TYPE_TEXT keeps its content; every other type is treated as an audio URL
			// and downloaded.
			if (news.getNewsType() == NewsVO.NEWS_TYPE_TEXT) 
			{
				news.setNewsContent(resp.getContent());
			}
			else 
			{
				String fileName = genAudioPath();
				String fileUrl = resp.getContent();
				HttpDownloader.downLoadFile(fileUrl, fileName);
				news.setNewsContent(fileName);
			}
			news.setNewsTime(resp.getTime());
			List<PictureVO> plist = new ArrayList<PictureVO>();
			for (GetNewsByIdResponse.NewsPic pic : resp
					.getPicList())
			{
				PictureVO vo = new PictureVO();
				vo.setPicId(pic.getId());
				vo.setPid(resp.getNewsId());
				String fileName = genPicPath();
				String fileUrl = pic.getUri();
				HttpDownloader.downLoadFile(fileUrl, fileName);
				vo.setPicUrl(fileName);
				plist.add(vo);
			}
			news.setPicUriList(plist);
		}
		return news;
	}
	
	/**
	 * Builds len decimal digits from java.util.Random; leading zeros stay because the digits are
	 * appended as text, so len 3 may give "045".
	 */
	private String genRadomDeviceId(int len)
	{
		Random rnd = new Random();
		StringBuffer ret = new StringBuffer();
		for (int i = 0; i < len; i++) 
		{
			// nextInt(10) yields 0 through 9.
			int p =rnd.nextInt(10);
			ret.append(p);
		}
		return ret.toString();
	}
	
	public static CheckVersionResponse checkVersion()
	{
		Log.d(TAG, "begin to check version");
		// Returns null when there is no live connection, when the version, URL or description is
		// missing, or when the server version is not newer than Constant.VERSION.
		CheckVersionResponse resp = (CheckVersionResponse)sendNoLogicMessage(new CheckVersionRequest());
		if (resp == null 
				|| resp.getVersion() == null 
				|| resp.getVerUrl() == null
				|| resp.getVerDesc() == null) 
		{
			return null;
		}
		Log.d(TAG, "[version=" + resp.getVersion() 
				+ "][url=" + resp.getVerUrl() + "]");
		// For example, server "1.10" against local "1.9" compares greater, so the response is kept
		// and an update is offered.
		if (compareVersion(resp.getVersion(), Constant.VERSION) <= 0) 
		{
			resp = null;
		}
		return resp;
	}
	
	/**
	 * Compares dotted versions part by part, numeric parts as numbers, so "1.10" is after "1.9".
	 */
	public static int compareVersion(String a, String b)
	{
		// Parts are split on dots, and a side with fewer parts is padded with "0", so "1.0" equals
		// "1". Only the sign of the result matters; its size can be a length or character
		// difference.
		String[] pa = a.split("\\.");
		String[] pb = b.split("\\.");
		for (int i = 0; i < Math.max(pa.length, pb.length); i++)
		{
			String sa = i < pa.length ? pa[i] : "0";
			String sb = i < pb.length ? pb[i] : "0";
			int c;
			// Numeric parts are compared as numbers without parsing them, so very long digit
			// strings cannot overflow.
			if (sa.matches("\\d+") && sb.matches("\\d+"))
			{
				// Leading zeros are stripped while at least one digit is kept, so "007" becomes
				// "7" and "000" becomes "0".
				sa = sa.replaceFirst("^0+(?=.)", "");
				sb = sb.replaceFirst("^0+(?=.)", "");
				// After stripping, the longer digit string is the larger number; equal lengths
				// compare character by character, so "10" beats "9" by length.
				c = sa.length() != sb.length() ? sa.length() - sb.length() : sa.compareTo(sb);
			}
			else
			{
				// A non-numeric part such as "2b" is compared as text, ignoring case.
				c = sa.compareToIgnoreCase(sb);
			}
			if (c != 0)
			{
				return c;
			}
		}
		return 0;
	}
	
	/**
	 * Posts the update notification only for a non-null response and only while the update screen
	 * is not in front.
	 */
	public static void checkVersionFinal(CheckVersionResponse resp)
	{
		if (resp != null 
				&& !UpdateAppActivity.isFront) 
		{
			NotifyManager.getInstance(context).notifyVersionUpdate(resp);
		}
	}
	
	/**
	 * Queries the launcher's favorites for a row titled with the app name; any matching row counts
	 * as an installed shortcut.
	 */
	private boolean hasShortcut() 
	{
		boolean isInstallShortcut = false;
		ContentResolver cr = context.getContentResolver();
		final Uri CONTENT_URI = Uri.parse("content://com.android.launcher.settings/favorites?notify=true");
		Cursor c = cr.query(CONTENT_URI, new String[] { getString(R.string.app_name) }, "title=?", new String[] { context.getString(R.string.app_name).trim()}, null);
		
		if (c != null && c.getCount() > 0) 
		{
			isInstallShortcut = true;
		}
		return isInstallShortcut;
	}
	
	/**
	 * Asks the launcher, by broadcast, to add a home-screen shortcut named after the app with the
	 * logo_72 icon, targeting this class with ACTION_MAIN.
	 */
	private void addShortcut() 
	{
		Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.app_name));
		// The "duplicate" extra set to false asks the launcher not to add a second shortcut with
		// the same name.
		shortcut.putExtra("duplicate", false);
		Intent shortcutIntent = new Intent(Intent.ACTION_MAIN);
		shortcutIntent.setClassName(this, getClass().getName());
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
		Intent.ShortcutIconResource iconRes = Intent.ShortcutIconResource.fromContext(
				this, R.drawable.logo_72);
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconRes);
		sendBroadcast(shortcut);
	}
}
