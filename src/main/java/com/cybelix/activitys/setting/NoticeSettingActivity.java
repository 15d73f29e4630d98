/*
 * Notification settings screen. Each toggle writes its own key through NotifyManager.setIsNotify
 * as soon as it changes, and onResume reads every key back, with a default of true, to set the
 * toggles. onResume also rebuilds the RingtoneService and shows the title of the stored
 * notifySoundUri, or of the default ringtone when none is stored. This way a choice made in
 * NewMsgSoundSettingActivity shows when the user returns. The sound row opens that picker, and the
 * remind-time row opens RemindTimeSettingActivity.
 */
package com.cybelix.activitys.setting;

import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.brisavo.R;
import com.cybelix.activitys.base.BaseActivity;
import com.cybelix.services.NotifyManager;
import com.cybelix.services.RingtoneService;

public class NoticeSettingActivity extends BaseActivity implements View.OnClickListener {
	
	private final static String TAG = "=====NoticeSettingActivity=====";
	
	private ImageButton btn_back;
	
	//===========提醒===========
	
	//新通知
	private ToggleButton cb_chat, cb_gift, cb_follower, cb_dongtai, cb_comment, cb_telepathy, cb_version;
	//声音
	private ToggleButton cb_sound;
	//震动
	private ToggleButton cb_shake;
	//指示灯
	private ToggleButton cb_light;
	
	private LinearLayout ll_tishi_sound, ll_remind_time;
	private TextView tv_tishi_sound;
	
	private Context context;
	
	/**
	 * Recreated on every onResume after the previous one is closed, and closed in onDestroy. It
	 * stays null until the first onResume.
	 */
	private RingtoneService rs;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.notice_setting);
		
		context = getApplicationContext();
		
		//==========新通知==========
		cb_chat = (ToggleButton) findViewById(R.id.cb_chat);
		// These listeners are attached before onResume sets the initial states. Any setChecked
		// call there that changes a state fires its listener, which writes back the value just
		// read.
		cb_chat.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				NotifyManager.getInstance(context).setIsNotify("isNotifyChat", isChecked);
			}
		});
		cb_gift = (ToggleButton) findViewById(R.id.cb_gift);
		cb_gift.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// The key as spelled here must match the one read in onResume, or the toggle will
				// not show what it wrote.
				NotifyManager.getInstance(context).setIsNotify("isNofityGift", isChecked);
			}
		});
		cb_follower = (ToggleButton) findViewById(R.id.cb_follower);
		cb_follower.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				NotifyManager.getInstance(context).setIsNotify("isNotifyFollowing", isChecked);
			}
		});
		cb_dongtai = (ToggleButton) findViewById(R.id.cb_dongtai);
		cb_dongtai.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				NotifyManager.getInstance(context).setIsNotify("isNotifyNews", isChecked);
			}
		});
		cb_comment = (ToggleButton) findViewById(R.id.cb_comment);
		cb_comment.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				NotifyManager.getInstance(context).setIsNotify("isNotifyComment", isChecked);
			}
		});
		cb_telepathy = (ToggleButton) findViewById(R.id.cb_telepathy);
		cb_telepathy.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				NotifyManager.getInstance(context).setIsNotify("isTelepathy", isChecked);
			}
		});
		cb_version = (ToggleButton) findViewById(R.id.cb_version);
		cb_version.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				NotifyManager.getInstance(context).setIsNotify("isNotifyUpdate", isChecked);
			}
		});
		//==========声音==========
		cb_sound = (ToggleButton) findViewById(R.id.cb_sound);
		cb_sound.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				NotifyManager.getInstance(context).setIsNotify("isNotifySound", isChecked);
			}
		});
		//=========震动===========
		cb_shake = (ToggleButton) findViewById(R.id.cb_shake);
		cb_shake.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				NotifyManager.getInstance(context).setIsNotify("isNotifyVibrate", isChecked);
			}
		});
		//==========指示灯==========
		cb_light = (ToggleButton) findViewById(R.id.cb_light);
		cb_light.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				NotifyManager.getInstance(context).setIsNotify("isNotifyLight", isChecked);
			}
		});
		//==========铃声设置==========
		ll_tishi_sound = (LinearLayout) findViewById(R.id.ll_tishi_sound);
		ll_tishi_sound.setOnClickListener(this);
		//==========提醒时间设置==========
		ll_remind_time = (LinearLayout) findViewById(R.id.ll_remind_time);
		ll_remind_time.setOnClickListener(this);
		tv_tishi_sound = (TextView) findViewById(R.id.tv_tishi_sound);
		
		btn_back = (ImageButton) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				NoticeSettingActivity.this.finish();
			}
		});
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// Every key defaults to true, so a key that has never been set shows its toggle as on.
		cb_chat.setChecked(NotifyManager.getInstance(context).getIsNotify("isNotifyChat", true));
		cb_gift.setChecked(NotifyManager.getInstance(context).getIsNotify("isNofityGift", true));
		cb_follower.setChecked(NotifyManager.getInstance(context).getIsNotify("isNotifyFollowing", true));
		cb_dongtai.setChecked(NotifyManager.getInstance(context).getIsNotify("isNotifyNews", true));
		cb_comment.setChecked(NotifyManager.getInstance(context).getIsNotify("isNotifyComment", true));
		cb_telepathy.setChecked(NotifyManager.getInstance(context).getIsNotify("isTelepathy", true));
		cb_version.setChecked(NotifyManager.getInstance(context).getIsNotify("isNotifyUpdate", true));
		cb_sound.setChecked(NotifyManager.getInstance(context).getIsNotify("isNotifySound", true));
		cb_shake.setChecked(NotifyManager.getInstance(context).getIsNotify("isNotifyVibrate", true));
		cb_light.setChecked(NotifyManager.getInstance(context).getIsNotify("isNotifyLight", true));
		// Closing the old service first keeps one instance open across repeated resumes.
		if (rs != null) rs.closeAll();
		rs = new RingtoneService(this, RingtoneManager.TYPE_NOTIFICATION);
		String rtTitle = NotifyManager.getInstance(context).getNotifyParam("notifySoundUri", null);
		// With no stored URI, the default ringtone's title is shown. Otherwise the stored URI
		// string is looked up and that ringtone's title is shown.
		if (rtTitle == null) rtTitle = rs.getDefaultRingtone().getTitle(this);
		else rtTitle = rs.getRingtoneByUriPath(rtTitle).getTitle(this);
		tv_tishi_sound.setText(rtTitle);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		rs.closeAll();
	}

	/**
	 * Both rows start a new activity, and any other id does nothing here. The back button has its
	 * own listener.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_tishi_sound:
			Intent intent = new Intent(this, NewMsgSoundSettingActivity.class);
			startActivity(intent);
			break;
		case R.id.ll_remind_time:
			// This reuses the intent variable declared in the previous case, since all cases of a
			// switch share one scope.
			intent = new Intent(this, RemindTimeSettingActivity.class);
			startActivity(intent);
			break;
		}
	}
}
