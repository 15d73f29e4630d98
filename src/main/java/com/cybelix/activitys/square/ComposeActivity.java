/*
 * Lets the user compose a square post, either as text with face tokens and @mentions or as a
 * single filtered picture, and sends it through ConnectionService in a background task. The field
 * type picks the mode (1 text, 2 picture), and initContentView switches the visible widgets to
 * match. Before a send, isChecked enforces a 10-second interval, refuses content identical to the
 * last successful send and compares cMoney with the price fetched by PriceTask at creation. A
 * successful send stores its time and content in shared preferences for the next check. The static
 * selection is the cursor index used by face-panel inserts and backspace; the text watcher and
 * clicks keep it updated.
 */
package com.cybelix.activitys.square;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.ralrilia.util.ExpressionUtil;
import com.brisavo.R;
import com.cybelix.activitys.base.PictureActivity;
import com.cybelix.activitys.users.PayActivity;
import com.cybelix.constant.Constant;
import com.cybelix.model.UserInfoVO;
import com.cybelix.model.square.AtVO;
import com.cybelix.net.messages.square.GetPriceRequest;
import com.cybelix.net.messages.square.GetPriceResponse;
import com.cybelix.net.messages.square.SendMessageRequest;
import com.cybelix.net.messages.square.SendMessageResponse;
import com.cybelix.services.ConnectionService;
import com.cybelix.services.PictureService;
import com.cybelix.xml.FaceXml;
import com.ixreria.bitmapfun.util.RecyclingImageView;
import com.ixreria.util.Log;

import java.math.BigDecimal;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class ComposeActivity extends PictureActivity implements View.OnClickListener {
	public static final String EXTRA_AT_NAME = "com.square.compose.atName".intern();
	/**
	 * Preference keys for the content and the time of the last successful send, read by isLastSame
	 * and isTimeLimit.
	 */
	public final static String SQUARE_LAST_CONTENT = "square_last_content".intern();
	public final static String SQUARE_LAST_TIME = "square_last_time".intern();
	private final static String TAG = "=====ComposeActivity=====";
	private Context context;
	private ImageButton btnBack;
	private ImageButton btnSend;
	private ImageButton btnAt;
	private ImageButton btnPic;
	private EditText etContent;
	private RecyclingImageView ivPic;
	private InputMethodManager imm;
	private ImageButton btnText;
	private List<String> atNames;
	private TextView tvSize;
	private TextView tvX;
	private ImageButton btn_chat_footer_smiley;
	private ImageView page0;
	private ImageView page1;
	private ImageView page2;
	private String[] expressionImageNames;
	private int[] expressionImages;
	private ArrayList<GridView> grids;
	private GridView gView1;
	private GridView gView2;
	private GridView gView3;
	private ImageButton ib_backspace;
	/**
	 * Static, so its value outlives an instance; onCreate resets it to 0. It moves by the net
	 * number of characters each edit adds or removes.
	 */
	private static int selection;
	private int[] expressionImages1;
	private String[] expressionImageNames1;
	private int[] expressionImages2;
	private String[] expressionImageNames2;
	private LinearLayout page_select;
	private ViewPager viewPager;
	private RelativeLayout rl_btnbar;
	private RelativeLayout rl_bottom;
	/**
	 * Whether the face panel rl_bottom is showing; toggled by the smiley button and cleared by a
	 * tap on the editor.
	 */
	private boolean viewPagerIsShow = false;
	private LinearLayout ll_text_price;
	/**
	 * 1 means text mode and 2 means picture mode; send() and initContentView both branch on it.
	 */
	private int type = 1;
	private TextView tvPrice;
	/**
	 * Path of the filtered picture set by onPhotoFilter; sendPic sends this path and SendTask
	 * reads its bytes.
	 */
	private String picPath;
	/**
	 * Stays 0 until PriceTask stores a response, so until then isMoneyEngouh passes whenever
	 * cMoney is not negative.
	 */
	private int price = 0;

	/**
	 * A missing key reads as 0, so the first send is never limited. Example: last send at 1000 ms,
	 * now 9000 ms, difference 8000 <= 10000, so it is limited.
	 */
	private boolean isTimeLimit() {
		SharedPreferences pref = ConnectionService.getPreferences();
		long lastTime = pref.getLong(SQUARE_LAST_TIME, 0);
		long cTime = System.currentTimeMillis();
		return (cTime - lastTime <= 10 * 1000);
	}

	/**
	 * commit() writes synchronously; only called after the server confirms a send.
	 */
	private void setLastTime(long time) {
		SharedPreferences.Editor editor = ConnectionService.getPreferences().edit();
		editor.putLong(SQUARE_LAST_TIME, time);
		editor.commit();
	}

	/**
	 * The comparison is exact; in picture mode the content is the picture path, so the same saved
	 * path cannot be sent twice in a row.
	 */
	private boolean isLastSame(String content) {
		SharedPreferences preferences = ConnectionService.getPreferences();
		String lastContent = preferences.getString(SQUARE_LAST_CONTENT, "");
		return content.equals(lastContent);
	}

	private void setLastContent(String content) {
		SharedPreferences preferences = ConnectionService.getPreferences();
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(SQUARE_LAST_CONTENT, content);
		editor.commit();
	}

	/**
	 * Uses compareTo, so equal amounts pass: price 5 and cMoney 5 give 0 >= 0, which is true.
	 */
	private boolean isMoneyEngouh() {
		BigDecimal bPrice = new BigDecimal(price);
		BigDecimal bMoney = new BigDecimal(cMoney);
		return bMoney.compareTo(bPrice) >= 0;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.square_compose);

		context = getApplicationContext();

		imm = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);

		btnBack = (ImageButton) findViewById(R.id.btn_back);
		btnSend = (ImageButton) findViewById(R.id.btn_send);
		btnAt = (ImageButton) findViewById(R.id.btn_at);
		etContent = (EditText) findViewById(R.id.et_content);
		ivPic = (RecyclingImageView) findViewById(R.id.iv_pic);
		btnText = (ImageButton) findViewById(R.id.ib_text);
		tvSize = (TextView) findViewById(R.id.tv_size);
		tvPrice = (TextView) findViewById(R.id.tv_price);
		tvPrice.setVisibility(View.GONE);
		tvX = (TextView) findViewById(R.id.tvX);
		tvX.setVisibility(View.GONE);
		btnPic = (ImageButton) findViewById(R.id.btn_pic);
		rl_btnbar = (RelativeLayout) findViewById(R.id.rl_btnbar);
		ll_text_price = (LinearLayout) findViewById(R.id.ll_text_price);

		btnBack.setOnClickListener(this);
		btnSend.setOnClickListener(this);
		btnAt.setOnClickListener(this);
		btnPic.setOnClickListener(this);
		btnText.setOnClickListener(this);
		tvX.setOnClickListener(this);
		etContent.setOnClickListener(this);
		btn_chat_footer_smiley = (ImageButton) findViewById(R.id.btn_chat_footer_smiley);
		btn_chat_footer_smiley.setOnClickListener(this);

		// Without this reset the static value would keep the cursor index from an earlier compose
		// screen.
		selection = 0;
		ib_backspace = (ImageButton) findViewById(R.id.ib_backspace);
		rl_bottom = (RelativeLayout) findViewById(R.id.rl_bottom);
		page_select = (LinearLayout) findViewById(R.id.page_select);
		page0 = (ImageView) findViewById(R.id.page0_select);
		page1 = (ImageView) findViewById(R.id.page1_select);
		page2 = (ImageView) findViewById(R.id.page2_select);
		expressionImages = FaceXml.expressionImgs;
		expressionImageNames = FaceXml.expressionImgNames;
		expressionImages1 = FaceXml.expressionImgs1;
		expressionImageNames1 = FaceXml.expressionImgNames1;
		expressionImages2 = FaceXml.expressionImgs2;
		expressionImageNames2 = FaceXml.expressionImgNames2;
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		ib_backspace.setOnClickListener(this);
		initContentView();
		etContent.addTextChangedListener(mTextWatcher);

		// atNames is created after the watcher is attached but before etAppendAt, whose setText
		// runs the watcher, which walks atNames.
		atNames = new ArrayList<String>();
		Intent intent = getIntent();
		String name = intent.getStringExtra(EXTRA_AT_NAME);
		if (name != null && !name.equals("")) {
			atNames.add(name);
			etAppendAt(name);
		}

		// Focuses the editor and raises the keyboard, builds the three face pages, then fetches
		// the price off the UI thread.
		InputTimer();
		initViewPager();
		new PriceTask().execute();
	}

	public void InputTimer() {
		etContent.setFocusable(true);
		etContent.setFocusableInTouchMode(true);
		etContent.requestFocus();
		// Waits 500 ms so the field is focused and shown before the keyboard is requested. The
		// call runs on the UI thread.
		final Timer timer = new Timer();
		timer.schedule(new TimerTask() {

			@Override
			public void run() {
				// Cancelling inside the task ends the timer's thread after this single run.
				timer.cancel();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						imm.showSoftInput(etContent, 0);
					}
				});
			}

		}, 500);

	}

	private void initContentView() {

		// Type 1 shows the editor and its tools, with the clear button only when text exists; type
		// 2 shows the picture and a button back to text. Any other value changes nothing.
		switch (type) {
		case 1:
			etContent.setVisibility(View.VISIBLE);
			ivPic.setVisibility(View.GONE);
			btnText.setVisibility(View.GONE);
			btnPic.setVisibility(View.VISIBLE);
			tvSize.setVisibility(View.VISIBLE);
			btn_chat_footer_smiley.setVisibility(View.VISIBLE);
			btnAt.setVisibility(View.VISIBLE);
			if (etContent.getText().length() == 0) {
				tvX.setVisibility(View.GONE);
			} else {
				tvX.setVisibility(View.VISIBLE);
			}
			break;
		case 2:
			etContent.setVisibility(View.GONE);
			ivPic.setVisibility(View.VISIBLE);
			btnText.setVisibility(View.VISIBLE);
			ll_text_price.setVisibility(View.GONE);
			btnPic.setVisibility(View.GONE);
			tvSize.setVisibility(View.GONE);
			btn_chat_footer_smiley.setVisibility(View.GONE);
			btnAt.setVisibility(View.GONE);
			tvX.setVisibility(View.GONE);
			break;
		}
	}

	private void etAppendAt(String name) {
		String content = etContent.getText().toString();
		if (content == null)
			content = "";
		String at = "@" + UserInfoVO.getNickByName(name) + " ";
		int sStart = etContent.getSelectionStart();

		String c1 = content.substring(0, sStart);
		String c2 = content.substring(sStart, content.length());

		content = c1 + at + c2;
		String zhengze = "\\[[^\\]]+\\]";
		SpannableString spannableString = ExpressionUtil.getExpressionString(context, content, zhengze);
		etContent.setText(spannableString);
		etContent.setSelection(sStart + at.length());
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Refresh money
		startMoneyTask(null, false);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onPhotograph() {
		String savePicUri = ConnectionService.genPicPath();
		PictureService.startFilter(currentPic.getPath(), this, savePicUri);
	}

	@Override
	protected void onPhotoGallery(Uri uri) {
		String path;

		if (uri.getScheme().equals("file")) {
			path = uri.getPath();
		} else {
			ContentResolver cr = getContentResolver();
			Cursor cursor = cr.query(uri, null, null, null, null);
			try {
				int index = cursor == null ? -1 : cursor.getColumnIndex("_data");
				if (index < 0 || !cursor.moveToFirst()) {
					Toast.makeText(context, "图片处理失败，请重试", Toast.LENGTH_SHORT).show();
					return;
				}
				path = cursor.getString(index);
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}

		String savePicUri = ConnectionService.genPicPath();
		PictureService.startFilter(path, this, savePicUri);
	}

	@Override
	protected void onPhotoResoult(Bitmap bitmap) {
	}

	@Override
	protected void onPhotoFilter(String savePath) {
		type = 2;
		initContentView();
		ivPic.setImageBitmap(PictureService.getPicByUri(savePath));
		picPath = savePath;
	}

	/**
	 * content snapshots the text before each change so afterTextChanged can restore it when the
	 * new text is too long.
	 */
	private TextWatcher mTextWatcher = new TextWatcher() {
		private String content = null;

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			content = s.toString();
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Assumes edits happen at the cursor. Example: replacing 3 characters with 1 gives
			// count 1 and before 3, so selection moves by -2.
			selection += (count - before);
		}

		@Override
		public void afterTextChanged(Editable s) {

			int sStart = etContent.getSelectionStart();
			int sEnd = etContent.getSelectionEnd();
			Log.d(TAG, "s=[%s], content=[%s], ", s, content);
			Log.d(TAG, "sStart=[%d], sEnd=[%d], ", sStart, sEnd);
			// The restore calls setText, which runs this watcher again; that pass sees the
			// earlier, shorter text and does not revert again.
			if (s.length() > Constant.SQUARE_MAX_LENGTH) {
				Toast.makeText(context, "超出发送最长限制，请简要表达，最长100个字符", Toast.LENGTH_SHORT)
						.show();
				String zhengze = "\\[[^\\]]+\\]";
				SpannableString spannableString = ExpressionUtil.getExpressionString(context, content, zhengze);
				etContent.setText(spannableString);
			}

			/**
			 * 计算剩余可输入长度
			 */
			String newStr = etContent.getText().toString();
			// With a limit L and n characters the counter shows L - n; the clear button is hidden
			// only when the text is empty.
			int size = Constant.SQUARE_MAX_LENGTH - newStr.length();
			tvSize.setText("" + size);
			if (size == Constant.SQUARE_MAX_LENGTH) {
				tvX.setVisibility(View.GONE);
			} else {
				tvX.setVisibility(View.VISIBLE);
			}

			// @ 检测是否还上
			for (int i = atNames.size() - 1; i >= 0; i--) {
				String name = atNames.get(i);
				if (newStr.indexOf(UserInfoVO.getNickByName(name)) == -1)
					atNames.remove(name);
			}
		}
	};

	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		if (viewId == R.id.tvX) {
			// setText("") makes the watcher subtract the old length from selection, so it is set
			// back to 0 afterwards.
			etContent.setText("");
			selection = 0;
		} else if (viewId == R.id.et_content) {
			selection = etContent.getSelectionStart();
			if (viewPagerIsShow) {
				rl_bottom.setVisibility(View.GONE);
				viewPagerIsShow = false;
			}
		} else if (viewId == R.id.btn_back) {
			HiddenSoftInput();
			finish();
		} else if (viewId == R.id.btn_send) {
			send();
		} else if (viewId == R.id.btn_at) {
			Intent intent = new Intent(this, AtActivity.class);
			startActivityForResult(intent, AtActivity.REQUEST_CODE);
		} else if (viewId == R.id.btn_pic) {
			selectPicture("选择图片");
		} else if (viewId == R.id.ib_text) {
			type = 1;
			initContentView();
		} else if (viewId == R.id.btn_chat_footer_smiley) {
			if (!viewPagerIsShow) {
				rl_bottom.setVisibility(View.VISIBLE);
				viewPagerIsShow = true;
				HiddenSoftInput();
			} else {
				rl_bottom.setVisibility(View.GONE);
				viewPagerIsShow = false;
			}
		} else if (viewId == R.id.ib_backspace) {
			// Does nothing at selection 0; the deletion runs the watcher, which lowers selection
			// by the removed length.
			String input = etContent.getText().toString();
			if (selection > 0) {
				String seleStr = input.substring(0, selection);
				// A "]" right before the cursor, with at least 4 chars and a "[" in front, is taken as
				// the end of a face token, and everything from the last "[" through it is deleted. For
				// example, "hi[ab]" with selection 6 deletes indices 2 to 5, leaving "hi".
				if (seleStr.lastIndexOf(']') == selection - 1 && seleStr.length() >= 4 && seleStr.lastIndexOf('[') >= 0) {
					int end = seleStr.lastIndexOf(']');
					int start = seleStr.lastIndexOf('[');
					etContent.getText().delete(start, end + 1);

				} else {
					// Otherwise one character before the cursor is removed, for example "abc" with
					// selection 3 becomes "ab".
					etContent.getText().delete(selection - 1, selection);
				}
			}
		}
	}

	/**
	 * Sends text in mode 1 and the picture in mode 2; any other type sends nothing.
	 */
	private void send() {
		switch (type) {
		case 1:
			sendText();
			break;
		case 2:
			sendPic();
			break;
		}
	}

	/**
	 * "充值" opens PayActivity; the negative button only dismisses the dialog.
	 */
	private void showMoneyDialo() {
		AlertDialog.Builder bBuilder = new AlertDialog.Builder(this);
		bBuilder.setTitle("广场");
		bBuilder.setMessage("您的账户余额不足，请充值！");
		bBuilder.setPositiveButton("充值", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent(ComposeActivity.this, PayActivity.class);
				startActivity(intent);
			}
		});
		bBuilder.setNegativeButton("取消", null);
		bBuilder.create().show();
	}

	/**
	 * Checks run in this order and only the first failure is reported: interval, then duplicate
	 * content, then balance, which shows the top-up dialog instead of a toast.
	 */
	private boolean isChecked(String content) {
		boolean result = false;
		if (isTimeLimit()) {
			Toast.makeText(context, "发言太过频繁，请稍后再试！", Toast.LENGTH_SHORT).show();
		} else if (isLastSame(content)) {
			Toast.makeText(context, "不能发送与上一次发言相同内容", Toast.LENGTH_SHORT).show();
		} else if (!isMoneyEngouh()) {
			showMoneyDialo();
		} else {
			result = true;
		}
		return result;
	}

	/**
	 * An empty path means no filtered picture is available, so nothing is sent.
	 */
	private void sendPic() {
		if (picPath == null || picPath.equals("")) {
			Toast.makeText(context, "图片处理失败，请重试", Toast.LENGTH_SHORT).show();
		} else {
			if (isChecked(picPath)) {
				new SendTask(picPath, SendMessageRequest.TYPE_PIC).execute();
			}
		}
	}

	/**
	 * Sends the raw editor text, including [..] face tokens as plain characters.
	 */
	private void sendText() {
		String content = etContent.getText().toString();
		if (content == null || content.equals("")) {
			Toast.makeText(context, "发送信息不能为空", Toast.LENGTH_SHORT).show();
		} else {
			if (isChecked(content)) {
				new SendTask(content, SendMessageRequest.TYPE_TEXT).execute();
			}
		}

	}

	/**
	 * The constructor runs on the UI thread and shows the progress dialog before execute() starts
	 * the background work.
	 */
	private class SendTask extends AsyncTask<Void, Void, SendMessageResponse> {
		private String content;
		/**
		 * Shadows the activity's type and holds a SendMessageRequest type constant rather than 1
		 * or 2.
		 */
		private int type;

		public SendTask(String content, int type) {
			this.content = content;
			this.type = type;
			setProgressDialog("广场", "正在发送", true);
		}

		@Override
		protected SendMessageResponse doInBackground(Void... params) {
			Log.d(TAG, "send square message content=[%s] type=[%d]", content, type);

			// Each mention is stored through AtVO.add before the request goes out, whatever the
			// server later answers.
			for (String at : atNames) {
				Log.d(TAG, "add at users into t_at [%s]", at);
				AtVO.add(at, ConnectionService.myInfo().getName());
			}

			SendMessageRequest req = new SendMessageRequest();

			byte[] bytes = null;
			// Text is encoded as UTF-8 and carries atNames; a picture is read from its path and
			// carries no mentions.
			switch (type) {
			case SendMessageRequest.TYPE_TEXT:
				bytes = content.getBytes(Charset.forName("UTF-8"));
				req.setAtUsers(atNames);
				break;
			case SendMessageRequest.TYPE_PIC:
				bytes = PictureService.picUri2bytes(content);
				break;
			}
			req.setType(type);
			req.setContent(bytes);

			SendMessageResponse resp = (SendMessageResponse) ConnectionService.sendNoLogicMessage(req);
			return resp;
		}

		@Override
		protected void onPostExecute(SendMessageResponse resp) {
			// A null response shows a failure toast. On RET_SUC the time and content are stored so
			// isChecked can enforce the interval and duplicate rules, and the screen closes.
			// Return codes other than the three handled only dismiss the dialog.
			cancelProgressDialog();
			if (resp == null) {
				Toast.makeText(context, "发送失败，请稍后再试", Toast.LENGTH_SHORT).show();
			} else {
				switch (resp.getRet()) {
				case SendMessageResponse.RET_SUC:
					HiddenSoftInput();
					Toast.makeText(context, "发送成功", Toast.LENGTH_SHORT).show();

					setLastTime(System.currentTimeMillis());
					setLastContent(content);

					finish();
					break;

				case SendMessageResponse.RET_TOO_FAST:
					Toast.makeText(context, "发送太频繁，请稍候再试", Toast.LENGTH_SHORT).show();
					break;

				case SendMessageResponse.RET_NOT_ENOUGH_MONEY:
					showMoneyDialo();
					break;

				}
			}

		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == AtActivity.REQUEST_CODE && resultCode == AtActivity.RESULT_CODE_OK) {
			String name = data.getStringExtra("com.square.at.name");
			if (atNames.contains(name)) {
				Toast.makeText(context, String.format("已经@了[%s]", UserInfoVO.getNickByName(name)), Toast.LENGTH_SHORT)
						.show();
			} else {
				atNames.add(name);
				etAppendAt(name);
			}
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	// 表情面板适配
	private void initViewPager() {
		LayoutInflater inflater = LayoutInflater.from(this);
		grids = new ArrayList<GridView>();
		gView1 = (GridView) inflater.inflate(R.layout.grid1, null);
		/* 初始化一组表情 */
		List<Map<String, Object>> listItems = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < FaceXml.PAGE_SIZE; i++) {
			Map<String, Object> listItem = new HashMap<String, Object>();
			listItem.put("image", expressionImages[i]);
			listItems.add(listItem);
		}
		SimpleAdapter simpleAdapter = new SimpleAdapter(context, listItems, R.layout.singleexpression,

		new String[] { "image" }, new int[] { R.id.image });

		gView1.setAdapter(simpleAdapter);
		SetFaceBg(gView1);
		gView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Bitmap bitmap = PictureService.resizePic(BitmapFactory.decodeResource(getResources(),
						expressionImages[position % expressionImages.length]), 35, 35);
				ImageSpan imageSpan = new ImageSpan(context, bitmap);
				SpannableString spannableString = new SpannableString(expressionImageNames[position]);
				spannableString.setSpan(imageSpan, 0, expressionImageNames[position].length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				etContent.getText().insert(selection, spannableString);
			}
		});
		grids.add(gView1);

		gView2 = (GridView) inflater.inflate(R.layout.grid2, null);
		grids.add(gView2);
		gView3 = (GridView) inflater.inflate(R.layout.grid3, null);
		grids.add(gView3);

		/* 填充表情适配器 */
		initGridFace();

		/*
		 * PagerAdapter
		 */
		PagerAdapter mPagerAdapter = new PagerAdapter() {
			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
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
	 * viewpager监听
	 */
	class GuidePageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int index) {
			switch (index) {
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
	 * Fills pages two and three the same way as page one, from FaceXml's second and third image
	 * and name sets.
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
		SetFaceBg(gView2);
		gView2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				Bitmap bitmap = PictureService.resizePic(BitmapFactory.decodeResource(getResources(),
						expressionImages1[arg2 % expressionImages1.length]),35,35);
				ImageSpan imageSpan = new ImageSpan(context, bitmap);
				SpannableString spannableString = new SpannableString(expressionImageNames1[arg2]);
				spannableString.setSpan(imageSpan, 0, expressionImageNames1[arg2].length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				etContent.getText().insert(selection, spannableString);
			}
		});
		/* 初始化一组表情 */
		List<Map<String, Object>> listItems1 = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < FaceXml.PAGE_SIZE; i++) {
			Map<String, Object> listItem = new HashMap<String, Object>();
			listItem.put("image", expressionImages2[i]);
			listItems1.add(listItem);
		}
		SimpleAdapter simpleAdapter1 = new SimpleAdapter(context, listItems1, R.layout.singleexpression,

		new String[] { "image" }, new int[] { R.id.image });

		gView3.setAdapter(simpleAdapter1);
		SetFaceBg(gView3);

		gView3.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				Bitmap bitmap = PictureService.resizePic(BitmapFactory.decodeResource(getResources(),
						expressionImages2[arg2 % expressionImages2.length]),35,35);
				ImageSpan imageSpan = new ImageSpan(context, bitmap);
				SpannableString spannableString = new SpannableString(expressionImageNames2[arg2]);
				spannableString.setSpan(imageSpan, 0, expressionImageNames2[arg2].length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				etContent.getText().insert(selection, spannableString);
			}
		});

	}

	// 设置收起软键盘
	public void HiddenSoftInput() {
		imm.hideSoftInputFromWindow(etContent.getWindowToken(), 0);

	}

	/**
	 * Gives a face grid the compose background color.
	 */
	public void SetFaceBg(GridView gView) {
		gView.setBackgroundColor(context.getResources().getColor(R.color.sm_compose_bg));
	}

	/**
	 * Fetches the post price off the UI thread. A null response leaves price at 0 and the label
	 * hidden; otherwise price is stored, and the label, whose hint is used as the format string,
	 * is shown only for a non-zero price.
	 */
	private class PriceTask extends AsyncTask<Void, Void, GetPriceResponse> {
		@Override
		protected GetPriceResponse doInBackground(Void... params) {
			return (GetPriceResponse) ConnectionService.sendNoLogicMessage(new GetPriceRequest());
		}

		@Override
		protected void onPostExecute(GetPriceResponse resp) {
			if (resp != null) {
				price = resp.getPrice();
				if (price != 0) {
					tvPrice.setText(String.format(tvPrice.getHint().toString(), price));
					tvPrice.setVisibility(View.VISIBLE);
				}

			}
		}
	}
}
