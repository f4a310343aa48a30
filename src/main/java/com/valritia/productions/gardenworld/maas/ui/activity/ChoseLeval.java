/*
 * Leave-request form for a child chosen earlier. It takes the ChildInfo passed in as "child",
 * copies its name and id into the intent, and reuses the inherited ChildLeaveActivity form.
 * Tapping the reason field opens SaveLevalActivity with request code 1, and the returned "text" is
 * written into that field.
 */
package com.valritia.productions.gardenworld.maas.ui.activity;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.valritia.productions.gardenworld.maas.R;
import com.valritia.productions.gardenworld.maas.entity.ChildInfo;

/**
 * 为选中的幼儿(StudentLeave 传入的 ChildInfo "child")请假：使用 ChildLeaveActivity 的请假表单，
 * 请假事由在 SaveLevalActivity 中填写(返回 "text")
 */
public class ChoseLeval extends ChildLeaveActivity {

	@Override
	protected void initViews() {
		ChildInfo child = (ChildInfo) getIntent().getSerializableExtra("child");
		// These extras are written before super.initViews(), so they are already on the intent
		// when the inherited setup runs.
		getIntent().putExtra("child_name", child.getChild_name());
		getIntent().putExtra("child_id", child.getChild_id());
		super.initViews();
	}

	@Override
	protected void initEvents() {
		super.initEvents();
		EditText reason = (EditText) findViewById(R.id.reason);
		// Not focusable, so a tap doesn't open the keyboard; it fires the click listener instead.
		reason.setFocusable(false);
		reason.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivityForResult(new Intent(ChoseLeval.this, SaveLevalActivity.class), 1);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled SaveLevalActivity, or any other request code, leaves the reason text
		// unchanged.
		if (requestCode == 1 && resultCode == RESULT_OK) {
			((EditText) findViewById(R.id.reason)).setText(data.getStringExtra("text"));
		}
	}
}
