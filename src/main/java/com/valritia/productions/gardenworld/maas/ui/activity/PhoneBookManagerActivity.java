/*
 * Shows a contacts menu with a title and two labelled entries, sizing its icons from mScreenWidth,
 * and opens the parent or teacher contacts screen or closes itself when its View callbacks run.
 * The layout goes to the base class constructor, and initViews looks up and configures the views.
 */
package com.valritia.productions.gardenworld.maas.ui.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maas.R;
import com.valritia.productions.gardenworld.maas.ui.base.BaseActivity;

/**
 * 通讯录管理
 */
public class PhoneBookManagerActivity extends BaseActivity {

	private TextView tvTeacher,tvParent,tvTitle;
	private ImageView imgAtdaily,imgAtmonth;
	private ImageView imgLeft01,imgLeft02;
	
	/**
	 * Passes the layout resource to the base class; every id looked up in initViews must exist in
	 * it, or the calls on the null results fail.
	 */
	public PhoneBookManagerActivity() {
		super(R.layout.activity_phonebookmanager);
	}

	@Override
	protected void initViews() {
		tvTeacher = (TextView) findViewById(R.id.tvTeacher);
		tvParent = (TextView) findViewById(R.id.tvParent);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.getPaint().setFakeBoldText(true);
		imgAtdaily = (ImageView) findViewById(R.id.imgAtdaily);
		imgAtmonth = (ImageView) findViewById(R.id.imgAtmonth);
		// Both icons share one square size of a tenth of the screen width, e.g. 1080 gives 108 by
		// 108.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(mScreenWidth/10, mScreenWidth/10);
		imgAtdaily.setLayoutParams(params);
		imgAtmonth.setLayoutParams(params);
		imgLeft01 = (ImageView) findViewById(R.id.imgLeft01);
		imgLeft02 = (ImageView) findViewById(R.id.imgLeft02);
		// Integer division gives a narrow, taller box: width 1080 gives 30 wide (1080/35
		// truncated) by 36 high.
		LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(mScreenWidth/35, mScreenWidth/30);
		imgLeft01.setLayoutParams(params1);
		imgLeft02.setLayoutParams(params1);
		tvTitle.setText("通讯录");
		tvTeacher.setText("老师通讯录");
		tvParent.setText("家长通讯录");
	}

	@Override
	protected void initEvents() {
		
	}
	
	/**
	 * Opens PhoneBookActivity; the View argument is not used.
	 */
	public void phoneParent(View v){
		Intent intent=new Intent(PhoneBookManagerActivity.this,PhoneBookActivity.class);
		startActivity(intent);
	}
	
	/**
	 * Opens PhoneBookTActivity for the teacher list.
	 */
	public void phoneTeacher(View v){
		Intent intent=new Intent(PhoneBookManagerActivity.this,PhoneBookTActivity.class);
		startActivity(intent);
	}
	
	public void onBackBtn(View v){
		finish();
	}
}
