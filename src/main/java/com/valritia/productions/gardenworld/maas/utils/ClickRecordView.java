package com.valritia.productions.gardenworld.maas.utils;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;

import com.valritia.productions.gardenworld.maas.R;

/**
 * 已选视频的操作框：播放(btn_photo)、删除(btn_cameia)、取消(btn_cancel)。
 * 点击任一按钮先关闭弹框，再交给调用方的监听器。
 */
public class ClickRecordView extends PopupWindow {

	public ClickRecordView(Activity context, final View.OnClickListener itemsOnClick) {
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
		Button btnPlay = (Button) view.findViewById(R.id.btn_photo);
		Button btnDelete = (Button) view.findViewById(R.id.btn_cameia);
		btnPlay.setText("播放视频");
		btnDelete.setText("删除视频");
		btnPlay.setOnClickListener(listener);
		btnDelete.setOnClickListener(listener);
		view.findViewById(R.id.btn_cancel).setOnClickListener(listener);
		view.findViewById(R.id.btn_sound).setVisibility(View.GONE);
		setBackgroundDrawable(new ColorDrawable(0x00000000));
		setOutsideTouchable(true);
	}
}
