/*
 * Class-management menu with two entries: lay01 opens student management, and lay02 opens
 * class-transfer management.
 */
package com.valritia.productions.gardenworld.maas.ui.activity;

import android.view.View;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maas.R;
import com.valritia.productions.gardenworld.maas.ui.base.BaseActivity;

/**
 * 班级管理：学生管理、转班管理
 */
public class ClassManagerMentActivity extends BaseActivity implements View.OnClickListener {

	public ClassManagerMentActivity() {
		super(R.layout.activity_calssmanagerment);
	}

	@Override
	protected void initViews() {
		((TextView) findViewById(R.id.tvTitle)).setText("班级管理");
	}

	@Override
	protected void initEvents() {
		findViewById(R.id.lay01).setOnClickListener(this);
		findViewById(R.id.lay02).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Any view other than lay01 goes to class transfer; only lay01 and lay02 have this
		// listener.
		if (v.getId() == R.id.lay01) {
			startActivity(StudentManagerMentActivity.class);
		} else {
			startActivity(TurnClassManagerMentActivity.class);
		}
	}

	public void onBackBtn(View v) {
		finish();
	}
}
