/*
 * Untitled dialog showing a mission-complete message. The title and body come from the EXTRA_TITLE
 * and EXTRA_NOTE intent extras, and the layout's own text stays when an extra is absent. The yes
 * button only closes it.
 */
package com.cybelix.activitys;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.brisavo.R;
import com.cybelix.activitys.base.BaseActivity;

/**
 * 任务完成提示框：显示"com.cybelix.note"的内容，标题取"com.cybelix.title"（为空时用默认标题）。
 */
public class MissionDialogActivity extends BaseActivity {

	/**
	 * Public so other screens, such as MissionDialog2ButtonActivity, read the note under the same
	 * key.
	 */
	public static final String EXTRA_NOTE = "com.cybelix.note";
	public static final String EXTRA_TITLE = "com.cybelix.title";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.missioin_finish_dialog);

		// An absent extra gives null and keeps the layout's title, but an empty string still
		// replaces it.
		String title = getIntent().getStringExtra(EXTRA_TITLE);
		if (title != null) {
			((TextView) findViewById(R.id.tv_title)).setText(title);
		}
		String note = getIntent().getStringExtra(EXTRA_NOTE);
		if (note != null) {
			((TextView) findViewById(R.id.tv_missioin_text)).setText(note);
		}
		findViewById(R.id.btn_yes).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
