/*
 * Popup over one inflated layout whose four buttons share a single wrapper listener. The caller's
 * listener receives the clicked view and tells the choices apart by its id. The popup is created
 * focusable, so it receives key events such as back while shown.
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
 * 底部弹出的添加选择框：相册(btn_photo)、拍照(btn_cameia)、录音(btn_sound)、取消(btn_cancel)。
 * 点击任一按钮先关闭弹框，再交给调用方的监听器。
 */
public class AddCircleImageView extends PopupWindow {

	/** @param showSound 是否显示录音按钮 */
	public AddCircleImageView(Activity context, final View.OnClickListener itemsOnClick, boolean showSound) {
		super(LayoutInflater.from(context).inflate(R.layout.add_circle_image_setting, null),
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		View view = getContentView();
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				itemsOnClick.onClick(v);
			}
		};
		view.findViewById(R.id.btn_photo).setOnClickListener(listener);
		view.findViewById(R.id.btn_cameia).setOnClickListener(listener);
		view.findViewById(R.id.btn_sound).setOnClickListener(listener);
		view.findViewById(R.id.btn_cancel).setOnClickListener(listener);
		// GONE also removes the button's space from the layout.
		view.findViewById(R.id.btn_sound).setVisibility(showSound ? View.VISIBLE : View.GONE);
		// The background is transparent so that only the inflated layout shows. Together with
		// setOutsideTouchable, it lets a touch outside close the popup.
		setBackgroundDrawable(new ColorDrawable(0x00000000));
		setOutsideTouchable(true);
	}
}
