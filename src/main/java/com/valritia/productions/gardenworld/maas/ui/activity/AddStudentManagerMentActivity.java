/*
 * Add-student screen. On OK it checks that a name was entered, builds a BindItem through buildItem
 * and putForm, and saves it to the doc_child table in a background task. On success it returns
 * RESULT_OK and closes. Subclasses reuse this flow by passing their own layout to the protected
 * constructor and overriding buildItem, while initEvents and save stay shared.
 */
package com.valritia.productions.gardenworld.maas.ui.activity;

import android.os.AsyncTask;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maas.R;
import com.valritia.productions.gardenworld.maas.common.BindItem;
import com.valritia.productions.gardenworld.maas.common.StatusType;
import com.valritia.productions.gardenworld.maas.common.Webservice;
import com.valritia.productions.gardenworld.maas.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maas.utils.CommonTools;
import com.valritia.productions.gardenworld.maas.utils.StringUtils;

import java.util.Map;
import java.util.UUID;

/**
 * 新增学生：姓名、性别、生日，加入当前班级(doc_child)
 */
public class AddStudentManagerMentActivity extends BaseActivity {
	protected TextView tvTitle;
	protected EditText edName, edBirthday;
	protected RadioButton rbMale, rbFemale;

	public AddStudentManagerMentActivity() {
		this(R.layout.activity_addstudentmanagerment);
	}

	/**
	 * Lets a subclass supply a different layout; that layout must contain the same view ids that
	 * initViews looks up.
	 */
	protected AddStudentManagerMentActivity(int layoutResId) {
		super(layoutResId);
	}

	@Override
	protected void initViews() {
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		edName = (EditText) findViewById(R.id.ed_name);
		edBirthday = (EditText) findViewById(R.id.date);
		rbMale = (RadioButton) findViewById(R.id.sex_m);
		rbFemale = (RadioButton) findViewById(R.id.sex_w);
		tvTitle.setText("新增学生");
	}

	@Override
	protected void initEvents() {
		findViewById(R.id.btnOk).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Whitespace-only names count as empty; gender and birthday are not checked.
				if (StringUtils.isEmpty(edName.getText().toString().trim())) {
					CommonTools.showShortToast(AddStudentManagerMentActivity.this, "请输入学生姓名");
				} else {
					save(buildItem());
				}
			}
		});
	}

	/** 要保存的学生记录 */
	protected BindItem buildItem() {
		BindItem item = new BindItem();
		// A fresh random UUID is the new student's key, so every save inserts a new record.
		item.put("child_id", UUID.randomUUID().toString());
		// Class id and name come from the application's current class, which must be set before
		// this screen is used.
		item.put("gc_id", baseApplication.getGradeClass().getGcId());
		item.put("gc_name", baseApplication.getGradeClass().getGcName());
		item.put("child_state", "1");
		putForm(item);
		item.setStatus(StatusType.New);
		return item;
	}

	protected void putForm(BindItem item) {
		item.put("child_name", edName.getText().toString().trim());
		// Stored as "1" for male and "0" otherwise, so a form with neither button checked saves as
		// "0".
		item.put("child_sex", rbMale.isChecked() ? "1" : "0");
		item.put("child_birthday", edBirthday.getText().toString().trim());
	}

	/**
	 * item is built on the UI thread before the task starts, so the background thread never reads
	 * the views.
	 */
	private void save(final BindItem item) {
		showLoadingDialog();
		putAsyncTask(new AsyncTask<Map<String, Object>, Integer, Boolean>() {
			@Override
			protected Boolean doInBackground(Map<String, Object>... params) {
				try {
					Webservice.SaveData("doc_child", item);
					return true;
				} catch (Exception e) {
					return false;
				}
			}

			@Override
			protected void onPostExecute(Boolean result) {
				dismissLoadingDialog();
				if (result) {
					CommonTools.showShortToast(AddStudentManagerMentActivity.this, "保存成功");
					// Set before finish() so the caller's onActivityResult sees RESULT_OK and can
					// refresh.
					setResult(RESULT_OK);
					finish();
				} else {
					CommonTools.showShortToast(AddStudentManagerMentActivity.this, "保存失败");
				}
			}
		}, null);
	}

	public void onBackBtn(View v) {
		finish();
	}
}
