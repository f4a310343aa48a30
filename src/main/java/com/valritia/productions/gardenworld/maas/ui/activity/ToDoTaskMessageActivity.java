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
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.valritia.productions.gardenworld.maas.components.ToDoTaskMessageMuitiPost;
import com.valritia.productions.gardenworld.maas.config.Constants;
import com.valritia.productions.gardenworld.maas.config.PssUrlConstants;
import com.valritia.productions.gardenworld.maas.entity.FragmentOneInfo;
import com.valritia.productions.gardenworld.maas.entity.ToDoTaskMessageInfo;
import com.valritia.productions.gardenworld.maas.entity.ToDoTaskMessageOtherInfo;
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
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Executors;

public class ToDoTaskMessageActivity extends BaseActivity implements View.OnClickListener {
	private TextView tvTitle;
	private UnSlideGridView imgGridView;// 图片展示容器
	private EditText etTitle;// 信息标题
	private EditText etContent;// 信息内容

	private AddImgsAdapter adapter;
	private ArrayList<String> lsChilds; // 班级信息
	private Button btnOk;// 确定按钮
	private ImageView ivCsTeacher,ivCsLeader;
	private TextView tvCsTeacher,tvCsLeader;
	private LinearLayout layCopysend;

	private AddCircleImageView choiseDialog;// 拍照或选择或录音弹出框
	private String image_path;// 图片保存地址
	private RecorderView recorderDialog;// 录音对话框
	/**
	 * Holds the single current recording as "path" and "time" entries, and is empty when there is
	 * none. It is replaced wholesale by the map AudioManager.stopMediaRecorder returns. For audio
	 * loaded from info, "path" is Constants.DOWNLOAD_VIDEO plus the file name, while the grid
	 * entry uses the bare name.
	 */
	private HashMap<String, String> currentAudioResMap;// 当前录音资源
	/**
	 * Passed to RecorderView when the dialog is built; startAudio recomputes it from
	 * currentAudioResMap each time.
	 */
	private boolean isExitAudio;// 是否存在音频资源
	/**
	 * True while nothing is playing; set false when playback starts and back to true on
	 * completion, error or stopRecording. The pulse animation with flag "2" runs until it turns
	 * true again.
	 */
	private boolean audioPlayerLock = true;// 播放录音状态加锁
	/**
	 * True while not recording; imgSave flips it false to start and true to stop. onBackBtn and
	 * onKeyDown read it to tell whether a recording is running.
	 */
	private boolean recorderingLock = true;// 录音状态加锁
	private MediaPlayer mediaPlayer = null;// 录音播放
	/**
	 * Grid position of the image last opened in ImageSingleEditActivity; the SENDNOTIFICE result
	 * removes the entry at this position.
	 */
	private int currentOnclickPosition;// 点击当前图片所在的位置
	/**
	 * Request code for ImageSingleEditActivity; the gallery picker uses 8 and the camera uses 9.
	 */
	private static final int SENDNOTIFICE = 3;
	/**
	 * Read from the Intent and forwarded unchanged to both submit paths.
	 */
	private String itemid, taskid;
	private ToDoTaskMessageInfo info;
    
	public ToDoTaskMessageActivity() {
		super(R.layout.activity_todotaskmessage);
	}

	/**
	 * Copy-send choices for teacher and leader, toggled in onClick together with their checkbox
	 * images.
	 */
	private boolean isCopyT=true,isCopyL=true;
	@Override
	protected void initActivity() {
		super.initActivity();
		itemid = this.getIntent().getStringExtra("itemid");
		taskid = this.getIntent().getStringExtra("taskid");
		info=(ToDoTaskMessageInfo)this.getIntent().getSerializableExtra("ToDoTaskMessageInfo");
		
		currentAudioResMap = new HashMap<String, String>();
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		imgGridView = (UnSlideGridView) findViewById(R.id.gridView1);
		layCopysend=(LinearLayout) findViewById(R.id.layCopysend);
		ivCsTeacher=(ImageView) findViewById(R.id.ivCsTeacher);
		tvCsTeacher=(TextView) findViewById(R.id.tvCsTeacher);
		ivCsLeader=(ImageView) findViewById(R.id.ivCsLeader);
		tvCsLeader=(TextView) findViewById(R.id.tvCsLeader);
		ivCsTeacher.setOnClickListener(this);
		tvCsTeacher.setOnClickListener(this);
		ivCsLeader.setOnClickListener(this);
		tvCsLeader.setOnClickListener(this);
		
		
		isCopyL=true;
		isCopyT=true;
		
		tvTitle.setText("重新发送");
		tvTitle.getPaint().setFakeBoldText(true);
		btnOk = (Button) findViewById(R.id.btnOk);// 发送信息
		btnOk.setVisibility(View.VISIBLE);
		// The listener reads etTitle and etContent only when tapped, so their assignment further
		// down has already happened.
		btnOk.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (!NetworkUtils.isNetworkAvailable(BaseApplication
						.getInstance())) {
					CommonTools.showShortToast(BaseApplication.getInstance(),
							"未打开网络链接");
					return;
				}
				if (StringUtils.isEmpty(etTitle.getText().toString())) {
					CommonTools.showShortToast(ToDoTaskMessageActivity.this,
							"标题不可以为空");
					return;
				}
				CommonTools.showShortToast(ToDoTaskMessageActivity.this,
						"正在上传请等待...");
				// A size of 0 or 1 means the grid holds at most the "0" placeholder, so the
				// message goes out with an empty file parameter.
				if (adapter.getData().size() == 0|| adapter.getData().size() == 1) {
					// 没有选择文件
					sendCircleinfoToHttp(BaseApplication.getSessionId(),
							BaseApplication.getOuId(), etTitle.getText().toString().trim(),etContent.getText().toString().trim(),  "",
							itemid, taskid);
				} else {
					// 多文件提交
					ArrayList<String> LocationImg = new ArrayList<String>();
					ArrayList<String> IntentImg = new ArrayList<String>();
					// Sorts each entry. Local /storage pictures ending in jpg, png or jpeg go to
					// LocationImg for upload. http URLs go to IntentImg as files already on the
					// server. Audio entries go to one list or the other depending on mp3.
					for (String url : adapter.getData()) {
						if (!url.equals("0") && url.length() >= 4) {
							if ("/storage".equals(url.substring(0, 8))&& ("jpg".equalsIgnoreCase(url.substring(url.length() - 3,url.length())) || "png".equalsIgnoreCase(url.substring(url.length() - 3, url.length())) || "jpeg".equalsIgnoreCase(url.substring(url.length() - 4, url.length())))) {
								// 本地图片添加到队列
								LocationImg.add(url);
							} else if ("http".equals(url.substring(0, 4))) {
								// 转发里的图片添加到队列
								IntentImg.add(url);
							} else {
								// An empty mp3 means the recording was made here. For
								// "@10000@/storage/emulated/0/a.mp3", indexOf("/storage") cuts off
								// the "@time@" prefix, leaving the local file path for upload.
								if ("".equals(mp3) && "mp3".equals(url.substring(url.length() - 3,url.length()))) {
									String mp3url = url.substring(url.indexOf("/storage"), url.length());
									LocationImg.add(mp3url);// 本地mp3语音提交
								} else if (!"".equals(mp3)&& "mp3".equals(url.substring(url.length() - 3,url.length()))) {
									// A non-empty mp3 means the audio came from info's resources,
									// so only the part from "client/" onward is sent as an
									// existing server reference.
									String mp3url = url.substring(url.indexOf("client/"), url.length());
									IntentImg.add(mp3url);// 服务器mp3语音提交
								}
							}
						}
					}
					// The post is given handler and reports its outcome as message codes 1 to 4,
					// which the handler field interprets.
					post = new ToDoTaskMessageMuitiPost(LocationImg,
							BaseApplication.getSessionId(),
							BaseApplication.getOuId(), etTitle.getText()
									.toString().trim(), etContent.getText()
									.toString().trim(),
							itemid, taskid, handler, IntentImg);
					// Each tap creates a new cached thread pool to run this upload.
					post.executeOnExecutor(Executors.newCachedThreadPool());
				}
			}
		});
		etTitle = (EditText) findViewById(R.id.etTitle);// 标题栏
		etContent = (EditText) findViewById(R.id.etContent);// 信息内容

	     lsChilds = new ArrayList<String>(); 
		adapter = new AddImgsAdapter(this);// 图片的适配器
		// The "0" entry stands for the add button; the click listener, the send loop and the
		// picker's selectedList all treat it specially.
		adapter.addTofirst("0");// 添加按钮占位
		imgGridView.setAdapter(adapter);
		// 内层图片监听
		imgGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {// 内层图片的点击事件
					public void onItemClick(AdapterView<?> parent,
							View view, int position, long id) {
						// In forwarded mode (FragmentOneInfo.flag), adding and playing are refused
						// and only the image editor opens. Otherwise "0" opens the add dialog,
						// audio opens the recorder and images open the editor.
						if(FragmentOneInfo.flag){
							if (adapter.getData().get(position).equals("0")) { // 添加
								CommonTools.showShortToast(ToDoTaskMessageActivity.this,"转发消息不支持添加图片");
							} else if (adapter.getData().get(position).endsWith(".mp3")) {
								CommonTools.showShortToast(ToDoTaskMessageActivity.this,"转发消息不支持播放录音");
							} else {
								// 之前选过的图片
								Intent intent = new Intent(
										ToDoTaskMessageActivity.this,
										ImageSingleEditActivity.class);
								intent.putExtra("imgMainUrl",
										adapter.getData().get(position));
								startActivityForResult(intent, SENDNOTIFICE);
								currentOnclickPosition = position;
							}
						}else{
						if (adapter.getData().get(position)
								.equals("0")) { // 添加

							addPhoto();
						} else if (adapter.getData().get(position)
								.endsWith(".mp3")) {

							// 添加音频资源
							startAudio();
						} else {
							// 之前选过的图片
							if ("http".equals(adapter.getData()
									.get(position).substring(0, 4))) {
								Intent intent = new Intent(
										ToDoTaskMessageActivity.this,
										ImageSingleEditActivity.class);
								intent.putExtra("imgMainUrl",
										adapter.getData().get(position));
								startActivityForResult(intent, SENDNOTIFICE);
								currentOnclickPosition = position;
							} else {
								Intent intent = new Intent(
										ToDoTaskMessageActivity.this,
										ImageSingleEditActivity.class);
								// Local paths get a "file:/" prefix before going to the editor;
								// http URLs are passed as they are.
								intent.putExtra("imgMainUrl", "file:/"+adapter.getData().get(position));
								startActivityForResult(intent, SENDNOTIFICE);
								currentOnclickPosition = position;
							}
						}
						}
					}
				});
		
		// Forwarded mode hides the copy-send row and fills the form from FragmentOneInfo. Server
		// images get the PssUrlConstants.DOWNLOAD_IMG prefix and the audio gets a fixed "@10000@"
		// time.
		if(FragmentOneInfo.flag){
			layCopysend.setVisibility(View.GONE);
			etTitle.setText(FragmentOneInfo.title);
			etContent.setText(FragmentOneInfo.content);
			if (FragmentOneInfo.res != null && FragmentOneInfo.res.size() > 0) {
				// 添加服务器图片
				List<String> res=FragmentOneInfo.res;
				for (String url : res) {
					adapter.addTofirst(PssUrlConstants.DOWNLOAD_IMG+url);
				}
			}
			if (FragmentOneInfo.audioRes != null
					&& !"".equals(FragmentOneInfo.audioRes)) {
				adapter.addTofirst("@" + 10000 + "@"
						+ FragmentOneInfo.audioRes);
			}
			adapter.notifyDataSetChanged();
		}
		// Runs in both modes, so info's title and content overwrite any set from FragmentOneInfo,
		// and info's resources are appended to the grid as well.
		etTitle.setText(info.getTitle());
		etContent.setText(info.getContent());
		if(info.getResource().size()>0){
			for(int i=0;i<=info.getResource().size()-1;i++){
				// Resources of type "img" become server image URLs; any other type is treated as
				// audio. For audio, mp3 keeps the file name, which switches the send loop and
				// imgDel to server-audio handling, and the map gets DOWNLOAD_VIDEO plus the name
				// with time "10000".
				if("img".equals(info.getResource().get(i).getType())){
						// 添加服务器图片
						adapter.addTofirst(PssUrlConstants.DOWNLOAD_IMG
								+ info.getResource().get(i).getFile());
					
				}else{
					// 显示语音
					mp3 = info.getResource().get(i).getFile();
					isExitAudio = true;
					currentAudioResMap.put("path",
							Constants.DOWNLOAD_VIDEO +mp3);
					currentAudioResMap.put("time", "10000");
					adapter.addTofirst("@"
							+ currentAudioResMap.get("time") + "@"
							+ info.getResource().get(i).getFile());
				}
				
			}
			adapter.notifyDataSetChanged();
		}
	}
	/**
	 * Non-empty while the audio attachment is a server resource taken from info; imgDel resets it
	 * to "".
	 */
	private String mp3="";
	@Override
	protected void initViews() {
		// Replaces lsChilds with the "child_ids" string list extra.
		lsChilds = getIntent().getStringArrayListExtra("child_ids");
	}

	@Override
	protected void initEvents() {

	}

	// 返回上一级
	public void onBackBtn(View v) {
		// A running recording is stopped through AudioManager with its result discarded, and any
		// playback is released before finishing.
		if (!recorderingLock) {
			recorderingLock = true;
			AudioManager.stopMediaRecorder();
		}
		stopRecording();
		finish();
	}

	// 添加照片或拍照
	public void addPhoto() {
		// Hides the soft keyboard if a view has focus, then shows the choice popup at the bottom
		// of lay_sendnotification.
		if (getCurrentFocus() != null)
			((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE))
					.hideSoftInputFromWindow(getCurrentFocus()
							.getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
		choiseDialog = new AddCircleImageView(
				ToDoTaskMessageActivity.this, new View.OnClickListener() {
					public void onClick(View v) {
						switch (v.getId()) {
						case R.id.btn_photo:
							// The limit counts the "0" placeholder and any audio entry. Without
							// audio, 9 images plus "0" makes 10 entries, which blocks another add;
							// with audio the cap is 11 entries.
							boolean containMp3 = false;
							for (String url : adapter.getData()) {
								if (!url.equals("0") && url.length() >= 4)
									if (url.substring(url.length() - 4,
											url.length()).equals(".mp3")) {
										containMp3 = true;
										break;
									}
							}
							if (containMp3) {
								if (adapter.getData().size() >= 11) {
									CommonTools.showShortToast(
											ToDoTaskMessageActivity.this,
											"最多只能添加9张图片");
									return;
								}
							} else {
								if (adapter.getData().size() >= 10) {
									CommonTools.showShortToast(
											ToDoTaskMessageActivity.this,
											"最多只能添加9张图片");
									return;
								}
							}
							// 进入选择界面
							Intent intent = new Intent(
									ToDoTaskMessageActivity.this,
									ImgGridViewCheckActivity.class);
							Bundle bundle = new Bundle();
							// 添加之前已经选中的图片
							ArrayList<String> hasFile = new ArrayList<String>();
							// Current images (everything except "0" and audio) are passed as
							// selectedList, so the picker returns the whole new selection that
							// onActivityResult uses to rebuild the grid.
							for (String url : adapter.getData()) {
								if (!url.equals("0") && !url.contains(".mp3")) {
									hasFile.add(url);
								}
							}
							bundle.putStringArrayList("selectedList",
									hasFile);
							intent.putExtras(bundle);
							startActivityForResult(intent, 8);
							break;
						case R.id.btn_cameia:
							containMp3 = false;
							for (String url : adapter.getData()) {
								if (!url.equals("0") && url.length() >= 4)
									if (url.substring(url.length() - 4,
											url.length()).equals(".mp3")) {
										containMp3 = true;
										break;
									}
							}
							if (containMp3) {
								if (adapter.getData().size() >= 11) {
									CommonTools.showShortToast(
											ToDoTaskMessageActivity.this,
											"最多只能添加9张图片");
									return;
								}
							} else {
								if (adapter.getData().size() >= 10) {
									CommonTools.showShortToast(
											ToDoTaskMessageActivity.this,
											"最多只能添加9张图片");
									return;
								}
							}
							Intent intent_cameia = new Intent(
									MediaStore.ACTION_IMAGE_CAPTURE);
							// A fresh random jpg name under Constants.CAMERAIMG. Any file already
							// at that path is deleted before the camera writes there through
							// EXTRA_OUTPUT, and image_path keeps the path for result 9.
							String temName = UUID.randomUUID().toString()
									+ ".jpg";
							image_path = Constants.CAMERAIMG + temName;

							File file = new File(image_path);
							if (file.exists()) {
								file.delete();
							}
							Uri uri = Uri.fromFile(file);
							intent_cameia.putExtra(
									MediaStore.EXTRA_OUTPUT, uri);
							startActivityForResult(intent_cameia, 9);
							break;
						case R.id.btn_sound:
							startAudio();
							break;
						case R.id.btn_cancel:
							break;
						}
					}
				}, true);// 显示拍照或选择图片按钮
		choiseDialog.showAtLocation(
				(View) findViewById(R.id.lay_sendnotification),
				Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}

	// 监听相机回调
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// 图片的返回
		if (resultCode == RESULT_OK) {
			// Request 8 rebuilds the list: it is cleared, "0" is put back, the current recording
			// is re-added from currentAudioResMap, then every returned file is added.
			if (requestCode == 8) {
				adapter.getData().clear();
				adapter.getData().add("0");
				if (currentAudioResMap.size()!=0&&!StringUtils.isEmpty(currentAudioResMap.get("path"))) {
					adapter.addTofirst("@" + currentAudioResMap.get("time")
							+ "@" + currentAudioResMap.get("path"));
				}
				ArrayList<String> listfile = data.getExtras()
						.getStringArrayList("files");
				for (String url : listfile) {
					adapter.addTofirst(url);
				}
				adapter.notifyDataSetChanged();
			}
			if (requestCode == 9  && resultCode == -1) {
				// 照相机程序返回的图片
				File file = new File(image_path);
				try {
					Uri uri = Uri.fromFile(file);
					// 这里要设置一下采样率
					BitmapFactory.Options options = new BitmapFactory.Options();
					// The first decode, with inJustDecodeBounds set, only reads dimensions. The
					// second, with inSampleSize 4, decodes a quarter in each dimension, so
					// 4000x3000 becomes 1000x750, and that smaller bitmap is inserted into the
					// gallery.
					options.inJustDecodeBounds = true;
					Bitmap bitmap = BitmapFactory.decodeStream(this
							.getContentResolver().openInputStream(uri),
							null, options); // 此时返回bm为空
					options.inSampleSize = 4;
					// 重新读入图片
					options.inJustDecodeBounds = false;
					bitmap = BitmapFactory.decodeStream(this
							.getContentResolver().openInputStream(uri),
							null, options);
					// 保存到系统相册
					MediaStore.Images.Media.insertImage(
							this.getContentResolver(), bitmap, null, null);
					this.sendBroadcast(new Intent(
							Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
					// The grid gets the camera's full-size file path, not the sampled bitmap.
					adapter.addTofirst(image_path);
					adapter.notifyDataSetChanged();
				} catch (FileNotFoundException e) {
					// On FileNotFoundException the error is logged and no image is added.
					Log.e("AddCircleInfoActivity", e.getMessage());
				}
			}
			if (requestCode == SENDNOTIFICE && resultCode == RESULT_OK) {
				// When the editor returns isCanle, the edited image at currentOnclickPosition is
				// removed; otherwise the grid stays as it was.
				boolean isCanle = data.getExtras().getBoolean("isCanle",
						false);
				if (isCanle) {
					// 取消不发送
					adapter.removeItem(currentOnclickPosition);
					adapter.notifyDataSetChanged();
				}
			}
		}
	}

	// 进入录音模式
	public void startAudio() {
		// Does nothing if the recorder dialog is already showing. Otherwise a new RecorderView is
		// built each time, told through isExitAudio whether a recording already exists.
		if (recorderDialog == null|| !recorderDialog.isShowing()) {
			if (currentAudioResMap.size()!=0&&!StringUtils.isEmpty(currentAudioResMap.get("path"))) {
				isExitAudio = true;
			} else {
				isExitAudio = false;
			}
			recorderDialog = new RecorderView(
					ToDoTaskMessageActivity.this, new View.OnClickListener() {
						public void onClick(View v) {

							switch (v.getId()) {
							case R.id.imgPlayering:
								// Plays only when not recording and a path exists; a second tap
								// during playback just shows a toast.
								if (recorderingLock&& currentAudioResMap.size()!=0&&!StringUtils.isEmpty(currentAudioResMap.get("path"))) {
									if (audioPlayerLock) {
										// 开始播放
										audioPlayerLock = false;
										mediaPlayer = new MediaPlayer();
										try {
											mediaPlayer.setDataSource(currentAudioResMap.get("path"));
											// prepare() blocks until the source is ready, here on
											// the UI thread.
											mediaPlayer.prepare();
											mediaPlayer.start();
											// On completion the player is released and the
											// playback lock reopened, which also ends the pulse
											// animation started with flag "2".
											mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
														public void onCompletion(MediaPlayer mp) {
															mediaPlayer.stop();
															mediaPlayer.reset();
															mediaPlayer.release();
															mediaPlayer = null;
															audioPlayerLock = true;
														}
													});
											animationWidget(RecorderView.imgPlayering, "2");
										} catch (IllegalArgumentException | SecurityException
												| IllegalStateException
												| IOException e) {
											// Any setup failure greys out the play and delete
											// icons, releases the player and clears the recording,
											// so the user has to record again.
											CommonTools.showShortToast(ToDoTaskMessageActivity.this,"资源出错，请重新录制");
											RecorderView.imgPlayering.setImageBitmap(RecorderView.bipUnPlayer);
											RecorderView.imgDel.setImageBitmap(RecorderView.bipUnDel);
											mediaPlayer.release();
											mediaPlayer = null;
											currentAudioResMap.clear();
											audioPlayerLock = true;
										}

									} else {
										CommonTools.showShortToast(
												ToDoTaskMessageActivity.this,
												"正在播放录音...");
									}

								}

								break;
							case R.id.imgSave:
								// Only one recording is allowed; with one present the user must
								// delete it first. Otherwise the first tap starts recording and
								// the second stops it.
								if (currentAudioResMap.size()!=0&&!StringUtils.isEmpty(currentAudioResMap.get("path"))) {
									CommonTools.showShortToast(
											ToDoTaskMessageActivity.this,
											"已经存在录音，删除后可以重新录制！");

								} else {
									if (recorderingLock) {
										recorderingLock = false;
										RecorderView.tvPrompt.setText("正在录音，点击保存");
										try {
											// Animation flag "1" ties the pulse on the save icon
											// to recorderingLock.
											AudioManager.startMediaRecorder();
											animationWidget(RecorderView.imgSave, "1");

										} catch (IOException e) {
											recorderingLock = true;
											CommonTools.showShortToast(
													ToDoTaskMessageActivity.this,
													"录音失败，请重新录音！");
											RecorderView.tvPrompt.setText("点击录音");
											currentAudioResMap.clear();

										}
									} else {
										recorderingLock = true;
										// The stop call's returned map becomes the current
										// recording. When it has a path, the play and delete icons
										// are enabled, save is disabled and the confirm row
										// (layOk) is shown.
										currentAudioResMap = AudioManager.stopMediaRecorder();
										if (currentAudioResMap.size()!=0&&!StringUtils.isEmpty(currentAudioResMap.get("path"))) {
											RecorderView.tvPrompt.setText("要发布这段录音吗？");
											// 恢复图片
											RecorderView.imgPlayering.setImageBitmap(RecorderView.bipPlayer);
											RecorderView.imgDel.setImageBitmap(RecorderView.bipDel);
											RecorderView.imgSave.setImageBitmap(RecorderView.bipUnSave);
											RecorderView.layOk.setVisibility(View.VISIBLE);

										} else {
											CommonTools.showShortToast(
													ToDoTaskMessageActivity.this,
													"保存失败，请重新录音！");
											RecorderView.tvPrompt.setText("点击录音");
											currentAudioResMap.clear();
										}
									}

								}
								break;
							case R.id.imgDel:
								// Deleting needs both recording and playback to be idle. For
								// server audio (mp3 set), only the grid entry "@time@mp3" is
								// removed and mp3 is cleared; for a local recording the file is
								// deleted. The "@time@path" entry is then removed too, covering a
								// recording already confirmed into the grid.
								if (recorderingLock && audioPlayerLock && currentAudioResMap.size()!=0&&!StringUtils.isEmpty(currentAudioResMap.get("path"))) {
									if(!"".equals(mp3)){
										adapter.getData().remove("@"+ currentAudioResMap.get("time")+ "@" + mp3);
										adapter.notifyDataSetChanged();
										mp3="";
									}else{
										File file = new File(currentAudioResMap.get("path"));
										if (file.exists()) {
											file.delete();
											CommonTools.showShortToast(ToDoTaskMessageActivity.this,"删除成功");
										} else {
											CommonTools.showShortToast(ToDoTaskMessageActivity.this,"删除失败，录音未能正确保存");
										}
									}
									if (RecorderView.layOk.isShown()) {
										RecorderView.layOk
												.setVisibility(View.GONE);

									}
									RecorderView.tvPrompt.setText("点击录音");
									adapter.getData()
											.remove("@"
													+ currentAudioResMap
															.get("time")
													+ "@"
													+ currentAudioResMap
															.get("path"));
									adapter.notifyDataSetChanged();
									currentAudioResMap.clear();
									RecorderView.imgPlayering.setImageBitmap(RecorderView.bipUnPlayer);
									RecorderView.imgDel.setImageBitmap(RecorderView.bipUnDel);
									RecorderView.imgSave.setImageBitmap(RecorderView.bipSave);

								}

								break;
							case R.id.btnConfirm:
								// Stops playback, then adds the recording as "@time@path" only
								// when both path and time are set; the dialog closes either way.
								stopRecording();
								// 确定提交
								if (currentAudioResMap != null
								&& !StringUtils.isEmpty(currentAudioResMap.get("path"))&& !StringUtils.isEmpty(currentAudioResMap.get("time"))) {
									adapter.addTofirst("@"+ currentAudioResMap.get("time")
											+ "@"+ currentAudioResMap.get("path"));
									adapter.notifyDataSetChanged();

								} else {
									CommonTools
											.showShortToast(
													ToDoTaskMessageActivity.this,
													"录音未能成功保存，请重新录制!");
								}
								recorderDialog.dismiss();
								break;
							case R.id.btnCancel:
								// 取消录音
								stopRecording();
								// 删除音频文件
								if (currentAudioResMap.size()!=0&&!StringUtils.isEmpty(currentAudioResMap.get("path"))) {
									// 存在音频资源
									File file = new File(currentAudioResMap.get("path"));
									if (file.exists()) {
										file.delete();
									}
								}
								// Deletes the local file behind the recording if it exists, then
								// forgets the recording; grid entries already added are left in
								// place.
								currentAudioResMap.clear();
								recorderDialog.dismiss();
								break;
							}
						}
					}, isExitAudio);
			recorderDialog.showAtLocation((View) findViewById(R.id.lay_sendnotification),Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		}
	}

	// 录音动画
	public void animationWidget(final ImageView imgView, final String flag) {
		// The Handler is created on the calling thread, so the AlphaAnimation runs there while the
		// worker thread only posts a counter each second. Odd counts fade from 0.1 to 1.0 and even
		// counts from 1.0 to 0.1, each over 1000 ms: count 1 fades in, count 2 fades out, and so
		// on.
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				if (msg.arg1 % 2 == 0) {
					Animation anim = new AlphaAnimation(1.0f, 0.1f);
					anim.setDuration(1000);
					imgView.startAnimation(anim);
				} else {
					Animation anim = new AlphaAnimation(0.1f, 1.0f);
					anim.setDuration(1000);
					imgView.startAnimation(anim);
				}
			}
		};

		new Thread() {
			public void run() {
				int flagInt = 1;
				while (true) {
					// Flag "1" follows the recording lock and any other flag follows the playback
					// lock. The check runs before each post, so the loop ends within about a
					// second after the lock returns to true.
					if (flag.equals("1") && recorderingLock) {
						break;
					} else if (!flag.equals("1") && audioPlayerLock) {
						break;
					}
					Message message = new Message();
					message.arg1 = flagInt;
					handler.sendMessage(message);
					flagInt++;

					try {
						sleep(1000);
					} catch (InterruptedException e) {
						Log.e("MessageDialog", e.getMessage());
					}
				}
			}
		}.start();
	}


	// 打开录音对话框
	public void imgPlayer(View view) {
		// Opens the recorder dialog, the same as tapping the grid's audio entry.
		startAudio();
	}
	
	/**
	 * 全局的触摸事件处理
	 */
	public boolean onTouchEvent(MotionEvent event) {
		// Touches that reach the activity close the recorder dialog only when neither recording
		// nor playback is running; while the confirm row is visible, the dialog stays open.
		if (audioPlayerLock && recorderingLock) {
			if (recorderDialog != null && recorderDialog.isShowing()) {
				if (!RecorderView.layOk.isShown()) {
					recorderDialog.dismiss();
				}

			}
		}
		return super.onTouchEvent(event);
	} 

	/**
	 * Stops and releases the MediaPlayer and reopens the playback lock; it does not touch the
	 * recorder. A null player means there is nothing to do.
	 */
	public void stopRecording() {
		// 是否需要停止播放录音
		if (mediaPlayer != null) {
			mediaPlayer.stop();
			mediaPlayer.reset();
			mediaPlayer.release();
			mediaPlayer = null;
			audioPlayerLock = true;

		}
	}

	// 返回键
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Handles only the first Back press (repeat count 0). With the recorder dialog open, a
		// running recording keeps the dialog and shows a toast; otherwise playback stops, the
		// dialog closes and false is returned. With no dialog the activity finishes.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			if (recorderDialog != null && recorderDialog.isShowing()) {
				if (!recorderingLock) {
					CommonTools.showShortToast(ToDoTaskMessageActivity.this,"正在录音中...,再次点击录音按钮进行结束");
				} else {
					stopRecording();
					recorderDialog.dismiss();
				}
			} else {
				finish();
				return true;
			}
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void onClick(View v) {
		// Tapping either the icon or the label toggles the same flag; true pairs with the checked
		// image.
		switch(v.getId()){
		case R.id.ivCsLeader:
		case R.id.tvCsLeader:
			if(isCopyL){
				isCopyL = false;
				ivCsLeader.setImageResource(R.drawable.checkbox_nor);
			}else{
				isCopyL = true;
				ivCsLeader.setImageResource(R.drawable.checkbox_checked);
			}
		break;
		case R.id.ivCsTeacher:
		case R.id.tvCsTeacher:
			if(isCopyT){
				isCopyT = false;
				ivCsTeacher.setImageResource(R.drawable.checkbox_nor);
			}else{
				isCopyT = true;
				ivCsTeacher.setImageResource(R.drawable.checkbox_checked);
			}
		break;
		}
	}
	private ToDoTaskMessageMuitiPost post;
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (msg.what == 1) {
				ToastUtil.showShortToast(ToDoTaskMessageActivity.this,
						"重新发送通知成功");
				setResult(RESULT_OK, new Intent());
				finish();
			} else if (msg.what == 2) {
				ToastUtil.showShortToast(ToDoTaskMessageActivity.this, "发送失败");

			} else if (msg.what == 3) {
				ToastUtil.showShortToast(ToDoTaskMessageActivity.this, "上传失败");

			} else if (msg.what == 4) {
				ToastUtil.showShortToast(ToDoTaskMessageActivity.this, "数据解析失败");

			}
		}

	};
	
	// 无附件时直接提交
	public void sendCircleinfoToHttp(String s_id, String ouid,
			String title, String content, String file, String itemid,
			String taskid) {
		// Posts the seven form fields to PssUrlConstants.MESSAGESENDDETAIL asynchronously. Success
		// behaves like message 1 (toast, RESULT_OK, finish); failure shows the error text and
		// leaves the form open for another try.
		RequestParams param = new RequestParams();
		param.add("s_id", s_id);
		param.add("ouid", ouid);
		param.add("title", title);
		param.add("content", content);
		param.add("file", file);
		param.add("itemid", itemid);
		param.add("taskid", taskid);
    	LoadDatahandler resphandler = new LoadDatahandler() {

			@Override
			public void onSuccess(PssGenericResponse obj) {
				ToastUtil.showShortToast(ToDoTaskMessageActivity.this,
						"重新发送通知成功");
				setResult(RESULT_OK, new Intent());
				finish();
			}

			@Override
			public void onFailure(String requestMethod, String errorMsg) {
				ToastUtil.showShortToast(ToDoTaskMessageActivity.this,
						errorMsg);

			}
		};

		// The response handler is given AppManager's main activity, not this one, together with
		// the callbacks above.
		GenericResponseHandler gRHandler = new GenericResponseHandler(
				AppManager.getInstance().getMainActivity(), resphandler, true);

		HttpClientUtil.asyncPost(PssUrlConstants.MESSAGESENDDETAIL,
				param, gRHandler);
    }
}
