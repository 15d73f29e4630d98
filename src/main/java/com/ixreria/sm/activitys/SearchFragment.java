/*
 * Shows a pull-to-refresh list of either online or nearby users, filtered by sex, and opens a
 * user's detail screen when a row is tapped. A refresh on the online tab starts GetOnlineTask at
 * once. A refresh on the nearby tab first requests a location, and the TYPE_LOCATION handler
 * starts the task once coordinates arrive. The task streams users into allList, and only the first
 * page of perPage users is copied into cList, the list the adapter shows. onMore then copies
 * further pages from allList. The static filterIndex is chosen from the title popup and read by
 * both request types.
 */
package com.ixreria.sm.activitys;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.brisavo.R;
import com.cybelix.HandlerMessage;
import com.cybelix.activitys.base.BaseActivity;
import com.cybelix.activitys.base.BaseHandler;
import com.cybelix.activitys.users.UserDetailActivity;
import com.cybelix.adapter.SearchAdapter;
import com.cybelix.constant.Constant;
import com.cybelix.model.UserInfoVO;
import com.cybelix.model.UserVO;
import com.cybelix.net.messages.GetNearPersonRequest;
import com.cybelix.net.messages.GetNearPersonResponse;
import com.cybelix.net.messages.GetOnlineRequest;
import com.cybelix.net.messages.GetOnlineResponse;
import com.cybelix.services.ConnectionService;
import com.cybelix.services.LOCBaidu;
import com.cybelix.task.TaskService;
import com.ixreria.util.Log;
import com.ixreria.util.widget.PullDownView;
import com.ixreria.util.widget.ScrollOverListView;

import java.util.ArrayList;
import java.util.List;

public class SearchFragment extends Fragment implements PullDownView.OnPullDownListener, View.OnClickListener
{
	private static final String TAG = "=====SearchFragment=====";
	/**
	 * These values go straight into the sex field of both request types, so they must match what
	 * the server expects.
	 */
	public static final int FILTER_MALE = 1;
	public static final int FILTER_FEMALE = 2;
	public static final int FILTER_BOTH = 3;
	
    /**
     * The tab index selects the branch in onRefresh, in doInBackground and in the popup setup; the
     * default 0 makes the online tab active first.
     */
    public static final int TAB_INDEX_ONLINE = 0;
    public static final int TAB_INDEX_NEARBY = 1;
    
    //在线和附近
    private ImageView btnOnline=null;
    
    private ImageButton btn_back; // 返回按钮
    
    private ImageView btnNear=null;

    /**
     * Static, so it is shared by every instance of this fragment, but onCreateView resets it from
     * the user's own sex each time a view is built.
     */
    private static int filterIndex;
    private int tabIndex;
	
    /**
     * Page size used both to show the first page while results stream in and to step onMore
     * through allList.
     */
    private static final int perPage=10;
    
	//底部listView
    private PullDownView mPullDownView;
    private ScrollOverListView lv;    
    private SearchAdapter adapter;
    
    /**
     * Rows currently shown; the adapter holds this exact list, so it is cleared and filled in
     * place rather than replaced.
     */
    private List<UserVO> cList;
    /**
     * Every user received from the current query; cList is always a prefix of it.
     */
    private List<UserVO> allList;
    
    /**
     * Latest task; onCancelled compares against it so a superseded task cannot clear a newer
     * task's lists.
     */
    private GetOnlineTask goTask;
    private BaseHandler myHandler;
    
    private LOCBaidu loc;
    /**
     * Set when onPause stops a location request that has not yet answered, so onResume can start a
     * fresh one.
     */
    private boolean locPending;
    /**
     * Coordinates in millionths of a degree, as sent in GetNearPersonRequest.
     */
    private int longitude;
    private int latitude;
    
    ////////////////popUpWindow
    // 窗口点开标志 
	private static boolean isWindowShown = false;
	// 下拉按钮 ib 
	private ImageView ib_select_btn;
	// 搜索框中部 按钮
	private LinearLayout ll_title_middle;
	// 窗口对象
	private PopupWindow popupWindow;
	
	private LinearLayout ll_all;
	private LinearLayout ll_boy;
	private LinearLayout ll_girl;
	private TextView btn_all;
	private TextView btn_boy;
	private TextView btn_girl;
	private ImageView iv_all;
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
    	// The list starts empty, and the onRefresh call at the end fills it for the default online
    	// tab.
    	View v = inflater.inflate(R.layout.search, null);

    	mPullDownView = (PullDownView) v.findViewById(R.id.pull_down_view);
    	mPullDownView.setOnPullDownListener(this);
    	
    	//ListView初始化
   	 	cList = new ArrayList<UserVO>();
   	 	allList = new ArrayList<UserVO>();
		lv = (ScrollOverListView) v.findViewById(R.id.pd_list);
		mPullDownView.setListView(lv); 
		adapter = new SearchAdapter(cList, getActivity());
		lv.setAdapter(adapter);  
		lv.setOnItemClickListener(new MyItemClickListener());
		mPullDownView.enableAutoFetchMore(false, true, 1);
		//按钮初始化
		btnOnline=(ImageView)v.findViewById(R.id.btn_online);
		btnOnline.setOnClickListener(this);
		btnNear=(ImageView)v.findViewById(R.id.btn_near);
		btnNear.setOnClickListener(this);

		///////////////////////////////////////////////////////title_back
		btn_back = (ImageButton) v.findViewById(R.id.btn_back);
		btn_back.setOnClickListener(this);
		///////////////////////////////////////// 标题搜索框中部按钮
		ib_select_btn = (ImageView) v.findViewById(R.id.ib_select_btn);
		ll_title_middle = (LinearLayout) v.findViewById(R.id.ll_title_middle);
		ll_title_middle.setOnClickListener(this);
		
		// Initial icons match the default tabIndex of TAB_INDEX_ONLINE.
		btnNear.setImageResource(R.drawable.nearby_uncheck);
		btnOnline.setImageResource(R.drawable.online_check);
		
		//当前筛选条件
		initFilterIndex();
		//////////////////////myHandler
		myHandler = new BaseHandler();
		// 8: 定位结果消息
		myHandler.addExecuter(HandlerMessage.TYPE_LOCATION,new BaseHandler.Executer() 
		{
			public void execute(int msgType,int msgStatus, Object msgObj) 
			{
				// A null loc means onPause or a later refresh already dropped this request, so a
				// late location result is ignored and starts no query.
				if(msgType==HandlerMessage.TYPE_LOCATION&&loc!=null) 
				{
					loc.stopLoc();
					loc = null;
					BDLocation location = (BDLocation) msgObj;
					// The cast truncates toward zero, for example 121.5 degrees becomes 121500000.
					longitude = (int) (location.getLongitude() * 1E6);
					latitude = (int) (location.getLatitude() * 1E6);
					startTask();
				}
			}
		});
		
    	onRefresh();
        //返回视图
    	return v;
    }
	
	private void initFilterIndex()
	{
		int mySex = ConnectionService.myInfo().getUserInfo().getSex();
		// A user whose sex matches neither constant sees both sexes; male users get female results
		// and female users get male results.
		filterIndex = FILTER_FEMALE;
		switch(mySex)
		{
		case UserInfoVO.SEX_MALE:
			filterIndex = FILTER_FEMALE;
			break;
		case UserInfoVO.SEX_FEMALE:
			filterIndex = FILTER_MALE;
			break;
		default:
			filterIndex = FILTER_BOTH;
			break;
		}
	}
	
	public void onActivityCreated(Bundle savedInstanceState)
	{		
		super.onActivityCreated(savedInstanceState);
	}
    
	@Override
	public void onPause()
	{
		super.onPause();
		// Stopping the location request here keeps a result from arriving while paused, and
		// locPending remembers to retry.
		if (loc != null)
		{
			loc.stopLoc();
			loc = null;
			locPending = true;
		}
	}
    
	@Override
    public void onResume()
    {
    	super.onResume();	
    	// Only a request that was interrupted is restarted, and its result reaches the same
    	// TYPE_LOCATION executer.
    	if (locPending)
    	{
    		locPending = false;
    		loc = new LOCBaidu(this.getActivity().getApplicationContext(), myHandler, null);
    	}
    }
	

	@Override
	public void onDestroy()
	{	
		super.onDestroy();	
		// Cancelling stops the background loop at its next isCancelled check and keeps stale
		// progress out of the lists.
		if (goTask != null)
		{
			goTask.cancel(true);
		}
	}
	
	@Override
	public void onClick(View v) 
	{
		switch (v.getId())
		{
			case R.id.ll_title_middle:
				// 设置中间图片
				if (!isWindowShown)
				{
					isWindowShown = true;
					ib_select_btn.setImageResource(R.drawable.sm_title_bar_pd_check);
				}
				// The popup is rebuilt on every tap, so its highlighted option always reflects the
				// current filterIndex.
				showPullDownBox();
				break;
			case R.id.btn_back:
				// In sliding-menu mode the back button opens the menu through the hosting
				// BaseActivity instead of closing the screen.
				if(!Constant.isSlidingMenu)
				{
					getActivity().finish();
				}
				else
				{
					((BaseActivity)getActivity()).toggle();
				}
			break;
			case R.id.btn_online:
				// Tapping the already selected tab does nothing, so the list is not reloaded
				// needlessly.
				if (tabIndex != TAB_INDEX_ONLINE)
				{	
					tabIndex = TAB_INDEX_ONLINE;
					btnNear.setImageResource(R.drawable.nearby_uncheck);
					btnOnline.setImageResource(R.drawable.online_check);
					mPullDownView.notifyToRefresh();
				}
				break;
			case R.id.btn_near:
				if (tabIndex != TAB_INDEX_NEARBY)
				{	
					tabIndex = TAB_INDEX_NEARBY;
					btnNear.setImageResource(R.drawable.nearby_check);
					btnOnline.setImageResource(R.drawable.online_uncheck);
					mPullDownView.notifyToRefresh();
				}
			break;
		}
	}

	//刷新
	public void onRefresh() 
	{
		// Nearby needs coordinates first, so only the location request is made here; startTask
		// runs later from the TYPE_LOCATION executer.
		switch(tabIndex)
		{
		case TAB_INDEX_ONLINE:
			startTask();
			break;
		case TAB_INDEX_NEARBY:
			if (loc != null)
			{
				loc.stopLoc();
			}
			// Any earlier request is stopped and replaced, so only the newest location result
			// passes the loc null check.
			loc = new LOCBaidu(this.getActivity().getApplicationContext(), myHandler, null);
			break;
		}
	}
	
	//启动任务
    private void startTask()
    {
    	// A running task is cancelled before a new one starts, so two tasks never feed allList at
    	// the same time.
    	if(goTask != null && goTask.getStatus()== AsyncTask.Status.RUNNING) 
    	{ 
    		goTask.cancel(true); 
    	}
    	allList.clear();
    	// The constructor clears both lists and refreshes the adapter, so this must run on the
    	// main thread.
    	goTask = new GetOnlineTask();
    	goTask.execute();		
    }
		
	//加载更多
	public void onMore() 
	{
		// Example with 25 users in allList: the first call copies indexes 10 to 19, the second
		// copies 20 to 24, and the third finds both sizes equal and starts a fresh query.
		int allSize = allList.size();
		int curSize = cList.size();
		if(allSize == curSize)
		{
			mPullDownView.notifyDidMore();
			mPullDownView.notifyToRefresh();
		}
		else
		{
			if(allSize - curSize >= perPage)
			{
				for(int i = curSize; i < curSize + perPage;i++)
					cList.add(allList.get(i));
			}
			else
			{
				for(int i = curSize; i < allList.size();i++)
					cList.add(allList.get(i));
			}
			
			adapter.notifyDataSetChanged();
			mPullDownView.notifyDidMore();
		}
	}
	
	/*
	 	获取在线或附近用户，更新显示用户信息
	 */
	private class GetOnlineTask extends AsyncTask<Integer, UserVO, Integer> 
	{
		/**
		 * Result codes that tell onPostExecute which message and list update to apply.
		 */
		private static final int RET_NONE = 1;
		private static final int RET_SUC = 2;
		private static final int RET_FAIL = 3;
		private static final int RET_CANCEL = 4;
		
		public GetOnlineTask()
		{
			cList.clear();
			allList.clear();
			adapter.notifyDataSetChanged();
		}
		@Override
		protected Integer doInBackground(Integer... params) 
		{
			switch(tabIndex)
			{
			case TAB_INDEX_ONLINE:
			{
				
				// The online query is never sent with FILTER_BOTH unless the user's own sex is
				// neither male nor female, because initFilterIndex restores the derived filter.
				if(SearchFragment.filterIndex == SearchFragment.FILTER_BOTH)
				{						
					initFilterIndex();
				}
				//联网查询
				GetOnlineRequest goReq = new GetOnlineRequest();
				goReq.setSex(filterIndex);
				// A null response is the only failure case checked here, and it leads to the
				// failure toast.
				GetOnlineResponse goResp = (GetOnlineResponse)ConnectionService.sendNoLogicMessage(goReq);
				if(goResp == null)
					return RET_FAIL;
				
				TaskService.getInstance(getActivity()).doTask(TaskService.TASK_ID_ONLINE, getActivity());
				
				//获得用户
				List<String> list = goResp.getList();
				if(list == null || list.size() == 0)
					return RET_NONE;
				//publish ui
				for(String name:list)
				{
					// Checking between users lets cancel stop the loop early instead of fetching
					// every remaining profile.
					if(isCancelled())
						return RET_CANCEL;
					
					UserVO user = UserVO.getUserFromNet(name, true);
					publishProgress(user);					
					try
					{
						// Each user's profile is fetched one at a time, with a 100 ms pause after
						// each before the next is published.
						Thread.sleep(100);
					} 
					catch (InterruptedException e) 
					{
						Log.e(TAG, "GOTask sleep e="+e.toString());
					}
				}
				break;
			}
			case TAB_INDEX_NEARBY:
			{
				GetNearPersonRequest req = new GetNearPersonRequest();
				req.setLongitude(longitude);
				req.setLatitude(latitude);
				req.setSex(filterIndex);
				GetNearPersonResponse resp = ConnectionService.getNearPerson(req);
				if (resp == null)
				{
					return RET_FAIL;
				}
				TaskService.getInstance(getActivity()).doTask(TaskService.TASK_ID_NEAR, getActivity());
				List<GetNearPersonResponse.NearPerson> nList = resp.getList();
				// An empty nearby list falls through to RET_SUC with nothing added, unlike the
				// online branch, which returns RET_NONE.
				for (GetNearPersonResponse.NearPerson np : nList)
				{
					if (isCancelled())
					{
						return RET_CANCEL;
					}
					UserVO user = UserVO.getUserFromNet(np.getName(), true);
					user.getUserInfo().setDistance(np.getDistance());
					publishProgress(user);
					try
					{
						Thread.sleep(100);
					} 
					catch (InterruptedException e) 
					{
						Log.e(TAG, "GOTask sleep e=" + e.toString());
					}
				}
				break;
			}
			}
			
			return RET_SUC;
		}

		@Override
		protected void onProgressUpdate(UserVO... values) 
		{
			if(isCancelled())
				return;
			
			// A progress update posted before cancellation can still arrive afterwards, and the
			// isCancelled check above keeps it out of the shared list.
			allList.add(values[0]);
			// The first page is shown as soon as exactly perPage users arrive; users after that
			// stay in allList until onMore copies them.
			if(allList.size() == perPage)
			{
				cList.addAll(allList);
				adapter.notifyDataSetChanged();		
				sendFinish();
			}
		}

		protected void onPostExecute(Integer ret)
		{
			switch(ret)
			{
			case RET_NONE:
				sendFinish();
				Toast.makeText(getActivity(), "没有符合条件的用户", Toast.LENGTH_SHORT).show();
				break;
			case RET_SUC:
				// With fewer than perPage results, the page was never shown during progress, so
				// all of them are shown here; with perPage or more, the first page is already
				// visible.
				if(allList.size() < perPage)
				{
					cList.addAll(allList);
					adapter.notifyDataSetChanged();	
					sendFinish();
				}
				break;
			case RET_FAIL:
				sendFinish();
				Toast.makeText(getActivity(), "查询失败，请稍后再试！", Toast.LENGTH_SHORT).show();
				break;
			// Partial results are dropped and the pull-down indicator is still ended so the view
			// does not stay in a loading state.
			case RET_CANCEL:
				cList.clear();
				allList.clear();
				sendFinish();
				break;
			}
		}		
		
		@Override
		protected void onCancelled()
		{
			super.onCancelled();
			// startTask reassigns goTask right after cancelling, so this callback, which arrives
			// later, would otherwise wipe the new task's lists.
			if (goTask != this)
				return;
			cList.clear();
			adapter.notifyDataSetChanged();
			allList.clear();
		}
		
		private void sendFinish()
		{
			// Ends whichever indicator is active, the pull-to-refresh one or the load-more one.
			if(mPullDownView.mIsRefreshing)
				mPullDownView.notifyDidRefresh();
			else
				mPullDownView.notifyDidLoad();
		}
    }
		
	/* 
	 	列表项单击事件监听器
	 */
	private final class MyItemClickListener implements AdapterView.OnItemClickListener
	{
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
		{
			Intent intent = new Intent(getActivity(), UserDetailActivity.class);		
    		// The detail screen reads the user name under this extra key.
    		intent.putExtra("com.brisavo.name", ((UserVO)adapter.getItem(position)).getName());
			startActivity(intent);
		}
	}
	
	/********************* 窗口下拉时，设置中间按钮的显示 */
	public void topWindowSign() 
	{
		// Only the option matching the current filter is recoloured; the layout's defaults mark
		// the others as unselected.
		if (filterIndex == FILTER_MALE)
		{
			btn_boy.setTextColor(getResources().getColor(R.color.sm_greenblue));
			ll_boy.setBackgroundResource(R.drawable.sm_pd_box_select_bg);
		}
		else if (filterIndex == FILTER_FEMALE)
		{
			btn_girl.setTextColor(getResources().getColor(R.color.sm_greenblue));
			ll_girl.setBackgroundResource(R.drawable.sm_pd_box_select_bg);

		}
		else if(filterIndex == FILTER_BOTH)
		{
			iv_all.setImageResource(R.drawable.pop_see_all_l);
			btn_all.setTextColor(getResources().getColor(R.color.sm_greenblue));
			ll_all.setBackgroundResource(R.drawable.sm_pd_box_select_bg);
		}
	}
	

	/********************** 自定义 窗口对象PopUpWindow */
	public void showPullDownBox() 
	{
		// Builds the filter popup, hides the "all" option's text and icon on the online tab, and
		// places the popup below the title at 1.5 times the title's bottom edge. Multiplying
		// before dividing keeps precision, so a bottom of 45 px gives an offset of 67 rather than
		// 45.
		LayoutInflater layoutInflater = (LayoutInflater) getActivity().getSystemService("layout_inflater");
		// 窗口轮廓布局
		View v = layoutInflater.inflate(R.layout.sm_search_pupopwindow, null);
		//全部
		btn_all = (TextView) v.findViewById(R.id.btn_all);
		//男女
		btn_boy = (TextView) v.findViewById(R.id.btn_boy);
		btn_girl = (TextView) v.findViewById(R.id.btn_girl);
		ll_boy = (LinearLayout) v.findViewById(R.id.ll_boy);
		ll_girl = (LinearLayout) v.findViewById(R.id.ll_girl);
		//图标按钮
		ll_all = (LinearLayout) v.findViewById(R.id.ll_all);
		iv_all = (ImageView) v.findViewById(R.id.iv_all);

		
		switch (tabIndex)
		{
		case TAB_INDEX_ONLINE:
			//隐藏全部控件
			btn_all.setVisibility(View.GONE);
			iv_all.setVisibility(View.GONE);
			break;
		case TAB_INDEX_NEARBY:
			btn_all.setVisibility(View.VISIBLE);
			// 显示
			break;
		}

		popupWindow = new PopupWindow(v, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		popupWindow.setAnimationStyle(android.R.style.Animation_Dialog);		
		// 设置窗口背景图为BitmapDrawable(空白),页面点击窗口外会消失
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		// These dimension values replace the MATCH_PARENT and WRAP_CONTENT sizes given to the
		// constructor.
		popupWindow.setWidth(getResources().getDimensionPixelSize(R.dimen.mark_popupwindow_width));
		popupWindow.setHeight(getResources().getDimensionPixelSize(R.dimen.mark_popupwindow_height));
		
		popupWindow.setContentView(v);
		// 设置PopUpWindow消失监听器！
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() 
		{
			@Override
			public void onDismiss() 
			{
				// Resets the static flag and the arrow icon however the popup closes, whether by
				// an option tap or a touch outside it.
				if (isWindowShown)
				{
					isWindowShown = false;
					ib_select_btn.setImageResource(R.drawable.sm_title_bar_pd_uncheck);
				}
			}
		});
		/************ 设置窗口显示位置 */
		popupWindow.showAtLocation((View) getView().findViewById(R.id.ll_search), Gravity.TOP, 0, ll_title_middle.getBottom() * 3/2 );
		/********************* 实现按钮加点击事件 */
		topWindowSign();

		// On the online tab this choice is undone by initFilterIndex when the task runs, unless
		// the user's own sex is unknown.
		ll_all.setOnClickListener(new View.OnClickListener() 
		{			
			@Override
			public void onClick(View v) 
			{
				popupWindow.dismiss();
				filterIndex = FILTER_BOTH;
				mPullDownView.notifyToRefresh();
			}
		});

		// Each option dismisses the popup before changing the filter and requesting a refresh, so
		// the next query uses the new value.
		ll_boy.setOnClickListener(new View.OnClickListener() 
		{			
			@Override
			public void onClick(View v) 
			{
				popupWindow.dismiss();			
				filterIndex = FILTER_MALE;
				mPullDownView.notifyToRefresh();
			}
		});
		
		// Chooses female users and reloads the current tab with that filter.
		ll_girl.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v) 
			{
				popupWindow.dismiss();
				filterIndex = FILTER_FEMALE;
				mPullDownView.notifyToRefresh();
				
			}
		});
	}
}
