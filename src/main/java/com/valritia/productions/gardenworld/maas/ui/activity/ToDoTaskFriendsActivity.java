package com.valritia.productions.gardenworld.maas.ui.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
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
import android.view.View.OnClickListener;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maas.AppManager;
import com.valritia.productions.gardenworld.maas.BaseApplication;
import com.valritia.productions.gardenworld.maas.R;
import com.valritia.productions.gardenworld.maas.common.AudioManager;
import com.valritia.productions.gardenworld.maas.common.GenericResponseHandler;
import com.valritia.productions.gardenworld.maas.common.HttpClientUtil;
import com.valritia.productions.gardenworld.maas.common.LoadDatahandler;
import com.valritia.productions.gardenworld.maas.common.ToastUtil;
import com.valritia.productions.gardenworld.maas.common.io.PssGenericResponse;
import com.valritia.productions.gardenworld.maas.components.ToDoTaskFriendsMuitiPost;
import com.valritia.productions.gardenworld.maas.config.Constants;
import com.valritia.productions.gardenworld.maas.config.PssUrlConstants;
import com.valritia.productions.gardenworld.maas.entity.ToDoTaskFriendsInfo;
import com.valritia.productions.gardenworld.maas.entity.ToDoTaskFriendsOtherInfo;
import com.valritia.productions.gardenworld.maas.ui.adapter.AddImgsAdapter;
import com.valritia.productions.gardenworld.maas.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maas.ui.view.UnSlideGridView;
import com.valritia.productions.gardenworld.maas.utils.AddCircleImageView;
import com.valritia.productions.gardenworld.maas.utils.CommonTools;
import com.valritia.productions.gardenworld.maas.utils.NetworkUtils;
import com.valritia.productions.gardenworld.maas.utils.RecorderView;
import com.valritia.productions.gardenworld.maas.utils.StringUtils;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Executors;

/**
 * The grid adapter's list holds every attachment as a string: "0" is the add-button cell, images
 * are http URLs or local paths, and the voice clip is encoded as "@" + time + "@" + path. Many
 * branches below tell these apart by their prefix or suffix.
 */
public class ToDoTaskFriendsActivity extends BaseActivity {
	private Button btnOk;
	private TextView tvTitle;
	private EditText tvcontent;
	private UnSlideGridView gvResource;
	private AddImgsAdapter adapter;
	private ProgressDialog prodialog;
	private Handler handler;
	/**
	 * Path of the file the camera is told to write to. It is set before the capture Intent starts
	 * and read back when request code 1 returns.
	 */
	private String image_path;
	/**
	 * Task id read from the "id" extra. Both send paths pass it on as the task id.
	 */
	private String id_2;
	/**
	 * Grid position of the image opened in ImageSingleEditActivity. Request code 3 uses it to
	 * remove that cell when the editor reports a deletion.
	 */
	private int currentOnclickPosition;
	private AddCircleImageView choiseDialog;
	/**
	 * Recording popup, created anew each time startAudio opens it. Null until the first open, so
	 * every check of isShowing first tests for null.
	 */
	private RecorderView recorderDialog;
	// 语音播放锁
	private boolean audioPlayerLock = true;

	// 录音锁,判断是否正在录音
	private boolean recorderingLock = true;
	// 播放语音的对象
	private MediaPlayer mediaPlayer = null;

	// 已经存在音频文件的标识
	private boolean isExitAudio;
	// content部分限制的长度
	private final int MAXSIZE = 500;
	// 图片部分限制的数量
	private final int IMGMAXSIZE = 30;
	// 最后一个音频
	private String mp3 = "";
	// 显示网络地址的变量
	private String intentImgUrl = "";

	/**
	 * Post being re-sent, read from the Intent in initViews. Its content, resources and exchange
	 * id seed the form and are used when sending.
	 */
	private ToDoTaskFriendsInfo info;
	/**
	 * Upload task for posts with attachments. A new one is built on each send.
	 */
	private ToDoTaskFriendsMuitiPost post;
	// 临时保存语音
	private HashMap<String, String> currentAudioResMap = new HashMap<String, String>();

	public ToDoTaskFriendsActivity() {
		super(R.layout.activity_todotaskfriends);
	}

	@Override
	protected void initViews() {
		info = (ToDoTaskFriendsInfo) getIntent().getSerializableExtra(
				"ToDoTaskFriendsInfo");
		id_2 = getIntent().getStringExtra("id");

		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.getPaint().setFakeBoldText(true);
		tvTitle.setText("重新发送");
		tvcontent = (EditText) findViewById(R.id.tvcontent);
		gvResource = (UnSlideGridView) findViewById(R.id.gvResource);
		adapter = new AddImgsAdapter(this);
		// Seeds the list with the "0" placeholder, so the grid always starts with the add-photo
		// cell.
		adapter.getData().add("0");
		gvResource.setAdapter(adapter); // 默认显示加
		tvcontent.setText(info.getExchange_content() + "");
		if (info.getCircle_resource().size() > 0) {
			for (int i = 0; i <= info.getCircle_resource().size() - 1; i++) {
				// Resources are split by their last four characters. ".png" or ".jpg" becomes an
				// image cell with the download prefix, and anything else is taken as the voice
				// clip. For example, "x/a.png" becomes DOWNLOAD_IMG + "x/a.png".
				String str = ((ToDoTaskFriendsOtherInfo) info.getCircle_resource().get(i)).getResouce_url();
				// 按扩展名区分图片与音频
				if (".png".equals(str.substring(str.length() - 4, str.length()))
						|| ".jpg".equals(str.substring(str.length() - 4,
								str.length()))) {
					// 图片url
					adapter.addTofirst(PssUrlConstants.DOWNLOAD_IMG + str);
				} else {
					// Keeps the server-side audio reference. A non-empty mp3 later marks the clip
					// as remote in sendSay and in the delete button.
					mp3 = str;
					isExitAudio = true;// 存在音频
					currentAudioResMap.put("path",
							Constants.DOWNLOAD_VIDEO + mp3);
					// The real clip length is not known here, so a fixed default time goes into
					// the map. That same value becomes part of the "@time@mp3" cell string.
					currentAudioResMap.put("time", "10000");// 设置默认时间
					adapter.addTofirst("@"
							+ (String) currentAudioResMap.get("time") + "@"
							+ mp3);
				}
			}
			adapter.notifyDataSetChanged();
		}
		gvResource.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Cells are routed by their string: the placeholder opens the picker popup, an
				// ".mp3" ending opens the recorder, an "http" prefix opens the editor with the
				// URL, and anything else is a local path opened with a "file:/" prefix.
				if (adapter.getData().get(position).equals("0")) {
					addPhoto();
				} else if (adapter.getData().get(position).endsWith(".mp3")) {
					startAudio();
				} else {
					if ("http".equals((adapter.getData().get(position))
							.substring(0, 4))) {
						Intent intent = new Intent(ToDoTaskFriendsActivity.this,
								ImageSingleEditActivity.class);
						intent.putExtra("imgMainUrl", adapter.getData().get(
								position));
						startActivityForResult(intent, 3);
						currentOnclickPosition = position;
					} else {
						Intent intent = new Intent(ToDoTaskFriendsActivity.this,
								ImageSingleEditActivity.class);
						intent.putExtra("imgMainUrl",
								"file:/" + adapter.getData().get(position));
						startActivityForResult(intent, 3);
						currentOnclickPosition = position;
					}
				}
			}
		});
		btnOk = (Button) findViewById(R.id.btnOk);
		btnOk.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(final View v) {
				sendSay();
			}
		});

		tvcontent.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Tapping the text box while the recorder popup is up only hides the keyboard
				// during recording or while the confirm bar is shown. Otherwise it stops playback
				// and closes the popup.
				if (recorderDialog != null && recorderDialog.isShowing()) {
					if (!recorderingLock) {
						// 关闭软键盘
						if (getCurrentFocus() != null)
							((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
									InputMethodManager.HIDE_NOT_ALWAYS);
						CommonTools.showShortToast(ToDoTaskFriendsActivity.this,
								"正在录音，点击保存");
					} else if (RecorderView.layOk.isShown()) {
						// 关闭软键盘
						if (getCurrentFocus() != null)
							((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
									InputMethodManager.HIDE_NOT_ALWAYS);
					} else {
						stopRecording();
						recorderDialog.dismiss();
					}
				}
			}
		});
		tvcontent.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Caps the text at MAXSIZE characters. Pasting 520 characters deletes characters
				// 500 to 519, puts the text back and moves the cursor to 500. The setText call
				// fires this watcher again, but the length is then exactly 500, so it does not
				// loop.
				if (s.length() > MAXSIZE) {
					s.delete(MAXSIZE, s.length());
					tvcontent.setText(s);
					tvcontent.setSelection(MAXSIZE);
					CommonTools
							.showShortToast(ToDoTaskFriendsActivity.this, "超出"
									+ MAXSIZE + "字，已截取！");
				}
			}
		});

	}

	/** 弹出添加图片对话框 */
	public void addPhoto() {
		if (getCurrentFocus() != null)
			((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		// One popup serves three buttons: gallery, camera and voice. Only the gallery and camera
		// paths enforce the image limit.
		choiseDialog = new AddCircleImageView(this, new OnClickListener() {
			@Override
			public void onClick(View v) {
				int id = v.getId();
				if (id == R.id.btn_photo) {
					// The list may hold the placeholder and one voice cell besides the images, so
					// the limit is IMGMAXSIZE + 1 without audio and + 2 with it. Without audio, 31
					// entries means the placeholder plus 30 images, and adding is refused.
					boolean containMp3 = false;
					for (String url : adapter.getData()) {
						if (!url.equals("0") && url.length() >= 4) {
							if (url.substring(url.length() - 4, url.length())
									.equals(".mp3")) {
								containMp3 = true;
								break;
							}
						}
					}
					if (containMp3) {
						if (adapter.getData().size() >= IMGMAXSIZE + 2) {
							CommonTools
									.showShortToast(
											ToDoTaskFriendsActivity.this,
											"最多只能添加"+IMGMAXSIZE+"张图片");
							return;
						}
					} else {
						if (adapter.getData().size() >= IMGMAXSIZE + 1) {
							CommonTools
									.showShortToast(
											ToDoTaskFriendsActivity.this,
											"最多只能添加"+IMGMAXSIZE+"张图片");
							return;
						}
					}
					Intent intent=new Intent(ToDoTaskFriendsActivity.this,ImgGridViewCheckActivity.class);
					Bundle bundle=new Bundle();
					// Passes the images already chosen (everything except the placeholder and the
					// ".mp3" cell) so the picker can preselect them. Request code 2 then rebuilds
					// the list from the picker's result.
					ArrayList<String> hasFile=new ArrayList<String>();
					for(String url:adapter.getData()){
						if(!url.equals("0")&&!url.contains(".mp3")){
							hasFile.add(url);
						}
					}
					bundle.putStringArrayList("selectedList", hasFile);
					intent.putExtras(bundle);
					startActivityForResult(intent, 2);
				} else if (id == R.id.btn_cameia) {
					boolean containMp3 = false;
					for (String url : adapter.getData()) {
						if (!url.equals("0") && url.length() >= 4) {
							if (url.substring(url.length() - 4, url.length())
									.equals(".mp3")) {
								containMp3 = true;
								break;
							}
						}
					}
					if (containMp3) {
						if (adapter.getData().size() >= IMGMAXSIZE + 2) {
							CommonTools
									.showShortToast(
											ToDoTaskFriendsActivity.this,
											"最多只能添加"+IMGMAXSIZE+"张图片");
							return;
						}
					} else {
						if (adapter.getData().size() >= IMGMAXSIZE + 1) {
							CommonTools
									.showShortToast(
											ToDoTaskFriendsActivity.this,
											"最多只能添加"+IMGMAXSIZE+"张图片");
							return;
						}
					}
					Intent intent_cameia = new Intent(
							MediaStore.ACTION_IMAGE_CAPTURE);
					// Each shot gets a fresh UUID file name under the camera folder. Its path is
					// kept in image_path because the camera result Intent is not read for the
					// location.
					String temName = UUID.randomUUID().toString() + ".jpg";
					image_path = Constants.CAMERAIMG + temName;
					File file = new File(image_path);
					if (file.exists()) {
						file.delete();
					}
					Uri u = Uri.fromFile(file);
					intent_cameia.putExtra(MediaStore.EXTRA_OUTPUT, u);
					startActivityForResult(intent_cameia, 1);
				} else if (id == R.id.btn_sound) {
					startAudio();
				}
			}
		}, true);
		choiseDialog.showAtLocation((View) findViewById(R.id.lay_addcircleinfo),
				Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}

	/** 添加视屏 */
	public void addVedio(View view) {
		CommonTools.showShortToast(ToDoTaskFriendsActivity.this, "视屏暂未开放，请拭目以待");
	}

	/**
	 * 提交内容，有附件时先上传附件
	 */
	public void sendSay() {
		// Checks run in this order: network, then empty text. With no text the send stops at the
		// first text check.
		if (!NetworkUtils.isNetworkAvailable(BaseApplication.getInstance())) {
			CommonTools.showShortToast(BaseApplication.getInstance(),
					"未打开网络链接");
			dismissLoadingDialog();
		} else if (StringUtils.isEmpty(tvcontent.getText().toString())) {
			CommonTools.showShortToast(this, "标题不可以为空");
		} else if (StringUtils.isEmpty(tvcontent.getText().toString())
				&& adapter.getData().size() <= 1) {
			CommonTools.showShortToast(this, "不可以发布空内容");
		} else {
			// A list of size 1 holds only the placeholder, so the text goes straight to the server
			// with an empty urls value and no upload task.
			if (adapter.getData().size() == 0 || adapter.getData().size() == 1) {
				sendCircleinfoToHttp(BaseApplication.getSessionId(), id_2,
						tvcontent.getText().toString(), "",
						info.getExchange_id());
			} else {
				ArrayList<String> LocationImg = new ArrayList<String>();
				ArrayList<String> IntentImg = new ArrayList<String>();
				Iterator<String> it = adapter.getData().iterator();
				while (it.hasNext()) {
					String url = it.next();
					if (!url.equals("0")) {
						// Local images are recognised by a "/storage" prefix and a jpg, png or
						// jpeg ending, and remote ones by an "http" prefix. Any other entry is the
						// "@time@path" voice cell and is classed by mp3.
						if ("/storage".equals(url.substring(0, 8))
								&& ("jpg".equalsIgnoreCase(url.substring(url.length() - 3,
										url.length())) || "png"
										.equalsIgnoreCase(url.substring(url.length() - 3,
												url.length())) || "jpeg"
										.equalsIgnoreCase(url.substring(url.length() - 4,
												url.length())))) {
							LocationImg.add(url);
						} else if ("http".equals(url.substring(0, 4))) {
							IntentImg.add(url);
						} else {
							// An empty mp3 means a newly recorded clip, so the part from
							// "/storage" on is queued for upload. Otherwise the clip is remote,
							// and the part from "client/" on is passed with the remote list.
							if ("".equals(mp3)
									&& "mp3".equals(url.substring(
											url.length() - 3, url.length()))) {
								String mp3url = url.substring(
										(url.indexOf("/storage")),
										url.length());
								LocationImg.add(mp3url);
							} else if (!"".equals(mp3)
									&& "mp3".equals(url.substring(
											url.length() - 3, url.length()))) {
								String mp3url = url.substring(
										(url.indexOf("client/")),
										url.length());
								IntentImg.add(mp3url);
							}
						}
					}
				}
				ToastUtil
						.showShortToast(this,
								"正在上传请等待...");
				// The task gets the same handler as the direct path, so its outcome also comes
				// back as a message code to initEvents. A new cached thread pool is created for
				// each send.
				post = new ToDoTaskFriendsMuitiPost(LocationImg,
						BaseApplication.getSessionId(),
						id_2, ""
								+ tvcontent.getText().toString(), handler,
						info.getExchange_id(), IntentImg);
				post.executeOnExecutor(Executors.newCachedThreadPool());
			}
		}
	}

	/**
	 * 返回按钮
	 * 
	 * @param view
	 */
	public void onBackBtn(View view) {
		// If recording is still running it is stopped first, then any playback is stopped, before
		// the screen closes as cancelled.
		if (!recorderingLock) {
			recorderingLock = true;
			AudioManager.stopMediaRecorder();
		}
		stopRecording();
		setResult(RESULT_CANCELED, null);
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			if (requestCode == 1 && resultCode == RESULT_OK) {
				// The camera wrote to image_path. The image is read twice: the first pass only
				// fills the bounds, and the second decodes at inSampleSize 4, which gives a
				// quarter of the width and height (1/16 of the pixels), before storing it in
				// MediaStore and asking for a media scan.
				File file = new File(image_path);
				try {
					Uri uri = Uri.fromFile(file);
					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inJustDecodeBounds = true;
					BitmapFactory.decodeStream(getContentResolver()
							.openInputStream(uri), null, options);
					options.inSampleSize = 4;// 画质越差,图片越小
					options.inJustDecodeBounds = false;
					Bitmap map = BitmapFactory.decodeStream(getContentResolver()
							.openInputStream(uri), null, options);
					MediaStore.Images.Media.insertImage(getContentResolver(),
							map, null, null);
					sendBroadcast(new Intent(
							"android.intent.action.MEDIA_SCANNER_SCAN_FILE",
							uri));
					adapter.addTofirst(image_path);
					adapter.notifyDataSetChanged();
				} catch (FileNotFoundException e) {
					Log.e("AddCircleInfoActivity", e.getMessage());
				}
			}
			// The picker returns the full selection, so the list is rebuilt: placeholder first,
			// then the voice cell if a clip exists, then each returned file.
			if (requestCode == 2) {
				adapter.getData().clear();
				adapter.getData().add("0");
				// 首先设置语音位置在第二项，如果不存在图片，则保持在第二项。如果存在图片则放在图片的前面。
				if (currentAudioResMap.size() != 0
						&& !StringUtils
								.isEmpty(currentAudioResMap.get("path"))) {
					adapter.addTofirst("@"
							+ (String) currentAudioResMap.get("time") + "@"
							+ (String) currentAudioResMap.get("path"));
				}
				List<String> listfile = data.getExtras().getStringArrayList(
						"files");
				for (String url : listfile) {
					adapter.addTofirst(url);
				}
				adapter.notifyDataSetChanged();// 必须的
			}
			if (requestCode == 3 && resultCode == RESULT_OK) {
				// The editor returns isCanle = true when the image should be removed. The cell at
				// the position saved at click time is then dropped.
				boolean isCanle = data.getExtras().getBoolean("isCanle", false);
				if (isCanle) {
					adapter.removeItem(currentOnclickPosition);
					adapter.notifyDataSetChanged();
				}
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isResult = false;
		// 返回按钮
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// With the recorder popup open, Back never closes the screen. During recording it
			// shows a hint and returns false; otherwise it stops playback and closes only the
			// popup.
			if (recorderDialog != null && recorderDialog.isShowing()) {
				if (!recorderingLock) {
					CommonTools.showShortToast(ToDoTaskFriendsActivity.this,
							"正在录音中...,再次点击录音按钮进行结束");

				} else {
					stopRecording();
					recorderDialog.dismiss();
				}
			} else {
				setResult(RESULT_CANCELED, null);
				finish();
				isResult = true;// 消耗
			}
		} else {
			isResult = super.onKeyDown(keyCode, event);
		}
		return isResult;
	}

	@Override
	protected void initEvents() {
		// Codes 1 and 2 come from sendCircleinfoToHttp, and the upload task receives the same
		// handler. Only code 1 sets RESULT_OK and finishes. sendSay hands this field out, so it
		// must be created before a send happens.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					ToastUtil
							.showShortToast(ToDoTaskFriendsActivity.this,
									"重新发送班级圈成功");
					setResult(RESULT_OK, new Intent());
					finish();
				} else if (msg.what == 2) {
					ToastUtil
					.showShortToast(ToDoTaskFriendsActivity.this,
							"发送失败");
				} else if (msg.what == 3) {
					ToastUtil
					.showShortToast(ToDoTaskFriendsActivity.this,
							"上传失败");

				} else if (msg.what == 4) {
					ToastUtil
					.showShortToast(ToDoTaskFriendsActivity.this,
							"数据解析失败");
				}
			}
		};
	}

	/**
	 * 描述：开始语音
	 * 
	 * @return void
	 */
	public void startAudio() {
		if (getCurrentFocus() != null)
			((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		// A popup that is already showing is left as it is. Otherwise the popup is opened with
		// isExitAudio telling it whether a clip already exists.
		if (recorderDialog != null && recorderDialog.isShowing()) {

		} else {
			if (currentAudioResMap.size() != 0
					&& !StringUtils.isEmpty(currentAudioResMap.get("path"))) {
				isExitAudio = true;// 已经存在语音
			} else {
				isExitAudio = false;
			}
			recorderDialog = new RecorderView(this, new OnClickListener() {
				public void onClick(View v) {
					int id = v.getId();
					// Playback is allowed only when not recording and a clip path exists.
					// audioPlayerLock stays false while playing, which blocks a second start and
					// keeps the icon animation running.
					if (id == R.id.imgPlayering) {// 播放语音
						if (recorderingLock) {
							if (currentAudioResMap.size() != 0
									&& !StringUtils.isEmpty(currentAudioResMap
											.get("path"))) {
								if (audioPlayerLock) {
									audioPlayerLock = false;
									mediaPlayer = new MediaPlayer();
									try {
										mediaPlayer
												.setDataSource((String) currentAudioResMap
														.get("path"));
										mediaPlayer.prepare();
										mediaPlayer.start();
										mediaPlayer
												.setOnCompletionListener(new OnCompletionListener() {
													@Override
													public void onCompletion(
															MediaPlayer mp) {
														// Frees the player once the clip ends and sets the
														// lock back to true, which also ends the blinking
														// loop in animationWidget.
														mediaPlayer.stop();
														mediaPlayer.reset();
														mediaPlayer.release();
														mediaPlayer = null;
														audioPlayerLock = true;
													}
												});
										animationWidget(RecorderView.imgPlayering,
												"2");
									} catch (IllegalArgumentException
											| SecurityException
											| IllegalStateException
											| IOException e) {
										CommonTools
												.showShortToast(
														ToDoTaskFriendsActivity.this,
														"资源出错，请重新录制");
										RecorderView.imgPlayering
												.setImageBitmap(RecorderView.bipUnPlayer);
										RecorderView.imgDel
												.setImageBitmap(RecorderView.bipUnDel);
										// On any setup failure the player is freed and the clip is
										// forgotten, so the user must record again.
										mediaPlayer.release();
										mediaPlayer = null;
										currentAudioResMap.clear();
										audioPlayerLock = true;
									}
								} else {
									CommonTools
											.showShortToast(
													ToDoTaskFriendsActivity.this,
													"正在播放录音...");
								}
							}
						}
					} else if (id == R.id.imgSave) {// 开始或结束录音
						// Only one clip is allowed. An existing one must be deleted before
						// recording again.
						if (currentAudioResMap.size() != 0
								&& !StringUtils.isEmpty(currentAudioResMap
										.get("path"))) {
							CommonTools.showShortToast(
									ToDoTaskFriendsActivity.this,
									"已经存在录音，删除后可以重新录制！");
						} else {
							// The same button starts recording when recorderingLock is true and
							// stops it otherwise. Setting the lock to false before starting is
							// what keeps the flag "1" animation loop running.
							if (recorderingLock) {
								recorderingLock = false;
								RecorderView.tvPrompt.setText("正在录音，点击保存");
								// ----------------------------语音录制----------------------------------
								try {
									AudioManager.startMediaRecorder(); // 录音开始
									animationWidget(RecorderView.imgSave, "1");
								} catch (IOException e) {
									recorderingLock = true;// 录音失败，所以更改状态，改为可以命名新的录音
									CommonTools
											.showShortToast(
													ToDoTaskFriendsActivity.this,
													"录音失败，请重新录音！");
									RecorderView.tvPrompt.setText("点击录音");
									currentAudioResMap.clear();
								}
							} else {
								recorderingLock = true;
								// The map returned by stopMediaRecorder replaces the field. Only a
								// non-empty "path" counts as a saved clip that can be played,
								// deleted or confirmed.
								currentAudioResMap = AudioManager// 停止录音
										.stopMediaRecorder();
								if (currentAudioResMap.size() != 0
										&& !StringUtils
												.isEmpty(currentAudioResMap
														.get("path"))) {
									RecorderView.tvPrompt
											.setText("要发布这段录音吗？");
									RecorderView.imgPlayering
											.setImageBitmap(RecorderView.bipPlayer);
									RecorderView.imgDel
											.setImageBitmap(RecorderView.bipDel);
									RecorderView.imgSave
											.setImageBitmap(RecorderView.bipUnSave);
									RecorderView.layOk.setVisibility(View.VISIBLE);
								} else {
									CommonTools.showShortToast(
											ToDoTaskFriendsActivity.this,
											"保存失败，请重新录音！");
									RecorderView.tvPrompt.setText("点击录音");
									currentAudioResMap.clear();
								}
							}
						}
					} else if (id == R.id.imgDel) {// 删除录音
						// Deleting is blocked while recording or playing. A remote clip has its
						// "@time@mp3" cell removed and mp3 cleared; a local clip has its file
						// deleted.
						if (recorderingLock && audioPlayerLock) {
							if (currentAudioResMap.size() != 0
									&& !StringUtils.isEmpty(currentAudioResMap
											.get("path"))) {
								if (!"".equals(mp3)) {
									adapter.getData()
											.remove("@"
													+ (String) currentAudioResMap
															.get("time")
													+ "@" + mp3);
									adapter.notifyDataSetChanged();
									mp3 = "";
								} else {
									File file = new File(
											(String) currentAudioResMap
													.get("path"));
									if (file.exists()) {
										file.delete();
										CommonTools.showShortToast(
												ToDoTaskFriendsActivity.this,
												"删除成功");
									} else {
										CommonTools
												.showShortToast(
														ToDoTaskFriendsActivity.this,
														"删除失败，录音未能正确保存");
									}
								}
								if (RecorderView.layOk.isShown()) {
									RecorderView.layOk.setVisibility(View.GONE);
								}
								RecorderView.tvPrompt.setText("点击录音");
								// This also removes the cell built from the map's path, which is
								// the form used by confirm and by the picker rebuild. It then
								// clears the map and resets the icons so a new recording can
								// start.
								adapter.getData()
										.remove("@"
												+ (String) currentAudioResMap
														.get("time")
												+ "@"
												+ (String) currentAudioResMap
														.get("path"));
								adapter.notifyDataSetChanged();
								currentAudioResMap.clear();
								// 将停止将删除设置未浅灰色，将保存设置未可以
								RecorderView.imgPlayering
										.setImageBitmap(RecorderView.bipUnPlayer);
								RecorderView.imgDel
										.setImageBitmap(RecorderView.bipUnDel);
								RecorderView.imgSave
										.setImageBitmap(RecorderView.bipSave);
							}
						}
					} else if (id == R.id.btnConfirm) {// 确定发布
						stopRecording();
						// The clip becomes a grid cell only if both path and time are present. The
						// popup closes either way.
						if (currentAudioResMap != null
								&& !StringUtils.isEmpty(currentAudioResMap
										.get("path"))
								&& !StringUtils.isEmpty(currentAudioResMap
										.get("time"))) {
							// 首先设置语音位置在第二项，如果不存在图片，则保持在第二项。如果存在图片则放在图片的前面。
							adapter.addTofirst("@"
									+ (String) currentAudioResMap.get("time")
									+ "@"
									+ (String) currentAudioResMap.get("path"));
							adapter.notifyDataSetChanged();// 必须的
						} else {
							CommonTools.showShortToast(
									ToDoTaskFriendsActivity.this,
									"录音未能成功保存，请重新录制!");

						}
						recorderDialog.dismiss();
					} else if (id == R.id.btnCancel) {// 取消
						stopRecording();
						if (currentAudioResMap.size() != 0
								&& !StringUtils.isEmpty(currentAudioResMap
										.get("path"))) {
							// Cancel throws the clip away: the local file is deleted if it exists
							// and the map is cleared.
							File file = new File((String) currentAudioResMap
									.get("path"));
							if (file.exists()) {
								file.delete();
							}
						}
						currentAudioResMap.clear();
						recorderDialog.dismiss();
					}
				}
			}, isExitAudio);
			recorderDialog.showAtLocation(
					(View) findViewById(R.id.lay_addcircleinfo),
					Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		}

	}

	/**
	 * 描述：图层动画，录音或播放期间让图标闪烁
	 * 
	 * @param imgView
	 * @param flag
	 *            "1" 跟随录音状态，其他跟随播放状态
	 */
	public void animationWidget(final ImageView imgView, final String flag) {
		// Built on the calling thread, so the alpha animations run where this method is called,
		// which is the UI thread for the click handlers above.
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				if (msg.arg1 % 2 == 0) {
					Animation animation = new AlphaAnimation(1, 0.1f);
					animation.setDuration(1000);
					imgView.startAnimation(animation);
				} else {
					Animation animation = new AlphaAnimation(0.1f, 1);
					animation.setDuration(1000);
					imgView.startAnimation(animation);
				}
			}
		};
		new Thread() {
			public void run() {
				int i = 1;
				boolean tempTurn = false;
				// The loop re-reads the chosen lock once a second. Flag "1" follows
				// recorderingLock and any other flag follows audioPlayerLock. Odd ticks fade the
				// icon out and even ticks fade it back in, until the lock turns true.
				if (flag.equals("1")) {
					tempTurn = recorderingLock;
				} else {
					tempTurn = audioPlayerLock;
				}
				while (!tempTurn) {
					Message msg = new Message();
					msg.arg1 = i;
					handler.sendMessage(msg);
					i++;
					try {
						sleep(1000);
					} catch (InterruptedException e) {
						Log.e("MessageDialog", e.getMessage());
					}
					if (flag.equals("1")) {
						tempTurn = recorderingLock;
					} else {
						tempTurn = audioPlayerLock;
					}
				}
			}
		}.start();
	}

	/**
	 * 停止MediaPlayer
	 */
	public void stopRecording() {
		// Despite the name, this stops only playback. It does nothing when no player exists, and
		// sets the playback lock back to true.
		if (mediaPlayer != null) {
			mediaPlayer.stop();
			mediaPlayer.reset();
			mediaPlayer.release();
			mediaPlayer = null;
			audioPlayerLock = true;
		}

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A touch outside the popup closes it only when idle (not recording, not playing) and when
		// the confirm bar is hidden, so a finished recording is not lost by accident.
		if (audioPlayerLock && recorderingLock) {
			if (recorderDialog != null && recorderDialog.isShowing()
					&& !RecorderView.layOk.isShown()) {
				recorderDialog.dismiss();
			}
		}
		return super.onTouchEvent(event);
	}

	/**
	 * 发送回复内容给服务器
	 * 
	 * @param content
	 */
	public void sendCircleinfoToHttp(String sId, String taskid,
			String content, String urls, String exchangeId) {
		// Every value is sent as a form parameter, with urls empty on this path. The callbacks
		// only post codes 1 or 2, so the result is handled by the handler built in initEvents.
		RequestParams params = new RequestParams();
		params.add("s_id", sId);
		params.add("content", content);
		params.add("urls", urls);
		params.add("exchangeId", exchangeId);
		params.add("taskid", taskid);
		// 请求后台
		GenericResponseHandler responseHandler = new GenericResponseHandler(
				AppManager.getInstance().getMainActivity(),
				new LoadDatahandler() {

					@Override
					public void onSuccess(PssGenericResponse data) {
						Message msg = new Message();
						msg.what = 1;
						handler.sendMessage(msg);
					}

					@Override
					public void onFailure(String errorInfoKey,
							String reportMsg) {
						Message msg = new Message();
						msg.what = 2;
						handler.sendMessage(msg);
					}
				}, true);
		HttpClientUtil.asyncPost(PssUrlConstants.EXCHANGE, params,
				responseHandler);
	}
}
