/*
 * Shows one user's space: a header with a cover image, round photo and nickname, above a list of
 * that user's news items. onCreate builds the views and registers three executers on this
 * instance's handler, and onResume makes that handler the static one before calling
 * loadFriendCircle. On a network load, a worker thread fetches the background, then the news
 * count, then each news id one at a time. It posts every result to the handler, which appends
 * items to newsList on the UI thread. After a load that finds at least one item, later resumes
 * only refresh comment counts. A long press offers copying the text and, in the viewer's own
 * space, deleting the item through an AsyncTask.
 */
package com.cybelix.activitys.users;

import android.app.AlertDialog.Builder;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.text.ClipboardManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.brisavo.R;
import com.cybelix.HandlerMessage;
import com.cybelix.activitys.MainActivity;
import com.cybelix.activitys.base.BaseActivity;
import com.cybelix.activitys.base.BaseHandler;
import com.cybelix.activitys.base.BaseHandler.Executer;
import com.cybelix.activitys.setting.PersonalInfoActivity;
import com.cybelix.adapter.UserSpaceListAdapter;
import com.cybelix.constant.Constant;
import com.cybelix.model.CommentVO;
import com.cybelix.model.NewsVO;
import com.cybelix.model.UserVO;
import com.cybelix.net.messages.DeleteNewsRequest;
import com.cybelix.net.messages.DeleteNewsResponse;
import com.cybelix.net.messages.GetBackgroundRequest;
import com.cybelix.net.messages.GetBackgroundResponse;
import com.cybelix.net.messages.GetUserNewsIdRequest;
import com.cybelix.net.messages.GetUserNewsIdResponse;
import com.cybelix.net.messages.GetUserNewsLengthRequest;
import com.cybelix.net.messages.GetUserNewsLengthResponse;
import com.cybelix.services.ConnectionService;
import com.cybelix.services.HttpDownloader;
import com.cybelix.services.PictureService;
import com.cybelix.services.UserNewsCommentManager;
import com.ixreria.bitmapfun.util.RecyclingImageView;
import com.ixreria.sm.activitys.SMMainActivity;
import com.ixreria.util.Log;

import java.util.ArrayList;
import java.util.List;

public class UserSpaceActivity extends BaseActivity implements OnClickListener {
	//运行及调试
	private static final String TAG = "=====UserSpaceActivity=====";
	//Android基本组件
	private Context context;
	/**
	 * Static so other classes can post to it. Each new instance replaces it in onCreate and
	 * onResume and clears it in onDestroy while it is still its own.
	 */
	public static BaseHandler activityHandler;
	/**
	 * This instance's own handler, kept apart from the static field so onResume can reinstall it
	 * and onDestroy can check whether the static still points to it.
	 */
	private BaseHandler spaceHandler;
	//UI控件
	private ImageButton btn_back;
	/**
	 * headView is added to this list as a header, so list positions are shifted by one: position 0
	 * is the header and position n maps to newsList.get(n - 1).
	 */
	private ListView lv_mynews;
	private RecyclingImageView iv_head_bg;
	private RecyclingImageView ib_head;
	private TextView tvUserName;
	//UI数据
	private View headView;
	/**
	 * Replaced with a new list on each network load, and the adapter wraps this same list. Adds
	 * and removes happen on the UI thread, in the handler and in onPostExecute, followed by
	 * notifyDataSetChanged.
	 */
	private List<NewsVO> newsList;
	private UserSpaceListAdapter spaceAdapter;
	/**
	 * Stays true until a load finishes with a non-zero news count, so after a failed or empty load
	 * the next onResume loads from the network again. It is volatile because the loader thread
	 * writes it and the UI thread reads it.
	 */
	private volatile boolean isFromNet = true;
	/**
	 * Set before the loader thread starts and cleared at its end, so a second onResume during a
	 * load does nothing.
	 */
	private volatile boolean isLoading;
	//通信参数
	public static final String EXTRA_SPACE_NAME = "com.userspace.name";
	private UserVO spaceUser;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.user_space);
		context = getApplicationContext();
		// Built before init, because init reads this user's photo and nickname.
		spaceUser = new UserVO(true, getIntent().getStringExtra(
				EXTRA_SPACE_NAME));
		init();
		spaceHandler = new BaseHandler();
		activityHandler = spaceHandler;
		activityHandler.addExecuter(HandlerMessage.TYPE_NEWS_NOTIFY, new Executer() {
			
			@Override
			public void execute(int msgType, int msgStatus, Object msgObj) {
				if (msgType == HandlerMessage.TYPE_NEWS_NOTIFY) {
					// Every news message cancels the progress dialog, so the first item to arrive
					// dismisses it, as does a failure or the final end message.
					cancelProgressDialog();
					switch (msgStatus) {
					case HandlerMessage.STATUS_NEWS_NOTIFY_FROM_SELF_SUC:
						// The loader ends a successful load with a SUC message that carries no
						// object; that message only dismisses the dialog and adds nothing.
						if (msgObj != null) {
							newsList.add((NewsVO) msgObj);
							spaceAdapter.notifyDataSetChanged();
						}
						break;
					case HandlerMessage.STATUS_NEWS_NOTIFY_FROM_SELF_FAILED:
						Toast.makeText(context, (String) msgObj,
								Toast.LENGTH_SHORT).show();
						break;
					default:
						break;
					}
				}
			}
		});
		//获取背景图
		activityHandler.addExecuter(HandlerMessage.TYPE_BG_SETTING, new Executer() {
			@Override
			public void execute(int msgType, int msgStatus, Object msgObj) {
				if (msgType == HandlerMessage.TYPE_BG_SETTING)
					switch (msgStatus) {
					case HandlerMessage.STATUS_BG_SETTING_SUC:
						// msgObj is the local file path that the loader downloaded the background
						// picture to.
						iv_head_bg.setImageBitmap(PictureService.getPicByUri((String) msgObj));
						break;

					default:
						break;
					}
			}
		});

		activityHandler.addExecuter(HandlerMessage.TYPE_AUDIO_PLAY, new Executer() {
			public void execute(int msgType, int msgStatus, Object msgObj) {
				if (msgType == HandlerMessage.TYPE_AUDIO_PLAY) {
					switch (msgStatus) {
					case HandlerMessage.STATUS_AUDIO_PLAY_DONE:
						// Clears the adapter's static playing state, and the redraw then resets
						// the play indicators in the rows.
						UserSpaceListAdapter.clearAudioPlayingStatus();
						spaceAdapter.notifyDataSetChanged();
						break;
					default:
						Log.d(TAG, "wrong msgStatus=" + msgStatus);
					}
				}
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		// Another instance may have replaced the static handler while this one was in the
		// background, so it is restored here.
		activityHandler = spaceHandler;
		loadFriendCircle();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Drops queued messages so no executer runs against this destroyed activity's views.
		spaceHandler.removeCallbacksAndMessages(null);
		// Cleared only if no newer instance has installed its own handler.
		if (activityHandler == spaceHandler) {
			activityHandler = null;
		}
	}
	public void init() {
		btn_back = (ImageButton) findViewById(R.id.btn_back);
		lv_mynews = (ListView) findViewById(R.id.lv_mynews);
		// Inflated without a parent; it joins the list as a header further down.
		headView = LayoutInflater.from(UserSpaceActivity.this).inflate(
				R.layout.user_space_headview, null);
		iv_head_bg = (RecyclingImageView) headView
				.findViewById(R.id.iv_head_bg);
		ib_head = (RecyclingImageView) headView.findViewById(R.id.ib_head);
		ib_head.setImageBitmap(spaceUser.getUserInfo().getRoundPhoto());

		// The cover is made square, sized from the screen width of whichever main activity
		// Constant.isSlidingMenu selects.
		if (Constant.isSlidingMenu){
			iv_head_bg.getLayoutParams().width = SMMainActivity.screenWidth;
			iv_head_bg.getLayoutParams().height = SMMainActivity.screenWidth;
		}else{
			iv_head_bg.getLayoutParams().width = MainActivity.screenWidth;
			iv_head_bg.getLayoutParams().height = MainActivity.screenWidth;
		}
		// Default cover shown until a background arrives from the loader.
		iv_head_bg.setImageResource(R.drawable.cover1);

		ib_head.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Tapping the photo in your own space opens PersonalInfoActivity; for anyone else
				// it opens UserDetailActivity with their name. NEW_TASK is added because the start
				// goes through the application context.
				if (spaceUser.getName().equals(
						ConnectionService.myInfo().getUserInfo().getName())) {
					Intent intent = new Intent(context,
							PersonalInfoActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);
				} else {
					Intent intent = new Intent(context,
							UserDetailActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.putExtra("com.brisavo.name",
							spaceUser.getName());
					context.startActivity(intent);
				}
			}
		});
		tvUserName = (TextView) findViewById(R.id.tv_username);
		tvUserName.setText(spaceUser.getUserInfo().getNick());
		lv_mynews.addHeaderView(headView);
		lv_mynews.setOnItemSelectedListener(new NewsListItemSelectedListener());
		lv_mynews.setOnItemClickListener(new NewsListItemClickListener());
		lv_mynews.setOnItemLongClickListener(new OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
			                               final int position, long id) {
				// Position 0 is the header, which gets no menu.
				if (position != 0) {
					final NewsVO news = newsList.get(position - 1);
					String[] ops;
					// In another user's space only copy is offered; in your own space, delete is
					// added at index 1, which case 1 below handles.
					if (!spaceUser.getName().equals(
							ConnectionService.myInfo().getName())) {
						ops = new String[]{"复制文本内容"};
					} else {
						ops = new String[]{"复制文本内容", "删除动态",};
					}
					Builder aBuilder = new Builder(UserSpaceActivity.this);
					aBuilder.setTitle("操作");
					aBuilder.setItems(ops,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
								                    int which) {
									switch (which) {
									case 0:
										// Audio items have no text to copy, so nothing is placed
										// on the clipboard.
										if (news.getNewsType() != NewsVO.NEWS_TYPE_AUDIO) {
											ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
											cmb.setText(news.getNewsContent());
										}
										break;
									case 1:
										Builder aBuilder = new Builder(UserSpaceActivity.this);
										aBuilder.setTitle("删除动态");
										aBuilder.setMessage("您确定要删除此动态吗？");
										aBuilder.setPositiveButton("确定",
												new DialogInterface.OnClickListener() {
													@Override
													public void onClick(DialogInterface dialog, int which) {
														setProgressDialog("删除动态", "正在删除动态...", true);
														// The delete request is sent off the UI thread, and
														// a null response counts as failure. On success the
														// item is also marked in UserNewsCommentManager,
														// which the loader checks with isNewsDeleted so it
														// is skipped on later loads.
														new AsyncTask<Void, Void, Integer>() {
															private final static int RET_SUC = 1;
															private final static int RET_FAIL = 2;

															@Override
															protected Integer doInBackground(Void... params) {
																DeleteNewsRequest req = new DeleteNewsRequest();
																req.setNewsId(news.getNewsId());
																DeleteNewsResponse resp = (DeleteNewsResponse) ConnectionService.sendNoLogicMessage(req);
																if (resp == null) {
																	return RET_FAIL;
																}
																UserNewsCommentManager.deleteNews(news.getNewsId());
																return RET_SUC;
															}

															@Override
															protected void onPostExecute(Integer ret) {
																cancelProgressDialog();
																switch (ret) {
																case RET_SUC:
																	// Uses the position captured at the long press; for
																	// example, a press on list row 3 removes newsList
																	// index 2.
																	newsList.remove(position - 1);
																	spaceAdapter.notifyDataSetChanged();
																	Toast.makeText(context, "删除成功，您的信息将在两分钟后正式删除！",Toast.LENGTH_SHORT).show();
																	break;
																case RET_FAIL:
																	Toast.makeText(context, "删除失败，请稍候再试！",Toast.LENGTH_SHORT).show();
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
					// True consumes the long press.
					return true;
				} else {
					// A long press on the header is consumed without showing a dialog.
					return true;
				}
			}
		});
		btn_back.setOnClickListener(this);
	}

	/**
	 * Fills or refreshes the list. It returns at once while a load is running, only updates
	 * comment counts once a load has succeeded, and otherwise starts a fresh network load on a
	 * worker thread.
	 */
	private void loadFriendCircle() {
		if (isLoading) {
			return;
		}
		if (!isFromNet) {
			// Recomputes each item's comment count from CommentVO for its news id and the viewer's
			// own name.
			for (NewsVO n : newsList) {
				n.setCommentCount(CommentVO.getCountByName(n.getNewsId(),
						ConnectionService.myInfo().getName()));
				spaceAdapter.notifyDataSetChanged();
			}
		} else {
			// A fresh list and adapter drop any items from an earlier failed load.
			newsList = new ArrayList<NewsVO>();
			spaceAdapter = new UserSpaceListAdapter(newsList, this, spaceUser);
			lv_mynews.setAdapter(spaceAdapter);
			setProgressDialog("个人空间", "正在加载数据", true);
			isLoading = true;
			// Captures this instance's handler, so the thread keeps posting here even if the
			// static field changes; the local name shadows that field.
			final BaseHandler activityHandler = spaceHandler;
			new Thread() {
				@Override
				public void run() {
					//获取背景图
					GetBackgroundRequest bgReq = new GetBackgroundRequest();
					bgReq.setName(spaceUser.getName());
					GetBackgroundResponse resp = (GetBackgroundResponse) ConnectionService.sendNoLogicMessage(bgReq);
					// A background is set only when the server answers RET_HAS. The picture is
					// downloaded to a newly generated local path, and that path is posted to the
					// handler.
					if (resp != null && resp.getRet() == GetBackgroundResponse.RET_HAS) {
						String picUri = resp.getPicUri();
						String bgUri = ConnectionService.genPhotoPath();
						HttpDownloader.downLoadFile(picUri, bgUri);
						HandlerMessage hMsg = new HandlerMessage(HandlerMessage.TYPE_BG_SETTING);
						Message toHandler = activityHandler.obtainMessage();
						hMsg.setMessageStatus(HandlerMessage.STATUS_BG_SETTING_SUC);
						hMsg.setObj(bgUri);
						toHandler.obj = hMsg;
						activityHandler.sendMessage(toHandler);
					}

					GetUserNewsLengthRequest nlReq = new GetUserNewsLengthRequest();
					nlReq.setName(spaceUser.getName());
					// One message is prepared here for the two failure branches below.
					HandlerMessage hMsg = new HandlerMessage(HandlerMessage.TYPE_NEWS_NOTIFY);
					Message toHandler = activityHandler.obtainMessage();
					GetUserNewsLengthResponse nlResp = (GetUserNewsLengthResponse) ConnectionService
							.sendNoLogicMessage(nlReq);
					if (nlResp == null) {
						hMsg.setMessageStatus(HandlerMessage.STATUS_NEWS_NOTIFY_FROM_SELF_FAILED);
						hMsg.setObj("加载失败，请稍候再试！");
						toHandler.obj = hMsg;
						activityHandler.sendMessage(toHandler);
					} else if (nlResp.getLength() == 0) {
						hMsg.setMessageStatus(HandlerMessage.STATUS_NEWS_NOTIFY_FROM_SELF_FAILED);
						hMsg.setObj("此用户没有动态！");
						toHandler.obj = hMsg;
						activityHandler.sendMessage(toHandler);
					} else {
						// Fetches ids one per request, covering the range from i to i + 1; a count
						// of 3 gives requests for 0–1, 1–2 and 2–3, and each uses the first id
						// returned. A null or empty response just skips that index.
						for (int i = 0; i < nlResp.getLength(); i++) {
							GetUserNewsIdRequest niReq = new GetUserNewsIdRequest();
							niReq.setName(spaceUser.getName());
							niReq.setBeginIndex(i);
							niReq.setEndIndex(i + 1);
							GetUserNewsIdResponse niResp = (GetUserNewsIdResponse) ConnectionService
									.sendNoLogicMessage(niReq);
							if (niResp == null || niResp.getIds().size() == 0) {

							} else {
								String newsId = niResp.getIds().get(0);
								// Items deleted locally are not shown again.
								if (!UserNewsCommentManager.isNewsDeleted(newsId)) {
									NewsVO news = ConnectionService
											.getNewsWithOutDownload(newsId,
													spaceUser.getName());
									if (news != null) {
										// An uncached item has its media downloaded and is added
										// to the NewsVO cache. A cached item is taken from the
										// cache but keeps the comment count from the copy just
										// fetched from the server.
										if (!NewsVO.isNewsIdExist(newsId)) {
											news = ConnectionService
													.getNewsDownload(news);
											NewsVO.addNews(news);
										} else {
											int commentCount = news
													.getCommentCount();
											news = NewsVO
													.getNewsWithOutCommentCount(newsId);
											news.setCommentCount(commentCount);
										}
										// Each item is posted as soon as it is ready, so rows
										// appear one by one in index order.
										HandlerMessage hMsg1 = new HandlerMessage(
												HandlerMessage.TYPE_NEWS_NOTIFY);
										toHandler = activityHandler
												.obtainMessage();
										hMsg1.setMessageStatus(HandlerMessage.STATUS_NEWS_NOTIFY_FROM_SELF_SUC);
										hMsg1.setObj(news);
										toHandler.obj = hMsg1;
										activityHandler.sendMessage(toHandler);
									}
								}
							}
						}
						// End-of-load message with no object: it dismisses the dialog and adds
						// nothing.
						HandlerMessage hMsg1 = new HandlerMessage(HandlerMessage.TYPE_NEWS_NOTIFY);
						toHandler = activityHandler.obtainMessage();
						hMsg1.setMessageStatus(HandlerMessage.STATUS_NEWS_NOTIFY_FROM_SELF_SUC);
						toHandler.obj = hMsg1;
						activityHandler.sendMessage(toHandler);
						// Only a completed load with a non-zero count switches later resumes to
						// refresh-only mode.
						isFromNet = false;
					}
					// Reached on every branch, so a failed load can be retried on the next resume.
					isLoading = false;
				}
			}.start();
		}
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
	 * Shows a one-item dialog; choosing the item puts content on the clipboard.
	 */
	private void copy(final String content) {
		Builder aBuilder = new Builder(context);
		aBuilder.setTitle("操作");
		aBuilder.setItems(new String[]{"复制文本内容"},
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
						cmb.setText(content);
					}
				});
		aBuilder.create().show();
	}

	private class NewsListItemClickListener implements OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The header is ignored. A news row opens AllCommentsActivity with that item's id, the
			// isFormNet flag and its current comment count.
			if (position != 0) {
				// Lets the list take focus before its child views.
				parent.setDescendantFocusability(AdapterView.FOCUS_BEFORE_DESCENDANTS);
				Intent intent = new Intent(UserSpaceActivity.this, AllCommentsActivity.class);
				intent.putExtra("com.news.newsId", newsList.get(position - 1).getNewsId());
				intent.putExtra("com.news.isFormNet", true);
				intent.putExtra("com.news.commentCount", newsList.get(position - 1).getCommentCount());
				startActivity(intent);
			}
		}
	}

	private class NewsListItemSelectedListener implements OnItemSelectedListener {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			// Same focus setting as on click, applied whether an item is selected or nothing is.
			parent.setDescendantFocusability(AdapterView.FOCUS_BEFORE_DESCENDANTS);
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
			parent.setDescendantFocusability(AdapterView.FOCUS_BEFORE_DESCENDANTS);
		}
	}
}
