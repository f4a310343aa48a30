/*
 * Streams a media URL passed in the launching intent into a SurfaceView through a MediaPlayer,
 * with a MediaController bound to this activity's own playback-control methods. initViews finds
 * the views, builds the player and sets its data source. surfaceCreated attaches the display and
 * prepares asynchronously, and onPrepared then starts playback and shows the controller. Seeks
 * pause the player and show the spinner until onSeekComplete resumes it. Completion, a missing
 * URL, setup exceptions, selected onInfo codes and the back key all pass through
 * destroyMediaPlayer, which releases the player and finishes with a "flag"/"message" result.
 */
package com.valritia.productions.gardenworld.maas.ui.activity;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.ProgressBar;

import com.valritia.productions.gardenworld.maas.R;
import com.valritia.productions.gardenworld.maas.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maas.utils.StringUtils;

import java.io.IOException;

/**
 *
 * @Description: 视频播放
 */
public class VideoNetworkActivity extends BaseActivity implements
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener,
        MediaPlayer.OnPreparedListener, MediaPlayer.OnSeekCompleteListener, MediaPlayer.OnVideoSizeChangedListener,
        SurfaceHolder.Callback, MediaController.MediaPlayerControl, MediaPlayer.OnBufferingUpdateListener {

    /**
     * Tag used for every Log.v call in this activity.
     */
    private final String TAG = "VideoNetworkActivity";

    private ImageView imgMusicBg;
    private SurfaceView svPlayer;
    private ProgressBar progressBar1;
    private MediaController mediaController;
    private MediaPlayer mediaPlayer;
    /**
     * A value of "sp" selects the video layout, which hides the background image and anchors the
     * controller to the surface; any other value keeps the image.
     */
    private String type;
    private SurfaceHolder surfaceHolder;
    private String urlString;
    /**
     * Set on the first surfaceCreated so a recreated surface does not call prepareAsync again on
     * an already preparing or prepared player.
     */
    private boolean prepareCalled;


    @Override
    protected void initViews() {
        // Views must be looked up before initView, which reads them immediately.
        findViewById();
        initView();
    }

    @Override
    protected void initEvents() {
    }

    public VideoNetworkActivity() {
        super(R.layout.activity_video_inter_network);
    }

    public void findViewById() {
        svPlayer = (SurfaceView) findViewById(R.id.svPlayer);
        progressBar1 = (ProgressBar) findViewById(R.id.progressBar1);
        imgMusicBg=(ImageView) findViewById(R.id.imgMusicBg);
    }

    /**
     * @方法描述: 初始化
     */
    public void initView() {
        // The "type" extra must be present, because equals is called on it directly here and again
        // in onPrepared.
        type=getIntent().getStringExtra("type");

        progressBar1.setVisibility(View.VISIBLE);
        if (type.equals("sp")) {
            imgMusicBg.setVisibility(View.GONE);
        }else {
            imgMusicBg.setVisibility(View.VISIBLE);
        }
        // Created now but bound to this activity only in onPrepared, once duration and position
        // queries are valid.
        mediaController = new MediaController(this);
        // 设置播放界面的SurfaceView
        surfaceHolder = svPlayer.getHolder();
        surfaceHolder.addCallback(this);
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        // 播放对象
        mediaPlayer = new MediaPlayer();
        // 监听
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnErrorListener(this);
        mediaPlayer.setOnInfoListener(this);
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnSeekCompleteListener(this);
        mediaPlayer.setOnVideoSizeChangedListener(this);
        mediaPlayer.setOnBufferingUpdateListener(this);
        try {
            urlString=getIntent().getStringExtra("url");
            // A null or empty URL finishes the activity at once with flag "0" instead of leaving
            // an idle player.
            if (!StringUtils.isEmpty(urlString)) {
                // 视频来源，网络视频
                mediaPlayer.setDataSource(this, Uri.parse(urlString));
            }else {
                destroyMediaPlayer(mediaPlayer,"0", "资源已经不存在！");
            }
        } catch (IllegalArgumentException e) {
            destroyMediaPlayer(mediaPlayer,"0", "视频播放失败!");
        } catch (SecurityException e) {
            destroyMediaPlayer(mediaPlayer,"0", "视频播放失败!");
        } catch (IllegalStateException e) {
            destroyMediaPlayer(mediaPlayer,"0", "视频播放失败!");
        } catch (IOException e) {
            destroyMediaPlayer(mediaPlayer,"0", "视频播放失败!");
        }
    }

    // ----------SurfaceHolder.Callback start-----------
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The display is set before preparing so decoded frames go to the surface from the start.
        mediaPlayer.setDisplay(holder);
        try {
            if (!prepareCalled) {
                prepareCalled = true;
                // Preparation is asynchronous; playback begins in onPrepared, not here.
                mediaPlayer.prepareAsync();
            }
        } catch (IllegalStateException e) {
            destroyMediaPlayer(mediaPlayer,"0", "视频播放失败!");
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
                               int height) {
        Log.v(TAG, "surfaceChanged");
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }

    // ----------SurfaceHolder.Callback end-----------------

    // -----------MediaPlayer callback start /////////
    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        progressBar1.setVisibility(View.GONE);
        mp.start();
        // The controller calls back into this activity's MediaPlayerControl methods, which
        // delegate to mediaPlayer.
        mediaController.setMediaPlayer(this);
        if (type.equals("sp")) {
            mediaController.setAnchorView(findViewById(R.id.svPlayer));
        }else {
            mediaController.setAnchorView(findViewById(R.id.imgMusicBg));
        }
        mediaController.setEnabled(true);
        mediaController.show();
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        // Each listed code ends playback with flag "0" and its own message; the remaining branches
        // only log or do nothing, and returning false marks the info as unhandled.
        if (what == MediaPlayer.MEDIA_INFO_BAD_INTERLEAVING) {
            destroyMediaPlayer(mediaPlayer,"0", "音频和视频数据不正确交错!");
        } else if (what == MediaPlayer.MEDIA_INFO_NOT_SEEKABLE) {
            destroyMediaPlayer(mediaPlayer,"0", "媒体不能定位(这是一个在线流)!");
        } else if (what == MediaPlayer.MEDIA_ERROR_UNKNOWN) {
            destroyMediaPlayer(mediaPlayer,"0", "播放视频不存在!");
        } else if (what == MediaPlayer.MEDIA_INFO_VIDEO_TRACK_LAGGING) {
        } else if (what == MediaPlayer.MEDIA_INFO_METADATA_UPDATE) {
            Log.v(TAG, "onInfo metadata update");
        }
        return false;
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        Log.v(TAG, "onError");
        // Returning false leaves the error unhandled, so MediaPlayer goes on to call onCompletion,
        // which ends the activity with flag "1".
        return false;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        Log.v(TAG, "onCompletion");
        // Flag "1" reports a normal end; failures elsewhere use "0".
        destroyMediaPlayer(mediaPlayer,"1", "播放结束");
    }

    // -----------MediaPlayer callback end
    public void showSet(android.view.View v) {
        // Each call flips the controller between shown and hidden.
        if (mediaController.isShowing()) {
            mediaController.hide();
        } else {
            mediaController.show();
        }
    }
    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
    }

    // -----------Player Controller Start------
    @Override
    public void start() {
        mediaPlayer.start();

    }

    @Override
    public void pause() {
        // Pausing is skipped when the player is not playing, so repeated pause requests from the
        // controller are harmless.
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
            }
        }

    }

    @Override
    public int getDuration() {

        // MediaPlayer throws IllegalStateException before preparation or after release, so the
        // controller sees 0 instead of a crash.
        try {
            return mediaPlayer.getDuration();
        } catch (IllegalStateException e) {
        }
        return 0;
    }

    @Override
    public int getCurrentPosition() {

        try {
            return mediaPlayer.getCurrentPosition();
        } catch (IllegalStateException e) {
        }
        return 0;
    }

    @Override
    public void seekTo(int pos) {
        // The spinner stays visible and playback is held until onSeekComplete resumes it.
        if (mediaPlayer != null && progressBar1 != null) {
            progressBar1.setVisibility(View.VISIBLE);
            mediaPlayer.pause();
            mediaPlayer.seekTo(pos);
        }

    }

    @Override
    public boolean isPlaying() {
        try {
            return mediaPlayer.isPlaying();
        } catch (IllegalStateException e) {
        }
        return false;
    }

    @Override
    public int getBufferPercentage() {
        // Always 0, so the controller never shows buffered progress; onBufferingUpdate ignores the
        // reported percent.
        return 0;
    }

    @Override
    public boolean canPause() {
        // Pause, backward seek and forward seek are always enabled, so the controller shows every
        // button.
        return true;
    }

    @Override
    public boolean canSeekBackward() {
        return true;
    }

    @Override
    public boolean canSeekForward() {
        return true;
    }

    // -----------Player Controller End------------
    @Override
    public void onSeekComplete(MediaPlayer mp) {
        // Playback restarts after any seek, even one made while paused, because seekTo itself
        // paused the player.
        if (mediaPlayer != null && progressBar1 != null) {
            progressBar1.setVisibility(View.GONE);
            mediaPlayer.start();
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        switch (keyCode) {

            case KeyEvent.KEYCODE_BACK:
                // Back ends with flag "1" and an empty message, then the key is still passed to
                // the superclass.
                destroyMediaPlayer(mediaPlayer,"1", "");
                break;
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * Stops, resets and releases mp, then adds "flag" and "message" to the launching intent and
     * returns it with RESULT_OK whatever the outcome. The caller tells success from failure by the
     * flag: "1" for completion or back, "0" otherwise.
     */
    public void destroyMediaPlayer(MediaPlayer mp,String flag,String message) {
        mp.stop();
        mp.reset();
        mp.release();
        Intent intent = getIntent();
        Bundle bundle = new Bundle();
        bundle.putString("flag",flag);
        bundle.putString("message", message);
        intent.putExtras(bundle);
        setResult(RESULT_OK, intent);
        this.finish();
    }

    @Override
    protected void onDestroy() {
        // Releases the player when the activity is destroyed by any route.
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        super.onDestroy();
    }

    @Override
    public int getAudioSessionId() {
        // Forwards the player's audio session id to the controller.
        return mediaPlayer.getAudioSessionId();
    }

}
