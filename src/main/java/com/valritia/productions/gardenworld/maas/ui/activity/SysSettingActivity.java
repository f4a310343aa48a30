/*
 * Shows the system settings screen from the layout passed to BaseActivity. Confirming only shows a
 * success toast and stores nothing. The back handler asks AppManager to remove this activity.
 */
package com.valritia.productions.gardenworld.maas.ui.activity;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.valritia.productions.gardenworld.maas.AppManager;
import com.valritia.productions.gardenworld.maas.R;
import com.valritia.productions.gardenworld.maas.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maas.utils.CommonTools;

/*
 * 系统设置
 */
@SuppressWarnings({ "deprecation", "unused" })
public class SysSettingActivity extends BaseActivity {

	private Button btnOk;
	private ImageView imageView;
	
	public SysSettingActivity() {
		// The layout id is handed to BaseActivity. The mScreenWidth and mScreenHeight fields used
		// in initViews are inherited rather than declared here.
		super(R.layout.activity_syssetting);
	}
	public void onConfirm(final View v) {
		CommonTools.showShortToast(this, "系统设置保存成功");
	}

	public void onBackBtn(final View v) {
		AppManager.getInstance().killActivity(this);
	}

	@Override
	protected void initViews() {
		btnOk = (Button) findViewById(R.id.btnOk);
		imageView = (ImageView) findViewById(R.id.imageView1);
		// Integer division gives a square side of one thirteenth of the screen width, so a
		// 1080-pixel-wide screen gives 83 by 83.
		LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(this.mScreenWidth / 13, this.mScreenWidth / 13);
		
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(this.mScreenWidth, this.mScreenHeight / 13);
	}

	@Override
	protected void initEvents() {

	}

}
