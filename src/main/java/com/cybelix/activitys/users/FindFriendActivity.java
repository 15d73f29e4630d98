/*
 * Looks up another user by the number typed into et_pp and opens that user's detail screen.
 * onCreate registers an executer for TYPE_FIND_BY_PPNUM on myHandler, and init wires the input
 * field and buttons. The find button checks the input, shows a progress dialog and calls
 * sendGetUserInfoByPP on a new thread. The thread sends a HandlerMessage back to myHandler, whose
 * executer closes the dialog and then opens UserDetailActivity or shows a toast. Any touch-down
 * hides the soft keyboard.
 */
package com.cybelix.activitys.users;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.InputType;
import android.text.method.NumberKeyListener;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.ixvolin.util.ValidateUtil;
import com.brisavo.R;
import com.cybelix.HandlerMessage;
import com.cybelix.activitys.base.BaseActivity;
import com.cybelix.activitys.base.BaseHandler;
import com.cybelix.model.UserVO;
import com.cybelix.net.messages.GetUserInfoByPPResponse;
import com.cybelix.services.ConnectionService;

public class FindFriendActivity extends BaseActivity {
	private EditText et_pp;
	private ImageButton btn_back;
	private Button btn_find;
	private Context context;
	private UserVO user;
	InputMethodManager imm;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main_find_friend);
		imm = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		context = getApplicationContext();
		// msgObj is the found user's name on success, or the text to toast for a notice.
		myHandler.addExecuter(HandlerMessage.TYPE_FIND_BY_PPNUM, new BaseHandler.Executer() {
			@Override
			public void execute(int msgType, int msgStatus, Object msgObj) {
				if (msgType == HandlerMessage.TYPE_FIND_BY_PPNUM) {
					cancelProgressDialog();
					switch (msgStatus) {
					case HandlerMessage.STATUS_FIND_PPNUM_SUC:
						Intent intent = new Intent(FindFriendActivity.this, UserDetailActivity.class);
						intent.putExtra("com.brisavo.name", (String) msgObj);
						startActivity(intent);
						break;
					case HandlerMessage.STATUS_FIND_PPNUM_NOTICE:
						Toast.makeText(context, (String) msgObj, Toast.LENGTH_SHORT).show();
						break;
					}
				}
			}
		});
		init();
	}
	/**
	 * True only when parseInt succeeds, so "2147483647" passes and "2147483648" fails. This keeps
	 * the parseInt on the worker thread from throwing.
	 */
	private static boolean fitsInt(String s) {
		try {
			Integer.parseInt(s);
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	public void HiddenSoftInput() {
		imm.hideSoftInputFromWindow(et_pp.getWindowToken(), 0);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {

		// On every touch-down while some view has focus, the keyboard is hidden; the event is
		// still passed on, so taps reach their views as usual.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {

			if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {

				HiddenSoftInput();
			}
		}
		return super.dispatchTouchEvent(ev);
	}


	public void init() {
		et_pp = (EditText) findViewById(R.id.et_pp);
		btn_back = (ImageButton) findViewById(R.id.btn_back);
		btn_find = (Button) findViewById(R.id.btn_find);

		et_pp.setInputType(InputType.TYPE_CLASS_NUMBER);
		// Only the digits 0–9 can be typed. setKeyListener takes the field's input type from
		// getInputType, so the phone class replaces the number class set on the line above.
		et_pp.setKeyListener(new NumberKeyListener() {
			@Override
			public int getInputType() {
				return InputType.TYPE_CLASS_PHONE;
			}

			@Override
			protected char[] getAcceptedChars() {
				return new char[] { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9' };
			}
		});

		btn_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		btn_find.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				final String ppNum = et_pp.getText().toString();
				// The pattern accepts digits only, so empty, non-numeric or too large input is
				// rejected before parseInt runs.
				if(ppNum == null || ppNum.equals("") || !ValidateUtil.isRegExp(ppNum, "\\b(^\\d+$)\\b") || !fitsInt(ppNum)){
					Toast.makeText(context, "请输入合法碰碰号", Toast.LENGTH_SHORT).show();
				}else if (ppNum.equals("" + ConnectionService.myInfo().getPengNum())) {
					Toast.makeText(context, "您查询的是自己的碰碰号，请输入其他用户的碰碰号", Toast.LENGTH_SHORT)
						.show();
				} else {
					setProgressDialog("查找好友", "正在查找", true);
					// The request runs off the UI thread; the result reaches the UI only through
					// myHandler, whose executer closes the progress dialog.
					new Thread() {
						@Override
						public void run() {
							HandlerMessage hMsg = new HandlerMessage(HandlerMessage.TYPE_FIND_BY_PPNUM);
							// Each branch below sets a status and object on hMsg, attaches it to
							// this single message, sends it and returns, so exactly one message is
							// sent per search.
							Message toHandler = myHandler.obtainMessage();
							GetUserInfoByPPResponse resp = ConnectionService.sendGetUserInfoByPP(Integer
									.parseInt(ppNum));
							// A null response means the request failed; a notice is sent instead
							// of opening the detail screen.
							if (resp == null) {
								// 网络异常
								hMsg.setMessageStatus(HandlerMessage.STATUS_FIND_PPNUM_NOTICE);
								hMsg.setObj("查找失败，请稍候再试！");
								toHandler.obj = hMsg;
								myHandler.sendMessage(toHandler);
								return;
							} else if (resp.getRet() == GetUserInfoByPPResponse.RET_NONE) {
								// 没有此用户
								hMsg.setMessageStatus(HandlerMessage.STATUS_FIND_PPNUM_NOTICE);
								hMsg.setObj("无此用户！");
								toHandler.obj = hMsg;
								myHandler.sendMessage(toHandler);
								return;
							} else {
								// 查找成功
								UserVO user = new UserVO(true,resp.getName());
								user.getUserInfo().setNick(resp.getNick());
								user.getUserInfo().setSex(resp.getSex());
								user.getUserInfo().setAge(resp.getAge());
								user.getUserInfo().setProvince(resp.getProvince());
								user.getUserInfo().setCity(resp.getCity());
								user.getUserInfo().setArea(resp.getArea());
								user.getUserInfo().setMoney(resp.getMoney());
								user.getUserInfo().setGlamour(resp.getGlamour());
								user.setPengNum(resp.getPpNum());
								user.getUserInfo().setSign(resp.getSign());
								user.getUserInfo().setVer(resp.getVer());
								hMsg.setMessageStatus(HandlerMessage.STATUS_FIND_PPNUM_SUC);
								// Only the name is passed on; the detail screen reads it under the
								// key "com.brisavo.name".
								hMsg.setObj(resp.getName());
								toHandler.obj = hMsg;
								myHandler.sendMessage(toHandler);
								return;
							}

						};
					}.start();
				}
			}
		});

	}
}
