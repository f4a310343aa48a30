/*
 * Builds the audio-recording popup and loads an icon bitmap for each button state. The popup's
 * controls and icons are published through static fields, which the caller reads to swap icons and
 * prompts as recording proceeds. All five clickable controls share the caller's listener, so the
 * caller tells them apart by view id. Each construction decodes fresh bitmaps and overwrites the
 * statics, so the fields refer to the most recently built popup.
 */
package com.valritia.productions.gardenworld.maas.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maas.R;

/**
 * 录音弹框。界面状态由调用方通过静态控件切换，录音/播放也由调用方完成(common.AudioManager、MediaPlayer)：
 * imgSave 开始/结束录音，imgPlayering 播放，imgDel 删除，layOk 中的 btnConfirm/btnCancel 确认或放弃。
 * bip* 为各按钮可用(bipXxx)与不可用(bipUnXxx)时的图标。
 * 弹框不获取焦点，点击外部与返回键由调用方的 onTouchEvent/onKeyDown 处理。
 */
public class RecorderView extends PopupWindow {

	/**
	 * These are static so the caller can reach them without a reference to the popup instance;
	 * constructing a new popup replaces them.
	 */
	public static TextView tvPrompt;
	public static ImageView imgPlayering, imgSave, imgDel;
	public static View layOk;
	public static Bitmap bipPlayer, bipUnPlayer, bipDel, bipUnDel, bipSave, bipUnSave;

	/** @param isExistAudio 是否已有录音(有则可播放、删除，不可再录) */
	public RecorderView(Activity context, View.OnClickListener itemsOnClick, boolean isExistAudio) {
		super(LayoutInflater.from(context).inflate(R.layout.item_dialog_audiorecorder, null),
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		View view = getContentView();
		bipPlayer = BitmapFactory.decodeResource(context.getResources(), R.drawable.recordering);
		bipUnPlayer = BitmapFactory.decodeResource(context.getResources(), R.drawable.unrecordering);
		bipDel = BitmapFactory.decodeResource(context.getResources(), R.drawable.recorderdel);
		bipUnDel = BitmapFactory.decodeResource(context.getResources(), R.drawable.unrecorderdel);
		bipSave = BitmapFactory.decodeResource(context.getResources(), R.drawable.recording);
		// The disabled record icon is made by graying the enabled one, not loaded from a resource.
		bipUnSave = gray(bipSave);
		tvPrompt = (TextView) view.findViewById(R.id.tvPrompt);
		imgPlayering = (ImageView) view.findViewById(R.id.imgPlayering);
		imgSave = (ImageView) view.findViewById(R.id.imgSave);
		imgDel = (ImageView) view.findViewById(R.id.imgDel);
		layOk = view.findViewById(R.id.layOk);
		// The same listener goes on every control, so the caller's onClick must switch on the view
		// id.
		imgPlayering.setOnClickListener(itemsOnClick);
		imgSave.setOnClickListener(itemsOnClick);
		imgDel.setOnClickListener(itemsOnClick);
		view.findViewById(R.id.btnConfirm).setOnClickListener(itemsOnClick);
		view.findViewById(R.id.btnCancel).setOnClickListener(itemsOnClick);
		// With an existing recording, play and delete start enabled and record starts disabled;
		// without one, it is the reverse.
		tvPrompt.setText(isExistAudio ? "点击播放录音" : "点击录音");
		imgPlayering.setImageBitmap(isExistAudio ? bipPlayer : bipUnPlayer);
		imgDel.setImageBitmap(isExistAudio ? bipDel : bipUnDel);
		imgSave.setImageBitmap(isExistAudio ? bipUnSave : bipSave);
		// Confirm and cancel start hidden and appear only when the caller shows layOk.
		layOk.setVisibility(View.GONE);
	}

	/** 灰色(不可用)图标 */
	private static Bitmap gray(Bitmap source) {
		// ARGB_8888 keeps the source's alpha, so transparent areas stay transparent after graying.
		Bitmap result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
		ColorMatrix matrix = new ColorMatrix();
		// Saturation 0 maps each pixel to its luminance, so pure red (255,0,0) becomes about
		// (54,54,54).
		matrix.setSaturation(0);
		Paint paint = new Paint();
		paint.setColorFilter(new ColorMatrixColorFilter(matrix));
		new Canvas(result).drawBitmap(source, 0, 0, paint);
		return result;
	}
}
