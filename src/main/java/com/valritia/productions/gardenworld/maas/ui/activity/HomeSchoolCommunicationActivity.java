/*
 * Home-school chat screen that hosts GroupParentsFragment in the fmeMain container under a fixed
 * title.
 */
package com.valritia.productions.gardenworld.maas.ui.activity;

import android.view.View;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maas.R;
import com.valritia.productions.gardenworld.maas.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maas.ui.fragment.GroupParentsFragment;

/**
 * 家校沟通：本班家长列表(GroupParentsFragment)，点击家长进入融云私聊
 */
public class HomeSchoolCommunicationActivity extends BaseActivity {

	public HomeSchoolCommunicationActivity() {
		super(R.layout.activity_homeschoolcommunication);
	}

	@Override
	protected void initViews() {
		((TextView) findViewById(R.id.tvTitle)).setText("家校沟通");
		// After recreation the fragment manager restores the fragment itself, so adding again here
		// would stack a second copy.
		if (getSupportFragmentManager().findFragmentById(R.id.fmeMain) == null) {
			getSupportFragmentManager().beginTransaction()
					.add(R.id.fmeMain, GroupParentsFragment.getInstance()).commit();
		}
	}

	@Override
	protected void initEvents() {
	}

	public void onBackBtn(View v) {
		finish();
	}
}
