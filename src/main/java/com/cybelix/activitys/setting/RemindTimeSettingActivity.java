/*
 * Quiet-hours screen. It shows begin and end times read through NotifyManager, with defaults 8:00
 * and 22:00, and a toggle whose checked state is the inverse of the isNotifyTimeLimit flag. While
 * the toggle is unchecked, tapping a time row opens a 24-hour TimePickerDialog seeded from that
 * row's current string. The chosen time is formatted as HH:mm, shown, kept in defaultBt or
 * defaultEt, and stored under notifyBeginTime or notifyEndTime.
 */
package com.cybelix.activitys.setting;

import android.app.TimePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.ToggleButton;

import com.brisavo.R;
import com.cybelix.activitys.base.BaseActivity;
import com.cybelix.services.NotifyManager;
import com.ixreria.util.Log;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class RemindTimeSettingActivity extends BaseActivity implements View.OnClickListener {
	
	private final static String TAG = "====RemindTimeSettingActivity=====";
	
	private LinearLayout ll_remind, ll_start_time, ll_end_time;
	private TextView tv_start_time, tv_end_time;
	private ToggleButton cb_remind;
	private ImageButton btn_back;
	
	/**
	 * Shared calendar. Only its hour and minute are set before formatting, so its other fields do
	 * not change the HH:mm output.
	 */
	private Calendar c;
	private String defaultBt, defaultEt;
	
	private Context context;
	
	// set time dialog 
	private int hour;// 初始小时
	private int min; // 初始分钟

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.remind_time_setting);
		
		context = getApplicationContext();
		
		defaultBt = NotifyManager.getInstance(context).getNotifyParam("notifyBeginTime", "8:00");
		defaultEt = NotifyManager.getInstance(context).getNotifyParam("notifyEndTime", "22:00");
		c = Calendar.getInstance();
		
		ll_remind = (LinearLayout) findViewById(R.id.ll_remind);
		ll_start_time = (LinearLayout) findViewById(R.id.ll_start_time);
		ll_end_time = (LinearLayout) findViewById(R.id.ll_end_time);
		cb_remind = (ToggleButton) findViewById(R.id.cb_remind);
		// Inverted: checked means isNotifyTimeLimit is false, and the listener writes the negation
		// back.
		cb_remind.setChecked(!NotifyManager.getInstance(context).getIsNotify("isNotifyTimeLimit", false));
		cb_remind.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				NotifyManager.getInstance(context).setIsNotify("isNotifyTimeLimit", !isChecked);
			}
		});
		tv_start_time = (TextView) findViewById(R.id.tv_start_time);
		tv_end_time = (TextView) findViewById(R.id.tv_end_time);
		
		ll_remind.setOnClickListener(this);
		ll_start_time.setOnClickListener(this);
		ll_end_time.setOnClickListener(this);
		btn_back = (ImageButton) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(this);
		
		tv_start_time.setText(defaultBt);
		tv_end_time.setText(defaultEt);
	}
	
	/**
	 * timeStr must be H:mm or HH:mm. For "8:00" the split gives hour 8 and min 0. hour and min
	 * only seed the dialog.
	 */
	public void TimePickerDialog(final boolean isStart, String timeStr) {
		String[] time = timeStr.split(":");
		hour = Integer.parseInt(time[0]);
		min = Integer.parseInt(time[1]);
		TimePickerDialog tpd = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {

			@Override
			public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
				Log.d(TAG, String.format("%d:%d", hourOfDay, minute));
				c.set(Calendar.HOUR_OF_DAY, hourOfDay);
				c.set(Calendar.MINUTE, minute);
				// Example: picking 8:05 gives "08:05", with a leading zero unlike the "8:00"
				// default. Both forms split and parse the same way when the dialog is reopened.
				SimpleDateFormat format = new SimpleDateFormat("HH:mm");
				if (isStart) {
					String bt = format.format(c.getTime());
					tv_start_time.setText(bt);
					defaultBt = bt;
					NotifyManager.getInstance(context).setNotifyParam("notifyBeginTime", bt);
				}else {
					String et = format.format(c.getTime());
					tv_end_time.setText(et);
					defaultEt = et;
					NotifyManager.getInstance(context).setNotifyParam("notifyEndTime", et);
				}
				
			}
		}, hour, min, true);
		tpd.show();
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.ll_start_time:
			// Time rows respond only while the toggle is unchecked, that is, while
			// isNotifyTimeLimit is true. ll_remind has this listener but no case, so clicking it
			// does nothing.
			if (!cb_remind.isChecked()) TimePickerDialog(true, defaultBt);
			break;
		case R.id.ll_end_time:
			if (!cb_remind.isChecked()) TimePickerDialog(false, defaultEt);
			break;
		}
	}
}
