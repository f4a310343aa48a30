/*
 * Modal loading dialog with a rotating icon and a message. The animation starts on every show and
 * is cleared when the dialog stops, and setText can change the message while the dialog is open.
 */
package com.valritia.productions.gardenworld.maas.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maas.R;

/**
 * 加载中对话框：旋转的图标 + 提示文字
 */
public class FlippingLoadingDialog extends Dialog {
	private ImageView mIvIcon;
	private TextView mHtvText;
	private Animation mAnimation;

	public FlippingLoadingDialog(Context context, String text) {
		super(context, R.style.dialog);
		setContentView(R.layout.common_flipping_loading_diloag);
		mIvIcon = (ImageView) findViewById(R.id.loadingdialog_fiv_icon);
		mHtvText = (TextView) findViewById(R.id.loadingdialog_htv_text);
		mAnimation = AnimationUtils.loadAnimation(context, R.anim.loading_progress);
		// The animation repeats until onStop clears it.
		mAnimation.setRepeatCount(Animation.INFINITE);
		// Outside touches do not close the dialog; the back key still can, since cancelable keeps
		// its default.
		setCanceledOnTouchOutside(false);
		setText(text);
	}

	public void setText(String text) {
		mHtvText.setText(text);
	}

	@Override
	public void show() {
		super.show();
		mIvIcon.startAnimation(mAnimation);
	}

	/** on the dialog's thread, also when dismiss() is called from another one (as Dialog allows) */
	@Override
	protected void onStop() {
		mIvIcon.clearAnimation();
	}
}
