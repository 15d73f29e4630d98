/*
 * Shows a pull-to-refresh list of online users of one sex, loaded in the background one user at a
 * time. onCreate sets up the image fetcher, the adapter over currentList and the default query
 * sex, then starts a refresh. The refreshing() callback cancels any running GetOnlineTask, clears
 * currentList and runs a new task with querySex. The task fetches the online names and loads each
 * unknown user's profile from the server. It skips users whose sex differs from the request and
 * publishes each match, so the UI thread appends it to currentList, the list the adapter shows.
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
import com.cybelix.net.messages.GetUserInfoByNameRequest;
import com.cybelix.net.messages.GetUserInfoByNameResponse;
import com.cybelix.services.ConnectionService;
import com.cybelix.task.TaskService;
import com.ixreria.bitmapfun.util.ImageCache;
import com.ixreria.bitmapfun.util.ImageFetcher;
import com.ixreria.util.Log;
import com.ixreria.util.widget.RefreshListView;

import java.util.ArrayList;
import java.util.List;

public class OnlinePersonActivity extends BaseActivity implements
		RefreshListView.RefreshListener {
	
	private static final String TAG = "=====OnlinePersonActivity=====";

	private RefreshListView lv;
	private Context context;
	private List<UserVO> currentList = null;
	private OnlinePersonAdapter infoAdapter = null;
	private Button btn_filter;
	private PopupWindow window = null;
	/**
	 * 获取缩略图使用
	 */
    public static ImageFetcher mImageFetcher;

    // 查询的性别：1 男，2 女
    private int querySex = 2;

	// 异步加载类
	private class GetOnlineTask extends AsyncTask<Integer, UserVO, Integer> {

		/**
		 * Result codes from doInBackground, handled in onPostExecute.
		 */
		private static final int RET_NONE = 1;
		private static final int RET_SUC = 2;
		private static final int RET_FAIL = 3;
		private static final int RET_CANCEL = 4;

        @Override
        protected Integer doInBackground(Integer... params) {
            // Supplied by refreshing() through execute(querySex).
            int sex = params[0];
        	// 请求在线用户列表
        	GetOnlineRequest goReq = new GetOnlineRequest();
        	goReq.setSex(sex);
        	GetOnlineResponse goResp = (GetOnlineResponse) ConnectionService
        			.sendNoLogicMessage(goReq);
        	// A null reply is treated as a failed request and reported with a toast in
        	// onPostExecute.
        	if (goResp == null) {
        		return RET_FAIL;
        	}
			List<String> list = goResp.getList();
			Log.d(TAG, "online persone size = " + list.size());
			if (list.size() == 0) {
				return RET_NONE;
			}
			for (String name : list) {
				// Checked once per name, so cancel(true) from refreshing() or onDestroy stops the
				// loop at the next user.
				if (isCancelled()) {
					return RET_CANCEL;
				}
				Log.d(TAG, "near person[name=" + name + "]");

				// 判断用户是否存在，存在不更新，否则更新
				
                UserVO current = null;
                // Only names not yet known cost a profile request; a known name is rebuilt below
                // without contacting the server.
                if (!UserVO.isNameExists(name)) {
                    // 从服务器请求用户信息
                    GetUserInfoByNameRequest req = new GetUserInfoByNameRequest();
                    req.setName(name);
                    GetUserInfoByNameResponse resp = ConnectionService.sendGetUserInfoByName(req);

                    // A missing reply or a user that does not exist is skipped after a one-second
                    // pause; with names a, b, c where b fails, the loop waits 1 s and goes on to
                    // c.
                    if (resp == null || resp.getRet() != GetUserInfoByNameResponse.RET_EXIST) {
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            // cancel(true) interrupts this thread, so a sleep can end here; the
                            // isCancelled check at the top of the next pass then ends the loop.
                            e.printStackTrace();
                        }
                        continue;
                    }

                    current = new UserVO(true, name);
                    current.getUserInfo().setNick(resp.getNick());
                    current.getUserInfo().setSex(resp.getSex());
                    current.getUserInfo().setAge(resp.getAge());
                    current.getUserInfo().setProvince(resp.getProvince());
                    current.getUserInfo().setCity(resp.getCity());
                    current.getUserInfo().setArea(resp.getArea());
                    current.getUserInfo().setMoney(resp.getMoney());
                    current.getUserInfo().setGlamour(resp.getGlamour());
                    current.setPengNum(resp.getPpNum());
                    current.getUserInfo().setSign(resp.getSign());
                    
                    Log.d(TAG, "user[" + name + "], sex[" + resp.getSex() + "], sexDesc[" +resp.getSexDesc()+"]");
                } else {
                    current = new UserVO(true, name);
                }

                // Sex filter: with querySex 2, a user whose sex is 1 is never published.
                if (sex != current.getUserInfo().getSex()) {
                    // 非请求的性别
                    continue;
                }
                
                // An empty local photo path gets a newly generated one; the photo URL is set from
                // the user's name every time.
                String photoPath = current.getUserInfo().getPhotoUri();
                if (photoPath == null || photoPath.equals("")) {
                    photoPath = ConnectionService.genPhotoPath();
                    current.getUserInfo().setPhotoUri(photoPath);
                }
                current.getUserInfo().setPhotoUrl(ConnectionService.getHeadPhotoUri(current.getName()));
                
				
				// Hands the user to onProgressUpdate on the UI thread, so currentList is only
				// changed on that thread.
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
        protected void onProgressUpdate(UserVO ... values) {
            // Drops updates that arrive after cancellation, so rows of an old query are not added
            // to a list that a newer refresh has cleared.
            if (!isCancelled()) {
                currentList.add(values[0]);
                infoAdapter.notifyDataSetChanged();
            }
        }

        @Override
		protected void onPostExecute(Integer ret) {
			// 刷新完成
			lv.sendMessage(RefreshListView.REFRESH_DONE);
			switch (ret) {
			case RET_NONE:
				Toast.makeText(context, "没有符合条件的用户", Toast.LENGTH_SHORT)
						.show();
				break;
			case RET_FAIL:
				Toast.makeText(context, "查询失败，请稍后再试！", Toast.LENGTH_SHORT)
						.show();
				break;
			case RET_SUC:
				break;
			case RET_CANCEL:
				currentList.clear();
				break;
			}
		}
		
		@Override
        protected void onCancelled() {
		    super.onCancelled();
		    // AsyncTask calls this instead of onPostExecute for a cancelled task, so the partly
		    // filled list is emptied here.
		    currentList.clear();
		    infoAdapter.notifyDataSetChanged();
		}
		
	}

	/**
	 * The running query; replaced on each refresh after the previous one is cancelled.
	 */
	private GetOnlineTask goTask;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.online_person);

		// Application context, used for the toasts the task shows after it finishes.
		context = OnlinePersonActivity.this.getApplicationContext();

        final int imageMaxWidth = 200;

        // The ImageFetcher takes care of loading images into our ImageView children asynchronously
        mImageFetcher = new ImageFetcher(this, imageMaxWidth);
        mImageFetcher.setLoadingImage(R.drawable.default_head_2x);
        ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(this, ConnectionService.getPicCache());
        cacheParams.setMemCacheSizePercent(0.05f); // Set memory cache to 5% of app memory
        
        mImageFetcher.addImageCache(this.getSupportFragmentManager(), cacheParams);
        
		// 获取数据列表
		currentList = new ArrayList<UserVO>();

		// 初始化listview
		lv = (RefreshListView) this.findViewById(R.id.lv_online);
		// 在该类中实现下拉刷新接口
		lv.setOnRefreshListener(this);
		// The adapter wraps currentList itself, so adding to that list and calling
		// notifyDataSetChanged is enough to show new rows.
		lv.setAdapter(infoAdapter = new OnlinePersonAdapter(currentList, this));
		lv.removeFootView();
		// 添加Item单击的监听
		lv.setOnItemClickListener(new MyItemClickListener());

		// 筛选按钮
        btn_filter = (Button) findViewById(R.id.btn_filter);
        btn_filter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showBottomMenu();
            }
        });
        
        // Defaults to the opposite sex: male searches 2, female searches 1, and any other value
        // keeps 2 with the button label unchanged.
        int mySex = ConnectionService.myInfo().getUserInfo().getSex();
        querySex = 2;
        switch (mySex) {
            case UserInfoVO.SEX_MALE:
                querySex = 2;
                btn_filter.setText("筛选(女)");
                break;
            case UserInfoVO.SEX_FEMALE:
                querySex = 1;
                btn_filter.setText("筛选(男)");
                break;
            default:
                break;
        }
        
		// 启动刷新任务 下拉刷新
		lv.sendMessage(RefreshListView.REFRESH_START);
		
		TaskService.getInstance(context).doTask(TaskService.TASK_ID_ONLINE, this);
	}

	@Override
	public void onPause() {
		super.onPause();
	}
	
	/**
	 * Shows the sex filter at the bottom of the screen; picking a sex sets querySex and the button
	 * label, then starts a new refresh.
	 */
	private void showBottomMenu() {
		LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(R.layout.online_popmenu, null);

		Button btn_boy = (Button) v.findViewById(R.id.btn_boy);
		Button btn_girl = (Button) v.findViewById(R.id.btn_girl);

		if (window == null) {
			window = new PopupWindow(v, ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT, true);
			window.setAnimationStyle(R.style.popuStyle);
			// A non-null background lets the focusable popup close when touched outside.
			window.setBackgroundDrawable(new BitmapDrawable());
		}

		window.showAtLocation((View) OnlinePersonActivity.this.findViewById(R.id.ll_online_person),
				Gravity.BOTTOM, 0, 0);

		btn_boy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				window.dismiss();
				btn_filter.setText("筛选(男)");
				querySex = 1;
				lv.sendMessage(RefreshListView.REFRESH_START);
			}
		});
		btn_girl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				window.dismiss();
				btn_filter.setText("筛选(女)");
				querySex = 2;
                lv.sendMessage(RefreshListView.REFRESH_START);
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
	    // Stops the background query so it does not keep updating the list after the activity is
	    // gone.
	    if (goTask != null && !goTask.isCancelled()) {
	        goTask.cancel(true);
	    }
	    mImageFetcher.closeCache();
	}

	// 监听的单击类
	private final class MyItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Position 0 is the pull-to-refresh row, so data rows are shifted by one: position 3
			// opens item 2. A refresh restarts only once the previous one has finished.
			if (position == 0) { // 下拉刷新的项
				// 工作状态中返回
				if (lv.isDoneRefresh()) {
					lv.sendMessage(RefreshListView.REFRESH_START);
				}
			} else {
			    int itemIndex = position - 1;
				Intent intent = new Intent(OnlinePersonActivity.this,
		                UserDetailActivity.class);
				intent.putExtra("com.brisavo.name",
				        ((UserVO) infoAdapter.getItem(itemIndex)).getName());
				startActivity(intent);
			}
		}
	}

	@Override
	public Object refreshing() {
	    // Cancelling before clearing keeps the old task from adding stale users; its
	    // onProgressUpdate checks isCancelled.
	    if (goTask != null && !goTask.isCancelled()) {
	        goTask.cancel(true);
	    }
		currentList.clear();
		goTask = new GetOnlineTask();
		goTask.execute(querySex);
		return null;
	}

	@Override
	public void refreshed(Object obj) {

	}

	@Override
	public void more() {

	}
}
