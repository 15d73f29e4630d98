/*
 * Runs a guessing round in which the current user picks, from a grid of candidate users loaded for
 * one message id, the one whose name equals the round's recorded match. The message id arrives as
 * an intent extra. InitTelepathyTask loads the round record and each candidate's user data, and a
 * grid tap sends a LightRequest whose reply updates the local record, the cell status and the
 * candle and coin balances shown. When a round ends with status 2, a dialog can post a handler
 * message that switches to the first open round and reloads. A repeating handler rotates hint
 * text, and MoneyTask refreshes balances on every resume.
 */
package com.cybelix.activitys.telepathy;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.brisavo.R;
import com.cybelix.HandlerMessage;
import com.cybelix.activitys.base.BaseActivity;
import com.cybelix.activitys.base.BaseHandler;
import com.cybelix.activitys.users.MissionListActivity;
import com.cybelix.activitys.users.PayActivity;
import com.cybelix.adapter.TelepathyGridAdapter;
import com.cybelix.model.TelepathyVO;
import com.cybelix.model.UserVO;
import com.cybelix.net.messages.telepathy.GetCandleRequest;
import com.cybelix.net.messages.telepathy.GetCandleResponse;
import com.cybelix.net.messages.telepathy.LightRequest;
import com.cybelix.net.messages.telepathy.LightResponse;
import com.cybelix.services.ConnectionService;
import com.ixreria.util.Log;

import java.util.ArrayList;
import java.util.List;

public class TelepathyActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = "=====" + TelepathyActivity.class.getSimpleName() + "=====";

	/** 消息ID的extra键 */
	public static final String EXTRA_MSG_ID = "com.cybelix.telepathy.msgId";

	/**
	 * Current load task, kept so a newer load or onDestroy can cancel it.
	 */
	private InitTelepathyTask itTask;

	/**
	 * Main-thread handler driving the rotating hints; it is cleared in onDestroy so the 5-second
	 * repost loop stops.
	 */
	private Handler handler = new Handler();

	private Context context;

	/**
	 * Round record assigned by InitTelepathyTask on its background thread; grid clicks read its
	 * status, guess count and matching name once the load has filled the grid.
	 */
	private TelepathyVO tvo;

	private TelepathyGridAdapter telepathyGridAdapter;
	private List<UserVO> cList;

	/** 次数 */
	private int times;
	private String msgId;

	/**
	 * Set once the zero-candle dialog has appeared, so setMoney shows it at most once per activity
	 * instance.
	 */
	private boolean alreadyNotify = false;

	private ImageButton btn_back;
	private TextView tv_balance;
	private TextView tv_candle;
	private TextView tv_game_description;
	private GridView gv_telepathy;

	/**
	 * Index of the next hint to show; doNotice wraps it back to 0 after the last of the eight.
	 */
	private int noticeIndex = 0;

	private String[] notices = new String[] { "提示：浏览头像，用心感应一下是谁对您一见钟情", "提示：点击头像，查看您感应的是否正确",
			"提示：每轮最多可以感应4次", "提示：感应成功后，您可以查看对方资料，进行后续的联系", "提示：感应失败时会同时扣除蜡烛对此用户一见钟情，此用户将与您进行心电感应",
			"提示：每天为您赠送一定数量的蜡烛", "提示：蜡烛数量为0时，可以去每日任务领取蜡烛，每天仅限一次", "提示：蜡烛数量为0时，继续感应将扣除50金币每次" };

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.telepathy);

		context = this;

		// Status 1 of TYPE_TELEPATHY comes from the next-round button in the round-over dialog. It
		// takes the first open round for the current user's name and reloads, or, when there is
		// none, offers a choice to stay or exit.
		myHandler.addExecuter(HandlerMessage.TYPE_TELEPATHY, new BaseHandler.Executer() {
			@Override
			public void execute(int msgType, int msgStatus, Object msgObj) {
				switch (msgType) {
				case HandlerMessage.TYPE_TELEPATHY:
					switch (msgStatus) {
					case 1:
						List<TelepathyVO> list = TelepathyVO.getOpenList(ConnectionService.myInfo().getName());
						if (list != null && list.size() > 0) {
							msgId = list.get(0).getMsgId();
							startInitTask();
						} else {
							AlertDialog.Builder bBuilder = new AlertDialog.Builder(TelepathyActivity.this);
							bBuilder.setTitle("心电感应");
							bBuilder.setMessage("暂时没有其他用户对您一见钟情");
							bBuilder.setPositiveButton("确定", null);
							bBuilder.setNegativeButton("退出", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									finish();
								}
							});
							bBuilder.create().show();
						}
						break;
					}
					break;
				}
			}
		});

		btn_back = (ImageButton) findViewById(R.id.btn_back);
		tv_balance = (TextView) findViewById(R.id.tv_balance);
		tv_candle = (TextView) findViewById(R.id.tv_candle);
		tv_game_description = (TextView) findViewById(R.id.tv_game_description);
		gv_telepathy = (GridView) findViewById(R.id.gv_telepathy);

		btn_back.setOnClickListener(this);

		// The adapter holds this same list, so the load task refills it in place and notifies the
		// adapter instead of building a new one.
		cList = new ArrayList<UserVO>();
		telepathyGridAdapter = new TelepathyGridAdapter(this, cList);
		gv_telepathy.setAdapter(telepathyGridAdapter);

		gv_telepathy.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
				final UserVO user = cList.get(position);
				// Only a cell with status 1 in a round with status 1 can be guessed; cells already
				// marked 2 or 3 and rounds with another status ignore taps.
				if (user.getUserInfo().getTelepathyStatus() == 1 && tvo.getStatus() == 1) {
					setProgressDialog("心电感应", "正在判断结果", true);
					new AsyncTask<Void, Void, LightResponse>() {

						@Override
						protected LightResponse doInBackground(Void... params) {
							LightResponse resp;
							// The request type depends on whether the tapped name equals the
							// recorded match: 2 when it does, 1 otherwise.
							if (user.getName().equals(tvo.getMrRight())) {
								resp = (LightResponse) ConnectionService.sendNoLogicMessage(new LightRequest(2, user
										.getName()));
							} else {
								resp = (LightResponse) ConnectionService.sendNoLogicMessage(new LightRequest(1, user
										.getName()));
							}
							return resp;
						}

						@Override
						protected void onPostExecute(LightResponse resp) {
							cancelProgressDialog();
							if (resp == null) {
								Toast.makeText(context, "网络连接异常，请检查您的网络", Toast.LENGTH_SHORT).show();
							} else {
								boolean isNotify = true;
								switch (resp.getRet()) {
								// On success the guess count is incremented and stored, and cell
								// and round statuses are written locally under msgId. Cell slots
								// are 1-based, so the third cell (position 2) is stored as slot 3.
								case LightResponse.RET_SUC:
									boolean isOver = false;
									tvo.addTimes();
									TelepathyVO.updateTimes(msgId, tvo.getTimes());
									if (user.getName().equals(tvo.getMrRight())) {
										user.getUserInfo().setTelepathyStatus(3);
										TelepathyVO.updateClick(msgId, position + 1, 3);
										// 已经认对一个，则将结果设置为3
										TelepathyVO.updateStatus(msgId, 3);
										tvo.setStatus(3);
										isOver = true;
									} else {
										user.getUserInfo().setTelepathyStatus(2);
										TelepathyVO.updateClick(msgId, position + 1, 2);
										// A wrong guess ends the round only once four guesses are
										// counted. For example, the fourth tap moves times from 3
										// to 4 and sets round status 2.
										if (tvo.getTimes() >= 4) {
											isOver = true;
											TelepathyVO.updateStatus(msgId, 2);
											tvo.setStatus(2);
										}
									}
									telepathyGridAdapter.notifyDataSetChanged();
									if (isOver) {
										// Only status 2 opens the end dialog; after a correct
										// guess the grid simply shows the cell with status 3.
										switch (tvo.getStatus()) {
										case 2:
											AlertDialog.Builder bBuilder = new AlertDialog.Builder(
													TelepathyActivity.this);
											bBuilder.setTitle("心电感应");
											bBuilder.setMessage("感应失败 :(");
											bBuilder.setPositiveButton("下一轮", new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface dialog, int which) {
													Message toHandler = myHandler.obtainMessage();
													HandlerMessage hMsg = new HandlerMessage(HandlerMessage.TYPE_TELEPATHY);
													hMsg.setMessageStatus(1);
													toHandler.obj = hMsg;
													myHandler.sendMessage(toHandler);
												}
											});
											bBuilder.setNegativeButton("退出", new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface dialog, int which) {
													finish();
												}
											});
											bBuilder.create().show();
											break;
										}
									}
									break;
								case LightResponse.RET_NOT_CANDLE:
								case LightResponse.RET_NOT_MONEY:
									// The out-of-balance dialog already covers the shortage, so
									// the zero-candle prompt in setMoney is suppressed for this
									// reply.
									isNotify = false;
									AlertDialog.Builder bBuilder = new AlertDialog.Builder(TelepathyActivity.this);
									bBuilder.setTitle("心电感应");
									bBuilder.setMessage("您的账户余额不足，您可以去每日任务领取蜡烛，或去充值！");
									bBuilder.setPositiveButton("领蜡烛", new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											Intent intent = new Intent(TelepathyActivity.this, MissionListActivity.class);
											startActivity(intent);
										}
									});
									bBuilder.setNegativeButton("充值", new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											Intent intent = new Intent(TelepathyActivity.this, PayActivity.class);
											startActivity(intent);
										}
									});
									bBuilder.create().show();
									break;
								}
								// Balances are refreshed from the reply for every non-null
								// response, whatever its result code.
								setMoney(resp.getCandles() + "", resp.getMoney(), isNotify);
							}
						}
					}.execute();
				}
			}
		});

		// 消息ID
		msgId = getIntent().getStringExtra(EXTRA_MSG_ID);
		// The handler executer is already registered at this point, but with no id nothing is
		// loaded and the hint loop never starts.
		if (msgId == null || msgId.equals("")) {
			finish();
			return;
		}

		startInitTask();
		doNotice();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so balances are re-read after returning from the mission or
		// payment screens.
		new MoneyTask().execute();
	}

	@Override
	protected void onDestroy() {
		// Passing null removes every pending callback, which ends the hint loop. The load task is
		// cancelled so that its onPostExecute is not called after destroy.
		handler.removeCallbacksAndMessages(null);
		if (itTask != null) {
			itTask.cancel(true);
		}
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		}
	}

	/**
	 * 设置蜡烛和金币
	 */
	private void setMoney(String candle, String money, boolean isNotify) {
		// The candle count arrives as a string, so zero is detected by comparing with "0". The
		// prompt needs a notifying caller and no earlier prompt in this instance.
		Log.d(TAG, "candles=[%s] money=[%s]", candle, money);
		tv_balance.setText(money);
		tv_candle.setText(candle);
		if (candle.equals("0") && isNotify && !alreadyNotify) {
			AlertDialog.Builder aBuilder = new AlertDialog.Builder(this);
			aBuilder.setTitle("一见钟情");
			aBuilder.setMessage("您的蜡烛已经用完了，您可以去每日任务领取蜡烛，或使用金币继续(每次50金币)");
			aBuilder.setPositiveButton("领蜡烛", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Intent intent = new Intent(TelepathyActivity.this, MissionListActivity.class);
					startActivity(intent);
				}
			});
			aBuilder.setNegativeButton("继续", null);
			aBuilder.create().show();
			alreadyNotify = true;
		}
	}

	private void startInitTask() {
		// Any earlier load of this screen still running is cancelled before its replacement
		// starts.
		if (itTask != null && !itTask.isCancelled()) {
			itTask.cancel(true);
		}
		itTask = new InitTelepathyTask();
		itTask.execute();
	}

	private void doNotice() {
		// Posts immediately, then each run reposts itself after 5000 ms. After showing index 7 the
		// counter reaches 8, and the next run resets it to 0.
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (noticeIndex >= notices.length) {
					noticeIndex = 0;
				}
				String notice = notices[noticeIndex];
				tv_game_description.setText(notice);
				noticeIndex++;
				handler.postDelayed(this, 5000);
			}
		});
	}

	private class InitTelepathyTask extends AsyncTask<Void, Void, List<UserVO>> {

		/**
		 * The constructor runs on the calling main thread, so the progress dialog appears before
		 * the background work starts.
		 */
		public InitTelepathyTask() {
			setProgressDialog("心电感应", "正在加载", true);
			times = 0;
		}

		@Override
		protected List<UserVO> doInBackground(Void... params) {
			// Names and click statuses are read as parallel lists, so the i-th name gets the i-th
			// status. Each user is fetched from the network in turn on this background thread.
			tvo = TelepathyVO.getVO(msgId);
			times = tvo.getTimes();
			List<UserVO> list = new ArrayList<UserVO>();
			for (int i = 0; i < tvo.getNames().size(); i++) {
				UserVO user = UserVO.getUserFromNet(tvo.getNames().get(i), true);
				user.getUserInfo().setTelepathyStatus(tvo.getCs().get(i));
				list.add(user);
			}
			return list;
		}

		@Override
		protected void onPostExecute(List<UserVO> list) {
			cancelProgressDialog();
			// Clearing and refilling the shared list replaces the whole grid with the loaded
			// round.
			cList.clear();
			cList.addAll(list);
			telepathyGridAdapter.notifyDataSetChanged();
		}
	}

	private class MoneyTask extends AsyncTask<Void, Void, GetCandleResponse> {

		@Override
		protected GetCandleResponse doInBackground(Void... params) {
			// Blocking request made on the background thread; onPostExecute treats a null reply as
			// a network failure.
			GetCandleResponse resp = (GetCandleResponse) ConnectionService.sendNoLogicMessage(new GetCandleRequest());
			return resp;
		}

		@Override
		protected void onPostExecute(GetCandleResponse resp) {
			if (resp == null) {
				Toast.makeText(context, "网络连接异常，请检查您的网络", Toast.LENGTH_SHORT).show();
			} else {
				setMoney(resp.getCandles() + "", resp.getMoney(), true);
			}
		}
	}

}
