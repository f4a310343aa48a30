/*
 * Shows the app version and a looping progress image, then, when the progress animation ends,
 * uploads collected logs and opens either the main or the login screen depending on the
 * application's login flag. The views are looked up in initActivity and used in initViews, so
 * initActivity must run first.
 */
package com.valritia.productions.gardenworld.maas.ui;

import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maas.R;
import com.valritia.productions.gardenworld.maas.log.LogCollector;
import com.valritia.productions.gardenworld.maas.ui.base.BaseActivity;

/**
 * 系统启动页
 */
public class SplashActivity extends BaseActivity {

	private TextView tvVersion;
	private ImageView ivProgress;

	public SplashActivity() {
		super(R.layout.activity_splash);
	}

	@Override
	protected void initActivity() {
		super.initActivity();
		// Both views are looked up here, not in initViews; initViews reads them and would hit null
		// fields if this had not run first.
		tvVersion = (TextView) findViewById(R.id.tvVersion);
		ivProgress = (ImageView) findViewById(R.id.ivProgress);
	}

	@Override
	protected void initViews() {
		tvVersion.setText(baseApplication.getVersionName());
		Animation progressAnim = AnimationUtils.loadAnimation(this,
				R.anim.loading_progress);
		progressAnim.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			// Navigation happens only when the animation finishes; finish() afterwards removes the
			// splash so Back cannot return to it.
			@Override
			public void onAnimationEnd(Animation animation) {
				LogCollector.upload(true);
				if (baseApplication.getIsLogin()) {
					SplashActivity.this.startActivity(MainActivity.class);
				} else {
					SplashActivity.this.startActivity(LoginActivity.class);
				}
				SplashActivity.this.finish();
			}
		});
		ivProgress.setAnimation(progressAnim);
	}

	@Override
	protected void initEvents() {
	}
}
