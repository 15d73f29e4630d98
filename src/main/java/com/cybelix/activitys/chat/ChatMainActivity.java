/*
 * Runs a one-to-one chat screen: the conversation with the user named in the launching intent is
 * read through ChatingVO into a ListView, and the user can send text with face tags, filtered
 * camera or gallery pictures, and press-and-hold voice recordings. Each send runs on its own
 * thread. It stores a local log entry in sending state, posts a TYPE_SEND_MSG message to the
 * static activityHandler, blocks on ConnectionService.sendMessage, then stores the final status
 * and posts again, and the executor for that type reloads the list. Recording is driven by the
 * touch listener, which starts AudioService and points AudioFileProcess at activityHandler;
 * completion and volume then arrive as TYPE_RECORD and TYPE_AUDIO_POWER messages. The field
 * selection is the cursor index used for face insertion and backspace, and MyTextChangedListener
 * keeps it in step with edits. Every loadChat call also restarts SendReadTask, which marks this
 * chat's unread messages as read.
 */
package com.cybelix.activitys.chat;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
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
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvolin.util.DateTimeUtil;
import com.brisavo.R;
import com.cybelix.HandlerMessage;
import com.cybelix.activitys.base.BaseActivity;
import com.cybelix.activitys.base.BaseHandler;
import com.cybelix.activitys.users.GiftGridActivity;
import com.cybelix.activitys.users.UserDetailActivity;
import com.cybelix.adapter.ChatMsgViewAdapter;
import com.cybelix.constant.Constant;
import com.cybelix.model.ChatingVO;
import com.cybelix.model.UserVO;
import com.cybelix.net.MyConnection;
import com.cybelix.net.messages.SendMessageRequest;
import com.cybelix.net.messages.SendMessageResponse;
import com.cybelix.net.messages.SendReadedRequest;
import com.cybelix.services.AudioService;
import com.cybelix.services.ConnectionService;
import com.cybelix.services.NotifyManager;
import com.cybelix.services.PictureService;
import com.cybelix.task.TaskService;
import com.cybelix.xml.FaceXml;
import com.ixreria.audio.writer.AudioFileProcess;
import com.ixreria.util.Log;

import java.io.File;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChatMainActivity extends BaseActivity implements View.OnClickListener {

	private static final String TAG = "=====ChatMainActivity=====";

	/**
	 * Rebuilt from storage on every loadChat call rather than updated in place, so it always
	 * reflects the stored log for this pair of names.
	 */
	private ChatingVO chatVO;

	/**
	 * Backing list of mAdapter; loadChat replaces both the list and the adapter together instead
	 * of mutating them.
	 */
	private List<ChatingVO.Message> chatList;
	private ListView mListView;
	private ChatMsgViewAdapter mAdapter;

	/**
	 * rl_voice and rl_image_text take turns: btn_key_board shows the text row and hides the voice
	 * row, and btn_arrowup does the reverse.
	 */
	private RelativeLayout rl_voice;
	private RelativeLayout rl_image_text;

	private ImageView page0;
	private ImageView page1;
	private ImageView page2;
	private ImageView page3;

	/**
	 * Container of the face pager; its visibility is always changed together with viewPagerIsShow,
	 * so the flag can be tested instead of the view.
	 */
	private RelativeLayout rl_bottom;
	private LinearLayout page_select;
	private ImageButton btn_chat_footer_smiley;
	InputMethodManager imm;
	private String picUri;
	private ImageButton btn_arrowup;
	private ImageButton btn_back;
	private ImageButton btn_person_info;
	private ViewPager viewPager;
	private ArrayList<GridView> grids;

	private int[] expressionImages;
	private int[] expressionImages1;
	private int[] expressionImages2;
	private int[] expressionImages3;

	private String[] expressionImageNames;
	private String[] expressionImageNames1;
	private String[] expressionImageNames2;
	private String[] expressionImageNames3;

	private boolean lvIsBottom = true;
	/**
	 * True exactly while rl_bottom is visible; every branch that toggles the panel also sets this
	 * flag.
	 */
	private boolean viewPagerIsShow = false;

	private GridView gView1;
	private GridView gView2;
	private GridView gView3;

	private EditText et_input;
	public static final String EXTRA_CHAT_NAME = "com.brisavo.chat.name";
	/**
	 * Static flag that is true between onResume and onPause or onDestroy, readable without holding
	 * an instance of this activity.
	 */
	public static boolean isActivited = false;
	private UserVO chatUser;
	private TextView tvChatName;
	private ImageButton btn_chat_footer_send;
	private ImageButton btn_chat_footer_camera;
	private ImageButton btn_send_gift;
	private LinearLayout ll_mic;
	private ImageView ivMic;
	private ImageView ivCancel;
	private LinearLayout ll_audioOk;
	private LinearLayout ll_audioCancel;
	private SendReadTask srTask;
	/**
	 * Cursor index inside et_input where faces are inserted and from which backspace deletes;
	 * reset to 0 whenever the input is cleared, set on click, and shifted by the text watcher
	 * after each edit.
	 */
	private int selection;
	private ImageButton ib_backspace;
	/**
	 * The gap between startRecordTime and endRecordTime decides whether a recording is long enough
	 * to send (at least 1000 ms).
	 */
	private long startRecordTime;
	private long endRecordTime;

	private ImageButton btn_key_board;
	private ImageButton ib_sennd_voice;

	private Context context;

	/**
	 * Path of the most recent recording, set on ACTION_DOWN and read later by the TYPE_RECORD
	 * executor and sendAudio().
	 */
	private String audioUri;
	private float downY = 0;
	/**
	 * Cleared when the finger slides past the cancel distance; the TYPE_RECORD executor then
	 * deletes the recorded file instead of sending it.
	 */
	private boolean willSend = true;

	/**
	 * Static and replaced in every onCreate; the send threads and the audio recorder post their
	 * status messages to whichever instance is current.
	 */
	public static BaseHandler activityHandler;

	/**
	 * Press-to-talk handling; returning true consumes the DOWN event so this listener keeps
	 * receiving the MOVE and UP events of the same gesture.
	 */
	private View.OnTouchListener voiceTouchListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_UP:
				ib_sennd_voice.setImageResource(R.drawable.sm_chatvoice);
				// Releasing only stops the recorder and hides the overlay; the decision to send or
				// discard is made later when the recorder reports TYPE_RECORD to activityHandler.
				AudioService.getInstance().stopRecord();
				ll_mic.setVisibility(View.GONE);

				listViewSelectionMoveBottom();
				break;
			case MotionEvent.ACTION_DOWN:
				ib_sennd_voice.setImageResource(R.drawable.sm_chatvoice_press);

				downY = event.getY();
				willSend = true;

				ll_mic.setVisibility(View.VISIBLE);
				setAudioOkView();

				// A fresh file path is generated for every press, so each recording goes to its
				// own file.
				audioUri = ConnectionService.genAudioPath();
				Log.d(TAG, "record file=" + audioUri);

				// The handler must be registered before recording starts, otherwise completion and
				// power messages for this recording would not reach this screen.
				AudioFileProcess.setHandler(activityHandler);

				startRecordTime = System.currentTimeMillis();
				AudioService.getInstance().startRecord(audioUri);

				break;

			case MotionEvent.ACTION_MOVE:
				// sliding far enough away from the press point cancels the recording
				float nowY = event.getY();
				// The distance is measured in either direction: with downY 500 and nowY 380 the
				// distance is 120, and if that exceeds AUDIO_CANCEL_DISTANCE the cancel view is
				// shown and willSend becomes false.
				if (Math.abs(nowY - downY) > Constant.AUDIO_CANCEL_DISTANCE) {
					setAudioCancelView();
					ib_sennd_voice.setImageResource(R.drawable.sm_chatvoice);
					willSend = false;
				} else {
					setAudioOkView();
					ib_sennd_voice.setImageResource(R.drawable.sm_chatvoice_press);
					willSend = true;
				}

				break;
			}
			return true;
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.chat);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		imm = (InputMethodManager) getApplicationContext().getSystemService(INPUT_METHOD_SERVICE);
		context = this.getApplicationContext();

		// Created, and its executors registered, before init() wires the touch listener, so the
		// handler exists before any recording or send can post to it.
		activityHandler = new BaseHandler();
		// Incoming-message executor: reloads the list only when msgObj names the user currently
		// being chatted with; STATUS_REC_MSG_NOTICE and status 2 are handled identically.
		activityHandler.addExecuter(HandlerMessage.TYPE_REC_MSG, new BaseHandler.Executer() {
			public void execute(int msgType, int msgStatus, Object msgObj) {
				if (msgType != HandlerMessage.TYPE_REC_MSG) {
					return;
				}
				switch (msgStatus) {
				case HandlerMessage.STATUS_REC_MSG_NOTICE:
					String chatName = (String) msgObj;
					if (chatName.equals(chatUser.getName())) {
						loadChat();
					}
					break;
				case 2:
					String name = (String) msgObj;
					if (name.equals(chatUser.getName())) {
						loadChat();
					}
					break;
				}
			}
		});
		// Every send status, including the sending state posted before the network call, reloads
		// the chat so the stored status is redrawn; a failure additionally shows msgObj as a
		// toast.
		activityHandler.addExecuter(HandlerMessage.TYPE_SEND_MSG, new BaseHandler.Executer() {
			public void execute(int msgType, int msgStatus, Object msgObj) {
				if (msgType != HandlerMessage.TYPE_SEND_MSG) {
					return;
				}
				switch (msgStatus) {
				case HandlerMessage.STATUS_SEND_MSG_FAILED:
					Toast.makeText(context, (String) msgObj, Toast.LENGTH_SHORT).show();
					break;
				}
				loadChat();
			}
		});
		// Recording result executor: the mic overlay is hidden for every status, and a cancelled
		// gesture deletes the file and returns before the status is examined.
		activityHandler.addExecuter(HandlerMessage.TYPE_RECORD, new BaseHandler.Executer() {
			public void execute(int msgType, int msgStatus, Object msgObj) {
				if (msgType != HandlerMessage.TYPE_RECORD) {
					return;
				}
				ll_mic.setVisibility(View.GONE);
				if (!willSend) {
					// Guards against a null or empty path before creating the File.
					if (audioUri != null && (!audioUri.equals(""))) {
						File delete = new File(audioUri);
						delete.delete();
					}
					return;
				}

				switch (msgStatus) {
				case HandlerMessage.STATUS_RECORD_COMPLETE:
					// Stops the recorder a second time here, since completion can be reported
					// independently of the finger being lifted.
					AudioService.getInstance().stopRecord();

					endRecordTime = System.currentTimeMillis();
					// Example: press at 10000 ms and completion at 10800 ms gives 800, below 1000,
					// so a toast is shown and sendAudio() is not called.
					if (endRecordTime - startRecordTime < 1000) {
						Toast.makeText(context, "时间太短！", Toast.LENGTH_SHORT).show();
						break;
					}
					// sendAudio() takes the path from the audioUri field set on ACTION_DOWN.
					sendAudio();
					break;
				// Recorder initialisation failure shows a modal dialog with a single dismiss
				// button instead of a toast.
				case HandlerMessage.STATUS_RECORD_INIT_ERROR:
					AlertDialog.Builder aBuilder = new AlertDialog.Builder(ChatMainActivity.this);
					aBuilder.setTitle("语音录制失败");
					aBuilder.setMessage("语音录制失败，请检查您是否装有手机安全助手类软件，并检查其中是否禁用了录音设备。详见[设置-帮助]");
					aBuilder.setNegativeButton("确定", null);
					aBuilder.create().show();
					break;
				default:
					Log.d(TAG, "wrong msgStatus=" + msgStatus);
				}

			}
		});

		// Maps the reported power to one of seven level images in steps of 100: power 250 falls in
		// the third branch and shows level 3, and anything from 600 upward shows level 7.
		activityHandler.addExecuter(HandlerMessage.TYPE_AUDIO_POWER, new BaseHandler.Executer() {

			@Override
			public void execute(int msgType, int msgStatus, Object msgObj) {
				if (msgType != HandlerMessage.TYPE_AUDIO_POWER) {
					return;
				}
				switch (msgStatus) {
				case HandlerMessage.STATUS_AUDIO_POWER_CHANGE:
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
		});
		// When playback ends, the adapter's static playing state is cleared and the list redrawn
		// so no row keeps showing as playing.
		activityHandler.addExecuter(HandlerMessage.TYPE_AUDIO_PLAY, new BaseHandler.Executer() {

			@Override
			public void execute(int msgType, int msgStatus, Object msgObj) {
				if (msgType != HandlerMessage.TYPE_AUDIO_PLAY) {
					return;
				}
				switch (msgStatus) {
				case HandlerMessage.STATUS_AUDIO_PLAY_DONE:
					ChatMsgViewAdapter.clearAudioPlayingStatus();
					mAdapter.notifyDataSetChanged();
					break;
				default:
					Log.d(TAG, "wrong msgStatus=" + msgStatus);
				}
			}
		});
		// init() must run first: it fills the expression arrays and finds viewPager, both of which
		// initViewPager() reads.
		init();
		initViewPager();
	}

	@Override
	public void onResume() {
		super.onResume();
		isActivited = true;
		loadChat();
		NotifyManager.getInstance(context).clearMyNofity();
	}

	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		initWithIntent();
		loadChat();
	}

	@Override
	public void onPause() {
		super.onPause();
		Log.d(TAG, "onPause");
		isActivited = false;

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		isActivited = false;
	}

	/**
	 * Builds chatUser from the EXTRA_CHAT_NAME extra and shows its nick as the title; tvChatName
	 * must already be found, which is why init() calls this only after the lookup.
	 */
	private void initWithIntent() {
		String chatName = getIntent().getStringExtra(EXTRA_CHAT_NAME);
		Log.d(TAG, "chatName = " + chatName);
		chatUser = new UserVO(true, chatName);
		tvChatName.setText(chatUser.getUserInfo().getNick());
	}

	/**
	 * Looks up all views, copies the three face sets from FaceXml, and attaches the scroll, focus,
	 * text and click listeners; onClick dispatches the buttons by view id.
	 */
	public void init() {
		ll_audioOk = (LinearLayout) findViewById(R.id.ll_ok);
		ll_audioCancel = (LinearLayout) findViewById(R.id.ll_cancel);
		ll_mic = (LinearLayout) findViewById(R.id.ll_mic);

		btn_key_board = (ImageButton) findViewById(R.id.btn_key_board);
		btn_arrowup = (ImageButton) findViewById(R.id.btn_arrowup);
		btn_back = (ImageButton) findViewById(R.id.btn_back);

		rl_image_text = (RelativeLayout) findViewById(R.id.rl_image_text);
		rl_voice = (RelativeLayout) findViewById(R.id.rl_voice);

		ib_sennd_voice = (ImageButton) findViewById(R.id.ib_sennd_voice);
		ib_sennd_voice.setOnTouchListener(voiceTouchListener);

		btn_person_info = (ImageButton) findViewById(R.id.btn_person_info);
		btn_chat_footer_camera = (ImageButton) findViewById(R.id.btn_chat_footer_camera);
		btn_chat_footer_smiley = (ImageButton) findViewById(R.id.btn_chat_footer_smiley);
		btn_chat_footer_send = (ImageButton) findViewById(R.id.btn_chat_footer_send);
		btn_send_gift = (ImageButton) findViewById(R.id.btn_send_gift);
		et_input = (EditText) findViewById(R.id.et_input);
		tvChatName = (TextView) findViewById(R.id.tvChatName);
		initWithIntent();

		ivMic = (ImageView) findViewById(R.id.iv_mic);
		ivCancel = (ImageView) findViewById(R.id.iv_cancel);

		selection = 0;
		ib_backspace = (ImageButton) findViewById(R.id.ib_backspace);
		rl_bottom = (RelativeLayout) findViewById(R.id.rl_bottom);
		page_select = (LinearLayout) findViewById(R.id.page_select);
		page0 = (ImageView) findViewById(R.id.page0_select);
		page1 = (ImageView) findViewById(R.id.page1_select);
		page2 = (ImageView) findViewById(R.id.page2_select);

		// Each pair of image and name arrays feeds one grid page; index i of an image array
		// corresponds to index i of its name array.
		expressionImages = FaceXml.expressionImgs;
		expressionImageNames = FaceXml.expressionImgNames;
		expressionImages1 = FaceXml.expressionImgs1;
		expressionImageNames1 = FaceXml.expressionImgNames1;
		expressionImages2 = FaceXml.expressionImgs2;
		expressionImageNames2 = FaceXml.expressionImgNames2;

		viewPager = (ViewPager) this.findViewById(R.id.viewpager);

		mListView = (ListView) findViewById(R.id.lv_chat);

		mListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		mListView.setClickable(true);
		// A touch scroll or fling of the list hides the keyboard and the face panel, leaving the
		// conversation fully visible.
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING
						|| scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
					// The keyboard is hidden only when some focused view is attached to a window.
					if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
						HiddenSoftInput();
					}
					rl_bottom.setVisibility(View.GONE);
					viewPagerIsShow = false;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});

		et_input.addTextChangedListener(new MyTextChangedListener());

		// Gaining or losing focus both scroll the list toward the bottom, keeping the newest
		// messages visible when the keyboard opens or closes.
		et_input.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				listViewSelectionMoveBottom();
			}
		});

		et_input.setOnClickListener(this);
		btn_key_board.setOnClickListener(this);
		btn_arrowup.setOnClickListener(this);
		btn_person_info.setOnClickListener(this);
		btn_back.setOnClickListener(this);
		btn_chat_footer_camera.setOnClickListener(this);
		btn_chat_footer_smiley.setOnClickListener(this);
		btn_send_gift.setOnClickListener(this);
		btn_chat_footer_send.setOnClickListener(this);
		ib_backspace.setOnClickListener(this);
	}

	/**
	 * Shows the recording state of the overlay; setAudioCancelView below shows the cancel state,
	 * and the two keep exactly one pair of views visible.
	 */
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

	/**
	 * Item 0 launches the camera and keeps the returned File in the static picture field for
	 * onActivityResult; item 1 opens the gallery picker.
	 */
	public void selectHeadImg() {
		AlertDialog.Builder aBuilder = new AlertDialog.Builder(this);
		aBuilder.setTitle("选择图片");
		aBuilder.setItems(new String[] { "拍照", "从相册中选择" }, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case 0:
					picture = PictureService.getPhotoFromCamera(ChatMainActivity.this);
					break;
				case 1:
					PictureService.getPhotoFromNative(ChatMainActivity.this);
					break;
				default:
					break;
				}
			}
		});
		aBuilder.create().show();
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		// Cancelled results of every request are ignored before any request code is examined.
		if (resultCode == RESULT_CANCELED) {
			return;
		}

		// filtered picture is ready to be sent
		if (requestCode == PictureService.REQUEST_FILTER) {
			// The filter reports its output path in an extra; sendPicture returns immediately on a
			// null or empty path.
			String savePath = data.getStringExtra("com.cybelix.filter.save");
			sendPicture(savePath);
		}

		// photo taken with the camera
		if (requestCode == PictureService.REQUEST_CAMERA) {
			// Camera result: the captured file from selectHeadImg is sent through the filter with
			// a freshly generated output path, and the picture is sent only when REQUEST_FILTER
			// comes back.
			String savePicUri = ConnectionService.genPicPath();
			PictureService.startFilter(picture.getPath(), this, savePicUri);
		}

		if (data != null) {
			// picture picked from the gallery
			if (requestCode == PictureService.REQUEST_GALLERY) {
				Uri uri = data.getData();
				String path;
				// A file URI yields its path directly; any other scheme is resolved through the
				// content resolver's "_data" column, and path stays null if the cursor is null,
				// empty or lacks that column, in which case nothing is filtered.
				if (uri.getScheme().equals("file")) {
					path = uri.getPath();
				} else {
					ContentResolver cr = this.getContentResolver();
					Cursor cursor = cr.query(uri, null, null, null, null);
					path = null;
					if (cursor != null) {
						int index = cursor.getColumnIndex("_data");
						if (cursor.moveToFirst() && index >= 0) {
							path = cursor.getString(index);
						}
						cursor.close();
					}
				}
				if (path != null) {
					String savePicUri = ConnectionService.genPicPath();
					PictureService.startFilter(path, this, savePicUri);
				}
			}
			// The superclass is only called when an intent came back with the result.
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Static, so it is shared by all instances; written when the camera is launched and read when
	 * its result arrives.
	 */
	private static File picture;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_person_info:
			Intent intent = new Intent(context, UserDetailActivity.class);
			intent.putExtra("com.brisavo.name", chatUser.getName());
			startActivity(intent);
			break;
		case R.id.btn_key_board:
			rl_image_text.setVisibility(View.VISIBLE);
			rl_voice.setVisibility(View.INVISIBLE);
			break;
		case R.id.btn_arrowup:
			if (viewPagerIsShow) {
				rl_bottom.setVisibility(View.GONE);
				viewPagerIsShow = false;
			}
			// Switching to voice mode hides the keyboard, clears the typed text and resets the
			// cursor index to match the empty input.
			HiddenSoftInput();
			rl_image_text.setVisibility(View.GONE);
			rl_voice.setVisibility(View.VISIBLE);
			et_input.setText("");
			selection = 0;
			break;
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_chat_footer_camera:
			selectHeadImg();
			break;
		case R.id.btn_chat_footer_smiley:
			// Opening the face panel hides the keyboard so the two never overlap; a second press
			// closes the panel.
			if (!viewPagerIsShow) {
				rl_bottom.setVisibility(View.VISIBLE);
				viewPagerIsShow = true;
				HiddenSoftInput();
			} else {
				rl_bottom.setVisibility(View.GONE);
				viewPagerIsShow = false;
			}
			break;
		case R.id.btn_send_gift:
			// The gift screen receives the chat partner's name in the "com.gift.cat.toName" extra.
			Intent intentGift = new Intent(this, GiftGridActivity.class);
			intentGift.putExtra("com.gift.cat.toName", chatUser.getName());
			startActivity(intentGift);
			break;
		case R.id.btn_chat_footer_send:
			sendText();
			break;
		case R.id.ib_backspace:
			// removes a whole "[name]" face tag before the cursor, otherwise one character
			String input = et_input.getText().toString();
			// Example: input "ab[xy]" with selection 6 has "]" at index 5 equal to selection - 1
			// and "[" at 2, so delete(2, 6) leaves "ab" and the watcher moves selection to 2; with
			// "abc" and selection 3 only index 2 is removed; selection 0 deletes nothing.
			if (selection > 0) {
				String seleStr = input.substring(0, selection);
				if ((seleStr.lastIndexOf("]") == selection - 1) && seleStr.length() >= 4
						&& seleStr.lastIndexOf("[") >= 0) {
					int end = seleStr.lastIndexOf("]");
					int start = seleStr.lastIndexOf("[");
					et_input.getText().delete(start, end + 1);
				} else {
					et_input.getText().delete(selection - 1, selection);
				}
			}
			break;
		case R.id.et_input:
			// Tapping the input records where the cursor was placed, so later face inserts and
			// backspaces act at that point; it also closes the face panel.
			selection = et_input.getSelectionStart();
			Log.i(TAG, "光标:" + selection);
			if (viewPagerIsShow) {
				rl_bottom.setVisibility(View.GONE);
				viewPagerIsShow = false;
			}
			break;
		}
	}

	public void listViewSelectionMoveBottom() {
		mListView.setSelection(mListView.getBottom());
	}

	private void loadChat() {
		// Cancelling with interruption lets doInBackground stop at its next isCancelled check, so
		// only one read task runs at a time.
		if (!(srTask == null) && (!srTask.isCancelled())) {
			srTask.cancel(true);
		}
		srTask = new SendReadTask();
		srTask.execute();
		// A new ChatingVO and adapter are built on every call, and the list is scrolled to its
		// last item so the newest message shows.
		chatVO = new ChatingVO(ConnectionService.myInfo().getName(), chatUser.getName());

		chatList = chatVO.getMessages();
		mAdapter = new ChatMsgViewAdapter(ChatMainActivity.this, chatList);
		mListView.setAdapter(mAdapter);

		mListView.setSelection(mAdapter.getCount() - 1);
	}

	public void sendText() {
		// Whitespace-only input is trimmed to empty and nothing is sent; otherwise the box is
		// cleared on the UI thread before the thread starts, and content is captured as final for
		// it.
		final String content = et_input.getText().toString().trim();
		if (content.length() > 0) {
			et_input.setText("");
			selection = 0;
			
			new Thread() {
				@Override
				public void run() {
					SendMessageRequest req = new SendMessageRequest("16,1");
					req.setName(chatUser.getName());
					// Text is encoded with the charset named by Constant.STRING_MSG_FORMAT.
					req.setBytes(content.getBytes(Charset.forName(Constant.STRING_MSG_FORMAT)));
					// The same sequence number goes into the request and the saved log row, tying
					// the stored message to this request.
					int seq = MyConnection.GenSequenceId.getSequenceId();
					req.setMessageSequence(seq);

					// The log row is saved before the network call so the message is already
					// listed in sending state when the first post triggers a reload.
					ChatingVO chat = saveLog(ChatingVO.MSG_TYPE_TEXT, content, seq, ChatingVO.MSG_MO_STATUS_SENDING, System.currentTimeMillis());

					HandlerMessage hMsg = new HandlerMessage(HandlerMessage.TYPE_SEND_MSG);
					Message toHandler = activityHandler.obtainMessage();
					hMsg.setMessageStatus(HandlerMessage.STATUS_SEND_MSG_SENDING);
					toHandler.obj = hMsg;
					activityHandler.sendMessage(toHandler);
					// Blocks this worker thread until the exchange ends; a null response is
					// treated as failure.
					SendMessageResponse resp = ConnectionService.sendMessage(req);

					HandlerMessage hMsg1 = new HandlerMessage(HandlerMessage.TYPE_SEND_MSG);
					toHandler = activityHandler.obtainMessage();

					// Failure stores the failed status with an empty message id; success stores
					// the server's message id and timestamp, and only success runs the text-sent
					// task in TaskService.
					if (resp == null) {
						Log.e(TAG, "send text fail resp == null");
						chat.getLastMessage().setMsgStatus(ChatingVO.MSG_MO_STATUS_FAILED);
						ChatingVO.updateMsgStatus(chat, "");
						hMsg1.setMessageStatus(HandlerMessage.STATUS_SEND_MSG_FAILED);
						hMsg1.setObj("发送失败！");
						toHandler.obj = hMsg1;
						activityHandler.sendMessage(toHandler);
					} else {
						chat.getLastMessage().setMsgStatus(ChatingVO.MSG_MO_STATUS_SENDED);
						ChatingVO.updateMsgStatus(chat, resp.getMsgId());
						ChatingVO.updateDateTime(resp.getTimestamp(), resp.getMsgId());
						hMsg1.setMessageStatus(HandlerMessage.STATUS_SEND_MSG_SUC);
						toHandler.obj = hMsg1;
						activityHandler.sendMessage(toHandler);
						TaskService.getInstance(context).doTask(TaskService.TASK_ID_SEND_TEXT, ChatMainActivity.this);
					}
				}
			}.start();
		}
	}

	public void sendAudio() {
		// The path is copied before the thread starts, so a new recording that changes audioUri
		// does not change what this thread sends and logs.
		final String sendUri = audioUri;
		if (audioUri != null && (!audioUri.equals(""))) {
			new Thread() {
				@Override
				public void run() {
					SendMessageRequest req = new SendMessageRequest("16,3");
					req.setName(chatUser.getName());
					// The audio file is read into the request body by AudioService.audioUri2bytes.
					req.setBytes(AudioService.audioUri2bytes(sendUri));
					int seq = MyConnection.GenSequenceId.getSequenceId();
					req.setMessageSequence(seq);

					ChatingVO chat = saveLog(ChatingVO.MSG_TYPE_AUDIO, sendUri, seq, ChatingVO.MSG_MO_STATUS_SENDING, System.currentTimeMillis());

					HandlerMessage hMsg = new HandlerMessage(HandlerMessage.TYPE_SEND_MSG);
					Message toHandler = activityHandler.obtainMessage();
					hMsg.setMessageStatus(HandlerMessage.STATUS_SEND_MSG_SENDING);
					toHandler.obj = hMsg;
					activityHandler.sendMessage(toHandler);
					SendMessageResponse resp = ConnectionService.sendMessage(req);

					HandlerMessage hMsg1 = new HandlerMessage(HandlerMessage.TYPE_SEND_MSG);
					toHandler = activityHandler.obtainMessage();
					if (resp == null) {
						Log.e(TAG, "send audio fail resp == null");
						chat.getLastMessage().setMsgStatus(ChatingVO.MSG_MO_STATUS_FAILED);
						ChatingVO.updateMsgStatus(chat, "");
						hMsg1.setMessageStatus(HandlerMessage.STATUS_SEND_MSG_FAILED);
						hMsg1.setObj("发送失败！");
						toHandler.obj = hMsg1;
						activityHandler.sendMessage(toHandler);
					} else {
						chat.getLastMessage().setMsgStatus(ChatingVO.MSG_MO_STATUS_SENDED);
						ChatingVO.updateMsgStatus(chat, resp.getMsgId());
						ChatingVO.updateDateTime(resp.getTimestamp(), resp.getMsgId());
						hMsg1.setMessageStatus(HandlerMessage.STATUS_SEND_MSG_SUC);
						toHandler.obj = hMsg1;
						activityHandler.sendMessage(toHandler);
						TaskService.getInstance(context).doTask(TaskService.TASK_ID_SEND_AUDIO, ChatMainActivity.this);
					}
				}
			}.start();
		}
	}

	public void sendPicture(final String picUri) {
		// Returns before any thread is started when the filter produced no path.
		if (picUri == null || picUri.equals("")) {
			return;
		}
		new Thread() {
			@Override
			public void run() {
				SendMessageRequest req = new SendMessageRequest("16,2");
				req.setName(chatUser.getName());
				req.setBytes(PictureService.picUri2bytes(picUri));

				// Logs the encoded picture size before the sequence number is assigned.
				Log.d(TAG, "send pic len = " + req.getBytes().length);

				int seq = MyConnection.GenSequenceId.getSequenceId();
				req.setMessageSequence(seq);

				ChatingVO chat = saveLog(ChatingVO.MSG_TYPE_PIC, picUri, seq, ChatingVO.MSG_MO_STATUS_SENDING, System.currentTimeMillis());

				HandlerMessage hMsg = new HandlerMessage(HandlerMessage.TYPE_SEND_MSG);
				Message toHandler = activityHandler.obtainMessage();
				hMsg.setMessageStatus(HandlerMessage.STATUS_SEND_MSG_SENDING);
				toHandler.obj = hMsg;
				activityHandler.sendMessage(toHandler);

				SendMessageResponse resp = ConnectionService.sendMessage(req);

				HandlerMessage hMsg1 = new HandlerMessage(HandlerMessage.TYPE_SEND_MSG);
				toHandler = activityHandler.obtainMessage();
				if (resp == null) {
					Log.e(TAG, "send pic fail resp == null");
					chat.getLastMessage().setMsgStatus(ChatingVO.MSG_MO_STATUS_FAILED);
					ChatingVO.updateMsgStatus(chat, "");
					hMsg1.setMessageStatus(HandlerMessage.STATUS_SEND_MSG_FAILED);
					hMsg1.setObj("发送失败！");
					toHandler.obj = hMsg1;
					activityHandler.sendMessage(toHandler);
				} else {
					chat.getLastMessage().setMsgStatus(ChatingVO.MSG_MO_STATUS_SENDED);
					ChatingVO.updateMsgStatus(chat, resp.getMsgId());
					ChatingVO.updateDateTime(resp.getTimestamp(), resp.getMsgId());
					hMsg1.setMessageStatus(HandlerMessage.STATUS_SEND_MSG_SUC);
					toHandler.obj = hMsg1;
					activityHandler.sendMessage(toHandler);
					TaskService.getInstance(context).doTask(TaskService.TASK_ID_SEND_PIC, ChatMainActivity.this);
				}
			}
		}.start();
	}

	// 保存日志
	private ChatingVO saveLog(int msgType, String content, int seq, int msgStatus, long times) {
		// Builds a new ChatingVO holding a single outgoing message, stored by insertLog; the
		// caller keeps the returned object so it can later change that same message's status.
		ChatingVO chat = new ChatingVO(ConnectionService.myInfo().getName(), chatUser.getName());
		ChatingVO.Message messagevo = chat.new Message();
		messagevo.setMsgDirect(ChatingVO.MSG_DIRECT_MO);
		messagevo.setMsgStatus(msgStatus);
		messagevo.setSeq(seq);
		// The millisecond timestamp is formatted by DateTimeUtil before being stored as the
		// message time.
		String chatTime = DateTimeUtil.toDateTimeString(times);
		messagevo.setMsgTime(chatTime);
		messagevo.setMsgType(msgType);
		// For text this is the message itself; for audio and pictures it is the local file path.
		messagevo.setMessage(content);
		messagevo.setChatName(chatUser.getName());
		messagevo.setMyName(ConnectionService.myInfo().getName());
		chat.setLastMessage(messagevo);
		chat.insertLog();
		return chat;
	}

	public void head_left_click(View v) {
	}

	public void head_right_click(View v) {
	}

	private void initViewPager() {
		// The pager's pages are the three inflated grids, in the order they are added to grids;
		// the first grid is filled here and the other two in initGridFace().
		LayoutInflater inflater = LayoutInflater.from(this);
		grids = new ArrayList<GridView>();
		gView1 = (GridView) inflater.inflate(R.layout.grid1, null);

		List<Map<String, Object>> listItems = new ArrayList<Map<String, Object>>();
		// Only the first FaceXml.PAGE_SIZE entries of the set are shown, one map per cell with its
		// image under the "image" key.
		for (int i = 0; i < FaceXml.PAGE_SIZE; i++) {
			Map<String, Object> listItem = new HashMap<String, Object>();
			listItem.put("image", expressionImages[i]);
			listItems.add(listItem);
		}

		SimpleAdapter simpleAdapter = new SimpleAdapter(context, listItems, R.layout.singleexpression,
				new String[] { "image" }, new int[] { R.id.image });

		gView1.setAdapter(simpleAdapter);
		gView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// The image index wraps with the array length, while the name is read at arg2
				// directly; the image is scaled to 35 by 35 and spans the whole tag text, so the
				// text keeps the tag while showing the picture.
				int k = arg2 % expressionImages.length;
				Bitmap bitmap = PictureService.resizePic(
						BitmapFactory.decodeResource(ChatMainActivity.this.getResources(), expressionImages[k]), 35, 35);
				ImageSpan imageSpan = new ImageSpan(context, bitmap);
				String str = expressionImageNames[arg2];
				SpannableString spannableString = new SpannableString(str);
				spannableString.setSpan(imageSpan, 0, expressionImageNames[arg2].length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				// Insertion at the cursor fires the watcher: with selection 3 and a four-character
				// tag, count 4 and before 0 move selection to 7, just past the tag.
				et_input.getText().insert(selection, spannableString);
			}
		});

		grids.add(gView1);

		gView2 = (GridView) inflater.inflate(R.layout.grid2, null);
		grids.add(gView2);
		gView3 = (GridView) inflater.inflate(R.layout.grid3, null);
		grids.add(gView3);
		initGridFace();

		PagerAdapter mPagerAdapter = new PagerAdapter() {

			@Override
			public boolean isViewFromObject(View arg0, Object arg1) {
				// Identity comparison works because instantiateItem returns the grid view itself
				// as the page key.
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
		// Page changes update the indicator dots under the pager.
		viewPager.setOnPageChangeListener(new GuidePageChangeListener());
	}

	/**
	 * Fills the second and third pages the same way as the first, from face sets 1 and 2, each
	 * with its own click handler that inserts its tag at the cursor.
	 */
	private void initGridFace() {
		List<Map<String, Object>> listItems = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < FaceXml.PAGE_SIZE; i++) {
			Map<String, Object> listItem = new HashMap<String, Object>();
			listItem.put("image", expressionImages1[i]);
			listItems.add(listItem);
		}

		SimpleAdapter simpleAdapter = new SimpleAdapter(context, listItems, R.layout.singleexpression,
				new String[] { "image" }, new int[] { R.id.image });

		gView2.setAdapter(simpleAdapter);
		gView2.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				int k = arg2 % expressionImages1.length;
				Bitmap bitmap = PictureService.resizePic(
						BitmapFactory.decodeResource(ChatMainActivity.this.getResources(), expressionImages1[k]), 35, 35);
				ImageSpan imageSpan = new ImageSpan(context, bitmap);
				String str = expressionImageNames1[arg2];
				SpannableString spannableString = new SpannableString(str);
				spannableString.setSpan(imageSpan, 0, expressionImageNames1[arg2].length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				et_input.getText().insert(selection, spannableString);
			}
		});

		List<Map<String, Object>> listItems1 = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < FaceXml.PAGE_SIZE; i++) {
			Map<String, Object> listItem = new HashMap<String, Object>();
			listItem.put("image", expressionImages2[i]);
			listItems1.add(listItem);
		}

		SimpleAdapter simpleAdapter1 = new SimpleAdapter(context, listItems1, R.layout.singleexpression,
				new String[] { "image" }, new int[] { R.id.image });

		gView3.setAdapter(simpleAdapter1);
		gView3.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				int k = arg2 % expressionImages2.length;
				Bitmap bitmap = PictureService.resizePic(
						BitmapFactory.decodeResource(ChatMainActivity.this.getResources(), expressionImages2[k]), 35, 35);
				ImageSpan imageSpan = new ImageSpan(context, bitmap);
				String str = expressionImageNames2[arg2];
				SpannableString spannableString = new SpannableString(str);
				spannableString.setSpan(imageSpan, 0, expressionImageNames2[arg2].length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				et_input.getText().insert(selection, spannableString);
			}
		});
	}

	public void HiddenSoftInput() {
		// Uses the input field's window token, so the keyboard is hidden whichever view requested
		// it.
		imm.hideSoftInputFromWindow(et_input.getWindowToken(), 0);
	}

	public void ShowSoftInput() {
		imm.showSoftInput(et_input, InputMethodManager.SHOW_FORCED);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(event);
	}

	class GuidePageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		// highlights the page indicator of the selected face page
		@Override
		public void onPageSelected(int arg0) {
			// Positions 0 to 2 mark the matching dot focused and the other two unfocused; position
			// 3 unfocuses all three.
			switch (arg0) {
			case 0:
				page0.setImageDrawable(getResources().getDrawable(R.drawable.page_focused));
				page1.setImageDrawable(getResources().getDrawable(R.drawable.page_unfocused));
				page2.setImageDrawable(getResources().getDrawable(R.drawable.page_unfocused));
				break;
			case 1:
				page1.setImageDrawable(getResources().getDrawable(R.drawable.page_focused));
				page0.setImageDrawable(getResources().getDrawable(R.drawable.page_unfocused));
				page2.setImageDrawable(getResources().getDrawable(R.drawable.page_unfocused));
				break;
			case 2:
				page2.setImageDrawable(getResources().getDrawable(R.drawable.page_focused));
				page1.setImageDrawable(getResources().getDrawable(R.drawable.page_unfocused));
				page0.setImageDrawable(getResources().getDrawable(R.drawable.page_unfocused));
				break;
			case 3:
				page2.setImageDrawable(getResources().getDrawable(R.drawable.page_unfocused));
				page1.setImageDrawable(getResources().getDrawable(R.drawable.page_unfocused));
				page0.setImageDrawable(getResources().getDrawable(R.drawable.page_unfocused));
				break;
			default:
				break;
			}
		}
	}

	/**
	 * 欲发送的主体信息。
	 */
	public class SendVO {
		private ChatingVO chat;
		private String notice;

		public SendVO(ChatingVO chat, String notice) {
			this.chat = chat;
			this.notice = notice;
		}

		public ChatingVO getChat() {
			return chat;
		}

		public void setChat(ChatingVO chat) {
			this.chat = chat;
		}

		public String getNotice() {
			return notice;
		}

		public void setNotice(String notice) {
			this.notice = notice;
		}

	}

	public void sendText(final ChatingVO.Message msg) {
		// Resends a stored message: the same pipeline as sendText(), but the input box is
		// untouched and the old stored row is deleted before the new one is saved.
		final String content = msg.getMessage();
		if (content.length() > 0) {

			new Thread() {
				@Override
				public void run() {
					SendMessageRequest req = new SendMessageRequest("16,1");
					req.setName(chatUser.getName());
					req.setBytes(content.getBytes(Charset.forName(Constant.STRING_MSG_FORMAT)));
					int seq = MyConnection.GenSequenceId.getSequenceId();
					req.setMessageSequence(seq);
					// The old row is removed on the worker thread before the new log row is
					// inserted under a fresh sequence number, so the list shows one entry per
					// resent message.
					ChatingVO.deleteMySelf(msg);
					ChatingVO chat = saveLog(ChatingVO.MSG_TYPE_TEXT, content, seq, ChatingVO.MSG_MO_STATUS_SENDING, System.currentTimeMillis());

					HandlerMessage hMsg = new HandlerMessage(HandlerMessage.TYPE_SEND_MSG);
					Message toHandler = activityHandler.obtainMessage();
					hMsg.setMessageStatus(HandlerMessage.STATUS_SEND_MSG_SENDING);
					toHandler.obj = hMsg;
					activityHandler.sendMessage(toHandler);
					SendMessageResponse resp = ConnectionService.sendMessage(req);

					HandlerMessage hMsg1 = new HandlerMessage(HandlerMessage.TYPE_SEND_MSG);
					toHandler = activityHandler.obtainMessage();

					if (resp == null) {
						Log.e(TAG, "send text fail resp == null");
						chat.getLastMessage().setMsgStatus(ChatingVO.MSG_MO_STATUS_FAILED);
						ChatingVO.updateMsgStatus(chat, "");
						hMsg1.setMessageStatus(HandlerMessage.STATUS_SEND_MSG_FAILED);
						hMsg1.setObj("发送失败！");
						toHandler.obj = hMsg1;
						activityHandler.sendMessage(toHandler);
					} else {
						chat.getLastMessage().setMsgStatus(ChatingVO.MSG_MO_STATUS_SENDED);
						ChatingVO.updateMsgStatus(chat, resp.getMsgId());
						ChatingVO.updateDateTime(resp.getTimestamp(), resp.getMsgId());
						hMsg1.setMessageStatus(HandlerMessage.STATUS_SEND_MSG_SUC);
						toHandler.obj = hMsg1;
						activityHandler.sendMessage(toHandler);
						TaskService.getInstance(context).doTask(TaskService.TASK_ID_SEND_TEXT, ChatMainActivity.this);
					}
				}
			}.start();
		}
	}

	/**
	 * Resends a stored voice message using the file path kept in the message text, deleting the
	 * old row before logging the new one.
	 */
	public void sendAudio(final ChatingVO.Message msg) {
		// This overwrites the audioUri field; the thread below reads its own copy of the path.
		audioUri = msg.getMessage();
		final String sendUri = audioUri;
		if (audioUri != null && (!audioUri.equals(""))) {
			new Thread() {
				@Override
				public void run() {
					SendMessageRequest req = new SendMessageRequest("16,3");
					req.setName(chatUser.getName());
					req.setBytes(AudioService.audioUri2bytes(sendUri));
					int seq = MyConnection.GenSequenceId.getSequenceId();
					req.setMessageSequence(seq);
					ChatingVO.deleteMySelf(msg);
					ChatingVO chat = saveLog(ChatingVO.MSG_TYPE_AUDIO, sendUri, seq, ChatingVO.MSG_MO_STATUS_SENDING, System.currentTimeMillis());

					HandlerMessage hMsg = new HandlerMessage(HandlerMessage.TYPE_SEND_MSG);
					Message toHandler = activityHandler.obtainMessage();
					hMsg.setMessageStatus(HandlerMessage.STATUS_SEND_MSG_SENDING);
					toHandler.obj = hMsg;
					activityHandler.sendMessage(toHandler);
					SendMessageResponse resp = ConnectionService.sendMessage(req);

					HandlerMessage hMsg1 = new HandlerMessage(HandlerMessage.TYPE_SEND_MSG);
					toHandler = activityHandler.obtainMessage();
					if (resp == null) {
						Log.e(TAG, "send audio fail resp == null");
						chat.getLastMessage().setMsgStatus(ChatingVO.MSG_MO_STATUS_FAILED);
						ChatingVO.updateMsgStatus(chat, "");
						hMsg1.setMessageStatus(HandlerMessage.STATUS_SEND_MSG_FAILED);
						hMsg1.setObj("发送失败！");
						toHandler.obj = hMsg1;
						activityHandler.sendMessage(toHandler);
					} else {
						chat.getLastMessage().setMsgStatus(ChatingVO.MSG_MO_STATUS_SENDED);
						ChatingVO.updateMsgStatus(chat, resp.getMsgId());
						ChatingVO.updateDateTime(resp.getTimestamp(), resp.getMsgId());
						hMsg1.setMessageStatus(HandlerMessage.STATUS_SEND_MSG_SUC);
						toHandler.obj = hMsg1;
						activityHandler.sendMessage(toHandler);
						TaskService.getInstance(context).doTask(TaskService.TASK_ID_SEND_AUDIO, ChatMainActivity.this);
					}
				}
			}.start();
		}
	}

	public void sendPicture(final ChatingVO.Message msg) {
		// Resends a stored picture whose local path is the message text; a null or empty path
		// returns before any thread starts.
		final String picUri = msg.getMessage();
		if (picUri == null || picUri.equals("")) {
			return;
		}
		new Thread() {
			@Override
			public void run() {
				SendMessageRequest req = new SendMessageRequest("16,2");
				req.setName(chatUser.getName());
				req.setBytes(PictureService.picUri2bytes(picUri));

				Log.d(TAG, "send pic len = " + req.getBytes().length);

				int seq = MyConnection.GenSequenceId.getSequenceId();
				req.setMessageSequence(seq);
				// The old row is deleted after the picture bytes are read, then the new log row is
				// saved in sending state.
				ChatingVO.deleteMySelf(msg);
				ChatingVO chat = saveLog(ChatingVO.MSG_TYPE_PIC, picUri, seq, ChatingVO.MSG_MO_STATUS_SENDING, System.currentTimeMillis());

				HandlerMessage hMsg = new HandlerMessage(HandlerMessage.TYPE_SEND_MSG);
				Message toHandler = activityHandler.obtainMessage();
				hMsg.setMessageStatus(HandlerMessage.STATUS_SEND_MSG_SENDING);
				toHandler.obj = hMsg;
				activityHandler.sendMessage(toHandler);

				SendMessageResponse resp = ConnectionService.sendMessage(req);

				HandlerMessage hMsg1 = new HandlerMessage(HandlerMessage.TYPE_SEND_MSG);
				toHandler = activityHandler.obtainMessage();
				if (resp == null) {
					Log.e(TAG, "send pic fail resp == null");
					chat.getLastMessage().setMsgStatus(ChatingVO.MSG_MO_STATUS_FAILED);
					ChatingVO.updateMsgStatus(chat, "");
					hMsg1.setMessageStatus(HandlerMessage.STATUS_SEND_MSG_FAILED);
					hMsg1.setObj("发送失败！");
					toHandler.obj = hMsg1;
					activityHandler.sendMessage(toHandler);
				} else {
					chat.getLastMessage().setMsgStatus(ChatingVO.MSG_MO_STATUS_SENDED);
					ChatingVO.updateMsgStatus(chat, resp.getMsgId());
					ChatingVO.updateDateTime(resp.getTimestamp(), resp.getMsgId());
					hMsg1.setMessageStatus(HandlerMessage.STATUS_SEND_MSG_SUC);
					toHandler.obj = hMsg1;
					activityHandler.sendMessage(toHandler);
					TaskService.getInstance(context).doTask(TaskService.TASK_ID_SEND_PIC, ChatMainActivity.this);
				}
			}
		}.start();
	}

	/**
	 * 输入框文字变化监听器
	 */
	private class MyTextChangedListener implements TextWatcher {

		@Override
		public void afterTextChanged(Editable s) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Shifts the cursor index by the length change: typing one character adds 1 (count 1,
			// before 0), and deleting a four-character tag subtracts 4 (count 0, before 4).
			selection += count - before;
		}
	}

	/**
	 * Runs off the UI thread; it reads the unread message ids for this pair of names and handles
	 * them one at a time, stopping early once loadChat cancels it.
	 */
	private class SendReadTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			// reports every unread message of this chat as read
			List<String> list = ChatingVO.getUnreadByName(ConnectionService.myInfo().getName(), chatUser.getName());
			for (String msgId : list) {
				// Checked before each id, so a cancelled task stops between sends instead of
				// finishing the whole list.
				if (isCancelled()) {
					break;
				}
				if (msgId != null && (!msgId.equals(""))) {
					// The read notice goes out without waiting for a response, and the stored
					// status is then set to read so the same id is not reported by the next task.
					ConnectionService.sendNoLogicNoResponseMessage(new SendReadedRequest(msgId));
					ChatingVO.updateMsgStatus(msgId, ChatingVO.MSG_MT_STATUS_READED);
				}
			}
			return null;
		}

	}

}
