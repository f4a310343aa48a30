/*
 * Plays the video at the launching Intent's data URI in a VideoView with standard media controls.
 * When playback fails, it shows a toast and closes.
 */
package com.valritia.productions.gardenworld.maas.ui.exo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.Toast;
import android.widget.VideoView;

import com.valritia.productions.gardenworld.maas.R;

/**
 * 视频播放：播放Intent数据中的地址(网络地址或本地文件)
 */
public class PlayerActivity extends Activity {
	private VideoView videoView;

	/** 播放页Intent，调用方用setData(uri)指定视频 */
	public static Intent newIntent(Context context) {
		return new Intent(context, PlayerActivity.class);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.exo_player_activity);
		videoView = (VideoView) findViewById(R.id.player_view);
		videoView.setMediaController(new MediaController(this));
		videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				Toast.makeText(PlayerActivity.this, "视频无法播放", Toast.LENGTH_SHORT).show();
				finish();
				// Returning true marks the error as handled, so the player's completion callback
				// is not also run.
				return true;
			}
		});
		videoView.setVideoURI(getIntent().getData());
		videoView.start();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Nothing resumes playback when the activity returns; the user restarts it from the
		// controller.
		videoView.pause();
	}
}
