package com.valritia.productions.gardenworld.maas.ui.activity;

import com.valritia.productions.gardenworld.maas.entity.ChildInfo;

/**
 * 为选中的幼儿(StudentLeave 传入的 ChildInfo "child")请假：使用 ChildLeaveActivity 的请假表单
 */
public class ChoseLeval extends ChildLeaveActivity {

	@Override
	protected void initViews() {
		ChildInfo child = (ChildInfo) getIntent().getSerializableExtra("child");
		getIntent().putExtra("child_name", child.getChild_name());
		getIntent().putExtra("child_id", child.getChild_id());
		super.initViews();
	}
}
