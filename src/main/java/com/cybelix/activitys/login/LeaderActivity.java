/*
 * One-time guide: three layouts are inflated once and shown in a ViewPager, and the start button
 * on the last page finishes the activity. On creation it writes false under KEY_IS_FIRST_IN. That
 * key includes Constant.GUIDE_VERSION, so a changed guide version uses a fresh key.
 */
package com.cybelix.activitys.login;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.brisavo.R;
import com.cybelix.activitys.base.BaseActivity;
import com.cybelix.constant.Constant;

/**
 * 首次使用的引导页：左右滑动三页，最后一页的按钮进入登录界面。
 * 每个引导版本(Constant.GUIDE_VERSION)只显示一次。
 */
public class LeaderActivity extends BaseActivity {

	/** 是否首次进入，存于"com.brisavo.userInfo"，缺省为true */
	public static final String KEY_IS_FIRST_IN = "isFirstIn_" + Constant.GUIDE_VERSION;

	/**
	 * Sets the page order. The last layout must contain btn_start_pp, because the listener is
	 * attached to pages[PAGES.length - 1].
	 */
	private static final int[] PAGES = { R.layout.guide1, R.layout.guide2, R.layout.guide3 };

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.leader_acitivity);

		// 引导显示过一次即记下，之后不再显示
		getSharedPreferences("com.brisavo.userInfo", Context.MODE_PRIVATE).edit()
				.putBoolean(KEY_IS_FIRST_IN, false).commit();

		// All pages are built in advance and reused, so instantiateItem only adds an existing view
		// and destroyItem removes it, and each view has at most one parent at a time.
		LayoutInflater inflater = LayoutInflater.from(this);
		final View[] pages = new View[PAGES.length];
		for (int i = 0; i < PAGES.length; i++) {
			pages[i] = inflater.inflate(PAGES[i], null);
		}
		pages[PAGES.length - 1].findViewById(R.id.btn_start_pp).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});

		ViewPager vp_guide = (ViewPager) findViewById(R.id.vp_guide);
		vp_guide.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return pages.length;
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// Works because instantiateItem returns the page view itself as the key object.
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				container.addView(pages[position]);
				return pages[position];
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
	}
}
