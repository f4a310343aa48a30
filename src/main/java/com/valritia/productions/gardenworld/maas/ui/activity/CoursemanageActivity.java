/*
 * Course-management screen whose four icons lead to scheduling, assigning homework, checking
 * homework and editing courses. The layout id goes to BaseActivity through the constructor, and
 * initViews sizes icons from BaseActivity's mScreenWidth. The public methods taking a View match
 * the signature of layout onClick handlers, and each one opens another activity through
 * BaseActivity's startActivity.
 */
package com.valritia.productions.gardenworld.maas.ui.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maas.R;
import com.valritia.productions.gardenworld.maas.ui.base.BaseActivity;

public class CoursemanageActivity extends BaseActivity {
	private TextView tvTitle ;
	private ImageView imgPK ;
	private ImageView imgZY ;
	private ImageView imgCQZY ;
	private ImageView imgCE ;
	private ImageView imgLeft01 ;
	private ImageView imgLeft02 ;
	private ImageView imgLeft03 ;
	private ImageView imgLeft04 ;
	public CoursemanageActivity( ) {
		super(R.layout.activity_coursemanage);
	}
	public void scheduling(View view)
	{
		startActivity(LessonActivity.class);
	}
	public void ArrangementHomeword(View view)
	{
		startActivity(HomeWorkActivity.class);
	}
	public void queryHomework(View view)
	{
		startActivity(QueryHomeworkActivity.class);
	}
	public void courseEdit(View view)
	{
		startActivity(CourseEditActivity.class);
	}
	@Override
	protected void initViews() {
		tvTitle = (TextView)findViewById(R.id.tvTitle) ;
		// The title is fixed as "this week's courses", regardless of the data shown.
		tvTitle.setText("本周课程");
		tvTitle.getPaint().setFakeBoldText(true);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(mScreenWidth/13, mScreenWidth/13);
		imgPK = (ImageView)findViewById(R.id.imgCource);
		imgZY = (ImageView)findViewById(R.id.imgHomework);
		imgCQZY = (ImageView)findViewById(R.id.imgQueryHomework);
		imgCE = (ImageView)findViewById(R.id.imgCourseEdit);

		// Integer division makes a square; for example, a 1080-pixel width gives 108x108 icons.
		params = new LinearLayout.LayoutParams(mScreenWidth/10, mScreenWidth/10);
		imgPK.setLayoutParams(params);
		imgZY.setLayoutParams(params);
		imgCQZY.setLayoutParams(params);
		imgCE.setLayoutParams(params);

		imgLeft01 = (ImageView)findViewById(R.id.imgLeft01);
		imgLeft02 = (ImageView)findViewById(R.id.imgLeft02);
		imgLeft03 = (ImageView)findViewById(R.id.imgLeft03);
		imgLeft04 = (ImageView)findViewById(R.id.imgLeft04);
		// The 35 and 30 divisors make the triangles slightly taller than wide; 1080 gives 30x36,
		// since 1080/35 truncates to 30.
		params = new LinearLayout.LayoutParams(mScreenWidth/35, mScreenWidth/30);//小三角形属性
		imgLeft01.setLayoutParams(params);
		imgLeft02.setLayoutParams(params);
		imgLeft03.setLayoutParams(params);
		imgLeft04.setLayoutParams(params);
	}

	@Override
	protected void initEvents() {
		
	}
	
	/**
	 * Finishing returns to whichever activity lies beneath this one in the back stack.
	 */
	public void onBackBtn(View v)
	{
		finish() ;
	}

}
