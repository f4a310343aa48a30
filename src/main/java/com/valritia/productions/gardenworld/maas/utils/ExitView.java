/*
 * Builds a full-width popup for confirming logout from its layout. Both buttons go through one
 * wrapper that closes the popup and then calls the caller's listener.
 */
package com.valritia.productions.gardenworld.maas.utils;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.valritia.productions.gardenworld.maas.R;

/**
 * 退出登录确认框：退出(btn_exit)、取消(btn_cancel)。
 * 点击任一按钮先关闭弹框，再交给调用方的监听器。
 */
public class ExitView extends PopupWindow {

	/**
	 * The final true makes the popup focusable, so it receives key events such as Back.
	 */
	public ExitView(Activity context, final View.OnClickListener itemsOnClick) {
		super(LayoutInflater.from(context).inflate(R.layout.exit_dialog_from_settings, null),
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		View view = getContentView();
		// The popup is dismissed before the caller's listener runs, so the caller sees it already
		// closed and needs no dismiss call of its own.
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				itemsOnClick.onClick(v);
			}
		};
		view.findViewById(R.id.btn_exit).setOnClickListener(listener);
		view.findViewById(R.id.btn_cancel).setOnClickListener(listener);
		// A non-null background lets outside touches dismiss the popup on older platform versions.
		setBackgroundDrawable(new ColorDrawable(0x00000000));
		setOutsideTouchable(true);
	}
}
