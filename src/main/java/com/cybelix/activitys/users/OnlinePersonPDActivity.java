/*
 * Lists online users in pages of perPage with a PullDownView that handles both pull-to-refresh and
 * load-more. GetOnlineTask puts every user it receives into allList. The first page is copied into
 * currentList, which the adapter shows, as soon as ten have arrived, or at the end if fewer
 * arrive. onMore copies the next page of up to ten from allList; once everything is shown it
 * starts a fresh query instead. sendFinish reports completion to the PullDownView, as a finished
 * refresh or a finished load depending on its refreshing flag.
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
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.brisavo.R;
import com.cybelix.activitys.base.BaseActivity;
import com.cybelix.adapter.OnlinePersonAdapter;
import com.cybelix.model.UserInfoVO;
import com.cybelix.model.UserVO;
import com.cybelix.net.messages.GetOnlineRequest;
import com.cybelix.net.messages.GetOnlineResponse;
import com.cybelix.services.ConnectionService;
import com.cybelix.task.TaskService;
import com.ixreria.bitmapfun.util.ImageCache;
import com.ixreria.bitmapfun.util.ImageFetcher;
import com.ixreria.util.Log;
import com.ixreria.util.widget.PullDownView;
import com.ixreria.util.widget.ScrollOverListView;

import java.util.ArrayList;
import java.util.List;

public class OnlinePersonPDActivity extends BaseActivity implements
		PullDownView.OnPullDownListener {
	
	private static final String TAG = "=====OnlinePersonPDActivity=====";
	/**
	 * Page size for both the first page and each onMore step.
	 */
	private static final int perPage = 10;

	private ScrollOverListView lv;
	private Context context;
	private List<UserVO> currentList = null;
	/**
	 * Every user received so far; currentList holds the part of it that is shown, always a prefix
	 * of allList.
	 */
	private List<UserVO> allList = null;
	
	private PullDownView mPullDownView;
	private OnlinePersonAdapter infoAdapter = null;
	private Button btn_filter;
	private Button btn_back;
	private PopupWindow window = null;
	/**
	 * 获取缩略图使用
	 */
	public static ImageFetcher mImageFetcher;

	// 查询的性别：1 男，2 女
	private int querySex = 2;

	// 异步加载类
	private class GetOnlineTask extends AsyncTask<Integer, UserVO, Integer> {

		private static final int RET_NONE = 1;
		private static final int RET_SUC = 2;
		private static final int RET_FAIL = 3;
		private static final int RET_CANCEL = 4;
		
		/**
		 * Runs on the thread that creates the task, the UI thread in onRefresh, so both lists are
		 * emptied and the old rows vanish before the new query starts.
		 */
		public GetOnlineTask() {
		    super();
		    currentList.clear();
		    allList.clear();
		    infoAdapter.notifyDataSetChanged();
        }

		@Override
		protected Integer doInBackground(Integer... params) {
			int sex = params[0];
			// 请求在线用户列表
			GetOnlineRequest goReq = new GetOnlineRequest();
			goReq.setSex(sex);
			GetOnlineResponse goResp = (GetOnlineResponse) ConnectionService
					.sendNoLogicMessage(goReq);
	        if (goResp == null) {
	            return RET_FAIL;
	        }
	        
	        TaskService.getInstance(context).doTask(TaskService.TASK_ID_ONLINE, OnlinePersonPDActivity.this);
			
			List<String> list = goResp.getList();
			Log.d(TAG, "online persone size = " + list.size());
			if (list.size() == 0) {
				return RET_NONE;
			}
			for (String name : list) {
				if (isCancelled()) {
					return RET_CANCEL;
				}
				Log.d(TAG, "near person[name=" + name + "]");

				// Every returned name is published; this loop applies no sex filter of its own.
				UserVO current = UserVO.getUserFromNet(name, false);
				Log.d(TAG, "user isUpdate=[%b]", current.isUpdated());

				publishProgress(current);

				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					Log.e(TAG, "GOTask sleep e=" + e.toString());
				}
			}

			return RET_SUC;
		}

		@Override
		protected void onProgressUpdate(UserVO... values) {
			if (!isCancelled()) {
			    allList.add(values[0]);
			    // Fires once per query, when the tenth user arrives: all ten are shown and the
			    // refresh is marked done. Users from the eleventh on stay only in allList until
			    // onMore.
			    if (allList.size() == perPage) {
	                currentList.addAll(allList);
                    infoAdapter.notifyDataSetChanged();
                    sendFinish();
			    }
			}
		}

		@Override
		protected void onPostExecute(Integer ret) {
			switch (ret) {
			case RET_NONE:
				sendFinish();
				Toast.makeText(context, "没有符合条件的用户", Toast.LENGTH_SHORT)
						.show();
				break;
			case RET_FAIL:
			    sendFinish();
				Toast.makeText(context, "查询失败，请稍后再试！", Toast.LENGTH_SHORT)
						.show();
				break;
			case RET_SUC:
		        // With fewer than ten users the first page was never copied, so all are shown now;
		        // seven users means seven rows. With ten or more, the page and the finish signal
		        // were already sent.
		        if (allList.size() < perPage) {
                    currentList.addAll(allList);
                    infoAdapter.notifyDataSetChanged();
                    sendFinish();
		        }
				break;
			case RET_CANCEL:
				currentList.clear();
		        allList.clear();
                sendFinish();
				break;
			}
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			currentList.clear();
			infoAdapter.notifyDataSetChanged();
			allList.clear();
		}
		
	    /**
	     * mIsRefreshing tells a pull-down refresh apart from a load triggered at the bottom of the
	     * list.
	     */
	    private void sendFinish() {
	        if (mPullDownView.mIsRefreshing) {
                mPullDownView.notifyDidRefresh();
            } else {
                mPullDownView.notifyDidLoad();
            }
        }
		
	}

	private GetOnlineTask goTask;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.online_person_pd);

		context = OnlinePersonPDActivity.this.getApplicationContext();

		ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(this,
				ConnectionService.getPicCache());
		// Memory cache limited to 5% of app memory.
		cacheParams.setMemCacheSizePercent(0.05f);

		mImageFetcher = new ImageFetcher(this, 200);
		mImageFetcher.setLoadingImage(R.drawable.default_head_2x);

		mImageFetcher.addImageCache(this.getSupportFragmentManager(),
				cacheParams);

		mPullDownView = (PullDownView) findViewById(R.id.pull_down_view);
        mPullDownView.setOnPullDownListener(this);
        
		// 获取数据列表
		currentList = new ArrayList<UserVO>();
		allList = new ArrayList<UserVO>();

		// 初始化listview
		lv = (ScrollOverListView) this.findViewById(R.id.pd_list);
		mPullDownView.setListView(lv);
		lv.setAdapter(infoAdapter = new OnlinePersonAdapter(currentList, this));
		// 添加Item单击的监听
		lv.setOnItemClickListener(new MyItemClickListener());
		mPullDownView.enableAutoFetchMore(false, true, 1);
		
		// 返回按钮
		btn_back = (Button) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
	            finish();
	        }
		});

		// 筛选按钮
		btn_filter = (Button) findViewById(R.id.btn_filter);
		btn_filter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showBottomMenu();
			}
		});

		// Defaults to the opposite sex: male searches 2, female searches 1, and any other value
		// keeps 2 with the label unchanged.
		int mySex = ConnectionService.myInfo().getUserInfo().getSex();
		querySex = 2;
		switch (mySex) {
		case UserInfoVO.SEX_MALE:
			querySex = 2;
			btn_filter.setText("筛选 ♀");
			break;
		case UserInfoVO.SEX_FEMALE:
			querySex = 1;
			btn_filter.setText("筛选 ♂");
			break;
		default:
		    break;
		}

	    // Starts the first query directly rather than waiting for a pull gesture.
	    onRefresh();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	private void showBottomMenu() {
		LayoutInflater inflater = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(R.layout.online_popmenu, null);

		Button btn_boy = (Button) v.findViewById(R.id.btn_boy);
		Button btn_girl = (Button) v.findViewById(R.id.btn_girl);

		if (window == null) {
			window = new PopupWindow(v, ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT, true);
			window.setAnimationStyle(R.style.popuStyle);
			window.setBackgroundDrawable(new BitmapDrawable());
		}

		window.showAtLocation(
				(View) OnlinePersonPDActivity.this.findViewById(R.id.ll_online_person),
				Gravity.BOTTOM, 0, 0);

		btn_boy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				window.dismiss();
				btn_filter.setText("筛选 ♂");
				querySex = 1;
				// Asks the pull-down view to start a refresh for the newly chosen sex.
				mPullDownView.notifyToRefresh();
			}
		});
		btn_girl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				window.dismiss();
				btn_filter.setText("筛选 ♀");
				querySex = 2;
				mPullDownView.notifyToRefresh();
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (goTask != null && !goTask.isCancelled()) {
			goTask.cancel(true);
		}
		mImageFetcher.closeCache();
	}

    @Override
    public void onRefresh() {
        // The old task is cancelled before the lists are reset, so its pending updates are ignored
        // through the isCancelled check.
        if (goTask != null && !goTask.isCancelled()) {
            goTask.cancel(true);
        }
        
        allList.clear();
        goTask = new GetOnlineTask();
        goTask.execute(querySex);
    }

    @Override
    public void onMore() {
        // With 25 users loaded and 10 shown, indices 10–19 are added; the next call adds 20–24
        // because only 5 remain. Once sizes match, load-more is closed and a full refresh starts.
        int allSize = allList.size();
        int curSize = currentList.size();
        if (allSize == curSize) {
            mPullDownView.notifyDidMore();
            mPullDownView.notifyToRefresh();
            
        } else {
            if (allSize - curSize >= perPage) {
                for (int i = curSize; i < curSize + perPage; i++) {
                    currentList.add(allList.get(i));
                }
            } else {
                for (int i = curSize; i < allList.size(); i++) {
                    currentList.add(allList.get(i));
                }
            }
            
            infoAdapter.notifyDataSetChanged();
            mPullDownView.notifyDidMore();
        }
    }

	// 监听的单击类
	private final class MyItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The click position is used unchanged as the adapter index.
			int itemIndex = position;
			Intent intent = new Intent(OnlinePersonPDActivity.this,
					UserDetailActivity.class);
			intent.putExtra("com.brisavo.name",
					((UserVO) infoAdapter.getItem(itemIndex)).getName());
			startActivity(intent);
		}
	}

}
