/*
 * Shows a list of picture paths, passed in through the launching Intent, as a full-screen pager
 * that starts at a given index and keeps an "n/total" position label in step with the current
 * page. onCreate reads the extras before it calls init and vpInit, so the edit flag is known when
 * the delete frame is shown or hidden, and the adapter sees the list. After a confirm dialog, a
 * delete removes the current entry from the shared list and rebuilds the pager. The back button
 * and system back both return the possibly shortened list as the activity result. The ImageFetcher
 * built here is exposed through getImageFetcher and is paused, flushed and closed along with the
 * activity lifecycle.
 */
package com.cybelix.activitys.users;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brisavo.R;
import com.cybelix.activitys.MainActivity;
import com.cybelix.activitys.base.BaseActivity;
import com.cybelix.constant.Constant;
import com.cybelix.services.ConnectionService;
import com.ixreria.bitmapfun.util.ImageCache;
import com.ixreria.bitmapfun.util.ImageFetcher;
import com.ixreria.sm.activitys.SMMainActivity;
import com.ixreria.util.Log;

import java.io.Serializable;
import java.util.List;

/**
 * 显示圈子发表buddy的图片.
 * 
 * 
 */
public class PicShowBenifitActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * These extra keys are read in onCreate, and the list key also carries the edited list back in
	 * the result Intent.
	 */
	public static final String EXTAR_IS_EDIT = "com.pp.isEdit";
	public static final String EXTRA_PIC_INDEX = "com.pp.picIndex";
	public static final String EXTRA_PIC_LIST = "com.pp.picList";

	public final static int REQUEST_PIC_LIST = 98;
	/**
	 * Hides Activity.RESULT_OK (-1) inside this class, so every setResult here reports 201, and a
	 * caller must compare resultCode with this constant rather than the framework's.
	 */
	public final static int RESULT_OK = 201;
	public final static int RESULT_NONE = 202;

	private ViewPager vpPic;

	private ImageFetcher mImageFetcher;
	private List<String> picList;
	private ImagePagerAdapter mAdapter;

	private Context context;

	private GestureDetector detector;

	private RelativeLayout rl_title;
	private TextView tv_pic_position;
	private ImageButton btn_back, btn_delete;

	private int picIndex = 0;

	private FrameLayout fl_del;

	private boolean isEdit;

	private RelativeLayout rl_vf;

	private static final String TAG = "=====PicShowBenifitActivity=====";

	/**
	 * @see android.app.Activity#onCreate(Bundle)
	 * @param savedInstanceState
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.pic_show_benifit);

		// The caller must supply a Serializable List of String under this key, because a missing
		// extra leaves picList null and getCount then throws.
		picList = (List<String>) this.getIntent().getSerializableExtra(
				EXTRA_PIC_LIST);

		picIndex = this.getIntent().getIntExtra(EXTRA_PIC_INDEX, 0);

		isEdit = this.getIntent().getBooleanExtra(EXTAR_IS_EDIT, false);

		context = this.getApplicationContext();

		// init must run first: vpInit calls setPicIndexText, which writes to tv_pic_position, and
		// that view is only looked up in init.
		init();
		vpInit();
	}

	public void vpInit() {
		final ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(this,
				ConnectionService.getPicCache());
		// Keeps the memory cache small, at 5 percent.
		cacheParams.setMemCacheSizePercent(0.05f);

		// Images are sized to the screen width recorded by whichever main activity is in use,
		// chosen by the sliding-menu flag.
		if (Constant.isSlidingMenu) {
			mImageFetcher = new ImageFetcher(this,
					SMMainActivity.screenWidth);
		} else {
			mImageFetcher = new ImageFetcher(this,
					MainActivity.screenWidth);
		}
		mImageFetcher.addImageCache(getSupportFragmentManager(), cacheParams);
		mImageFetcher.setImageFadeIn(false);
		// Set up ViewPager and backing adapter
		mAdapter = new ImagePagerAdapter(getSupportFragmentManager());
		vpPic = (ViewPager) findViewById(R.id.vpPic);
		vpPic.setAdapter(mAdapter);
		// Keeps two pages alive on each side of the current one, so neighbouring pictures are
		// already loaded when swiped to.
		vpPic.setOffscreenPageLimit(2);

		// ViewPager clamps an out-of-range index to the list bounds; the listener is attached
		// afterwards, so the label is set by hand right here.
		vpPic.setCurrentItem(picIndex);
		setPicIndexText();
		vpPic.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			public void onPageScrollStateChanged(int arg0) {
			}

			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			public void onPageSelected(int index) {
				setPicIndexText();
			}

		});
	}

	public void init() {
		btn_back = (ImageButton) findViewById(R.id.btn_back);
		btn_delete = (ImageButton) findViewById(R.id.btn_delete);
		tv_pic_position = (TextView) findViewById(R.id.tv_pic_position);
		rl_title = (RelativeLayout) findViewById(R.id.rl_title);
		rl_vf = (RelativeLayout) findViewById(R.id.rl_vf);

		fl_del = (FrameLayout) findViewById(R.id.fl_del);

		btn_back.setOnClickListener(this);
		btn_delete.setOnClickListener(this);

		// The delete control is offered only in edit mode.
		if (isEdit) {
			fl_del.setVisibility(View.VISIBLE);
		} else {
			fl_del.setVisibility(View.GONE);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Clears the flag set in onPause so image loading runs normally again.
		mImageFetcher.setExitTasksEarly(false);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// While paused, pending image loads are told to stop early and cached images are flushed.
		mImageFetcher.setExitTasksEarly(true);
		mImageFetcher.flushCache();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// After the cache is closed, the fetcher must not be used again.
		mImageFetcher.closeCache();
	}

	/**
	 * The main adapter that backs the ViewPager. A subclass of
	 * FragmentStatePagerAdapter as there could be a large number of items in
	 * the ViewPager and we don't want to retain them all in memory at once but
	 * create/destroy them on the fly.
	 */
	private class ImagePagerAdapter extends FragmentStatePagerAdapter {

		public ImagePagerAdapter(FragmentManager fm) {
			super(fm);
		}

		// Follows the list so deleted pictures drop out of the pager
		@Override
		public int getCount() {
			return picList.size();
		}

		@Override
		public Fragment getItem(int position) {
			// Each page is a new fragment for the path at that position, and
			// FragmentStatePagerAdapter saves and drops fragments that leave the offscreen range.
			return ImageDetailFragment.newInstance(picList.get(position));
		}

		@Override
		public int getItemPosition(Object object) {
			// Reports every page as gone, so notifyDataSetChanged rebuilds all live fragments from
			// the current list; otherwise a deleted picture's fragment could stay on screen.
			return POSITION_NONE;
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_back) {

			Intent data = new Intent();
			// The list is returned even when nothing was deleted.
			data.putExtra(EXTRA_PIC_LIST, (Serializable) picList);
			setResult(RESULT_OK, data);
			this.finish();
		} else if (v.getId() == R.id.btn_delete) {
			AlertDialog.Builder aBuilder = new AlertDialog.Builder(this);
			aBuilder.setTitle("删除图片");
			aBuilder.setMessage("确定要删除该图片吗？");
			aBuilder.setPositiveButton("确定",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Removes the page that is showing: with 3 pictures and page 2 open
							// (index 1), the list drops to 2 and the refreshed pager reads its
							// label from the new current item.
							int index = vpPic.getCurrentItem();
							picList.remove(index);

							// When the last picture is removed, the empty list is returned and the
							// activity finishes.
							if (picList.size() == 0) {
								Intent data = new Intent();
								data.putExtra(EXTRA_PIC_LIST,
										(Serializable) picList);
								setResult(RESULT_OK, data);
								PicShowBenifitActivity.this.finish();
							}
							mAdapter.notifyDataSetChanged();
							setPicIndexText();
						}
					});
			aBuilder.setNegativeButton("取消", null);
			AlertDialog dia = aBuilder.create();
			dia.show();
		} else if (v.getId() == R.id.rl_vf) {
			Log.i(TAG, "rl_vf");
		}

	}

	@Override
	public void onBackPressed() {
		// Returns the same result as the back button.
		Intent data = new Intent();
		data.putExtra(EXTRA_PIC_LIST, (Serializable) picList);
		setResult(RESULT_OK, data);
		super.onBackPressed();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The detector handles touches only when one has been set; otherwise the default handling
		// applies.
		return detector != null ? detector.onTouchEvent(event) : super.onTouchEvent(event);
	}

	private void setPicIndexText() {
		// The label is 1-based: index 0 of 4 pictures reads "1/4".
		int count = mAdapter.getCount();
		int index = vpPic.getCurrentItem();
		tv_pic_position.setText((index + 1) + "/" + count);
	}

	public ImageFetcher getImageFetcher() {
		return mImageFetcher;
	}

	/**
	 * Toggles the title bar with a half-second fade: a visible bar fades from alpha 1 to 0.1 and
	 * is hidden, and a hidden bar fades back in and is shown.
	 */
	public void setTextBar() {
		if (rl_title.getVisibility() == View.VISIBLE) {
			Log.i(TAG, "visiblility");
			AlphaAnimation alpha = new AlphaAnimation(1, 0.1f);
			alpha.setDuration(500);
			rl_title.setAnimation(alpha);
			rl_title.setVisibility(View.GONE);
		} else {
			AlphaAnimation alpha = new AlphaAnimation(0.1f, 1);
			alpha.setDuration(500);
			rl_title.setAnimation(alpha);
			rl_title.setVisibility(View.VISIBLE);
		}
	}

}
