/*
 * Reuses the add-choice popup layout and relabels two of its buttons so they act on a video that
 * is already selected.
 */
package com.valritia.productions.gardenworld.maas.utils;

import android.app.Activity;
import android.view.View;
import android.widget.Button;

import com.valritia.productions.gardenworld.maas.R;

/**
 * 已选视频的操作框：播放(btn_photo)、删除(btn_cameia)、取消(btn_cancel)。
 * 与添加选择框同一布局，不显示录音按钮；点击任一按钮先关闭弹框，再交给调用方的监听器。
 */
public class ClickRecordView extends AddCircleImageView {

	/**
	 * The false flag goes to the parent constructor, which decides what it hides.
	 */
	public ClickRecordView(Activity context, View.OnClickListener itemsOnClick) {
		super(context, itemsOnClick, false);
		((Button) getContentView().findViewById(R.id.btn_photo)).setText("播放视频");
		((Button) getContentView().findViewById(R.id.btn_cameia)).setText("删除视频");
	}
}
