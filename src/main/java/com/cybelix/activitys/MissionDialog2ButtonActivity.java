/*
 * Untitled dialog telling the user that a daily mission is finished. Its text comes from the extra
 * keyed by MissionDialogActivity.EXTRA_NOTE. Both buttons share one click handler: the get button
 * first opens the mission list, and either button then closes the dialog.
 */
package com.cybelix.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.brisavo.R;
import com.cybelix.activitys.base.BaseActivity;
import com.cybelix.activitys.users.MissionListActivity;

/**
 * 每日任务完成提示框："去领取"打开任务列表领取奖励，"知道了"关闭。
 * 内容取"com.cybelix.note"，没有时显示布局中的默认内容。
 */
public class MissionDialog2ButtonActivity extends BaseActivity implements View.OnClickListener {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView adds content, or the platform
		// throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.mission_info_dialog_with_get_button);

		String note = getIntent().getStringExtra(MissionDialogActivity.EXTRA_NOTE);
		if (note != null) {
			((TextView) findViewById(R.id.tv_description)).setText(note);
		}
		findViewById(R.id.btn_get).setOnClickListener(this);
		findViewById(R.id.btn_daily_finish).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_get) {
			startActivity(new Intent(this, MissionListActivity.class));
		}
		// Runs for both buttons, so the dialog closes whether or not the mission list was opened.
		finish();
	}
}
