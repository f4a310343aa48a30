/*
 * Attendance menu screen: each public View handler opens one screen (AttDayChildActivity,
 * MonthAttendanceActivity, AttendanceFindleaveActivity or StudentLeave), and initViews sets the
 * title and sizes the icons from mScreenWidth.
 */
package com.valritia.productions.gardenworld.maas.ui.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maas.R;
import com.valritia.productions.gardenworld.maas.ui.base.BaseActivity;

public class AttendanceActivity extends BaseActivity {

    private ImageView imgAtdaily, imgAtmonth, imgAtfindleave, studentleave;
    private ImageView imgLeft01, imgLeft02, imgLeft03, imgLeft04;

    private TextView tvTitle;

    public AttendanceActivity() {
        super(R.layout.activity_attendance);
    }

    public void attDialy(View v) {
        startActivity(AttDayChildActivity.class);
    }

    public void attMonth(View v) {
        startActivity(MonthAttendanceActivity.class);
    }

    public void attFindleave(View v) {
        startActivity(AttendanceFindleaveActivity.class);
    }
    
    /**
     * Builds the Intent itself, while the other handlers pass only the target class to
     * startActivity.
     */
    public void studentleave(View v) {// 请假功能
        Intent intent=new Intent(this, StudentLeave.class);
    	startActivity(intent);
    }

    @Override
    protected void initViews() {
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvTitle.setText("宝宝考勤管理");
        // The title is drawn bold through the paint's fake-bold flag.
        tvTitle.getPaint().setFakeBoldText(true);


        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(mScreenWidth / 13, mScreenWidth / 13);


        imgAtdaily = (ImageView) findViewById(R.id.imgAtdaily);
        imgAtmonth = (ImageView) findViewById(R.id.imgAtmonth);
        imgAtfindleave = (ImageView) findViewById(R.id.imgAtfindleave);
        studentleave = (ImageView) findViewById(R.id.studentleave);
        // Menu icons are square at a tenth of the screen width, e.g. 108 by 108 pixels on a
        // 1080-pixel-wide screen.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(mScreenWidth / 10, mScreenWidth / 10);
        imgAtdaily.setLayoutParams(params);
        imgAtmonth.setLayoutParams(params);
        imgAtfindleave.setLayoutParams(params);
        studentleave.setLayoutParams(params);
        imgLeft01 = (ImageView) findViewById(R.id.imgLeft01);
        imgLeft02 = (ImageView) findViewById(R.id.imgLeft02);
        imgLeft03 = (ImageView) findViewById(R.id.imgLeft03);
        imgLeft04 = (ImageView) findViewById(R.id.imgLeft04);
        // The small left images are slightly taller than wide: on a 1080-pixel width, 1080/35 = 30
        // after integer division and 1080/30 = 36.
        LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(mScreenWidth / 35, mScreenWidth / 30);
        imgLeft01.setLayoutParams(params1);
        imgLeft02.setLayoutParams(params1);
        imgLeft03.setLayoutParams(params1);
        imgLeft04.setLayoutParams(params1);
    }

    @Override
    protected void initEvents() {
    }

    public void onBackBtn(View v) {
        finish();
    }

}
