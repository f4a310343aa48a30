/*
 * Records a video with a countdown, then lets the user replay, delete or confirm it before
 * returning a result. A tap on the record icon calls startRecord. That starts MovieRecorder on the
 * surface and schedules two timers: a one-shot stop when the countdown ends, and a one-second tick
 * that pulses the icon and lowers the shown seconds. Both timers post to mHandler, so view changes
 * and stopRecord run on the handler's thread, not on the timer threads. stopRecord sets
 * isExistRecord, which enables onPlayer, onDelete and onOk; the delete confirmation clears it so a
 * new recording can start.
 */
package com.valritia.productions.gardenworld.maas.ui.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maas.R;
import com.valritia.productions.gardenworld.maas.common.MessageDialog;
import com.valritia.productions.gardenworld.maas.config.Constants;
import com.valritia.productions.gardenworld.maas.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maas.utils.CommonTools;
import com.valritia.productions.gardenworld.maas.utils.MoviePlayer;
import com.valritia.productions.gardenworld.maas.utils.MovieRecorder;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 视频录制
 *
 */
public class RecordVideoActivity extends BaseActivity{
	private TextView tvTime;
	private ImageView ivStartRecord;
	private ImageView ivBackground, ivDelete, ivPlayer;
	private Button btnOK;
	private SurfaceView surfaceView;
	private SurfaceHolder surfaceHolder;
	private MoviePlayer mPlayer;
	private MovieRecorder mRecorder;
	/**
	 * createTask replaces this, because a cancelled Timer can never schedule again.
	 */
	private Timer timer = new Timer();
	private Timer timer2 = new Timer();
	private TimerTask task;
	private TimerTask task2;
	/**
	 * Once true, a tap on the record icon goes to stopRecord instead of starting a new recording;
	 * only the delete confirmation sets it back to false.
	 */
	private boolean isExistRecord = false;// 是否录制了内容

	public RecordVideoActivity() {
		super(R.layout.activity_recordvideo);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initViews() {
		findViewById();
		initView();
	}

	@Override
	protected void initEvents() {
		
	}

	private void findViewById() {
		ivStartRecord = (ImageView) findViewById(R.id.ivStartRecord);
		surfaceView = (SurfaceView) findViewById(R.id.surfaceView1);
		tvTime = (TextView) findViewById(R.id.tvTime);
		ivPlayer = (ImageView) findViewById(R.id.ivPlayer);
		ivDelete = (ImageView) findViewById(R.id.ivDelete);
		btnOK = (Button) findViewById(R.id.btnOk);
		ivBackground = (ImageView) findViewById(R.id.ivBackground);
	}

	/**
	 * 初始化数据
	 */
	private void initView() {
		// The parity of index picks the fade direction in the tick handler, so starting at 1 makes
		// the first tick fade the icon in.
		index = 1;
		ivStartRecord.setOnClickListener(mRecordingClick);
		surfaceHolder = surfaceView.getHolder();
		surfaceHolder.addCallback(surfaceHolderCallback);
		// Older Android versions need this for a surface that receives camera or recorder frames;
		// newer ones set it automatically.
		surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		mPlayer = new MoviePlayer(null);
		mRecorder = new MovieRecorder();
		createTask(1);
		createTask(2);
		refreshViewByRecordingState();
	}

	// 此处使用一个内部类来维护
	@SuppressLint("HandlerLeak") Handler mHandler = new Handler() {  
		public void handleMessage(Message msg) {  
		// arg1 selects the action: 1 means the countdown has ended, 2 means a one-second tick.
		switch (msg.arg1) { 
			case 1:
				stopRecord();
				break; 
		case 2:
			// 按计数奇偶交替淡出/淡入
			if (msg.arg2 % 2 == 0) {
				Animation animation = new AlphaAnimation(1, 0.1f);  
				animation.setDuration(1000);
				ivStartRecord.startAnimation(animation);
			}else{
				Animation animation = new AlphaAnimation(0.1f, 1);  
				animation.setDuration(1000);
				ivStartRecord.startAnimation(animation);
			}
			// This stops at 0, so the label never shows a negative count.
			if (total > 0) {
				total--;
				tvTime.setText(total + "");
			} 
			break;
		}  
		}  
	};
	
	/**
	 * Type 1 builds the stop task and type 2 the tick task. Each call also makes a new Timer, so
	 * the caller must schedule the matching timer right after.
	 */
	public void createTask(int type){
		switch (type) {
			case 1:
				timer = new Timer();
				task = new TimerTask() {
					@Override
					public void run() {
						Message msg = new Message();   
						msg.arg1 = 1;   
						mHandler.sendMessage(msg);
					}
				};
				break;
			case 2:
				timer2 = new Timer();
				task2 = new TimerTask() {
					@Override
					public void run() {
						Message msg = new Message();   
						msg.arg1 = 2; 
						msg.arg2 = index;
						mHandler.sendMessage(msg);
						// This runs after the message has copied the old value, so each message
						// carries its own count.
						index++;
					}
				};
				break;
		}
	}

	SurfaceHolder.Callback surfaceHolderCallback = new SurfaceHolder.Callback() {

		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			surfaceHolder = holder;
		}

		@Override
		public void surfaceCreated(SurfaceHolder holder) {
			surfaceHolder = holder;
			

		}

		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
			surfaceView = null;
			surfaceHolder = null;
		}
	};

	View.OnClickListener mRecordingClick = new View.OnClickListener() {
		public void onClick(View v) {
			// Any other state, including an active recording, goes to stopRecord.
			if (!mRecorder.isRecording && !isExistRecord) {
				startRecord();
			} else {
				stopRecord();
			}
		}
	};
	protected void onDestroy() {
		timer.cancel();
		timer2.cancel();
		// Drops queued tick or stop messages, so none reach the views or the recorder after
		// release.
		mHandler.removeCallbacksAndMessages(null);
		if (mRecorder != null) {
			mRecorder.release();
		}
		if (mPlayer != null) {
			mPlayer.release();
		}
		super.onDestroy();
	}
	/**
	 * 开始录制
	 */
	public void startRecord() { 
		try {
			mRecorder.startRecording(surfaceView, mScreenWidth, mScreenHeight);
		} catch (Exception e) {
			// Setting isMediaplay to false makes stopRecord and the back handlers skip the
			// recorder, since it never started.
			CommonTools.showShortToast(RecordVideoActivity.this, "录像启动失败请打开应用的录音和视频权限！");
			isMediaplay = false;
			finish();
			return;
		}
		hintView();
		// Marks the start for the two-second guard in stopRecord and the back handlers.
		startTime = System.currentTimeMillis();
		createTask(1);
		// The delay uses total before it is reset below; with total at 40 the stop fires after 40
		// seconds. The very long period means it runs once, and stopRecord cancels the timer
		// anyway.
		timer.schedule(task, total*1000, 10000000);
		createTask(2);
		total = 40; 
		tvTime.setText(total+"");
		// The first tick runs at once, so the label shows 39 right away and reaches 0 at the
		// 39-second tick, one second before the stop task fires.
		timer2.schedule(task2, 0, 1000);
		mRecorder.isRecording = true;
	}

	/**
	 * Zero until a recording starts, so the two-second guard never blocks before then.
	 */
	private long startTime = 0;
	private int index = 1;
	private int total = 40;
	private boolean isMediaplay = true;
	/**
	 * 停止录制
	 */
	public void stopRecord() {
		// False only after startRecord has failed.
		if (isMediaplay) {
			// Taps, the timer stop and back presses within 2000 ms of the start are ignored.
			if (System.currentTimeMillis() - startTime < 2000) {
				return; 
			}
			showView();
			ivPlayer.setVisibility(View.VISIBLE);
			mRecorder.stopRecording();
			mRecorder.isRecording = false;
			refreshViewByRecordingState();
			timer.cancel();
			timer2.cancel();
			// Reset so the next recording's pulse begins with a fade-in again.
			index = 1;
			isExistRecord = true;
			tvTime.setTextColor(getResources().getColor(R.color.red));
			tvTime.setText("确定");
		}
	}

	/**
	 * 开始录制时隐藏视图
	 */
	private void hintView() {
		tvTime.setVisibility(View.VISIBLE);
		ivBackground.setVisibility(View.GONE);
		btnOK.setVisibility(View.GONE);
		ivDelete.setVisibility(View.GONE);
		ivPlayer.setVisibility(View.GONE);
	}

	/**
	 * 录制完成后让视图显示出来
	 */
	private void showView() {
		timer.cancel();
		timer2.cancel();
		tvTime.setVisibility(View.GONE);
		ivStartRecord.setVisibility(View.GONE);
		ivStartRecord.clearAnimation();
		ivBackground.setVisibility(View.VISIBLE);
		btnOK.setVisibility(View.VISIBLE);
		ivDelete.setVisibility(View.VISIBLE);
		ivPlayer.setVisibility(View.VISIBLE);
	}
	protected void refreshViewByRecordingState() {
		if (mRecorder.isRecording == true) {
			mRecorder.isRecording = true;
		} else {
			mRecorder.isRecording = false;
		}
	}

	public void onPlayer(View v) {
		if (!isExistRecord) {
			CommonTools.showShortToast(RecordVideoActivity.this, "不存在录制视频");
			return;
		}
		ivBackground.setVisibility(View.GONE);
		mPlayer.stop();
		// Stops any current playback before playing the file at the fixed path.
		mPlayer.play(Constants.RECORDPATH + "/record.mp4", surfaceView);
	}
	public void onDelete(View v) {
		if (!isExistRecord) {
			CommonTools.showShortToast(RecordVideoActivity.this, "不存在录制视频");
			return;
		}
		mPlayer.stop();
	    //弹出对话框
    	MessageDialog.confirmDialog(this, "删除", "确定删除此视频吗？", new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				File filerec = new File(Constants.RECORDPATH + "/record.mp4");
				if (filerec.exists()) {
					filerec.delete();
				}
				tvTime.setTextColor(getResources().getColor(R.color.white));
				ivStartRecord.setImageResource(R.drawable.record_video);
				// Resets the countdown, which also sets the stop delay used by the next
				// startRecord.
				total = 40;
				tvTime.setText(""+total);
				isExistRecord = false;
				tvTime.setVisibility(View.VISIBLE);
				ivBackground.setVisibility(View.VISIBLE);
				ivStartRecord.setVisibility(View.VISIBLE);
				btnOK.setVisibility(View.GONE);
				ivDelete.setVisibility(View.GONE);
				ivPlayer.setVisibility(View.GONE);
				// The dialog is closed through MessageDialog's static field, not through a local
				// reference.
				MessageDialog.dialogDel.dismiss();
			}
		});
}
	public void onOk(View v) {
		if (!isExistRecord) {
			CommonTools.showShortToast(RecordVideoActivity.this, "不存在录制视频");
			return;
		}
		mPlayer.stop();
		// Passes no data Intent, so the caller learns only that a recording was accepted.
		setResult(RESULT_OK, null);
		finish();
	}
	public void onBack(View v) {
		// Uses the same two-second guard as stopRecord; a tap within that window does nothing.
		if (isMediaplay) {
			if (System.currentTimeMillis() - startTime < 2000) {
				return; 
			}
			mRecorder.stopRecording();
			mRecorder.isRecording = false;
			refreshViewByRecordingState();
			timer.cancel();
			timer2.cancel();
			mPlayer.stop();
		}
		setResult(RESULT_CANCELED, null);
		finish();
	}
	@Override
	public void onBackPressed() {
		// Mirrors onBack for the hardware back key.
		if (isMediaplay) {
			if (System.currentTimeMillis() - startTime < 2000) {
				return; 
			}
			mRecorder.stopRecording();
			mRecorder.isRecording = false;
			refreshViewByRecordingState();
			timer.cancel();
			timer2.cancel();
			mPlayer.stop();
		}
		setResult(RESULT_CANCELED, null);
		finish();
	}
	
}
