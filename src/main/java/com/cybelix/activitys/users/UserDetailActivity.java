/*
 * Shows another user's profile screen, built from the user name passed in the launching intent.
 * onCreate wires the buttons, starts a background task that fills up to four received-gift
 * thumbnails, and registers handler executers; onResume redraws from the current user object and
 * then replaces it with a fresh network copy. Follow, unfollow, report and big-photo requests run
 * on plain worker threads and report back through myHandler as HandlerMessage objects, whose
 * executers update views on the main thread. The user, isFollowing and isFullScreen fields are
 * shared between the click listeners, the worker threads and the executers.
 */
package com.cybelix.activitys.users;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brisavo.R;
import com.cybelix.HandlerMessage;
import com.cybelix.activitys.MainActivity;
import com.cybelix.activitys.base.BaseActivity;
import com.cybelix.activitys.base.BaseHandler;
import com.cybelix.activitys.chat.ChatMainActivity;
import com.cybelix.constant.Constant;
import com.cybelix.model.GiftVO;
import com.cybelix.model.MyGiftsVO;
import com.cybelix.model.UserInfoVO;
import com.cybelix.model.UserVO;
import com.cybelix.net.messages.AddFollowingRequest;
import com.cybelix.net.messages.AddFollowingResponse;
import com.cybelix.net.messages.CancelFollowingRequest;
import com.cybelix.net.messages.CancelFollowingResponse;
import com.cybelix.net.messages.GetBigHeadPhotoRequest;
import com.cybelix.net.messages.GetBigHeadPhotoResponse;
import com.cybelix.net.messages.ReportResponse;
import com.cybelix.net.messages.gift.GetMyGiftsRequest;
import com.cybelix.net.messages.gift.GetMyGiftsResponse;
import com.cybelix.services.ConnectionService;
import com.cybelix.services.FollowManager;
import com.cybelix.services.HttpDownloader;
import com.cybelix.services.PictureService;
import com.cybelix.task.TaskService;
import com.ixreria.bitmapfun.util.RecyclingImageView;
import com.ixreria.sm.activitys.SMMainActivity;
import com.ixreria.util.Log;

import java.util.List;

/**
 * 好友详细信息界面
 */
public class UserDetailActivity extends BaseActivity {
	/**
	 * Log tag, used when an executer receives a status it does not handle.
	 */
	private static final String TAG = "=====UserDetailActivity=====";
	/**
	 * Intent extra key for the name of the user to show; onCreate builds the UserVO from it.
	 */
	public static final String EXTRA_NAME = "com.brisavo.name";
	/**
	 * Intent extra key read into isGetFromNet in onCreate, which defaults to true when the extra
	 * is absent.
	 */
	public static final String EXTRA_IS_GET_FORM_NET = "com.brisavo.isGetFromNet";
	public static final String GIFT_MALE = "他的礼物";
	public static final String GIFT_FEMALE = "她的礼物";

	private ImageButton btBack;
	private TextView tvNick;
	private ImageView ivSex;
	private TextView tvPPNum;
	private ImageView ivReport;
	private Context context;
	private TextView tvAge;
	private TextView tvArea;
	private TextView tvSign;
	private TextView tvFollowText;
	private RelativeLayout ll_space;
	private RecyclingImageView ivPhoto;
	private RecyclingImageView iv_full_img;
	private ImageView ivGift;
	private LinearLayout ll_bottom_bar;
	private TextView tvSpace;
	private ProgressBar pb_progress;
	private RelativeLayout rl_main_layout;
	private ImageView iv_left_yline;
	private ImageView ivFollow;
	/**
	 * Last round head photo drawn by initInfo.
	 */
	private Bitmap photo;
	private boolean isGetFromNet = true;
	private ImageView iv_chat;
	private ImageView img_friends;

	/**
	 * True from the first tap on the head image until the full image is tapped or loading fails;
	 * it decides which of the two click listeners acts.
	 */
	private boolean isFullScreen = false;
	
	/**
	 * Set only by checkFollowing, from the local FollowManager record, and used to choose between
	 * the unfollow and follow dialogs.
	 */
	private boolean isFollowing = false;

	/**
	 * Built from the intent name in onCreate and replaced by the network copy in onResume; worker
	 * threads read this field when they run, so they see whichever object is current then.
	 */
	private UserVO user;
	
	private LinearLayout ll_img_report;
	private LinearLayout ll_img_friends;
	private LinearLayout ll_img_chat;
	

	/**
	 * 收到的礼物展示
	 */
	private RelativeLayout ll_gift;
	private RecyclingImageView iv_gift1;
	private RecyclingImageView iv_gift2;
	private RecyclingImageView iv_gift3;
	private RecyclingImageView iv_gift4;
	/**
	 * Background loader for the gift thumbnails; onDestroy cancels it so it does no more lookups
	 * or view updates.
	 */
	private MyGiftTask mgTask;
	
	private LinearLayout ll_img_send_gift;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.user_details);

		context = getApplicationContext();
		
		final String name = getIntent().getStringExtra(EXTRA_NAME);
		// Starts as a bare object holding only the name; the profile fields come in later through
		// onResume's network refresh.
		user = new UserVO(true, name);
		isGetFromNet = getIntent().getBooleanExtra(EXTRA_IS_GET_FORM_NET, true);
		
		ll_img_send_gift = (LinearLayout) findViewById(R.id.ll_img_send_gift);
		ll_img_send_gift.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Sending a gift is blocked for the account whose name equals
				// Constant.PP_10000_NAME; a toast is shown instead of the gift screen.
				if (user.getName().equals(Constant.PP_10000_NAME)) {
					Toast.makeText(context, "不能给碰碰精灵赠送礼物！", Toast.LENGTH_SHORT).show();
				} else {
					Intent intent = new Intent(context, GiftGridActivity.class);
					// Passes the name taken from the intent, which matches user.getName() because
					// the UserVO was built from it.
					intent.putExtra("com.gift.cat.toName", name);
					startActivity(intent);
				}
			}
		});
		
		img_friends = (ImageView) findViewById(R.id.img_friends);
		ll_img_friends = (LinearLayout) findViewById(R.id.ll_img_friends);
		ll_img_friends.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// The message pair is made on the main thread for each tap, and whichever dialog
				// branch is confirmed fills it in and sends it once from its worker thread.
				final HandlerMessage hMsg = new HandlerMessage(HandlerMessage.TYPE_FOLLOWING);
				final Message toHandler = myHandler.obtainMessage();
				// The dialog shown depends on the follow state from the last checkFollowing call,
				// not on a fresh server query.
				if (isFollowing) {
					// 添加取消关注对话框
					AlertDialog.Builder aBuilder = new AlertDialog.Builder(UserDetailActivity.this);
					aBuilder.setTitle("关注");
					aBuilder.setMessage("您确定取消关注[" + user.getUserInfo().getNick() + "]吗？");
					aBuilder.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The progress dialog opened here is closed by the TYPE_FOLLOWING
							// executer whatever the outcome.
							setProgressDialog("关注", "正在取消关注", true);
							new Thread() {
								public void run() {
									CancelFollowingRequest req = new CancelFollowingRequest();
									req.setName(user.getName());
									CancelFollowingResponse resp = ConnectionService.cancelFollowing(req);
									// A null response counts as failure; any non-null response
									// counts as success, and the local follow record is deleted so
									// that checkFollowing shows the unfollowed state.
									if (resp == null) {// 失败
										hMsg.setMessageStatus(HandlerMessage.STATUS_FOLLOWING_NOTICE);
										hMsg.setObj("取消关注失败，请稍候再试！");
										toHandler.obj = hMsg;
										myHandler.sendMessage(toHandler);
									} else {
										FollowManager.getInstance().deleteFollowing(user.getName(), ConnectionService.myInfo().getName());
										hMsg.setMessageStatus(HandlerMessage.STATUS_FOLLOWING_SUC);
										toHandler.obj = hMsg;
										myHandler.sendMessage(toHandler);
									}
								}
							}.start();
						}
					});
					aBuilder.setNegativeButton("取消", null);
					aBuilder.create().show();
					
				} else {
					// 添加关注用户对话框
					AlertDialog.Builder aBuilder = new AlertDialog.Builder(UserDetailActivity.this);
					aBuilder.setTitle("关注");
					aBuilder.setMessage("您确定关注[" + user.getUserInfo().getNick() + "]吗？");
					aBuilder.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							setProgressDialog("关注", "正在关注", true);
							new Thread() {
								public void run() {
									AddFollowingRequest req = new AddFollowingRequest();
									req.setName(user.getName());
									AddFollowingResponse resp = ConnectionService.addFollowing(req);
									if (resp == null) {// 失败
										hMsg.setMessageStatus(HandlerMessage.STATUS_FOLLOWING_NOTICE);
										hMsg.setObj("关注失败，请稍候再试！");
										toHandler.obj = hMsg;
										myHandler.sendMessage(toHandler);
									} else {
										// RET_SUC and RET_ALREADY both record the follow locally,
										// so local state matches the server either way; only
										// RET_SUC reports success and runs the follow task, and
										// RET_LIMIT just shows a notice.
										switch(resp.getRet()) {
										case AddFollowingResponse.RET_SUC:// 关注成功
											FollowManager.getInstance().addFollowing(user.getName(), ConnectionService.myInfo().getName());
											hMsg.setMessageStatus(HandlerMessage.STATUS_FOLLOWING_SUC);
											toHandler.obj = hMsg;
											myHandler.sendMessage(toHandler);
											// Runs after the success message has been queued,
											// still on the worker thread, with this activity
											// passed to the task service.
											TaskService.getInstance(context).doTask(TaskService.TASK_ID_FOLLOWING, UserDetailActivity.this);
											break;
										case AddFollowingResponse.RET_ALREADY:// 之前已关注
											FollowManager.getInstance().addFollowing(user.getName(), ConnectionService.myInfo().getName());
											hMsg.setMessageStatus(HandlerMessage.STATUS_FOLLOWING_NOTICE);
											hMsg.setObj("已经关注过此用户，无需再次关注！");
											toHandler.obj = hMsg;
											myHandler.sendMessage(toHandler);
											break;
										case AddFollowingResponse.RET_LIMIT:// 关注数已达上限
											hMsg.setMessageStatus(HandlerMessage.STATUS_FOLLOWING_NOTICE);
											hMsg.setObj("您可以关注的用户数已达上限！");
											toHandler.obj = hMsg;
											myHandler.sendMessage(toHandler);
											break;
										}
									}


								}
							}.start();

						}
					});
					aBuilder.setNegativeButton("取消", null);
					aBuilder.create().show();
				}
			}
		});
		
		ll_img_chat = (LinearLayout) findViewById(R.id.ll_img_chat);
		ll_img_chat.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(UserDetailActivity.this, ChatMainActivity.class);
				intent.putExtra("com.brisavo.chat.name", user.getName());
				startActivity(intent);
			}
		});
		
		btBack = (ImageButton) findViewById(R.id.btn_back);
		btBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		ll_img_report = (LinearLayout) findViewById(R.id.ll_img_report);
		ll_img_report.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// 添加举报对话框
				AlertDialog.Builder aBuilder = new AlertDialog.Builder(UserDetailActivity.this);
				aBuilder.setTitle("举报");
				aBuilder.setMessage("您确定举报[" + user.getUserInfo().getNick() + "]吗？");
				aBuilder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						setProgressDialog("举报", "正在举报", true);
						new Thread() {
							public void run() {
								// Any non-null response is reported as a successful report; only
								// null is treated as failure.
								ReportResponse resp = ConnectionService.report(user.getName());
								String notice;
								if (resp == null) {
									notice = "举报失败，请稍候再试！";
								} else {
									notice = "举报成功！";
								}
								HandlerMessage hMsg = new HandlerMessage(HandlerMessage.TYPE_REPORT);
								Message toHandler = myHandler.obtainMessage();
								hMsg.setMessageStatus(HandlerMessage.STATUS_REPORT_NOTICE);
								hMsg.setObj(notice);
								toHandler.obj = hMsg;
								myHandler.sendMessage(toHandler);
							}
						}.start();
					}
				});
				aBuilder.setNegativeButton("取消", null);
				aBuilder.create().show();
				
			}
		});


		pb_progress = (ProgressBar) findViewById(R.id.pb_progress);
		rl_main_layout = (RelativeLayout) findViewById(R.id.rl_main_layout);
		
		ivPhoto = (RecyclingImageView) findViewById(R.id.iv_head_img);
		tvNick = (TextView) findViewById(R.id.tv_user_name);
		ivSex = (ImageView) findViewById(R.id.iv_sex_img);
		tvPPNum = (TextView) findViewById(R.id.tv_pp_num);
		tvAge = (TextView) findViewById(R.id.tvAge);
		tvArea = (TextView) findViewById(R.id.tvArea);
		tvSign = (TextView) findViewById(R.id.tvSign);
		tvFollowText = (TextView) findViewById(R.id.tvFollowText);
		ll_space = (RelativeLayout) findViewById(R.id.ll_space);
		iv_full_img = (RecyclingImageView) findViewById(R.id.iv_full_img);
		ivGift = (ImageView) findViewById(R.id.img_send_gift);
		ll_bottom_bar = (LinearLayout) findViewById(R.id.ll_bottom_bar);
		tvSpace = (TextView) findViewById(R.id.tvSpace);
		iv_left_yline = (ImageView) findViewById(R.id.iv_left_yline);


		ivPhoto.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!isFullScreen) {
					// The full image view replaces the profile layout, and the progress bar stays
					// visible until the TYPE_BIG_PHOTO executer has a bitmap or gives up.
					iv_full_img.setVisibility(View.VISIBLE);
					rl_main_layout.setVisibility(View.GONE);
					pb_progress.setVisibility(View.VISIBLE);

					new Thread() {
						@Override
						public void run() {
							GetBigHeadPhotoRequest req = new GetBigHeadPhotoRequest();
							req.setName(user.getName());
							// The generic send returns a base response type, so it is cast to the
							// big-photo response.
							GetBigHeadPhotoResponse resp = (GetBigHeadPhotoResponse) 
							ConnectionService.sendNoLogicMessage(req);
							// A null response or RET_NONE is reported as failure, and the executer
							// then falls back to the small photo.
							if (resp == null || resp.getRet() == GetBigHeadPhotoResponse.RET_NONE) {// 失败
								HandlerMessage hMsg = new HandlerMessage(HandlerMessage.TYPE_BIG_PHOTO);
								Message toHandler = myHandler.obtainMessage();
								hMsg.setMessageStatus(HandlerMessage.STATUS_BIG_PHOTO_FAILED);
								toHandler.obj = hMsg;
								myHandler.sendMessage(toHandler);
							} else {
								// The big photo's path comes from the small photo's path by
								// replacing ".jpp" with "_big.jpp"; for example "a/b.jpp" becomes
								// "a/b_big.jpp".
								String fileName = ConnectionService.genPhotoPath();
								String bigFileName = fileName.replace(".jpp", "_big.jpp");
								String bigFileUrl = resp.getPhotoUri();
								int ret = HttpDownloader.downLoadFile(bigFileUrl, bigFileName);
								// Only when the download returns 0 is the big file read back,
								// shrunk to the head-photo size and written over the small photo
								// path, and user info pointed at it.
								if (ret == 0) {
									PictureService.pic2File(PictureService.resizePic(PictureService.getPicByUri(bigFileName), Constant.HEAD_PHOTO_WIDTH, Constant.HEAD_PHOTO_HEIGHT), fileName, 100);
									user.getUserInfo().setPhotoUri(fileName);
								}

								// Success is reported whether or not the download returned 0; the
								// executer copes by falling back from the big photo to the small
								// one.
								HandlerMessage hMsg = new HandlerMessage(HandlerMessage.TYPE_BIG_PHOTO);
								Message toHandler = myHandler.obtainMessage();
								hMsg.setMessageStatus(HandlerMessage.STATUS_BIG_PHOTO_SUC);
								toHandler.obj = hMsg;
								myHandler.sendMessage(toHandler);
							}
						}
					}.start();


					// The flag is set at once, before the download ends, so further taps on the
					// head image start no second download. A tap on the full image, or a failed load,
					// clears it.
					isFullScreen = true;
				}
			}
		});
		iv_full_img.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Restores the profile layout and clears the flag so the next tap on the head
				// image fetches the big photo again.
				if (isFullScreen) {
					pb_progress.setVisibility(View.GONE);
					iv_full_img.setVisibility(View.GONE);
					rl_main_layout.setVisibility(View.VISIBLE);
					isFullScreen = false;
				}
			}
		});

		ll_space.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(UserDetailActivity.this, UserSpaceActivity.class);
				intent.putExtra("com.userspace.name", user.getName());
				startActivity(intent);
			}
		});
		
		ll_gift = (RelativeLayout) findViewById(R.id.ll_gift);
		iv_gift1 = (RecyclingImageView) findViewById(R.id.iv_gift1);
		iv_gift2 = (RecyclingImageView) findViewById(R.id.iv_gift2);
		iv_gift3 = (RecyclingImageView) findViewById(R.id.iv_gift3);
		iv_gift4 = (RecyclingImageView) findViewById(R.id.iv_gift4);
		if (mgTask != null && !mgTask.isCancelled()) {
			mgTask.cancel(true);
		}
		mgTask = new MyGiftTask();
		// The task reads the name from its first parameter; thumbnails arrive one at a time
		// through onProgressUpdate.
		mgTask.execute(user.getName());
		ll_gift.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 全部小礼物列表界面
				Intent intent = new Intent(context, AllReceiveGiftActivity.class);
				intent.putExtra("com.gift.myName", user.getName());
				startActivity(intent);
			}
		});


		// 注册事件：关注结果
		myHandler.addExecuter(HandlerMessage.TYPE_FOLLOWING,
				new BaseHandler.Executer() {
			public void execute(int msgType, int msgStatus, Object msgObj) {
				if (msgType == HandlerMessage.TYPE_FOLLOWING) {
					cancelProgressDialog();
					switch (msgStatus) {
					case HandlerMessage.STATUS_FOLLOWING_SUC:// 成功
						break;
					case HandlerMessage.STATUS_FOLLOWING_NOTICE:// 失败
						Toast.makeText(context, (String) msgObj, Toast.LENGTH_SHORT).show();
						break;
					default:
						Log.d(TAG, "wrong TYPE_FOLLOWING msgStatus="
								+ msgStatus);
					}
					checkFollowing();
				}
			}
		});
		// 头像下载完成
		myHandler.addExecuter(HandlerMessage.TYPE_USER_DETAIL_PHOTO, new BaseHandler.Executer() {

			@Override	
			public void execute(int msgType, int msgStatus, Object msgObj) {
				if (msgType == HandlerMessage.TYPE_USER_DETAIL_PHOTO) {
					switch (msgStatus) {
					// Redraws the head from the round photo held in user info; other statuses are
					// ignored.
					case HandlerMessage.STATUS_USER_DETAIL_PHOTO_SUC:// 成功
						ivPhoto.setImageBitmap(user.getUserInfo().getRoundPhoto());
						break;
					default:
						break;
					}
				}
			}
		});
		// 举报结果
		myHandler.addExecuter(HandlerMessage.TYPE_REPORT,
				new BaseHandler.Executer() {
			public void execute(int msgType, int msgStatus, Object msgObj) {
				if (msgType == HandlerMessage.TYPE_REPORT) {
					cancelProgressDialog();
					switch (msgStatus) {
					case HandlerMessage.STATUS_REPORT_NOTICE:// 成功
						Toast.makeText(context, (String) msgObj, Toast.LENGTH_SHORT).show();
						break;
					default:
						Log.d(TAG, "wrong TYPE_FOLLOWING msgStatus="
								+ msgStatus);
					}
				}
			}
		});
		// 注册事件：获取大头像
		myHandler.addExecuter(HandlerMessage.TYPE_BIG_PHOTO,
				new BaseHandler.Executer() {
			public void execute(int msgType, int msgStatus, Object msgObj) {
				if (msgType == HandlerMessage.TYPE_BIG_PHOTO) {
					Bitmap photo;

					switch (msgStatus) {
					case HandlerMessage.STATUS_BIG_PHOTO_SUC:// 成功
						// The big photo is preferred; if user info has none, the small photo is
						// used, and if that is missing too the full-screen mode is undone.
						photo = user.getUserInfo().getBigPhoto();
						if (photo == null) {
							photo = user.getUserInfo().getPhoto();
							if (photo == null) {
								pb_progress.setVisibility(View.GONE);
								iv_full_img.setVisibility(View.GONE);
								rl_main_layout.setVisibility(View.VISIBLE);
								isFullScreen = false;
								Toast toast = Toast.makeText(context, "加载头像失败", Toast.LENGTH_SHORT);
								toast.show();
								return ;
							}
						} 
						
						if (Constant.isSlidingMenu) {
							photo = PictureService.resizePic(photo, SMMainActivity.screenWidth, SMMainActivity.screenHeight);
						} else {
							photo = PictureService.resizePic(photo, MainActivity.screenWidth, MainActivity.screenHeight);
						}
						iv_full_img.setImageBitmap(photo);
						
						// The head image is redrawn as well, because the download path may have
						// rewritten the small photo file.
						ivPhoto.setImageBitmap(user.getUserInfo().getRoundPhoto());
						
						pb_progress.setVisibility(View.GONE);


						break;
					case HandlerMessage.STATUS_BIG_PHOTO_FAILED:// 失败
						// On failure only the small photo is available; it is shown full screen if
						// present, otherwise the profile view returns with a toast.
						photo = user.getUserInfo().getPhoto();
						if (photo == null) {
							pb_progress.setVisibility(View.GONE);
							iv_full_img.setVisibility(View.GONE);
							rl_main_layout.setVisibility(View.VISIBLE);
							isFullScreen = false;
							Toast toast = Toast.makeText(context, "加载头像失败", Toast.LENGTH_SHORT);
							toast.show();
							return ;
						} 
						if (Constant.isSlidingMenu) {
							photo = PictureService.resizePic(photo, SMMainActivity.screenWidth, SMMainActivity.screenHeight);
						} else {
							photo = PictureService.resizePic(photo, MainActivity.screenWidth, MainActivity.screenHeight);
						}
						iv_full_img.setImageBitmap(photo);
						ivPhoto.setImageBitmap(user.getUserInfo().getRoundPhoto());
						pb_progress.setVisibility(View.GONE);
						break;
					}
				}
			}
		});
	}

	private void checkFollowing() {
		// Looks up the local pair (shown user, own name), so the result follows FollowManager, not
		// the server; the label and icon are then set to match.
		isFollowing = FollowManager.getInstance().isFollowingExist(user.getName(), ConnectionService.myInfo().getName());
		if (isFollowing) {
			tvFollowText.setText("取消关注");
			img_friends.setImageResource(R.drawable.person_tabfirend_2x);
		} else {
			tvFollowText.setText("添加关注");
			img_friends.setImageResource(R.drawable.person_tabfirend_2x_g);
		}
	}
	/**
	 * Writes every profile field from the current user object into the views; it runs once with
	 * the bare object and again with the network copy.
	 */
	private void initInfo() {
		tvNick.setText(user.getUserInfo().getNick());
		tvPPNum.setText(getResources().getString(R.string.PPNumDesc) + user.getPengNum());
		// Concatenating with "" makes a String, so setText never takes the value as a resource id.
		tvAge.setText("" + user.getUserInfo().getAge());
		tvArea.setText(user.getUserInfo().getArea());
		tvSign.setText(user.getUserInfo().getSign());
		
		tvSpace.setText(user.getUserInfo().getNick() + "的空间");

		// 1 为男
		if (user.getUserInfo().getSex() == UserInfoVO.SEX_MALE) {
			ivSex.setImageResource(R.drawable.tab_icon_boy_2x);
		} else {
			ivSex.setImageResource(R.drawable.tab_icon_girl_2x);
		}
		// The head image is set only when a round photo exists, so an image already shown stays
		// when the new object has none.
		photo = user.getUserInfo().getRoundPhoto();
		if (photo != null) {
			ivPhoto.setImageBitmap(photo);
		}
	}
	
	
	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// After cancellation, doInBackground stops before its next gift lookup and
		// onProgressUpdate skips view updates.
		if (mgTask != null && !mgTask.isCancelled()) {
			mgTask.cancel(true);
		}
	}
	@Override
	public void onResume() {
		super.onResume();
		
		// 重置初始信息
		initInfo();
		
		// 从子线程中更新信息
		new AsyncTask<Void, Void, UserVO>() {
			@Override
			protected void onPostExecute(UserVO newUser) {
				user = newUser;
				initInfo();
			}
			
			@Override
			protected UserVO doInBackground(Void... params) {
				// Runs off the main thread; the result is assigned to user only in onPostExecute,
				// on the main thread.
				UserVO newUser = UserVO.getUserFromNet(user.getName(), true);
				return newUser;
			}
		}.execute();
		
		// 检查是否已经关注
		checkFollowing();
	}
	/**
	 * Loads the user's received gifts, preferring the server and falling back to the local cache,
	 * and publishes each resolved gift with its slot index. It returns RET_SUC, RET_NET_ERROR or
	 * RET_CANCELLED.
	 */
	private class MyGiftTask extends AsyncTask<String, Object, Integer> {
		private static final int RET_SUC = 1;
		private static final int RET_NET_ERROR = 2;
		private static final int RET_CANCELLED = 3;

		@Override
		protected Integer doInBackground(String... params) {
			String name = params[0];
			List<GetMyGiftsResponse.MyGift> list;
			GetMyGiftsRequest req = new GetMyGiftsRequest();
			req.setName(name);
			GetMyGiftsResponse resp = (GetMyGiftsResponse) ConnectionService.sendNoLogicMessage(req);
			// With no server response, a fresh response's list is filled from locally cached gift
			// records; if the cache is empty too, the task ends with RET_NET_ERROR and no slot is
			// filled.
			if (resp == null) {
				// 网络失败时使用本地缓存的礼物
				resp = new GetMyGiftsResponse();
				List<MyGiftsVO> mgList = MyGiftsVO.getGiftsByName(name);
				if (mgList.size() == 0) {
					return RET_NET_ERROR;
				}
				list = resp.getList();
				for (MyGiftsVO mg : mgList) {
					// MyGift is an inner class of the response, so it is created through that
					// response instance.
					GetMyGiftsResponse.MyGift vo = resp.new MyGift();
					vo.setGiftId(mg.getGid());
					vo.setGiftCount(mg.getGnumber());
					list.add(vo);
				}
			} else {
				list = resp.getList();
			}

			// i counts only published gifts, so an unresolved gift leaves no gap: if the second
			// gift cannot be found, the third fills slot 1, and the loop stops after four
			// published gifts.
			int i = 0;
			for (GetMyGiftsResponse.MyGift mg : list) {
				if (i >= 4) {
					break;
				}
				// Checked before each lookup so a cancelled task makes no further database or
				// network calls.
				if (isCancelled()) {
					return RET_CANCELLED;
				}
				
				String gid = mg.getGiftId();
				GiftVO gift = GiftVO.getGiftById(gid);
				if (gift == null) {
					// The network lookup is tried only when the local lookup returns null; a gift
					// that neither source returns is skipped.
					gift = GiftVO.getGiftFormNetAnd2DB(gid);
					if (gift == null) {
						continue;
					}
				}
				publishProgress(gift, i);
				i++;
			}
			return RET_SUC;
		}

		@Override
		protected void onProgressUpdate(Object... params) {
			// Progress updates can still be delivered after cancel, so the check is repeated on
			// the main thread before any view is touched.
			if (!isCancelled()) {
				GiftVO gift = (GiftVO) params[0];
				int index = (Integer) params[1];
				// Slot indexes 0 to 3 map to the four gift views; doInBackground never publishes a
				// higher index.
				switch (index) {
				case 0:
					// The picture is fetched from the gift's network address into its local path
					// and set on the slot view.
					PictureService.downSetPic(gift.getPicNet(), 
							gift.getPicPath(), iv_gift1, 0, null, null, context);
					break;
				case 1:
					PictureService.downSetPic(gift.getPicNet(), 
							gift.getPicPath(), iv_gift2, 0, null, null, context);
					break;
				case 2:
					PictureService.downSetPic(gift.getPicNet(), 
							gift.getPicPath(), iv_gift3, 0, null, null, context);
					break;
				case 3:
					PictureService.downSetPic(gift.getPicNet(), 
							gift.getPicPath(), iv_gift4, 0, null, null, context);
					break;
				}
			}
		}

		@Override
		protected void onPostExecute(Integer ret) {

		}

		@Override
		protected void onCancelled() {

		}
	}
}
