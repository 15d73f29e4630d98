/*
 * Places a new SearchFragment in the main_content container of the sm_main layout on every
 * onCreate, replacing whatever that container held.
 */
package com.cybelix.activitys.users;

import android.os.Bundle;

import com.brisavo.R;
import com.cybelix.activitys.base.BaseActivity;
import com.ixreria.sm.activitys.SearchFragment;

public class SearchActivity extends BaseActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.sm_main);

		SearchFragment searchFm = new SearchFragment();
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.main_content, searchFm).commit();
	}
}
