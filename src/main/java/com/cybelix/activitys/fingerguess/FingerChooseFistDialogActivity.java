/*
 * Runs the screen where the player picks three hand signs and a stake, then sends them to the
 * server as one throw. Taps in onClick fill the three-slot ops array and the stake box, and
 * fight() checks both before starting a FightTask. The task sends a square request when no
 * opponent was passed in the intent, or a challenge to that opponent otherwise, and reports the
 * server's result code. A TextWatcher on the stake box rejects any value above 500. Each
 * touch-down anywhere on the screen hides the soft keyboard.
 */
package com.cybelix.activitys.fingerguess;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.NumberKeyListener;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.brisavo.R;
import com.cybelix.activitys.base.BaseActivity;
import com.cybelix.activitys.users.PayActivity;
import com.cybelix.net.messages.fingerguess.SendChallangeRequest;
import com.cybelix.net.messages.fingerguess.SendChallangeResponse;
import com.cybelix.net.messages.fingerguess.SendSquareRequest;
import com.cybelix.net.messages.fingerguess.SendSquareResponse;
import com.cybelix.services.ConnectionService;

public class FingerChooseFistDialogActivity extends BaseActivity implements
		android.view.View.OnClickListener {

	/**
	 * Intent extra holding the opponent's name; when it is absent, toWho stays null and the throw
	 * goes out as a square request instead of a challenge.
	 */
	public static final String EXTRA_TO_WHO = "com.peng0.fg.toWho";

	private FightTask fightTask;

	private ImageButton ib_choose_fist_btn, ib_arrow, ib_jiandao1, ib_quantou1,
			ib_bu1, ib_jiandao2, ib_quantou2, ib_bu2, ib_jiandao3, ib_quantou3,
			ib_bu3;

	private TextView tv_1, tv_10, tv_100, tv_500;

	private EditText et_dizhu;

	private LinearLayout ll_choose_dizhu_bg, ll_et;

	private PopupWindow popupWindow;
	private Context context;

	/**
	 * One pick per row: 0 means not yet picked, and a row's quantou, jiandao and bu buttons store
	 * 1, 2 and 3. fight() refuses to send until all three slots hold 1 to 3.
	 */
	private int[] ops = new int[3];

	private ImageView iv_x_btn;

	private String toWho = null;

	/**
	 * Static, so every instance of this screen shares it; only showPullDownBox flips it, and the
	 * flag must match ll_choose_dizhu_bg's visibility or the next toggle does the opposite of what
	 * is shown.
	 */
	private static boolean IS_SHOWN_POPWINDOW = false;

	/** 选择手势界面为一个dialog */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.finger_choose_fist_dialog);
		context = this.getApplicationContext();
		// Must be set before the first touch, because dispatchTouchEvent calls HiddenSoftInput on
		// every ACTION_DOWN.
		imm = (InputMethodManager) getApplicationContext().getSystemService(
                Context.INPUT_METHOD_SERVICE);
		toWho = getIntent().getStringExtra(EXTRA_TO_WHO);
		// The stake box starts hidden on every new screen.
		IS_SHOWN_POPWINDOW = false;
		init();
	}

	void init() {
		iv_x_btn = (ImageView) findViewById(R.id.iv_x_btn);
		et_dizhu = (EditText) findViewById(R.id.et_dizhu);
		ib_arrow = (ImageButton) findViewById(R.id.ib_arrow);
		ib_jiandao1 = (ImageButton) findViewById(R.id.ib_jiandao1);
		ib_quantou1 = (ImageButton) findViewById(R.id.ib_quantou1);
		ib_bu1 = (ImageButton) findViewById(R.id.ib_bu1);
		ib_jiandao2 = (ImageButton) findViewById(R.id.ib_jiandao2);
		ib_quantou2 = (ImageButton) findViewById(R.id.ib_quantou2);
		ib_bu2 = (ImageButton) findViewById(R.id.ib_bu2);
		ib_jiandao3 = (ImageButton) findViewById(R.id.ib_jiandao3);
		ib_quantou3 = (ImageButton) findViewById(R.id.ib_quantou3);
		ib_bu3 = (ImageButton) findViewById(R.id.ib_bu3);
		ll_et = (LinearLayout) findViewById(R.id.ll_et);
		ib_choose_fist_btn = (ImageButton) findViewById(R.id.ib_choose_fist_btn);
		ll_choose_dizhu_bg = (LinearLayout) findViewById(R.id.ll_choose_dizhu_bg);

		tv_1 = (TextView) findViewById(R.id.tv_1);
		tv_10 = (TextView) findViewById(R.id.tv_10);
		tv_100 = (TextView) findViewById(R.id.tv_100);
		tv_500 = (TextView) findViewById(R.id.tv_500);

		et_dizhu.setInputType(android.text.InputType.TYPE_CLASS_NUMBER);
		// The watcher caps the typed stake at 500 as the user types, while fight() checks the
		// range again at send time.
		et_dizhu.addTextChangedListener(new MyTextChangedListener());

		// The key listener accepts only the digits 0 to 9, so the watcher and fight() see either
		// an empty string or a run of digits.
		et_dizhu.setKeyListener(new NumberKeyListener() {
			// 返回输入类型
			public int getInputType() {
				return android.text.InputType.TYPE_CLASS_PHONE;
			}

			@Override
			// 返回可以接受输入的字符
			protected char[] getAcceptedChars() {
				char[] nums = new char[] { '0', '1', '2', '3', '4', '5', '6',
						'7', '8', '9' };
				return nums;
			}
		});

		iv_x_btn.setOnClickListener(this);
		ib_arrow.setOnClickListener(this);
		ib_choose_fist_btn.setOnClickListener(this);
		ib_jiandao1.setOnClickListener(this);
		ib_quantou1.setOnClickListener(this);
		ib_bu1.setOnClickListener(this);
		ib_jiandao2.setOnClickListener(this);
		ib_quantou2.setOnClickListener(this);
		ib_bu2.setOnClickListener(this);
		ib_jiandao3.setOnClickListener(this);
		ib_quantou3.setOnClickListener(this);
		ib_bu3.setOnClickListener(this);
		tv_1.setOnClickListener(this);
		tv_10.setOnClickListener(this);
		tv_100.setOnClickListener(this);
		tv_500.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.iv_x_btn) {
			finish();
		} else if (id == R.id.ib_arrow) {
			showPullDownBox();
		} else if (id == R.id.ib_jiandao1) {
			// In each row a tap stores that sign's code and resets the other two buttons to their
			// plain images, so at most one button per row shows as selected.
			ops[0] = 2;
			ib_jiandao1
					.setImageResource(R.drawable.finger_scissors_selected);
			ib_quantou1.setImageResource(R.drawable.finger_rock);
			ib_bu1.setImageResource(R.drawable.finger_paper);
		} else if (id == R.id.ib_quantou1) {
			ops[0] = 1;
			ib_quantou1
					.setImageResource(R.drawable.finger_rock_selected);
			ib_jiandao1.setImageResource(R.drawable.finger_scissors);
			ib_bu1.setImageResource(R.drawable.finger_paper);
		} else if (id == R.id.ib_bu1) {
			ops[0] = 3;
			ib_bu1
					.setImageResource(R.drawable.finger_paper_selected);
			ib_quantou1.setImageResource(R.drawable.finger_rock);
			ib_jiandao1.setImageResource(R.drawable.finger_scissors);
		} else if (id == R.id.ib_jiandao2) {
			ops[1] = 2;
			ib_jiandao2
					.setImageResource(R.drawable.finger_scissors_selected);
			ib_quantou2.setImageResource(R.drawable.finger_rock);
			ib_bu2.setImageResource(R.drawable.finger_paper);
		} else if (id == R.id.ib_quantou2) {
			ops[1] = 1;
			ib_quantou2
					.setImageResource(R.drawable.finger_rock_selected);
			ib_jiandao2.setImageResource(R.drawable.finger_scissors);
			ib_bu2.setImageResource(R.drawable.finger_paper);
		} else if (id == R.id.ib_bu2) {
			ops[1] = 3;
			ib_bu2
					.setImageResource(R.drawable.finger_paper_selected);
			ib_quantou2.setImageResource(R.drawable.finger_rock);
			ib_jiandao2.setImageResource(R.drawable.finger_scissors);
		} else if (id == R.id.ib_jiandao3) {
			ops[2] = 2;
			ib_jiandao3
					.setImageResource(R.drawable.finger_scissors_selected);
			ib_quantou3.setImageResource(R.drawable.finger_rock);
			ib_bu3.setImageResource(R.drawable.finger_paper);
		} else if (id == R.id.ib_quantou3) {
			ops[2] = 1;
			ib_quantou3
					.setImageResource(R.drawable.finger_rock_selected);
			ib_jiandao3.setImageResource(R.drawable.finger_scissors);
			ib_bu3.setImageResource(R.drawable.finger_paper);
		} else if (id == R.id.ib_bu3) {
			ops[2] = 3;
			ib_bu3
					.setImageResource(R.drawable.finger_paper_selected);
			ib_quantou3.setImageResource(R.drawable.finger_rock);
			ib_jiandao3.setImageResource(R.drawable.finger_scissors);
		} else if (id == R.id.ib_choose_fist_btn) {
			fight();
		} else if (id == R.id.tv_1) {
			// The preset amounts overwrite the box, pass through the watcher because they are at
			// most 500, and toggle the picker again, closing it when it was open.
			et_dizhu.setText("1");
			showPullDownBox();
		} else if (id == R.id.tv_10) {
			et_dizhu.setText("10");
			showPullDownBox();
		} else if (id == R.id.tv_100) {
			et_dizhu.setText("100");
			showPullDownBox();
		} else if (id == R.id.tv_500) {
			et_dizhu.setText("500");
			showPullDownBox();
		}
	}

	/**
	 * Checks run in a fixed order: stake parse, stake range, scaling, sign picks, and finally
	 * whether a send is still in flight. The first failing check shows a toast and nothing is
	 * sent.
	 */
	private void fight() {
		int money;
		try {
			// An empty box throws NumberFormatException here and gets the "must be a number"
			// toast.
			money = Integer.parseInt(et_dizhu.getText().toString());
		} catch (NumberFormatException e) {
			Toast.makeText(context, "金额必须为数字", Toast.LENGTH_SHORT).show();
			return;
		}
		if (money > 500) {
			Toast.makeText(context, "最大金额不能超过50000", Toast.LENGTH_SHORT).show();
			return;
		} else if (money <= 0) {
			Toast.makeText(context, "金额必须大于0", Toast.LENGTH_SHORT).show();
			return;
		} else
			money *= 100;

		if (ops[0] < 1 || ops[0] > 3 || ops[1] < 1 || ops[1] > 3 || ops[2] < 1
				|| ops[2] > 3) {
			Toast.makeText(context, "请正确选择您的出拳操作", Toast.LENGTH_SHORT)
					.show();
		} else if (fightTask != null
				&& fightTask.getStatus() == AsyncTask.Status.RUNNING) {
			Toast.makeText(context, "上一次出拳尚未发送成功，请稍后再试",
                    Toast.LENGTH_SHORT).show();
		} else {
			fightTask = new FightTask(money, ops);
			fightTask.execute();
		}
	}

	/**
	 * Sends one throw off the UI thread and turns the server's return code into a toast or a
	 * top-up dialog.
	 */
	private class FightTask extends AsyncTask<Void, Void, Integer> {
		public static final int RET_SUC = 1;
		public static final int RET_NET_ERROR = -1;
		public static final int RET_NO_MONEY = 2;
		private int money;
		private int[] ops;

		public FightTask(int money, int[] ops) {
			this.money = money;
			// Keeps a reference to the activity's ops array rather than a copy.
			this.ops = ops;
			// The progress dialog opens in the constructor, which runs on the UI thread before
			// execute(), and onPostExecute closes it.
			setProgressDialog("情义猜拳", "正在出拳。。。", true);
		}

		@Override
		protected Integer doInBackground(Void... params) {
			int ret;
			// Both request types carry the same three picks and scaled stake; only the challenge
			// also carries toWho.
			if (toWho == null) {
				SendSquareRequest req = new SendSquareRequest();
				req.setOp1(ops[0]);
				req.setOp2(ops[1]);
				req.setOp3(ops[2]);
				req.setStake(money);

				SendSquareResponse resp = (SendSquareResponse) ConnectionService
						.sendNoLogicMessage(req);
				// A null reply maps to RET_NET_ERROR, and any other reply passes the server's ret
				// code through unchanged.
				if (resp == null)
					return RET_NET_ERROR;
				ret = resp.getRet();
			} else {
				SendChallangeRequest req = new SendChallangeRequest();
				req.setOp1(ops[0]);
				req.setOp2(ops[1]);
				req.setOp3(ops[2]);
				req.setStake(money);
				req.setToWho(toWho);
				SendChallangeResponse resp = (SendChallangeResponse) ConnectionService
						.sendNoLogicMessage(req);
				if (resp == null)
					return RET_NET_ERROR;
				ret = resp.getRet();
			}

			return ret;
		}

		@Override
		protected void onPostExecute(Integer ret) {
			cancelProgressDialog();
			String notice = null;
			// A code other than these three closes the progress dialog and shows nothing.
			switch (ret) {
			case RET_SUC:
				notice = "出拳成功，继续出拳";
				break;
			case RET_NET_ERROR:
				notice = "出拳失败，请检查当前网络或稍后再试";
				break;
			// Running out of coins gets a dialog instead of a toast; its positive button opens
			// PayActivity, and its negative button only dismisses it.
			case RET_NO_MONEY:
				AlertDialog.Builder bBuilder = new AlertDialog.Builder(
						FingerChooseFistDialogActivity.this);
				bBuilder.setTitle("\u00a0金币不足");
				bBuilder.setMessage("您的金币不足，请充值！");
				bBuilder.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								Intent intent = new Intent(context,
										PayActivity.class);
								startActivity(intent);
							}
						});
				bBuilder.setNegativeButton("取消", null);
				bBuilder.create().show();
				break;
			}
			if (notice != null)
				Toast.makeText(context, notice, Toast.LENGTH_LONG).show();
		}
	}

	/** 显示或隐藏底注选择框 */
	public void showPullDownBox() {
		// Toggles between showing and hiding the stake picker, so both the arrow and the preset
		// amounts rely on the flag's current value.
		if (IS_SHOWN_POPWINDOW) {
			IS_SHOWN_POPWINDOW = false;
			ll_choose_dizhu_bg.setVisibility(View.GONE);
		} else {
			IS_SHOWN_POPWINDOW = true;
			ll_choose_dizhu_bg.setVisibility(View.VISIBLE);
		}
	}

	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Hides the keyboard on each new touch-down, then dispatches normally, so the tap still
		// reaches its view.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			HiddenSoftInput();
		}
		return super.dispatchTouchEvent(ev);
	}

	InputMethodManager imm;

	public void HiddenSoftInput() {
		imm.hideSoftInputFromWindow(et_dizhu.getWindowToken(), 0);
	}

	/**
	 * Keeps the stake box at or below 500 by rolling back any edit that goes over.
	 */
	private class MyTextChangedListener implements TextWatcher {
		/**
		 * pstr is the last accepted text and is restored when an edit exceeds 500; it starts
		 * empty, which the watcher accepts as 0.
		 */
		String pstr = "";
		String str = "";

		@Override
		public void afterTextChanged(Editable s) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			Log.i("beforeTextChanged", "start = " + start + " count = " + count
					+ " after = " + after);
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			Log.i("onTextChanged", "start:" + start + " before:" + before
					+ " count:" + count);
			int num = 0;
			if (s.length() != 0) {
				str = s.toString();
				try {
					num = Integer.parseInt(str);
				} catch (NumberFormatException e) {
					// Only digits are accepted, so the text is too large for an int.
					num = Integer.MAX_VALUE;
				}
			}

			// Example: "50" plus a typed "0" gives 500 and is accepted; typing another "0" gives
			// 5000, so the box reverts to "500" and the cursor goes to where the rejected edit
			// began. The setText call re-enters this method with "500", which passes and leaves
			// pstr unchanged.
			if (num > 500) {
				Toast.makeText(context, "输入的数字不能超过500", Toast.LENGTH_SHORT)
						.show();

				et_dizhu.setText(pstr);

				et_dizhu.setSelection(start);
			} else
				pstr = s.toString();
		}

	}
}
