/*
 * Lets a player answer a rock-paper-scissors challenge by picking one throw for each of three
 * rounds and sending them to the server. onCreate reads the game id, stakes and challenger name
 * from the Intent and looks up the stored message id by game id; init then wires every button to
 * onClick, which records each choice in ops and swaps the button images. The submit button calls
 * fight, which checks ops and starts a FightTask that sends a ReceiveChallangeRequest on a worker
 * thread. On the UI thread the task updates the local message status and branches on the return
 * code: 1–3 save a replay and open the animation activity, 4 offers a top-up dialog, 5, 7 and 8
 * show a result dialog, and 6 shows a timeout toast.
 */
package com.cybelix.activitys.fingerguess;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.brisavo.R;
import com.cybelix.activitys.base.BaseActivity;
import com.cybelix.activitys.users.PayActivity;
import com.cybelix.activitys.users.UserDetailActivity;
import com.cybelix.model.UserVO;
import com.cybelix.model.fg.FGDB;
import com.cybelix.model.fg.ReplayVO;
import com.cybelix.net.messages.fingerguess.ReceiveChallangeRequest;
import com.cybelix.net.messages.fingerguess.ReceiveChallangeResponse;
import com.cybelix.services.ConnectionService;
import com.ixreria.bitmapfun.util.RecyclingImageView;
import com.ixreria.util.SerializeManager;

/**
 * 玩家接受猜拳挑战的出拳对话窗活动
 * 
 */
public class FingerReceiveFistDialogActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * Keys of the Intent extras that launch this activity.
	 */
	public static final String EXTRA_GAME_ID = "com.cybelix.gameId",
			EXTRA_STAKES = "com.cybelix.stakes",
			EXTRA_CHALLENGER_NAME = "com.cybelix.challenger",
			EXTRA_MSG_ID = "com.cybelix.msgId";
	private String gameId, challenger, msgId;
	private int stakes;
	/**
	 * One throw per round at index 0–2. Each entry stays 0 until chosen, and fight accepts only 1
	 * (rock), 2 (scissors) or 3 (paper), matching the images set in onClick.
	 */
	private int ops[] = new int[3];// 出拳的操作记录
	/**
	 * Application context, used for toasts, inflating and starting activities. Dialogs that need a
	 * window are built with the activity itself.
	 */
	private Context context;
	// UI 相关
	private ImageView iv_x_btn;
	/**
	 * Only shows the stakes as a hint; nothing reads text from it.
	 */
	private TextView et_dizhu;
	private ImageButton ib_jiandao1, ib_quantou1, ib_bu1, ib_jiandao2,
			ib_quantou2, ib_bu2, ib_jiandao3, ib_quantou3, ib_bu3,
			ib_choose_fist_btn;

	/**
	 * Last submit task, kept so fight can refuse a second submission while one is still running.
	 */
	private FightTask fightTask;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.finger_receive_fist_dialog);
		context = getApplicationContext();
		// 获取上一活动传入的参数
		gameId = getIntent().getStringExtra(EXTRA_GAME_ID);
		// Stakes default to 0 when the extra is absent. The value is shown in the hint and the
		// result dialog and is saved in the replay.
		stakes = getIntent().getIntExtra(EXTRA_STAKES, 0);
		challenger = getIntent().getStringExtra(EXTRA_CHALLENGER_NAME);
		// May be null or empty, in which case updateMessageStatus does nothing.
		msgId = FGDB.getMsgId(gameId);
		// init must run after setContentView, because findViewById looks up views in the inflated
		// layout.
		init();
	}

	/**
	 * 在活动开始时只调用一次
	 */
	void init() {
		iv_x_btn = (ImageView) findViewById(R.id.iv_x_btn);
		et_dizhu = (TextView) findViewById(R.id.et_dizhu);
		ib_jiandao1 = (ImageButton) findViewById(R.id.ib_jiandao1);
		ib_quantou1 = (ImageButton) findViewById(R.id.ib_quantou1);
		ib_bu1 = (ImageButton) findViewById(R.id.ib_bu1);
		ib_jiandao2 = (ImageButton) findViewById(R.id.ib_jiandao2);
		ib_quantou2 = (ImageButton) findViewById(R.id.ib_quantou2);
		ib_bu2 = (ImageButton) findViewById(R.id.ib_bu2);
		ib_jiandao3 = (ImageButton) findViewById(R.id.ib_jiandao3);
		ib_quantou3 = (ImageButton) findViewById(R.id.ib_quantou3);
		ib_bu3 = (ImageButton) findViewById(R.id.ib_bu3);
		ib_choose_fist_btn = (ImageButton) findViewById(R.id.ib_choose_fist_btn);
		// For example, stakes 50 gives the hint "本局金额：50".
		et_dizhu.setHint(String.format("本局金额：%d", stakes));
		// 事件监听
		iv_x_btn.setOnClickListener(this);
		ib_choose_fist_btn.setOnClickListener(this);
		ib_jiandao1.setOnClickListener(this);
		ib_quantou1.setOnClickListener(this);
		ib_bu1.setOnClickListener(this);
		ib_jiandao2.setOnClickListener(this);
		ib_quantou2.setOnClickListener(this);
		ib_bu2.setOnClickListener(this);
		ib_jiandao3.setOnClickListener(this);
		ib_quantou3.setOnClickListener(this);
		ib_bu3.setOnClickListener(this);
	}

	/**
	 * 实现OnClickListener 处理各控件点击事件
	 */
	@Override
	public void onClick(View v) {
		// Each round has three buttons. A tap sets that round's slot in ops, marks the tapped
		// image as selected and resets the other two, so at most one throw per round looks
		// selected. A later tap in the same round overwrites the earlier one.
		switch (v.getId()) {
		case R.id.iv_x_btn:
			finish();
			break;

		// 第一把出拳点击事件
		case R.id.ib_jiandao1:
			// Scissors is 2, rock 1 and paper 3 in all three rounds, and these values go unchanged
			// into the request's op1–op3.
			ops[0] = 2;
			ib_jiandao1.setImageResource(R.drawable.finger_scissors_selected);
			ib_quantou1.setImageResource(R.drawable.finger_rock);
			ib_bu1.setImageResource(R.drawable.finger_paper);
			break;
		case R.id.ib_quantou1:
			ops[0] = 1;
			ib_quantou1.setImageResource(R.drawable.finger_rock_selected);
			ib_jiandao1.setImageResource(R.drawable.finger_scissors);
			ib_bu1.setImageResource(R.drawable.finger_paper);
			break;
		case R.id.ib_bu1:
			ops[0] = 3;
			ib_bu1.setImageResource(R.drawable.finger_paper_selected);
			ib_quantou1.setImageResource(R.drawable.finger_rock);
			ib_jiandao1.setImageResource(R.drawable.finger_scissors);
			break;

		// 第二把出拳点击操作
		case R.id.ib_jiandao2:
			ops[1] = 2;
			ib_jiandao2.setImageResource(R.drawable.finger_scissors_selected);
			ib_quantou2.setImageResource(R.drawable.finger_rock);
			ib_bu2.setImageResource(R.drawable.finger_paper);
			break;
		case R.id.ib_quantou2:
			ops[1] = 1;
			ib_quantou2.setImageResource(R.drawable.finger_rock_selected);
			ib_jiandao2.setImageResource(R.drawable.finger_scissors);
			ib_bu2.setImageResource(R.drawable.finger_paper);
			break;
		case R.id.ib_bu2:
			ops[1] = 3;
			ib_bu2.setImageResource(R.drawable.finger_paper_selected);
			ib_quantou2.setImageResource(R.drawable.finger_rock);
			ib_jiandao2.setImageResource(R.drawable.finger_scissors);
			break;

		// 第三把出拳点击操作
		case R.id.ib_jiandao3:
			ops[2] = 2;
			ib_jiandao3.setImageResource(R.drawable.finger_scissors_selected);
			ib_quantou3.setImageResource(R.drawable.finger_rock);
			ib_bu3.setImageResource(R.drawable.finger_paper);
			break;
		case R.id.ib_quantou3:
			ops[2] = 1;
			ib_quantou3.setImageResource(R.drawable.finger_rock_selected);
			ib_jiandao3.setImageResource(R.drawable.finger_scissors);
			ib_bu3.setImageResource(R.drawable.finger_paper);
			break;
		case R.id.ib_bu3:
			ops[2] = 3;
			ib_bu3.setImageResource(R.drawable.finger_paper_selected);
			ib_quantou3.setImageResource(R.drawable.finger_rock);
			ib_jiandao3.setImageResource(R.drawable.finger_scissors);
			break;

		case R.id.ib_choose_fist_btn:
			// 点出拳事件
			fight();
			break;

		default:
			break;
		}
	}

	private void fight() {
		// A round still at its initial 0 fails this check. For example, ops {1,2,0} shows the
		// toast and nothing is sent.
		if (ops[0] < 1 || ops[0] > 3 || ops[1] < 1 || ops[1] > 3 || ops[2] < 1
				|| ops[2] > 3) {
			Toast.makeText(context, "请正确选择您的出拳操作", Toast.LENGTH_SHORT).show();
			return;
		}
		// 发送出拳消息或展示
		if (fightTask != null
				&& fightTask.getStatus() == AsyncTask.Status.RUNNING) {
			// Only a RUNNING task blocks. A PENDING or FINISHED one is simply replaced.
			Toast.makeText(context, "上一次出拳尚未发送成功，请稍后再试",
					Toast.LENGTH_SHORT).show();
			return;
		}
		fightTask = new FightTask(gameId, ops);
		// execute runs doInBackground on a worker thread; onPostExecute then runs on the UI
		// thread.
		fightTask.execute();
	}

	/**
	 * 出拳任务
	 * 
	 * 
	 */
	private class FightTask extends
			AsyncTask<Void, Void, ReceiveChallangeResponse> {

		private String gameId;
		private int ops[];

		public FightTask(String gameId, int ops[]) {
			this.gameId = gameId;
			this.ops = ops;
			// The progress dialog appears as soon as the task is built, before execute, and
			// onPostExecute closes it.
			setProgressDialog("情义猜拳", "正在出拳。。。", true);
		}

		@Override
		protected ReceiveChallangeResponse doInBackground(Void... params) {
			// 设置参数
			ReceiveChallangeRequest req = new ReceiveChallangeRequest();
			// The request carries only the game id and the three throws.
			req.setGameId(gameId);
			req.setOp1(ops[0]);
			req.setOp2(ops[1]);
			req.setOp3(ops[2]);
			// 发送请求
			ReceiveChallangeResponse resp = (ReceiveChallangeResponse) ConnectionService
					.sendNoLogicMessage(req);
			// 如果服务器处理正常，则提前下载双方头像
			if (resp != null
					&& (resp.getRet() == 5 || resp.getRet() == 7 || resp
							.getRet() == 8)) {
				// For results 5, 7 and 8, the winner's and loser's user data are fetched here, off
				// the UI thread, before showResultDialog reads them to build the avatars.
				String leftName = resp.getLoserName();
				String rightName = resp.getWinerName();
				UserVO.getUserFromNet(leftName, true);
				UserVO.getUserFromNet(rightName, true);
			}
			// A null response means the send failed, and onPostExecute reports it as a network
			// failure.
			return resp;
		}

		@Override
		protected void onPostExecute(ReceiveChallangeResponse resp) {
			// Closed first on every path, including the failure path.
			cancelProgressDialog();
			if (resp == null) {
				Toast.makeText(context, "出拳失败，请检查当前网络或稍后再试",
						Toast.LENGTH_SHORT).show();
			} else {
				// 更新消息状态，以便在消息列表中显示
				updateMessageStatus(resp.getRet());
				// 根据服务器返回状态码处理
				switch (resp.getRet()) {
				// Codes 1–3 return the other side's three throws together with the money and
				// experience gained. They are saved as a replay under the game's data path, and
				// the animation activity is given only the game id.
				case 1:
				case 2:
				case 3: {
					// 封装回放数据对象
					ReplayVO replay = new ReplayVO();
					replay.setGetExp(resp.getExp());
					replay.setGetMoney(resp.getMoney());
					// ops is the player's own throws, while the response's op1–op3 are the other
					// side's.
					replay.setMyOps(ops);
					replay.setMyself(ConnectionService.myInfo().getName());
					replay.setOtherSide(challenger);
					replay.setResult(resp.getRet());
					replay.setStakes(stakes);
					replay.setToOps(new int[] { resp.getOp1(), resp.getOp2(),
							resp.getOp3() });
					// 将收到的回放数据持久化
					SerializeManager.writeObject(replay,
							ConnectionService.genFGDataPath(gameId));
					// 跳转至回放动画展示活动
					Intent intent = new Intent(context,
							FingerGuessPlayAnimationActivity.class);
					intent.putExtra("com.cybelix.fg.gameId", gameId);
					// Starting an activity from the application context rather than an Activity
					// requires FLAG_ACTIVITY_NEW_TASK.
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);
					// 销毁自己的活动
					finish();
				}
					break;
				// Code 4 leaves this activity open so the player can top up and submit again. The
				// dialog needs an Activity, so it is built with
				// FingerReceiveFistDialogActivity.this rather than context.
				case 4: {
					// 金币不足则弹出充值对话框
					AlertDialog.Builder bBuilder = new AlertDialog.Builder(
							FingerReceiveFistDialogActivity.this);
					bBuilder.setTitle("\u00a0金币不足");
					bBuilder.setMessage("您的金币不足，请充值！");
					bBuilder.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									Intent intent = new Intent(context,
											PayActivity.class);
									startActivity(intent);
								}
							});
					// Cancel only closes the dialog.
					bBuilder.setNegativeButton("取消", null);
					bBuilder.create().show();
				}
					break;
				// If building the result dialog throws, the activity is closed instead of being
				// left open.
				case 5:
				case 7:
				case 8:
					// 展示出拳的结果
					try {
						showResultDialog(resp);
					} catch (Exception e) {
						e.printStackTrace();
						finish();
					}
					break;
				// Only a toast is shown and the activity stays open. Status 17 has already been
				// stored by updateMessageStatus.
				case 6: {
					// 超时不能迎战
					Toast.makeText(context, "挑战已超时，不能迎战，系统已清除本局游戏",
							Toast.LENGTH_SHORT).show();
				}
					break;

				// Other codes are ignored, leaving the activity open with the throws still
				// selected.
				default:
					break;
				}

			}
		}
	}

	/**
	 * 更新本地消息内容对应的状态，以便消息列表显示在处理的消息内容
	 * 
	 * @param result
	 *            出拳操作的结果
	 */
	private void updateMessageStatus(int result) {
		// Without a message id there is no local message to update.
		if (msgId == null || msgId.equals("")) {
			return;
		}
		// 根据比赛结果处理
		int status = -999;
		// Only results 1, 2, 3 and 6 map to the stored statuses 14, 15, 16 and 17; for example,
		// result 2 writes 15. Any other result keeps the -999 marker, and nothing is written.
		switch (result) {
		case 1:
			status = 14;
			break;
		case 2:
			status = 15;
			break;
		case 3:
			status = 16;
			break;
		case 6:
			status = 17;
			break;

		default:
			break;
		}
		if (status != -999) {
			// The record is updated by game id; msgId only decides whether to update at all.
			FGDB.updateStatusByGameId(gameId, status);
		}
	}

	/**
	 * 显示出拳结果对话框
	 * 
	 * @param resp
	 *            服务器返回的结果对象，包含一些状态信息
	 * @throws Exception
	 *             显示的过程中出现的异常
	 */
	private void showResultDialog(final ReceiveChallangeResponse resp)
			throws Exception {
		LayoutInflater inflater = LayoutInflater.from(context);
		// Inflated with a null parent, so the view gets no layout params from a parent until it
		// becomes the dialog's content.
		View view = inflater.inflate(R.layout.finger_result_dialog, null);
		final AlertDialog builder = new AlertDialog.Builder(this).create();
		// Because it is not cancelable, Back cannot dismiss it. Only the two buttons close it, and
		// both also finish this activity.
		builder.setCancelable(false);
		builder.show();
		// setContentView is called after show so the custom view replaces the dialog's default
		// layout.
		builder.setContentView(view);
		// UI 相关
		TextView tv_money = (TextView) view.findViewById(R.id.tv_money);
		ImageView iv_result_left = (ImageView) view
				.findViewById(R.id.iv_result_left);
		ImageView iv_result_right = (ImageView) view
				.findViewById(R.id.iv_result_right);
		RecyclingImageView iv_head_left = (RecyclingImageView) view
				.findViewById(R.id.iv_head_left);
		RecyclingImageView iv_head_right = (RecyclingImageView) view
				.findViewById(R.id.iv_head_right);
		TextView tv_left_name = (TextView) view.findViewById(R.id.tv_left_name);
		TextView tv_right_name = (TextView) view
				.findViewById(R.id.tv_right_name);
		ImageButton ib_send_tiaozhan = (ImageButton) view
				.findViewById(R.id.ib_send_tiaozhan);
		ImageButton ib_x_btn = (ImageButton) view.findViewById(R.id.ib_x_btn);
		// 设置各控件信息
		tv_money.setText(String.format("金额：%d", stakes));
		// 获取头像用UserVO目前有点冗余
		Bitmap lhead = new UserVO(true, resp.getWinerName()).getUserInfo()
				.getRoundCornerPhoto();
		// The left side is always the winner and the right side the loser, for avatars, nicknames
		// and head taps. Only the win, tie or lose images below vary with the code.
		Bitmap rhead = new UserVO(true, resp.getLoserName()).getUserInfo()
				.getRoundCornerPhoto();
		// A missing photo leaves the layout's default image.
		if (lhead != null)
			iv_head_left.setImageBitmap(lhead);
		if (rhead != null)
			iv_head_right.setImageBitmap(rhead);
		// 设置用户名称
		tv_left_name.setText(resp.getWinerNick());
		tv_right_name.setText(resp.getLoserNick());
		// 设置结果
		switch (resp.getRet()) {
		// Code 5 marks the left side as win, 7 marks both as tie, and 8 marks the left side as
		// lose.
		case 5:
			iv_result_left.setImageResource(R.drawable.finger_guess_win);
			iv_result_right.setImageResource(R.drawable.finger_guess_lose);
			break;
		case 7:
			iv_result_left.setImageResource(R.drawable.finger_guess_tie);
			iv_result_right.setImageResource(R.drawable.finger_guess_tie);
			break;
		case 8:
			iv_result_left.setImageResource(R.drawable.finger_guess_lose);
			iv_result_right.setImageResource(R.drawable.finger_guess_win);
			break;

		default:
			break;
		}
		iv_head_left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String name = resp.getWinerName();
				// Tapping your own avatar does nothing; any other player's opens their profile by
				// name.
				if (name.equals(ConnectionService.myInfo().getName())) {
					return;
				}
				Intent intent = new Intent(context, UserDetailActivity.class);
				intent.putExtra("com.brisavo.name", name);
				startActivity(intent);
			}
		});
		iv_head_right.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String name = resp.getLoserName();
				if (name.equals(ConnectionService.myInfo().getName())) {
					return;
				}
				Intent intent = new Intent(context, UserDetailActivity.class);
				intent.putExtra("com.brisavo.name", name);
				startActivity(intent);
			}
		});

		// 发送挑战按钮监听
		ib_send_tiaozhan.setOnClickListener(new View.OnClickListener() {

			// Sending a new challenge opens the choose-fist activity and then closes both the
			// dialog and this activity.
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,
						FingerChooseFistDialogActivity.class);
				startActivity(intent);
				builder.cancel();
				finish();
			}
		});

		// 关闭按钮监听
		ib_x_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Closing cancels the dialog and finishes this activity together.
				builder.cancel();
				finish();
			}
		});
	}
}
