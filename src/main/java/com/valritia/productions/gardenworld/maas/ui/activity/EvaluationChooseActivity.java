/*
 * Shows a menu screen with two entries: one opens DailyEvaluationEditChildActivity and the other
 * opens DailyEvaluationChildListActivity. initViews sets the title and the entry labels, and sizes
 * the icons from mScreenWidth, which comes from the base class. Navigation happens in the public
 * methods phoneTeacher and phoneParent, which take a View argument. The back handler closes the
 * screen through AppManager.
 */
package com.valritia.productions.gardenworld.maas.ui.activity;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maas.AppManager;
import com.valritia.productions.gardenworld.maas.R;
import com.valritia.productions.gardenworld.maas.ui.base.BaseActivity;

/**
 * 用户（教师或家长）点评
 */
public class EvaluationChooseActivity extends BaseActivity {

	private TextView tvTitle;
	private TextView tvTeacher;
	private TextView tvParent;
	private ImageView imgAtdaily;
	private ImageView imgAtmonth;
	private ImageView imgLeft01;
	private ImageView imgLeft02;
	
	public EvaluationChooseActivity() {
		super(R.layout.activity_evaluation_choose);
	}

	
	@Override
	protected void initViews() {
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setVisibility(View.VISIBLE);
		tvTitle.setText("宝宝一天");
		tvTeacher=(TextView)findViewById(R.id.tvTeacher);
		tvParent=(TextView)findViewById(R.id.tvParent);
		
		
		
		tvTitle.getPaint().setFakeBoldText(true);
		
		imgAtdaily=(ImageView)findViewById(R.id.imgAtdaily);
		imgAtmonth=(ImageView)findViewById(R.id.imgAtmonth);
		// The daily and month icons share one square params object that is a tenth of the screen
		// width, for example 108 px on a 1080 px wide screen.
		ViewGroup.LayoutParams params = new LinearLayout.LayoutParams(mScreenWidth/10, mScreenWidth/10);
		imgAtdaily.setLayoutParams(params);
		imgAtmonth.setLayoutParams(params);
		
		imgLeft01=(ImageView)findViewById(R.id.imgLeft01);
		imgLeft02=(ImageView)findViewById(R.id.imgLeft02);
		
		
		// The small left icons get width/35 by width/30. On a 1080 px screen, integer division
		// gives 30 by 36 px.
		ViewGroup.LayoutParams params0 = new LinearLayout.LayoutParams(mScreenWidth/35, mScreenWidth/30);
		imgLeft01.setLayoutParams(params0);
		imgLeft02.setLayoutParams(params0);
		
		tvTeacher.setText("老师点评");
		tvParent.setText("点评查看");
	}
	
	@Override
	protected void initEvents() {

	}
	/**
	 * 点评查看
	 * @param v
	 */
	public void phoneParent(View v){
		Intent searchIntent = new Intent();
		searchIntent.setClass(this, DailyEvaluationChildListActivity.class);
		startActivity(searchIntent);
	}
	
	/**
	 * 老师点评
	 * @param v
	 */
	public void phoneTeacher(View v){
		
		Intent intent = new Intent(this, DailyEvaluationEditChildActivity.class);
		startActivity(intent);
	}

	public void onBackBtn(View v) {
		// Unlike the back handler in DrawLibraryOtherActivity, this one closes the screen through
		// AppManager instead of calling finish().
		AppManager.getInstance().killActivity(this);

	}

}
