/*
 * Lets the user choose a user name to @-mention and hands it back to the calling screen. Three tab
 * buttons refill one shared list through changeTab, from the current user's @ history, followings
 * or followers. Search looks a user up by the number typed into the search box. Tapping a row, or
 * a successful lookup, calls doResult, which returns the name and closes the screen. The adapter
 * wraps the same list instance, so changeTab edits it in place and then notifies the adapter.
 */
package com.cybelix.activitys.square;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import com.ixvolin.util.ValidateUtil;
import com.brisavo.R;
import com.cybelix.activitys.base.BaseActivity;
import com.cybelix.adapter.SquareAtAdapter;
import com.cybelix.model.UserVO;
import com.cybelix.model.square.AtVO;
import com.cybelix.services.ConnectionService;
import com.cybelix.services.FollowManager;

import java.util.ArrayList;
import java.util.List;

public class AtActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = "=====" + AtActivity.class.getSimpleName() + "=====";
	private Context context;

	/**
	 * Callers start this screen with REQUEST_CODE and, in onActivityResult, check for
	 * RESULT_CODE_OK before reading EXTRA_NAME.
	 */
	public final static int REQUEST_CODE = 1;
	public final static int RESULT_CODE_OK = 2;

	public final static String EXTRA_NAME = "com.square.at.name";

	private ImageButton btnBack;
	private ImageButton btnSearch;
	private EditText etSearch;

	private ImageButton tabAt, tabFollowing, tabFollower;

	private static final int TAB_AT = 1;
	private static final int TAB_FOLLOWING = 2;
	private static final int TAB_FOLLOWER = 3;
	/**
	 * Starts at -1, which matches no tab, so the first changeTab(TAB_AT) call in onCreate is not
	 * skipped by the same-tab check.
	 */
	private int cTabId = -1;

	private ListView lv;

	private SquareAtAdapter adapter;
	private List<UserVO> list;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.square_at);

		this.context = this.getApplicationContext();

		btnBack = (ImageButton) this.findViewById(R.id.btn_back);
		btnSearch = (ImageButton) this.findViewById(R.id.btn_search);
		etSearch = (EditText) this.findViewById(R.id.et_search);
		tabAt = (ImageButton) this.findViewById(R.id.btn_at);
		tabFollowing = (ImageButton) this.findViewById(R.id.btn_following);
		tabFollower = (ImageButton) this.findViewById(R.id.btn_follower);
		lv = (ListView) this.findViewById(R.id.lv_list);

		btnBack.setOnClickListener(this);
		btnSearch.setOnClickListener(this);
		tabAt.setOnClickListener(this);
		tabFollowing.setOnClickListener(this);
		tabFollower.setOnClickListener(this);

		// The list must exist before changeTab runs because changeTab clears it, and the adapter
		// keeps this same reference rather than a copy.
		list = new ArrayList<UserVO>();
		adapter = new SquareAtAdapter(list, context);
		lv.setAdapter(adapter);

		// Runs only after the adapter is attached, so its notifyDataSetChanged call reaches the
		// list view.
		this.changeTab(TAB_AT);

		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Position indexes straight into list because the adapter was built on that same
				// list.
				String name = list.get(position).getName();
				doResult(name);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.btn_back) {
			finish();
		} else if (id == R.id.btn_search) {
			final String pp = etSearch.getText().toString();
			// Empty input shows a toast and starts no lookup.
			if (pp == null || pp.equals("")) {
				Toast.makeText(context, "碰碰号不能为空", Toast.LENGTH_SHORT).show();
			} else {
				// Accepts digits only: "123" passes, while "12a" or "-5" show the must-be-digits
				// toast.
				if (!ValidateUtil.isRegExp(pp, "\\b(^\\d+$)\\b")) {
					Toast.makeText(context, "碰碰号必须为数字",
							Toast.LENGTH_SHORT).show();
				} else {
					if (pp.equals("" + ConnectionService.myInfo().getPengNum())
							) {
						Toast.makeText(context, "您查询的是自己的碰碰号，请输入其他用户的碰碰号",
								Toast.LENGTH_SHORT).show();
					} else {
						// The progress dialog opened here is cancelled in onPostExecute on both
						// the found and not-found paths.
						this.setProgressDialog("@用户", "正在查找您指定的用户", true);

						// The lookup calls the network, so it runs in doInBackground, and the
						// result is handled back on the UI thread.
						new AsyncTask<Void, Void, UserVO>() {
							@Override
							protected UserVO doInBackground(Void... params) {
								try {
									// A digits-only string can still overflow int, for example
									// "99999999999"; the NumberFormatException then becomes null
									// and is reported as user not found.
									return UserVO.getUserFromNetByPPNum(Integer
											.parseInt(pp));
								} catch (NumberFormatException e) {
									return null;
								}
							}

							@Override
							protected void onPostExecute(UserVO user) {
								cancelProgressDialog();
								if (user == null) {
									Toast.makeText(context, "您查询的用户不存在，请确认碰碰号是否正确",
											Toast.LENGTH_SHORT).show();
								} else {
									String name = user.getName();
									doResult(name);
								}
							}
						}.execute();
					}
				}
			}
		} else if (id == R.id.btn_at) {
			this.changeTab(TAB_AT);
		} else if (id == R.id.btn_follower) {
			this.changeTab(TAB_FOLLOWER);
		} else if (id == R.id.btn_following) {
			this.changeTab(TAB_FOLLOWING);
		}
	}

	// 关闭当前页面，并且设置@的用户的名称（不是id）
	private void doResult(String name) {

		// The result carries the user's name, not an id, under EXTRA_NAME.
		Intent intent = new Intent();
		intent.putExtra(AtActivity.EXTRA_NAME, name);

		this.setResult(RESULT_CODE_OK, intent);
		finish();
	}

	// 点击各个页签，切换界面呈现
	private void changeTab(int cTabId) {
		// 判断是不是同一个tab
		if (this.cTabId == cTabId)
			return;
		// 清空原始的数据
		list.clear();
		// 保存新的tabid
		this.cTabId = cTabId;
		// 加载数据
		switch (cTabId) {
		case TAB_AT:
			tabAt.setBackgroundResource(R.drawable.at_last_light);
			tabFollowing.setBackgroundResource(R.drawable.at_ma_normal);
			tabFollower.setBackgroundResource(R.drawable.at_am_normal);
			// Each history entry is turned into a UserVO built from true and its @ name, using the
			// current user's name as the lookup key.
			List<AtVO> aList = AtVO.getList(ConnectionService.myInfo().getName());
			for (AtVO at : aList) {
				list.add(new UserVO(true, at.getAtName()));
			}
			break;
		case TAB_FOLLOWING:
			tabAt.setBackgroundResource(R.drawable.at_last_normal);
			tabFollowing.setBackgroundResource(R.drawable.at_ma_normal_light);
			tabFollower.setBackgroundResource(R.drawable.at_am_normal);
			list.addAll(FollowManager.getInstance().getFollowings());
			break;
		case TAB_FOLLOWER:
			tabAt.setBackgroundResource(R.drawable.at_last_normal);
			tabFollowing.setBackgroundResource(R.drawable.at_ma_normal);
			tabFollower.setBackgroundResource(R.drawable.at_am_light);
			list.addAll(FollowManager.getInstance().getFollowers());
			break;
		default:
			break;
		}
		// 更新listview
		adapter.notifyDataSetChanged();
		// 如果数据为空，提示
		if (list.size() == 0) {
			Toast.makeText(context, "没有符合条件的用户", Toast.LENGTH_SHORT).show();
		}
	}

}
