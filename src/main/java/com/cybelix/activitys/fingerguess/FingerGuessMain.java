/*
 * Shows the player's finger-guess profile and a paged, pull-to-refresh history of past games, with
 * buttons that open the leaderboard, challenge, finder and level-description screens. onResume
 * runs MyInfoTask to fill the win, tie, loss, level and experience views. CareerTask loads the
 * history: a refresh asks the server for the total count and fetches the first page, while pulling
 * up fetches the next page starting at careerPos, one record per request by position. Records are
 * collected inside the task and merged into the adapter's list only when the task succeeds, which
 * is also when careerPos advances.
 */
package com.cybelix.activitys.fingerguess;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.brisavo.R;
import com.cybelix.activitys.FingerGuessProgressBar;
import com.cybelix.activitys.base.BaseActivity;
import com.cybelix.adapter.FingerGuessMainListAdapter;
import com.cybelix.model.UserVO;
import com.cybelix.model.fg.ReplayVO;
import com.cybelix.net.messages.fingerguess.GetCareerByPOSRequest;
import com.cybelix.net.messages.fingerguess.GetCareerByPOSResponse;
import com.cybelix.net.messages.fingerguess.GetCareerLengthRequest;
import com.cybelix.net.messages.fingerguess.GetCareerLengthResponse;
import com.cybelix.net.messages.fingerguess.GetFGUserInfoRequest;
import com.cybelix.net.messages.fingerguess.GetFGUserInfoResponse;
import com.cybelix.services.ConnectionService;
import com.ixreria.bitmapfun.util.RecyclingImageView;
import com.ixreria.util.SerializeManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 类描述： 猜拳页面
 */
public class FingerGuessMain extends BaseActivity implements View.OnClickListener {

	private ImageButton btn_back;
	private ImageButton btn_bang;
	private ImageButton ib_send_challenge;
	private ImageButton ib_find_guess;
	
	private ListView lv;
	private RecyclingImageView iv_head;

	private TextView tv_lv;
	private TextView tv_win;
	private TextView tv_tie;
	private TextView tv_lose;
	private FingerGuessProgressBar pb_experience;
	
	/**
	 * Shared with the adapter; only the UI thread touches it, through CareerTask's constructor and
	 * onPostExecute.
	 */
	private List<GetCareerByPOSResponse> list;
	private FingerGuessMainListAdapter fAdapter;

	private PullToRefreshListView mPullDownView;
	/**
	 * Makes the progress dialog appear only on the first onResume, not on returns from the screens
	 * this one opens.
	 */
	private boolean isFirstIn = true;
	/**
	 * Total number of history records, set by each refresh; pull-up paging clamps its range to it.
	 */
	private int careerTotal = 0;
	/**
	 * Position of the next record to fetch, reset to 0 by a refresh and moved to the task's
	 * pageEnd only on success.
	 */
	private int careerPos = 0;
	private MyInfoTask myInfoTask;
	private CareerTask careerTask = null;
	private Context context;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.finger_guess_main);
		context = this.getApplicationContext();

		this.init();

		if (careerTask == null || careerTask.getStatus() == AsyncTask.Status.FINISHED) {
			careerTask = new CareerTask(CareerTask.TYPE_REFRESH);
			careerTask.execute();
		}
	}

	public void init() {
		btn_back = (ImageButton) this.findViewById(R.id.btn_back);
		btn_bang = (ImageButton) this.findViewById(R.id.btn_bang);
		iv_head = (RecyclingImageView) this.findViewById(R.id.iv_head);
		pb_experience = (FingerGuessProgressBar) this.findViewById(R.id.pb_experience);
		tv_lv = (TextView) this.findViewById(R.id.tv_lv);
		tv_win = (TextView) this.findViewById(R.id.tv_win);
		tv_tie = (TextView) this.findViewById(R.id.tv_tie);
		tv_lose = (TextView) this.findViewById(R.id.tv_lose);
		ib_send_challenge = (ImageButton) this.findViewById(R.id.ib_send_challenge);
		ib_find_guess = (ImageButton) this.findViewById(R.id.ib_find_guess);

		mPullDownView = (PullToRefreshListView) this.findViewById(R.id.pull_to_refresh_listview);

		mPullDownView
		.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {

				// Cancelling first means the old task's collected records are never merged,
				// because AsyncTask calls onCancelled instead of onPostExecute for a cancelled
				// task.
				if (careerTask != null && careerTask.getStatus() == AsyncTask.Status.RUNNING)
					careerTask.cancel(true);
				careerTask = new CareerTask(CareerTask.TYPE_REFRESH);
				careerTask.execute();
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {

				if (careerTask != null && careerTask.getStatus() == AsyncTask.Status.RUNNING)
					careerTask.cancel(true);
				// A TYPE_MORE task leaves the list and careerPos untouched in its constructor, so
				// the new page is appended after what is already shown.
				careerTask = new CareerTask(CareerTask.TYPE_MORE);
				careerTask.execute();
			}
		});

		lv = mPullDownView.getRefreshableView();

		list = new ArrayList<GetCareerByPOSResponse>();
		fAdapter = new FingerGuessMainListAdapter(list, context);
		lv.setAdapter(fAdapter);

		tv_lv.setOnClickListener(this);
		btn_back.setOnClickListener(this);
		btn_bang.setOnClickListener(this);
		ib_send_challenge.setOnClickListener(this);
		ib_find_guess.setOnClickListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		iv_head.setImageBitmap(ConnectionService.myInfo().getUserInfo().getRoundCornerPhoto());

		// Stats are reloaded on every resume; a still-running earlier load is cancelled so only
		// the newest result reaches the views.
		if (myInfoTask != null
				&& myInfoTask.getStatus() == AsyncTask.Status.RUNNING)
			myInfoTask.cancel(true);
		myInfoTask = new MyInfoTask();
		if (isFirstIn)
			setProgressDialog("情义猜拳", "正在加载。。。", true);
		isFirstIn = false;
		myInfoTask.execute();
	}

	@Override
	public void onClick(View v) {

		int id = v.getId();

		if (id == R.id.btn_back) {
			this.finish();
		} else if(id == R.id.btn_bang){
			Intent intent = new Intent(context, FingerGuessBoardActivity.class);
			startActivity(intent);
		}else if(id == R.id.ib_send_challenge){
			Intent intent = new Intent(context, FingerChooseFistDialogActivity.class);
			startActivity(intent);
		}else if(id == R.id.ib_find_guess){
			Intent intent = new Intent(context, FingerFindGuesserActivity.class);
			startActivity(intent);
		}else if(id == R.id.tv_lv){
			Intent intent = new Intent(context, FingerLvDescriptionDialogActivity.class);
			startActivity(intent);
		}
	}

	/**
	 * 类描述： 获取个人信息
	 */
	private class MyInfoTask extends AsyncTask<Void, Void, GetFGUserInfoResponse> {

		@Override
		protected GetFGUserInfoResponse doInBackground(Void... params) {
			GetFGUserInfoRequest req = new GetFGUserInfoRequest();
			return (GetFGUserInfoResponse) ConnectionService.sendNoLogicMessage(req);
		}

		@Override
		protected void onPostExecute(GetFGUserInfoResponse resp) {
			cancelProgressDialog();
			if (resp == null)
				Toast.makeText(context, "加载失败，请稍后再试",
						Toast.LENGTH_SHORT).show();
			else {
				tv_win.setText(""+resp.getWins());
				tv_tie.setText(""+resp.getPeaces());
				tv_lose.setText(""+resp.getLoses());
				String level = String.format("LV.%d %s", resp.getLevel(), resp.getTitle());
				tv_lv.setText(level);
				// The experience bar shows the percentage of the current level reached: 30 of 120
				// gives 30f / 120 * 100 = 25.
				int expProgress = (int) ((float) resp.getCurLevelExp() / resp.getLevelExp() * 100.0f);
				pb_experience.setText(resp.getCurLevelExp(), resp.getLevelExp());
				pb_experience.setProgress(expProgress);
			}
		}
	}

	/**
	 * 类描述： 获取战斗记录
	 */
	private class CareerTask extends
	AsyncTask<Void, GetCareerByPOSResponse, Integer> {
		
		public static final int TYPE_REFRESH = 1;
		public static final int TYPE_MORE = 2;
		
		/**
		 * Returned when a cancel is noticed between requests; AsyncTask does not pass it to
		 * onPostExecute, which is why no case there handles it.
		 */
		public static final int RET_CANNEL = 4;

		public static final int RET_NET_ERROR = 1;
		public static final int RET_NO_MORE = 2;
		public static final int RET_NO_DATA = 3;
		public static final int RET_SUC = 8;

		public static final int PAGE_SIZE = 6;

		private List<GetCareerByPOSResponse> myList;
		
		private int type;
		/**
		 * End of the range this task fetched; copied to careerPos on success so the next pull-up
		 * resumes after it.
		 */
		private int pageEnd = 0;

		// 根据type的互斥性来做not线程安全的修改操作
		public CareerTask(int type) {
			
			this.type = type;
			myList = new ArrayList<GetCareerByPOSResponse>();

			// initTask
			if (type == TYPE_REFRESH) {
				// A refresh starts from an empty list and position 0 before any request is sent.
				list.clear();
				careerPos = 0;
				fAdapter.notifyDataSetChanged();
			}
		}

		@Override
		protected Integer doInBackground(Void... params) {
			
			int startIndex = 0;
			int endIndex = 0;
			
			switch (type) {
			case TYPE_REFRESH:
				// 1. 获取careerTotal 总数
				GetCareerLengthRequest req = new GetCareerLengthRequest();
				GetCareerLengthResponse resp = (GetCareerLengthResponse) ConnectionService.sendNoLogicMessage(req);

				if (resp == null)
					return RET_NET_ERROR;
				// This count is written from the background thread and is what later TYPE_MORE
				// tasks clamp to; the first page then covers positions 0 to min(careerTotal,
				// PAGE_SIZE) - 1, for example 0 to 3 when the total is 4.
				careerTotal = resp.getLength();
				if (careerTotal == 0) 
					return RET_NO_DATA;
				
				// 2. 获取1-6条数据
				if (careerTotal >= PAGE_SIZE)
					endIndex = PAGE_SIZE;
				else
					endIndex = careerTotal;
				break;
				
			case TYPE_MORE:
				// 1. 获取一页的查询的范围，若为0条结果，则return NO_MORE
				startIndex = careerPos;
				endIndex = startIndex + PAGE_SIZE;
				if (endIndex > careerTotal)
					endIndex = careerTotal;
				if (startIndex >= endIndex)
					return RET_NO_MORE;
				break;
			}
			// 2. 进行查询
			pageEnd = endIndex;
			// Positions are fetched one request each, in order; a skipped position still counts
			// toward pageEnd, so it is not retried by the next page.
			for (int i = startIndex; i < endIndex; ++i) {
				if (isCancelled())
					return RET_CANNEL;

				GetCareerByPOSRequest req = new GetCareerByPOSRequest();
				req.setPos(i);
				GetCareerByPOSResponse resp = (GetCareerByPOSResponse) 
						ConnectionService.sendNoLogicMessage(req);

				// A missing response or one with status -1 is dropped rather than failing the
				// whole page.
				if (resp == null || resp.getStatus() == -1)// 请求失败，跳过
					continue;
				if (resp.getToWho() != null && !resp.getToWho().equals("")) 
					UserVO.getUserFromNet(resp.getToWho(), false);
				// Only statuses 1, 2 and 3 get a replay saved to disk, keyed by the game id; other
				// responses are still published for the list.
				if (resp.getStatus() == 1 || resp.getStatus() == 2 || resp.getStatus() == 3) {
					ReplayVO replay = new ReplayVO();
					replay.setGetExp(resp.getGetExp());
					replay.setGetMoney(resp.getGetMoney());
					replay.setMyOps(new int[]{resp.getMyOp1(), resp.getMyOp2(), resp.getMyOp3()});
					replay.setMyself(ConnectionService.myInfo().getName());
					replay.setOtherSide(resp.getToWho());
					replay.setResult(resp.getStatus());
					replay.setStakes(resp.getStakes());
					replay.setToOps(new int[]{resp.getToOp1(), resp.getToOp2(), resp.getToOp3()});
					SerializeManager.writeObject(replay, ConnectionService.genFGDataPath(resp.getGameId()));
				}
				publishProgress(resp);
			}

			return RET_SUC;
		}

		@Override
		protected void onProgressUpdate(GetCareerByPOSResponse... resp) {

			// Records are buffered in myList rather than the shared list, so a page that is
			// cancelled midway leaves the display unchanged.
			myList.add(resp[0]);
		}

		@Override
		protected void onPostExecute(Integer ret) {
			
			// The indicator is stopped for every result that reaches here, including errors and an
			// empty page.
			mPullDownView.onRefreshComplete();
			
			String notice = null;
			switch (ret) {
			case RET_NET_ERROR:
				notice = "获取数据失败，请检查当前网络或稍候再试！";
				break;
			case RET_NO_MORE:
				notice = "没有更多猜拳生涯";
				break;
			case RET_NO_DATA:
				notice = "您还没有猜拳记录，快去发起挑战吧";
				break;
			case RET_SUC:
				// The buffered page is appended in fetch order and careerPos moves to pageEnd only
				// here, so failed or cancelled tasks leave paging where it was.
				list.addAll(myList);
				careerPos = pageEnd;
				fAdapter.notifyDataSetChanged();
				break;
			}
			if (notice != null) {
				Toast.makeText(context, notice, Toast.LENGTH_SHORT).show();
			}
		}
	}
}
