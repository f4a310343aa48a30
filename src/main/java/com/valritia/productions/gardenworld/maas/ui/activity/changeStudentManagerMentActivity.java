/*
 * Edit-student screen built on the add-student screen. It supplies its own layout and fills the
 * shared form fields from the "StudentManagerChild" extra. It loads the student's round avatar and
 * lists the parents held in StudentManagerMentActivity.family. Saving runs through the inherited
 * check-and-save flow, which calls the overridden buildItem to produce an update for the existing
 * record rather than a new one.
 */
package com.valritia.productions.gardenworld.maas.ui.activity;

import android.widget.ImageView;
import android.widget.ListView;

import com.squareup.picasso.Picasso;
import com.valritia.productions.gardenworld.maas.R;
import com.valritia.productions.gardenworld.maas.common.BindItem;
import com.valritia.productions.gardenworld.maas.common.StatusType;
import com.valritia.productions.gardenworld.maas.config.PssUrlConstants;
import com.valritia.productions.gardenworld.maas.entity.StudentManagerChild;
import com.valritia.productions.gardenworld.maas.entity.StudentManagerFamily;
import com.valritia.productions.gardenworld.maas.ui.adapter.CircleTransform;
import com.valritia.productions.gardenworld.maas.ui.adapter.CommonAdapter;
import com.valritia.productions.gardenworld.maas.ui.adapter.ViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * 修改学生信息(StudentManagerChild)，下方列出 StudentManagerMentActivity.family 中的家长
 */
public class changeStudentManagerMentActivity extends AddStudentManagerMentActivity {
	private StudentManagerChild child;

	public changeStudentManagerMentActivity() {
		super(R.layout.activity_changestudentmanagerment);
	}

	@Override
	protected void initViews() {
		// super.initViews() binds the shared fields first; the title it sets is then replaced.
		super.initViews();
		tvTitle.setText("学生信息");
		child = (StudentManagerChild) getIntent().getSerializableExtra("StudentManagerChild");
		// The same drawable covers both loading and failure, and CircleTransform crops the loaded
		// image to a circle.
		Picasso.with(this).load(PssUrlConstants.DOWNLOAD_IMG + child.getChild_img()).transform(new CircleTransform())
				.placeholder(R.drawable.name).error(R.drawable.name).into((ImageView) findViewById(R.id.im_Head));
		edName.setText(child.getChild_name());
		edBirthday.setText(child.getChild_birthday());
		// Only "1" means male; any other value, including null, checks the female button.
		rbMale.setChecked("1".equals(child.getChild_sex()));
		rbFemale.setChecked(!"1".equals(child.getChild_sex()));
		// Read from the list screen's static field; when it is null, an empty list is shown
		// instead.
		List<StudentManagerFamily> family = StudentManagerMentActivity.family;
		((ListView) findViewById(R.id.listview)).setAdapter(new CommonAdapter<StudentManagerFamily>(this,
				family == null ? new ArrayList<StudentManagerFamily>() : family, R.layout.item_changestudentmanagerment) {
			@Override
			public void convert(ViewHolder holder, StudentManagerFamily t) {
				holder.setText(R.id.fmname, t.getFm_name());
				holder.setText(R.id.relation, t.getCf_relationship_name());
				holder.setText(R.id.phone, t.getCf_telephone());
			}
		});
	}

	@Override
	protected BindItem buildItem() {
		BindItem item = new BindItem();
		// Keeps the existing id, so the save updates this student instead of adding a new one.
		item.put("child_id", child.getChild_id());
		putForm(item);
		// Only the form fields and id are sent, with no class or state fields, so the record's
		// class and state are left alone.
		item.setStatus(StatusType.Modify);
		return item;
	}
}
