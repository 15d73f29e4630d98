/*
 * Untitled dialog showing the finger-guess level description; its close button finishes the
 * activity.
 */
package com.cybelix.activitys.fingerguess;

import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.brisavo.R;
import com.cybelix.activitys.base.BaseActivity;

/**
 * 猜拳等级说明框，点击关闭按钮关闭。
 */
public class FingerLvDescriptionDialogActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because window features can't be requested once content
		// has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.finger_lv_description_dialog);
		findViewById(R.id.ib_x_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
