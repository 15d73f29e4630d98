// 替身（stand-in）：代替 SlidingMenu 库（没有 Maven 包），详见类注释。
package com.jeremyfeinstein.slidingmenu.lib.app;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

/**
 * 替身：代替 SlidingMenu 库（com.jeremyfeinstein.slidingmenu.lib，没有 Maven 包）的
 * SlidingFragmentActivity，自己写的小实现，只有程序用到的成员。
 * setContentView 的内容放在 SlidingMenu 的前层，setBehindContentView 的布局放在后层（菜单），
 * SlidingMenu 本身在第一次 setContentView 时（最晚在 onPostCreate）装进窗口，
 * 所以子类在 setContentView 之前仍可 requestWindowFeature。
 * findViewById 也查还没装进窗口的两层，Fragment 可以在 onCreate 里就放进菜单的容器。
 */
public class SlidingFragmentActivity extends FragmentActivity {

	private SlidingMenu slidingMenu;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		slidingMenu = new SlidingMenu(this);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Nothing here checks that a menu and content were set; the library's onPostCreate throws
		// IllegalStateException when setBehindContentView or setContentView was not called in
		// onCreate.
		attach();
	}

	private void attach() {
		if (slidingMenu.getParent() == null) {
			super.setContentView(slidingMenu);
		}
	}

	public void setBehindContentView(int layoutResID) {
		slidingMenu.setMenu(getLayoutInflater().inflate(layoutResID, slidingMenu, false));
	}

	public SlidingMenu getSlidingMenu() {
		return slidingMenu;
	}

	public void toggle() {
		slidingMenu.toggle();
	}

	@Override
	public void setContentView(int layoutResID) {
		View view = getLayoutInflater().inflate(layoutResID, slidingMenu, false);
		setContentView(view, view.getLayoutParams());
	}

	@Override
	public void setContentView(View view) {
		setContentView(view, null);
	}

	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {
		slidingMenu.setContent(view, params);
		attach();
	}

	@SuppressWarnings("unchecked")
	@Override
	public <T extends View> T findViewById(int id) {
		T view = super.findViewById(id);
		if (view == null && slidingMenu != null) {
			view = (T) slidingMenu.findViewById(id);
		}
		return view;
	}
}
