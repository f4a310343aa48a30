/*
 * Camera QR and barcode scanner. surfaceCreated opens the camera and asks for one preview frame.
 * Each frame is decoded on a new thread; a miss re-arms the one-shot callback, so at most one
 * frame is decoded at a time. A hit goes to handleResult, which either returns the text to the
 * caller or forwards it to ScanActivity depending on the "Library" extra. surfaceDestroyed
 * releases the camera and nulls the shared field that the decode loop checks.
 */
package com.valritia.productions.gardenworld.maas.ui.activity;

import android.content.Intent;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.valritia.productions.gardenworld.maas.R;
import com.valritia.productions.gardenworld.maas.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maas.utils.CommonTools;

/**
 * 扫一扫(zxing)：识别相机预览中的二维码/条形码。
 * 带 "Library"(1/2/3) 时把结果交给 ScanActivity("result", "ListScan")，否则 setResult 返回 "result"
 */
@SuppressWarnings("deprecation")
public class MipcaActivityCapture extends BaseActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {
	private Camera camera;
	/**
	 * One reader is reused for every frame and reset after each decode.
	 */
	private final MultiFormatReader reader = new MultiFormatReader();

	public MipcaActivityCapture() {
		super(R.layout.activity_capture);
	}

	@Override
	protected void initViews() {
		((TextView) findViewById(R.id.tvTitle)).setText("扫一扫");
		((SurfaceView) findViewById(R.id.preview_view)).getHolder().addCallback(this);
	}

	@Override
	protected void initEvents() {
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		try {
			camera = Camera.open();
			// Rotated 90° to show portrait; decode rotates the frame data the same way.
			camera.setDisplayOrientation(90);
			camera.setPreviewDisplay(holder);
			camera.startPreview();
			// One-shot, so the next frame arrives only after this one has been handled.
			camera.setOneShotPreviewCallback(this);
		} catch (Exception e) {
			// If the camera is missing or in use, the screen closes instead of showing a blank
			// preview.
			CommonTools.showShortToast(this, "无法打开相机");
			finish();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		if (camera != null) {
			// The callback is cleared first so no new frame is delivered while the camera shuts
			// down.
			camera.setOneShotPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	/** 在后台解码一帧预览，识别不到就等下一帧 */
	@Override
	public void onPreviewFrame(final byte[] data, Camera cam) {
		final Camera.Size size = cam.getParameters().getPreviewSize();
		new Thread() {
			@Override
			public void run() {
				final String result = decode(data, size.width, size.height);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (result != null) {
							handleResult(result);
						} else if (camera != null) {
							camera.setOneShotPreviewCallback(MipcaActivityCapture.this);
						}
					}
				});
			}
		}.start();
	}

	/** 预览帧(NV21)的亮度部分转成竖屏方向后交给 zxing */
	private String decode(byte[] data, int width, int height) {
		// Only the first width*height bytes of the frame are read: the Y plane holding brightness.
		byte[] rotated = new byte[width * height];
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				// Rotates 90° clockwise: pixel (x, y) goes to row x, column height-1-y. With width
				// 4 and height 2, (0,0) lands at index 1 and (3,1) lands at index 6.
				rotated[x * height + height - y - 1] = data[x + y * width];
			}
		}
		try {
			// Width and height are swapped here to match the rotated buffer.
			return reader.decode(new BinaryBitmap(new HybridBinarizer(new PlanarYUVLuminanceSource(
					rotated, height, width, 0, 0, height, width, false)))).getText();
		} catch (ReaderException e) {
			// "Nothing found" returns null, which makes the caller wait for another frame.
			return null;
		} finally {
			reader.reset();
		}
	}

	private void handleResult(String result) {
		// With no extra the default 0 returns the result to the caller; 1, 2 or 3 is passed on to
		// ScanActivity as "ListScan".
		int library = getIntent().getIntExtra("Library", 0);
		if (library == 0) {
			Intent data = new Intent();
			data.putExtra("result", result);
			setResult(RESULT_OK, data);
		} else {
			Intent intent = new Intent(this, ScanActivity.class);
			intent.putExtra("result", result);
			intent.putExtra("ListScan", library);
			startActivity(intent);
		}
		// The scanner closes on both paths, so it handles only one result.
		finish();
	}

	public void onBackBtn(View v) {
		finish();
	}
}
