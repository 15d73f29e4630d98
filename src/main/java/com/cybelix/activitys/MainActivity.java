package com.cybelix.activitys;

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
import com.ixreria.sm.activitys.ChatListFragment;
import com.ixreria.sm.activitys.FriendWallFragment;
import com.ixreria.sm.activitys.FunnyFragment;
import com.ixreria.sm.activitys.SMMainActivity;
import com.ixreria.sm.activitys.SettingFragment;
import com.ixreria.sm.activitys.SquareFragment;

/**
 * 不带侧滑菜单的主界面：底部标签切换广场(0)、聊天(1)、好友墙(2)、趣味(3)、设置(4)，
 * 搜索从趣味页进入。启动时由"com.mainactivity.childIndex"指定标签，-1或无效值为广场。
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {

	public static final String EXTRA_CHILD_INDEX = "com.mainactivity.childIndex";

	public static final int TAB_SQUARE = 0;
	public static final int TAB_CHAT = 1;
	public static final int TAB_FRIEND = 2;
	public static final int TAB_FUN = 3;
	public static final int TAB_SETTING = 4;

	/** 当前显示的内容页 */
	public static Fragment mContent;
	/** 服务层通知本界面(新聊天消息15、动态未读27) */
	public static BaseHandler activityHandler;
	public static boolean isAcitvityAlive = false;
	public static int screenWidth;
	public static int screenHeight;

	private static final int[] TAB_IDS = { R.id.img_online_user, R.id.img_chat,
			R.id.img_friends, R.id.img_server, R.id.img_settings };
	private static final int[] TAB_ICONS = { R.drawable.tab_online, R.drawable.tabarpp_2x,
			R.drawable.tabfirend_2x, R.drawable.tabserver_2x, R.drawable.tabset_2x };
	private static final int[] TAB_ICONS_SELECTED = { R.drawable.tab_online_l,
			R.drawable.tabarpp_2x_l, R.drawable.tabfirend_2x_l, R.drawable.tabserver_2x_l,
			R.drawable.tabset_2x_l };

	private int curTab = -1;
	private ImageView[] tabs = new ImageView[TAB_IDS.length];
	private View rl_chat_count;
	private TextView tv_chat_count;
	private View llPPUnread;
	private TextView tv_count_pp;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main);

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;

		for (int i = 0; i < TAB_IDS.length; i++) {
			tabs[i] = (ImageView) findViewById(TAB_IDS[i]);
			tabs[i].setOnClickListener(this);
		}
		rl_chat_count = findViewById(R.id.rl_chat_count);
		tv_chat_count = (TextView) findViewById(R.id.tv_chat_count);
		llPPUnread = findViewById(R.id.llPPUnread);
		tv_count_pp = (TextView) findViewById(R.id.tv_count_pp);

		activityHandler = new BaseHandler();
		activityHandler.addExecuter(HandlerMessage.TYPE_REC_MSG, new BaseHandler.Executer() {
			@Override
			public void execute(int msgType, int msgStatus, Object msgObj) {
				SMMainActivity.showChatCount(rl_chat_count, tv_chat_count);
				SMMainActivity.refreshChats(mContent);
			}
		});
		activityHandler.addExecuter(HandlerMessage.TYPE_REFRESH_NEWS_UNREAD, new BaseHandler.Executer() {
			@Override
			public void execute(int msgType, int msgStatus, Object msgObj) {
				SMMainActivity.showFunnyCount(llPPUnread, tv_count_pp);
				SMMainActivity.refreshFunny(mContent);
			}
		});

		switchTab(getIntent().getIntExtra(EXTRA_CHILD_INDEX, TAB_SQUARE));
	}

	/**
	 * 切换标签
	 * 
	 * @param index
	 *            TAB_*，其它值显示广场
	 */
	public void switchTab(int index) {
		if (index == curTab && mContent != null) {
			return;
		}
		Fragment fragment;
		switch (index) {
		case TAB_CHAT:
			fragment = new ChatListFragment();
			break;
		case TAB_FRIEND:
			fragment = new FriendWallFragment();
			break;
		case TAB_FUN:
			fragment = new FunnyFragment();
			break;
		case TAB_SETTING:
			fragment = new SettingFragment();
			break;
		default:
			index = TAB_SQUARE;
			fragment = new SquareFragment();
			break;
		}
		curTab = index;
		mContent = fragment;
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.fl_main_frag, fragment).commit();
		for (int i = 0; i < tabs.length; i++) {
			tabs[i].setImageResource(i == index ? TAB_ICONS_SELECTED[i] : TAB_ICONS[i]);
		}
	}

	@Override
	public void onClick(View v) {
		for (int i = 0; i < TAB_IDS.length; i++) {
			if (TAB_IDS[i] == v.getId()) {
				switchTab(i);
				return;
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		isAcitvityAlive = true;
		SMMainActivity.showChatCount(rl_chat_count, tv_chat_count);
		SMMainActivity.showFunnyCount(llPPUnread, tv_count_pp);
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
}
