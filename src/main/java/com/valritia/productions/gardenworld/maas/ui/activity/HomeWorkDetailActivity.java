/*
 * Shows one homework item whose subject, date, content, sender, image list and voice path arrive
 * as intent extras, and plays its voice recording with a three-frame speaker animation.
 * initActivity reads the extras before initViews binds them to the layout, so the fields are
 * filled by the time the views use them. Playback and animation share mediaPlayer, animationThread
 * and counting; startAudio, stopAudio and killAndIntentActivity create or tear these down, and
 * onDestroy releases them.
 */
package com.valritia.productions.gardenworld.maas.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maas.R;
import com.valritia.productions.gardenworld.maas.config.PssUrlConstants;
import com.valritia.productions.gardenworld.maas.image.ImageUtils;
import com.valritia.productions.gardenworld.maas.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maas.ui.view.UnSlideGridView;
import com.valritia.productions.gardenworld.maas.utils.CommonTools;
import com.valritia.productions.gardenworld.maas.utils.NetworkUtils;
import com.valritia.productions.gardenworld.maas.utils.StringUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.IOException;
import java.util.ArrayList;

/**
 * 作业详细信息界面
 */
public class HomeWorkDetailActivity extends BaseActivity {

	private String subject;		// 主题
	private String content;		// 内容
	private String time;		// 发布日期
	private String imageUrl;	// 图片
	private String empname;	// 发送人

	/**
	 * Server-relative path; the click handler prefixes it with PssUrlConstants.DOWNLOAD_IMG before
	 * playback.
	 */
	private String voiceUrl;	// 语音url

	private TextView tvTitle;	// 标题
	private TextView empnameView;
	private TextView homeworkView;
	private TextView timeView;
	private TextView contentView;
	private ImageView imageView;
	private UnSlideGridView gvMuchimg; // 多图GridView

	private LinearLayout layAudio;
	private ImageView imgAudio;

	/**
	 * The three speaker frames: voiceBitmap is the idle icon and also the third animation frame;
	 * voiceBitmap1 and voiceBitmap2 are the first two.
	 */
	private Bitmap voiceBitmap;
	private Bitmap voiceBitmap1;
	private Bitmap voiceBitmap2;
	private MediaPlayer mediaPlayer; // 音频播放器
	private AnimationThread animationThread = null; // 播放音频的动画线程
	/**
	 * Current animation frame number (1 to 3), written by AnimationThread and reset to 1 by the
	 * handler in animationWidget.
	 */
	private int counting = 0;

	public HomeWorkDetailActivity() {
		super(R.layout.activity_homework_detail);
	}

	@Override
	protected void initActivity() {
		super.initActivity();
		// Extras may be absent; the string fields then stay null and are checked with
		// StringUtils.isEmpty before use where it matters.
		Intent intent = getIntent();
		subject = intent.getStringExtra("subject");
		time = intent.getStringExtra("datetime");
		content = intent.getStringExtra("content");
		imageUrl = intent.getStringExtra("image");
		empname = intent.getStringExtra("empname");
		voiceUrl = intent.getStringExtra("voice");
	}

	@Override
	protected void initViews() {
		// Decoded once here so every animation tick only swaps bitmaps instead of decoding again.
		voiceBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.audio_voice);
		voiceBitmap1 = BitmapFactory.decodeResource(getResources(),
				R.drawable.audio_voice1);
		voiceBitmap2 = BitmapFactory.decodeResource(getResources(),
				R.drawable.audio_voice2);

		imgAudio = (ImageView) findViewById(R.id.imgAudio);
		layAudio = (LinearLayout) findViewById(R.id.layAudio);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		empnameView = (TextView) findViewById(R.id.homework_sender);
		homeworkView = (TextView) findViewById(R.id.homework_title);
		timeView = (TextView) findViewById(R.id.homework_publishTime);
		contentView = (TextView) findViewById(R.id.homework_content);
		imageView = (ImageView) findViewById(R.id.homework_imgs);
		gvMuchimg = (UnSlideGridView) findViewById(R.id.gvMuchimg);
		tvTitle.setText("作业详细");
		tvTitle.getPaint().setFakeBoldText(true);
		homeworkView.setText(subject);
		timeView.setText(time);
		contentView.setText(content);
		empnameView.setText("发布人:" + empname);
		// The audio row is shown only when a voice path was passed; otherwise it is removed from
		// the layout.
		if (!StringUtils.isEmpty(voiceUrl)) {
			layAudio.setVisibility(View.VISIBLE);
			layAudio.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// A second tap while audio is playing only shows a toast, so a running
					// playback is not restarted.
					if (mediaPlayer != null && mediaPlayer.isPlaying()) { //之前有语音播放的话
						CommonTools.showShortToast(HomeWorkDetailActivity.this, "录音播放中...");
					} else {
						startAudio(HomeWorkDetailActivity.this, PssUrlConstants.DOWNLOAD_IMG + voiceUrl, imgAudio, false);
					}
				}
			});
		} else {
			layAudio.setVisibility(View.GONE);
		}
		if (!StringUtils.isEmpty(imageUrl)) {
			// imageUrl is a comma-separated list of paths; one entry uses the single ImageView,
			// two or more use the grid.
			String[] imgs_ = imageUrl.split(",");
			if (imgs_.length == 1) {
				// 如果只有一张图片则用显示一张图片的
				DisplayImageOptions ImgOptions = new DisplayImageOptions.Builder()
						.cacheInMemory(false).cacheOnDisk(true).considerExifParams(true)
						.bitmapConfig(Bitmap.Config.ARGB_8888).build();
				ImageLoader.getInstance().displayImage(PssUrlConstants.DOWNLOAD_IMG + imageUrl, imageView, ImgOptions, new ImageLoadingListener() {

					@Override
					public void onLoadingStarted(String imageUri, View view) {

					}

					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

					}

					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						// Replaces the loader's bitmap with one scaled to the ImageView's measured
						// width.
						imageView.setImageBitmap(ImageUtils.resizeImageByWidth(loadedImage, imageView.getWidth()));
					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {
					}
				});
			} else {
				gvMuchimg.setAdapter(new BaseAdapter() {

					@Override
					public View getView(final int position, View convertView,
							ViewGroup parent) {
						Holder holder;
						if (convertView == null) {
							convertView = LayoutInflater.from(
									HomeWorkDetailActivity.this).inflate(R.layout.friendcircle_cotent_much_img, parent, false);
							holder = new Holder();
							holder.imgContentItem = (ImageView) convertView.findViewById(R.id.imageView1);
							// Each grid cell is a third of the screen wide and a quarter of it
							// high, e.g. a 1080-pixel screen gives 360 x 270 cells.
							FrameLayout.LayoutParams paramsItemImg = new FrameLayout.LayoutParams(mScreenWidth / 3, mScreenWidth / 4);
							holder.imgContentItem.setLayoutParams(paramsItemImg);

							holder.imgContentItem.setOnClickListener(new View.OnClickListener() {

								/**
								 * 点击查看大图
								 */
								public void onClick(View v) {
									Intent intent = new Intent(HomeWorkDetailActivity.this, ShowImageViewOne.class);
									// The tapped index plus the full URL list let the viewer open
									// at the chosen picture and page through the rest.
									intent.putExtra("index", position);
									Bundle bundle = new Bundle();
									ArrayList<String> lsUrl = new ArrayList<String>();
									try {
										// Rebuilds every full URL by splitting imageUrl again,
										// e.g. "a.jpg,b.jpg" becomes two entries, each prefixed
										// with DOWNLOAD_IMG.
										for (int i = 0; i < imageUrl.split(",").length; i++) {
											lsUrl.add(PssUrlConstants.DOWNLOAD_IMG + imageUrl.split(",")[i]);
										}
										bundle.putStringArrayList("lsUrl", lsUrl);
										intent.putExtras(bundle);
										startActivity(intent);
									}catch (IndexOutOfBoundsException e) {
										CommonTools.showShortToast(HomeWorkDetailActivity.this, "图片加载错误001，请刷新");
									} catch (NullPointerException e) {
										CommonTools.showShortToast(HomeWorkDetailActivity.this, "图片加载错误002，请刷新");
									}
								}
							});
							convertView.setTag(holder);
						} else {
							holder = (Holder) convertView.getTag();
						}
						try {
							final Holder holder1 = holder;
							// Each cell loads the path at its own position in the comma list; any
							// exception from the split or the load is swallowed, leaving the cell
							// empty.
							imageLoader.displayImage(PssUrlConstants.DOWNLOAD_IMG + imageUrl.split(",")[position], holder.imgContentItem, options, new ImageLoadingListener() {

								@Override
								public void onLoadingStarted(String imageUri, View view) {

								}

								@Override
								public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

								}

								// 图片加载完成
								@Override
								public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
									holder1.imgContentItem.setImageBitmap(loadedImage);
								}

								@Override
								public void onLoadingCancelled(String imageUri, View view) {

								}
							});
						} catch (Exception e) {

						}
						return convertView;
					}

					@Override
					public long getItemId(int position) {
						return 0;
					}

					@Override
					public Object getItem(int position) {
						return null;
					}

					@Override
					public int getCount() {
						// Cell count equals the number of comma-separated paths, matching the
						// indexes used in getView.
						return imageUrl.split(",").length;
					}
					class Holder {
						ImageView imgContentItem;
					}
				});
			}
		}
	}

	@Override
	protected void initEvents() {

	}

	/**
	 * 点击返回按钮
	 */
	public void onBackBtn(View v) {
		killAndIntentActivity();
	}

	/**
	 * 监听按键
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back also releases audio and sets RESULT_OK before finishing; the event is then still
		// passed to the superclass.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			killAndIntentActivity();
			break;

		default:
			break;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Plays a local file path when isLocal is true, otherwise a network URI; this screen always
	 * calls it with false.
	 */
	public void startAudio(Context context, String audioPathString, ImageView imgAudio, boolean isLocal) {
		// Releases any earlier player and animation first, so only one player and one animation
		// thread exist at a time.
		stopAudio(imgAudio);
		//开始播放动画
		animationWidget(imgAudio);

		mediaPlayer = new MediaPlayer();
		try {
			// 根据路径进行播放音频
			if (isLocal) {// 进行播放本地音频
				mediaPlayer.setDataSource(audioPathString);
				mediaPlayer.prepareAsync();
			} else {// 进行播放网络音频
				// Without a network the just-started animation and new player are torn down again
				// before returning.
				if (!NetworkUtils.isNetworkAvailable(context)) {
					CommonTools.showShortToast(context, "未打开网络链接");
					stopAudio(imgAudio);
					return;
				}
				mediaPlayer.setDataSource(context, Uri.parse(audioPathString));
				mediaPlayer.prepareAsync();
			}
			// Listeners are set after prepareAsync; onPrepared starts playback, and completion or
			// an error resets the player and the icon through stopAudio.
			mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

				@Override
				public void onPrepared(MediaPlayer mp) {
					mediaPlayer.start();
				}
			});
			mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

				@Override
				public void onCompletion(MediaPlayer mp) {
					stopAudio(imgAudio);
				}
			});
			mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {

				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {
					stopAudio(imgAudio);
					// Returning false lets MediaPlayer go on to call the completion listener as
					// well, which runs stopAudio a second time; the null checks there make that
					// harmless.
					return false;
				}
			});
		} catch (IllegalArgumentException e) {
			stopAudio(imgAudio);
		} catch (SecurityException e) {
			stopAudio(imgAudio);
		} catch (IllegalStateException e) {
			stopAudio(imgAudio);
		} catch (IOException e) {
			stopAudio(imgAudio);
		}
	}
	/**
	 * 停止播放语音
	 */
	public void stopAudio(ImageView imgView) {
		// Nulling the field after release is what the playing check in the click handler relies
		// on.
		if (mediaPlayer != null) {
			mediaPlayer.reset();
			mediaPlayer.release();
			mediaPlayer = null;
		}
		if (animationThread != null) {
			// Clearing the flag ends the thread's loop after its current sleep; the thread is not
			// joined.
			animationThread.setStopFlag(false);
			animationThread = null;
		}
		// Passing null, as onDestroy does, releases resources without touching any view.
		if (imgView != null) {
			imgView.setImageBitmap(voiceBitmap);
		}
	}

	@Override
	protected void onDestroy() {
		stopAudio(null);
		super.onDestroy();
	}

	/**
	 * 播放音频时的动画
	 */
	public void animationWidget(final ImageView imgView) {
		// Starts the cycle at frame 1 so each playback begins on the same frame.
		counting = 1;
		// Created on the calling (UI) thread, so handleMessage runs there and may update the
		// ImageView.
		Handler handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				// Message arg1 selects the frame: 1 and 2 show the wave frames, 3 shows the idle
				// icon.
				switch (msg.arg1) {
				case 1:
					imgView.setImageBitmap(voiceBitmap1);
					break;
				case 2:
					imgView.setImageBitmap(voiceBitmap2);
					break;
				case 3:
					imgView.setImageBitmap(voiceBitmap);
					break;
				default:
					break;
				}
				// After frame 3 the counter goes back to 1, giving the cycle 1, 2, 3, 1, 2, 3 at
				// 500 ms per tick.
				if (msg.arg1 == 3) {
					counting = 1;
				}
			}
		};
		animationThread = new AnimationThread(handler);
		animationThread.start();
	}
	/**
	 * 关闭Activity
	 */
	public void killAndIntentActivity() {
		// Same teardown as stopAudio, with an explicit stop first; stop throws
		// IllegalStateException if the player never reached a playable state, so that is ignored.
		if (mediaPlayer != null) {
			try {
				mediaPlayer.stop();
			} catch (IllegalStateException e) {
			}
			mediaPlayer.reset();
			mediaPlayer.release();
			mediaPlayer = null;
		}
		if (animationThread != null) {
			animationThread.setStopFlag(false);
		}
		// Reports RESULT_OK with no data to the calling activity.
		setResult(Activity.RESULT_OK, null);
		finish();
	}

	/**
	 * 音频播放动画线程
	 */
	class AnimationThread extends Thread {
		/**
		 * Starts true so run() loops until setStopFlag(false) is called.
		 */
		private boolean stopFlag = true;
		private Handler handler;

		public AnimationThread(Handler handler) {
			this.handler = handler;
		}

		@Override
		public void run() {
			while (stopFlag) {
				Message msg = new Message();
				// Sends the shared frame number, then advances it; e.g. sends 3 and counting
				// becomes 4, and the handler's reset to 1 during the sleep makes the next tick
				// send 1.
				msg.arg1 = counting;
				handler.sendMessage(msg);
				counting++;
				try {
					// The 500 ms sleep sets the animation speed and is the longest delay between
					// setStopFlag(false) and the thread ending.
					sleep(500);
				} catch (InterruptedException e) {
					Log.e("MessageDialog", e.getMessage());
				}
			}
		}

		public void setStopFlag(boolean stopFlag) {
			this.stopFlag = stopFlag;
		}
	}
}
