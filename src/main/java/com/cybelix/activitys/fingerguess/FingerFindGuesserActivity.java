/*
 * Runs the screen for finding a guessing opponent by number and starting a challenge against them.
 * A search tap validates the typed number on the UI thread, then an AsyncTask sends a
 * FindUserRequest and, on success, fetches that user before the results are shown. onPostExecute
 * fills the info panel and records userName. The challenge button opens
 * FingerChooseFistDialogActivity with userName as the target.
 */
package com.cybelix.activitys.fingerguess;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.method.NumberKeyListener;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvolin.util.ValidateUtil;
import com.brisavo.R;
import com.cybelix.activitys.base.BaseActivity;
import com.cybelix.model.UserVO;
import com.cybelix.net.messages.fingerguess.FindUserRequest;
import com.cybelix.net.messages.fingerguess.FindUserResponse;
import com.cybelix.services.ConnectionService;
import com.ixreria.bitmapfun.util.RecyclingImageView;

/**
 * 查找猜拳对手的页面显示
 * 
 */
public class FingerFindGuesserActivity extends BaseActivity implements
        View.OnClickListener {
	private ImageButton btn_back;
	private EditText etSearch;
	private RecyclingImageView iv_head;
	private TextView tv_name, tv_age, tv_win, tv_lose, tv_tie;
	private Button btn_title, ib_search;
	private RelativeLayout rl_info;
	private Context context;
	private ImageButton ib_challenge;

	private ImageView iv_sex;

	/**
	 * Set only by a successful search, so a later failed search leaves the previous name in place;
	 * it becomes the EXTRA_TO_WHO of a challenge.
	 */
	private String userName;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.finger_guess_find_guesser);
		context = this.getApplicationContext();
		init();
	}

	/**
	 * 界面的初始化
	 */
	public void init() {
		btn_back = (ImageButton) findViewById(R.id.btn_back);
		etSearch = (EditText) findViewById(R.id.et_search_id);
		iv_head = (RecyclingImageView) findViewById(R.id.iv_head);
		ib_search = (Button) findViewById(R.id.ib_search);
		tv_name = (TextView) findViewById(R.id.tv_name);
		btn_title = (Button) findViewById(R.id.btn_title);
		tv_age = (TextView) findViewById(R.id.tv_age);
		tv_win = (TextView) findViewById(R.id.tv_win);
		tv_tie = (TextView) findViewById(R.id.tv_tie);
		tv_lose = (TextView) findViewById(R.id.tv_lose);
		iv_sex = (ImageView) findViewById(R.id.iv_sex);
		ib_challenge = (ImageButton) findViewById(R.id.ib_challenge);
		rl_info = (RelativeLayout) findViewById(R.id.rl_info);
		// The info panel stays hidden until a search succeeds.
		rl_info.setVisibility(View.GONE);

		etSearch.setInputType(android.text.InputType.TYPE_CLASS_NUMBER);

		// Only the digits 0 to 9 can be typed into the search box.
		etSearch.setKeyListener(new NumberKeyListener() {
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

		btn_back.setOnClickListener(this);
		ib_search.setOnClickListener(this);
		ib_challenge.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.btn_back) {
			FingerFindGuesserActivity.this.finish();

		} else if (id == R.id.iv_head) {

		} else if (id == R.id.ib_search) {
			final String pp = etSearch.getText().toString();
			// Checks run in order: the number is not empty, it is all digits, and it is not the
			// player's own number. The own-number check compares strings, so a leading zero would
			// not match.
			if (pp == null || pp.equals("")) {
				Toast.makeText(context, "碰碰号不能为空", Toast.LENGTH_SHORT).show();
			} else if (!ValidateUtil.isRegExp(pp, "\\b(^\\d+$)\\b")) {
				Toast.makeText(context, "碰碰号必须为数字", Toast.LENGTH_SHORT).show();
			} else if (pp.equals(ConnectionService.myInfo().getPengNum() + ""))
				Toast.makeText(context, "您查询的是自己的碰碰号，请输入其他用户的碰碰号",
                        Toast.LENGTH_SHORT).show();
			else {
				// The progress dialog opens on the UI thread here and is closed in onPostExecute
				// for every outcome.
				setProgressDialog("情义猜拳", "正在查找您指定的用户", true);
				new AsyncTask<Void, Void, FindUserResponse>() {
					@Override
					protected FindUserResponse doInBackground(Void... params) {
						int pengNum;
						try {
							// A digit string too large for an int returns null, so the user sees
							// the same message as for a network failure.
							pengNum = Integer.parseInt(pp);
						} catch (NumberFormatException e) {
							// 超出int范围的号码按查询失败处理
							return null;
						}
						FindUserResponse resp = (FindUserResponse) ConnectionService
								.sendNoLogicMessage(new FindUserRequest(
										pengNum));
						// For a successful lookup, the user is fetched here on the background
						// thread before onPostExecute reads that user's photo through a new
						// UserVO.
						if (resp != null && resp.isSuc())
							UserVO.getUserFromNet(resp.getName(), true);
						return resp;
					}

					@Override
					protected void onPostExecute(FindUserResponse resp) {
						cancelProgressDialog();
						String notice;
						if (resp == null) {
							notice = "查询失败，请检查当前网络或稍后再试";
							Toast.makeText(context, notice, Toast.LENGTH_SHORT).show();
						}else if(!resp.isSuc()){
							notice = "您查询的用户不存在，请确认碰碰号是否正确";
							Toast.makeText(context, notice, Toast.LENGTH_SHORT).show();
						}else{
							userName = resp.getName();
							tv_age.setText(resp.getAge()+"");
							tv_win.setText(resp.getWins()+"");
							tv_lose.setText(resp.getLoses()+"");
							tv_tie.setText(resp.getPeaces()+"");
							tv_name.setText(resp.getNick());
							btn_title.setText(resp.getTitle());
							// A sex value of 1 shows finger_boy, and any other value shows
							// finger_girl.
							if (resp.getSex() == 1) {
								iv_sex.setImageResource(R.drawable.finger_boy);
							} else {
								iv_sex.setImageResource(R.drawable.finger_girl);
							}

							Bitmap head = new UserVO(true, userName)
									.getUserInfo().getRoundCornerPhoto();
							// With no photo, the head image is cleared.
							if (head != null) {
								iv_head.setImageBitmap(head);
							} else {
								iv_head.setImageDrawable(null);
							}
							rl_info.setVisibility(View.VISIBLE);
						}
					}
				}.execute();
			}
		} else if (id == R.id.ib_challenge) {
			// Passes the last found userName; if no search has succeeded, it is null and the
			// target screen sends a square request instead of a challenge.
			Intent intent = new Intent(context,
					FingerChooseFistDialogActivity.class);
			intent.putExtra(FingerChooseFistDialogActivity.EXTRA_TO_WHO,
					userName);
			startActivity(intent);
		}
	}
}
