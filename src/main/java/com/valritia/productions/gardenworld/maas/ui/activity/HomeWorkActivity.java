/*
 * Lets the user compose and publish a homework post for the bound class: a title, a text body, up
 * to nine photos and at most one voice recording. Photos, camera shots and the recording share one
 * list in AddImgsAdapter, where "0" marks the add tile and audio entries look like "@time@path".
 * On publish, any attachments go to HomeWorkMultiPost first, which is handed mHandler. An arg1 3
 * message with the returned "img" and "mp3" values then leads to publishHomeWork. That method
 * calls Webservice request "408" off the UI thread and reports back through mHandler as arg1 1 or
 * 0. The two boolean locks, mediaPlayer and currentAudioResMap hold the shared recording and
 * playback state for the recorder popup.
 */
package com.valritia.productions.gardenworld.maas.ui.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.AlphaAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maas.R;
import com.valritia.productions.gardenworld.maas.common.AudioManager;
import com.valritia.productions.gardenworld.maas.common.Webservice;
import com.valritia.productions.gardenworld.maas.components.HomeWorkMultiPost;
import com.valritia.productions.gardenworld.maas.config.Constants;
import com.valritia.productions.gardenworld.maas.ui.adapter.AddImgsAdapter;
import com.valritia.productions.gardenworld.maas.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maas.ui.view.UnSlideGridView;
import com.valritia.productions.gardenworld.maas.utils.AddCircleImageView;
import com.valritia.productions.gardenworld.maas.utils.CommonTools;
import com.valritia.productions.gardenworld.maas.utils.RecorderView;
import com.valritia.productions.gardenworld.maas.utils.StringUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;

/**
 * 亲子功课发布页面
 */
public class HomeWorkActivity extends BaseActivity {
	private TextView tvTitle;
	private Button btnOk;
	private UnSlideGridView imgGridView;
	private AddCircleImageView choiseDialog;
	private EditText etTitle, etContent;
	private AddImgsAdapter adapter;
	/**
	 * Upload task built only when the list holds more than the add tile, so it stays null for
	 * text-only posts.
	 */
	private HomeWorkMultiPost post;
	private ProgressDialog progressDialog = null;
	/**
	 * Recorder popup, recreated by startAudio each time it is not showing; its widgets are reached
	 * through RecorderView's static fields.
	 */
	private RecorderView recorderDialog;
	// 播放录音
	private boolean audioPlayerLock = true;
	// 记录是否正在进行录音
	private boolean recorderingLock = true;
	/**
	 * Non-null only while a recording is being played back; it is released and nulled by the
	 * completion listener, by stopRecording, or by the playback error path.
	 */
	private MediaPlayer mediaPlayer = null;
	/**
	 * Output file chosen just before the camera is launched with request code 9, and read back in
	 * onActivityResult to decode and list the shot.
	 */
	private String image_path;
	// 当前录音的路径和时长
	private HashMap<String,String> currentAudioResMap;
	// 点击图片查看
	private int currentOnclickPosition;
	/**
	 * Dispatches on arg1, not what: 0 means the post failed, 1 means it succeeded, and 3 carries a
	 * HashMap with the uploaded "img" and "mp3" values to publish. Other values are ignored.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.arg1) {
				case 0:
					progressDialog.dismiss();
					InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(etTitle.getWindowToken(), 0);
					imm.hideSoftInputFromWindow(etContent.getWindowToken(), 0);
					CommonTools.showShortToast(HomeWorkActivity.this, "发送失败");
					break;
				case 1:
					progressDialog.dismiss();
					InputMethodManager imm1 = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
					imm1.hideSoftInputFromWindow(etTitle.getWindowToken(), 0);
					imm1.hideSoftInputFromWindow(etContent.getWindowToken(), 0);
					CommonTools.showShortToast(HomeWorkActivity.this, "发送成功");
					etTitle.setText("");
					etContent.setText("");
					// Resetting the form on success: the audio map is cleared and the list is
					// rebuilt to hold only the "0" add tile, so the next post starts empty.
					currentAudioResMap.clear();
					adapter.getData().clear();
					adapter.addTofirst("0");
					adapter.notifyDataSetChanged();
					break;
				// The map's "img" and "mp3" values are passed as they are to publishHomeWork,
				// which turns each one into a string with toString. A missing key would therefore
				// fail inside doInBackground and report failure.
				case 3:
					@SuppressWarnings("unchecked")
					HashMap<String, String> resMap = (HashMap<String, String>)msg.obj;
					publishHomeWork(resMap.get("img"), resMap.get("mp3"));
					break;
				default:
					break;
			}
		}
	};
	/**
	 * Hands the layout resource to BaseActivity. View lookups happen in initActivity, not here.
	 */
	public HomeWorkActivity() {
		super(R.layout.activity_homework);
	}
	@Override
	protected void initActivity() {
		super.initActivity();
		currentAudioResMap = new HashMap<String,String>();
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		imgGridView = (UnSlideGridView) findViewById(R.id.gridView1);
		tvTitle.setText("亲子功课");
		tvTitle.getPaint().setFakeBoldText(true);
		btnOk = (Button) findViewById(R.id.btnOk);
		btnOk.setVisibility(View.VISIBLE);
		btnOk.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Checks run in this order: bound class id, then content, then title. Only the
				// first failing check shows a toast, and nothing is sent until all three pass.
				if (StringUtils.isEmpty(baseApplication.getGradeClass().getGcId())) {
					CommonTools.showShortToast(HomeWorkActivity.this, "没有绑定班级");
				} else {
					if (StringUtils.isEmpty(etContent.getText().toString())) {
						CommonTools.showShortToast(HomeWorkActivity.this, "作业内容不许为空");
					} else {
						if (StringUtils.isEmpty(etTitle.getText().toString())) {
							CommonTools.showShortToast(HomeWorkActivity.this, "请填写标题！");
						} else {
							progressDialog = ProgressDialog.show(HomeWorkActivity.this, "请稍等...", "正在发布作业，请耐心等待下哦...",true, true);
							//先进行资源文件的上传
							if (adapter.getData().size() == 0 || adapter.getData().size() == 1) {
								publishHomeWork("", "");
							} else {
								Map<String, Object> map = new HashMap<String, Object>();
								ArrayList<String> lsUrl = new ArrayList<String>();
								// 添加
								for (String url : adapter.getData()) {
									// Recording entries drop their "@time@" prefix so only the
									// file path is uploaded. For example, "@12@/x/a.mp3" gives
									// lastIndexOf("@")+1 = 4, leaving "/x/a.mp3". Image paths pass
									// through unchanged, and the "0" tile is skipped.
									if (!url.equals("0") && url.length() >= 4) {
										if (url.substring(url.length() - 4,url.length()).equals(".mp3")) {
											lsUrl.add(url.substring(url.lastIndexOf("@") + 1,url.length()));
										} else {
											lsUrl.add(url);
										}
									}
								}
								// The parameter map is empty here. The results come back to
								// mHandler, and a fresh cached thread pool runs the task.
								post = new HomeWorkMultiPost(lsUrl, map, mHandler);
								post.executeOnExecutor(Executors.newCachedThreadPool());
							}
						}
					}
				}
			}
		});
		etTitle = (EditText) findViewById(R.id.etTitle);
		etContent = (EditText) findViewById(R.id.etContent);
		adapter = new AddImgsAdapter(this);
		adapter.addTofirst("0");
		imgGridView.setAdapter(adapter);
		imgGridView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
											int position, long id) {
						// Tapping the add tile opens the source chooser, and tapping the recording
						// reopens the recorder popup. Tapping any other tile opens the
						// single-image editor with request code 3.
						if (adapter.getData().get(position).equals("0")) {
							addPhoto();
						} else if (adapter.getData().get(position).endsWith(".mp3")) {
							startAudio();
						} else {
							Intent intent = new Intent(HomeWorkActivity.this,
									ImageSingleEditActivity.class);
							// The position is stored so a delete result for request 3 can remove
							// this exact tile. It is assigned before any result can arrive,
							// because results are delivered later through onActivityResult.
							intent.putExtra("imgMainUrl","file:/" + adapter.getData().get(position));
							startActivityForResult(intent, 3);
							currentOnclickPosition = position;
						}
					}
				});
	}
	@Override
	protected void initViews() {
	}
	@Override
	protected void initEvents() {
	}
	public void onBackBtn(View v) {
		// A false recorderingLock means a recording is in progress, so the recorder is stopped
		// before leaving. The returned path and time map is not kept.
		if (!recorderingLock) {
			recorderingLock = true;
			AudioManager.stopMediaRecorder();
		}
		stopRecording();
		this.finish();
	}
	// 发布功课
	private void publishHomeWork(final String imgUrl, final String voiceUrl) {
		// Builds the homework fields from the form plus the uploaded image and voice values. These
		// go to the background task as params[0].
		Map<String, Object> paraMap = new HashMap<String, Object>();
		// 作业题目
		String title_ = etTitle.getText().toString();
		// Fallback title, reached only when the title is blank. The publish button already refuses
		// a blank title.
		if (StringUtils.isEmpty(title_)) {
			title_ = "宝宝作业";
		}
		paraMap.put("homework_subject",title_);
		paraMap.put("homework_content",etContent.getText().toString());
		paraMap.put("homework_img", imgUrl);
		paraMap.put("homework_voice", voiceUrl);
		// putAsyncTask comes from BaseActivity and receives the task together with paraMap as its
		// argument.
		putAsyncTask(new AsyncTask<Map<String, Object>, Integer, Boolean>() {
			@Override
			protected void onPreExecute() {
			}
			// 后台耗时操作
			@Override
			protected Boolean doInBackground(Map<String, Object>... params) {
				try {
					// No argument map means there is nothing to send, and that counts as failure.
					if (params == null || params.length == 0) {
						return false;
					}
					HashMap<String, Object> params_ = new HashMap<String, Object>();
					// Class ids and message types are sent as one-element arrays. "zy" is the
					// fixed type for these posts.
					String[] gcids = new String[]{baseApplication.getGradeClass().getGcId()};
					String[] types = new String[]{"zy"};
					params_.put("gcid",gcids);
					params_.put("sendAddr", baseApplication.getUserId_2());
					params_.put("msgcontent",params[0].get("homework_content").toString());
					params_.put("msgtype", types);
					params_.put("msgsubject",params[0].get("homework_subject").toString());
					params_.put("msgimgs", params[0].get("homework_img").toString());
					params_.put("msgvoices", params[0].get("homework_voice").toString());
					// Success means only that request returned without throwing. Its return value
					// is not examined, and any exception turns into false.
					Webservice.request("408", params_);
				} catch (Exception ex) {
					return false;
				}
				return true;
			}
			// 任务结束
			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				// The outcome is forwarded to mHandler as arg1 1 or 0, so closing the progress
				// dialog and showing the toast happen in one place.
				if (result) {
					Message msg = new Message();
					msg.arg1 = 1;
					mHandler.sendMessage(msg);
				} else {
					Message msg = new Message();
					msg.arg1 = 0;
					mHandler.sendMessage(msg);
				}
			}
		}, paraMap);
	}
	// 添加图片
	public void addPhoto() {
		// Hides the keyboard from whichever view has focus before the bottom chooser pops up.
		if (getCurrentFocus() != null) {
			((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE))
					.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
		}
		choiseDialog = new AddCircleImageView(HomeWorkActivity.this,
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						int id = v.getId();
						if (id == R.id.btn_photo) {
							// 进入到选择图片的页面
							boolean containMp3 = false;
							// The nine-image cap counts the add tile and any recording. With no
							// recording, a size of 10 is the tile plus 9 images. With a recording,
							// 11 is the tile plus the recording plus 9 images. Either case blocks
							// further adds.
							for (String url : adapter.getData()) {
								if (!url.equals("0") && url.length() >= 4) {
									if (url.substring(url.length() - 4,url.length()).equals(".mp3")) {
										containMp3 = true;
										break;
									}
								}
							}
							if (containMp3) {
								if (adapter.getData().size() >= 11) {
									CommonTools.showShortToast(HomeWorkActivity.this,"最多只能添加9张图片");
									return;
								}
							} else {
								if (adapter.getData().size() >= 10) {
									CommonTools.showShortToast(HomeWorkActivity.this,"最多只能添加9张图片");
									return;
								}
							}
							Intent intent = new Intent(HomeWorkActivity.this,ImgGridViewCheckActivity.class);
							Bundle bundle = new Bundle();
							ArrayList<String> hasFile = new ArrayList<String>();
							// Sends the current image paths, with the tile and recording left out,
							// so the picker can preselect them. Its result, request 8, replaces
							// the whole list.
							for (String url : adapter.getData()) {
								if (!url.equals("0") && !url.contains(".mp3")) {
									hasFile.add(url);
								}
							}
							bundle.putStringArrayList("selectedList",hasFile);
							intent.putExtras(bundle);
							startActivityForResult(intent, 8);
						} else if (id == R.id.btn_cameia) {
							boolean containMp3 = false;
							for (String url : adapter.getData()) {
								if (!url.equals("0") && url.length() >= 4) {
									if (url.substring(url.length() - 4, url.length()).equals(".mp3")) {
										containMp3 = true;
										break;
									}
								}
							}
							if (containMp3) {
								if (adapter.getData().size() >= 11) {
									CommonTools.showShortToast(HomeWorkActivity.this, "最多只能添加9张图片");
									return;
								}
							} else {
								if (adapter.getData().size() >= 10) {
									CommonTools.showShortToast(HomeWorkActivity.this,"最多只能添加9张图片");
									return;
								}
							}
							// 进入到拍照页面
							Intent intent_cameia = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
							// A random UUID name gives each capture its own file under
							// Constants.CAMERAIMG. Any stale file at that path is deleted before
							// the camera writes there.
							String temName = UUID.randomUUID().toString() + ".jpg";
							image_path = Constants.CAMERAIMG + temName;
							File file = new File(image_path);
							//如果文件存在则删除它
							if (file.exists()) {
								file.delete();
							}
							Uri u = Uri.fromFile(file);
							//为拍摄的图片指定一个存储的路径
							intent_cameia.putExtra(MediaStore.EXTRA_OUTPUT, u);
							startActivityForResult(intent_cameia, 9);
						} else if (id == R.id.btn_sound) {
							startAudio();// 点击录音
						} else if (id == R.id.btn_cancel) {
						}
					}
				}, true);
		choiseDialog.showAtLocation((View) this.findViewById(R.id.homework),
				Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results other than RESULT_OK are ignored, so cancelling the picker, the camera or the
		// editor leaves the list unchanged.
		if (resultCode == RESULT_OK) {
			if (requestCode == 8) {
				// The picker's result is the full selection, not just what was added. The list is
				// rebuilt from the "0" tile, the saved recording if it has a path, and then each
				// returned file.
				adapter.getData().clear();
				adapter.getData().add("0");
				// 先添加录音数据，在添加拍摄的数据
				if (currentAudioResMap.size() != 0) {
					if (!StringUtils.isEmpty(currentAudioResMap.get("path"))) {
						adapter.addTofirst("@"
								+ currentAudioResMap.get("time") + "@"
								+ currentAudioResMap.get("path"));
					}
				}
				// The picker is expected to return its selection under "files". Each entry is
				// added through addTofirst.
				List<String> listfile = data.getExtras().getStringArrayList("files");
				for (String url : listfile) {
					adapter.addTofirst(url);
				}
				adapter.notifyDataSetChanged();
			}
			if (requestCode == 9 && resultCode == RESULT_OK) {
				final File file = new File(image_path);
				try {
					Uri uri = Uri.fromFile(file);
					BitmapFactory.Options options = new BitmapFactory.Options();
					// The first decode reads only the image bounds and allocates no pixels. The
					// stream is then opened again for the real decode.
					options.inJustDecodeBounds = true;
					BitmapFactory.decodeStream(this.getContentResolver()
							.openInputStream(uri), null, options);
					// An inSampleSize of 4 scales each side to a quarter. A 4000x3000 shot decodes
					// as 1000x750, which is 1/16 of the pixels. That smaller bitmap is what gets
					// inserted into the media store.
					options.inSampleSize = 4;// 图片大小是你的几分之一
					options.inJustDecodeBounds = false;
					Bitmap bitmap = BitmapFactory.decodeStream(this
							.getContentResolver().openInputStream(uri), null,
							options);
					// The downscaled copy is added to the gallery, and a scan broadcast is sent
					// for the full-size file. The grid shows the original path.
					MediaStore.Images.Media.insertImage(this.getContentResolver(),
							bitmap, null, null);
					this.sendBroadcast(new Intent(
							Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
					// A missing camera file ends in the FileNotFoundException log instead, and no
					// tile is added.
					adapter.addTofirst(image_path);
					adapter.notifyDataSetChanged();
				} catch (FileNotFoundException e) {
					Log.e("AddCircleInfoActivity", e.getMessage());
				}
			}
			if (requestCode == 3 && resultCode == RESULT_OK) {
				// The editor returns "isCanle" true when the user deleted the image. Any other
				// result keeps the tile.
				boolean isCanle = data.getExtras().getBoolean("isCanle", false);
				if (isCanle) {
					adapter.removeItem(currentOnclickPosition);
					adapter.notifyDataSetChanged();
				}
			}
		}
	}
	// 点击录音按钮
	public void audioChiose(View v) {
		startAudio();
	}
	// 开启录音
	public void startAudio() {
		// Only one recorder popup exists at a time. A call while it is showing does nothing.
		if (recorderDialog == null || !recorderDialog.isShowing()) {
			// Tells RecorderView whether a saved recording already exists, which is the case when
			// the map has a non-empty "path".
			boolean isExitAudio = false;
			if (currentAudioResMap.size() != 0) {
				if (!StringUtils.isEmpty(currentAudioResMap.get("path"))) {
					// 已经存在录音文件
					isExitAudio = true;
				} else {
					// 不存在录音文件
				}
			}
			recorderDialog = new RecorderView(HomeWorkActivity.this,
					new OnClickListener() {
						@Override
						public void onClick(View v) {
							int id = v.getId();
							if (id == R.id.imgPlayering) {// 当点击播放时
								// Playback needs no recording in progress and a saved path. A
								// second tap during playback only shows a toast, because
								// audioPlayerLock is false until playback ends.
								if (recorderingLock
										&& currentAudioResMap.size() != 0
										&& !StringUtils
												.isEmpty(currentAudioResMap.get("path"))) {
									if (audioPlayerLock) {
										// 当前没有正在播放（给控件打上标志位置）
										audioPlayerLock = false;
										// prepare is synchronous, so start runs only after the
										// file has been opened.
										mediaPlayer = new MediaPlayer();
										try {
											mediaPlayer
													.setDataSource(currentAudioResMap.get("path"));
											mediaPlayer.prepare();
											mediaPlayer.start();
											// On natural completion the player is released and the
											// lock reopened. That also ends the pulsing loop
											// started below.
											mediaPlayer
													.setOnCompletionListener(new OnCompletionListener() {
														@Override
														public void onCompletion(
																MediaPlayer mp) {
															mediaPlayer.stop();
															mediaPlayer.reset();
															mediaPlayer.release();
															mediaPlayer = null;
															audioPlayerLock = true;
														}
													});
											// Flag "2" makes the animation loop watch
											// audioPlayerLock, so the play icon pulses until
											// playback stops.
											animationWidget(
													RecorderView.imgPlayering,
													"2");
										} catch (IllegalArgumentException
												| SecurityException
												| IllegalStateException
												| IOException e) {
											// A recording that cannot be played is discarded: the
											// icons reset, the player is released, and the map is
											// cleared so the user has to record again.
											CommonTools.showShortToast(HomeWorkActivity.this,"资源出错，请重新录制");
											RecorderView.imgPlayering
													.setImageBitmap(RecorderView.bipUnPlayer);
											RecorderView.imgDel.setImageBitmap(RecorderView.bipUnDel);
											mediaPlayer.release();
											mediaPlayer = null;
											currentAudioResMap.clear();
											audioPlayerLock = true;
										}
									} else {
										CommonTools.showShortToast(HomeWorkActivity.this,"正在播放录音...");
									}
								}
							} else if (id == R.id.imgSave) { // 正在保存
								// The save button toggles. The first tap starts recording and the
								// next tap stops it, but only when no recording is stored yet.
								if (currentAudioResMap.size() != 0
										&& !StringUtils.isEmpty(currentAudioResMap.get("path"))) {
									CommonTools.showShortToast(HomeWorkActivity.this,"已经存在录音，删除后可以重新录制！");
								} else {
									if (recorderingLock) { // 当前没有进行录音
										// The lock flips before the recorder starts, so the
										// pulsing loop for flag "1" keeps running. It is restored
										// to true if starting fails.
										recorderingLock = false;
										RecorderView.tvPrompt.setText("正在录音，点击保存");
										try {
											AudioManager.startMediaRecorder();
											animationWidget(RecorderView.imgSave,"1");
										} catch (IOException e) {
											recorderingLock = true;
											CommonTools.showShortToast(HomeWorkActivity.this,"录音失败，请重新录音！");
											RecorderView.tvPrompt.setText("点击录音");
											// 清空准备录制的录音数据
											currentAudioResMap.clear();
										}
									} else {
										// 停止保存
										recorderingLock = true;
										// The map is replaced by whatever stopMediaRecorder
										// returns. Only a non-empty "path" counts as a saved
										// recording, which enables play and delete and shows the
										// confirm bar.
										currentAudioResMap = AudioManager.stopMediaRecorder();
										if (currentAudioResMap.size() != 0
												&& !StringUtils.isEmpty(currentAudioResMap.get("path"))) {
											RecorderView.tvPrompt.setText("要发布这段录音吗？");
											RecorderView.imgPlayering
													.setImageBitmap(RecorderView.bipPlayer);
											RecorderView.imgDel
													.setImageBitmap(RecorderView.bipDel);
											RecorderView.imgSave
													.setImageBitmap(RecorderView.bipUnSave);
											RecorderView.layOk
													.setVisibility(View.VISIBLE);
										} else {
											CommonTools.showShortToast(HomeWorkActivity.this, "保存失败，请重新录音！");
											RecorderView.tvPrompt.setText("点击录音");
											// 清空录音数据
											currentAudioResMap.clear();
										}
									}
								}
							} else if (id == R.id.imgDel) {// 删除
								// Deleting is allowed only when nothing is recording or playing
								// and a path is stored.
								if (recorderingLock && audioPlayerLock
										&& currentAudioResMap.size() != 0
										&& !StringUtils.isEmpty(currentAudioResMap.get("path"))) {
									// 当前没有正在录音，当前也没有正在播放
									// 删除录音文件
									File file = new File(currentAudioResMap.get("path"));
									if (file.exists()) {
										file.delete();
										CommonTools.showShortToast(
												HomeWorkActivity.this, "删除成功");
									} else {
										CommonTools.showShortToast(
												HomeWorkActivity.this,
												"删除失败，录音未能正确保存");
									}
									// 删除图标
									if (RecorderView.layOk.isShown()) {
										RecorderView.layOk
												.setVisibility(View.GONE);
									}
									// 对界面进行恢复
									RecorderView.tvPrompt.setText("点击录音");
									// 回收删除的GridView中的条目
									adapter.getData().remove(
											"@"
													+ currentAudioResMap.get("time")
													+ "@"
													+ currentAudioResMap.get("path"));
									// The tile removed above is found by rebuilding its
									// "@time@path" string. It matches only if "time" and "path"
									// are unchanged since the tile was added.
									adapter.notifyDataSetChanged();
									
									// 清空准备录制录音的数据
									currentAudioResMap.clear();
									RecorderView.imgPlayering.setImageBitmap(RecorderView.bipUnPlayer);
									RecorderView.imgDel.setImageBitmap(RecorderView.bipUnDel);
									RecorderView.imgSave.setImageBitmap(RecorderView.bipSave);
								}
							} else if (id == R.id.btnConfirm) {// 确认录音
								// Stops any playback before the tile is added. Both "path" and
								// "time" must be non-empty, because the tile text embeds both.
								stopRecording();
								if (currentAudioResMap == null
										|| StringUtils.isEmpty(currentAudioResMap.get("path"))
										|| StringUtils.isEmpty(currentAudioResMap.get("time"))) {
									CommonTools.showShortToast(
											HomeWorkActivity.this,
											"录音未能成功保存，请重新录制!");
								} else {
									adapter.addTofirst("@"
											+ currentAudioResMap.get("time")
											+ "@"
											+ currentAudioResMap.get("path"));
									adapter.notifyDataSetChanged();
								}
								recorderDialog.dismiss();
							} else if (id == R.id.btnCancel) {// 取消录音
								// 将录音的资源文件进行删除
								stopRecording();
								// 删除录音文件
								if (currentAudioResMap.size() != 0) {
									if (!StringUtils.isEmpty(currentAudioResMap.get("path"))) {
										File file = new File(currentAudioResMap.get("path"));
										if (file.exists()) {
											file.delete();
										}
									}
								}
								// Cancel discards the recording file and the map, but any tile
								// already in the grid stays.
								currentAudioResMap.clear();
								recorderDialog.dismiss();
							}
						}
					}, isExitAudio);
			recorderDialog.showAtLocation((View) findViewById(R.id.homework),
					Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		}
	}

	/*
	 * 动画实现
	 */
	public void animationWidget(final ImageView imgView, final String flag) {
		// Created on the thread that calls animationWidget, a click handler, so the animations
		// start on the UI thread while the counter runs on the worker below.
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Even counts fade from full opacity to 0.1 and odd counts fade back, each over
				// one second, so the icon pulses.
				if (msg.arg1 % 2 == 0) {
					AlphaAnimation a1 = new AlphaAnimation(1,
							(float) 0.1);
					a1.setDuration(1000);
					imgView.startAnimation(a1);
				} else {
					AlphaAnimation a1 = new AlphaAnimation(
							(float) 0.1, 1);
					a1.setDuration(1000);
					imgView.startAnimation(a1);
				}
			}
		};
		new Thread() {
			@Override
			public void run() {
				// The count starts at 1, so the first message is odd and fades in.
				int count = 1;
				while (true) {
					// Flag "1" ends the loop when recording stops, and any other flag ends it when
					// playback stops. The lock is checked once a second.
					if (flag.equals("1")) {
						if (recorderingLock) {
							break;
						}
					} else {
						if (audioPlayerLock) {
							break;
						}
					}
					Message msg = new Message();
					msg.arg1 = count;
					handler.sendMessage(msg);
					++count;
					try {
						sleep(1000);
					} catch (InterruptedException e) {
						Log.e("MessageDialog", e.getMessage());
					}
				}
			}
		}.start();
	}
	
	// 当点击播放图标时
	public void imgPlayer(View v) {
		startAudio();
	}
	
	/*
	 * 此方法适用于当点击录音框时，需要点击消失的情况
	 * @see android.app.Activity#onTouchEvent(android.view.MotionEvent)
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// 当前没有进行录音和播放录音
		if (audioPlayerLock && recorderingLock && recorderDialog != null
				&& recorderDialog.isShowing() && !RecorderView.layOk.isShown()) {
			// Touching outside closes the popup only when it is idle and the confirm bar is
			// hidden, so an unconfirmed recording is not lost by accident.
			recorderDialog.dismiss();
		}
		return super.onTouchEvent(event);
	}

	// 停止播放录音
	public void stopRecording() {
		// Stops playback only, not the recorder. It is a no-op when nothing is playing.
		if (mediaPlayer != null) {
			mediaPlayer.stop();
			mediaPlayer.reset();
			mediaPlayer.release();
			mediaPlayer = null;
			audioPlayerLock = true;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean back = false;
		// Only the first back event is handled here, so key repeats of a held key do not trigger
		// it again.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			if (recorderDialog != null && recorderDialog.isShowing()) {
				// While recording, back is ignored with a hint so the recording can be stopped
				// with its button. Otherwise playback is stopped and the popup closed.
				if (!recorderingLock) {
					CommonTools.showShortToast(HomeWorkActivity.this,
							"正在录音中...,再次点击录音按钮进行结束");
				} else {
					stopRecording();
					recorderDialog.dismiss();
				}
			} else {
				// With no popup showing, back closes the screen and the key is reported as
				// consumed.
				finish();
				back = true;
			}
		} else {
			// Keys other than back, and repeated back events, go to the default handling.
			back = super.onKeyDown(keyCode, event);
		}
		return back;
	}
}
