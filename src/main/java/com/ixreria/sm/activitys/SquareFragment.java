/*
 * Shows a message feed in a pull-to-refresh list, with a popup that filters it to all, system or
 * @-me messages. While the fragment is resumed, a Handler loop keeps starting GetMessageTask,
 * which asks the server for the newest sequence number and passes the range of unseen numbers to
 * GetMessageWithBETask. That task fetches each number through getMessageAnd2DB and appends the
 * results to list. A pull-down runs PullDownGetMessageTask, which fetches up to eleven numbers
 * below the first shown item and prepends them. The tasks share cSeq, isFirstIn and list, and list
 * is only changed in their UI-thread callbacks.
 */
package com.ixreria.sm.activitys;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.AsyncTask.Status;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.brisavo.R;
import com.cybelix.activitys.base.BaseActivity;
import com.cybelix.activitys.square.ComposeActivity;
import com.cybelix.adapter.SquareAdapter;
import com.cybelix.constant.Constant;
import com.cybelix.model.UserVO;
import com.cybelix.model.square.SMVO;
import com.cybelix.net.messages.square.GetMessageRequest;
import com.cybelix.net.messages.square.GetMessageResponse;
import com.cybelix.net.messages.square.GetSeqRequest;
import com.cybelix.net.messages.square.GetSeqResponse;
import com.cybelix.services.ConnectionService;
import com.ixreria.util.Log;

import java.util.ArrayList;
import java.util.List;

public class SquareFragment extends Fragment implements OnClickListener, OnTouchListener{

	private static final String TAG = "=====SquareFragment=====";
	/**
	 * Tag on every polling message, so stopGetHandler can drop pending ones with removeMessages.
	 */
	private static final int WHAT_GET = 1;
	private TextView btn_all, btn_sys, btn_at_me;
	private ImageView iv_all, iv_sys, iv_at;
	private LinearLayout ll_all, ll_sys, ll_at;

	/**
	 * These fields are static, so they are shared by all instances. isWindowShown outlives a
	 * recreated fragment; tab_sign goes back to TAB_ALL (1) in onCreateView.
	 */
	private static boolean isWindowShown = false;
	private static int tab_sign = SquareFragment.TAB_ALL;

	/**
	 * Application context set in onActivityCreated and used for the Toasts.
	 */
	private Context context;
	private ImageButton btn_back, btnNew;
	private PullToRefreshListView mPullDownView;
	private ListView lv;
	private FrameLayout flPd;
	private ImageView ivBottom;
	private ImageView ib_select_btn;
	private LinearLayout ll_title_middle;
	private SquareAdapter adapter;
	private List<SMVO> list;
	private PopupWindow popupWindow;
	private ListView atLv;
	private List<SMVO> atList;
	private SquareAdapter atAdapter;
	private GetMessageTask gmTask;
	/**
	 * Non-null while polling is active; stopGetHandler sets it to null, and the polling Runnable
	 * checks this before it reschedules itself.
	 */
	private Handler handler;
	private PullDownGetMessageTask pdTask;
	/** 是否是第一次进入 */
	private boolean isFirstIn = true;
	private GetMessageWithBETask beTask;
	/**
	 * Highest sequence number already requested; -1 means nothing is loaded yet, which makes
	 * GetMessageTask fetch the newest eleven numbers.
	 */
	private Long cSeq = -1l;
	/**
	 * True when the last visible row is within the final two items; onScroll sets it and a new
	 * pull-down task clears it.
	 */
	private boolean isToBottom = true;
	/**
	 * Tab currently shown; it starts at 0, so the first changeTab(TAB_ALL) call is not skipped as
	 * a repeat.
	 */
	private int cTabId;
	/** 不停止获取信息标识 */
	private boolean notStop = false;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.square_pd, null );
		mPullDownView = (PullToRefreshListView) v.findViewById(R.id.pull_to_refresh_listview);
		mPullDownView.setOnRefreshListener(new OnRefreshListener<ListView>(){

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Only one pull-down task runs at a time; a refresh that arrives while one is
				// running starts nothing.
				if(pdTask == null || pdTask.getStatus() != Status.RUNNING){
					pdTask = new PullDownGetMessageTask();
					pdTask.execute();
				}
			}
			
		});
		lv = mPullDownView.getRefreshableView();
		
		list = new ArrayList<SMVO>();
		adapter = new SquareAdapter(getActivity(), list);
		lv.setAdapter(adapter);

		// Separate list and adapter for the system and @-me tabs, so switching tabs leaves the
		// main list's contents alone.
		atLv =(ListView) v.findViewById(R.id.lv_atList);
		atList = new ArrayList<SMVO>();
		atAdapter = new SquareAdapter(getActivity(), atList);
		atLv.setAdapter(atAdapter);

		btn_back = (ImageButton) v.findViewById(R.id.btn_back);
		btn_back.setOnClickListener(this);
		// The back button toggles the BaseActivity menu, so it is hidden unless sliding-menu mode
		// is on.
		if(!Constant.isSlidingMenu){
			btn_back.setVisibility(View.GONE);
		}
		
		btnNew = (ImageButton) v.findViewById(R.id.btn_new);
		btnNew.setOnClickListener(this);
		flPd = (FrameLayout) v.findViewById(R.id.fl_pd);
		ivBottom = (ImageView) v.findViewById(R.id.iv_bottom);
		ivBottomGone();
		ivBottom.setOnClickListener(this);
		
		ib_select_btn = (ImageView) v.findViewById(R.id.ib_select_btn);
		ll_title_middle = (LinearLayout) v.findViewById(R.id.ll_title_middle);
		ll_title_middle.setOnClickListener(this);
		// tab_sign is static, so it is reset here; changeTab with isClear true fills list with the
		// ten recent messages from SMVO and scrolls to the end.
		tab_sign = TAB_ALL;
		changeTab(TAB_ALL,true);
		
		//全部滑动完就隐藏下拉，有新信息就显示下拉并变色
		lv.setOnScrollListener(new OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

				// When scrolling stops, the arrow is hidden at the bottom and shown plain
				// elsewhere.
				if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
					if (isToBottom) {
						ivBottomGone();
					} else {
						ivBottomVisible(false);
					}
				}
				
				
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				Log.d(TAG, "firstVisibleItem[%d], visibleItemCount[%d], totalItemCount[%d]", firstVisibleItem, visibleItemCount, totalItemCount);
				// Example: totalItemCount 20, firstVisibleItem 12, visibleItemCount 7 gives last
				// visible index 18, which is at least 18, so isToBottom is true.
				if(totalItemCount > 0 && (firstVisibleItem + visibleItemCount - 1) >= totalItemCount - 2){
					isToBottom = true;
				}else{
					isToBottom = false;
				}
				
				Log.d(TAG, "scroll isToBottom = %b", isToBottom);
				
			}
		});
		
		return v;
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		context = getActivity().getApplicationContext();
	}

	/**
	 * Also resets the image to down1, so the next time the arrow appears it starts plain.
	 */
	private void ivBottomGone(){
		ivBottom.setVisibility(View.GONE);
		ivBottom.setImageResource(R.drawable.down1);
	}
	/**
	 * isNew true selects down2, the highlighted arrow used when messages arrive while the list is
	 * away from the bottom.
	 */
	private void ivBottomVisible(Boolean isNew){
		ivBottom.setVisibility(View.VISIBLE);
		if (isNew) {
			ivBottom.setImageResource(R.drawable.down2);
		}else{
			ivBottom.setImageResource(R.drawable.down1);
		}
	}
	@Override
	public void onResume() {
		super.onResume();
		// Unless the user is coming back from ComposeActivity, polling restarts from scratch:
		// isFirstIn and cSeq = -1 make the next range clear list and reload the newest messages.
		// notStop is cleared afterwards, so it skips only one pause/resume pair.
		if(!notStop){
			isFirstIn = true;
			cSeq = -1l;
			startGetHandler();
		}
		notStop = false;
	}
	@Override
	public void onPause() {
		super.onPause();
		// Polling keeps running while ComposeActivity is open.
		if(!notStop)
			stopGetHandler();
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// stopGetHandler dereferences handler, so it is skipped when onPause has already stopped
		// polling.
		if(handler != null)
			stopGetHandler();
	}
	private void lvToPosition(final int position){
		// Posted so the selection runs after the list has taken in the adapter change.
		lv.post(new Runnable() {
			@Override
			public void run() {
				 lv.setSelection(position);
			}
		});
	}
	/**
	 * The Runnable is the message callback, so sending the message runs it on this Handler's
	 * thread. It starts GetMessageTask unless one is already running, then reposts itself under
	 * WHAT_GET after Constant.SQUARE_GET_INTERVAL. The loop ends once handler is null.
	 */
	private void startGetHandler() {
		if(handler == null){
			handler = new Handler();
		}
		Message msg = Message.obtain(handler, new Runnable() {

			@Override
			public void run() {
				if(handler != null){
					boolean isRun = false;
					if(SquareFragment.this.gmTask != null && SquareFragment.this.gmTask.getStatus() == Status.RUNNING){
						isRun = true;
					}
					
					if(!isRun){
						SquareFragment.this.gmTask = new GetMessageTask();
						SquareFragment.this.gmTask.execute();
					}
					Message msg = Message.obtain(handler, this);
					msg.what = WHAT_GET;
					handler.sendMessageDelayed(msg, Constant.SQUARE_GET_INTERVAL);
				}
			}
		});
		msg.what = WHAT_GET;
		handler.sendMessage(msg);
	}
	/**
	 * Drops pending polls and nulls handler so a callback that is already running does not
	 * reschedule. It cancels the poll and pull-down tasks and ends the refresh indicator.
	 */
	private void stopGetHandler() {
		handler.removeMessages(WHAT_GET);
		handler = null;
		if(gmTask != null && gmTask.getStatus() == Status.RUNNING){
			gmTask.cancel(true);
		}
		if(pdTask != null && pdTask.getStatus() == Status.RUNNING){
			pdTask.cancel(true);
		}
		mPullDownView.onRefreshComplete();
		
	}

	private class GetMessageTask extends AsyncTask<Void, Void, GetSeqResponse>{

		@Override
		protected GetSeqResponse doInBackground(Void... arg0) {
			//如果有在向后获取的任务则不获取最大SEQ
			if(beTask == null || beTask.getStatus() != Status.RUNNING){
				GetSeqRequest seqReq = new GetSeqRequest();
				// A null response leaves onPostExecute with nothing to do; the next poll tries
				// again.
				return (GetSeqResponse) ConnectionService.sendNoLogicMessage(seqReq);
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(GetSeqResponse resp) {
			if(resp != null){
				long bSeq;
				long eSeq;
				synchronized (cSeq) {
					// Nothing new when the server's newest number is not above cSeq.
					if(cSeq >= resp.getSeq())
						return;
					
					//表示第一次进入
					if(cSeq == -1l){
						// Example: on first entry with server seq 50, cSeq becomes 50 and numbers
						// 40 to 50 are fetched.
						cSeq = resp.getSeq();
						bSeq = cSeq - 10l;
						eSeq = cSeq; 
					}else{
						// Example: with cSeq 50 and server seq 55, numbers 51 to 55 are fetched
						// and cSeq moves to 55 at once, so the next poll does not ask for them
						// again.
						bSeq = cSeq + 1;
						eSeq = resp.getSeq();
						cSeq = eSeq;
					}
					
				}
				// The lowest number requested is 1; for example, server seq 5 on first entry gives
				// -5, which becomes 1 to 5.
				if (bSeq <= 0)
					bSeq = 1;
				
				if(bSeq <= eSeq){
					// A new range fetch starts only if no range fetch is running.
					if(beTask == null || beTask.getStatus() != Status.RUNNING){
						beTask = new GetMessageWithBETask();
						beTask.execute(bSeq, eSeq);
					}
				}
					
			}
		}
	}
	
	private class PullDownGetMessageTask extends AsyncTask<Void, SMVO, Integer>{
		private static final int RET_NET_ERROR = 1;
		private static final int RET_SUC = 2;
		private static final int RET_CANCELLED = 3;
		private static final int RET_NO_RUN = 4;
		private List<SMVO> myList = new ArrayList<SMVO>();
		private int cIndex;
		
		/**
		 * Runs on the UI thread inside onRefresh and records the first visible row, so the list
		 * can return to it after prepending.
		 */
		public PullDownGetMessageTask() {
			isToBottom = false;
			cIndex = lv.getFirstVisiblePosition();
		}
		@Override
		protected Integer doInBackground(Void... params) {
			Log.d(TAG, "pdTask begin");
			// Older messages load only in the All tab, and only when list already has a first item
			// to count down from.
			if(cTabId != TAB_ALL || list == null || list.size() == 0)
				return RET_NO_RUN;
			
			// Example: the first shown message has seq 30, so numbers 29 down to 19 are fetched.
			long eSeq = list.get(0).getSeq() - 1;
			long bSeq = eSeq - 10;
			if (bSeq <= 0)
				bSeq = 1;
			
			if(bSeq <= eSeq){
				Log.d(TAG, "bSeq=[%d], eSeq=[%d]", bSeq, eSeq);
				// Numbers are read in descending order and each is inserted at the front of
				// myList, so myList ends ascending, e.g. 19 to 29, in the same order as list.
				for (long i = eSeq; i >= bSeq; i--) {
					if(isCancelled())
						return RET_CANCELLED;
					
					Log.d(TAG, "read seq = [%d]", i);
					
					// A null result, from a missing message or a failed request, is skipped and
					// the loop moves on.
					SMVO vo = getMessageAnd2DB(i);
					
					if (vo != null) {
						// Sender and @-user details are fetched in the background before the
						// message is published.
						UserVO.getUserFromNet(vo.getFromName(), true);
						for (String s : vo.getAtNames()) {
							UserVO.getUserFromNet(s, false);
						}

						publishProgress(vo);
					}
					
				}
				
			}else{
				return RET_NO_RUN;
			}
			
			


			return RET_SUC;
		}
		
		@Override
		protected void onProgressUpdate(SMVO... values) {
			SMVO vo = values[0];
			myList.add(0, vo);
			// Counts each prepended item so the old first row keeps its place; e.g. first visible
			// 0 plus 11 messages selects row 11.
			cIndex++;
		}
		@Override
		protected void onPostExecute(Integer ret) {
			// Ends the refresh indicator before the cancel check, so it also stops when the task
			// is cancelled.
			mPullDownView.onRefreshComplete();
			if(isCancelled())
				return;
			switch (ret) {
			case RET_NET_ERROR:
				Toast.makeText(context, "获取信息失败", Toast.LENGTH_SHORT).show();
				break;

			case RET_SUC:
				synchronized (list) {
					list.addAll(0, myList);
					adapter.notifyDataSetChanged();
				}
				Log.d(TAG, "cIndex=[%d]", cIndex);
				lvToPosition(cIndex);
				break;
			default:
				break;
			}
		}
		@Override
		protected void onCancelled() {
			mPullDownView.onRefreshComplete();
		}
	}
	private class GetMessageWithBETask extends AsyncTask<Long, SMVO, Integer>{
		private static final int RET_NET_ERROR = 1;
		private static final int RET_SUC = 2;
		private static final int RET_CANCELLED = 3;
		private boolean isClear = false;
		private boolean isFirstToBottom = false;
		
		List<SMVO> myList = new ArrayList<SMVO>();
		
		/**
		 * Runs on the UI thread and decides whether to clear and scroll. On first entry it
		 * replaces the recent items loaded by changeTab and scrolls to the end. Later ranges
		 * scroll to the end only when the last visible position is greater than list.size().
		 * isFirstIn is cleared so only one range clears.
		 */
		public GetMessageWithBETask() {
			Log.d(TAG, "lv.getLastVisiblePosition()=[%d], list.size()=[%d]", lv.getLastVisiblePosition(), list.size());
			
			if(isFirstIn){
				isFirstToBottom = true;
				isClear = true;
			}else if(lv.getLastVisiblePosition() > list.size()){
				isFirstToBottom = true;
			}else{
				isFirstToBottom = false;
			}
			
			isFirstIn = false;
			
			Log.d(TAG, "isFirstToBottom = %b", isFirstToBottom);
		}
		@Override
		protected Integer doInBackground(Long... params) {
			long bSeq = params[0];
			long eSeq = params[1];
			
			Log.d(TAG, "bSeq=[%d], eSeq=[%d]", bSeq, eSeq);
			
			// Ascending order, so appending myList keeps list in sequence order.
			for (long i = bSeq; i <= eSeq; i++) {
				if(isCancelled())
					return RET_CANCELLED;
				
				Log.d(TAG, "read seq = [%d]", i);
				
				SMVO vo = getMessageAnd2DB(i);
				
				if(vo != null){
					UserVO.getUserFromNet(vo.getFromName(), true);
					for(String s : vo.getAtNames()){
						UserVO.getUserFromNet(s, false);
					}
					
					publishProgress(vo);
					try {
						// Pauses 100 ms after each message it finds; an interrupt is only printed
						// and the loop goes on.
						Thread.sleep(100);
					} catch (InterruptedException e1) {
						e1.printStackTrace();
					}
				}
			}
			
			return RET_SUC;
		}
		
		@Override
		protected void onProgressUpdate(SMVO... values) {
			SMVO vo = values[0];
			myList.add(vo);
			// Turns the arrow to the new-message image only while it is already showing, that is,
			// while the list is away from the bottom.
			if(ivBottom.getVisibility() == View.VISIBLE)
				ivBottomVisible(true);
		}
		
		@Override
		protected void onPostExecute(Integer ret) {
			if(isCancelled())
				return;
			switch (ret) {
			case RET_NET_ERROR:
				Toast.makeText(context, "获取信息失败", Toast.LENGTH_SHORT).show();
				break;

			case RET_SUC:
				synchronized (list) {
					// On success the collected messages are appended in one step, after clearing
					// first if this range is the first one since resume.
					if(isClear) list.clear();
					list.addAll(myList);
					adapter.notifyDataSetChanged();
				}
				Log.d(TAG, "isFirstToBottom = %b", isFirstToBottom);
				if(isFirstToBottom){
					lvToPosition(list.size() - 1);
				}
				break;
			}
		}
		
		@Override
		protected void onCancelled() {
		}
	}
	
	/**
	 * 获取一个信息并且如果有@信息全部从网络获取
	 * @param seq 要获取信息的编号
	 * @return 获取成功返回信息，失败返回null
	 */
	private SMVO getMessageAnd2DB(long seq) {
		SMVO vo = null;
		GetMessageRequest req = new GetMessageRequest(seq);

		GetMessageResponse resp = (GetMessageResponse) ConnectionService
				.sendNoLogicMessage(req);

		// A null response waits one second and returns null, so the caller's loop goes on to the
		// next number after a pause. RET_NONE returns null with no wait.
		if (resp == null) {
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		} else if (resp.getRet() != GetMessageResponse.RET_NONE) {

			vo = new SMVO();
			vo.setFromName(resp.getFromUser());
			vo.setContent(resp.getContent());
			vo.setSeq(resp.getSeq());
			vo.setStime(resp.getTime() + "");
			vo.setType(resp.getType());
			vo.setAtNames(resp.getAtUsers());
			// 图片信息
			if(vo.getType() == SMVO.TYPE_USER_PIC){
				vo.setPicPath(ConnectionService.genPicPath());
			}
			
			// When SMVO.add returns an object, that object is returned instead of the one built
			// here.
			SMVO nVO = SMVO.add(vo);
			if(nVO != null)
				vo = nVO;
		}
		
		return vo;
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.btn_new) {
			// Set before ComposeActivity starts, so onPause and onResume keep polling and keep
			// cSeq.
			notStop = true;
			Intent intent = new Intent(getActivity(), ComposeActivity.class);
			startActivity(intent);
		} else if (id == R.id.iv_bottom) {
			// Jumps to the newest message and hides the arrow.
			lvToPosition(list.size() - 1);
			ivBottomGone();
		} else if (id == R.id.btn_back) {
			((BaseActivity) getActivity()).toggle();
		} else if (id == R.id.ll_title_middle) {
			// isWindowShown is static; the first click switches the title icon to its checked
			// image, and the popup is shown on every click.
			if (!isWindowShown) {
				isWindowShown = true;
				ib_select_btn
						.setImageResource(R.drawable.sm_title_bar_pd_check);
			}
			showPullDownBox();
		}
	}
	/**
	 * Highlights the popup row that matches tab_sign; it uses the views that showPullDownBox has
	 * just found, so it must run after them.
	 */
	public void topWindowSign() {
		if (tab_sign == TAB_ALL) {
			iv_all.setImageResource(R.drawable.pop_at_all_l);
			btn_all.setTextColor(getResources().getColor(R.color.sm_greenblue));
			ll_all.setBackgroundResource(R.drawable.sm_pd_box_select_bg);
		} else if (tab_sign == TAB_SYS) {
			iv_sys.setImageResource(R.drawable.pop_at_sys_l);
			btn_sys.setTextColor(getResources().getColor(R.color.sm_greenblue));
			ll_sys.setBackgroundResource(R.drawable.sm_pd_box_select_bg);
		} else if (tab_sign == TAB_AT) {
			iv_at.setImageResource(R.drawable.pop_at_me_l);
			btn_at_me.setTextColor(getResources().getColor(R.color.sm_greenblue));
			ll_at.setBackgroundResource(R.drawable.sm_pd_box_select_bg);
		}
	}
	/**
	 * Inflates a new content view each time and rebinds the row fields to it, while the
	 * PopupWindow is created once and reused through setContentView.
	 */
	public void showPullDownBox() {

		LayoutInflater layout = (LayoutInflater) getActivity()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		View v = layout.inflate(R.layout.sm_square_pupopwindow, null);

		btn_all = ( TextView) v.findViewById(R.id. btn_all);
		btn_sys = ( TextView) v.findViewById(R.id. btn_sys);
		btn_at_me = ( TextView) v.findViewById(R.id. btn_at_me);

		iv_all = (ImageView) v.findViewById(R.id.iv_all);
		iv_sys = (ImageView) v.findViewById(R.id.iv_sys);
		iv_at = (ImageView) v.findViewById(R.id.iv_at);
		ll_all = (LinearLayout) v.findViewById(R.id.ll_all);
		ll_sys = (LinearLayout) v.findViewById(R.id.ll_sys);
		ll_at = (LinearLayout) v.findViewById(R.id.ll_at);

		if (popupWindow == null) {
			popupWindow = new PopupWindow(v, ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT, true);

			popupWindow.setAnimationStyle( android.R.style.Animation_Dialog);
			popupWindow.setBackgroundDrawable(new BitmapDrawable());
		}

		popupWindow.setWidth(getResources().getDimensionPixelSize(R.dimen.mark_popupwindow_width));
		popupWindow.setHeight(getResources().getDimensionPixelSize(R.dimen.mark_popupwindow_height));
		popupWindow.setContentView(v);
		// Closing the popup by any path resets the title icon.
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {

				if (isWindowShown) {
					isWindowShown = false;
					ib_select_btn.setImageResource(R.drawable.sm_title_bar_pd_uncheck);
				}
			}
		});

		// The popup's y offset is 1.5 times the title area's bottom; e.g. a bottom of 48 px gives
		// 72.
		popupWindow.showAtLocation(
				(View) getView().findViewById(R.id.ll_square), Gravity.TOP, 0, 3*ll_title_middle.getBottom()/2);

		topWindowSign();

		ll_all.setOnClickListener( new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each row records the tab, switches without reloading list, and closes the popup.
				tab_sign = TAB_ALL;
				changeTab(TAB_ALL, false);
				popupWindow.dismiss();
			}
		});
		ll_sys.setOnClickListener( new OnClickListener() {

			@Override
			public void onClick(View v) {
				tab_sign = TAB_SYS;
				changeTab(TAB_SYS, false);
				popupWindow.dismiss();
			}
		});
		ll_at.setOnClickListener( new OnClickListener() {

			@Override
			public void onClick(View v) {
				tab_sign = TAB_AT;
				changeTab(TAB_AT, false);
				popupWindow.dismiss();
			}
		});

	}

	/**
	 * A repeat of the current tab does nothing. All shows the pull-down list and, only when
	 * isClear is true, reloads ten recent messages in reverse of the order SMVO returns them.
	 * System and @-me refill atList every time and show a Toast when it is empty.
	 */
	private void changeTab(int tabId, boolean isClear){
		if(cTabId == tabId)	return;
		
		cTabId = tabId;
		switch (tabId) {
		case TAB_ALL:
			flPd.setVisibility(View.VISIBLE);
			atLv.setVisibility(View.GONE);
			if(isClear){
				List<SMVO> rList = SMVO.getRecentList(10);
				synchronized (list) {
					list.clear();
					for(int i = rList.size() - 1;i >= 0;i--){
						list.add(rList.get(i));
					}
					adapter.notifyDataSetChanged();
				}
				lvToPosition(list.size()-1);
			}
			break;
		case TAB_SYS:
			atList.clear();
			flPd.setVisibility(View.GONE);
			atLv.setVisibility(View.VISIBLE);
			atList.addAll(SMVO.getSysList());
			atAdapter.notifyDataSetChanged();
			if (atList.size() == 0) {
				Toast.makeText(context, "没有符合条件的信息", Toast.LENGTH_SHORT)
						.show();
			}
			break;
		case TAB_AT:
			atList.clear();
			flPd.setVisibility(View.GONE);
			atLv.setVisibility(View.VISIBLE);

			// The @-me filter matches the signed-in user's name from ConnectionService.myInfo().
			atList.addAll(SMVO.getAtList(ConnectionService.myInfo().getName()));
			atAdapter.notifyDataSetChanged();
			if (atList.size() == 0) {
				Toast.makeText(context, "没有符合条件的信息", Toast.LENGTH_SHORT)
						.show();
			}
			break;
		}
	}
	/**
	 * Tab ids start at 1, so the default cTabId of 0 matches none of them.
	 */
	private static final int TAB_ALL = 1;
	private static final int TAB_SYS = 2;
	private static final int TAB_AT = 3;
	/**
	 * On ACTION_DOWN it clears the popup flag and resets the icon; it returns true for every
	 * action, so every event it receives is consumed.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			Toast.makeText(context, "touch", Toast.LENGTH_SHORT).show();
			if(isWindowShown){
				isWindowShown = false;
				ib_select_btn.setImageResource(R.drawable.sm_title_bar_pd_uncheck);
			}
			break;

		default:
			break;
		}
		return true;
	}
}
