/*
 * Screen for composing and publishing a post. A post is either text (which can include emoji) or a
 * held-to-record voice clip, plus optional pictures. Pictures come from the camera or gallery, go
 * through a filter step, and are appended to the static picList, which the grid shows through
 * list. Publishing runs on a worker thread: it sends one PublishNewsRequest, then one
 * PublishNewsPicRequest per picture using the returned news id, caches the post, and reports back
 * through executers that onCreate registers on myHandler by message type. The field content holds
 * the post text for a text post, or the recorded file path for a voice post, depending on
 * newsType.
 */
package com.cybelix.activitys.users;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvolin.util.DateTimeUtil;
import com.brisavo.R;
import com.cybelix.HandlerMessage;
import com.cybelix.activitys.base.BaseHandler;
import com.cybelix.activitys.base.PictureActivity;
import com.cybelix.adapter.GridImageAdapter;
import com.cybelix.constant.Constant;
import com.cybelix.model.NewsVO;
import com.cybelix.model.PictureVO;
import com.cybelix.net.messages.PublishNewsPicRequest;
import com.cybelix.net.messages.PublishNewsPicResponse;
import com.cybelix.net.messages.PublishNewsRequest;
import com.cybelix.net.messages.PublishNewsResponse;
import com.cybelix.services.AudioService;
import com.cybelix.services.ConnectionService;
import com.cybelix.services.PictureService;
import com.cybelix.services.UserNewsCommentManager;
import com.cybelix.task.TaskService;
import com.cybelix.xml.FaceXml;
import com.ixreria.audio.writer.AudioFileProcess;
import com.ixreria.util.Log;

import java.io.File;
import java.io.Serializable;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class PublishNewsActivity extends PictureActivity implements View.OnClickListener {
	/**
	 * Result code set when a post is published; RESULT_NONE is set when the user backs out.
	 */
	public static final int RESULT_OK = 101;
	public static final int RESULT_NONE = 102;
	public static final int REQUEST_CODE = 301;
	/**
	 * Static list of picture paths; onCreate resets it and onActivityResult replaces it with the
	 * list the viewer returns.
	 */
	public static List<String> picList;
	private Context context;
	private ImageButton btn_back;	
	private ImageButton btn_publish;				//发布按钮
	private EditText et_content;					//输入框
	private TextView tv_voice_seconds;				//录音秒钟显示
	private ImageView ib_rl_voice;					//录音按钮
	private ImageButton btn_key_board;				//键盘按钮（圆圈选中状态）
	private ImageButton ib_chatting;				//录音按钮（圆圈状态）
	private ImageButton btn_chat_footer_smiley;		//表情按钮
	/**
	 * Caret position in et_content where emoji are inserted and where backspace acts; clicks and
	 * MyTextChangedListener keep it updated.
	 */
	private int selection;
	private ImageButton ib_backspace;				//删除按钮
	private RelativeLayout rl_bottom;				//表情底部框
	private RelativeLayout rl_et;					//输入框区域
	private GridView gv_image;						//图片区域
	private GridImageAdapter gvAdapter;
	private String[] expressionImageNames;
	private LinearLayout page_select;				//表情底部按钮区
	private ImageView page0;						//默认表情按钮
	private ImageView page1;						//luoapo表情按钮
	private ImageView page2;						//printf表情按钮
	private RelativeLayout rl_voice;				//录音区域
	private GridView gView1;						//表情table
	private GridView gView2;						//luoapo表情table
	private GridView gView3;						//printf表情table
	private int[] expressionImages;
	private ArrayList<GridView> grids;				// 表情页列表
	private int[] expressionImages1;				// luoapo表情路径
	private String[] expressionImageNames1;			// luoapo表情名称
	private int[] expressionImages2;				// printf表情路径
	private String[] expressionImageNames2;			// printf表情名称
	private LinearLayout ll_face_chatting;			// 表情按钮区域
	private ViewPager viewPager;					// 表情框移动view
	private boolean viewPagerIsShow = false;		// 表情移动view按钮状态
	private InputMethodManager imm;
	/**
	 * Grid data: one entry per picture holding its index in picList, followed by the
	 * add_image_button drawable id while there are fewer than Constant.NEWS_MAX_PIC_COUNT
	 * pictures.
	 */
	private List<Integer> list = null;				// gridview数据
	/**
	 * Decides in sendNews whether content is sent as encoded text or as the bytes of an audio
	 * file.
	 */
	private int newsType = NewsVO.NEWS_TYPE_TEXT;	// 发布的动态类型
	private ImageView iv_voice_del;
	private FrameLayout fl_voice;
	private ImageView ivVoicePlay;					// 录音播放
	private ImageView ivVoicePause;					// 录音暂停

	/**
	 * Set on finger down and checked when recording completes; clips shorter than 1000 ms are
	 * discarded.
	 */
	private long startRecordTime;
	private long endRecordTime;

	private LinearLayout ll_mic;
	private ImageView ivMic;
	private LinearLayout ll_audioOk;
	private LinearLayout ll_audioCancel;
	private ImageView ivCancel;

	private boolean isPlaying = false;
	private static final String TAG = "=====PublishNewsActivity=====";
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.news_publish);
		context = getApplicationContext();
		imm = ((InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE));
		// The list is static, so it is cleared here so pictures from an earlier instance do not
		// appear.
		picList = new ArrayList<String>(0);
		init();
		initViewPager();
		// Receives the result posted by sendNews: success closes the screen with RESULT_OK, while
		// a notice shows msgObj, the failure text, as a toast and leaves the draft in place.
		myHandler.addExecuter(HandlerMessage.TYPE_PUBLISH_NEWS, new BaseHandler.Executer() {
			@Override
			public void execute(int msgType,int msgStatus,Object msgObj) {
				if(msgType == HandlerMessage.TYPE_PUBLISH_NEWS) {
					cancelProgressDialog();
					switch(msgStatus) {
					case HandlerMessage.STATUS_PUBLISH_NEWS_SUC:
						setResult(RESULT_OK);
						finish();
						break;
					case HandlerMessage.STATUS_PUBLISH_NEWS_NOTICE:
						Toast.makeText(context, (String)msgObj, Toast.LENGTH_SHORT).show();
						break;
					}
				}
			}
		});
		
		// 根据录音音量显示话筒图标
		myHandler.addExecuter(HandlerMessage.TYPE_AUDIO_POWER, new BaseHandler.Executer() {
			@Override
			public void execute(int msgType,int msgStatus,Object msgObj) {
				if(msgType == HandlerMessage.TYPE_AUDIO_POWER) {
					switch(msgStatus) {
					case HandlerMessage.STATUS_AUDIO_POWER_CHANGE:
						// Maps the recording level to one of seven mic icons in steps of 100, e.g.
						// power 250 selects volum_3; anything from 600 up shows volum_7.
						int power = (Integer) msgObj;
						if (power < 100) {
							ivMic.setImageResource(R.drawable.ptt_sound_volum_1);
						} else if (power < 200) {
							ivMic.setImageResource(R.drawable.ptt_sound_volum_2);
						} else if (power < 300) {
							ivMic.setImageResource(R.drawable.ptt_sound_volum_3);
						} else if (power < 400) {
							ivMic.setImageResource(R.drawable.ptt_sound_volum_4);
						} else if (power < 500) {
							ivMic.setImageResource(R.drawable.ptt_sound_volum_5);
						} else if (power < 600) {
							ivMic.setImageResource(R.drawable.ptt_sound_volum_6);
						} else if (power < 700) {
							ivMic.setImageResource(R.drawable.ptt_sound_volum_7);
						} else {
							ivMic.setImageResource(R.drawable.ptt_sound_volum_7);
						}
						break;
					}
				}
			}
		});
		
		// Runs when the recorder reports an outcome. The overlay is hidden first; if the finger
		// slid away (willSend false), the file is deleted and content cleared, whatever the
		// status.
		myHandler.addExecuter(HandlerMessage.TYPE_RECORD, new BaseHandler.Executer() {
			@Override
			public void execute(int msgType, int msgStatus, Object msgObj) {
				if (msgType == HandlerMessage.TYPE_RECORD) {
					ll_mic.setVisibility(View.GONE);
					if (!willSend) {
						if(content != null && !content.equals("")) {
							new File(content).delete();
							content = null;
						}
					} else {
						switch (msgStatus) {
						case HandlerMessage.STATUS_RECORD_COMPLETE:
							// 录音结束
							AudioService.getInstance().stopRecord();
							endRecordTime = System.currentTimeMillis();
							// 如果录音时间太短，不让发送
							if (endRecordTime - startRecordTime < 1000.0f) {
								Toast.makeText(context, "时间太短！", Toast.LENGTH_SHORT).show();
								new File(content).delete();
								content = null;
								return;
							} else {
								fl_voice.setVisibility(View.VISIBLE);
								ivVoicePlay.setVisibility(View.VISIBLE);
								ivVoicePause.setVisibility(View.GONE);
							}
							break;
						// Recorder could not start; a dialog is shown but content keeps the
						// generated path.
						case HandlerMessage.STATUS_RECORD_INIT_ERROR:
							AlertDialog.Builder aBuilder = new AlertDialog.Builder(PublishNewsActivity.this);
							aBuilder.setTitle("语音录制失败");
							aBuilder.setMessage("语音录制失败，请检查您是否装有手机安全助手类软件，并检查其中是否禁用了录音设备。" +
									"详见[设置-帮助]");
							aBuilder.setNegativeButton("确定", null);
							aBuilder.create().show();
							break;
						default:
							Log.d(TAG, "wrong msgStatus=" + msgStatus);
							break;
						}
					}
				}
			}
		});
		
		// Restores the play icon once playback of the preview finishes by itself.
		myHandler.addExecuter(HandlerMessage.TYPE_AUDIO_PLAY, new BaseHandler.Executer() {
			@Override
			public void execute(int msgType, int msgStatus, Object msgObj) {
				if (msgType == HandlerMessage.TYPE_AUDIO_PLAY) {
					switch (msgStatus) {
					case HandlerMessage.STATUS_AUDIO_PLAY_DONE:
						ivVoicePlay.setVisibility(View.VISIBLE);
						ivVoicePause.setVisibility(View.GONE);
						break;
					default:
						Log.d(TAG, "wrong msgStatus=" + msgStatus);
						break;
					}
				}
			}
		});
	}
	
	/**
	 * Focuses the input and shows the soft keyboard 500 ms later, on the UI thread.
	 */
	public void InputTimer() {
		// The Timer's task runs on the Timer's own thread, so the task cancels the Timer and hands
		// the keyboard call to the UI thread with runOnUiThread.
		et_content.setFocusable(true);
		et_content.setFocusableInTouchMode(true);
		et_content.requestFocus();
		final Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			public void run() {
				timer.cancel();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						imm.showSoftInput(et_content,0);
					}
				});
			}
		}, 500);
	}
	
	/**
	 * Updates the three page dots under the emoji pager so the dot for the visible page is
	 * focused; position 3 leaves all three unfocused.
	 */
	class GuidePageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			switch (position) {
			case 0:
				page0.setImageDrawable(getResources().getDrawable(
						R.drawable.page_focused));
				page1.setImageDrawable(getResources().getDrawable(
						R.drawable.page_unfocused));
				page2.setImageDrawable(getResources().getDrawable(
						R.drawable.page_unfocused));
				break;
			case 1:
				page1.setImageDrawable(getResources().getDrawable(
						R.drawable.page_focused));
				page0.setImageDrawable(getResources().getDrawable(
						R.drawable.page_unfocused));
				page2.setImageDrawable(getResources().getDrawable(
						R.drawable.page_unfocused));
				break;
			case 2:
				page2.setImageDrawable(getResources().getDrawable(
						R.drawable.page_focused));
				page1.setImageDrawable(getResources().getDrawable(
						R.drawable.page_unfocused));
				page0.setImageDrawable(getResources().getDrawable(
						R.drawable.page_unfocused));
				break;
			case 3:
				page2.setImageDrawable(getResources().getDrawable(
						R.drawable.page_unfocused));
				page1.setImageDrawable(getResources().getDrawable(
						R.drawable.page_unfocused));
				page0.setImageDrawable(getResources().getDrawable(
						R.drawable.page_unfocused));
				break;
			default:
				break;
			}
		}
	}

	/**
	 * 监听器
	 */
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// 图片格子的个数
			int count = gv_image.getCount();
			// The add cell exists only while list has one more entry than picList. E.g. with 2
			// pictures, list is [0,1,add] and count is 3, so position 2 opens the picker; at the
			// maximum the sizes match and every cell opens the viewer.
			if ((count - 1 == position) && (list.size() != picList.size())) {
				// 弹出添加页面
				selectPicture("选择图片");
			} else {
				// 跳转到图片放大页
				Intent intent = new Intent(context, PicShowActivity.class);
				// The viewer gets the whole list with editing enabled; onActivityResult reads the
				// edited list back under the same key.
				intent.putExtra("com.pp.picList", (Serializable) picList);
				intent.putExtra("com.pp.picIndex", position);
				intent.putExtra("com.pp.isEdit", true);
				startActivityForResult(intent, PicShowBenifitActivity.REQUEST_PIC_LIST);
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(requestCode == PicShowBenifitActivity.REQUEST_PIC_LIST &&
				resultCode == PicShowBenifitActivity.RESULT_OK) {
			// The returned list replaces picList, then the grid data is rebuilt; e.g. 3 paths give
			// [0,1,2,add] while under the maximum.
			picList = (List<String>)data.
					getSerializableExtra("com.pp.picList");
			// 重新载入GridView中的图片列表
			list.clear();
			for (int i = 0; i < picList.size(); i++) {
				list.add(i);
			}
			if (list.size() < Constant.NEWS_MAX_PIC_COUNT) {
				list.add(R.drawable.add_image_button);
			}
			gvAdapter.notifyDataSetChanged();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onClick(View v) {
		// Handles every button wired in init; each branch is picked by the clicked view's id.
		int id = v.getId();
		if(id == R.id.btn_back) {
			setResult(RESULT_NONE);
			finish();
		} else if (id == R.id.btn_publish) {
			sendNews();
		} else if (id == R.id.ib_chatting) { // 键盘按钮到录音界面
			// Switching to voice mode discards typed text and any earlier content, and resets the
			// caret to 0.
			content = null;
			newsType = NewsVO.NEWS_TYPE_AUDIO;
			et_content.setText("");
			selection = 0;
			if(et_content.getVisibility() == View.VISIBLE) {
				rl_et.setVisibility(View.GONE);
				rl_voice.setVisibility(View.VISIBLE);
				rl_bottom.setVisibility(View.GONE);
				viewPagerIsShow=false;
				HiddenSoftInput();
			}
		} else if (id == R.id.btn_key_board) { // 录音按钮到键盘界面
			// Switching back to text mode clears content and hides the voice preview.
			content = null;
			newsType = NewsVO.NEWS_TYPE_TEXT;
			if(rl_voice.getVisibility() == View.VISIBLE) {
				rl_et.setVisibility(View.VISIBLE);
				rl_voice.setVisibility(View.GONE);
				fl_voice.setVisibility(View.GONE);
			}
		} else if (id == R.id.et_content) {
			// Records where the user tapped so emoji and backspace act at that point, and closes
			// the emoji panel if it is open.
			selection = et_content.getSelectionStart();
			if(viewPagerIsShow == true) {
				rl_bottom.setVisibility(View.GONE);
				viewPagerIsShow=false;
			}
		}else if (id == R.id.iv_voice_del) {
			// Deletes the recorded clip and clears content; the preview holding this button is
			// shown only after a successful recording.
			new File(content).delete();
			content = null;
			fl_voice.setVisibility(View.GONE);
		}else if (id == R.id.iv_voice_play) {
			ivVoicePlay.setVisibility(View.GONE);
			ivVoicePause.setVisibility(View.VISIBLE);
			// Passing myHandler lets the TYPE_AUDIO_PLAY executer restore the play icon when
			// playback ends.
			AudioService.getInstance().startPlay(content, myHandler);
		}else if (id == R.id.iv_voice_pause) {
			AudioService.getInstance().stopPlay();
			ivVoicePlay.setVisibility(View.VISIBLE);
			ivVoicePause.setVisibility(View.GONE);
		}else if (id == R.id.btn_chat_footer_smiley) {
			if (viewPagerIsShow == false) {
				rl_bottom.setVisibility(View.VISIBLE);
				viewPagerIsShow=true;
				HiddenSoftInput();
			} else {
				rl_bottom.setVisibility(View.GONE);
				viewPagerIsShow=false;
			}
		}else if (id == R.id.ib_backspace) {
			// Deletes before the caret: if the caret directly follows a ']' and a '[' appears
			// earlier, everything from the last '[' through ']' goes as one unit. E.g. "hi[smile]"
			// with the caret at 9 removes 2..9, leaving "hi". Otherwise one character is removed.
			// selection is then reduced by the text watcher.
			String input = et_content.getText().toString();
			if(selection > 0) {
				String seleStr = input.substring(0, selection);
				// 光标前是完整的表情代码时整体删除
				if(seleStr.lastIndexOf("]") == selection-1 &&
						seleStr.length() >= 4 && seleStr.lastIndexOf("[") >= 0) {
					int end = seleStr.lastIndexOf("]");
					int start = seleStr.lastIndexOf("[");
					et_content.getText().delete(start, end + 1);
				} else {
					et_content.getText().delete(selection - 1, selection);
				}
			}
		}
	}

	/**
	 * Post text for a text post, or the recorded file path for a voice post; the touch listener,
	 * click handlers and record executer all write it.
	 */
	private String content;
	/**
	 * Shows a progress dialog, then does all network work on a new thread, because the send calls
	 * return only when a response arrives.
	 */
	private void sendNews() {
		setProgressDialog("发布新动态", "正在发送", true);
		new Thread() {
			@Override
			public void run() {
				byte[] contentBytes = null;
				switch(newsType) {
					case NewsVO.NEWS_TYPE_TEXT:
						content = et_content.getText().toString();
						// Nothing to post: the dialog is dismissed, a toast is posted to the UI
						// thread and the thread ends without sending.
						if((content == null || content.equals("")) && picList.size() == 0) {
						    cancelProgressDialog();
						    runOnUiThread(new Runnable() {
						        @Override
						        public void run() {
						            Toast.makeText(context, "请输入信息或录音后再发送哦！", Toast.LENGTH_SHORT).show();
						        }
						    });
                            return;
						}
						if(content == null || content.equals("")) {
							// A picture-only post gets generated text from the user's nick and the
							// picture count, e.g. 3 pictures give nick + "分享了3张图片".
							content = ConnectionService.myInfo().getUserInfo().getNick()+"分享了"+picList.size()+"张图片";
						}
						// Text is sent as bytes in the charset named by
						// Constant.STRING_MSG_FORMAT.
						contentBytes = content.getBytes(Charset.forName(Constant.STRING_MSG_FORMAT));
						break;
					case NewsVO.NEWS_TYPE_AUDIO:
                        if((content == null || content.equals("")) && picList.size() == 0) {
                            cancelProgressDialog();
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(context, "请输入信息或录音后再发送哦！", Toast.LENGTH_SHORT).show();
                                }
                            });
                            return;
                        }
						// For voice posts content is a file path, and the file's bytes become the
						// request data.
						contentBytes = AudioService.audioUri2bytes(content);
						break;
				}
				// Local copy of the post, later stored in the cache; its time string uses "/"
				// separators.
				NewsVO news = new NewsVO();
				news.setName(ConnectionService.myInfo().getName());
				news.setNewsContent(content);
				news.setNewsType(newsType);
				news.setNewsTime(DateTimeUtil.toDateTimeStringFromNowWithSep("/"));
				String notice = null;
				PublishNewsRequest pnReq = new PublishNewsRequest();
				pnReq.setType(newsType);
				pnReq.setData(contentBytes);
				// A null response means the send failed; RET_TOO_OFTEN is rate limiting; any other
				// return value counts as success.
				PublishNewsResponse pnResp = (PublishNewsResponse) 
						ConnectionService.sendNoLogicMessage(pnReq);
				boolean isSuc = true;
				if(pnResp == null) {
					isSuc = false;
					notice = "发布失败，请稍候再试！";
				} else if(pnResp.getRet() == PublishNewsResponse.RET_TOO_OFTEN) {
					isSuc = false;
					notice = "发布太过频繁，请稍后再试！";
				}
				// The HandlerMessage travels in Message.obj to the TYPE_PUBLISH_NEWS executer
				// registered in onCreate.
				HandlerMessage hMsg = new HandlerMessage(HandlerMessage.TYPE_PUBLISH_NEWS);
				Message toHandler = myHandler.obtainMessage();
				if(!isSuc) {
					hMsg.setMessageStatus(HandlerMessage.STATUS_PUBLISH_NEWS_NOTICE);
					hMsg.setObj(notice);
					toHandler.obj = hMsg;
					myHandler.sendMessage(toHandler);
				} else {
					// 发布图片
					String newsId = pnResp.getNewsId();
					news.setNewsId(newsId);
					List<PictureVO> pics = new ArrayList<PictureVO>();
					for(String picUri : picList) {
						PublishNewsPicRequest pnpReq = new PublishNewsPicRequest();
						pnpReq.setNewsId(newsId);
						pnpReq.setPicData(PictureService.picUri2bytes(picUri));
						PublishNewsPicResponse pnpResp = (PublishNewsPicResponse)
								ConnectionService.sendNoLogicMessage(pnpReq);
						if(pnpResp != null) {
							PictureVO pic = new PictureVO();
							pic.setPid(newsId);
							pic.setPicId(pnpResp.getPicId());
							pic.setPicUrl(picUri);
							pics.add(pic);
						}
					}
					news.setPicUriList(pics);
					
					// 将动态加入到缓存
					UserNewsCommentManager.addNews(news, ConnectionService.myInfo().getName());
					hMsg.setMessageStatus(HandlerMessage.STATUS_PUBLISH_NEWS_SUC);
					hMsg.setObj(news.getNewsId());
					toHandler.obj = hMsg;
					myHandler.sendMessage(toHandler);
					
					TaskService.getInstance(context).doTask(TaskService.TASK_ID_NEWS, PublishNewsActivity.this);
				}
			}
		}.start();
	}

	/*
	 *	触摸屏处理语音的动作
	 */
	private float downY = 0;
	/**
	 * Cleared when the finger moves farther than AUDIO_CANCEL_DISTANCE from downY; the record
	 * executer then deletes the clip instead of keeping it.
	 */
	private boolean willSend = true;
	/**
	 * Press-and-hold recording: down starts recording to a new path, vertical movement toggles
	 * between the keep and cancel views, and up stops recording. The TYPE_RECORD message then
	 * decides what happens to the file. Returning true keeps move and up events coming to this
	 * listener.
	 */
	private View.OnTouchListener voiceTouchListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				ib_rl_voice.setImageResource(
						R.drawable.sm_reply_speak_press);
				downY = event.getY();
				willSend = true;
				ll_mic.setVisibility(View.VISIBLE);
				setAudioOkView();
				content = ConnectionService.genAudioPath();
				Log.d(TAG, "record file=" + content);
				// Set before recording starts so power and record messages reach this screen's
				// executers.
				AudioFileProcess.setHandler(myHandler);
				startRecordTime = System.currentTimeMillis();
				AudioService.getInstance().startRecord(content);
				break;
			case MotionEvent.ACTION_UP:
				ib_rl_voice.setImageResource(
						R.drawable.sm_reply_speak_unpress);
				AudioService.getInstance().stopRecord();
				ll_mic.setVisibility(View.GONE);
				break;
			case MotionEvent.ACTION_MOVE:
				float nowY = event.getY();
				if (Math.abs(nowY - downY) > Constant.AUDIO_CANCEL_DISTANCE) {
					ib_rl_voice.setImageResource(
							R.drawable.sm_reply_speak_unpress);
					setAudioCancelView();
					willSend = false;
				} else {
					ib_rl_voice.setImageResource(
							R.drawable.sm_reply_speak_press);
					setAudioOkView();
					willSend = true;
				}
				break;
			default:
				break;
			}
			return true;
		}
	};
	
	/**
	 * Binds views and listeners, seeds the picture grid with only the add button and schedules the
	 * keyboard. It must run before initViewPager, which reads the emoji arrays assigned here.
	 */
	public void init() {
		ll_audioOk = (LinearLayout) findViewById(R.id.ll_ok);
		ll_audioCancel = (LinearLayout) findViewById(R.id.ll_cancel);
		ll_mic = (LinearLayout) findViewById(R.id.ll_mic);
		ivCancel = (ImageView) findViewById(R.id.iv_cancel);
		tv_voice_seconds = (TextView) findViewById(R.id.tv_voice_seconds);
		btn_back = (ImageButton) findViewById(R.id.btn_back);
		btn_publish = (ImageButton) findViewById(R.id.btn_publish);
		et_content = (EditText) findViewById(R.id.et_content);
		rl_voice = (RelativeLayout) findViewById(R.id.rl_voice);
		ib_rl_voice = (ImageView) findViewById(R.id.ib_rl_voice);
		ib_rl_voice.setOnTouchListener(voiceTouchListener);
		btn_key_board=(ImageButton) findViewById(R.id.btn_key_board);
		ib_chatting = (ImageButton) findViewById(R.id.ib_chatting);
		btn_chat_footer_smiley = (ImageButton)findViewById(R.id.btn_chat_footer_smiley);
		btn_chat_footer_smiley.setOnClickListener(this);
		selection = 0;
		ib_backspace = (ImageButton) findViewById(R.id.ib_backspace);
		rl_bottom = (RelativeLayout) findViewById(R.id.rl_bottom);
		page_select = (LinearLayout) findViewById(R.id.page_select);
		page0 = (ImageView) findViewById(R.id.page0_select);
		page1 = (ImageView) findViewById(R.id.page1_select);
		page2 = (ImageView) findViewById(R.id.page2_select);
		// 添加faceImage图
		expressionImages = FaceXml.expressionImgs;
		// 表情下标所对应的文件名
		expressionImageNames = FaceXml.expressionImgNames;
		expressionImages1 = FaceXml.expressionImgs1;
		expressionImageNames1 = FaceXml.expressionImgNames1;
		expressionImages2 = FaceXml.expressionImgs2;
		expressionImageNames2 = FaceXml.expressionImgNames2;
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		et_content.addTextChangedListener(new MyTextChangedListener());
		et_content.setOnClickListener(this);
		ib_backspace.setOnClickListener(this);
		rl_et=(RelativeLayout) findViewById(R.id.rl_et);
		gv_image = (GridView) findViewById(R.id.gv_image);
		iv_voice_del =(ImageView) findViewById(R.id.iv_voice_del);
		iv_voice_del.setVisibility(View.GONE);
		fl_voice =(FrameLayout) findViewById(R.id.fl_voice);
		ivVoicePlay=(ImageView) findViewById(R.id.iv_voice_play);
		ivVoicePlay.setOnClickListener(this);
		ivVoicePause=(ImageView) findViewById(R.id.iv_voice_pause);
		ivVoicePause.setOnClickListener(this);
		// Shrinks the grid by 50 px, but only when it already reports a height above 50.
		if (gv_image.getHeight() > 50) {
			gv_image.getLayoutParams().height= gv_image.getHeight() -50;
		}
		list = new ArrayList<Integer>();
		list.add(R.drawable.add_image_button);
		gvAdapter = new GridImageAdapter(this, list, gv_image);
		gv_image.setAdapter(gvAdapter);
		gv_image.setOnItemClickListener(itemClickListener);
		
		iv_voice_del.setOnClickListener(this);
		ib_chatting.setOnClickListener(this);
		btn_key_board.setOnClickListener(this);
		et_content.setOnClickListener(this);
		btn_back.setOnClickListener(this);
		btn_publish.setOnClickListener(this);
		ivMic = (ImageView) findViewById(R.id.iv_mic);
		
		InputTimer();
	}

	private void setAudioOkView() {
		ll_audioOk.setVisibility(View.VISIBLE);
		ll_audioCancel.setVisibility(View.GONE);
		ivMic.setVisibility(View.VISIBLE);
		ivCancel.setVisibility(View.GONE);
	}

	private void setAudioCancelView() {
		ll_audioOk.setVisibility(View.GONE);
		ll_audioCancel.setVisibility(View.VISIBLE);
		ivMic.setVisibility(View.GONE);
		ivCancel.setVisibility(View.VISIBLE);
	}

	@Override
	protected void onPhotograph() {
		// Camera result: the photo at currentPic is filtered into a newly generated path, which
		// comes back through onPhotoFilter.
		String savePicUri = ConnectionService.genPicPath();
		PictureService.startFilter(currentPic.getPath(), this, savePicUri);
	}

	@Override
	protected void onPhotoGallery(Uri uri) {
		// A file URI gives its path directly; otherwise the MediaStore DATA column is queried. A
		// null cursor, a missing column or an empty result ends silently, and the cursor is closed
		// in finally in every case.
		String path;
		if(uri.getScheme().equals("file")) {
			path = uri.getPath();
		} else {
			ContentResolver cr = getContentResolver();
			Cursor cursor = cr.query(uri, null, null, null, null);
			if(cursor == null) {
				return;
			}
			try {
				int index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
				path = (cursor.moveToFirst() && index >= 0) ? cursor.getString(index) : null;
			} finally {
				cursor.close();
			}
		}
		if(path == null) {
			return;
		}
		String savePicUri = ConnectionService.genPicPath();
		PictureService.startFilter(path, this, savePicUri);
	}

	@Override
	protected void onPhotoFilter(String savePath) {
		dealPicList(savePath);
	}
	
	@Override
	protected void onPhotoResoult(Bitmap newBp) {}
	
	/**
	 * Appends a picture and keeps the add button last. E.g. with 1 picture, list [0,add] becomes
	 * [0,1,add]; when the new picture reaches NEWS_MAX_PIC_COUNT, the removed button is not put
	 * back.
	 */
	private void dealPicList(String picUri) {
		// 图片未满9张时先移除末尾的添加按钮
		Integer buttonId = null;
		if (picList.size() < Constant.NEWS_MAX_PIC_COUNT) {
			buttonId = list.remove(list.size()-1);
		}
		list.add(picList.size()); // 放入图片下标
		picList.add(picUri);
		if(buttonId != null && picList.size() < Constant.NEWS_MAX_PIC_COUNT) {
			list.add(buttonId);
		}
		gvAdapter.notifyDataSetChanged();
	}
	
	public void HiddenSoftInput() {
		imm.hideSoftInputFromWindow(et_content.getWindowToken(), 0);
	}
	
	/**
	 * generate three views in the viewpager
	 */

	@SuppressWarnings("deprecation")
	private void initViewPager() {
		// Builds the three emoji pages: the first here and the other two in initGridFace. Each
		// page shows FaceXml.PAGE_SIZE icons.
		LayoutInflater inflater = LayoutInflater.from(this);
		grids = new ArrayList<GridView>();
		gView1 = (GridView) inflater.inflate(R.layout.grid1, null);
		List<Map<String, Object>> listItems = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < FaceXml.PAGE_SIZE ; i++) {
			Map<String, Object> listItem = new HashMap<String, Object>();
			listItem.put("image", expressionImages[i]);
			listItems.add(listItem);
		}
		SimpleAdapter simpleAdapter = new SimpleAdapter(context, listItems,
				R.layout.singleexpression, new String[] { "image" },
				new int[] { R.id.image });
		gView1.setAdapter(simpleAdapter);
		gView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// The tapped icon is decoded, scaled to 35x35 and set as an ImageSpan over the
				// emoji's name text. The field therefore holds the name string but shows the
				// image; the name is inserted at selection.
				Bitmap bitmap = null;
				bitmap = PictureService.resizePic(BitmapFactory.decodeResource(
						PublishNewsActivity.this.getResources(),
						expressionImages[arg2 % expressionImages.length]), 35, 35);
				ImageSpan imageSpan = new ImageSpan(context, bitmap);
				SpannableString spannableString = new SpannableString(
						expressionImageNames[arg2]);
				spannableString.setSpan(imageSpan, 0,
						expressionImageNames[arg2].length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				et_content.getText().insert(selection, spannableString);
			}
		});
		grids.add(gView1);

		gView2 = (GridView) inflater.inflate(R.layout.grid2, null);
		grids.add(gView2);
		gView3 = (GridView) inflater.inflate(R.layout.grid3, null);
		grids.add(gView3);
		initGridFace();
		
		// The pages are the fixed GridViews in grids: instantiateItem attaches the same instance
		// each time, destroyItem detaches it, and the page key is the view itself.
		PagerAdapter mPagerAdapter = new PagerAdapter() {

			@Override
			public boolean isViewFromObject(View arg0, Object arg1) {
				return arg0 == arg1;
			}

			@Override
			public int getCount() {
				return grids.size();
			}

			@Override
			public void destroyItem(View container, int position, Object object) {
				((ViewPager) container).removeView(grids.get(position));
			}

			@Override
			public Object instantiateItem(View container, int position) {
				((ViewPager) container).addView(grids.get(position));
				return grids.get(position);
			}
		};
		viewPager.setAdapter(mPagerAdapter);
		viewPager.setOnPageChangeListener(new GuidePageChangeListener());
	}

	/**
	 * 初始化luoapo及printf表情数据
	 */
	private void initGridFace() {

		// Fills pages two and three the same way as page one, each with its own image and name
		// arrays.
		List<Map<String, Object>> listItems = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < FaceXml.PAGE_SIZE; i++) {
			Map<String, Object> listItem = new HashMap<String, Object>();
			listItem.put("image", expressionImages1[i]);
			listItems.add(listItem);
		}
		SimpleAdapter simpleAdapter = new SimpleAdapter(context,
				listItems, R.layout.singleexpression, new String[] { "image" },
				new int[] { R.id.image });
		gView2.setAdapter(simpleAdapter);

		gView2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Bitmap bitmap = null;
				bitmap = PictureService.resizePic(BitmapFactory.decodeResource(
						PublishNewsActivity.this.getResources(),
						expressionImages1[arg2 % expressionImages1.length])
						, 35, 35);
				ImageSpan imageSpan = new ImageSpan(context, bitmap);
				SpannableString spannableString = new SpannableString(
						expressionImageNames1[arg2]);
				spannableString.setSpan(imageSpan, 0,
						expressionImageNames1[arg2].length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				et_content.getText().insert(selection, spannableString);
			}
		});

		List<Map<String, Object>> listItems1 = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < FaceXml.PAGE_SIZE; i++) {
			Map<String, Object> listItem = new HashMap<String, Object>();
			listItem.put("image", expressionImages2[i]);
			listItems1.add(listItem);
		}
		SimpleAdapter simpleAdapter1 = new SimpleAdapter(context,
				listItems1, R.layout.singleexpression,
				new String[] { "image" }, new int[] { R.id.image });
		gView3.setAdapter(simpleAdapter1);
		gView3.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Bitmap bitmap = null;
				bitmap = PictureService.resizePic(BitmapFactory.decodeResource(
						PublishNewsActivity.this.getResources(),
						expressionImages2[arg2 % expressionImages2.length])
						, 35, 35);
				ImageSpan imageSpan = new ImageSpan(context, bitmap);
				SpannableString spannableString = new SpannableString(
						expressionImageNames2[arg2]);
				spannableString.setSpan(imageSpan, 0,
						expressionImageNames2[arg2].length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				et_content.getText().insert(selection, spannableString);
			}
		});
	}
	
	/**
	 * Keeps selection in step with edits by shifting it by count - before. E.g. inserting a
	 * 7-character emoji name at 2 moves it to 9, and a one-character backspace moves it back by 1.
	 * This assumes each edit happens at the caret.
	 */
	private class MyTextChangedListener implements TextWatcher {
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			selection += (count-before);
		}
		public void afterTextChanged(Editable s) {
		}
	}
}
