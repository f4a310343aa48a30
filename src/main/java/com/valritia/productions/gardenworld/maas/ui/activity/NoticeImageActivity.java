/*
 * Screen that shows the activity_about layout and does nothing else; initViews and initEvents are
 * both empty.
 */
package com.valritia.productions.gardenworld.maas.ui.activity;

import com.valritia.productions.gardenworld.maas.R;
import com.valritia.productions.gardenworld.maas.ui.base.BaseActivity;

public class NoticeImageActivity extends BaseActivity {

	public NoticeImageActivity() {
		super(R.layout.activity_about);
	}

	@Override
	protected void initViews() {
		
	}

	@Override
	protected void initEvents() {
		
	}
}
