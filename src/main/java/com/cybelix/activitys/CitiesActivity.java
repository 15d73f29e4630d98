/*
 * Two-wheel picker for province and city, backed by ConnectionService.provinces and cities, where
 * cities[i] lists the cities of province i. The province wheel drives the city wheel: each change
 * rebuilds the city adapter, except during a scroll, when the rebuild waits until the scroll
 * finishes. The select button returns both indices and the area from ConnectionService.getAreaById
 * with RESULT_CITY. A touch that no view handles finishes the picker without setting a result.
 */
package com.cybelix.activitys;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;

import com.brisavo.R;
import com.cybelix.services.ConnectionService;
import com.cybelix.wheel.widget.adapters.AbstractWheelTextAdapter;
import com.cybelix.wheel.widget.adapters.ArrayWheelAdapter;
import com.cybelix.widget.OnWheelChangedListener;
import com.cybelix.widget.OnWheelScrollListener;
import com.cybelix.widget.WheelView;

public class CitiesActivity extends Activity {
	
	public static final String TAG="=====CitiesActivity=====";
	private String[][] cities;
	private String[] province = {};
	private Button btn_city_select;
	public static final int RESULT_CITY = 2;
	/**
	 * Wheel indices captured when the button is pressed, not province or city names.
	 */
	private int sheng,scity;
	/**
	 * True from scroll start to scroll finish, so the city wheel is not rebuilt at every step of a
	 * fling.
	 */
	private boolean scrolling = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.cities_layout);

		// province.length sets the province wheel's item count, and each province index is used
		// directly as the row index into cities.
		province = ConnectionService.provinces;
		cities = ConnectionService.cities;

		btn_city_select = (Button) findViewById(R.id.btn_city_select);

		final WheelView country = (WheelView) findViewById(R.id.country);
		country.setVisibleItems(3);
		country.setViewAdapter(new CountryAdapter(this));

		final WheelView city = (WheelView) findViewById(R.id.city);
		city.setVisibleItems(5);

		btn_city_select.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				sheng = country.getCurrentItem();
				scity = city.getCurrentItem();

				Intent intent = new Intent();
				intent.putExtra("com.brisavo.province", sheng);
				intent.putExtra("com.brisavo.city", scity);
				intent.putExtra("com.brisavo.area", ConnectionService.getAreaById(sheng, scity));
				setResult(RESULT_CITY, intent);
				finish();
			}
		});

		// add listeners
		country.addChangingListener(new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				if (!scrolling) {
					updateCities(city, cities, newValue);
				}
			}
		});

		country.addScrollingListener(new OnWheelScrollListener() {
			public void onScrollingStarted(WheelView wheel) {
				scrolling = true;
			}

			public void onScrollingFinished(WheelView wheel) {
				scrolling = false;
				updateCities(city, cities, country.getCurrentItem());
			}
		});

		// select the user's province, falling back to the default one
		int sp=-1;
		if(ConnectionService.myInfo()!=null){
			sp=ConnectionService.myInfo().getUserInfo().getProvince();
		}
		// A missing province, which leaves -1, falls back to index 1, and so does an out-of-range
		// one: a stored 40 with 34 provinces selects index 1.
		if(sp<0){
			sp=1;
		}
		country.setCurrentItem(sp>=province.length?1:sp);
		// Fills the city wheel for the initial province.
		updateCities(city, cities, country.getCurrentItem());
	}

	private void updateCities(WheelView city, String cities[][], int index) {
		ArrayWheelAdapter<String> adapter = new ArrayWheelAdapter<String>(this, cities[index]);
		adapter.setTextSize(18);
		city.setViewAdapter(adapter);
		// The default city is the middle entry: 7 cities give 7 / 2 = 3, the fourth one.
		int deft=cities[index].length / 2;
		int sc=-1;
		// The user's stored city index is applied to whichever province is shown; it is kept if it
		// fits that province's list, otherwise the middle entry is used.
		if(ConnectionService.myInfo()!=null){
			sc=ConnectionService.myInfo().getUserInfo().getCity();
		}
		if(sc<0){
			sc=deft;
		}
		city.setCurrentItem(sc>=cities[index].length?deft:sc);
	}

	/**
	 * Activity.onTouchEvent receives only touches that no view consumed; any such touch closes the
	 * picker.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		finish();
		return true;
	}

	/**
	 * Adapter for provinces
	 */
	protected class CountryAdapter extends AbstractWheelTextAdapter {
		/**
		 * Constructor
		 */
		protected CountryAdapter(Context context) {
			super(context, R.layout.country_layout, 0);
			setItemTextResource(R.id.country_name);
		}

		@Override
		public View getItem(int index, View cachedView, ViewGroup parent) {
			View view = super.getItem(index, cachedView, parent);
			return view;
		}

		@Override
		public int getItemsCount() {
			return province.length;
		}

		@Override
		protected CharSequence getItemText(int index) {
			return province[index];
		}
	}
}
