/*
 * Shows the finger-guess leaderboard in a pull-to-refresh list. The activity builds the list and
 * its adapter in init, then runs GetBoardTask once on creation with a progress dialog and again,
 * without one, on each pull-down. The task fetches the leaderboard in the background and looks up
 * each leader's user record. It hands leaders one at a time to the UI thread, where they are
 * appended to the shared list the adapter displays. A network failure or an empty board ends in a
 * toast.
 */
package com.cybelix.activitys.fingerguess;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.brisavo.R;
import com.cybelix.activitys.base.BaseActivity;
import com.cybelix.adapter.FingerGuessBoardListAdapter;
import com.cybelix.model.UserVO;
import com.cybelix.model.fg.LeaderVO;
import com.cybelix.net.messages.fingerguess.GetLeaderBoardRequest;
import com.cybelix.net.messages.fingerguess.GetLeaderBoardResponse;
import com.cybelix.services.ConnectionService;

import java.util.ArrayList;
import java.util.List;

/**
 * 类描述： 猜拳排行榜页面
 */
public class FingerGuessBoardActivity extends BaseActivity implements View.OnClickListener {

	private ImageButton btn_back;
	private ListView lv;
	/**
	 * Backing list for the adapter; it is cleared in the task constructor (built on the UI thread)
	 * and appended in onProgressUpdate, each time followed by notifying the adapter.
	 */
	private List<LeaderVO> list;
	private FingerGuessBoardListAdapter adapter;
	private Context context;
	private PullToRefreshListView ptr;
	private GetBoardTask gbTask;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.finger_guess_ranking_list);
		this.context = this.getApplicationContext();

		this.init();

		if (gbTask != null
				&& gbTask.getStatus() == AsyncTask.Status.RUNNING)
			gbTask.cancel(true);
		gbTask = new GetBoardTask(true);
		gbTask.execute();
	}

	public void init() {
		btn_back = (ImageButton) this.findViewById(R.id.btn_back);
		ptr = (PullToRefreshListView) this
				.findViewById(R.id.pull_to_refresh_listview);
		ptr.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {

				// A pull while a load is still running only stops the refresh indicator, so at
				// most one task fills the list at a time.
				if (gbTask != null
						&& gbTask.getStatus() == AsyncTask.Status.RUNNING)
					ptr.onRefreshComplete();
				else {
					gbTask = new GetBoardTask(false);
					gbTask.execute();
				}
			}
		});

		lv = ptr.getRefreshableView();

		list = new ArrayList<LeaderVO>();
		adapter = new FingerGuessBoardListAdapter(this.context, list);
		lv.setAdapter(adapter);

		btn_back.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.btn_back) {
			this.finish();
		}
	}

	/**
	 * 类描述： 获取排行榜
	 */
	private class GetBoardTask extends
	AsyncTask<Void, com.cybelix.model.fg.LeaderVO, Integer> {
		private static final int RET_NET_ERROR = 2;
		private static final int RET_SUC = 1;
		private static final int RET_NO_DATA = 3;

		private List<LeaderVO> myLeaders;

		public GetBoardTask(boolean needProgressDialog) {
			if (needProgressDialog)
				setProgressDialog("拳王榜", "正在加载。。。", true);

			// Clearing at construction means each load rebuilds the board from scratch instead of
			// appending duplicates of the rows already shown.
			list.clear();
			adapter.notifyDataSetChanged();
		}

		@Override
		protected Integer doInBackground(Void... params) {
			// 1. 从服务器获取数据
			GetLeaderBoardRequest req = new GetLeaderBoardRequest();
			GetLeaderBoardResponse resp = (GetLeaderBoardResponse) ConnectionService.sendNoLogicMessage(req);
			if (resp == null) 
				return RET_NET_ERROR;
			myLeaders = resp.getLeaderList();
			if (myLeaders.size() == 0)
				return RET_NO_DATA;
			// 2. 获取用户信息
			for (LeaderVO vo : myLeaders) {
				// Each leader's user record is fetched before the leader is published, so a row
				// appears only after its lookup has returned.
				UserVO.getUserFromNet(vo.getName(), false);
				publishProgress(vo);
			}
			return RET_SUC;
		}

		@Override
		protected void onProgressUpdate(LeaderVO... vo) {
			// The dialog and refresh indicator are dismissed on the first leader that arrives, so
			// later rows keep streaming in without a spinner.
			cancelProgressDialog();
			ptr.onRefreshComplete();
			list.add(vo[0]);
			adapter.notifyDataSetChanged();
		}

		@Override
		protected void onPostExecute(Integer ret) {
			cancelProgressDialog();
			ptr.onRefreshComplete();
			String notice = null;
			// Success has no case, so a full load ends without a toast.
			switch (ret) {
			case RET_NET_ERROR:
				notice = "获取数据失败，请检查网络或稍后再试";
				break;
			case RET_NO_DATA:
				notice = "没有拳王榜信息";
				break;
			}
			if (notice != null) {
				Toast.makeText(context, notice, Toast.LENGTH_SHORT).show();
			}
		}
	}
}
