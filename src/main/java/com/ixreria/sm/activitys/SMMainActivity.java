package com.ixreria.sm.activitys;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.brisavo.R;
import com.cybelix.HandlerMessage;
import com.cybelix.activitys.base.BaseActivity;
import com.cybelix.activitys.base.BaseHandler;
import com.cybelix.activitys.setting.PersonalInfoActivity;
import com.cybelix.constant.Constant;
import com.cybelix.model.ChatingVO;
import com.cybelix.model.NewsRecVO;
import com.cybelix.model.UserInfoVO;
import com.cybelix.services.ConnectionService;
import com.cybelix.services.PictureService;

/**
 * 带侧滑菜单的主界面：菜单按钮(Constant.SM_BTN_*)切换广场、搜索、聊天、好友墙、趣味和设置。
 * 启动时由"com.mainactivity.childIndex"指定显示哪一项，默认广场。
 */
public class SMMainActivity extends BaseActivity implements View.OnClickListener {

	public static final String EXTRA_CHILD_INDEX = "com.mainactivity.childIndex";

	/** 当前显示的内容页 */
	public static Fragment mContent;
	/** 服务层通知本界面(新聊天消息15、动态未读27) */
	public static BaseHandler activityHandler;
	public static boolean isAcitvityAlive = false;
	public static int screenWidth;
	public static int screenHeight;

	private static final int[] MENU_BTN_IDS = { R.id.btn_square, R.id.btn_search,
			R.id.btn_message, R.id.btn_friend, R.id.btn_funny, R.id.btn_setting };
	private static final int[] MENU_ICON_IDS = { R.id.iv_sm_square, R.id.iv_sm_search,
			R.id.iv_sm_chat, R.id.iv_sm_friend, R.id.iv_sm_fun, R.id.iv_sm_set };
	private static final int[] MENU_ICONS = { R.drawable.sm_main_menu_square,
			R.drawable.sm_main_menu_search, R.drawable.sm_main_menu_chat,
			R.drawable.sm_main_menu_friend, R.drawable.sm_main_menu_funny,
			R.drawable.sm_main_menu_setting };
	private static final int[] MENU_ICONS_SELECTED = { R.drawable.sm_main_menu_square_l,
			R.drawable.sm_main_menu_search_l, R.drawable.sm_main_menu_chat_l,
			R.drawable.sm_main_menu_friend_l, R.drawable.sm_main_menu_funny_l,
			R.drawable.sm_main_menu_setting_l };

	private int curIndex = -1;
	private ImageView[] menuIcons = new ImageView[MENU_ICON_IDS.length];
	private View rl_chat_count;
	private TextView tv_chat_count;
	private View rl_funny_count;
	private TextView tv_funny_count;
	private ImageView iv_head;
	private TextView tv_name;
	private TextView tv_sign;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.slidingmenumain);

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;

		// 主界面使用自己的菜单，并打开侧滑
		setBehindContentView(R.layout.sm_main_menu);
		getSlidingMenu().setSlidingEnabled(true);
		getSlidingMenu().setTouchModeAbove(0);
		initMenu();

		activityHandler = new BaseHandler();
		activityHandler.addExecuter(HandlerMessage.TYPE_REC_MSG, new BaseHandler.Executer() {
			@Override
			public void execute(int msgType, int msgStatus, Object msgObj) {
				showChatCount(rl_chat_count, tv_chat_count);
				refreshChats(mContent);
			}
		});
		activityHandler.addExecuter(HandlerMessage.TYPE_REFRESH_NEWS_UNREAD, new BaseHandler.Executer() {
			@Override
			public void execute(int msgType, int msgStatus, Object msgObj) {
				showFunnyCount(rl_funny_count, tv_funny_count);
				refreshFunny(mContent);
			}
		});

		switchContent(getIntent().getIntExtra(EXTRA_CHILD_INDEX, Constant.SM_BTN_SQUARE));
	}

	private void initMenu() {
		for (int i = 0; i < MENU_BTN_IDS.length; i++) {
			findViewById(MENU_BTN_IDS[i]).setOnClickListener(this);
			menuIcons[i] = (ImageView) findViewById(MENU_ICON_IDS[i]);
		}
		findViewById(R.id.btn_exsit).setOnClickListener(this);
		findViewById(R.id.rl_sm_head).setOnClickListener(this);
		rl_chat_count = findViewById(R.id.rl_chat_count);
		tv_chat_count = (TextView) findViewById(R.id.tv_chat_count);
		rl_funny_count = findViewById(R.id.rl_funny_count);
		tv_funny_count = (TextView) findViewById(R.id.tv_funny_count);
		iv_head = (ImageView) findViewById(R.id.iv_head);
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_sign = (TextView) findViewById(R.id.tv_sign);
	}

	/**
	 * 切换内容页
	 * 
	 * @param index
	 *            Constant.SM_BTN_*，其它值显示广场
	 */
	public void switchContent(int index) {
		if (index == curIndex && mContent != null) {
			return;
		}
		Fragment fragment;
		switch (index) {
		case Constant.SM_BTN_SEARCH:
			fragment = new SearchFragment();
			break;
		case Constant.SM_BTN_CHAT:
			fragment = new ChatListFragment();
			break;
		case Constant.SM_BTN_FRIEND:
			fragment = new FriendWallFragment();
			break;
		case Constant.SM_BTN_FUN:
			fragment = new FunnyFragment();
			break;
		case Constant.SM_BTN_SET:
			fragment = new SettingFragment();
			break;
		default:
			index = Constant.SM_BTN_SQUARE;
			fragment = new SquareFragment();
			break;
		}
		curIndex = index;
		mContent = fragment;
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.slidingmenumain, fragment).commit();
		for (int i = 0; i < menuIcons.length; i++) {
			// 菜单按钮顺序与SM_BTN_*一致(从1开始)
			menuIcons[i].setImageResource(i + 1 == index ? MENU_ICONS_SELECTED[i] : MENU_ICONS[i]);
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.btn_exsit) {
			exitApp();
			return;
		}
		if (id == R.id.rl_sm_head) {
			startActivity(new Intent(this, PersonalInfoActivity.class));
			return;
		}
		for (int i = 0; i < MENU_BTN_IDS.length; i++) {
			if (MENU_BTN_IDS[i] == id) {
				switchContent(i + 1);
				break;
			}
		}
		// 点击来自打开着的菜单，切换后收起菜单
		toggle();
	}

	@Override
	protected void onResume() {
		super.onResume();
		isAcitvityAlive = true;
		UserInfoVO info = ConnectionService.myInfo().getUserInfo();
		if (info.getPhoto() != null) {
			iv_head.setImageBitmap(PictureService.resizePic(info.getPhoto(), 120, 120));
		}
		tv_name.setText(info.getNick());
		tv_sign.setText(info.getSign());
		showChatCount(rl_chat_count, tv_chat_count);
		showFunnyCount(rl_funny_count, tv_funny_count);
	}

	@Override
	protected void onPause() {
		super.onPause();
		isAcitvityAlive = false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		isAcitvityAlive = false;
	}

	/**
	 * 未读聊天数（两个主界面共用）
	 */
	public static void showChatCount(View badge, TextView tv) {
		showCount(badge, tv, ChatingVO.getAllUnreadCount(ConnectionService.myInfo().getName()));
	}

	/**
	 * 新动态、新评论数（两个主界面共用）
	 */
	public static void showFunnyCount(View badge, TextView tv) {
		String myName = ConnectionService.myInfo().getName();
		showCount(badge, tv, NewsRecVO.getNewsRecCount(myName) + NewsRecVO.getCommentRecCount(myName));
	}

	private static void showCount(View badge, TextView tv, int count) {
		if (count > 0) {
			badge.setVisibility(View.VISIBLE);
			tv.setText(count > 99 ? "99+" : String.valueOf(count));
		} else {
			badge.setVisibility(View.GONE);
		}
	}

	/** 新聊天到来时刷新正在显示的聊天列表 */
	public static void refreshChats(Fragment content) {
		if (content instanceof ChatListFragment) {
			((ChatListFragment) content).refresh();
		}
	}

	/** 新动态、新评论到来时刷新正在显示的趣味页 */
	public static void refreshFunny(Fragment content) {
		if (content instanceof FunnyFragment && content.getView() != null) {
			((FunnyFragment) content).loadPPUnread();
		}
	}

	/**
	 * 退出应用：注销后结束所有界面并停止服务
	 */
	private void exitApp() {
		AlertDialog.Builder aBuilder = new AlertDialog.Builder(this);
		aBuilder.setTitle("退出应用");
		aBuilder.setMessage("确定要退出应用吗？");
		aBuilder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				setProgressDialog("退出", "正在退出...", true);
				new AsyncTask<Void, Void, Void>() {
					@Override
					protected Void doInBackground(Void... params) {
						ConnectionService.logout();
						return null;
					}

					@Override
					protected void onPostExecute(Void result) {
						cancelProgressDialog();
						stopService(new Intent(SMMainActivity.this, ConnectionService.class));
						BaseActivity.exit();
					}
				}.execute();
			}
		});
		aBuilder.setNegativeButton("取消", null);
		aBuilder.create().show();
	}
}
