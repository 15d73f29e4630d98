/*
 * Builds the settings tab, in which each row either opens another activity or runs a confirm
 * dialog and an AsyncTask against ConnectionService. onCreateView inflates the layout and wires
 * the rows, and onResume refreshes the avatar and both toggles from ConnectionService.myInfo() and
 * Constant.isSlidingMenu. Network work (the unfollow setting, the version check, the password
 * change and logout) runs in doInBackground behind a progress dialog of the host, which
 * onPostExecute cancels. The host must be a BaseActivity, because every dialog and menu call casts
 * getActivity() to it. Both toggle listeners return early when the new state already matches the
 * stored one, so the setChecked calls in onResume start no work.
 */
package com.ixreria.sm.activitys;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.brisavo.R;
import com.cybelix.activitys.MainActivity;
import com.cybelix.activitys.base.BaseActivity;
import com.cybelix.activitys.login.LoginActivity;
import com.cybelix.activitys.login.QQLoginActivity;
import com.cybelix.activitys.setting.FeedBackActivity;
import com.cybelix.activitys.setting.NoticeSettingActivity;
import com.cybelix.activitys.setting.PersonalInfoActivity;
import com.cybelix.activitys.setting.SettingPasswordActivity;
import com.cybelix.activitys.setting.UpdateAppActivity;
import com.cybelix.activitys.users.HelpActivity;
import com.cybelix.constant.Constant;
import com.cybelix.model.ChatingVO;
import com.cybelix.model.UserInfoVO;
import com.cybelix.net.messages.CheckVersionRequest;
import com.cybelix.net.messages.CheckVersionResponse;
import com.cybelix.net.messages.SetForbiddenUnfollowRequest;
import com.cybelix.net.messages.SetForbiddenUnfollowResponse;
import com.cybelix.net.messages.SetPasswordRequest;
import com.cybelix.net.messages.SetPasswordResponse;
import com.cybelix.services.ConnectionService;
import com.cybelix.services.PictureService;
import com.ixreria.application.MyApp;

public class SettingFragment extends Fragment{
	/**
	 * Opens or closes the host's sliding menu; it is hidden in tab mode.
	 */
	private ImageButton btn_back;
	/** 头像 */
	private ImageView iv_head_img;
	/** 清除缓存 */
	private LinearLayout ll_clear;
	/** 设置密码 */
	private LinearLayout ll_setting_pwd;
	/** 消息是否提示 */
	private LinearLayout ll_msg_attention;
	/** 个人信息 */
	private LinearLayout ll_personal_info;
	/** 帮助中心 */
	private LinearLayout ll_help;
	/** 页眉版本 */
	private TextView tvVersion;
	/** 意见反馈 */
	private LinearLayout ll_fb;
	/** 检查更新 */
	private LinearLayout ll_update;
	/** 绑定qq */
	private RelativeLayout ll_qq;
	/** 退出应用 */
	private LinearLayout ll_exitApp;
	/** 退出登录 */
	private LinearLayout ll_exit;
	/** 拒绝未关注人设置 */
	private ToggleButton togbtn_attention;
	/** 是否开启侧滑菜单 */
	private ToggleButton togbtn_sm;
	/**
	 * Row holding the sliding-menu option; it is always set to GONE in onCreateView.
	 */
	private LinearLayout ll_sm;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.main_tab_setting, null);
		btn_back = (ImageButton) v.findViewById(R.id.btn_back);
		btn_back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				((BaseActivity)getActivity()).toggle();
			}
		});
		// The back button only makes sense when the host shows a sliding menu, so it is hidden in
		// tab mode.
		if(!Constant.isSlidingMenu){
			btn_back.setVisibility(View.GONE);
		}
		iv_head_img = (ImageView) v.findViewById(R.id.iv_head_img);
		iv_head_img.setBackgroundResource(R.drawable.logo_72);
		ll_clear = (LinearLayout) v.findViewById(R.id.ll_clear);
		ll_clear.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				AlertDialog.Builder aBuilder = new AlertDialog.Builder(
						getActivity());
				aBuilder.setTitle("清除缓存");
				aBuilder.setMessage("您确定要清除所有缓存吗？");
				aBuilder.setPositiveButton("确定",
						new android.content.DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog,
									int which) {
								// Runs on the UI thread when the user confirms, and its only
								// action is deleting all ChatingVO records; the null negative
								// listener just dismisses the dialog.
								ChatingVO.deleteAll();
							}
						});

				aBuilder.setNegativeButton("取消", null);

				Dialog dialog = aBuilder.create();
				dialog.show();

			}
		});
		// 帮助中心
		ll_help = (LinearLayout) v.findViewById(R.id.ll_help);
		ll_help.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), HelpActivity.class);
				startActivity(intent);
			}
		});
		ll_fb = (LinearLayout) v.findViewById(R.id.ll_fb);
		ll_fb.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), FeedBackActivity.class);
				getActivity().startActivity(intent);
			}
		});
		//个人信息设置
		ll_personal_info = (LinearLayout) v.findViewById(R.id.ll_personal_info);
		ll_personal_info.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),
						PersonalInfoActivity.class);
				startActivity(intent);
			}
		});
		// 拒绝未关注用户消息
		togbtn_attention = (ToggleButton) v.findViewById(R.id.togbtn_attention);
		togbtn_attention.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// 1 = 允许未关注人消息, 2 = 拒绝
				if(isChecked == (ConnectionService.myInfo().getUserInfo().getForbiddenUnfollow() != UserInfoVO.FORBIDDEN_UNFOLLOW_NO)) {
					return;
				}
				((BaseActivity)getActivity()).setProgressDialog("个人信息设置", "正在设置拒绝未关注人信息", true);
				new AsyncTask<Void, Void, SetForbiddenUnfollowResponse>() {
					// This field hides the listener's isChecked parameter. The value sent is
					// recomputed from the stored state, so the request always flips whatever is
					// stored.
					private boolean isChecked;
					@Override
					protected SetForbiddenUnfollowResponse doInBackground(Void... params) {
						// Example: the stored value is NO and the user checks the toggle, so this
						// is true and the request asks to refuse messages. On success,
						// onPostExecute stores YES, and the next onResume keeps the toggle
						// checked.
						isChecked = (ConnectionService.myInfo().getUserInfo().getForbiddenUnfollow() == UserInfoVO.FORBIDDEN_UNFOLLOW_NO);
						SetForbiddenUnfollowRequest req = new SetForbiddenUnfollowRequest();
						req.setForbiddenUnfollow(isChecked);
						return ConnectionService.setForbiddenUnfollow(req);
					}
					
					@Override
					protected void onPostExecute(SetForbiddenUnfollowResponse resp) {
						((BaseActivity)getActivity()).cancelProgressDialog();
						// A null response leaves the stored value unchanged while the toggle stays
						// in its new position. Only a non-null response updates the local user
						// info.
						if (resp == null) {
							Toast.makeText(getActivity(), "拒绝未关注人信息设置失败，请重新设置", Toast.LENGTH_SHORT).show();
						} else {
							ConnectionService.myInfo().getUserInfo().setForbiddenUnfollow((isChecked ? UserInfoVO.FORBIDDEN_UNFOLLOW_YES : UserInfoVO.FORBIDDEN_UNFOLLOW_NO));
						}
					}
				}.execute();
			}
			
		});
		
		ll_sm = (LinearLayout) v.findViewById(R.id.ll_sm);
		ll_sm.setVisibility(View.GONE);
		togbtn_sm = (ToggleButton) v.findViewById(R.id.togbtn_sm);
		togbtn_sm
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// onResume calls setChecked(Constant.isSlidingMenu), and this check makes
						// that call a no-op; only a real change by the user restarts the UI.
						if (isChecked == Constant.isSlidingMenu) {
							return;
						}
						// Switching the navigation style persists the choice, closes every open
						// activity and relaunches the other main activity. Its static mContent is
						// cleared first, and the child index opens it on its settings page.
						MyApp.setIsSlidingMenu(isChecked);
						BaseActivity.finishAllActivity();
						if (isChecked) {
							SMMainActivity.mContent = null;
							Intent intent = new Intent(getActivity(),
									SMMainActivity.class);
							intent.putExtra("com.mainactivity.childIndex",
									Constant.SM_BTN_SET);
							startActivity(intent);
						} else {
							MainActivity.mContent = null;
							Intent intent = new Intent(getActivity(),
									MainActivity.class);
							intent.putExtra("com.mainactivity.childIndex",
									MainActivity.TAB_SETTING);
							startActivity(intent);
						}
					}

				});

		// 修改密码
		ll_setting_pwd = (LinearLayout) v.findViewById(R.id.ll_setting_pwd);
		ll_setting_pwd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),
						SettingPasswordActivity.class);
				// onActivityResult ignores the request code 1 and reacts only to RESULT_PASSWORD
				// from SettingPasswordActivity.
				startActivityForResult(intent, 1);
			}
		});
		// 绑定qq
		ll_qq = (RelativeLayout) v.findViewById(R.id.ll_qq);
		ll_qq.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),
						QQLoginActivity.class);
				// Tells QQLoginActivity to bind QQ to the current account instead of logging in.
				intent.putExtra("com.tytz.qq.isBind", true);
				startActivity(intent);
			}

		});
		// 消息提醒
		ll_msg_attention = (LinearLayout) v.findViewById(R.id.ll_msg_attention);
		ll_msg_attention.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),
						NoticeSettingActivity.class);
				startActivity(intent);
			}
		});
		
		// 更新版本
		ll_update = (LinearLayout) v.findViewById(R.id.ll_update_version);
		ll_update.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((BaseActivity)getActivity()).setProgressDialog("版本更新", "正在检查新版本...", true);
				new AsyncTask<Void, Void, CheckVersionResponse>() {
					@Override
					protected CheckVersionResponse doInBackground(Void... params) {
						CheckVersionRequest req = new CheckVersionRequest();
						CheckVersionResponse resp = (CheckVersionResponse) ConnectionService.sendNoLogicMessage(req);
						// A failed request, an incomplete response and a version that is not newer
						// all return null and show the same "already latest" toast.
						// compareVersion compares numeric parts as numbers, so "1.10" sorts after
						// "1.9".
						if (resp == null || resp.getVersion() == null || resp.getVerUrl() == null || 
								resp.getVerDesc() == null || ConnectionService.compareVersion(resp.getVersion(), Constant.VERSION) <= 0) {
							// Returning null makes onPostExecute show the "already latest" toast
							// rather than open UpdateAppActivity.
							return null;
						}
						return resp;
					}
					
					@Override
					protected void onPostExecute(CheckVersionResponse resp) {
						// The check can finish after the fragment has been detached, and then
						// there is no activity for the dialog, the toast or the intent.
						if (getActivity() == null) {
							return;
						}
						((BaseActivity)getActivity()).cancelProgressDialog();
						if (resp == null) {
							Toast.makeText(getActivity(), "当前版本已是最新版本，无需更新！", Toast.LENGTH_SHORT).show();
						} else {
							Intent intent = new Intent(getActivity(), UpdateAppActivity.class);
							// This key must match the one UpdateAppActivity reads. Passing the
							// response as an extra requires CheckVersionResponse to be
							// Serializable or Parcelable.
							intent.putExtra("com.update,app.version", resp);
							startActivity(intent);
						}
					}
				}.execute();
			}
		});
		tvVersion = (TextView) v.findViewById(R.id.tv_version);
		// Example: a Constant.VERSION of "2.1.0" is shown as "V2.1.0".
		String verText = "V" + Constant.VERSION;
		tvVersion.setText(verText);
		//退出应用
		ll_exitApp=(LinearLayout) v.findViewById(R.id.ll_exitApp);
		ll_exitApp.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				AlertDialog.Builder aBuilder = new AlertDialog.Builder(
						getActivity());
				aBuilder.setTitle("退出应用");
				aBuilder.setMessage("确定要退出应用吗？");
				aBuilder.setPositiveButton("确定",
						new android.content.DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,int which) {
								((BaseActivity)getActivity()).setProgressDialog("退出", "正在退出...", true);
								new AsyncTask<Void, Void, Void>() {
									@Override
									protected Void doInBackground(Void... params) {
										// The server logout runs off the UI thread, and only after
										// it returns does onPostExecute tear the app down.
										ConnectionService.logout();
										return null;
									}
									
									@Override
									protected void onPostExecute(Void result) {
										((BaseActivity)getActivity()).cancelProgressDialog();
										// The order is dialog, activities, ConnectionService, then
										// System.exit(0) ends the process, so nothing after that
										// call runs.
										BaseActivity.finishAllActivity();
										Intent intent = new Intent(getActivity(), ConnectionService.class);
										getActivity().stopService(intent);
										System.exit(0);
									}
								}.execute();
							
							}
						});
				aBuilder.setNegativeButton("取消", null);
				Dialog dialog = aBuilder.create();
				dialog.show();
			}
		});
		// 退出登陆
		ll_exit = (LinearLayout) v.findViewById(R.id.ll_exit);
		ll_exit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertDialog.Builder aBuilder = new AlertDialog.Builder(
						getActivity());
				aBuilder.setTitle("退出登陆");
				aBuilder.setMessage("确定要退出登陆吗？");
				aBuilder.setPositiveButton("确定",
						new android.content.DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								((BaseActivity)getActivity()).setProgressDialog("退出", "正在退出...", true);
								new AsyncTask<Void, Void, Void>() {
									@Override
									protected Void doInBackground(Void... params) {
										ConnectionService.logout();
										return null;
									}
									
									@Override
									protected void onPostExecute(Void result) {
										BaseActivity.finishAllActivity();
										// The auto-login flag is cleared before LoginActivity
										// opens after logout; the progress dialog is cancelled
										// last, once the login screen has been started.
										ConnectionService.setIsAutoLogin(false);
										Intent intent = new Intent(getActivity(),
												LoginActivity.class);
										startActivity(intent);
										((BaseActivity)getActivity()).cancelProgressDialog();
									}
								}.execute();
							}
						});
				aBuilder.setNegativeButton("取消", null);
				Dialog dialog = aBuilder.create();
				dialog.show();

			}
		});
		// In sliding-menu mode the logout row is hidden, leaving only "exit app".
		if (Constant.isSlidingMenu) {
			ll_exit.setVisibility(View.GONE);
		}
		return v;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
	// 修改密码的结果：与PersonalInfoActivity相同，发送SetPasswordRequest(13,2)并保存新密码
	@Override
	public void onActivityResult(int requestCode, int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any other result, including a cancelled password screen, sends nothing. data is final so
		// the background task can read both password extras from it.
		if (resultCode != SettingPasswordActivity.RESULT_PASSWORD) {
			return;
		}
		((BaseActivity)getActivity()).setProgressDialog("个人信息设置", "正在设置密码", true);
		new AsyncTask<Void, Void, Boolean>() {
			@Override
			protected Boolean doInBackground(Void... params) {
				SetPasswordRequest req = new SetPasswordRequest();
				req.setSrcPwd(data.getStringExtra(SettingPasswordActivity.EXTRA_OLD_PASSWORD));
				req.setDestPwd(data.getStringExtra(SettingPasswordActivity.EXTRA_NEW_PASSWORD));
				SetPasswordResponse resp = ConnectionService.setPassword(req);
				// A null response and any return code other than RET_SUC both count as failure,
				// and the saved password is left unchanged.
				if (resp == null || resp.getRet() != SetPasswordResponse.RET_SUC) {
					return false;
				}
				// The saved password is replaced only after the server accepts the change.
				// commit() writes synchronously, which is fine on this background thread.
				ConnectionService.getPreferences().edit().putString("account_password", req.getDestPwd()).commit();
				return true;
			}
			
			@Override
			protected void onPostExecute(Boolean ok) {
				if (getActivity() == null) {
					return;
				}
				((BaseActivity)getActivity()).cancelProgressDialog();
				// Only failure is reported; a successful change just closes the progress dialog.
				if (!ok) {
					Toast.makeText(getActivity(), "密码设置失败，请重新设置", Toast.LENGTH_SHORT).show();
				}
			}
		}.execute();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Re-read on every resume so a photo changed in PersonalInfoActivity appears on return,
		// scaled to 120×120.
		iv_head_img.setImageBitmap(PictureService.resizePic(ConnectionService.myInfo().getUserInfo().getPhoto(),
				120, 120));
		switch (ConnectionService.myInfo().getUserInfo().getForbiddenUnfollow()) {
		case UserInfoVO.FORBIDDEN_UNFOLLOW_NO :
			togbtn_attention.setChecked(false);
			break;
		case UserInfoVO.FORBIDDEN_UNFOLLOW_YES :
			togbtn_attention.setChecked(true);
			break;
		// A stored value that is neither NO nor YES is shown as unchecked.
		default :
			togbtn_attention.setChecked(false);
		}
		
		togbtn_sm.setChecked(Constant.isSlidingMenu);
	}

}
