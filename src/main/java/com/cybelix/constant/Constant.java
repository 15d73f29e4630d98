/*
 * Supplies app-wide settings as static fields: fixed literals for sizes, limits, regex patterns,
 * menu and notification IDs, plus values read once from the application's string resources when
 * the class is first initialized. The static block gets Resources from MyApp.getInstance() and
 * overwrites private defaults with each resource string. It then copies them into public final
 * fields, which Java lets it assign exactly once there. Loading the class therefore needs the
 * application instance ready, and a missing resource or unparsable number makes initialization
 * fail. isSlidingMenu is the only public non-final field.
 */
package com.cybelix.constant;

import android.content.res.Resources;

import com.brisavo.R;
import com.ixreria.application.MyApp;

/**
 * Every member is static, so callers read values without creating an instance.
 */
public class Constant {
	
	public static final String PROJECT_C_NAME;
	public static final String GUIDE_VERSION;
	
	/**
	 * Each key and secret below is resolved in the static block from a string resource, with the
	 * matching private field supplying the value kept when the lookup yields null.
	 */
	public static final String SINA_APP_KEY;
	public static final String SINA_APP_SECRET;
	public static final String TWEIBO_APP_KEY;
	public static final String TWEIBO_APP_SECRET;
	public static final String TENCENT_CONNECT_APP_ID;
	public static final String TENCENT_CONNECT_APP_KEY;
	public static final String RENREN_APP_ID;
	public static final String RENREN_API_KEY;
	public static final String RENREN_SECRET_KEY;
	public static final String DOUBAN_API_KEY;
	public static final String DOUBAN_SECRET_KEY;
	
	/**
	 * Unlike the credential fields, the share texts, callback URLs and server value have no
	 * private default and no null check; each takes whatever getString returns.
	 */
	public static final String SHARE_CONTENT;
	public static final String SHARE_URL;
	
	public static final String SINA_AUTH_CALL_BACK_URL;
	public static final String TWEIBO_AUTH_CALL_BACK_URL;
	public static final String TENCENT_CONNECT_CALL_BACK_URL;
	public static final String RENREN_CALL_BACK_URL;
	public static final String DOUBAN_AUTH_CALL_BACK_URL;
	public static final String SNS_SERVER;

	/**
	 * Public and mutable, so any code can change it at runtime; DEFAUT_IS_SLIDING_MENU, not this
	 * field, carries the resource setting.
	 */
	public static boolean isSlidingMenu = false;
	
	public static final boolean DEFAUT_IS_SLIDING_MENU;
	public static final String VERSION;
	public static final String DEFUALT_CHANNEL;
	public static final boolean DEBUG;
	public static final String PLATFORM_ID;
	/**
	 * Comes from Integer.parseInt on a resource string, so "3" gives 3, while text such as "three"
	 * throws during class initialization.
	 */
	public static final int GIFT_DEFAULT_CAT;
	public static final String STRING_MSG_FORMAT;
	public static final String FILE_PATH;
	public static final String PP_10000_NAME;
	public static final String pp_10000_NICK;

	public static final int ROUND_CORNER_PX = 10;
	public static final int AREA_WHELL_DEFAULT_CURRENT_ITEM = 0;
	public static final int BIRTHDAY_YEAR_SET = 1990;
	
	public static final String DEFAULT_PASSWORD = "YOUR_DEFAULT_PASSWORD";
	public static final int NICK_MAX_LENGTH = 60;
	public static final int SIGN_MAX_LENGTH = 240;
	public static final int SQUARE_MAX_LENGTH = 100;
	public static final int SQUARE_MESSAGE_MAX = 10;

	/**
	 * 2*1000 is folded to 2000 at compile time.
	 */
	public static final int SQUARE_GET_INTERVAL = 2*1000;
	public static final int RECORD_MAX_SECOND = 60;
	public static final float MIN_RECORD_TIME = 1; // 1秒，最小的录音时间
	public static final int AUDIO_CANCEL_DISTANCE = 50; // 取消发声
	
	//pp的正则表达式
	public static final String REG_EXP_PP_NUMBER			= "\\b(^\\d+$)\\b";
	/**
	 * Only the start is anchored: with String.matches the whole input must be 7 to 32 letters or
	 * digits, but with Matcher.find a 7-character alphanumeric prefix followed by a non-word
	 * character such as "!" already matches. REG_EXP_PP_NUMBER anchors both ends, so it accepts
	 * only an all-digit string.
	 */
	public static final String REG_EXP_NAME					= "\\b(^[A-Za-z0-9]{7,32})\\b";
	/**
	 * Same shape as the name pattern with a lower bound of 6, so "abc123" passes String.matches
	 * and "abc12" does not.
	 */
	public static final String REG_EXP_PASSWORD				= "\\b(^[a-zA-Z0-9]{6,32})\\b";
	public static final String IMAGE_UNSPECIFIED           = "image/*";
	
	/**
	 * Both labels concatenate literals, so they are compile-time constants.
	 */
	public static final String MALE_STRING = "筛选 " + "♂";
	public static final String FEMALE_STRING = "筛选 " + "♀";
	public static final String FRIEND_WALL_STRING = "好友墙";

	// 侧滑菜单按钮
	public static final int SM_BTN_SQUARE = 1;
	/**
	 * The six button IDs run 1 to 6 without repeats, so a switch on them can tell every slide-menu
	 * button apart.
	 */
	public static final int SM_BTN_SEARCH = 2;
	public static final int SM_BTN_CHAT = 3;
	public static final int SM_BTN_FRIEND = 4;
	public static final int SM_BTN_FUN = 5;
	public static final int SM_BTN_SET = 6;

	public static final int HEAD_PHOTO_WIDTH 				= 200;
	public static final int HEAD_PHOTO_HEIGHT 				= 200;
	public static final int HEAD_PHOTO_INER_WIDTH 			= 120;
	public static final int HEAD_PHOTO_INER_HEIGHT 			= 120;

	public static final int SQUARE_PIC_SMALL_WIDTH 			= 60;
	public static final int SQUARE_PIC_SMALL_HEIGHT 		= 60;
	public static final int PP_CIRCLE_PUBLISH_WIDTH 		= 120;
	public static final int PP_CIRCLE_PUBLISH_HEIGHT        = 120;	
	public static final int PP_CIRCLE_BG_WIDTH 				= 640;
	public static final int PP_CIRCLE_BG_HEIGHT 			= 640;	
	public static final int HEAD_PHOTO_BIG_WIDTH 			= 640;
	public static final int HEAD_PHOTO_BIG_HEIGHT 			= 640;	

	public static final int GIFT_PIC_SIZE 					= 120;
	public static final int GIFT_CAT_PIC_SIZE =  120;
	public static final int GIFT_PIC_SIZE_USER_DETAIL 		= 30;
	public static final int GIFT_PIC_SIZE_ALL_GIFT 			= 40;	

	/**
	 * This and SQUARE_SEND_MAX_FREE share the value 5 but are separate fields, so editing one
	 * leaves the other unchanged.
	 */
	public static final int SQUARE_SEND_LIMIT_PER_DAY 		= 5; //每天发布的限制
	public static final int SQUARE_SEND_MAX_FREE 			= 5;
	public static final int SQUARE_SEND_TIME_LIMIT 			= 10000; //限制多少毫秒之内只能发送一条广场
	
	public static final int TELEPATHY_MONEY 				= 50;
	//读心术最大尝试的猜测次数
	public static final int TELEPATHY_MAX_TIMES 			= 4; 
	public static final float NEWS_TEXT_MAX_TIMES 			= 1.3f;
	public static final int NEWS_MAX_PIC_COUNT 				= 9;
	public static final int NEWS_TEXT_VIEW_DEFAULT_LINES 	= 100;
	public static final int NEWS_TEXT_VIEW_POST_DELAY 		= 1000;	
	
	/**
	 * Private defaults: each is replaced in the static block when its resource lookup returns
	 * non-null, then copied once into the public final field of the same meaning.
	 */
	private static String projectCName 	= "";
	private static boolean defaultIsSlidingMenu 			= true;
	private static String version 		= "";
	private static String defaultChannel 	= "ty01";
	private static boolean debug 			= true;
	private static String platformId 	= "002_1";
	private static int giftDefaultCat 	= 1;
	private static String stringMsgFormat = "UTF-8";
	private static String PP10000Name 	= "jingling";
	private static String pp10000Nick 	= "碰碰精灵";
	
	private static String SinaAppKey = "YOUR_SINA_APP_KEY";
	private static String SinaAppSecret = "YOUR_SINA_APP_SECRET";
	private static String TWeiboAppKey = "YOUR_TWEIBO_APP_KEY";
	private static String TweiboAppSecret = "YOUR_TWEIBO_APP_SECRET";
	private static String TencentConnectAppId = "YOUR_TENCENT_CONNECT_APP_ID";
	private static String TencentConnectAppKey = "YOUR_TENCENT_CONNECT_APP_KEY";
	private static String RenrenAppId = "YOUR_RENREN_APP_ID";
	private static String RenrenApiKey = "YOUR_RENREN_API_KEY";
	private static String RenrenSecretKey = "YOUR_RENREN_SECRET_KEY";
	private static String DoubanApiKey = "YOUR_DOUBAN_API_KEY";
	private static String DoubanSecretKey = "YOUR_DOUBAN_SECRET_KEY";
	
	/**
	 * Feeds GUIDE_VERSION, despite the differing spelling.
	 */
	private static String guidVersion = "0000";
	
	private static String filePath = "brisavo";
	
	public static final String CONSTANT_PROPERTIES_NAME = "constant.properties";
	
	static {
		// Every lookup up to the final copies goes through this Resources object. If the MyApp
		// instance cannot supply it when Constant is first loaded, the exception surfaces as
		// ExceptionInInitializerError and later uses of the class throw NoClassDefFoundError.
		Resources resources = MyApp.getInstance().getResources();
		String temp = resources.getString(R.string.projectCName);
		
		if (temp != null) {
			projectCName = temp;
		}
		
		// equals("true") is case-sensitive: "true" yields true, while "false" or "TRUE" yield
		// false; the debug flag below is read the same way.
		temp = resources.getString(R.string.defaultIsSlidingMenu);
		if (temp != null) {
			defaultIsSlidingMenu = temp.equals("true");
		}
		
		temp = resources.getString(R.string.version);
		if (temp != null) {
			version = temp;
		}
		
		temp = resources.getString(R.string.defaultChannel);
		if (temp != null) {
			defaultChannel = temp;
		}
		
		temp = resources.getString(R.string.debug);
		if (temp != null) {
			debug = temp.equals("true") ? true : false;
		}
		
		temp = resources.getString(R.string.platformId);
		if (temp != null) {
			platformId = temp;
		}
		
		// A non-numeric value here aborts the whole static block, so none of the later fields get
		// assigned.
		temp = resources.getString(R.string.giftDefaultCat);
		if (temp != null) {
			giftDefaultCat = Integer.parseInt(temp);
		}
		
		temp = resources.getString(R.string.stringMsgFormat);
		if (temp != null) {
			stringMsgFormat = temp;
		}
		
		temp = resources.getString(R.string.PP10000Name);
		if (temp != null) {
			PP10000Name = temp;
		}
		
		temp = resources.getString(R.string.pp10000Nick);
		if (temp != null) {
			pp10000Nick = temp;
		}
		
		temp = resources.getString(R.string.SinaAppKey);
		if (temp != null) {
			SinaAppKey = temp;
		}
		
		temp = resources.getString(R.string.SinaAppSecret);
		if (temp != null) {
			SinaAppSecret = temp;
		}
		
		temp = resources.getString(R.string.TWeiboAppKey);
		if (temp != null) {
			TWeiboAppKey = temp;
		}
		
		temp = resources.getString(R.string.TweiboAppSecret);
		if (temp != null) {
			TweiboAppSecret = temp;
		}
		
		temp = resources.getString(R.string.TencentConnectAppId);
		if (temp != null) {
			TencentConnectAppId = temp;
		}
		
		temp = resources.getString(R.string.TencentConnectAppKey);
		if (temp != null) {
			TencentConnectAppKey = temp;
		}
		
		temp = resources.getString(R.string.RenrenAppId);
		if (temp != null) {
			RenrenAppId = temp;
		}
		
		temp = resources.getString(R.string.RenrenApiKey);
		if (temp != null) {
			RenrenApiKey = temp;
		}
		
		temp = resources.getString(R.string.RenrenSecretKey);
		if (temp != null) {
			RenrenSecretKey = temp;
		}
		
		temp = resources.getString(R.string.DoubanApiKey);
		if (temp != null) {
			DoubanApiKey = temp;
		}
		
		temp = resources.getString(R.string.DoubanSecretKey);
		if (temp != null) {
			DoubanSecretKey = temp;
		}
		
		temp = resources.getString(R.string.guidVersion);
		if (temp != null) {
			guidVersion = temp;
		}
		
		temp = resources.getString(R.string.file_path);
		if (temp != null) {
			filePath = temp;
		}
		
		// All lookups finish before these copies, so each public final receives the resource value
		// when one was found, otherwise the private default.
		PROJECT_C_NAME = projectCName;
		GUIDE_VERSION = guidVersion;
		SINA_APP_KEY = SinaAppKey;
		SINA_APP_SECRET = SinaAppSecret;
		TWEIBO_APP_KEY = TWeiboAppKey;
		TWEIBO_APP_SECRET = TweiboAppSecret;
		TENCENT_CONNECT_APP_ID = TencentConnectAppId;
		TENCENT_CONNECT_APP_KEY = TencentConnectAppKey;
		RENREN_APP_ID = RenrenAppId;
		RENREN_API_KEY = RenrenApiKey;
		RENREN_SECRET_KEY = RenrenSecretKey;
		DOUBAN_API_KEY = DoubanApiKey;
		DOUBAN_SECRET_KEY = DoubanSecretKey;
		
		// These lookups call MyApp.getInstance() again instead of reusing the local resources
		// variable.
		SHARE_CONTENT = MyApp.getInstance().getResources().getString(R.string.SHARE_CONTENT);
		SHARE_URL = MyApp.getInstance().getResources().getString(R.string.share_url);
		
		SINA_AUTH_CALL_BACK_URL = MyApp.getInstance().getResources().getString(R.string.SINA_AUTH_CALL_BACK_URL);
		TWEIBO_AUTH_CALL_BACK_URL = MyApp.getInstance().getResources().getString(R.string.TWEIBO_AUTH_CALL_BACK_URL);
		TENCENT_CONNECT_CALL_BACK_URL = MyApp.getInstance().getResources().getString(R.string.TENCENT_CONNECT_CALL_BACK_URL);
		RENREN_CALL_BACK_URL = MyApp.getInstance().getResources().getString(R.string.RENREN_CALL_BACK_URL);
		DOUBAN_AUTH_CALL_BACK_URL = MyApp.getInstance().getResources().getString(R.string.DOUBAN_AUTH_CALL_BACK_URL);
		SNS_SERVER = MyApp.getInstance().getResources().getString(R.string.snsServer);
		
		// The field initializer above already ran in textual order, so this leaves the flag false
		// at load time.
		isSlidingMenu=false;
		
		DEFAUT_IS_SLIDING_MENU = defaultIsSlidingMenu;
		VERSION = version;
		DEFUALT_CHANNEL = defaultChannel;
		DEBUG = debug;
		PLATFORM_ID = platformId;
		GIFT_DEFAULT_CAT = giftDefaultCat;
		
		STRING_MSG_FORMAT = stringMsgFormat;
		
		FILE_PATH = filePath;
		
		PP_10000_NAME = PP10000Name;
		
		pp_10000_NICK = pp10000Nick;
	}

	public final static String ATTENTION_ME = "关注我的";
	public final static String ME_ATTENTION = "我关注的";

	/**
	 * String.replace swaps every literal occurrence of TO_SAY_NAME_SIGN without regex handling, so
	 * the "$" is plain text. getToSay("Tom") gives "[对Tom说：]", and a null nick gives "[对说：]".
	 */
	public static String getToSay(String nick) {
		return TO_SAY.replace(TO_SAY_NAME_SIGN, nick == null ? "" : nick);
	}
	/**
	 * The qualified name makes this forward reference legal. Because TO_SAY_NAME_SIGN is a
	 * compile-time constant, its text is inlined, so TO_SAY holds the marker rather than "null".
	 */
	public static final String TO_SAY = "[对" + Constant.TO_SAY_NAME_SIGN + "说：]";
	/**
	 * Must stay a plain string literal; a non-constant initializer would leave it null when TO_SAY
	 * is built above.
	 */
	public static final String TO_SAY_NAME_SIGN = "$name";
	
	/**
	 * The eleven notification IDs are all negative and distinct, so no two of them collide.
	 */
	public static final int DEFAULT_NOTIFY_ID 				= -1000;
	public static final int CHAT_NOTIFY_ID 					= -10000;	
	public static final int FINGER_GUESSING_NOTIFY_ID 		= -777776;
	public static final int GIFT_AUDIO_PLAY_NOTIFY_ID 		= -888887;
	public static final int AUDIO_PLAY_NOTIFY_ID 			= -1212;
	public static final int NEWS_NOTIFY_ID 					= -666666;
	public static final int COMMENT_NOTIFY_ID 				= -666665;
	public static final int GIFT_REC_NOTIFY_ID 				= -888888;
	public static final int FOLLOWING_NOTIFY_ID 			= -555555;
	public static final int TELEPATHY_NOTIFY_ID 			= -777777;
	public static final int VERSION_UPDATE_NOTIFY_ID 		= -999999;
	
	public static final int RE_LOGIN_TIME 					= 50;
	public static final int PIC_CHAT_SAMLL_WIDTH 			= 200; //聊天图片压缩
	public static final int PIC_CHAT_SAMLL_HEIGHT 			= 200; //聊天图片压缩
	//照相机默认进行4倍的压缩
	public static final int PIC_CAMERA_IN_SAMPLE_SIZE 		= 4; 
	/**
	 * Unlike the square chat-picture limits above, this is one bound with no separate width and
	 * height.
	 */
	public static final int PIC_MAX 						= 720; 
	public static final int PIC_JPG_COMPRESS_RATE 			= 50;

}
