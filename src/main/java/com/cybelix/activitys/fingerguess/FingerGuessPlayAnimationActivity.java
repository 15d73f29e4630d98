/*
 * Replays a finished best-of-three rock-paper-scissors game between the current user and an
 * opponent, then shows a result dialog. onCreate reads the ReplayVO from a serialized cache keyed
 * by the game id; if nothing is cached, GetGameTask fetches it, writes it to that cache and calls
 * initData on success. initData fills in names, avatars and the stake text, then runs three rounds
 * as a chain of Handler-delayed callbacks: setCount, then shakeHand, then shakeResult, then the
 * next round. shakeResult counts the rounds the bottom player wins in stars, and after the third
 * round showResultDialog reports stars, money and experience.
 */
package com.cybelix.activitys.fingerguess;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nineoldandroids.animation.ObjectAnimator;
import com.brisavo.R;
import com.cybelix.activitys.base.BaseActivity;
import com.cybelix.activitys.users.UserDetailActivity;
import com.cybelix.model.UserVO;
import com.cybelix.model.fg.ReplayVO;
import com.cybelix.net.messages.fingerguess.GetCareerByIdRequest;
import com.cybelix.net.messages.fingerguess.GetCareerByIdResponse;
import com.cybelix.services.ConnectionService;
import com.ixreria.bitmapfun.util.RecyclingImageView;
import com.ixreria.util.SerializeManager;

/**
 * Bottom views and myOps belong to the current user; top views and toOps belong to the opponent.
 */
public class FingerGuessPlayAnimationActivity extends BaseActivity implements
		OnClickListener {
	public static final String EXTRA_GAME_ID = "com.cybelix.fg.gameId";
	/**
	 * Delays in milliseconds between steps of one round in startCount, so each round takes 1000 +
	 * 1000 + 900 = 2900 ms and all three take about 8.7 s before the dialog.
	 */
	private static final int SHAKE_TIME = 1000;
	private static final int RESULT_TIME = 900;
	private static final int ROUND_TIME = 1000;
	private RelativeLayout topHand;
	private RelativeLayout bottomHand;
	private ImageButton btn_back;
	private TextView tv_dizhu;
	private TextView tv_name_top;
	private RecyclingImageView iv_head_top;
	private TextView tv_name_bottom;
	private RecyclingImageView iv_head_bottom;
	private ImageView iv_table;
	private ImageView iv_round;
	private ImageView iv_rock_top;
	private ImageView iv_rock_bottom;
	private ImageButton ib_fist1;
	private ImageView iv_statu1;
	private ImageButton ib_fist2;
	private ImageView iv_statu2;
	private ImageButton ib_fist3;
	private ImageView iv_statu3;
	private ImageButton ib_fist1_bottom;
	private ImageView iv_statu1_bottom;
	private ImageButton ib_fist2_bottom;
	private ImageView iv_statu2_bottom;
	private ImageButton ib_fist3_bottom;
	private ImageView iv_statu3_bottom;
	/**
	 * Set either from the disk cache in onCreate or by GetGameTask; initData and every round
	 * callback read it, so it must be non-null before initData runs.
	 */
	private ReplayVO replay;
	private UserVO myself;
	private UserVO his;
	/**
	 * Number of rounds won by the current user; shakeResult raises it once per win, so after three
	 * rounds it is 0 to 3, which is the range setStars handles.
	 */
	private int stars = 0;
	/**
	 * Holds every pending round callback, so onDestroy can drop them all at once.
	 */
	private Handler handler = new Handler();
	private Context context;
	/**
	 * Only one fetch is started per activity; onDestroy cancels it.
	 */
	private GetGameTask ggTask = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.finger_guess_two_out_of_three);
		context = getApplicationContext();
		init();
		// The same game id names the cache file read here and the file GetGameTask writes, so a
		// replay fetched once is read from disk on later openings.
		String gameId = this.getIntent().getStringExtra(EXTRA_GAME_ID);
		replay = (ReplayVO) SerializeManager.readObject(ConnectionService
				.genFGDataPath(gameId));
		// No cached replay means a network fetch; initData is deferred to
		// GetGameTask.onPostExecute on success.
		if (replay == null) {
			if (ggTask != null && ggTask.getStatus() == AsyncTask.Status.RUNNING) {
				ggTask.cancel(true);
			}
			ggTask = new GetGameTask(gameId);
			ggTask.execute();
		} else {
			initData();
		}

	}

	/**
	 * Must run before initData, because initData and the round callbacks use these view fields.
	 */
	public void init() {
		btn_back = (ImageButton) findViewById(R.id.btn_back);
		tv_dizhu = (TextView) findViewById(R.id.tv_dizhu);
		tv_name_top = (TextView) findViewById(R.id.tv_name_top);
		tv_name_bottom = (TextView) findViewById(R.id.tv_name_bottom);
		iv_head_top = (RecyclingImageView) findViewById(R.id.iv_head_top);
		iv_head_bottom = (RecyclingImageView) findViewById(R.id.iv_head_bottom);
		iv_table = (ImageView) findViewById(R.id.iv_table);
		iv_round = (ImageView) findViewById(R.id.iv_1);
		iv_rock_top = (ImageView) findViewById(R.id.iv_rock_top);
		iv_rock_bottom = (ImageView) findViewById(R.id.iv_rock_bottom);
		ib_fist1 = (ImageButton) findViewById(R.id.ib_fist1);
		iv_statu1 = (ImageView) findViewById(R.id.iv_statu1);
		ib_fist2 = (ImageButton) findViewById(R.id.ib_fist2);
		iv_statu2 = (ImageView) findViewById(R.id.iv_statu2);
		ib_fist3 = (ImageButton) findViewById(R.id.ib_fist3);
		iv_statu3 = (ImageView) findViewById(R.id.iv_statu3);
		ib_fist1_bottom = (ImageButton) findViewById(R.id.ib_fist1_bottom);
		iv_statu1_bottom = (ImageView) findViewById(R.id.iv_statu1_bottom);
		ib_fist2_bottom = (ImageButton) findViewById(R.id.ib_fist2_bottom);
		iv_statu2_bottom = (ImageView) findViewById(R.id.iv_statu2_bottom);
		ib_fist3_bottom = (ImageButton) findViewById(R.id.ib_fist3_bottom);
		iv_statu3_bottom = (ImageView) findViewById(R.id.iv_statu3_bottom);
		topHand = (RelativeLayout) findViewById(R.id.rl_hand_top);
		bottomHand = (RelativeLayout) findViewById(R.id.rl_hand_bottom);
		btn_back.setOnClickListener(this);
	}

	/**
	 * Needs replay set; both UserVOs are built from its user names and supply the nicknames and
	 * rounded photos.
	 */
	public void initData() {
		myself = new UserVO(true, replay.getMyself());
		his = new UserVO(true, replay.getOtherSide());

		// The hint of this TextView serves as the format template, with the stake value filled in.
		tv_dizhu.setText(String.format(tv_dizhu.getHint().toString(),
				replay.getStakes()));

		tv_name_top.setText(his.getUserInfo().getNick());
		iv_head_top.setImageBitmap(his.getUserInfo().getRoundCornerPhoto());

		tv_name_bottom.setText(myself.getUserInfo().getNick());
		iv_head_bottom.setImageBitmap(myself.getUserInfo().getRoundCornerPhoto());

		// All six per-round result badges start hidden; setMyResultView shows a top/bottom pair as
		// each round ends.
		iv_statu1.setVisibility(View.GONE);
		iv_statu2.setVisibility(View.GONE);
		iv_statu3.setVisibility(View.GONE);
		iv_statu1_bottom.setVisibility(View.GONE);
		iv_statu2_bottom.setVisibility(View.GONE);
		iv_statu3_bottom.setVisibility(View.GONE);
		goneCount();

		/*
		 * 开始战斗
		 */
		if (replay != null) {
			startReplay();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroy() {
		// Drops every pending round callback, so no timed step touches views or opens the dialog
		// after the activity is destroyed.
		handler.removeCallbacksAndMessages(null);
		if (ggTask != null) {
			ggTask.cancel(true);
		}
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			this.finish();
			break;
		}
	}

	private void startReplay() {
		startCount(0);
	}

	/**
	 * Runs one round and schedules the next, so rounds never overlap. Round indexes 0 to 2 pick
	 * entries of the three-element op arrays; startCount(3) ends the replay. For round 0: the
	 * round 1 label shows now, the hands shake at 1000 ms, both choices appear at 2000 ms, and
	 * startCount(1) runs at 2900 ms.
	 */
	private void startCount(final int round) {
		// If building the dialog throws, the activity is closed instead.
		if (round > 2) {
			try {
				showResultDialog();
			} catch (Exception e) {
				e.printStackTrace();
				finish();
			}
		} else {
			setCount(round);
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					shakeHand();
					handler.postDelayed(new Runnable() {

						@Override
						public void run() {
							// toOps is the opponent's choice for the top hand and myOps the user's
							// for the bottom hand.
							shakeResult(replay.getToOps()[round], replay.getMyOps()[round], round);
							handler.postDelayed(new Runnable() {

								@Override
								public void run() {
									startCount(round + 1);
								}
							}, RESULT_TIME);
						}
					}, ROUND_TIME);
				}
			}, SHAKE_TIME);
		}
	}

	/**
	 * Hides the round-number image while the hands shake.
	 */
	private void goneCount() {
		iv_round.setVisibility(View.GONE);
	}

	/**
	 * Resets both hands to the rock image and shows the label for rounds 0, 1 or 2; any other
	 * value keeps the previous label image but still makes it visible.
	 */
	private void setCount(int count) {
		iv_rock_top
				.setImageResource(R.drawable.finger_two_out_of_three_result_dialog_rock_top);
		iv_rock_bottom
				.setImageResource(R.drawable.finger_two_out_of_three_result_dialog_rock_bottom);
		switch (count) {
		case 0:
			iv_round.setImageResource(R.drawable.finger_two_out_of_three_result_dialog_1);
			break;
		case 1:
			iv_round.setImageResource(R.drawable.finger_two_out_of_three_result_dialog_2);
			break;
		case 2:
			iv_round.setImageResource(R.drawable.finger_two_out_of_three_result_dialog_3);
			break;
		}
		iv_round.setVisibility(View.VISIBLE);
	}

	/**
	 * Both hands swing on a 1000 ms rotation with 17 keyframes, which makes four full swings of
	 * plus and minus 15 degrees. The top hand pivots on its left edge and the bottom hand on its
	 * right edge, with mirrored signs so they swing opposite ways.
	 */
	private void shakeTopHand() {
		com.nineoldandroids.view.ViewHelper.setPivotX(topHand, 0.0f);
		// Pivot height is a quarter of the bottom hand's height, not the top hand's.
		com.nineoldandroids.view.ViewHelper.setPivotY(topHand,
				bottomHand.getHeight() / 4);
		ObjectAnimator.ofFloat(topHand, "rotation", 0.0f, 15.0f, 0.0f, -15.0f,
				0.0f, 15.0f, 0.0f, -15.0f, 0.0f, 15.0f, 0.0f, -15.0f, 0.0f,
				15.0f, 0.0f, -15.0f, 0.0f).setDuration(1000).start();

		com.nineoldandroids.view.ViewHelper.setPivotX(bottomHand,
				bottomHand.getWidth());
		// Integer division runs before the multiply: a height of 101 gives 25 * 3 = 75.
		com.nineoldandroids.view.ViewHelper.setPivotY(bottomHand,
				bottomHand.getHeight() / 4 * 3);
		ObjectAnimator
				.ofFloat(bottomHand, "rotation", 0.0f, -15.0f, 0.0f, 15.0f,
						0.0f, -15.0f, 0.0f, 15.0f, 0.0f, -15.0f, 0.0f, 15.0f,
						0.0f, -15.0f, 0.0f, 15.0f, 0.0f).setDuration(1000)
				.start();
	}

	/**
	 * Resets both hands to rock before the shake, so a choice from the previous round does not
	 * show while the hands move.
	 */
	private void shakeHand() {
		goneCount();
		iv_rock_top
				.setImageResource(R.drawable.finger_two_out_of_three_result_dialog_rock_top);
		iv_rock_bottom
				.setImageResource(R.drawable.finger_two_out_of_three_result_dialog_rock_bottom);
		shakeTopHand();
	}

	/**
	 * Marks the opponent's choice in the top row slot for the round; rounds outside 0 to 2 change
	 * nothing.
	 */
	private void setIbFist(int round, int resId) {
		switch (round) {
		case 0:
			ib_fist1.setImageResource(resId);
			break;
		case 1:
			ib_fist2.setImageResource(resId);
			break;
		case 2:
			ib_fist3.setImageResource(resId);
			break;
		}
	}

	private void setIbFistBottom(int round, int resId) {
		switch (round) {
		case 0:
			ib_fist1_bottom.setImageResource(resId);
			break;
		case 1:
			ib_fist2_bottom.setImageResource(resId);
			break;
		case 2:
			ib_fist3_bottom.setImageResource(resId);
			break;
		}
	}

	/**
	 * Shows the top and bottom badges for the round, with the opponent's badge on top and the
	 * user's on the bottom.
	 */
	private void setMyResultView(int round, int myResId, int hisResId) {

		switch (round) {
		case 0:
			iv_statu1.setVisibility(View.VISIBLE);
			iv_statu1_bottom.setVisibility(View.VISIBLE);
			iv_statu1.setImageResource(hisResId);
			iv_statu1_bottom.setImageResource(myResId);
			break;
		case 1:
			iv_statu2.setVisibility(View.VISIBLE);
			iv_statu2_bottom.setVisibility(View.VISIBLE);
			iv_statu2.setImageResource(hisResId);
			iv_statu2_bottom.setImageResource(myResId);

			break;
		case 2:
			iv_statu3.setVisibility(View.VISIBLE);
			iv_statu3_bottom.setVisibility(View.VISIBLE);
			iv_statu3.setImageResource(hisResId);
			iv_statu3_bottom.setImageResource(myResId);
			break;
		}
	}

	/**
	 * Shows each side's choice on the big hand and in that round's slot, then scores the round.
	 * Choices outside 1 to 3 leave that side's images unchanged, and a result of -1 shows no badge
	 * and awards no star.
	 */
	private void shakeResult(int topOp, int bottomOp, int round) {
		switch (topOp) {
		case 1:
			iv_rock_top
					.setImageResource(R.drawable.finger_two_out_of_three_result_dialog_rock_top);
			setIbFist(round, R.drawable.finger_rock);
			break;
		case 2:
			iv_rock_top
					.setImageResource(R.drawable.finger_two_out_of_three_result_dialog_scissor_top);
			setIbFist(round, R.drawable.finger_scissors);
			break;
		case 3:
			iv_rock_top
					.setImageResource(R.drawable.finger_two_out_of_three_result_dialog_paper_top);
			setIbFist(round, R.drawable.finger_paper);
			break;
		}

		switch (bottomOp) {
		case 1:
			iv_rock_bottom
					.setImageResource(R.drawable.finger_two_out_of_three_result_dialog_rock_bottom);
			setIbFistBottom(round, R.drawable.finger_rock);
			break;
		case 2:
			iv_rock_bottom
					.setImageResource(R.drawable.finger_two_out_of_three_result_dialog_scissor_bottom);
			setIbFistBottom(round, R.drawable.finger_scissors);
			break;
		case 3:
			iv_rock_bottom
					.setImageResource(R.drawable.finger_two_out_of_three_result_dialog_paper_bottom);
			setIbFistBottom(round, R.drawable.finger_paper);
			break;
		}

		// The user's choice goes first, so the result is from the user's side: rock (1) against
		// scissors (2) gives 1, a win, which puts the win badge at the bottom and lose at the top.
		int myResult = getResultForMe(bottomOp, topOp);
		switch (myResult) {
		case 1:
			setMyResultView(round, R.drawable.finger_guess_win,
					R.drawable.finger_guess_lose);
			stars++;
			break;
		case 2:
			setMyResultView(round, R.drawable.finger_guess_tie,
					R.drawable.finger_guess_tie);
			break;
		case 3:
			setMyResultView(round, R.drawable.finger_guess_lose,
					R.drawable.finger_guess_win);
			break;
		}

	}

	// ops: 1 rock, 2 scissors, 3 paper; returns 1 win, 2 tie, 3 lose, -1 unknown
	private int getResultForMe(int myOp, int hisOp) {
		switch (myOp) {
		case 1:
			switch (hisOp) {
			case 1:
				return 2;
			case 2:
				return 1;
			case 3:
				return 3;
			}
			break;
		case 2:
			switch (hisOp) {
			case 1:
				return 3;
			case 2:
				return 2;
			case 3:
				return 1;
			}
			break;
		case 3:
			switch (hisOp) {
			case 1:
				return 1;
			case 2:
				return 3;
			case 3:
				return 2;
			}
			break;
		}
		return -1;
	}

	/**
	 * Lights one star per won round: 2 stars light the first two and leave the third dim. A count
	 * outside 0 to 3 leaves the images from the layout.
	 */
	private void setStars(ImageView starV1, ImageView starV2, ImageView starV3) {

		switch (stars) {
		case 0:
			starV1.setImageResource(R.drawable.finger_two_out_of_three_result_dialog_box_star);
			starV2.setImageResource(R.drawable.finger_two_out_of_three_result_dialog_box_star);
			starV3.setImageResource(R.drawable.finger_two_out_of_three_result_dialog_box_star);
			break;
		case 1:
			starV1.setImageResource(R.drawable.finger_two_out_of_three_result_dialog_box_star_light);
			starV2.setImageResource(R.drawable.finger_two_out_of_three_result_dialog_box_star);
			starV3.setImageResource(R.drawable.finger_two_out_of_three_result_dialog_box_star);
			break;

		case 2:
			starV1.setImageResource(R.drawable.finger_two_out_of_three_result_dialog_box_star_light);
			starV2.setImageResource(R.drawable.finger_two_out_of_three_result_dialog_box_star_light);
			starV3.setImageResource(R.drawable.finger_two_out_of_three_result_dialog_box_star);
			break;
		case 3:
			starV1.setImageResource(R.drawable.finger_two_out_of_three_result_dialog_box_star_light);
			starV2.setImageResource(R.drawable.finger_two_out_of_three_result_dialog_box_star_light);
			starV3.setImageResource(R.drawable.finger_two_out_of_three_result_dialog_box_star_light);
			break;
		}
	}

	/**
	 * Builds the end-of-game dialog from replay and his; stars must already hold the final count.
	 * The dialog cannot be cancelled, so only its three buttons close it, and each one also
	 * finishes this activity.
	 */
	public void showResultDialog() throws Exception {
		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(
				R.layout.finger_two_out_of_three_result_dialog, null);
		final AlertDialog builder = new AlertDialog.Builder(this).create();
		builder.setCancelable(false);
		// The custom view is set after show(), so it replaces the alert's content instead of being
		// laid out under the standard alert frame.
		builder.show();
		builder.setContentView(view);

		ImageView iv_star1 = (ImageView) view.findViewById(R.id.iv_star1);
		ImageView iv_star2 = (ImageView) view.findViewById(R.id.iv_star2);
		ImageView iv_star3 = (ImageView) view.findViewById(R.id.iv_star3);
		ImageView iv_statu = (ImageView) view.findViewById(R.id.iv_statu);
		TextView tv_gold = (TextView) view.findViewById(R.id.tv_gold);
		TextView tv_experience = (TextView) view
				.findViewById(R.id.tv_experience);
		RecyclingImageView iv_head = (RecyclingImageView) view
				.findViewById(R.id.iv_head);
		TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
		ImageButton ib_to_info = (ImageButton) view
				.findViewById(R.id.ib_to_info);
		ImageButton ib_game_again = (ImageButton) view
				.findViewById(R.id.ib_game_again);
		ImageButton ib_dele_window = (ImageButton) view
				.findViewById(R.id.ib_dele_window);

		// The experience TextView's hint serves as its format template.
		tv_experience.setText(String.format(tv_experience.getHint().toString(),
				replay.getGetExp()));
		setStars(iv_star1, iv_star2, iv_star3);

		// Overall result uses the same codes as a round: 1 win (red), 2 tie (gray), 3 lose
		// (black).
		switch (replay.getResult()) {
		case 1:
			iv_statu.setImageResource(R.drawable.finger_two_out_of_three_result_dialog_box_win);
			tv_gold.setText(String.format("+%d", replay.getGetMoney()));
			tv_gold.setTextColor(Color.RED);
			tv_experience.setTextColor(Color.RED);
			break;
		case 2:
			iv_statu.setImageResource(R.drawable.finger_two_out_of_three_result_dialog_box_tie);
			tv_gold.setText(String.format("+%d", replay.getGetMoney()));
			tv_gold.setTextColor(Color.GRAY);
			tv_experience.setTextColor(Color.GRAY);
			break;
		case 3:
			iv_statu.setImageResource(R.drawable.finger_two_out_of_three_result_dialog_box_lose);
			// Loss shows the money with a minus sign: a value of 50 shows as "-50", while a win or
			// tie shows "+50".
			tv_gold.setText(String.format("-%d", replay.getGetMoney()));
			tv_gold.setTextColor(Color.BLACK);
			tv_experience.setTextColor(Color.BLACK);
			break;
		}

		iv_head.setImageBitmap(his.getUserInfo().getRoundCornerPhoto());
		tv_name.setText(his.getUserInfo().getNick());

		// Opens the opponent's profile by user name, then closes the dialog and this replay.
		ib_to_info.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,
						UserDetailActivity.class);
				intent.putExtra("com.brisavo.name", his.getName());
				startActivity(intent);

				builder.dismiss();
				finish();
			}
		});

		// Starts a new challenge against the same opponent, passing their user name.
		ib_game_again.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,
						FingerChooseFistDialogActivity.class);
				intent.putExtra("com.peng0.fg.toWho", his.getName());
				startActivity(intent);
				builder.dismiss();
				finish();
			}
		});

		ib_dele_window.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				builder.dismiss();
				finish();
			}
		});

	}

	/**
	 * Fetches the game record when no cached replay exists. The constructor shows a progress
	 * dialog, doInBackground builds and caches the replay, and onPostExecute either starts the
	 * replay or shows a toast and closes the activity.
	 */
	private class GetGameTask extends AsyncTask<Void, Void, Integer> {
		private String gameId;
		/**
		 * Return codes are negative so they never match the server status values 1 to 5 or -1.
		 */
		private static final int RET_NET_ERROR = -888;
		private static final int RET_SUC = -999;
		private static final int RET_FAILED = -1000;
		private static final int RET_FAILED_NO_FINISH = -1001;
		private static final int RET_FAILED_NO_DATA = -1002;

		public GetGameTask(String gameId) {
			this.gameId = gameId;
			setProgressDialog("情义猜拳", "正在加载数据", true);

		}

		@Override
		protected Integer doInBackground(Void... params) {
			GetCareerByIdResponse resp = (GetCareerByIdResponse) ConnectionService
					.sendNoLogicMessage(new GetCareerByIdRequest(gameId));
			// A null response is reported as a network error.
			if (resp == null) {
				return RET_NET_ERROR;
			}
			// Statuses 1 to 3 are finished games, and the status value becomes the overall result
			// code read by showResultDialog.
			switch (resp.getStatus()) {
			case 1:
			case 2:
			case 3:
				ReplayVO replay = new ReplayVO();
				replay.setMyOps(new int[] { resp.getMyOp1(), resp.getMyOp2(),
						resp.getMyOp3() });
				replay.setMyself(ConnectionService.myInfo().getName());
				replay.setOtherSide(resp.getToWho());
				replay.setResult(resp.getStatus());
				replay.setGetExp(resp.getGetExp());
				replay.setGetMoney(resp.getGetMoney());
				replay.setStakes(resp.getStakes());
				replay.setToOps(new int[] { resp.getToOp1(), resp.getToOp2(),
						resp.getToOp3() });
				// Writes the replay to the same path onCreate reads, so the next opening skips the
				// network.
				SerializeManager.writeObject(replay,
						ConnectionService.genFGDataPath(gameId));
				// Sets the activity field from the background thread; onPostExecute runs after
				// doInBackground returns, so initData sees it there.
				FingerGuessPlayAnimationActivity.this.replay = replay;
				return RET_SUC;
			case -1:
				return RET_FAILED_NO_DATA;
			// Statuses 4 and 5 mean the game has not finished, so there is nothing to replay.
			case 4:
			case 5:
				return RET_FAILED_NO_FINISH;
			default:
				return RET_FAILED;
			}
		}

		@Override
		protected void onPostExecute(Integer ret) {
			cancelProgressDialog();
			String notice = null;
			// Every code except RET_SUC sets a message, so only a successful fetch reaches
			// initData.
			switch (ret) {
			case RET_FAILED:
			case RET_NET_ERROR:
				notice = "获取数据失败，请检查网络或稍后再试";
				break;
			case RET_FAILED_NO_FINISH:
				notice = "游戏还未结束，不能回放";
				break;
			case RET_FAILED_NO_DATA:
				notice = "游戏数据不存在";
				break;
			}
			if (notice == null) {
				initData();
			} else {
				// The toast uses the application context, since the activity is finished right
				// after it is shown.
				Toast.makeText(context, notice, Toast.LENGTH_SHORT).show();
				finish();
			}
		}

	}
}
