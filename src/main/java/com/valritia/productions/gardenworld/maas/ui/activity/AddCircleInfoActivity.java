/*
 * Lets the user compose a post of text, images and one voice recording, then hands them back to
 * the caller as result extras. The grid adapter's list holds a "0" entry that opens the add-media
 * popup, plus image file paths and a recording stored as "@time@path"; entries ending in ".mp3"
 * are treated as the recording. The popup starts the gallery picker (request 2), the camera
 * (request 1) or the recorder dialog, and tapping an image opens an editor (request 3) that can
 * delete it. recorderingLock and audioPlayerLock are true when idle and false while recording or
 * playing. They gate the dialog buttons, the back key and outside touches, and they end the
 * blink-animation threads. currentAudioResMap carries the "path" and "time" of the current
 * recording.
 */
package com.valritia.productions.gardenworld.maas.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maas.BaseApplication;
import com.valritia.productions.gardenworld.maas.R;
import com.valritia.productions.gardenworld.maas.common.AudioManager;
import com.valritia.productions.gardenworld.maas.config.Constants;
import com.valritia.productions.gardenworld.maas.ui.adapter.AddImgsAdapter;
import com.valritia.productions.gardenworld.maas.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maas.ui.view.UnSlideGridView;
import com.valritia.productions.gardenworld.maas.utils.AddCircleImageView;
import com.valritia.productions.gardenworld.maas.utils.CommonTools;
import com.valritia.productions.gardenworld.maas.utils.NetworkUtils;
import com.valritia.productions.gardenworld.maas.utils.RecorderView;
import com.valritia.productions.gardenworld.maas.utils.StringUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

/**
 * 发布说说
 **/
public class AddCircleInfoActivity extends BaseActivity {
	private Button btnOk;
	private TextView tvTitle;
	private UnSlideGridView gvResource;
	private AddImgsAdapter adapter;
	/**
	 * Camera output path, chosen just before the camera starts and read back when request 1
	 * returns.
	 */
	private String image_path;
	private AddCircleImageView choiseDialog;
	private RecorderView recorderDialog;
	/**
	 * Grid position of the image sent to the editor, removed if the editor reports a delete.
	 */
	private int currentOnclickPosition;
	private EditText tvcontent;
	// 播放的监听锁
	private boolean audioPlayerLock = true;
	// 录音的锁
	private boolean recorderingLock = true;
	// 音频播放
	private MediaPlayer mediaPlayer = null;
	// 允许输入的最大字数
	private final int MAXSIZE = 500;
	// 允许插入的最大照片
	private final int IMGMAXSIZE = 30;
	// 当前语音集合
	private HashMap<String, String> currentAudioResMap = new HashMap<String, String>();
	/**
	 * Hands the layout to BaseActivity, which inflates it and presumably calls initViews.
	 */
	public AddCircleInfoActivity() {
		super(R.layout.activity_addcircleinfo);
	}

	@Override
	protected void initViews() {
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.getPaint().setFakeBoldText(true);
		tvTitle.setText("写说说");

		tvcontent = (EditText) findViewById(R.id.tvcontent);
		gvResource = (UnSlideGridView) findViewById(R.id.gvResource);
		adapter = new AddImgsAdapter(this);
		// The "0" entry is the add button. sendSay treats a list of size 1 as holding no media,
		// because only this entry is present.
		adapter.getData().add("0");
		gvResource.setAdapter(adapter);
		gvResource.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			/**
			 * 图片列表点击事件
			 */
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Chooses the action by entry kind: the add button, the recording (".mp3" suffix),
				// or otherwise an image path.
				if (adapter.getData().get(position).equals("0")) {
					addPhoto();
				} else if (adapter.getData().get(position).endsWith(".mp3")) {
					startAudio();
				} else {
					Intent intent = new Intent(AddCircleInfoActivity.this, ImageSingleEditActivity.class);
					intent.putExtra("imgMainUrl", "file:/" + adapter.getData().get(position));
					startActivityForResult(intent, 3);
					// Saved so that the request 3 result can remove this entry.
					currentOnclickPosition = position;
				}
			}
		});
		// 发布
		btnOk = (Button) findViewById(R.id.btnOk);
		btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendSay();
			}
		});
		tvcontent.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping the text field while the recorder dialog is open must not leave the
				// keyboard over the dialog.
				if (recorderDialog != null && recorderDialog.isShowing()) {
					// While recording, the keyboard is hidden and the user is told to tap to save;
					// the dialog stays open.
					if (!recorderingLock) {
						if (getCurrentFocus() != null) {
							InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
									InputMethodManager.HIDE_NOT_ALWAYS);
						}
						CommonTools.showShortToast(AddCircleInfoActivity.this, "正在录音，点击保存");
					} else {
						// A finished recording awaiting confirmation keeps the dialog up.
						// Otherwise playback is stopped and the idle dialog closes.
						if (RecorderView.layOk.isShown()) {
							if (getCurrentFocus() != null) {
								InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
								imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
										InputMethodManager.HIDE_NOT_ALWAYS);
							}
						} else {
							stopRecording();
							recorderDialog.dismiss();
						}
					}
				}
			}
		});
		/**
		 * 输入监听
		 */
		tvcontent.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Trims input to 500 characters. For example, a paste that makes 520 characters
				// deletes 500..520 and puts the cursor at 500. setText fires this watcher again,
				// but the length is then 500, so it does not loop.
				if (s.length() > MAXSIZE) {
					s.delete(MAXSIZE, s.length());
					tvcontent.setText(s);
					tvcontent.setSelection(MAXSIZE);
					CommonTools.showShortToast(AddCircleInfoActivity.this, "超出" + MAXSIZE + "字，已截取！");
				}
			}
		});
	}

	/**
	 * 添加图片
	 */
	public void addPhoto() {
		// 隐藏软键盘
		if (getCurrentFocus() != null) {
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
		// Callback for the popup's buttons: gallery, camera, recording and cancel.
		choiseDialog = new AddCircleImageView(AddCircleInfoActivity.this, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				boolean containMp3 = false;
				switch (v.getId()) {
				case R.id.btn_photo:
					// 从图库中选取
					for (String url : adapter.getData()) {
						if (!url.equals("0")) {
							if (url.length() < 4) {
								containMp3 = false;
							} else {
								String string = url.substring(url.length() - 4, url.length());
								if (string.equals(".mp3")) {
									containMp3 = true;
									break;
								}
							}
						}
					}
					if (containMp3) {
						// The list counts the "0" entry and any recording as well as images. With
						// a recording, 32 entries mean 30 images plus 2, so the limit is reached;
						// without one, 31 entries do the same.
						if (adapter.getData().size() >= IMGMAXSIZE + 2) {
							CommonTools.showShortToast(AddCircleInfoActivity.this, "最多只能添加" + IMGMAXSIZE + "张图片");
							return;
						}
					} else {
						if (adapter.getData().size() >= IMGMAXSIZE + 1) {
							CommonTools.showShortToast(AddCircleInfoActivity.this, "最多只能添加" + IMGMAXSIZE + "张图片");
							return;
						}
					}
					Intent intent = new Intent(AddCircleInfoActivity.this, ImgGridViewCheckActivity.class);
					Bundle bundle = new Bundle();
					// The request 2 result rebuilds the whole list from the returned "files", so
					// the current images, minus the add entry and the recording, are passed in as
					// "selectedList".
					ArrayList<String> hasFile = new ArrayList<String>();
					for (String url : adapter.getData()) {
						if (!url.equals("0") && !url.contains(".mp3")) {
							hasFile.add(url);
						}
					}
					bundle.putStringArrayList("selectedList", hasFile);
					intent.putExtras(bundle);
					// 传输图片信息
					startActivityForResult(intent, 2);
					break;
				case R.id.btn_cameia:
					containMp3 = false;
					// 判断当前音频是否存在
					for (String url : adapter.getData()) {
						if (!url.equals("0")) {
							if (url.length() < 4) {
								containMp3 = false;
							} else {
								String string = url.substring(url.length() - 4, url.length());
								if (string.equals(".mp3")) {
									containMp3 = true;
									break;
								}
							}
						}
					}
					if (containMp3) {
						if (adapter.getData().size() >= IMGMAXSIZE + 2) {
							CommonTools.showShortToast(AddCircleInfoActivity.this, "最多只能添加" + IMGMAXSIZE + "张图片");
							return;
						}
					} else {
						if (adapter.getData().size() >= IMGMAXSIZE + 1) {
							CommonTools.showShortToast(AddCircleInfoActivity.this, "最多只能添加" + IMGMAXSIZE + "张图片");
							return;
						}
					}
					// 启动摄像头
					Intent intent_cameia = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					// A random UUID name under Constants.CAMERAIMG; any existing file at that path
					// is removed first.
					String temName = UUID.randomUUID().toString() + ".jpg";
					image_path = Constants.CAMERAIMG + temName;

					// 拍照图片的存储路径
					File file = new File(image_path);
					if (file.exists()) {
						file.delete();
					}
					// The camera writes the full-size photo to this file URI instead of returning
					// a thumbnail, and request 1 reads it back from image_path.
					Uri u = Uri.fromFile(file);
					intent_cameia.putExtra(MediaStore.EXTRA_OUTPUT, u);
					// 传输摄像头结果
					startActivityForResult(intent_cameia, 1);
					break;
				case R.id.btn_sound:
					startAudio();
					break;
				case R.id.btn_cancel:

					break;

				default:
					break;
				}
			}

		}, true);
		choiseDialog.showAtLocation((View) findViewById(R.id.lay_addcircleinfo), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL,
				0, 0);
	}

	/**
	 * 添加视屏
	 */
	public void addVedio(View v) {

		CommonTools.showShortToast(AddCircleInfoActivity.this, "视屏暂未开放，请拭目以待");
	}

	/**
	 * 发布到说说墙
	 */
	public void sendSay() {
		// Without a network the post is refused and any loading dialog is dismissed.
		if (!NetworkUtils.isNetworkAvailable(BaseApplication.getInstance())) {
			CommonTools.showShortToast(BaseApplication.getInstance(), "未打开网络链接");
			dismissLoadingDialog();
			return;
		} else {
			// A post is empty when the text is empty and the grid holds only the "0" entry.
			if (StringUtils.isEmpty(tvcontent.getText().toString()) && adapter.getData().size() <= 1) {
				CommonTools.showShortToast(AddCircleInfoActivity.this, "不可以发布空内容");
			} else {
				// The launching intent is reused as the result intent, so its existing extras go
				// back alongside the new ones.
				Intent intent = getIntent();
				Bundle bundle = new Bundle();
				ArrayList<String> resImgList_ = new ArrayList<String>();
				ArrayList<String> resAudioList_ = new ArrayList<String>();
				for (String url : adapter.getData()) {
					if (!url.equals("0")) {
						// Recording entries pass on only the part after the last "@":
						// "@12@/x/a.mp3" becomes "/x/a.mp3". Every other entry is sent as an image
						// path.
						if (url.substring(url.length() - 3, url.length()).equals("mp3")) {
							// 添加音频
							resAudioList_.add(url.substring(url.lastIndexOf("@") + 1, url.length()));
						} else {
							// 添加图片
							resImgList_.add(url);
						}
					}
				}
				// These keys are set only when their list is non-empty, so the caller sees a
				// missing key rather than an empty list.
				if (resImgList_ != null && resImgList_.size() > 0) {
					bundle.putStringArrayList("imgFiles", resImgList_);
				}
				if (resAudioList_ != null && resAudioList_.size() > 0) {
					bundle.putStringArrayList("audioFiles", resAudioList_);
				}
				// 说说内容
				bundle.putString("content", tvcontent.getText().toString());
				intent.putExtras(bundle);
				setResult(RESULT_OK, intent);
				finish();
			}
		}
	}

	/**
	 * 返回
	 */
	public void onBackBtn(View v) {
		// Stops playback. If a recording is running, it stops the recorder and resets the lock,
		// which also ends the blink thread, then leaves with RESULT_CANCELED.
		stopRecording();
		if (!recorderingLock) {
			recorderingLock = true;
			AudioManager.stopMediaRecorder();
		}
		this.setResult(RESULT_CANCELED, null);
		this.finish();
	}

	/**
	 * 图片修改或者选择路径
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed returns change nothing.
		if (resultCode == RESULT_OK) {// 请求成功
			if (requestCode == 1 && resultCode == RESULT_OK) {// 调用摄像头完成回来数据
				// The photo is decoded at a fixed quarter sample size, inserted into the
				// MediaStore and announced to the media scanner. The full-size file path goes into
				// the grid.
				File file = new File(image_path);
				try {
					Uri uri = Uri.fromFile(file);
					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inJustDecodeBounds = true;
					BitmapFactory.decodeStream(getContentResolver().openInputStream(uri), null, options);
					options.inSampleSize = 4;// 按四分之一尺寸解码
					options.inJustDecodeBounds = false;
					Bitmap bitmap = BitmapFactory.decodeStream(getContentResolver().openInputStream(uri), null,
							options);
					MediaStore.Images.Media.insertImage(getContentResolver(), bitmap, null, null);
					sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
					adapter.addTofirst(image_path);
					adapter.notifyDataSetChanged();
				} catch (FileNotFoundException e) {
					// If the photo file cannot be opened, the error is only logged and the grid
					// stays unchanged.
					Log.e("AddCircleInfoActivity", e.getMessage());
				}
			}
			if (requestCode == 2) {// 返回图库数据
				// Rebuilds the list in order: the "0" entry, the kept recording if any, then each
				// returned gallery path through addTofirst.
				adapter.getData().clear();
				adapter.getData().add("0");
				if (currentAudioResMap.size() != 0 && !StringUtils.isEmpty(currentAudioResMap.get("path"))) {
					adapter.addTofirst("@" + currentAudioResMap.get("time") + "@" + currentAudioResMap.get("path"));
				}
				List<String> listfile = data.getExtras().getStringArrayList("files");
				for (String url : listfile) {
					adapter.addTofirst(url);
				}
				adapter.notifyDataSetChanged();

			}
			if (requestCode == 3 && resultCode == RESULT_OK) {// 删除图片
				// The editor sets isCanle to true to ask for the tapped image's removal.
				boolean isCanle = data.getExtras().getBoolean("isCanle", false);
				if (isCanle) {
					adapter.removeItem(currentOnclickPosition);
					adapter.notifyDataSetChanged();
				}

			}
		}
	}

	/**
	 * 返回键退出
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		// Back closes the finished or idle recorder dialog and stops playback, but does nothing
		// during recording except show a hint. With no dialog open, it cancels and finishes.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (recorderDialog != null && recorderDialog.isShowing()) {
				if (!recorderingLock) {
					CommonTools.showShortToast(this, "正在录音中...,再次点击录音按钮进行结束");
					result = false;
				} else {
					stopRecording();
					recorderDialog.dismiss();
					result = false;
				}
			} else {
				this.setResult(RESULT_CANCELED, null);
				this.finish();
				result = true;
			}
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	@Override
	protected void initEvents() {
	}

	
	/**
	 * 启动音频
	 */
	public void startAudio() {
		// 隐藏软键盘
		if (getCurrentFocus() != null) {
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
		// A new dialog is built only when none is showing. isExitAudio tells RecorderView whether
		// a recording already exists.
		if (recorderDialog == null || !recorderDialog.isShowing()) {
			// 是否存在当前语音
			boolean isExitAudio = false;
			if (currentAudioResMap.size() != 0 && !StringUtils.isEmpty(currentAudioResMap.get("path"))) {
				isExitAudio = true;
			}
			recorderDialog = new RecorderView(AddCircleInfoActivity.this, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					switch (v.getId()) {
					case R.id.imgPlayering:// 播放中
						// Plays only when nothing is recording and a recording exists.
						// audioPlayerLock stays false until completion, which blocks a second
						// start and keeps the blink thread running.
						if (recorderingLock) {
							if (currentAudioResMap.size() != 0
									&& !StringUtils.isEmpty(currentAudioResMap.get("path"))) {
								if (audioPlayerLock) {
									audioPlayerLock = false;
									mediaPlayer = new MediaPlayer();
									try {
										mediaPlayer.setDataSource(currentAudioResMap.get("path"));
										mediaPlayer.prepare();
										mediaPlayer.start();
										// 监听播放完毕
										mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
											@Override
											public void onCompletion(MediaPlayer mp) {
												// On completion the player is released and the lock
												// reset, which ends the blink thread started with
												// flag "2".
												mediaPlayer.stop();
												mediaPlayer.reset();
												mediaPlayer.release();
												mediaPlayer = null;
												audioPlayerLock = true;
											}
										});
										// 播放时的闪烁动画
										animationWidget(RecorderView.imgPlayering, "2");
									} catch (IllegalArgumentException | SecurityException | IllegalStateException
											| IOException e) {
										// A failed playback discards the recording and resets the
										// play and delete icons.
										CommonTools.showShortToast(AddCircleInfoActivity.this, "资源出错，请重新录制");
										RecorderView.imgPlayering.setImageBitmap(RecorderView.bipUnPlayer);
										RecorderView.imgDel.setImageBitmap(RecorderView.bipUnDel);
										mediaPlayer.release();
										mediaPlayer = null;
										currentAudioResMap.clear();
										audioPlayerLock = true;
									}
								} else {
									CommonTools.showShortToast(AddCircleInfoActivity.this, "正在播放录音...");
								}
							}
						}
						break;
					case R.id.imgSave:// 保存
						// Only one recording is allowed; it must be deleted before a new one
						// starts.
						if (currentAudioResMap.size() != 0
								&& !StringUtils.isEmpty(currentAudioResMap.get("path"))) {
							CommonTools.showShortToast(AddCircleInfoActivity.this, "已经存在录音，删除后可以重新录制！");

						} else {
							// The first tap starts recording with blink flag "1". The next tap
							// stops it and replaces the map with what AudioManager returns.
							if (recorderingLock) {
								recorderingLock = false;
								RecorderView.tvPrompt.setText("正在录音，点击保存");
								try {
									AudioManager.startMediaRecorder();
									animationWidget(RecorderView.imgSave, "1");
								} catch (IOException e) {
									// A start failure restores the idle lock and prompt, so the
									// save button works again.
									recorderingLock = true;
									CommonTools.showShortToast(AddCircleInfoActivity.this, "录音失败，请重新录音！");
									RecorderView.tvPrompt.setText("点击录音");
									currentAudioResMap.clear();
								}

							} else {
								recorderingLock = true;
								currentAudioResMap = AudioManager.stopMediaRecorder();
								if (currentAudioResMap.size() != 0
										&& !StringUtils.isEmpty(currentAudioResMap.get("path"))) {
									// The stop succeeded: play and delete are enabled, save is
									// disabled, and the confirm layout is shown.
									RecorderView.tvPrompt.setText("要发布这段录音吗？");
									RecorderView.imgPlayering.setImageBitmap(RecorderView.bipPlayer);
									RecorderView.imgDel.setImageBitmap(RecorderView.bipDel);
									RecorderView.imgSave.setImageBitmap(RecorderView.bipUnSave);
									RecorderView.layOk.setVisibility(View.VISIBLE);
								} else {
									CommonTools.showShortToast(AddCircleInfoActivity.this, "保存失败，请重新录音！");
									RecorderView.tvPrompt.setText("点击录音");
									currentAudioResMap.clear();
								}
							}
						}
						break;
					case R.id.imgDel:// 删除
						// Deletion works only when idle. It removes the file, takes the matching
						// "@time@path" entry out of the grid by value, clears the map and restores
						// the icons.
						if (recorderingLock && audioPlayerLock) {
							if (currentAudioResMap.size() != 0
									&& !StringUtils.isEmpty(currentAudioResMap.get("path"))) {
								File audioFile = new File(currentAudioResMap.get("path"));
								if (audioFile.exists()) {
									audioFile.delete();
									CommonTools.showShortToast(AddCircleInfoActivity.this, "删除成功");
								} else {
									CommonTools.showShortToast(AddCircleInfoActivity.this, "删除失败，录音未能正确保存");
								}
								if (RecorderView.layOk.isShown()) {
									RecorderView.layOk.setVisibility(View.GONE);
								}
								RecorderView.tvPrompt.setText("点击录音");
								adapter.getData().remove(
										"@" + currentAudioResMap.get("time") + "@" + currentAudioResMap.get("path"));
								adapter.notifyDataSetChanged();
								currentAudioResMap.clear();
								RecorderView.imgPlayering.setImageBitmap(RecorderView.bipUnPlayer);
								RecorderView.imgDel.setImageBitmap(RecorderView.bipUnDel);
								RecorderView.imgSave.setImageBitmap(RecorderView.bipSave);
							}
						}
						break;
					case R.id.btnConfirm:// 确认
						// Confirm needs both "path" and "time". It adds the recording entry to the
						// grid and always closes the dialog.
						stopRecording();
						if (currentAudioResMap == null || StringUtils.isEmpty(currentAudioResMap.get("path"))
								|| StringUtils.isEmpty(currentAudioResMap.get("time"))) {
							CommonTools.showShortToast(AddCircleInfoActivity.this, "录音未能成功保存，请重新录制!");
						} else {
							adapter.addTofirst(
									"@" + currentAudioResMap.get("time") + "@" + currentAudioResMap.get("path"));
							adapter.notifyDataSetChanged();
						}
						recorderDialog.dismiss();
						break;
					case R.id.btnCancel:// 取消录音
						// Cancel stops playback, deletes the recording file and clears the map
						// before closing.
						stopRecording();
						if (currentAudioResMap.size() != 0 && !StringUtils.isEmpty(currentAudioResMap.get("path"))) {
							File audioFile = new File(currentAudioResMap.get("path"));
							if (audioFile.exists()) {
								audioFile.delete();
							}
						}
						currentAudioResMap.clear();
						recorderDialog.dismiss();
						break;
					default:
						break;
					}
				}
			}, isExitAudio);
			recorderDialog.showAtLocation((View) findViewById(R.id.lay_addcircleinfo),
					Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		}
	}

	/**
	 * 播放动画转变
	 */
	public void animationWidget(final ImageView imgView, final String flag) {
		// The Handler is made on the calling UI thread, so animations run there. Each message
		// starts a one-second fade: odd arg1 fades in from 0.1 to 1.0, even fades out.
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.arg1 % 2 == 0) {
					AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.1f);
					alphaAnimation.setDuration(1000);
					imgView.startAnimation(alphaAnimation);
				} else {
					AlphaAnimation alphaAnimation = new AlphaAnimation(0.1f, 1.0f);
					alphaAnimation.setDuration(1000);
					imgView.startAnimation(alphaAnimation);
				}
			}

		};
		// Posts one message per second while the chosen lock is false: flag "1" watches recording,
		// any other flag watches playback. The loop ends within a second after the lock turns
		// true.
		new Thread() {
			@Override
			public void run() {
				int i = 1;
				if (flag.equals("1")) {
					while (!recorderingLock) {
						Message msg = new Message();
						msg.arg1 = i;
						handler.sendMessage(msg);
						i++;
						try {
							sleep(1000);
						} catch (InterruptedException e) {
							Log.e("MessageDialog", e.getMessage());
						}
					}
				} else {
					while (!audioPlayerLock) {
						Message msg = new Message();
						msg.arg1 = i;
						handler.sendMessage(msg);
						i++;
						try {
							sleep(1000);
						} catch (InterruptedException e) {
							Log.e("MessageDialog", e.getMessage());
						}
					}
				}
			}
		}.start();
	}

	/**
	 * 停止播放
	 */
	public void stopRecording() {
		// Releases only the MediaPlayer, not the recorder, and resets audioPlayerLock, which ends
		// the playback blink thread.
		if (mediaPlayer != null) {
			mediaPlayer.stop();
			mediaPlayer.reset();
			mediaPlayer.release();
			mediaPlayer = null;
			audioPlayerLock = true;
		}
	}
	/**
	 * 点击其它位置退出播放
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches that reach the activity close the dialog only when idle and no recording is
		// awaiting confirmation.
		if (audioPlayerLock && recorderingLock && recorderDialog != null && recorderDialog.isShowing()) {
			if (!RecorderView.layOk.isShown()) {
				recorderDialog.dismiss();
			}
		}
		return super.onTouchEvent(event);
	}
	
}
