/*
 * Shows a ranked list of users fetched from the server. A pair of tabs picks one family of request
 * codes, and a popup menu picks day, month or year. Every selection goes through btnFilter, which
 * maps the static IS_SEND flag and the period in dmy_param to a request code in dmy_task, cancels
 * any running BoardLoadTask, empties currentList and starts a new task. The task fetches the board
 * off the main thread and publishes each UserVO one at a time, so the list fills row by row on the
 * main thread. The selection is kept in static fields, so every instance of this screen shares it.
 */
package com.cybelix.activitys.users;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;
import android.widget.Toast;

import com.brisavo.R;
import com.cybelix.activitys.base.BaseActivity;
import com.cybelix.activitys.base.BaseHandler;
import com.cybelix.activitys.setting.PersonalInfoActivity;
import com.cybelix.adapter.BoardTabAdapter;
import com.cybelix.model.UserVO;
import com.cybelix.net.messages.leaderboard.GetLeaderBoardRequest;
import com.cybelix.net.messages.leaderboard.GetLeaderBoardResponse;
import com.cybelix.net.messages.leaderboard.GetLeaderBoardResponse.Leaderboard;
import com.cybelix.services.ConnectionService;
import com.ixreria.util.Log;

import java.util.ArrayList;
import java.util.List;

public class LeaderboardActivity extends BaseActivity {

	private LinearLayout ll_board;
	/**
	 * Period labels; they are stored in dmy_param, compared in the tab and menu handlers, and
	 * spliced into the progress dialog text that btnFilter builds.
	 */
	private static final String DAY = "日";
	private static final String MONTH = "月";
	private static final String YEAR = "年";
	private static final String TAG = "=====LeaderboardActivity=====";
	private static final int SEND_D = 1;
	private static final int SEND_M = 2;
	private static final int SEND_Y = 3;
	private static final int REC_D = 4;
	private static final int REC_M = 5;
	private static final int REC_Y = 6;
	/**
	 * Request code passed to BoardLoadTask; btnFilter sets it from the IS_SEND and period pair.
	 */
	private static String dmy_task = "";
	/**
	 * Code of the most recently started load, written in doInBackground and read in onPostExecute
	 * to pick the empty-result toast.
	 */
	private static String id_dmy = "";
	private Button ib_tab1;
	private Button ib_tab2;
	public static BaseHandler handler;
	private Context context;

	/**
	 * Currently selected period, one of DAY, MONTH or YEAR; the tab handlers re-run btnFilter with
	 * it, so switching tabs keeps the period.
	 */
	private static String dmy_param = "";
	/**
	 * Backing list shared with BoardTabAdapter; it is changed only on the main thread, from init,
	 * btnFilter and the task callbacks.
	 */
	private List<UserVO> currentList = null;
	private ListView lv_board_tab;
	private ImageView ib_select_btn;
	private static final String FILT_BTN_YEAR = "排行(年)";
	private ImageButton btn_back;
	private BoardTabAdapter tabAdapter;
	/**
	 * Row position saved in onPause and restored in onResume.
	 */
	private int currentIndex;
	public BoardLoadTask blTask;
	LinearLayout ll_day;
	LinearLayout ll_month;
	LinearLayout ll_year;
	private LinearLayout ll_title_middle;
	private PopupWindow popupWindow;
	ImageView iv_board_day;
	ImageView iv_board_month;
	ImageView iv_board_year;
	/**
	 * True selects the first three request codes in btnFilter and false the other three; tab1 sets
	 * it true and tab2 false. Because it is static, the back button resets it to true.
	 */
	public static boolean IS_SEND = true;
	/**
	 * Tracks whether the popup is open, so the title arrow image is swapped once on open and once
	 * on dismiss.
	 */
	public static boolean isWindowShown = false;
	TextView tv_day;
	TextView tv_month;
	TextView tv_year;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.leader_board);
		init();
	}

	public void init() {
		lv_board_tab = (ListView) findViewById(R.id.lv_board_tab);
		ll_board = (LinearLayout) findViewById(R.id.ll_board);
		ib_tab1 = (Button) findViewById(R.id.ib_tab1);
		ib_tab2 = (Button) findViewById(R.id.ib_tab2);
		// The default is the year period with IS_SEND true, matching what btnFilter(YEAR) would
		// set; these statics are reset here because they outlive earlier instances.
		dmy_task = "27,5";
		dmy_param = YEAR;
		IS_SEND = true;
		// Application context kept for toasts the task shows after it finishes.
		context = getApplicationContext();
		currentList = new ArrayList<UserVO>();
		lv_board_tab = (ListView) findViewById(R.id.lv_board_tab);
		ib_select_btn = (ImageView) findViewById(R.id.ib_select_btn);
		ll_title_middle = (LinearLayout) findViewById(R.id.ll_title_middle);
		ll_title_middle.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				if (isWindowShown == false) {
					isWindowShown = true;
					ib_select_btn
							.setImageResource(R.drawable.sm_title_bar_pd_check);
				}
				LeaderboardActivity.this.showBottomMenu();
			}
		});

		ib_tab1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				ib_tab1.setBackgroundResource(R.drawable.sm_lead_bar_btn);
				ib_tab1.setTextColor(LeaderboardActivity.this.getResources()
						.getColor(R.color.white));
				ib_tab2.setBackgroundResource(R.color.transparent);
				ib_tab2.setTextColor(LeaderboardActivity.this.getResources()
						.getColor(R.color.sm_greenblue));
				IS_SEND = true;
				// Re-issues the current period with the new IS_SEND value, so changing tab keeps
				// the day, month or year choice.
				if (dmy_param != null && dmy_param.equals(DAY)) {
					btnFilter(DAY);
				} else if (dmy_param != null && dmy_param.equals(MONTH)) {
					btnFilter(MONTH);
				} else if (dmy_param != null && dmy_param.equals(YEAR)) {
					btnFilter(YEAR);
				}
			}
		});
		ib_tab2.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				ib_tab2.setBackgroundResource(R.drawable.sm_lead_bar_btn);
				ib_tab2.setTextColor(LeaderboardActivity.this.getResources()
						.getColor(R.color.white));
				ib_tab1.setBackgroundResource(R.color.transparent);
				ib_tab1.setTextColor(LeaderboardActivity.this.getResources()
						.getColor(R.color.sm_greenblue));
				IS_SEND = false;
				if (dmy_param != null && dmy_param.equals(DAY)) {
					btnFilter(DAY);
				} else if (dmy_param != null && dmy_param.equals(MONTH)) {
					btnFilter(MONTH);
				} else if (dmy_param != null && dmy_param.equals(YEAR)) {
					btnFilter(YEAR);
				}
			}
		});

		// The adapter holds the same list instance, so adding to or clearing currentList and then
		// calling notifyDataSetChanged is how the view updates.
		tabAdapter = new BoardTabAdapter(currentList, this);
		lv_board_tab.setAdapter(tabAdapter);
		lv_board_tab.setOnItemClickListener(new MyItemClickListener());

		btn_back = (ImageButton) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				LeaderboardActivity.this.finish();
				IS_SEND = true;
			}
		});
		// The initial load mirrors btnFilter(YEAR) without the popup step; the dialog is closed by
		// the first published row or by onPostExecute.
		setProgressDialog("送礼年排行", "正在查询送礼年排行", true);
		if (blTask != null && !blTask.isCancelled()) {
			blTask.cancel(true);
		}
		currentList.clear();
		blTask = new BoardLoadTask();
		blTask.execute(dmy_task);
	}

	@Override
	protected void onResume() {
		super.onResume();
		lv_board_tab.setSelection(currentIndex);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Saved so onResume can return to the same row.
		currentIndex = lv_board_tab.getSelectedItemPosition();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling lets the loop in doInBackground stop at its next isCancelled check instead of
		// publishing rows to a finished activity.
		if (blTask != null && !blTask.isCancelled()) {
			blTask.cancel(true);
		}
	}

	/**
	 * Loads one board for a request code; the Integer result is one of the RET_ codes below and
	 * decides the toast in onPostExecute.
	 */
	private class BoardLoadTask extends AsyncTask<String, UserVO, Integer> {

		private static final int RET_NONE = 1;
		private static final int RET_SUC = 2;
		private static final int RET_FAIL = 3;
		private static final int RET_CANCEL = 4;

		@Override
		protected Integer doInBackground(String... params) {

			id_dmy = params[0];
			GetLeaderBoardResponse resp = (GetLeaderBoardResponse) ConnectionService
					.sendNoLogicMessage(new GetLeaderBoardRequest(id_dmy));
			// A null response counts as a failed query and leads to the failure toast.
			if (resp == null) {
				return RET_FAIL;
			}
			List<Leaderboard> list = resp.getList();
			// An empty list ends with RET_NONE, and onPostExecute then picks the message for this
			// request code.
			if (list.size() == 0) {
				return RET_NONE;
			} else {
				for (Leaderboard lb : list) {
					// Checked before each row, so a cancel from btnFilter or onDestroy stops
					// publishing partway; rows already published are cleared by onCancelled.
					if (isCancelled()) {
						return RET_CANCEL;
					}
					String name = lb.getName();
					String number = lb.getNumber();
					Log.i(TAG, "person[name=" + name + "]");
					// Each entry's name becomes a UserVO, and the entry's number is stored as its
					// total before the row goes to the main thread.
					UserVO user = UserVO.getUserFromNet(name, true);
					user.setTotal_money(number);
					// publishProgress hands the user to onProgressUpdate on the main thread, where
					// it is appended, so this thread never touches currentList.
					publishProgress(user);
				}
				return RET_SUC;
			}
		}

		@Override
		protected void onProgressUpdate(UserVO... values) {
			// The first row closes the progress dialog so the list is visible while it fills;
			// later calls repeat the close.
			cancelProgressDialog();
			// A row that arrives after a cancel is dropped so it does not mix into the next board.
			if (isCancelled()) {
				return;
			}
			currentList.add(values[0]);
			tabAdapter.notifyDataSetChanged();
		}

		@Override
		protected void onPostExecute(Integer ret) {
			cancelProgressDialog();
			switch (ret) {
			case RET_CANCEL:
				currentList.clear();
				break;
			case RET_NONE:
				// Each of the six request codes has its own message; any other code shows no
				// toast.
				if (id_dmy != null && id_dmy.equals("27,1")) {
					Toast.makeText(context, "今日无人送礼", Toast.LENGTH_SHORT).show();
				} else if (id_dmy != null && id_dmy.equals("27,3")) {
					Toast.makeText(context, "本月无人送礼", Toast.LENGTH_SHORT).show();
				} else if (id_dmy != null && id_dmy.equals("27,5")) {
					Toast.makeText(context, "本年度无人送礼", Toast.LENGTH_SHORT)
							.show();
				} else if (id_dmy != null && id_dmy.equals("27,6")) {
					Toast.makeText(context, "今日没有人收到礼物", Toast.LENGTH_SHORT)
							.show();
				} else if (id_dmy != null && id_dmy.equals("27,8")) {
					Toast.makeText(context, "本月无人收到礼物", Toast.LENGTH_SHORT)
							.show();
				} else if (id_dmy != null && id_dmy.equals("27,10")) {
					Toast.makeText(context, "本年度无人收到礼物", Toast.LENGTH_SHORT)
							.show();
				}
				break;
			case RET_FAIL:
				Toast.makeText(context, "查询失败，请稍后再试！", Toast.LENGTH_SHORT)
						.show();
				break;
			case RET_SUC:
				break;
			default:
				break;
			}
		}

		@Override
		protected void onCancelled() {

			super.onCancelled();
			// Clears rows that a cancelled load had already published and refreshes the view.
			currentList.clear();
			tabAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Opens the own profile screen when the tapped row has the logged-in user's name; otherwise it
	 * opens the detail screen for that name.
	 */
	private final class MyItemClickListener implements OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

			String cname = currentList.get(position).getName();
			if (cname.equals(ConnectionService.myInfo().getName())) {
				Intent intent = new Intent(LeaderboardActivity.this,
						PersonalInfoActivity.class);
				LeaderboardActivity.this.startActivity(intent);
			} else {
				Intent intent = new Intent(LeaderboardActivity.this,
						UserDetailActivity.class);
				intent.putExtra("com.brisavo.name", cname);
				LeaderboardActivity.this.startActivity(intent);
			}
		}

	}

	/**
	 * Highlights a period icon and label only when both views form a matching day, month or year
	 * pair; any mismatched pair is left unchanged.
	 */
	public void lightImageText(ImageView img, TextView txt) {
		if (img.getId() == R.id.iv_board_day && txt.getId() == R.id.tv_day) {
			img.setImageResource(R.drawable.sm_day_broad_l);
			txt.setTextColor(getResources().getColor(R.color.sm_greenblue));

		} else if (img.getId() == R.id.iv_board_month
				&& txt.getId() == R.id.tv_month) {
			img.setImageResource(R.drawable.sm_month_broad_l);
			txt.setTextColor(getResources().getColor(R.color.sm_greenblue));

		} else if (img.getId() == R.id.iv_board_year
				&& txt.getId() == R.id.tv_year) {
			img.setImageResource(R.drawable.sm_year_broad_l);
			txt.setTextColor(getResources().getColor(R.color.sm_greenblue));

		}
	}

	/**
	 * Inflates a fresh menu view on every call, so the view fields below always refer to the views
	 * now on screen. The PopupWindow itself is built once and reused with the new content.
	 */
	private void showBottomMenu() {
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(R.layout.sm_board_pupopwindow, null);

		iv_board_day = (ImageView) v.findViewById(R.id.iv_board_day);
		iv_board_month = (ImageView) v.findViewById(R.id.iv_board_month);
		iv_board_year = (ImageView) v.findViewById(R.id.iv_board_year);
		ll_day = (LinearLayout) v.findViewById(R.id.ll_day);
		ll_month = (LinearLayout) v.findViewById(R.id.ll_month);
		ll_year = (LinearLayout) v.findViewById(R.id.ll_year);
		tv_day = (TextView) v.findViewById(R.id.tv_day);
		tv_month = (TextView) v.findViewById(R.id.tv_month);
		tv_year = (TextView) v.findViewById(R.id.tv_year);

		// A non-null background drawable lets the focusable popup close on a touch outside it.
		if (popupWindow == null) {
			popupWindow = new PopupWindow(v, LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT, true);

			popupWindow.setAnimationStyle(android.R.style.Animation_Dialog);
			BitmapDrawable bgDrawable = new BitmapDrawable();
			popupWindow.setBackgroundDrawable(bgDrawable);
		}

		// The size comes from dimension resources and replaces the match-parent width given at
		// construction.
		popupWindow.setWidth(getResources().getDimensionPixelSize(
				R.dimen.mark_popupwindow_width));
		popupWindow.setHeight(getResources().getDimensionPixelSize(
				R.dimen.mark_popupwindow_height));
		popupWindow.setContentView(v);
		// Runs on every dismissal, whether by an outside touch or through btnFilter, and resets
		// isWindowShown and the title arrow.
		popupWindow.setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss() {
				if (isWindowShown == true) {
					isWindowShown = false;
					ib_select_btn
							.setImageResource(R.drawable.sm_title_bar_pd_uncheck);
				}
			}
		});
		// Placed below the title block: if its bottom is at 60 px, the y offset is 60 * 3 / 2 = 90
		// px from the top.
		popupWindow.showAtLocation((View) findViewById(R.id.ll_board), Gravity.TOP, 0,
				ll_title_middle.getBottom() * 3 / 2);
		// Must run after the views above are looked up, since it marks the current period in them.
		topWindowSign();

		// Each entry re-runs btnFilter with its period, which also dismisses this popup.
		ll_day.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				btnFilter(DAY);
			}
		});
		ll_month.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				btnFilter(MONTH);
			}
		});
		ll_year.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				btnFilter(YEAR);
			}
		});

	}

	/**
	 * Marks the entry matching dmy_param with the highlighted icon, text colour and box
	 * background.
	 */
	public void topWindowSign() {

		if (dmy_param != null || !dmy_param.equals("")) {

			if (dmy_param.equals(DAY)) {

				iv_board_day.setImageResource(R.drawable.sm_day_broad_l);
				tv_day.setTextColor(getResources().getColor(
						R.color.sm_greenblue));
				ll_day.setBackgroundResource(R.drawable.sm_pd_box_select_bg);
			} else if (dmy_param.equals(MONTH)) {
				iv_board_month.setImageResource(R.drawable.sm_month_broad_l);
				tv_month.setTextColor(getResources().getColor(
						R.color.sm_greenblue));
				ll_month.setBackgroundResource(R.drawable.sm_pd_box_select_bg);
			} else if (dmy_param.equals(YEAR)) {
				iv_board_year.setImageResource(R.drawable.sm_year_broad_l);
				tv_year.setTextColor(getResources()
						.getColor(R.color.sm_greenblue));
				ll_year.setBackgroundResource(R.drawable.sm_pd_box_select_bg);
			}
		}
	}

	// 点击按钮
	public void btnFilter(String dmy) {
		// Dismissing here fires the dismiss listener, which resets the title arrow.
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
		}
		String send_or_rec;
		// Stored before the mapping so a later tab switch re-runs the same period.
		dmy_param = dmy;
		// IS_SEND and the period together pick one of six codes; for example, IS_SEND false with
		// MONTH gives 27,8. An unrecognised period leaves dmy_task at its previous value.
		if (IS_SEND == true) {
			send_or_rec = "送礼";
			if (dmy.equals(DAY)) {
				dmy_task = "27,1";
			} else if (dmy.equals(MONTH)) {
				dmy_task = "27,3";
			} else if (dmy.equals(YEAR)) {
				dmy_task = "27,5";
			}
		} else {
			send_or_rec = "收礼";
			if (dmy.equals(DAY)) {
				dmy_task = "27,6";
			} else if (dmy.equals(MONTH)) {
				dmy_task = "27,8";
			} else if (dmy.equals(YEAR)) {
				dmy_task = "27,10";
			}
		}
		// The dialog text joins the tab word, the period label and a fixed suffix.
		setProgressDialog(send_or_rec + dmy + "排行", "正在查询" + send_or_rec
				+ dmy + "排行", true);
		// The old task is cancelled and the list emptied before the new task starts, so rows from
		// two boards do not mix.
		if (blTask != null && !blTask.isCancelled()) {
			blTask.cancel(true);
		}
		currentList.clear();
		tabAdapter.notifyDataSetChanged();
		blTask = new BoardLoadTask();
		blTask.execute(dmy_task);
	}
}
