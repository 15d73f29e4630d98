/*
 * Screen for composing a reply to a news item, either as text with inline emoticons or as a
 * recorded voice clip, and sending it to the server. onCreate reads the target name and news id
 * from the intent, then wires the views in init and the three-page emoticon pager in
 * initViewPager, and registers handler executers for the send result, microphone level, end of
 * recording and end of playback. Holding the voice button records into a fresh file path kept in
 * content, and sliding the finger far enough marks the take to be thrown away. sendComment runs on
 * a worker thread, turns content into bytes (UTF text or audio file), sends the request and posts
 * the outcome back to myHandler, which finishes with RESULT_CODE_OK and the new comment id on
 * success. The fields content, commentType and selection are shared by all listeners, and
 * selection must track the caret for emoticon insertion and backspace to land in the right place.
 */
package com.cybelix.activitys.users;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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
import com.cybelix.activitys.base.BaseActivity;
import com.cybelix.activitys.base.BaseHandler;
import com.cybelix.constant.Constant;
import com.cybelix.model.CommentVO;
import com.cybelix.model.NewsVO;
import com.cybelix.net.messages.SendCommentRequest;
import com.cybelix.net.messages.SendCommentResponse;
import com.cybelix.services.AudioService;
import com.cybelix.services.ConnectionService;
import com.cybelix.services.PictureService;
import com.cybelix.services.UserNewsCommentManager;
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
import java.util.Timer;
import java.util.TimerTask;

/**
 * The deprecated calls in this class include the View-based PagerAdapter callbacks,
 * setOnPageChangeListener and Resources.getDrawable(int).
 */
@SuppressWarnings("deprecation")
public class AllCommentsReplyActivity extends BaseActivity implements
        View.OnClickListener {

    /**
     * Log tag used only by the Log.d calls in the record and playback executers and the touch
     * listener.
     */
    private static final String TAG = "=====AllCommentsReplyNewsActivity=====";

    public static final int REQUEST_CODE_PUBLISH_COMMENT = 0x63;

    /**
     * Result code returned together with EXTRA_RESULT_COMMENT_ID when the server accepted the
     * comment.
     */
    public static final int RESULT_CODE_OK = 0x65;

    /**
     * Result code set only by the on-screen back button.
     */
    public static final int RESULT_CODE_NONE = 0x66;

    /**
     * Intent extra holding the news id, read in onCreate to look up the news item.
     */
    public static final String EXTRA_NEWS_ID = "com.comment.newsId";

    /**
     * Intent extra holding the name the reply is addressed to; it becomes the comment's and
     * request's destination name.
     */
    public static final String EXTRA_TO_NAME = "com.comment.toName";

    /**
     * Key of the result extra carrying the comment id returned by the server.
     */
    public static final String EXTRA_RESULT_COMMENT_ID = "com.comment.resultId";

    /**
     * News item looked up from the intent's id; its name and id are copied into every comment and
     * request built in sendComment.
     */
    private NewsVO news;

    /**
     * Application context, used for toasts, the emoticon adapters and image spans.
     */
    private Context context;

    /**
     * Destination name of the reply, taken from EXTRA_TO_NAME.
     */
    private String toName;
    private ImageButton btn_back;
    private ImageButton btn_publish;

    private EditText et_content;

    private RelativeLayout rl_voice;
    private ImageButton ib_chatting;

    private ImageButton btn_key_board;

    private ImageButton ib_rl_voice;

    private TextView tv_voice_seconds;

    private ImageButton btn_chat_footer_smiley;

    private ImageView iv_voice_del;

    private FrameLayout fl_voice;

    private ImageButton ib_backspace;
    private RelativeLayout rl_bottom;
    private RelativeLayout rl_et;

    /**
     * Caret offset in et_content where emoticons are inserted and backspace acts; it is moved by
     * MyTextChangedListener on each edit and reset on clicks into the field or when the text is
     * cleared.
     */
    private int selection;

    private ViewPager viewPager;
    private ImageView page0;
    private ImageView page1;
    private ImageView page2;
    private ImageView ivVoicePlay;
    private ImageView ivVoicePause;
    private LinearLayout ll_audioOk;
    private LinearLayout ll_audioCancel;
    private LinearLayout ll_mic;
    private ImageView iv_mic;
    private ImageView iv_cancel;
    /**
     * Pager pages in order: gView1, gView2, gView3; the pager adapter returns these same
     * instances.
     */
    private ArrayList<GridView> grids;
    private GridView gView1;
    private GridView gView2;
    private GridView gView3;
    /**
     * Touch listener on the hold-to-talk button that starts, cancels and stops recordings.
     */
    private View.OnTouchListener voiceTouchListener;
    /**
     * Each names array pairs index by index with its images array: the name is the text placed
     * into the field and the image is drawn over it.
     */
    private String[] expressionImageNames;
    private String[] expressionImageNames1;
    private String[] expressionImageNames2;
    private int[] expressionImages;
    private int[] expressionImages1;
    private int[] expressionImages2;

    private LinearLayout ll_face_chatting;
    private LinearLayout page_select;
    /**
     * True while the emoticon panel rl_bottom is shown; toggled by the smiley button and cleared
     * by voice mode or a tap on the text field.
     */
    private boolean viewPagerIsShow = false;
    /**
     * Selects in sendComment whether content is read from the text field or treated as a recorded
     * audio file path.
     */
    private int commentType = SendCommentRequest.TYPE_TEXT;
    InputMethodManager imm;
    /**
     * Holds the recorded file path in voice mode; in text mode sendComment overwrites it with the
     * field's text before sending.
     */
    private String content;
    /**
     * Path of the earlier take, restored into content when a new take is discarded.
     */
    private String prevContent;

    /**
     * init must run before initViewPager, because the pager code reads the expression arrays and
     * viewPager that init assigns.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.allcomment_reply);

        // Application context rather than the activity, since it only feeds toasts, adapters and
        // spans.
        context = getApplicationContext();
        imm = (InputMethodManager) getApplicationContext().getSystemService(
                Context.INPUT_METHOD_SERVICE);

        this.toName = this.getIntent().getStringExtra(EXTRA_TO_NAME);
        String newsId = this.getIntent().getStringExtra(EXTRA_NEWS_ID);

        // Looks up the news record by the id from the intent; the result is kept for building the
        // comment later.
        this.news = NewsVO.getNewsWithOutCommentCount(newsId);
        init();
        initViewPager();

        // Receives the outcome posted by sendComment's worker thread; success returns the comment
        // id to the caller and closes the screen, while a notice shows its message text as a toast
        // and keeps the screen open for another try.
        myHandler.addExecuter(HandlerMessage.TYPE_PUBLISH_COMMENT, new BaseHandler.Executer() {

            public void execute(int msgType, int msgStatus, Object msgObj) {
                if (msgType != HandlerMessage.TYPE_PUBLISH_COMMENT) {
                    return;
                }

                // The progress dialog opened by sendComment is dismissed before either status is
                // handled.
                cancelProgressDialog();
                switch (msgStatus) {

                case HandlerMessage.STATUS_PUBLISH_COMMENT_SUC: {
                    Intent intent = new Intent();
                    intent.putExtra(EXTRA_RESULT_COMMENT_ID, (String) msgObj);
                    setResult(RESULT_CODE_OK, intent);
                    finish();
                    break;
                }
                case HandlerMessage.STATUS_PUBLISH_COMMENT_NOTICE: {
                    Toast.makeText(context, (String) msgObj,
                            Toast.LENGTH_SHORT).show();

                    break;
                }
                default:
                    return;
                }

            }
        });

        // Maps the recorder's power level onto seven microphone images in steps of 100, so for
        // example 250 shows volum_3, and 700 or more shows volum_7 like the 600 to 699 band.
        myHandler.addExecuter(HandlerMessage.TYPE_AUDIO_POWER, new BaseHandler.Executer() {
            public void execute(int msgType, int msgStatus, Object msgObj) {
                if (msgType != HandlerMessage.TYPE_AUDIO_POWER) {
                    return;
                }

                switch (msgStatus) {

                case HandlerMessage.STATUS_AUDIO_POWER_CHANGE: {
                    // The power level arrives boxed as an Integer in msgObj.
                    int power = ((Integer) msgObj).intValue();

                    if (power < 100) {
                        iv_mic.setImageResource(R.drawable.ptt_sound_volum_1);
                    } else if (power < 200) {
                        iv_mic.setImageResource(R.drawable.ptt_sound_volum_2);
                    } else if (power < 300) {
                        iv_mic.setImageResource(R.drawable.ptt_sound_volum_3);
                    } else if (power < 400) {
                        iv_mic.setImageResource(R.drawable.ptt_sound_volum_4);
                    } else if (power < 500) {
                        iv_mic.setImageResource(R.drawable.ptt_sound_volum_5);
                    } else if (power < 600) {
                        iv_mic.setImageResource(R.drawable.ptt_sound_volum_6);
                    } else if (power < 700) {
                        iv_mic.setImageResource(R.drawable.ptt_sound_volum_7);
                    } else {
                        iv_mic.setImageResource(R.drawable.ptt_sound_volum_7);
                    }
                    break;
                }
                default:
                    return;
                }

            }
        });

        // Type 7 ends a recording. If the gesture ended in the cancel zone, the file at content is
        // deleted and content goes back to the previous take. Status 1 means the take finished, and status 2 means
        // the recorder failed.
        myHandler.addExecuter(HandlerMessage.TYPE_RECORD, new BaseHandler.Executer() {

            public void execute(int msgType, int msgStatus, Object msgObj) {
                if (msgType != HandlerMessage.TYPE_RECORD) {
                    return;
                }
                ll_mic.setVisibility(View.GONE);
                if (!willSend) {
                    if (content != null && !content.equals("")) {
                        new File(content).delete();
                    }
                    content = prevContent;

                    return;

                }
                switch (msgStatus) {
                case HandlerMessage.STATUS_RECORD_COMPLETE: {
                    AudioService.getInstance().stopRecord();
                    // Duration is measured from the press time stored in ACTION_DOWN, so a press
                    // at 10,000 ms ending at 10,800 ms gives 800 ms and only a toast, while 1,200
                    // ms shows the playback controls.
                    endRecordTime = System.currentTimeMillis();
                    if ((float) (endRecordTime - startRecordTime) < 1000) {
                        Toast.makeText(context, "时间太短！",
                                Toast.LENGTH_SHORT).show();

                    } else {

                        // The playback frame is shown with the play icon, ready for the user to
                        // listen to the take before sending.
                        fl_voice.setVisibility(View.VISIBLE);
                        ivVoicePlay.setVisibility(View.VISIBLE);
                        ivVoicePause.setVisibility(View.GONE);
                    }
                    break;
                }
                case HandlerMessage.STATUS_RECORD_INIT_ERROR: {
                    // The dialog is built on the activity rather than the application context,
                    // because an AlertDialog needs an activity window to show.
                    AlertDialog.Builder aBuilder = new AlertDialog.Builder(AllCommentsReplyActivity.this);
                    aBuilder.setTitle("语音录制失败");
                    aBuilder.setMessage("语音录制失败，请检查您是否装有手机安全助手类软件，并检查其中是否禁用了录音设备。详见[设置-帮助]");
                    aBuilder.setNegativeButton("确定", null);
                    AlertDialog aa = aBuilder.create();
                    aa.show();
                    break;
                }
                default:
                    Log.d(TAG, "wrong msgStatus=" + msgStatus);
                    return;
                }
            }
        });
        // When playback ends, the icons flip back from pause to play so the clip can be played
        // again.
        myHandler.addExecuter(HandlerMessage.TYPE_AUDIO_PLAY,
                new BaseHandler.Executer() {

                    public void execute(int msgType, int msgStatus, Object msgObj) {
                        if (msgType != HandlerMessage.TYPE_AUDIO_PLAY) {
                            return;
                        }

                        switch (msgStatus) {
                        case HandlerMessage.STATUS_AUDIO_PLAY_DONE: {
                            ivVoicePlay.setVisibility(View.VISIBLE);
                            ivVoicePause.setVisibility(View.GONE);
                            break;
                        }
                        default:
                            Log.d(TAG, "wrong msgStatus=" + msgStatus);
                            return;
                        }
                    }
                });


    }

    /**
     * Y position at ACTION_DOWN, compared against each ACTION_MOVE to decide whether the take is
     * being cancelled.
     */
    private float downY = 0;
    /**
     * True unless the finger is currently beyond the cancel distance; read by the record executer
     * when the take ends to keep or delete it.
     */
    private boolean willSend = true;

    /**
     * Builds the hold-to-talk listener, looks up every view, attaches click listeners and finally
     * focuses the text field so the keyboard opens.
     */
    public void init() {

        voiceTouchListener = new View.OnTouchListener() {

            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                /*** 按下录音 */
                case MotionEvent.ACTION_DOWN: {
                    // A new press always starts as a take to keep.
                    downY = event.getY();
                    willSend = true;
                    ib_rl_voice.setImageResource(R.drawable.sm_reply_speak_press);
                    ll_mic.setVisibility(View.VISIBLE);
                    setAudioOkView();
                    // The current path is saved before content is replaced, so a cancelled take
                    // can fall back to the earlier recording.
                    prevContent = content;
                    content = ConnectionService.genAudioPath();
                    Log.d(TAG, "record file=" + content);
                    // The handler is registered before recording starts so power and end-of-record
                    // messages from the recorder reach this screen.
                    AudioFileProcess.setHandler(myHandler);
                    // Start time is taken just before the recorder starts; the record executer
                    // subtracts it to reject takes under one second.
                    startRecordTime = System.currentTimeMillis();
                    AudioService.getInstance().startRecord(content);

                }
                    break;
                /*** 移动时，根据滑动距离判断是取消还是继续 */
                case MotionEvent.ACTION_MOVE: {
                    float nowY = event.getY();

                    // Uses the absolute distance, so sliding either up or down beyond
                    // AUDIO_CANCEL_DISTANCE marks the take for discard, and sliding back within it
                    // marks it to be kept again.
                    if (Math.abs(nowY - downY) > Constant.AUDIO_CANCEL_DISTANCE) {
                        setAudioCancelView();
                        ib_rl_voice.setImageResource(R.drawable.sm_reply_speak_unpress);
                        willSend = false;
                    } else {
                        setAudioOkView();
                        ib_rl_voice.setImageResource(R.drawable.sm_reply_speak_press);;
                        willSend = true;
                    }
                    break;
                }
                /*** 放开结束录音 */
                case MotionEvent.ACTION_UP: {
                    // Stopping here ends the take; whether it is kept is decided later in the
                    // TYPE_RECORD executer from willSend.
                    ib_rl_voice.setImageResource(R.drawable.sm_reply_speak_unpress);
                    AudioService.getInstance().stopRecord();
                    ll_mic.setVisibility(View.GONE);
                    break;
                }
                }
                // Returning true consumes the whole gesture, which is needed for the button to
                // receive the MOVE and UP events at all.
                return true;
            }
        };
        ll_audioOk = (LinearLayout) this.findViewById(R.id.ll_ok);
        ll_audioCancel = (LinearLayout) this.findViewById(R.id.ll_cancel);
        ll_mic = (LinearLayout) this.findViewById(R.id.ll_mic);
        iv_cancel = (ImageView) this.findViewById(R.id.iv_cancel);
        ib_rl_voice = (ImageButton) this.findViewById(R.id.ib_rl_voice);
        tv_voice_seconds = (TextView) findViewById(R.id.tv_voice_seconds);
        btn_back = (ImageButton) this.findViewById(R.id.btn_back);
        btn_publish = (ImageButton) this.findViewById(R.id.btn_publish);
        et_content = (EditText) this.findViewById(R.id.et_content);
        rl_voice = (RelativeLayout) this.findViewById(R.id.rl_voice);
        // The listener is attached only after ib_rl_voice has been looked up, since it was null
        // before.
        ib_rl_voice.setOnTouchListener(voiceTouchListener);
        btn_key_board = (ImageButton) this.findViewById(R.id.btn_key_board);
        ib_chatting = (ImageButton) this.findViewById(R.id.ib_chatting);
        rl_et = (RelativeLayout) this.findViewById(R.id.rl_et);
        iv_voice_del = (ImageView) this.findViewById(R.id.iv_voice_del);
        iv_voice_del.setVisibility(View.GONE);
        fl_voice = (FrameLayout) this.findViewById(R.id.fl_voice);
        btn_chat_footer_smiley = (ImageButton) this
                .findViewById(R.id.btn_chat_footer_smiley);
        btn_chat_footer_smiley.setOnClickListener(this);
        // Caret tracking starts at 0, matching an empty field.
        selection = 0;

        ib_backspace = (ImageButton) this.findViewById(R.id.ib_backspace);
        rl_bottom = (RelativeLayout) this.findViewById(R.id.rl_bottom);
        page_select = (LinearLayout) this.findViewById(R.id.page_select);
        page0 = (ImageView) this.findViewById(R.id.page0_select);
        page1 = (ImageView) this.findViewById(R.id.page1_select);
        page2 = (ImageView) this.findViewById(R.id.page2_select);
        // The expression arrays are shared references to FaceXml's static arrays, not copies made
        // here.
        expressionImages = FaceXml.expressionImgs;
        expressionImageNames = FaceXml.expressionImgNames;
        expressionImages1 = FaceXml.expressionImgs1;
        expressionImageNames1 = FaceXml.expressionImgNames1;
        expressionImages2 = FaceXml.expressionImgs2;
        expressionImageNames2 = FaceXml.expressionImgNames2;
        viewPager = (ViewPager) this.findViewById(R.id.viewpager);
        // The watcher keeps selection in step with each insertion or deletion.
        et_content.addTextChangedListener(new MyTextChangedListener());
        et_content.setOnClickListener(this);
        ib_backspace.setOnClickListener(this);

        ivVoicePlay = (ImageView) this.findViewById(R.id.iv_voice_play);
        ivVoicePlay.setOnClickListener(this);
        ivVoicePause = (ImageView) this.findViewById(R.id.iv_voice_pause);
        ivVoicePause.setOnClickListener(this);
        iv_voice_del.setOnClickListener(this);
        ib_chatting.setOnClickListener(this);
        btn_key_board.setOnClickListener(this);
        btn_back.setOnClickListener(this);
        btn_publish.setOnClickListener(this);
        iv_mic = (ImageView) this.findViewById(R.id.iv_mic);
        // Called last so the field already exists and has listeners when focus and the keyboard
        // are requested.
        InputTimer();

    }

    /**
     * 输入框获取焦点，延时弹出软键盘
     */
    public void InputTimer() {
        et_content.setFocusable(true);
        et_content.setFocusableInTouchMode(true);
        et_content.requestFocus();
        // The keyboard request is delayed 500 ms by a Timer and then runs on the UI thread,
        // because asking for it while the screen is still being created can have no effect.
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {

            public void run() {
                // Cancelling inside the task makes the timer one-shot and lets its background
                // thread end.
                timer.cancel();
                runOnUiThread(new Runnable() {
                    public void run() {
                        imm.showSoftInput(et_content, 0);
                    }
                });
            }

        }, 500);
    }

    /**
     * Dispatches every click on this screen by view id.
     */
    public void onClick(View view) {

        int vId = view.getId();
        if (vId == R.id.btn_back) {
            this.setResult(RESULT_CODE_NONE);
            this.finish();
        } else if (vId == R.id.btn_publish) {
            sendComment();

        } else if (vId == R.id.ib_chatting) {
            // 切换到语音输入
            content = null;
            // Switching to voice mode drops any earlier recording path and clears the text.
            commentType = SendCommentRequest.TYPE_AUDIO;
            // Clearing the text empties the field, so selection is set back to 0.
            et_content.setText("");
            selection = 0;
            // The layouts are swapped only when the text row is visible, so a second tap in voice
            // mode changes nothing but the state above.
            if (et_content.getVisibility() == View.VISIBLE) {
                rl_et.setVisibility(View.GONE);
                rl_voice.setVisibility(View.VISIBLE);
                rl_bottom.setVisibility(View.GONE);
                viewPagerIsShow = false;
                HiddenSoftInput();
            }
        } else if (vId == R.id.btn_key_board) {
            // 切换到键盘输入
            content = null;
            // Switching back to text mode also forgets the recorded path and hides the playback
            // frame.
            commentType = SendCommentRequest.TYPE_TEXT;
            if (rl_voice.getVisibility() == View.VISIBLE) {
                rl_et.setVisibility(View.VISIBLE);
                fl_voice.setVisibility(View.GONE);
                rl_voice.setVisibility(View.GONE);
            }
        } else if (vId==R.id.et_content) {
            // A tap can move the caret without changing the text, so selection is re-read from the
            // field here.
            selection = et_content.getSelectionStart();
            if (viewPagerIsShow) {
                rl_bottom.setVisibility(View.GONE);
                viewPagerIsShow = false;
            }
        } else if (vId==R.id.iv_voice_del) {
        } else if (vId==R.id.iv_voice_play) {
            ivVoicePlay.setVisibility(View.GONE);
            ivVoicePause.setVisibility(View.VISIBLE);
            // The done message sent to myHandler when playback ends brings back the play icon.
            AudioService.getInstance().startPlay(content, myHandler);
        } else if (vId==R.id.iv_voice_pause) {
            AudioService.getInstance().stopPlay();
            ivVoicePlay.setVisibility(View.VISIBLE);
            ivVoicePause.setVisibility(View.GONE);
        } else if (vId==R.id.btn_chat_footer_smiley) {
            // Toggles the emoticon panel, and hides the keyboard when the panel opens so the two
            // do not overlap.
            if (!viewPagerIsShow) {
                rl_bottom.setVisibility(View.VISIBLE);
                viewPagerIsShow = true;
                HiddenSoftInput();
            } else {
                rl_bottom.setVisibility(View.GONE);
                viewPagerIsShow = false;
            }
        } else if (vId==R.id.ib_backspace) {
            // Backspace acts at the tracked caret; with text "ab[xy]" and selection 6, the part
            // before the caret ends in "]" at index 5, is at least 4 long and has "[" at 2, so the
            // whole tag from 2 to 6 is removed; otherwise one character before the caret is
            // removed, and at 0 nothing happens.
            String input = et_content.getText().toString();

            if (selection > 0) {
                String seleStr = input.substring(0, selection);
                if (seleStr.lastIndexOf("]") == (selection - 1)
                        && seleStr.length() >= 4
                        && seleStr.lastIndexOf("[") >= 0) {
                    int end = seleStr.lastIndexOf("]");
                    int start = seleStr.lastIndexOf("[");

                    // The deletion fires onTextChanged, which lowers selection by the removed
                    // length, here from 6 to 2.
                    et_content.getText().delete(start, end + 1);

                } else {
                    et_content.getText().delete(selection - 1, selection);

                }
            }
        }

    }

    /**
     * Shows a progress dialog, then does all encoding and the network call on a new thread;
     * results return through myHandler.
     */
    private void sendComment() {
        setProgressDialog("发送评论", "正在发送", true);
        new Thread() {

            public void run() {
                byte[] contentBytes = null;

                // Both branches return early on empty content after dismissing the dialog and
                // showing a toast on the UI thread, so no request is sent.
                switch (commentType){

                    case SendCommentRequest.TYPE_TEXT: {

                        content = et_content.getText().toString();
                        if (content == null || content.equals("")) {
                            cancelProgressDialog();

                            // Toast must be shown from the UI thread
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    Toast.makeText(context, "请输入信息或录音后再发送哦！", Toast.LENGTH_SHORT).show();
                                }
                            });

                            return;
                        }
                        // Emoticons are sent as their name text, since the image spans only change
                        // how the field draws that text.
                        contentBytes=content.getBytes(Charset.forName(Constant.STRING_MSG_FORMAT));
                    }
                    break;

                case SendCommentRequest.TYPE_AUDIO:
                    if (content == null || content.equals("")) {
                        cancelProgressDialog();
                        runOnUiThread(new Runnable() {
                            public void run() {
                                Toast.makeText(context,
                                        "请输入信息或录音后再发送哦！",
                                        Toast.LENGTH_SHORT).show();
                            }
                        });
                        return;
                    }
                    // In voice mode the file at the recorded path is read into the request body.
                    contentBytes = AudioService.audioUri2bytes(content);
                    break;

                }

                // The local comment record keeps content as the text or the audio file path, with
                // a time string using "/" as its date separator.
                CommentVO comment = new CommentVO();
                comment.setCommentContent(content);
                comment.setCommentTime(DateTimeUtil.toDateTimeStringFromNowWithSep("/"));
                comment.setCommentType(commentType);
                comment.setDestName(toName);
                // The comment's name is the news owner's name, and it is also what the request
                // receives as setMyName, while the sender's own name goes into srcName.
                comment.setName(news.getName());
                comment.setNewsId(news.getNewsId());
                comment.setSrcName(ConnectionService.myInfo().getName());

                SendCommentRequest req=new SendCommentRequest();
                req.setData(contentBytes);
                req.setDestName(comment.getDestName());
                req.setMyName(comment.getName());
                req.setNewsId(comment.getNewsId());
                req.setType(commentType);

                // Blocks the worker thread until the server answers; a null response is treated as
                // a failed send.
                SendCommentResponse resp=(SendCommentResponse) ConnectionService.sendNoLogicMessage(req);

                boolean isSuc = true;
                String notice = null;



                // Only a null response or RET_TOO_OFTEN counts as failure; any other return code
                // is handled as success.
                if (resp == null) {
                    isSuc = false;
                    notice = "发送失败，请稍候再试！";
                }
                else if (resp.getRet() == SendCommentResponse.RET_TOO_OFTEN) {
                    isSuc = false;
                    notice = "发送太过频繁，请稍后再试！";
                }

                HandlerMessage hMsg=new HandlerMessage(HandlerMessage.TYPE_PUBLISH_COMMENT);
                // The HandlerMessage is carried in the Android Message's obj field for the
                // executer registered in onCreate.
                Message toHandler=myHandler.obtainMessage();

                if(!isSuc){
                    hMsg.setMessageStatus(HandlerMessage.STATUS_PUBLISH_COMMENT_NOTICE);
                    hMsg.setObj(notice);
                    toHandler.obj=hMsg;
                    myHandler.sendMessage(toHandler);
                }
                else{
                    String commentId=resp.getCommentId();

                    comment.setCommentId(commentId);
                    // The comment is stored locally only after the server returned its id.
                    UserNewsCommentManager.addComment(comment, ConnectionService.myInfo().getName());
                    hMsg.setMessageStatus(HandlerMessage.STATUS_PUBLISH_COMMENT_SUC);
                    hMsg.setObj(commentId);
                    toHandler.obj=hMsg;
                    myHandler.sendMessage(toHandler);

                    // Runs after the success message was posted, so the task starts even while the
                    // screen is finishing.
                    TaskService.getInstance(context).doTask(TaskService.TASK_ID_COMMENT,
                            AllCommentsReplyActivity.this);
                }
            }

        }.start();

    }

    /**
     * Shows the recording hint and microphone level; the mirror of setAudioCancelView, and exactly
     * one of the two pairs is visible.
     */
    private void setAudioOkView() {
        ll_audioOk.setVisibility(View.VISIBLE);
        ll_audioCancel.setVisibility(View.GONE);
        iv_mic.setVisibility(View.VISIBLE);
        iv_cancel.setVisibility(View.GONE);
    }

    /**
     * Shows the cancel hint in place of the microphone while the finger is beyond the cancel
     * distance.
     */
    private void setAudioCancelView() {
        ll_audioOk.setVisibility(View.GONE);
        ll_audioCancel.setVisibility(View.VISIBLE);
        iv_mic.setVisibility(View.GONE);
        iv_cancel.setVisibility(View.VISIBLE);
    }

    /**
     * Wall-clock milliseconds bracketing a take; only their difference is used.
     */
    private long startRecordTime;
    private long endRecordTime;

    /**
     * Hides the keyboard using the text field's window token.
     */
    public void HiddenSoftInput() {
        imm.hideSoftInputFromWindow(et_content.getWindowToken(), 0);
    }

    /**
     * Builds page one of the emoticon pager here and pages two and three in initGridFace, then
     * serves the three grids through a simple adapter.
     */
    private void initViewPager() {
        LayoutInflater inflater = LayoutInflater.from(this);

        grids = new ArrayList<GridView>();
        gView1 = (GridView) inflater.inflate(R.layout.grid1, null);
        List<Map<String, Object>> listItems = new ArrayList<Map<String, Object>>();
        // Each page shows FaceXml.PAGE_SIZE icons, so each images array needs at least that many
        // entries.
        for (int i = 0; i < FaceXml.PAGE_SIZE; i++) {
            Map<String, Object> listItem = new HashMap<String, Object>();
            listItem.put("image", expressionImages[i]);
            listItems.add(listItem);
        }

        SimpleAdapter simpleAdapter = new SimpleAdapter(context, listItems,
                R.layout.singleexpression, new String[] { "image" },
                new int[] { R.id.image });
        gView1.setAdapter(simpleAdapter);
        gView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                                    long arg3) {
                // The icon is scaled to 35 by 35 and set as an ImageSpan over the emoticon's name,
                // so the field shows the picture while its text holds the name.
                Bitmap bitmap = PictureService.resizePic(BitmapFactory
                        .decodeResource(getResources(), expressionImages[arg2
                        % expressionImages.length]), 35, 35);

                ImageSpan imageSpan = new ImageSpan(context, bitmap);
                SpannableString spannableString = new SpannableString(
                        expressionImageNames[arg2]);
                spannableString.setSpan(imageSpan, 0,
                        expressionImageNames[arg2].length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                // Inserting at selection fires onTextChanged, which moves selection past the name;
                // a four-character name inserted at 3 leaves it at 7.
                et_content.getText().insert(selection, spannableString);
            }
        });
        grids.add(gView1);

        // slist2
        gView2 = (GridView) inflater.inflate(R.layout.grid2, null);
        grids.add(gView2);
        // slist3
        gView3 = (GridView) inflater.inflate(R.layout.grid3, null);
        grids.add(gView3);
        initGridFace();

        // Each page's key object is the GridView itself, so isViewFromObject is an identity check
        // and instantiateItem adds and returns the same grid.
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

        // The listener swaps the page indicator dots as pages change.
        viewPager.setOnPageChangeListener(new GuidePageChangeListener());
    }
    /**
     * Fills pages two and three the same way as page one, each with its own images and names
     * arrays.
     */
    private void initGridFace(){
        List<Map<String, Object>> listItems = new ArrayList<Map<String, Object>>();
        for (int i = 0; i < FaceXml.PAGE_SIZE; i++) {
            Map<String, Object> listItem = new HashMap<String, Object>();
            listItem.put("image", expressionImages1[i]);
            listItems.add(listItem);
        }

        SimpleAdapter simpleAdapter = new SimpleAdapter(context, listItems,
                R.layout.singleexpression, new String[] { "image" },
                new int[] { R.id.image });
        gView2.setAdapter(simpleAdapter);
        gView2.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                                    long arg3) {
                Bitmap bitmap = PictureService.resizePic(BitmapFactory
                        .decodeResource(getResources(), expressionImages1[arg2
                        % expressionImages1.length]), 35, 35);
                ImageSpan imageSpan = new ImageSpan(context, bitmap);
                SpannableString spannableString = new SpannableString(
                        expressionImageNames1[arg2]);
                spannableString.setSpan(imageSpan, 0,
                        expressionImageNames1[arg2].length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                et_content.getText().insert(selection, spannableString);
            }
        });
        // Page three's items come from the third images array.
        List<Map<String, Object>> listItems1 = new ArrayList<Map<String, Object>>();
        for (int i = 0; i < FaceXml.PAGE_SIZE; i++) {
            Map<String, Object> listItem = new HashMap<String, Object>();
            listItem.put("image", expressionImages2[i]);
            listItems1.add(listItem);
        }

        SimpleAdapter simpleAdapter1 = new SimpleAdapter(context, listItems1,
                R.layout.singleexpression, new String[] { "image" },
                new int[] { R.id.image });
        gView3.setAdapter(simpleAdapter1);
        gView3.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                                    long arg3) {
                Bitmap bitmap = PictureService.resizePic(BitmapFactory
                        .decodeResource(getResources(), expressionImages2[arg2
                        % expressionImages2.length]), 35, 35);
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
     * Marks the dot of the selected page as focused and the others as unfocused.
     */
    class GuidePageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageSelected(int arg0) {
            switch (arg0) {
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

            }

        }

    }




    private class MyTextChangedListener implements TextWatcher {

        @Override
        public void afterTextChanged(Editable arg0) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }


        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            // Shifts the caret by the net change of each edit: typing one character adds 1, and
            // deleting a seven-character tag subtracts 7.
            selection += (count - before);
        }

    }
}
