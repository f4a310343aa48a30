/*
 * Opens the camera, picks a video size from its preview sizes, and hands the camera to a
 * MediaRecorder. The recorder writes H.264/AAC MP4 to a fixed file while previewing on the
 * SurfaceView. Each startRecording must be followed by stopRecording or release, which free the
 * recorder first and then the camera.
 */
package com.valritia.productions.gardenworld.maas.utils;

import android.hardware.Camera;
import android.media.MediaRecorder;
import android.view.SurfaceView;

import com.valritia.productions.gardenworld.maas.config.Constants;

import java.io.File;
import java.io.IOException;

/**
 * 用后置摄像头录制视频到 Constants.RECORDPATH/record.mp4，预览显示在 SurfaceView 上
 */
public class MovieRecorder {

	public boolean isRecording;
	private MediaRecorder recorder;
	private Camera camera;

	/** width/height 为屏幕尺寸，取不超过屏幕长边的最大预览尺寸作为视频尺寸 */
	public void startRecording(SurfaceView surfaceView, int width, int height) throws IOException {
		new File(Constants.RECORDPATH).mkdirs();
		camera = Camera.open();
		Camera.Size size = null;
		for (Camera.Size s : camera.getParameters().getSupportedPreviewSizes()) {
			// Keeps the widest size no wider than the screen's long side. On a 1080x1920 screen,
			// both 1920x1080 and 1280x720 fit, and 1920 wins. If none fits, size stays null.
			if (s.width <= Math.max(width, height) && (size == null || s.width > size.width)) {
				size = s;
			}
		}
		camera.setDisplayOrientation(90);
		// The camera must be unlocked before MediaRecorder can take it over.
		camera.unlock();
		recorder = new MediaRecorder();
		recorder.setCamera(camera);
		// MediaRecorder needs sources, then output format, then encoders and size, in this order.
		// A different order throws IllegalStateException.
		recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
		recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
		recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
		recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
		// With no fitting size, the recorder's default video size is used.
		if (size != null) {
			recorder.setVideoSize(size.width, size.height);
		}
		// Tags the file as rotated 90 degrees, matching the portrait preview orientation set
		// above.
		recorder.setOrientationHint(90);
		recorder.setPreviewDisplay(surfaceView.getHolder().getSurface());
		recorder.setOutputFile(Constants.RECORDPATH + "/record.mp4");
		recorder.prepare();
		recorder.start();
	}

	public void stopRecording() {
		if (recorder != null) {
			try {
				// stop() throws if no valid data was recorded; the finally block still releases
				// both objects.
				recorder.stop();
			} finally {
				release();
			}
		}
	}

	public void release() {
		if (recorder != null) {
			recorder.release();
			recorder = null;
		}
		if (camera != null) {
			// Relocking undoes the unlock from startRecording before the camera is released.
			camera.lock();
			camera.release();
			camera = null;
		}
	}
}
