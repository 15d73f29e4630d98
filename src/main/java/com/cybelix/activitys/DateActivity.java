/*
 * Three-wheel birth-date picker covering the 100 years up to the current year; on confirmation it
 * stores the date and returns the age. The wheels start at the user's stored birth date, or at
 * 1990 with today's month and day when nothing is stored. Any change to the month or year wheel
 * re-runs updateDays, so the day wheel always has that month's real length. The button turns the
 * wheel indices back into year, month and day, and countAge saves them and computes the age that
 * is returned with RESULT_DATE.
 */
package com.cybelix.activitys;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;

import com.brisavo.R;
import com.cybelix.services.ConnectionService;
import com.cybelix.wheel.widget.adapters.ArrayWheelAdapter;
import com.cybelix.wheel.widget.adapters.NumericWheelAdapter;
import com.cybelix.widget.OnWheelChangedListener;
import com.cybelix.widget.WheelView;
import com.ixreria.util.Log;

import java.util.Calendar;

public class DateActivity extends Activity {

	private static final String TAG = "DateActivity";

	private Calendar calendar = null;
	private Button btn_date_select;
	/**
	 * sMonth stays zero-based like Calendar.MONTH, while sDay is one-based.
	 */
	private int sMonth, sYear, sDay;
	public static final int RESULT_DATE = 99;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.date_layout);
		calendar = Calendar.getInstance();

		btn_date_select = (Button) findViewById(R.id.btn_date_select);
		final WheelView month = (WheelView) findViewById(R.id.month);
		final WheelView year = (WheelView) findViewById(R.id.year);
		final WheelView day = (WheelView) findViewById(R.id.day);

		btn_date_select.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				sMonth = month.getCurrentItem();
				final int curYear = calendar.get(Calendar.YEAR);
				// Year index i maps to curYear - 100 + i, so index 100 is the current year.
				sYear = year.getCurrentItem() + (curYear - 100);
				sDay = day.getCurrentItem() + 1;
				// countAge also persists the chosen date, so it has to run before finish.
				final int age = countAge(sYear, sMonth, sDay, calendar);

				Intent intent = new Intent();
				Bundle b = new Bundle();
				b.putInt("com.brisavo.age", age);
				intent.putExtras(b);
				setResult(RESULT_DATE, intent);
				finish();
			}
		});

		// month
		OnWheelChangedListener listener = new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {

				updateDays(year, month, day);
			}
		};
		int birthY=-1;
		int birthM=-1;
		int birthD=-1;
		if(ConnectionService.myInfo()!=null){
			birthY=ConnectionService.myInfo().getUserInfo().getBirthYear();
			birthM=ConnectionService.myInfo().getUserInfo().getBirthMonth();
			birthD=ConnectionService.myInfo().getUserInfo().getBirthDay();
		}
		final int curMonth = calendar.get(Calendar.MONTH);
		String[] months = { "一月", "二月", "三月", "四月", "五月", "六月",
				"七月", "八月", "九月", "十月", "十一月", "十二月" };
		month.setViewAdapter(new DateArrayAdapter(this, months, curMonth));
		// Stored birth months are one-based, hence the -1 to get a wheel index.
		month.setCurrentItem(birthM<0?curMonth:birthM-1);
		month.addChangingListener(listener);

		// year
		final int curYear = calendar.get(Calendar.YEAR);
		year.setViewAdapter(new DateNumericAdapter(this, curYear - 100, curYear, 0));
		// Inverse of the index mapping: index = year - (curYear - 100), so 1990 is the start when
		// no year is stored.
		year.setCurrentItem((birthY<0?1990:birthY)-(curYear-100));
		year.addChangingListener(listener);

		// day
		updateDays(year, month, day);
		day.setCurrentItem(birthD<0?calendar.get(Calendar.DAY_OF_MONTH) - 1:birthD - 1);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		finish();
		return true;
	}

	protected int countAge(int syear, int smonth, int sday, Calendar calendar) {
		if(ConnectionService.myInfo()!=null){
			ConnectionService.myInfo().getUserInfo().setBirthYear(syear);
			// Stored one-based, which matches the -1 that onCreate applies when it reads the month
			// back.
			ConnectionService.myInfo().getUserInfo().setBirthMonth(smonth+1);
			ConnectionService.myInfo().getUserInfo().setBirthDay(sday);
		}
		SharedPreferences.Editor editor = ConnectionService.getPreferences().edit();
		editor.putInt("account_birth_year", syear);
		editor.putInt("account_birth_month", smonth+1);
		editor.putInt("account_birth_day", sday);
		// commit writes synchronously, so the values are saved before the activity finishes.
		editor.commit();
		int age = calendar.get(Calendar.YEAR) - syear;
		int month2 = calendar.get(Calendar.MONTH);
		int day2 = calendar.get(Calendar.DAY_OF_MONTH);
		Log.i(TAG, "year=" + calendar.get(Calendar.YEAR) + "myear=" + syear + " month" + month2 + " mmonth" + smonth + " currentday=" + day2 + " day" + sday);
		// birthday not yet reached this year
		if (month2 < smonth || (month2 == smonth && day2 < sday)) {
			age--;
		}
		return age;
	}

	/**
	 * Updates day wheel. Sets max days according to selected month and year
	 */
	void updateDays(WheelView year, WheelView month, WheelView day) {
		Calendar calendar = Calendar.getInstance();
		// The day is set to 1 before the year and month change, so a current day such as 31 cannot
		// roll the date into the following month and skew the maximum.
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		// the year wheel starts 100 years before the current year
		calendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR) - 100
				+ year.getCurrentItem());
		calendar.set(Calendar.MONTH, month.getCurrentItem());

		// For example, February of a leap year gives 29.
		int maxDays = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
		// The value passed as current is DAY_OF_MONTH - 1, which is 0 here because the day was set
		// to 1.
		day.setViewAdapter(new DateNumericAdapter(this, 1, maxDays, calendar
				.get(Calendar.DAY_OF_MONTH) - 1));
		// Keeps the chosen day when it still fits and clamps it otherwise: day 31 (index 30)
		// becomes 30 when a 30-day month is picked.
		int curDay = Math.min(maxDays, day.getCurrentItem() + 1);
		day.setCurrentItem(curDay - 1, true);
	}

	/**
	 * Adapter for numeric wheels.
	 */
	private class DateNumericAdapter extends NumericWheelAdapter {
		// Index of current item
		int currentItem;
		// Index of the current value
		int currentValue;

		/**
		 * Constructor
		 */
		public DateNumericAdapter(Context context, int minValue, int maxValue,
				int current) {
			super(context, minValue, maxValue);
			this.currentValue = current;
			setTextSize(16);
		}

		@Override
		public View getItem(int index, View cachedView, ViewGroup parent) {
			currentItem = index;

			return super.getItem(index, cachedView, parent);
		}
	}

	/**
	 * Adapter for string based wheel.
	 */
	private class DateArrayAdapter extends ArrayWheelAdapter<String> {
		// Index of current item
		int currentItem;
		// Index of the current value
		int currentValue;

		/**
		 * Constructor
		 */
		public DateArrayAdapter(Context context, String[] items, int current) {
			super(context, items);
			this.currentValue = current;
			setTextSize(16);
		}

		@Override
		public View getItem(int index, View cachedView, ViewGroup parent) {
			currentItem = index;

			View view = super.getItem(index, cachedView, parent);

			return view;
		}
	}

}
