/*
 * Menu screen for choosing who receives a school notification: teachers, parents or the principal.
 * Each choice opens SelecteNotificePersonActivity with a "flag" extra of "teacher", "child" or
 * "leader". initViews only finds the views, sizes the icons relative to the screen width and sets
 * the labels.
 */
package com.valritia.productions.gardenworld.maas.ui.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maas.R;
import com.valritia.productions.gardenworld.maas.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maas.utils.CommonTools;

/**
 * 园所端发送消息
 */
public class ManagerSendMsgActivity extends BaseActivity {
	private TextView tvTitle;
	private ImageView imgLeft01, imgLeft02, imgLeft03, imgAtdaily, imgAtmonth,
			ivLeader;
	private TextView tvTeacher, tvParent, tvLeader;

	public ManagerSendMsgActivity() {
		super(R.layout.activity_managersendmsg);
	}

	/** 选择家长 **/
	public void phoneParent(View v) {
		// The parents path needs at least one grade class in the application; a null or empty list
		// shows a toast and opens nothing, while the teacher and leader paths have no such check.
		if (baseApplication.getGradeClassList() == null
				|| baseApplication.getGradeClassList().size() == 0) {
			CommonTools.showShortToast(ManagerSendMsgActivity.this, "没有班级");
			return;
		}
		Intent intent = new Intent(ManagerSendMsgActivity.this,
				SelecteNotificePersonActivity.class);
		// Parents are requested with the value "child", not "parent".
		intent.putExtra("flag", "child");
		startActivity(intent);
	}

	/** 选择老师 **/
	public void phoneTeacher(View v) {
		Intent intent = new Intent(ManagerSendMsgActivity.this,
				SelecteNotificePersonActivity.class);
		intent.putExtra("flag", "teacher");
		startActivity(intent);
	}

	public void onLeader(View v) {
		Intent intent = new Intent(ManagerSendMsgActivity.this,
				SelecteNotificePersonActivity.class);
		intent.putExtra("flag", "leader");
		startActivity(intent);
	}

	@Override
	protected void initViews() {
		tvTeacher = (TextView) findViewById(R.id.tvTeacher);
		tvParent = (TextView) findViewById(R.id.tvParent);
		tvLeader = (TextView) findViewById(R.id.tvLeader);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.getPaint().setFakeBoldText(true);
		imgAtdaily = (ImageView) findViewById(R.id.imgAtdaily);
		imgAtmonth = (ImageView) findViewById(R.id.imgAtmonth);
		ivLeader = (ImageView) findViewById(R.id.ivLeader);
		// Icons are square at a tenth of the screen width, e.g. 1080 px wide gives 108 by 108; one
		// LayoutParams object is shared by all three views.
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(mScreenWidth / 10,
				mScreenWidth / 10);
		imgAtdaily.setLayoutParams(layoutParams);
		imgAtmonth.setLayoutParams(layoutParams);
		ivLeader.setLayoutParams(layoutParams);
		imgLeft01 = (ImageView) findViewById(R.id.imgLeft01);
		imgLeft02 = (ImageView) findViewById(R.id.imgLeft02);
		imgLeft03 = (ImageView) findViewById(R.id.imgLeft03);
		// Arrow images are 1/35 of the width wide and 1/30 tall; with integer division 1080 px
		// gives 30 by 36.
		LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(mScreenWidth / 35,
				mScreenWidth / 30);
		imgLeft01.setLayoutParams(layoutParams1);
		imgLeft02.setLayoutParams(layoutParams1);
		imgLeft03.setLayoutParams(layoutParams1);
		tvTitle.setText("校园通知");
		tvTeacher.setText("通知老师");
		tvParent.setText("通知家长");
		tvLeader.setText("通知园长");
	}

	@Override
	protected void initEvents() {
	}

	public void onBackBtn(View v) {
		finish();
	}
}
