/*
 * Picker for the notification sound. It lists the RingtoneService's ringtones as single-choice
 * radio rows, plays a ringtone when its row is checked, and on save stores the chosen URI under
 * notifySoundUri. The adapter records the checked row in defaultIndex and posts a TYPE_RINGTONE
 * message through the static activityHandler. The executer registered in onCreate receives that
 * message and plays or stops the ringtone. The by-system button removes notifySoundUri instead.
 * onDestroy closes the service and releases the handler.
 */
package com.cybelix.activitys.setting;

import android.app.Activity;
import android.content.Context;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.brisavo.R;
import com.cybelix.HandlerMessage;
import com.cybelix.activitys.base.BaseActivity;
import com.cybelix.activitys.base.BaseHandler;
import com.cybelix.services.NotifyManager;
import com.cybelix.services.RingtoneService;
import com.ixreria.util.Log;

import java.util.List;

public class NewMsgSoundSettingActivity extends BaseActivity {
	
	private final static String TAG = "=====NewMsgSoundSettingActivity=====";
	
	private ImageButton btn_save, btn_back;
	private Button btn_bysys;
	/**
	 * Holds the stored URI, or the service's default ringtone URI when none is stored. The adapter
	 * compares each row's URI with it to pre-check one row.
	 */
	private String defaultRTUri;
	private ListView lv_sound;
	private Context context;
	private NewMsgSoundListAdapter newMsgSoundListAdapter;
	private List<Ringtone> list = null;
	/**
	 * Position the user checked. It stays -1 until a row is checked, and the save button looks it
	 * up.
	 */
	private int defaultIndex = -1;
	private RingtoneService rs;
	/**
	 * Static so code outside this instance can post to the live screen. onDestroy nulls it only
	 * while it still holds this instance's ownHandler, so a handler installed by a newer instance
	 * stays in place.
	 */
	public static BaseHandler activityHandler;
	private BaseHandler ownHandler;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_msg_sound_setting);
		context = this;
		rs = new RingtoneService(this, RingtoneManager.TYPE_NOTIFICATION);
		defaultRTUri = NotifyManager.getInstance(context).getNotifyParam("notifySoundUri", null);
		if (defaultRTUri == null) defaultRTUri = rs.getDefaultRingtoneUri().toString();
		lv_sound = (ListView) findViewById(R.id.lv_sound);
		list = rs.getRingtoneList();
		newMsgSoundListAdapter = new NewMsgSoundListAdapter(this, list);
		lv_sound.setAdapter(newMsgSoundListAdapter);
		lv_sound.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		btn_save = (ImageButton) findViewById(R.id.btn_save);
		btn_save.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The URI is saved and the screen closed only when the lookup for the chosen
				// position returns non-null; otherwise the screen stays open.
				String uri = rs.getRingtoneUriPath(defaultIndex, null);
				if (uri != null) {
					NotifyManager.getInstance(context).setNotifyParam("notifySoundUri", uri);
					finish();
				}
			}
		});
		btn_bysys = (Button) findViewById(R.id.btn_bysys);
		btn_bysys.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				NotifyManager.getInstance(context).removeParam("notifySoundUri");
				NewMsgSoundSettingActivity.this.finish();
			}
		});
		btn_back = (ImageButton) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				NewMsgSoundSettingActivity.this.finish();
			}
		});
		
		// 初始化Handler
		ownHandler = activityHandler = new BaseHandler();
		// 初始化Executer（29：播放铃声消息）
		activityHandler.addExecuter(HandlerMessage.TYPE_RINGTONE, new BaseHandler.Executer() {

			@Override
			public void execute(int msgType, int msgStatus, Object msgObj) {
				if (msgType == HandlerMessage.TYPE_RINGTONE) {
					// msgObj carries a row position. Status 1 plays that ringtone, status 2 stops
					// it if it is playing, and any other status does nothing.
					int pos = (Integer) msgObj;
					Ringtone rt = rs.getRingtone(pos);
					Log.d(TAG, String.format("ringtone[%d] title=%s", pos, rt == null ? "null" : rt.getTitle(NewMsgSoundSettingActivity.this)));
					switch (msgStatus) {
					case 1:
						if (rt != null) rt.play();
						break;
					case 2:
						if (rt != null && rt.isPlaying()) rt.stop();
						break;
					}
				}
			}
		});
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		rs.closeAll();
		if (activityHandler == ownHandler) activityHandler = null;
	}
	
	private class NewMsgSoundListAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private List<Ringtone> list;
		private Activity context;
		/**
		 * Position of the checked row, or -1 when none is checked. Each row's radio button gets
		 * its position as its view id, so findViewById(temp) reaches the previously checked one.
		 */
		private int temp = -1;
		/**
		 * Makes sure the stored URI is matched to a row only on the first bind that matches; a
		 * user check also ends the matching.
		 */
		private boolean isFirstIn = true;

		public NewMsgSoundListAdapter(Activity context, List<Ringtone> list) {
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			this.context = context;
			this.list = list;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.new_msg_sound_item, null);
				holder.tv_sound_name = (TextView) convertView.findViewById(R.id.tv_sound_name);
				holder.rb_sound = (RadioButton) convertView.findViewById(R.id.rb_sound);
				holder.rb_sound.setChecked(false);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final String rUri = rs.getRingtoneUriPath(position, defaultRTUri);
			holder.tv_sound_name.setText(list.get(position).getTitle(NewMsgSoundSettingActivity.this));
			holder.rb_sound.setId(position);
			// Example: if row 3's URI equals defaultRTUri on its first bind, temp becomes 3 and
			// row 3 is drawn checked below.
			if (defaultRTUri.equals(rUri) && isFirstIn){
				temp = position;
				isFirstIn = false;
			}
			
			// The listener is replaced before setChecked below, so rebinding a recycled view calls
			// this row's listener. Uncheck events are ignored.
			holder.rb_sound.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){

				@Override
				public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
					if (isChecked == true) {
						isFirstIn = false;
					    if (temp != -1) {
					         RadioButton tempButton = (RadioButton) context. findViewById(temp);
					         if (tempButton != null) {
					        	 tempButton.setChecked(false);
					         }
					    }
						// Rebinding the row that is already checked (temp == position) skips this
						// block, so scrolling does not replay the sound. A new check records the
						// position and sends status 1 to play it.
						if(temp != position){
						    temp = buttonView.getId(); //设置id
						    defaultIndex = position;
						    HandlerMessage hMsg = new HandlerMessage(HandlerMessage.TYPE_RINGTONE);
						    Message toHandler = activityHandler.obtainMessage();
						    hMsg.setMessageStatus(1);
						    hMsg.setObj(temp);
						    toHandler.obj = hMsg;
						    activityHandler.sendMessage(toHandler);
						}
					}
				}
				
			});
			if(position == temp){
				holder.rb_sound.setChecked(true);
			} else {
				holder.rb_sound.setChecked(false);
			} 
			
			return convertView;
		}

		private class ViewHolder {
			RadioButton rb_sound;
			TextView tv_sound_name;
		}
	}
}
