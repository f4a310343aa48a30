/*
 * An ImageView positioned by its own Matrix: one finger pans the image, and two fingers more than
 * 10 pixels apart scale it about their midpoint. Each gesture snapshots the matrix into
 * savedMatrix, and every move rebuilds the matrix from that snapshot instead of accumulating
 * deltas. setImageBitmap resets the matrix and centres the bitmap in screen_W by screen_H when
 * those are set, otherwise in the view's current size.
 */
package com.valritia.productions.gardenworld.maas.ui.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * 可单指拖动、双指缩放的图片
 */
public class DragImageView extends ImageView {
	private static final int NONE = 0, DRAG = 1, ZOOM = 2;
	private Activity mActivity;
	/** 可用区域的宽高 */
	private int screen_W, screen_H;
	private final Matrix matrix = new Matrix();
	private final Matrix savedMatrix = new Matrix();
	private float startX, startY, midX, midY, oldDist;
	private int mode = NONE;

	public DragImageView(Context context) {
		this(context, null);
	}

	public DragImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Without the MATRIX scale type, setImageMatrix would not affect how the drawable is
		// drawn.
		setScaleType(ScaleType.MATRIX);
	}

	public void setmActivity(Activity activity) {
		mActivity = activity;
	}

	public void setScreen_W(int screen_W) {
		this.screen_W = screen_W;
	}

	public void setScreen_H(int screen_H) {
		this.screen_H = screen_H;
	}

	/** 图片居中显示在可用区域内 */
	@Override
	public void setImageBitmap(Bitmap bm) {
		super.setImageBitmap(bm);
		matrix.reset();
		if (bm != null) {
			int w = screen_W > 0 ? screen_W : getWidth();
			int h = screen_H > 0 ? screen_H : getHeight();
			// Only the vertical offset is clamped at 0, so a tall image starts at the top while a
			// wide one can shift left. For example, an area 1080 wide and a bitmap 1200 wide give
			// -60.
			matrix.postTranslate((w - bm.getWidth()) / 2f, Math.max(0, (h - bm.getHeight()) / 2f));
		}
		setImageMatrix(matrix);
	}

	private float spacing(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			savedMatrix.set(matrix);
			startX = event.getX();
			startY = event.getY();
			mode = DRAG;
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			oldDist = spacing(event);
			// Pinches with fingers closer than 10 pixels are ignored, keeping oldDist from being a
			// tiny divisor in the scale.
			if (oldDist > 10f) {
				savedMatrix.set(matrix);
				midX = (event.getX(0) + event.getX(1)) / 2;
				midY = (event.getY(0) + event.getY(1)) / 2;
				mode = ZOOM;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (mode == DRAG) {
				matrix.set(savedMatrix);
				matrix.postTranslate(event.getX() - startX, event.getY() - startY);
			} else if (mode == ZOOM && event.getPointerCount() > 1) {
				float scale = spacing(event) / oldDist;
				matrix.set(savedMatrix);
				matrix.postScale(scale, scale, midX, midY);
			}
			setImageMatrix(matrix);
			break;
		default:
			// Up, pointer-up, cancel and any other action end the gesture, so later moves do
			// nothing until a new down event.
			mode = NONE;
			break;
		}
		// Consuming every event keeps the rest of the gesture stream coming to this view.
		return true;
	}
}
