/*
 * Shows the user's friend-circle feed: a list of news posts under a header with the user's round
 * photo and a square background, plus a list of unread comment reminders. Posts, reminders and the
 * background are read from UserNewsCommentManager, NewsRecVO and PPBgVO, and are refreshed on each
 * resume. The static activityHandler gets executers in onCreate for news, background, audio and
 * reminder events, so other code and worker threads can update the screen in place. The
 * PictureActivity hooks take a new background through crop, filter and a threaded upload, and
 * long-pressing a post offers copying or, for the user's own posts, a confirmed delete run in an
 * AsyncTask.
 */
package com.cybelix.activitys.users;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.text.ClipboardManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.brisavo.R;
import com.cybelix.HandlerMessage;
import com.cybelix.activitys.MainActivity;
import com.cybelix.activitys.base.BaseHandler;
import com.cybelix.activitys.base.PictureActivity;
import com.cybelix.adapter.FriendCircleListAdapter;
import com.cybelix.adapter.NewsRecAdapter;
import com.cybelix.constant.Constant;
import com.cybelix.model.CommentVO;
import com.cybelix.model.NewsRecVO;
import com.cybelix.model.NewsVO;
import com.cybelix.model.PPBgVO;
import com.cybelix.net.messages.DeleteNewsRequest;
import com.cybelix.net.messages.DeleteNewsResponse;
import com.cybelix.net.messages.SetBackgroundRequest;
import com.cybelix.net.messages.SetBackgroundResponse;
import com.cybelix.services.ConnectionService;
import com.cybelix.services.NotifyManager;
import com.cybelix.services.PictureService;
import com.cybelix.services.UserNewsCommentManager;
import com.ixreria.bitmapfun.util.RecyclingImageView;
import com.ixreria.sm.activitys.SMMainActivity;
import com.ixreria.util.Log;

import java.io.File;
import java.util.List;

public class FriendCircleActivity extends PictureActivity implements View.OnClickListener {
	private static final String TAG = "=====FriendCircleActivity=====";
	public static final String EXTRA_FRIENG_NAME = "com.friendCircle.name";
	
	/**
	 * Set true in onResume and false in onStop, so it stays true while the screen is paused but
	 * not yet stopped.
	 */
	public static boolean isAcitvityAlive = false;
	
	/**
	 * Worker threads post results through this static handler; ownHandler keeps the instance this
	 * activity created so onDestroy can tell whether a newer instance has replaced it.
	 */
	public static BaseHandler activityHandler;
	private BaseHandler ownHandler;
	
	
	private List<NewsVO> newsList;
	private List<NewsRecVO> recList;
	private FriendCircleListAdapter newsAdapter;
	private NewsRecAdapter recAdapter;
	
	
	private RecyclingImageView ib_head;
	private RecyclingImageView iv_head_bg;
	
	private LinearLayout llNotice;
	private TextView tvNotice;
	private TextView tvNoticeX;
	
	private LinearLayout llRec;
	private ListView lvRec;

	private View headView;
	private ListView lv_news;
	private ImageButton btn_back, btn_news;
	
	private Context context;
	private int lastItem = 0;
	/**
	 * When true, loadFriendCircle rebuilds the post list and adapter from storage; when false it
	 * only refreshes comment counts; the refresh message and a successful publish set it back to
	 * true.
	 */
	private boolean isFirstLoad = true;

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.friend_circle);
        // The application context is used for toasts, services and the clipboard, so those calls
        // do not hold on to this activity.
        context = this.getApplicationContext();
        init();
        
        
        //注册本activity需用的handler事件
        activityHandler = new BaseHandler();
        ownHandler = activityHandler;
        //新鲜事通讯handler
        activityHandler.addExecuter(HandlerMessage.TYPE_NEWS_NOTIFY, new BaseHandler.Executer() {
			@Override
			public void execute(int msgType, int msgStatus, Object msgObj) {
				switch(msgType){
				case HandlerMessage.TYPE_NEWS_NOTIFY:
					cancelProgressDialog();
					switch(msgStatus){
					// A pushed post goes to index 0 so it shows first, and the notice bar appears;
					// the ring plays only if the "isNotifyNews" setting is on, which defaults to
					// true.
					case HandlerMessage.STATUS_NEWS_NOTIFY_ADD:
						newsList.add(0, (NewsVO)msgObj);
						newsAdapter.notifyDataSetChanged();
						llNotice.setVisibility(View.VISIBLE);
						if (NotifyManager.getInstance(context).getIsNotify("isNotifyNews", true)) {
							NotifyManager.getInstance(context).notifyJustRing(Constant.DEFAULT_NOTIFY_ID);
						}
						break;
					case HandlerMessage.STATUS_NEWS_NOTIFY_DELETE:
						// Linear search by news id that removes only the first match; if no post
						// matches, the list is unchanged but the adapter is still notified.
						for (int i = 0; i < newsList.size(); i++) {
							String newsId = (String) msgObj;
							if (newsId.equals(newsList.get(i).getNewsId())) {
								newsList.remove(i);
								break;
							}
						}
						newsAdapter.notifyDataSetChanged();
						break;
					case HandlerMessage.STATUS_NEWS_NOTIFY_REFRESH:
						// Forcing a first load makes loadFriendCircle read the whole list again
						// instead of only updating counts.
						isFirstLoad = true;
						loadFriendCircle();
						break;
					}
					break;
				}
			}
		});
        
        activityHandler.addExecuter(HandlerMessage.TYPE_BG_SETTING, new BaseHandler.Executer() {
			@Override
			public void execute(int msgType, int msgStatus, Object msgObj) {
				switch(msgType){
				case HandlerMessage.TYPE_BG_SETTING:
					cancelProgressDialog();
					switch(msgStatus){
					case HandlerMessage.STATUS_BG_SETTING_SUC:
						String uri = (String) msgObj;
						// On success msgObj is the local path of the uploaded picture; it is shown
						// at once and stored as the user's background so later loads of the header
						// use it.
						iv_head_bg.setImageBitmap(PictureService.getPicByUri(uri));
						PPBgVO.updateUserBg(new PPBgVO(ConnectionService.myInfo().getName(), uri));
						Toast.makeText(context, "背景设置成功!", Toast.LENGTH_SHORT).show();
						break;
					case HandlerMessage.STATUS_BG_SETTING_NOTICE:
						String result = (String) msgObj;
						Toast.makeText(context, result, Toast.LENGTH_SHORT).show();
						break;
					}
					break;
				}
			}
		});
        
        activityHandler.addExecuter(HandlerMessage.TYPE_AUDIO_PLAY, new BaseHandler.Executer() {
			@Override
			public void execute(int msgType, int msgStatus, Object msgObj) {
				switch(msgType){
				case HandlerMessage.TYPE_AUDIO_PLAY:
					switch (msgStatus) {
					case HandlerMessage.STATUS_AUDIO_PLAY_DONE:
						// Clears the adapter's playing marker so the rows redraw without the
						// playing state once playback ends.
						FriendCircleListAdapter.clearAudioPlayingStatus();
						newsAdapter.notifyDataSetChanged();
						break;
					default:
						Log.d(TAG, "wrong msgStatus=" + msgStatus);
						break;
					}
					break;
				}
			}
		});
        //有评论的handler
        activityHandler.addExecuter(HandlerMessage.TYPE_REC_DELETE, new BaseHandler.Executer() {
			@Override
			public void execute(int msgType, int msgStatus, Object msgObj) {
				switch(msgType){
				case HandlerMessage.TYPE_REC_DELETE:
					// msgObj is an index into recList; the reminder is removed from memory and
					// from storage, and a null object skips removal but still rebuilds the list.
					if (msgObj != null) {
						int index = (Integer) msgObj;
						NewsRecVO vo = recList.remove(index);
						NewsRecVO.deleteRecById(ConnectionService.myInfo().getName(), vo.getPid());
					}
					initRecList();
					break;
				}
			}
		});
        
	}
	@Override 
	public void onResume(){
		super.onResume();
		isAcitvityAlive = true;
		
		// Opening the feed clears the news and comment notifications and deletes the stored
		// reminders before initRecList reads them back below.
		NotifyManager.getInstance(context).clearNewsNotify();	//清除评论动态通知
		NotifyManager.getInstance(context).clearCommentNotify();
		NewsRecVO.deleteALLNewsRec(ConnectionService.myInfo().getName()); //清除评论信息提示
		
		loadFriendCircle();
		initRecList();
	}
	@Override  
	protected void onPause() {  
		super.onPause();  
	}  
	@Override
	public void onDestroy(){
		super.onDestroy();
		// The static handler is only replaced if it is still this instance's; a newer instance's
		// handler is kept, and otherwise a fresh BaseHandler with none of these executers takes
		// its place.
		if (activityHandler == ownHandler) {
			activityHandler = new BaseHandler();
		}
		ownHandler = null;
	}
	@Override
	public void onStop() {
		super.onStop();
		isAcitvityAlive = false;
	}
	public void init(){
		headView = LayoutInflater.from(this).inflate(
				R.layout.user_space_headview, null);
		iv_head_bg = (RecyclingImageView) headView.findViewById(R.id.iv_head_bg);
		// The background is made square at screen width, read from whichever main activity
		// Constant.isSlidingMenu selects.
		if (Constant.isSlidingMenu) {
			iv_head_bg.getLayoutParams().width = SMMainActivity.screenWidth;
			iv_head_bg.getLayoutParams().height = SMMainActivity.screenWidth;
		} else {
			iv_head_bg.getLayoutParams().width = MainActivity.screenWidth;
			iv_head_bg.getLayoutParams().height = MainActivity.screenWidth;
		}
		ib_head = (RecyclingImageView) headView.findViewById(R.id.ib_head);
		ib_head.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(FriendCircleActivity.this, UserSpaceActivity.class);
				intent.putExtra("com.userspace.name", ConnectionService.myInfo().getUserInfo().getName());
				startActivity(intent);
			}
		});
		iv_head_bg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectPicture("选择背景");
			}
		});
		btn_back = (ImageButton) findViewById(R.id.btn_back);
		btn_news = (ImageButton) findViewById(R.id.btn_news);
		lv_news = (ListView)findViewById(R.id.lv_news);
		// The header is added before any adapter is set, as older Android versions require; it
		// takes list position 0, so a row at position p maps to newsList index p - 1.
		lv_news.addHeaderView(headView);
		lv_news.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					final int position, long id) {
				// Returning false for the header means no menu opens and the long press is not
				// consumed.
				if (position == 0) {	//头部视图
					return false;
				}
				final NewsVO news = newsList.get(position - 1);
				String[] ops;
				// The length of ops decides which choices exist, so which == 1 (delete) can only
				// occur for the user's own posts.
				if (!news.getName().equals(ConnectionService.myInfo().getName())) { //不是自己的帖子
					ops = new String[] {"复制文本内容"};
				}else{	//自己的
					ops = new String[] {"复制文本内容", "删除动态"};
				}
				AlertDialog.Builder aBuilder = new AlertDialog.Builder(FriendCircleActivity.this);
				aBuilder.setTitle("操作");
				aBuilder.setItems(ops, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case 0:	//复制文本内容
							// Audio posts have no text to copy, so choosing copy on them does
							// nothing.
							if (news.getNewsType() != NewsVO.NEWS_TYPE_AUDIO) {	//音频不能复制
								ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
								cmb.setText(news.getNewsContent());
							}
							break;
						case 1:	//删除动态
							AlertDialog.Builder aBuilder = new AlertDialog.Builder(FriendCircleActivity.this);
							aBuilder.setTitle("删除动态");
							aBuilder.setMessage("您确定要删除此动态吗？");
							aBuilder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which) {
									setProgressDialog("删除动态", "正在删除动态...", true);
									new AsyncTask<Void, Void, Integer>() {
										private static final int RET_SUC = 1;
										private static final int RET_FAIL = 2;
										
										@Override
										protected Integer doInBackground(Void... params) {
											DeleteNewsRequest req = new DeleteNewsRequest();
											req.setNewsId(news.getNewsId());
											// A null response counts as failure; any other
											// response is treated as success, and the local copy
											// of the post is deleted in the background.
											DeleteNewsResponse resp = (DeleteNewsResponse) ConnectionService.sendNoLogicMessage(req);
											if (resp == null) {
												return RET_FAIL;
											}else{
												UserNewsCommentManager.deleteNews(news.getNewsId());
												return RET_SUC;
											}
										}
										@Override
										protected void onPostExecute(Integer ret) {
											cancelProgressDialog();
											switch (ret) {
											case RET_SUC:
												// Removes the item that was long-pressed.
												newsList.remove(news);
												newsAdapter.notifyDataSetChanged();
												Toast.makeText(context, "删除成功，您的信息将在两分钟后正式删除！", Toast.LENGTH_SHORT).show();
												break;
											case RET_FAIL:
												Toast.makeText(context, "删除失败，请稍候再试！", Toast.LENGTH_SHORT).show();
												break;
											}
										}
										
									}.execute();
								}
							});
							aBuilder.setNegativeButton("取消", null);
							aBuilder.create().show();
							break;
						}
					}
				});
				aBuilder.create().show();
				return true;
			}
		});
		btn_news.setOnClickListener(this);
		btn_back.setOnClickListener(this);
		llNotice = (LinearLayout)findViewById(R.id.llNewsNotice);
		llNotice.setVisibility(View.GONE);
		tvNotice  = (TextView)findViewById(R.id.tvNewsNotice);
		tvNotice.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Position 1 is the first post just below the header, where new posts are
				// inserted.
				lv_news.setSelection(1);
				llNotice.setVisibility(View.GONE);
			}
		});
		tvNoticeX = (TextView)findViewById(R.id.tvNoticeX);
		tvNoticeX.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				llNotice.setVisibility(View.GONE);
			}
		});
		lvRec = (ListView)findViewById(R.id.lv_rec);
		llRec = (LinearLayout)findViewById(R.id.ll_rec);
	}
	
	private void initRecList() {
		// Each call reads the reminders again and builds a new adapter; the panel is made visible
		// even when the list is empty.
		recList = NewsRecVO.getCommentsRecList(ConnectionService.myInfo().getName());
		llRec.setVisibility(View.VISIBLE);
		recAdapter = new NewsRecAdapter(context, recList);
		lvRec.setAdapter(recAdapter);
		lvRec.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Tapping a reminder uses it up: it is removed from memory and storage, then its
				// comment is looked up by pid to open that news item's comments.
				NewsRecVO rec = recList.remove(position);
				NewsRecVO.deleteRecById(ConnectionService.myInfo().getName(), rec.getPid());
				recAdapter.notifyDataSetChanged();
				
				CommentVO comment = CommentVO.getComment(rec.getPid());
				
				Intent intent = new Intent(context, AllCommentsActivity.class);
				intent.putExtra("com.news.newsId", comment.getNewsId());
				intent.putExtra("com.news.isFormNet", false);
				startActivity(intent);
			}
		});
	}
	
	private void loadFriendCircle(){
		// The header photo and background are refreshed on every call, whatever isFirstLoad is; a
		// null or empty stored uri falls back to cover1.
		ib_head.setImageBitmap(ConnectionService.myInfo().getUserInfo().getRoundPhoto());
		String picUri = PPBgVO.getBgUri(ConnectionService.myInfo().getName());
		if (picUri != null && ! picUri.equals("")) {
			iv_head_bg.setImageBitmap(PictureService.getPicByUri(picUri));
		}else{
			iv_head_bg.setImageResource(R.drawable.cover1);
		}
		if (!isFirstLoad) {
			// Comment counts are read from storage for each post, and the adapter is notified once
			// per post inside the loop.
			for (NewsVO news : newsList) {
				int commentCount = UserNewsCommentManager.getCommentCount(ConnectionService.myInfo().getName(), news.getNewsId());
				news.setCommentCount(commentCount);
				newsAdapter.notifyDataSetChanged();
			}
			
		}else{
			// A full load replaces both the list and the adapter, scrolls to the top and attaches
			// the item click listener, which is only set here.
			newsList = UserNewsCommentManager.getNewsList(ConnectionService.myInfo().getName());
			newsAdapter = new FriendCircleListAdapter(newsList, this);
			lv_news.setAdapter(newsAdapter);
			lv_news.setSelection(0);
			lv_news.setOnItemClickListener(onItemClickListener);
			isFirstLoad = false;
		}
		
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case PublishNewsActivity.REQUEST_CODE:
			// A successful publish forces a full reload so the new post appears.
			if (resultCode == PublishNewsActivity.RESULT_OK) {
				isFirstLoad = true;
				loadFriendCircle();
			}
			break;
		}
		
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
            if (position == 0) {
                return;
            }
            // Lets the list take focus before the row's child views when a row is clicked.
            parent.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
            Intent intent = new Intent(context, AllCommentsActivity.class);
            intent.putExtra("com.news.newsId", newsList.get(position - 1).getNewsId());
			intent.putExtra("com.news.isFormNet", false);
			startActivity(intent);
		}
	};
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_news:
			Intent intent = new Intent(this, PublishNewsActivity.class);
			startActivityForResult(intent, PublishNewsActivity.REQUEST_CODE);
			break;
		}
		
	}
	@Override
	protected void onPhotograph() {
		// The crop writes to a new temporary path at the circle background size; currentPic is the
		// photo file the base class holds.
		tmpPic = ConnectionService.genPhotoPathTmp();
		PictureService.startPhotoZoom(Uri.fromFile(currentPic), Constant.PP_CIRCLE_BG_WIDTH, Constant.PP_CIRCLE_BG_HEIGHT, this, tmpPic);
		
	}
	@Override
	protected void onPhotoGallery(Uri uri) {
		// Gallery picks go through the same crop as camera shots, starting from the picked uri.
		tmpPic = ConnectionService.genPhotoPathTmp();
		PictureService.startPhotoZoom(uri, Constant.PP_CIRCLE_BG_WIDTH, Constant.PP_CIRCLE_BG_HEIGHT, this, tmpPic);
		
	}
	@Override
	protected void onPhotoFilter(final String savePath) {
		//将临时生成的图像文件删除
		if (tmpPic != null && ! tmpPic.equals("")) {
			new File(tmpPic).delete();
		}
		setProgressDialog("设置背景", "正在设置背景", true);
		// The upload runs off the main thread, and its result goes back through the static
		// activityHandler so the TYPE_BG_SETTING executer can close the progress dialog.
		new Thread() {
			@Override
			public void run() {
				SetBackgroundRequest req = new SetBackgroundRequest();
				req.setPic(PictureService.picUri2bytes(savePath));
				SetBackgroundResponse resp = (SetBackgroundResponse) ConnectionService.sendNoLogicMessage(req);
				HandlerMessage hMsg = new HandlerMessage(HandlerMessage.TYPE_BG_SETTING);
				Message toHandler = activityHandler.obtainMessage();
				// A null response sends a failure notice to show as a toast; otherwise savePath is
				// sent so the executer can show and store the new background.
				if (resp == null) {
					hMsg.setMessageStatus(HandlerMessage.STATUS_BG_SETTING_NOTICE);
					hMsg.setObj("背景设置失败，请稍候再试！");
					toHandler.obj = hMsg;
					activityHandler.sendMessage(toHandler);
				}else{
					hMsg.setMessageStatus(HandlerMessage.STATUS_BG_SETTING_SUC);
					hMsg.setObj(savePath);
					toHandler.obj = hMsg;
					activityHandler.sendMessage(toHandler);
				}
			};
		}.start();
		
	}
	@Override
	protected void onPhotoResoult(Bitmap bitmap) {
		// The cropped bitmap is saved to a new photo path, and the filter reads from and writes to
		// that same path.
		String picUri = ConnectionService.genPhotoPath();
		PictureService.pic2File(bitmap, picUri);
		PictureService.startFilter(picUri, this, picUri);
		
	}
}
