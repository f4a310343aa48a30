/*
 * Plays a video file on a SurfaceView with a MediaPlayer. Completion is handed to the caller's
 * listener, and the player is released on failure or stop.
 */
package com.valritia.productions.gardenworld.maas.utils;

import android.media.MediaPlayer;
import android.view.SurfaceView;

/**
 * 在 SurfaceView 上播放录制的视频
 */
public class MoviePlayer {

	private final MediaPlayer.OnCompletionListener listener;
	private MediaPlayer player;

	public MoviePlayer(MediaPlayer.OnCompletionListener listener) {
		this.listener = listener;
	}

	public void play(String path, SurfaceView surfaceView) {
		player = new MediaPlayer();
		try {
			player.setDataSource(path);
			player.setDisplay(surfaceView.getHolder());
			player.setOnCompletionListener(listener);
			// prepare() is synchronous and blocks the calling thread until the source is ready.
			player.prepare();
			player.start();
		} catch (Exception e) {
			// A failure releases the native player before the user is told.
			stop();
			CommonTools.showShortToast(surfaceView.getContext(), "视频播放失败");
		}
	}

	public void stop() {
		if (player != null) {
			player.release();
			player = null;
		}
	}

	/**
	 * Same as stop(); once the player is null, repeated calls do nothing.
	 */
	public void release() {
		stop();
	}
}
