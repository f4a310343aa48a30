/*
 * Opens the recipe menu screen. It sets the title, sizes the four menu icons and four left-side
 * icons relative to mScreenWidth, and sends its four click handlers to either FoodAddActivity or
 * FoodDetailActivity.
 */
package com.valritia.productions.gardenworld.maas.ui.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maas.R;
import com.valritia.productions.gardenworld.maas.ui.base.BaseActivity;

/**
 * 营养食谱
 */
public class FoodBookActivity extends BaseActivity {
	private TextView tvTitle;
	private ImageView imgZY;
	private ImageView imgPK;
	private ImageView imgCE;
	private ImageView imgCQZY;
	private ImageView imgLeft01;
	private ImageView imgLeft02;
	private ImageView imgLeft03;
	private ImageView imgLeft04;

	public FoodBookActivity() {
		super(R.layout.activity_food_book);
	}

	public void onBackBtn(View v) {
		this.finish();
	}

	@Override
	protected void initViews() {
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText("营养食谱");
		tvTitle.getPaint().setFakeBoldText(true);
		new LinearLayout.LayoutParams(mScreenWidth / 13, mScreenWidth / 13);
		
		imgPK = (ImageView) findViewById(R.id.imgCource);
		imgZY = (ImageView) findViewById(R.id.imgHomework);
		imgCQZY = (ImageView) findViewById(R.id.imgQueryHomework);
		imgCE = (ImageView) findViewById(R.id.imgCourseEdit);
		// One params object serves all four icons, each a square a tenth of the screen width; on a
		// 1080 px screen each is 108 by 108.
		android.widget.LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(mScreenWidth / 10,
				mScreenWidth / 10);
		imgPK.setLayoutParams(params);
		imgZY.setLayoutParams(params);
		imgCQZY.setLayoutParams(params);
		imgCE.setLayoutParams(params);

		imgLeft01 = (ImageView) findViewById(R.id.imgLeft01);
		imgLeft02 = (ImageView) findViewById(R.id.imgLeft02);
		imgLeft03 = (ImageView) findViewById(R.id.imgLeft03);
		imgLeft04 = (ImageView) findViewById(R.id.imgLeft04);

		// Left icons are a 35th of the width wide and a 30th high; at 1080 px that is 30 by 36.
		android.widget.LinearLayout.LayoutParams params0 = new LinearLayout.LayoutParams(mScreenWidth / 35,
				mScreenWidth / 30);
		imgLeft01.setLayoutParams(params0);
		imgLeft02.setLayoutParams(params0);
		imgLeft03.setLayoutParams(params0);
		imgLeft04.setLayoutParams(params0);
	}

	@Override
	protected void initEvents() {

	}

	/**
	 * 食谱编辑
	 * @param v
	 */
	public void foodEdit(View v) {
		// Opens the same add/edit screen as courseEdit.
		startActivity(FoodAddActivity.class);
	}

	/**
	 * 食谱详情
	 * @param v
	 */
	public void foodDetail(View v) {
		// Opens the same detail screen as queryHomework.
		startActivity(FoodDetailActivity.class);
	}

	/**
	 * 食谱查看
	 * @param v
	 */
	public void queryHomework(View v) {
		startActivity(FoodDetailActivity.class);
	}
	
	/**
	 * 食谱添加（编辑）
	 * @param v
	 */
	public void courseEdit(View v) {
		startActivity(FoodAddActivity.class);
	}

}
