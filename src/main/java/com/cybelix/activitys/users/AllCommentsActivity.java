/*
 * Shows one news item, looked up by the id in the launching intent, as the header of a comment
 * list, and keeps that list current while the screen is open. onCreate loads the NewsVO, creates a
 * handler and stores it both per instance and in a static field, builds the header and list
 * through init, then registers executers for comment-notify and audio-play messages. Comments come
 * either from local storage or from a background thread that fetches them from the server, saves
 * each one and posts it to this instance's handler. The UI thread then appends it to the list. The
 * static isPlaying/curAudio pair records audio playback across instances, and tapping the header
 * or a comment opens the reply screen, whose result appends the new comment.
 */
package com.cybelix.activitys.users;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.ClipboardManager;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralrilia.util.ExpressionUtil;
import com.brisavo.R;
import com.cybelix.HandlerMessage;
import com.cybelix.activitys.base.BaseActivity;
import com.cybelix.activitys.base.BaseHandler;
import com.cybelix.activitys.base.BaseHandler.Executer;
import com.cybelix.adapter.AllCommentsListAdapter;
import com.cybelix.constant.Constant;
import com.cybelix.model.CommentVO;
import com.cybelix.model.NewsRecVO;
import com.cybelix.model.NewsVO;
import com.cybelix.model.PictureVO;
import com.cybelix.model.UserVO;
import com.cybelix.net.messages.GetCommentRequest;
import com.cybelix.net.messages.GetCommentResponse;
import com.cybelix.net.messages.GetCommentResponse.Comment;
import com.cybelix.services.AudioService;
import com.cybelix.services.ConnectionService;
import com.cybelix.services.HttpDownloader;
import com.cybelix.services.NotifyManager;
import com.cybelix.services.PictureService;
import com.cybelix.services.UserNewsCommentManager;
import com.ixreria.bitmapfun.util.RecyclingImageView;
import com.ixreria.util.Log;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** 所有评论 */
public class AllCommentsActivity extends BaseActivity implements OnClickListener{
	/**
	 * Log tag, used when the audio executer gets an unexpected status.
	 */
	private static final String TAG="=====AllCommentsActivity=====";

	/**活动是否存活*/
	public static boolean isAcitvityAlive = false;
	/**静态handler，在语音播放时给其发信息*/
	public static  BaseHandler activityHandler;
	/**当前有语音在播放么*/
	public static boolean isPlaying = false;
	/**当前语音*/
	public static String curAudio;
	/**IntentExtra：newsId */
	public static final String EXTRA_NEWS_ID="com.news.newsId";

	/**
	 * Int extra read only when EXTRA_IS_FROM_NET is true; it then overrides the comment count
	 * stored on the loaded news.
	 */
	public static final String EXTRA_COMMENT_COUNT="com.news.commentCount";

	/**
	 * Boolean extra, default false: true fetches comments from the server on a background thread,
	 * false reads them from local storage.
	 */
	public static final String EXTRA_IS_FROM_NET="com.news.isFormNet";

	/**本实例创建的handler*/
	private BaseHandler ownHandler;
	/**context*/
	private Context context;
	/**待展示的NewsVO*/
	private NewsVO news;
	/**是否从服务器拿评论列表*/
	private boolean isFromNet = false;
	/**评论列表*/
	private List<CommentVO> comments;
	/**返回按钮*/
	private ImageButton btn_back;
	/**评论发表按钮*/
	private ImageButton btn_publish_comment;
	/**评论listview*/
	private ListView lv_comments;
	/**顶部View*/
	private View headView;
	private RecyclingImageView ib_friend_head;
	private TextView tv_user_name;
	private TextView tv_create_date;
	private TextView tv_content;

	/**
	 * Picture row of the header; hidden when the news has no pictures.
	 */
	private LinearLayout ll_image_text;
	private RecyclingImageView iv_pic;

	private TextView tv_total_upload_pic;
	private TextView tv_comment;
	private TextView tv_publish;
	/**语音秒数*/
	private TextView tv_voice_seconds;
	/**
	 * Play and pause icons of the voice frame; the code keeps exactly one of the two visible, and
	 * the audio-done executer switches back to play.
	 */
	private ImageView ivPlay;
	private ImageView ivPause;
	/**
	 * Wraps the same list object as comments, so adding to comments and then calling
	 * notifyDataSetChanged is enough to show a new row.
	 */
	AllCommentsListAdapter commentAdapter;

	/**initialization*/
	public void init()
	{
		//title bar
		btn_back = (ImageButton)findViewById(R.id.btn_back);
		// init reads news through initHeader, so it must run after onCreate has loaded a non-null
		// news.
		btn_publish_comment = (ImageButton)findViewById(R.id.btn_publish_comment);
		//body
		lv_comments = (ListView)findViewById(R.id.lv_comments);
		//headView
		headView = LayoutInflater.from(this).inflate(R.layout.allcomments_headview, null);
		// These views live in the inflated header layout, not the activity layout, so they are
		// looked up on headView.
		ib_friend_head = (RecyclingImageView)headView.findViewById(R.id.ib_friend_head);
		tv_user_name = (TextView)headView.findViewById(R.id.tv_user_name);
		tv_create_date = (TextView)headView.findViewById(R.id.tv_create_date);
		tv_content = (TextView)headView.findViewById(R.id.tv_content);
		ll_image_text = (LinearLayout)headView.findViewById(R.id.ll_image_text);
		iv_pic = (RecyclingImageView)headView.findViewById(R.id.iv_pic);
		tv_total_upload_pic = (TextView)headView.findViewById(R.id.tv_total_upload_pic);
		tv_comment = (TextView)headView.findViewById(R.id.tv_comment);
		tv_voice_seconds = (TextView)headView.findViewById(R.id.tv_voice_seconds);

		// Added before loadComment calls setAdapter. The header takes list position 0, so every
		// comment index elsewhere is position-1.
		lv_comments.addHeaderView(headView);

		// initHeader runs again in every onResume, so it only sets views and listeners and can be
		// repeated.
		initHeader();

		//动态加载评论
		loadComment();
	}

	/**初始化添加头部View*/
	private void initHeader()
	{
		// The header shows the author of the news, built from the name stored on the news.
		UserVO user = new UserVO(true, news.getName());

		ib_friend_head.setImageBitmap(user.getUserInfo().getRoundCornerPhoto());
		ib_friend_head.setOnClickListener(new StartSpaceListener(user.getName()));//去空间

		tv_user_name.setText(user.getUserInfo().getNick());
		tv_user_name.setOnClickListener(new StartSpaceListener(user.getName()));

		// newsTime is split on "/" and parts 1 to 4 become month, day, hour and minute, so it
		// needs at least five parts; a one-digit minute such as "7" is padded to "07", while "42"
		// stays as it is.
		String[] date = news.getNewsTime().split("/");
		String time = date[1] + "月" + date[2] + "日 " + date[3] + ":" + ((date[4].length() == 1) ? "0"+date[4] : date[4]);
		tv_create_date.setText(time);

		final String content = news.getNewsContent();
		FrameLayout flVoice = (FrameLayout)headView.findViewById(R.id.fl_voice);
		ivPlay = (ImageView)headView.findViewById(R.id.iv_voice_play);
		ivPause = (ImageView)headView.findViewById(R.id.iv_voice_pause);
		//处理内容
		switch (news.getNewsType())
		{
			//文字
			case NewsVO.NEWS_TYPE_TEXT:
				flVoice.setVisibility(View.GONE);
				tv_content.setVisibility(View.VISIBLE);
				tv_voice_seconds.setVisibility(View.GONE);
				// The pattern matches any bracketed run with at least one character inside, such
				// as [abc]; ExpressionUtil receives it with the content to build the text shown.
				String zhengze = "\\[[^\\]]+\\]";// 正则表达式，用来判断消息内是否有表情  
				SpannableString spannableString = ExpressionUtil.getExpressionString(context, content, zhengze);
				tv_content.setText(spannableString);
				break;
			//语音
			case NewsVO.NEWS_TYPE_AUDIO:
				tv_content.setVisibility(View.GONE);
				flVoice.setVisibility(View.VISIBLE);
				// For audio news the content is the audio path. If it equals curAudio, that audio
				// is already playing (for example when the header is rebuilt in onResume), so the
				// pause icon is shown.
				if(curAudio!=null && curAudio.equals(content))
				{
					ivPlay.setVisibility(View.GONE);
					ivPause.setVisibility(View.VISIBLE);
				}
				else
				{
					ivPlay.setVisibility(View.VISIBLE);
					ivPause.setVisibility(View.GONE);
				}
				ivPlay.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v)
					{
						//未有语音在播放
						if(!isPlaying)
						{
							setStartPlayingStatus(content);
							//播音
							AudioService.getInstance().startPlay(content, activityHandler);
							ivPlay.setVisibility(View.GONE);
							ivPause.setVisibility(View.VISIBLE);
						}
					}
				});
				ivPause.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v)
					{
						// Stops playback and clears the shared static state so the next play click
						// is accepted.
						AudioService.getInstance().stopPlay();
						clearAudioPlayingStatus();
						ivPlay.setVisibility(View.VISIBLE);
						ivPause.setVisibility(View.GONE);
					}
				});
				
				// Length is shown as the number followed by two apostrophes, for example 12''.
				int sec = AudioService.getInstance().getSeconds(content);
				tv_voice_seconds.setVisibility(View.VISIBLE);
				tv_voice_seconds.setText(sec+"''");
				break;
		}

		//处理图片
		int picCount = news.getPicUriList().size();
		// Only the first picture appears as a thumbnail; the text states the total count.
		if(picCount==0)
		{
			ll_image_text.setVisibility(View.GONE);
		}
		else
		{
			iv_pic.setImageBitmap(PictureService.getPicByUri(news.getPicUriList().get(0).getPicUrl()));
			tv_total_upload_pic.setText("共上传"+picCount+"张图片");
			iv_pic.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// A tap opens the viewer with every picture URL, starting at index 0, not
					// editable; FLAG_ACTIVITY_NEW_TASK is needed because context is the
					// application context, not an activity.
					List<String> picUriList = new ArrayList<String>();
					for(PictureVO pic : news.getPicUriList())
						picUriList.add(pic.getPicUrl());
					
					Intent intent = new Intent(context, PicShowActivity.class);
					intent.setFlags(intent.getFlags()|Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.putExtra("com.pp.picList", (Serializable) picUriList);
					intent.putExtra("com.pp.picIndex", 0);
					intent.putExtra("com.pp.isEdit", false);
					context.startActivity(intent);
				}
			});
		}

		tv_comment.setText("评论："+news.getCommentCount()+"条");
		//长按头部：非语音动态可复制文本
		headView.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v)
			{
				// Only non-audio news offers the copy dialog. Returning true consumes the long
				// click, and audio news returns false.
				boolean findOption = false;
				//图文
				if(news.getNewsType()!=NewsVO.NEWS_TYPE_AUDIO)
				{
					AlertDialog.Builder aBuilder = new AlertDialog.Builder(AllCommentsActivity.this);
					aBuilder.setTitle("操作");
					aBuilder.setItems(new String[]{"复制文本内容"}, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							switch (which)
							{
								case 0:
									ClipboardManager cmb = (ClipboardManager)context.getSystemService(Context.CLIPBOARD_SERVICE);
									cmb.setText(news.getNewsContent());
									break;
							}
						}
					});
					aBuilder.create().show();
					findOption=true;
				}
				return findOption;
			}
		});
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.allcomments);

		// The application context is used for intents, toasts, the clipboard and the adapter;
		// intents started from it add FLAG_ACTIVITY_NEW_TASK.
		context = getApplicationContext();

		//newsId：intent >> NewsVO用
		String newsId = getIntent().getStringExtra(EXTRA_NEWS_ID);
		// The news is looked up under the current user's name. If none is found the activity
		// finishes before any handler or view is set up.
		news = UserNewsCommentManager.getNewsAndCommentCountByMyself(ConnectionService.myInfo().getName(), newsId);
		if(news == null)
		{
			finish();
			return;
		}

		isFromNet = getIntent().getBooleanExtra(EXTRA_IS_FROM_NET, false);
		if(isFromNet)
		{
			int commentCount = getIntent().getIntExtra(EXTRA_COMMENT_COUNT, 0);
			news.setCommentCount(commentCount);
		}

		// The static handler is what AudioService and ConnectionService post to; it points to the
		// instance on screen. The fetch thread posts to this instance's own handler.
		activityHandler = ownHandler = new BaseHandler();

		//初始化
		init();
		//添加对新评论的处理
		activityHandler.addExecuter(HandlerMessage.TYPE_COMMENT_NOTIFY, new Executer() {
			@Override
			public void execute(int msgType, int msgStatus, Object msgObj)
			{
				if(msgType==HandlerMessage.TYPE_COMMENT_NOTIFY)
				{
					switch (msgStatus)
					{
						//有新评论来了
						case HandlerMessage.STATUS_COMMENT_NOTIFY_ADD:
						{
							// Only comments whose newsId matches this news are appended and
							// counted. The ring sounds only when the "isNotifyComment" setting is
							// on (default true), and the toast shows every time.
							if(msgObj != null)
							{
								CommentVO comment = (CommentVO)msgObj;
								//是这条好友动态的评论
								if( comment.getNewsId().equals(news.getNewsId()) )
								{
									comments.add((CommentVO)msgObj);
									news.setCommentCount(news.getCommentCount()+1);
									commentAdapter.notifyDataSetChanged();
									//提示新消息
									if (NotifyManager.getInstance(context).getIsNotify("isNotifyComment", true)) {
										NotifyManager.getInstance(context).notifyJustRing(Constant.DEFAULT_NOTIFY_ID);
									}
									Toast.makeText(context, "有新评论！", Toast.LENGTH_SHORT).show();
								}
							}
							break;
						}
						//刷新评论列表
						case HandlerMessage.STATUS_COMMENT_NOTIFY_FROM_SELF_SUC:
						{
							// Sent once by the fetch thread after all fetched comments were
							// posted, so it only refreshes the list.
							commentAdapter.notifyDataSetChanged();
							break;
						}
						//加载服务器转发过来的评论
						case HandlerMessage.STATUS_COMMENT_NOTIFY_FROM_SELF_ONCE:
						{
							// One message per fetched comment. Appending here keeps every change
							// to comments on the UI thread, since the fetch thread never touches
							// the list itself.
							if(msgObj != null)
							{
								comments.add((CommentVO)msgObj);
								commentAdapter.notifyDataSetChanged();
							}
							break;
						}
					}

				}
			}
		});

		//添加对语音播放情况的处理
		activityHandler.addExecuter(HandlerMessage.TYPE_AUDIO_PLAY, new Executer() {
			@Override
			public void execute(int msgType, int msgStatus, Object msgObj)
			{
				if(msgType == HandlerMessage.TYPE_AUDIO_PLAY)
				{
					switch (msgStatus)
					{
						//播放完毕
						case HandlerMessage.STATUS_AUDIO_PLAY_DONE:
						{
							// Playback finished: clear the shared state, show the play icon again
							// and refresh the rows.
							clearAudioPlayingStatus();
							//设置新的播放按钮
							ivPlay.setVisibility(View.VISIBLE);
							ivPause.setVisibility(View.GONE);
							//刷新评论列表
							commentAdapter.notifyDataSetChanged();
							break;
						}
						//非法语音文件msgStatus
						default:
						{
							Log.d(TAG, "wrong msgStatus="+msgStatus);
						}
					}
				}
			}
		});
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Reclaims the static handler, so audio and connection messages go to the instance on
		// screen, then rebuilds the header to match the current curAudio.
		isAcitvityAlive = true;
		activityHandler = ownHandler;
		//重新处理头部View
		initHeader();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		isAcitvityAlive = false;
		// The static handler is cleared only if it still belongs to this instance, so a newer
		// instance that took it over keeps receiving messages.
		if(activityHandler == ownHandler)
		{
			activityHandler = null;
		}
	}

	/**动态加载*/
	private void loadComment()
	{
		//【本地】
		if(!isFromNet)
		{
			//动态展现评论
			comments = UserNewsCommentManager.getCommnetList(ConnectionService.myInfo().getName(), news.getNewsId());
		}
		//【网路】
		else
		{
			//动态展现评论
			comments = new ArrayList<CommentVO>();
			//后台线程从服务器获取评论
			new Thread() {
				public void run()
				{
					// The request carries the news author's name and the news id.
					GetCommentRequest req = new  GetCommentRequest();
					req.setName(news.getName());
					req.setNewsId(news.getNewsId());
					GetCommentResponse resp = (GetCommentResponse)ConnectionService.sendNoLogicMessage(req);
					// On a null response or RET_NONE the thread ends without posting anything, so
					// the list stays empty.
					if(resp==null || resp.getRet()==GetCommentResponse.RET_NONE)
					{
						return;
					}
					String audioPath;
					List<Comment> list = resp.getCommentList();
					for(Comment comment : list)
					{
						// Owner name and news id come from the response; the other fields come
						// from each comment.
						CommentVO vo = new CommentVO();

						vo.setCommentId(comment.getCommentId());
						vo.setCommentTime(comment.getTime());
						vo.setCommentType(comment.getType());
						vo.setDestName(comment.getDestName());
						vo.setName(resp.getName());
						vo.setNewsId(resp.getNewsId());
						vo.setSrcName(comment.getSrcName());
						//主体内容
						String content = comment.getContent();
						//语音：下载到本地，路经 >> vo: content
						if(vo.getCommentType() == 2)
						{
							audioPath = ConnectionService.genAudioPath();
							HttpDownloader.downLoadFile(content, audioPath);
							content = audioPath;
						}

						vo.setCommentContent(content);

						//存入SQLite
						UserNewsCommentManager.addComment(vo, ConnectionService.myInfo().getName());

						//告知UI线程
						HandlerMessage hMsg = new HandlerMessage(HandlerMessage.TYPE_COMMENT_NOTIFY);
						// Posts to ownHandler, not the static handler, so fetched comments reach
						// this instance even if another instance now holds the static one.
						Message toHandler = ownHandler.obtainMessage();
						hMsg.setMessageStatus(HandlerMessage.STATUS_COMMENT_NOTIFY_FROM_SELF_ONCE);
						hMsg.setObj(vo);
						toHandler.obj = hMsg;
						ownHandler.sendMessage(toHandler);
					}
					//刷新评论列表
					HandlerMessage hMsg = new HandlerMessage(HandlerMessage.TYPE_COMMENT_NOTIFY);
					Message toHandler = ownHandler.obtainMessage();
					hMsg.setMessageStatus(HandlerMessage.STATUS_COMMENT_NOTIFY_FROM_SELF_SUC);
					toHandler.obj = hMsg;
					ownHandler.sendMessage(toHandler);
				}
			}.start();
		}
		//创建adapter
		commentAdapter = new AllCommentsListAdapter(comments, context);
		lv_comments.setAdapter(commentAdapter);
		//监听事件
		btn_back.setOnClickListener(this);
		btn_publish_comment.setOnClickListener(this);
		lv_comments.setOnItemClickListener(itemClickListener);
		//一进来要居listView顶部
		lv_comments.setSelection(0);
		//长按：非语音评论可复制文本
		lv_comments.setOnItemLongClickListener(new OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				boolean findOption = false;
				// position-1 skips the header row. Voice comments (type 2) get no copy option, and
				// returning false leaves the long click unconsumed.
				final CommentVO comment = comments.get(position-1);
				//普通评论
				if(comment.getCommentType()!=2)
				{
					AlertDialog.Builder aBuilder = new AlertDialog.Builder(AllCommentsActivity.this);
					aBuilder.setTitle("操作");
					aBuilder.setItems(new String[]{"复制文本内容"}, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							switch (which)
							{
								case 0:
									ClipboardManager cmb = (ClipboardManager)context.getSystemService(Context.CLIPBOARD_SERVICE);
									cmb.setText(comment.getCommentContent());
									break;
							}
						}
					});
					aBuilder.create().show();
					findOption=true;
				}
				return findOption;
			}
		});
		//将这些评论对应的通知去掉
		for(CommentVO vo : comments)
		{
			// Removes the stored record for each comment id in the list as it stands right now.
			NewsRecVO.deleteRecById(ConnectionService.myInfo().getName(), vo.getCommentId());
		}
	}
	
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			//返回按钮
			case R.id.btn_back:
				finish();
				break;
			//发表评论按钮
			case R.id.btn_publish_comment:
				startCommentReply(news.getNewsId(), news.getName());
				break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data)
	{
		// Handles only a successful reply. The new comment is loaded by the returned id, appended
		// and counted, and the list scrolls to it: with 3 comments, rows 1 to 3 follow the header,
		// so setSelection(3) shows the last one.
		if(requestCode==AllCommentsReplyActivity.REQUEST_CODE_PUBLISH_COMMENT && resultCode==AllCommentsReplyActivity.RESULT_CODE_OK)
		{
			String commentId = data.getStringExtra("com.comment.resultId");
			CommentVO comment = CommentVO.getComment(commentId);
			comments.add(comment);
			news.setCommentCount(news.getCommentCount()+1);
			commentAdapter.notifyDataSetChanged();
			lv_comments.setSelection(comments.size());
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**开始评论回复实现*/
	private void startCommentReply(String newsId, String toName)
	{
		// The reply screen gets the news id and the name being answered; its result comes back in
		// onActivityResult under REQUEST_CODE_PUBLISH_COMMENT.
		Intent intent = new Intent(context, AllCommentsReplyActivity.class);
		intent.putExtra("com.comment.newsId", newsId);
		intent.putExtra("com.comment.toName", toName);
		startActivityForResult(intent, AllCommentsReplyActivity.REQUEST_CODE_PUBLISH_COMMENT);
	}

	/**评论listview单击事件*/
	private OnItemClickListener itemClickListener = new OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, final View view, int position, long id)
		{
			//首先判断是第几个view
			switch (position)
			{
				//第一个View默认
				case 0:
					//去跟帖
					startCommentReply(news.getNewsId(), news.getName());
					break;
				//第二个View开始为评论条目
				default:
					CommentVO comment = comments.get(position-1);
					startCommentReply(news.getNewsId(), comment.getSrcName());
			}
		}
	};

	/**点击条目：去好友空间*/
	private class StartSpaceListener implements OnClickListener
	{
		/**
		 * User whose space is opened; the same listener class serves both avatar and nickname.
		 */
		private String name;
		public StartSpaceListener(String name)
		{
			this.name = name;
		}
		@Override
		public void onClick(View v)
		{
			Intent intent = new Intent(context, UserSpaceActivity.class);
			intent.setFlags(intent.getFlags()|Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("com.userspace.name", name);
			startActivity(intent);
		}
	}

	/**
	 * 当前语音播放完后，需要清除playing的状态<br>
	 * 1.curAudio = null<br>
	 * 2.isPlaying = false
	 * */
	public static void clearAudioPlayingStatus()
	{
		// Shared by every instance: the play button checks isPlaying, and initHeader compares
		// against curAudio.
		curAudio = null;
		isPlaying = false;
	}

	/**
	 * 当前语音开始播放的时候，需要设置的参数<br>
	 * 1.isPlaying -- true<br>
	 * 2.curAudio -- 正在播报语音的路径<br>
	 *
	 * */
	public static void setStartPlayingStatus(String audioUri)
	{
		// Called before AudioService.startPlay, so a second play click is refused while this audio
		// runs.
		isPlaying = true;
		curAudio = audioUri;
	}
}
