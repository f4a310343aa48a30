/*
 * Lets the user compose a notification with a title, a body, images and one voice recording, then
 * sends it to the recipient ids in lsChilds. The request used depends on the "flag" extra
 * ("teacher", "child" or "leader"). The attachment grid is backed by adapter data holding a "0"
 * add-button marker, image paths or download URLs, and voice entries written as "@time@path"; the
 * picker, camera, editor and recorder results all rewrite that list. A send without attachments
 * goes through SendNotificeThread, a forwarded send with attachments through sendNotificationHttp,
 * and a new send with attachments through SendNotificationMultiPost, which is handed mHandler; the
 * two threads post their result to mHandler with arg1 SENDNOTIFICE. The static FragmentOneInfo
 * fields decide forward mode and supply the forwarded content, while two boolean locks keep
 * recording and playback apart and also end the blink loops in animationWidget.
 */
package com.valritia.productions.gardenworld.maas.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maas.BaseApplication;
import com.valritia.productions.gardenworld.maas.R;
import com.valritia.productions.gardenworld.maas.common.AudioManager;
import com.valritia.productions.gardenworld.maas.common.Webservice;
import com.valritia.productions.gardenworld.maas.common.io.WebserviceResponse;
import com.valritia.productions.gardenworld.maas.components.SendNotificationMultiPost;
import com.valritia.productions.gardenworld.maas.config.Constants;
import com.valritia.productions.gardenworld.maas.config.PssUrlConstants;
import com.valritia.productions.gardenworld.maas.entity.FragmentOneInfo;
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
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;

public class SendNotificationActivity extends BaseActivity implements OnClickListener{

	private AddImgsAdapter adapter;
	//用来保存当前录制好的录音资源
	private HashMap<String, String> currentAudioResMap;
	//监视多选上传对象
	private SendNotificationMultiPost post;
	// 录音选择框对象
	private RecorderView recorderDialog;
	//添加附件选择框
	private AddCircleImageView choiseDialog;
	//发送进度对话框
	private ProgressDialog progressDialog = null;
	//录音锁  true 表示没有正在播放，可以录音 
	private boolean audioPlayerLock = true;
	//录音锁，true 表示没有正在录音，可以播放
	private boolean recorderingLock = true;
	//录音播放器
	private MediaPlayer mediaPlayer = null;
	//添加图片表格
	private UnSlideGridView imgGridView;
	/**
	 * Recipient ids; the send button refuses to proceed when this is null or empty, and the ids go
	 * to the server under "empid" or "childid" depending on flag.
	 */
	private ArrayList<String> lsChilds;
	//添加新通知标题、内容EditText
	private EditText etTitle, etContent;
	//确定发送按钮
	private Button btnOk;
	private TextView tvTitle;
	/**
	 * Tag put in arg1 of every send-result message so that mHandler ignores any other message.
	 */
	private static final int SENDNOTIFICE = 3;
	/**
	 * Camera output file chosen before the capture starts; it is read back when request 9 returns,
	 * so it must hold that value until then.
	 */
	private String image_path;
	/**
	 * Grid position opened in the image editor (request 3); it is used to remove that entry when
	 * the editor reports a deletion.
	 */
	private int currentOnclickPosition;
	/**
	 * Recipient kind from the launching intent: "teacher", "child" or "leader" selects the
	 * request, and only "child" shows the copy-send row.
	 */
	private String flag;
	private LinearLayout layCopysend;
	private ImageView ivCsTeacher,ivCsLeader;
	private TextView tvCsTeacher,tvCsLeader;
	/**
	 * Copy-send toggles flipped by onClick; they become "1" or "0" request values for child
	 * notifications.
	 */
	private boolean isCopyT=true,isCopyL=true;
	
	public SendNotificationActivity() {
		super(R.layout.activity_sendnotification);
	}
	@SuppressLint("HandlerLeak")
	private Handler mHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(msg.arg1 == SENDNOTIFICE){
				//消除等待窗口
				progressDialog.dismiss();
				//隐藏软键盘，否则发送成功后跳转页面时，键盘还在最上层
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				// Both fields are cleared of the keyboard because either one may hold the focus.
				imm.hideSoftInputFromWindow(etTitle.getWindowToken(), 0);
				imm.hideSoftInputFromWindow(etContent.getWindowToken(), 0);
				if("1".equals(msg.obj)){//发送成功
					CommonTools.showShortToast(SendNotificationActivity.this, "\u53d1\u9001\u6210\u529f");
					//清空加载的各种资源
					etTitle.setText("");
					etContent.setText("");
					// Resets the form so the next message starts from an empty grid that holds
					// only the add marker.
					currentAudioResMap.clear();
					adapter.getData().clear();
					adapter.addTofirst("0");
					adapter.notifyDataSetChanged();
				}else{
					CommonTools.showShortToast(SendNotificationActivity.this, (String)msg.obj);
				}
			}
		}
	};

	@Override
	protected void initActivity() {
		super.initActivity();
		// flag is read first because the copy row visibility and the send branches below depend on
		// it.
		flag=getIntent().getStringExtra("flag");
		currentAudioResMap = new HashMap<String, String>();
		tvTitle=(TextView)findViewById(R.id.tvTitle);
		imgGridView=(UnSlideGridView)findViewById(R.id.gridView1);
		layCopysend=(LinearLayout)findViewById(R.id.layCopysend);
		ivCsTeacher=(ImageView)findViewById(R.id.ivCsTeacher);
		tvCsTeacher=(TextView)findViewById(R.id.tvCsTeacher);
		ivCsLeader=(ImageView)findViewById(R.id.ivCsLeader);
		tvCsLeader=(TextView)findViewById(R.id.tvCsLeader);
		ivCsTeacher.setOnClickListener(this);
		tvCsTeacher.setOnClickListener(this);
		ivCsLeader.setOnClickListener(this);
		tvCsLeader.setOnClickListener(this);
		// Reset on every init, so the copy options start selected each time the screen is built.
		isCopyL=true;
		isCopyT=true;
		
		tvTitle.setText("\u7f16\u8f91\u901a\u77e5");
		// Copy-send options apply only to child notifications; forward mode hides them again
		// further down.
		if(flag.equals("child")){
			layCopysend.setVisibility(View.VISIBLE);
		}else{
			layCopysend.setVisibility(View.GONE);
		}
		tvTitle.getPaint().setFakeBoldText(true);
		btnOk=(Button)findViewById(R.id.btnOk);
		btnOk.setVisibility(View.VISIBLE);
		
		btnOk.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Checks run in order (network, recipients, title); only the first failure is
				// reported, and nothing is sent.
				if(!NetworkUtils.isNetworkAvailable(BaseApplication.getInstance())){
					CommonTools.showShortToast(BaseApplication.getInstance(), "\u672a\u6253\u5f00\u7f51\u7edc\u94fe\u63a5");
				}else if(lsChilds == null || lsChilds.size() == 0){
					if(flag.equals("teacher")){
						CommonTools.showShortToast(SendNotificationActivity.this, "\u8bf7\u9009\u62e9\u8001\u5e08");
					}else{
						CommonTools.showShortToast(SendNotificationActivity.this, "\u8bf7\u9009\u62e9\u5b66\u751f");
					}
				}else if(StringUtils.isEmpty(etTitle.getText().toString())){
					CommonTools.showShortToast(SendNotificationActivity.this, "\u6807\u9898\u4e0d\u53ef\u4ee5\u4e3a\u7a7a");
				}else{
					// Static forward flag: when it is true the attachments already exist on the
					// server, so their names are sent instead of uploading files.
					if(FragmentOneInfo.flag){//转发
						progressDialog = ProgressDialog.show(SendNotificationActivity.this, "\u8bf7\u7a0d\u7b49...","\u6b63\u5728\u8f6c\u53d1\u901a\u77e5\uff0c\u8bf7\u8010\u5fc3\u7b49\u5f85\u4e0b\u54e6...", true,true);	
						// A size of 0 or 1 means the grid holds at most the add marker, so the
						// text-only thread is used and the copy toggles are read there.
						if(adapter.getData().size() == 0 || adapter.getData().size() == 1){
							SendNotificeThread sth=new SendNotificeThread(lsChilds, etTitle.getText().toString().trim(),
									etContent.getText().toString().trim(), flag);
							sth.start();
						}else{
							// Builds a list with a leading comma, e.g. res ["a.jpg","b.jpg"] gives
							// ",a.jpg,b.jpg"; sendNotificationHttp drops the first character. The
							// list comes from FragmentOneInfo.res, not from the grid, which is why
							// deleting an image also removes it from res.
							String imgurl="";
							for(String str:FragmentOneInfo.res){
								imgurl=imgurl+","+str;
							}
							// Forwarded notifications pass "0" for both copy values and send the
							// stored audioRes as the voice.
							sendNotificationHttp(lsChilds, etTitle.getText().toString().trim(),
									etContent.getText().toString().trim(), imgurl, FragmentOneInfo.audioRes,"0","0");
						}
						
					}else{//新发
						progressDialog = ProgressDialog.show(SendNotificationActivity.this, "\u8bf7\u7a0d\u7b49...","\u6b63\u5728\u53d1\u9001\u901a\u77e5\uff0c\u8bf7\u8010\u5fc3\u7b49\u5f85\u4e0b\u54e6...", true,true);	
						if(adapter.getData().size() == 0 || adapter.getData().size() == 1){
							SendNotificeThread sth=new SendNotificeThread(lsChilds, etTitle.getText().toString().trim(),
									etContent.getText().toString().trim(), flag);
							sth.start();
						}else{
							// Collects upload paths. It skips the "0" marker and strings shorter
							// than 4 characters, and turns a voice entry such as "@12@/sd/rec.mp3"
							// into "/sd/rec.mp3" by cutting after the last "@".
							ArrayList<String> lsUrl = new ArrayList<String>();
							Map<String, Object> dataMap = new HashMap<String, Object>();
							for(String url : adapter.getData()){
								if(!url.equals("0") && url.length() >=4){
									if(url.substring(url.length()-4, url.length()).equals(".mp3")){
										lsUrl.add(url.substring(url.lastIndexOf("@")+1, url.length()));
									}else{
										lsUrl.add(url);
									}
								}
							}
							// The form values travel to SendNotificationMultiPost in dataMap; "ct"
							// and "cl" carry the copy toggles as "1" or "0".
							dataMap.put("childid", lsChilds);
							dataMap.put("msgsubject", etTitle.getText().toString().trim());
							dataMap.put("msgcontent", etContent.getText().toString().trim());
							if(isCopyT){
								dataMap.put("ct", "1");
							}else{
								dataMap.put("ct", "0");
							}
							if(isCopyL){
								dataMap.put("cl", "1");
							}else{
								dataMap.put("cl", "0");
							}
							//执行上传路径
							post=new SendNotificationMultiPost(lsUrl, dataMap,mHandler,flag,
									baseApplication.getUserId_2(),baseApplication.getGradeClass().getGcId());
							post.executeOnExecutor(Executors.newCachedThreadPool(), new String[] { });
						}	
					}
					
				}
			}
		});
		
		// The send listener reads these fields only when it is clicked, which happens after this
		// lookup has run.
		etTitle = (EditText)findViewById(R.id.etTitle);
		etContent = (EditText)findViewById(R.id.etContent);
		// Starts with an empty recipient list; initViews assigns the intent's "child_ids" list to
		// the same field.
		lsChilds = new ArrayList<String>();
		
		adapter = new AddImgsAdapter(this);
		// The "0" entry is the add-button cell; clicking it opens the attachment chooser in
		// new-message mode.
		adapter.addTofirst("0");
		imgGridView.setAdapter(adapter);
		
		imgGridView.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// In forward mode the add cell and voice playback are refused; only existing
				// images can be opened in the editor.
				if(FragmentOneInfo.flag){//转发
					if(adapter.getData().get(position).equals("0")){
						CommonTools.showShortToast(SendNotificationActivity.this, "\u8f6c\u53d1\u6d88\u606f\u4e0d\u652f\u6301\u6dfb\u52a0\u56fe\u7247");
					}else if(adapter.getData().get(position).endsWith(".mp3")){
						CommonTools.showShortToast(SendNotificationActivity.this, "\u8f6c\u53d1\u6d88\u606f\u4e0d\u652f\u6301\u64ad\u653e\u5f55\u97f3");
					}else{
						Intent intent = new Intent(SendNotificationActivity.this, ImageSingleEditActivity.class);
						intent.putExtra("imgMainUrl", adapter.getData().get(position));
						startActivityForResult(intent, 3);
						currentOnclickPosition = position;
					}
				}else{
					if(adapter.getData().get(position).equals("0")){//添加新图片
						addPhoto();	
					}else if(adapter.getData().get(position).endsWith(".mp3")){//打开录音窗口
						startAudio();
					}else{//编辑图片
						Intent intent = new Intent(SendNotificationActivity.this, ImageSingleEditActivity.class);
						// Local paths get a "file:/" prefix for the editor, while forwarded
						// entries are already download URLs.
						intent.putExtra("imgMainUrl", "file:/" + adapter.getData().get(position));
						startActivityForResult(intent, 3);
						currentOnclickPosition = position;
					}
				}
			}
		});
		
		// Forward mode fills the form from FragmentOneInfo. Each image name gets the DOWNLOAD_IMG
		// prefix, and the voice is entered with the fixed time field "10000" in the "@time@path"
		// form that the grid and the send path expect.
		if(FragmentOneInfo.flag){//转发
			layCopysend.setVisibility(View.GONE);
			etTitle.setText(FragmentOneInfo.title);
			etContent.setText(FragmentOneInfo.content);
			if(FragmentOneInfo.res!=null&&FragmentOneInfo.res.size()>0){
				for(String url : FragmentOneInfo.res){
					adapter.addTofirst(PssUrlConstants.DOWNLOAD_IMG+url);
				}
			}
			if(FragmentOneInfo.audioRes!=null&&!"".equals(FragmentOneInfo.audioRes)){
				adapter.addTofirst("@"+"10000"+"@"+FragmentOneInfo.audioRes);
			}
			adapter.notifyDataSetChanged();
		}
		
	}

	@Override
	protected void initViews() {
		// Recipient ids chosen by the caller; this is null when the extra is missing, and the send
		// button treats that like an empty list.
		lsChilds = getIntent().getStringArrayListExtra("child_ids");
	}

	@Override
	protected void initEvents() {

	}
	
	/**
	 * Ends an in-progress recording (the map returned by the recorder is discarded here) and any
	 * playback before closing.
	 */
	public void onBackBtn(View v){
		if (!recorderingLock) {
			recorderingLock = true;
			AudioManager.stopMediaRecorder();
		}
		stopRecording();
		finish();
	}
	
	/**
	 * Hides the keyboard, then shows the chooser for gallery, camera or voice at the bottom of the
	 * layout.
	 */
	public void addPhoto() {
		//使软键盘不在主界面显示，view的requestFocus()失败使用
		if (getCurrentFocus() != null) {
			((InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
		//实例化选择弹出框,需要设置按钮的监听。Callback
		choiseDialog = new AddCircleImageView(this, new OnClickListener() {
			@Override
			public void onClick(View v) {
				int id = v.getId();
				if (id == R.id.btn_photo) {//选择图片
					// The voice entry is counted so that the cap stays at nine images: with a
					// recording the grid holds marker + voice + 9 = 11 entries, and without one it
					// holds marker + 9 = 10.
					boolean containMp3 = false;
					for(String url : adapter.getData()){
						if(!url.equals("0") && url.length() >= 4){
							if(url.substring(url.length()-4, url.length()).equals(".mp3")){
								containMp3 = true;
								break;
							}
						}
					}
					if(containMp3){
						if( adapter.getData().size() >=11){
							CommonTools.showShortToast(SendNotificationActivity.this, "\u6700\u591a\u53ea\u80fd\u6dfb\u52a09\u5f20\u56fe\u7247");
							return;
						}
					}else{
						if(adapter.getData().size() >=10){
							CommonTools.showShortToast(SendNotificationActivity.this, "\u6700\u591a\u53ea\u80fd\u6dfb\u52a09\u5f20\u56fe\u7247");
							return;
						}
					}
					Intent intent = new Intent(SendNotificationActivity.this, ImgGridViewCheckActivity.class);
					Bundle bundle = new Bundle();
					// The picker receives the current images as its preselection and returns the
					// whole new set under "files", which request 8 uses to replace them.
					ArrayList<String> hasFile = new ArrayList<String>();//除去0和录音后的附件数组
					for(String url : adapter.getData()){//去掉0和录音附件
						if(!url.equals("0") && !url.contains(".mp3") ){
							hasFile.add(url);
						}
					}
					bundle.putStringArrayList("selectedList", hasFile);
					intent.putExtras(bundle);
					startActivityForResult(intent, 8);
				} else if (id == R.id.btn_cameia) {// 拍照片上传
					boolean containMp3 = false;
					for(String url : adapter.getData()){
						if(!url.equals("0") && url.length() >= 4){
							if(url.substring(url.length()-4, url.length()).equals(".mp3")){
								containMp3 = true;
								break;
							}
						}
					}
					if(containMp3){
						if( adapter.getData().size() >=11){
							CommonTools.showShortToast(SendNotificationActivity.this, "\u6700\u591a\u53ea\u80fd\u6dfb\u52a09\u5f20\u56fe\u7247");
							return;
						}
					}else{
						if(adapter.getData().size() >=10){
							CommonTools.showShortToast(SendNotificationActivity.this, "\u6700\u591a\u53ea\u80fd\u6dfb\u52a09\u5f20\u56fe\u7247");
							return;
						}
					}
					// The camera writes to a new UUID-named file under Constants.CAMERAIMG;
					// image_path keeps that path for request 9.
					Intent intent_cameia = new Intent("android.media.action.IMAGE_CAPTURE");
					// 用随机UUID生成保存照片名字
					String temName = UUID.randomUUID().toString() + ".jpg";
					image_path = Constants.CAMERAIMG + temName;
					File file = new File(image_path);
					// Removes any file with that name so the capture starts from a fresh file.
					if (file.exists()) {
						file.delete();
					}
					Uri u = Uri.fromFile(file);
					intent_cameia.putExtra(MediaStore.EXTRA_OUTPUT, u);
					startActivityForResult(intent_cameia, 9);
				} else if (id == R.id.btn_sound) {//录制声音
					startAudio();
				} else if (id == R.id.btn_cancel) {

				}
			}
		},true);
		//显示窗口
		choiseDialog.showAtLocation((View) findViewById(R.id.lay_sendnotification), Gravity.BOTTOM,0,0);
	}
	
	/**
	 * Covers the gallery insert and the scan broadcast used for camera results, both of which are
	 * deprecated platform calls.
	 */
	@SuppressWarnings("deprecation")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only successful results are handled; a cancelled pick, capture or edit leaves the grid
		// as it was.
		if(resultCode == Activity.RESULT_OK){
			//从图片选择页返回
			if (requestCode==8) {
				//先清除原有所有附件，保留添加按钮 0 和录音
				adapter.getData().clear();
				adapter.getData().add("0");
				if(!(currentAudioResMap.size() == 0) && !StringUtils.isEmpty(currentAudioResMap.get("path"))){
					adapter.addTofirst("@"+ currentAudioResMap.get("time") +"@"+ currentAudioResMap.get("path"));
				}
				List<String> listfile = data.getExtras().getStringArrayList("files");
				for(String url : listfile){
					adapter.addTofirst(url);
				}
				adapter.notifyDataSetChanged();
			}
			//拍照返回
			if(requestCode == 9 && resultCode == Activity.RESULT_OK){
				// Decodes once for bounds, then again at inSampleSize 4, so a 4000x3000 photo
				// becomes 1000x750 for the gallery copy; the grid keeps the full-size file path.
				File file = new File(image_path);
				// 通知相册更新
				try {
					Uri uri = Uri.fromFile(file);
					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inJustDecodeBounds = true;
					BitmapFactory.decodeStream(getContentResolver().openInputStream(uri), null, options);

					options.inSampleSize = 4;
					options.inJustDecodeBounds = false;
					Bitmap map = BitmapFactory.decodeStream(getContentResolver().openInputStream(uri), null, options);
					MediaStore.Images.Media.insertImage(getContentResolver(), map, null, null);
					sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));

					adapter.addTofirst(image_path);
					adapter.notifyDataSetChanged();
				} catch (FileNotFoundException e) {
					Log.e("AddCircleInfoActivity", e.getMessage());
				}
			}
			//编辑照片
			if(requestCode == 3 && resultCode == Activity.RESULT_OK){
				// The editor reports a deletion with isCanle true; any other result leaves the
				// grid unchanged.
				boolean isCanle = data.getExtras().getBoolean("isCanle",false);
				if(isCanle){//删除
					String removedUrl = adapter.getData().get(currentOnclickPosition);
					adapter.removeItem(currentOnclickPosition);	
					
					// For forwarded images the name in FragmentOneInfo.res is removed as well,
					// because forwarding sends res and not the grid; e.g. DOWNLOAD_IMG + "a.jpg"
					// removes "a.jpg".
					if(FragmentOneInfo.flag && FragmentOneInfo.res != null && removedUrl.startsWith(PssUrlConstants.DOWNLOAD_IMG)){
						FragmentOneInfo.res.remove(removedUrl.substring(PssUrlConstants.DOWNLOAD_IMG.length()));
					}
					adapter.notifyDataSetChanged();
				}
			}
			
		}
	}

	/**
	 * 开始编辑录音
	 */
	public void startAudio(){
		// Only one recorder dialog is shown at a time; a call while it is showing does nothing.
		if(recorderDialog !=null && recorderDialog.isShowing()){
			return;
		}else{
			boolean isExitAudio;
			// Tells RecorderView whether a saved recording already exists, so the dialog can open
			// in that state.
			if(!(currentAudioResMap.size() == 0) && !StringUtils.isEmpty(currentAudioResMap.get("path"))){
				isExitAudio = true;
			}else{
				isExitAudio = false;
			}
			recorderDialog = new RecorderView(this, new OnClickListener() {
				@Override
				public void onClick(View v) {
					int id = v.getId();
					if (id == R.id.imgPlayering) {//播放
						// Playback needs no active recording, a saved path and no running
						// playback. On completion the player is released and the lock reopens,
						// which also ends its blink loop.
						if(recorderingLock && !(currentAudioResMap.size()==0) && !StringUtils.isEmpty(currentAudioResMap.get("path"))){
							if(audioPlayerLock){
								audioPlayerLock = false;
								mediaPlayer = new MediaPlayer();
								try {
									mediaPlayer.setDataSource(currentAudioResMap.get("path"));
									mediaPlayer.prepare();
									mediaPlayer.start();
									mediaPlayer.setOnCompletionListener(new OnCompletionListener() {
										@Override
										public void onCompletion(MediaPlayer mp) {
											mediaPlayer.stop();
											mediaPlayer.reset();
											mediaPlayer.release();
											mediaPlayer=null;
											audioPlayerLock = true;
										}
									});
									//让wave动起来
									animationWidget(RecorderView.imgPlayering, "2");
								} catch (IllegalArgumentException|SecurityException
										|IllegalStateException|IOException e) {
									// On any setup failure the recording is dropped and the
									// controls go back to their empty images, so the user must
									// record again.
									CommonTools.showShortToast(SendNotificationActivity.this, "\u8d44\u6e90\u51fa\u9519\uff0c\u8bf7\u91cd\u65b0\u5f55\u5236");
									RecorderView.imgPlayering.setImageBitmap(RecorderView.bipUnPlayer);
									RecorderView.imgDel.setImageBitmap(RecorderView.bipUnDel);
									currentAudioResMap.clear();
									audioPlayerLock = true;
								}
							}else{
								CommonTools.showShortToast(SendNotificationActivity.this, "\u6b63\u5728\u64ad\u653e\u5f55\u97f3...");
							}
						}
					} else if (id == R.id.imgSave) {//正在录音,点击保存
						//查看当前是否已经保存有录音文件未删除
						if(!(currentAudioResMap.size() == 0) && !StringUtils.isEmpty(currentAudioResMap.get("path"))){
							CommonTools.showShortToast(SendNotificationActivity.this, "\u5df2\u7ecf\u5b58\u5728\u5f55\u97f3\uff0c\u5220\u9664\u540e\u53ef\u4ee5\u91cd\u65b0\u5f55\u5236\uff01");
						}else{//没有存在录音文件，开始录制声音
							// The save button toggles. The first press starts recording and closes
							// recorderingLock, which blocks playback and deletion and drives the
							// blink loop; the next press stops it.
							if(recorderingLock){
								recorderingLock = false;
								RecorderView.tvPrompt.setText("\u6b63\u5728\u5f55\u97f3\uff0c\u70b9\u51fb\u4fdd\u5b58");
								try {
									AudioManager.startMediaRecorder();	//开始录制
									animationWidget(RecorderView.imgSave, "1");//让保存按钮动起来
								} catch (IOException e) {
									recorderingLock = true;
									CommonTools.showShortToast(SendNotificationActivity.this, "\u5f55\u97f3\u5931\u8d25\uff0c\u8bf7\u91cd\u65b0\u5f55\u97f3\uff01");
									RecorderView.tvPrompt.setText("\u70b9\u51fb\u5f55\u97f3");
									currentAudioResMap.clear();
								}
							}else{
								recorderingLock = true;
								// The map returned by stopMediaRecorder replaces
								// currentAudioResMap; a missing or empty path counts as a failed
								// save.
								currentAudioResMap = AudioManager.stopMediaRecorder();//停止录制		
								if(!(currentAudioResMap.size() == 0) && !StringUtils.isEmpty(currentAudioResMap.get("path"))){
									RecorderView.tvPrompt.setText("\u8981\u53d1\u5e03\u8fd9\u6bb5\u5f55\u97f3\u5417\uff1f");
									RecorderView.imgPlayering.setImageBitmap(RecorderView.bipPlayer);
									RecorderView.imgDel.setImageBitmap(RecorderView.bipDel);
									RecorderView.imgSave.setImageBitmap(RecorderView.bipUnSave);
									RecorderView.layOk.setVisibility(View.VISIBLE);
								}else{
									CommonTools.showShortToast(SendNotificationActivity.this, "\u4fdd\u5b58\u5931\u8d25\uff0c\u8bf7\u91cd\u65b0\u5f55\u97f3\uff01");
									RecorderView.tvPrompt.setText("\u70b9\u51fb\u5f55\u97f3");
									currentAudioResMap.clear();
								}
							}	
						}
					} else if (id == R.id.imgDel) {//删除录音
						// Deleting is allowed only while nothing is being recorded or played.
						if(recorderingLock && audioPlayerLock){
							//查看当前是否已经保存有录音文件未删除
							if(!(currentAudioResMap.size() == 0) && !StringUtils.isEmpty(currentAudioResMap.get("path"))){
								File file = new File(currentAudioResMap.get("path"));
								// 如果有录音文件
								if(file.exists()){
									file.delete();
									CommonTools.showShortToast(SendNotificationActivity.this, "\u5220\u9664\u6210\u529f");
								}else{
									CommonTools.showShortToast(SendNotificationActivity.this, "\u5220\u9664\u5931\u8d25\uff0c\u5f55\u97f3\u672a\u80fd\u6b63\u786e\u4fdd\u5b58");
								}
								if((RecorderView.layOk.isShown())){//如果正处于在已经有了的录音中，消除它
									RecorderView.layOk.setVisibility(View.GONE);
								}
								RecorderView.tvPrompt.setText("\u70b9\u51fb\u5f55\u97f3");
								// The grid entry is found by rebuilding the same "@time@path"
								// string, so this must run before the map is cleared.
								adapter.getData().remove("@"+ currentAudioResMap.get("time") +"@"+ currentAudioResMap.get("path"));
								adapter.notifyDataSetChanged();
								currentAudioResMap.clear();
								RecorderView.imgPlayering.setImageBitmap(RecorderView.bipUnPlayer);
								RecorderView.imgDel.setImageBitmap(RecorderView.bipUnDel);
								RecorderView.imgSave.setImageBitmap(RecorderView.bipSave);
							}
						}
					}else if (id == R.id.btnConfirm) {
						// Stops playback, then adds the voice to the grid only when both path and
						// time are set.
						stopRecording();
						//判断是否保存成功
						if(!(currentAudioResMap==null)&& !StringUtils.isEmpty(currentAudioResMap.get("path")) 
								&& !StringUtils.isEmpty(currentAudioResMap.get("time"))){
							adapter.addTofirst("@"+ currentAudioResMap.get("time") +"@"+ currentAudioResMap.get("path"));
							adapter.notifyDataSetChanged();
						}else{
							CommonTools.showShortToast(SendNotificationActivity.this, "\u5f55\u97f3\u672a\u80fd\u6210\u529f\u4fdd\u5b58\uff0c\u8bf7\u91cd\u65b0\u5f55\u5236!");
						}
						recorderDialog.dismiss();						
					} else if (id == R.id.btnCancel) {//取消录音按钮
						// Cancel deletes any saved recording file and forgets it before closing
						// the dialog.
						stopRecording();
						//删除已保存的录音文件
						if(!(currentAudioResMap.size() == 0) && !StringUtils.isEmpty(currentAudioResMap.get("path"))){
							File file = new File(currentAudioResMap.get("path"));
							// 如果有录音文件
							if(file.exists()){
								file.delete();
							}
						}
						currentAudioResMap.clear();
						recorderDialog.dismiss();
					}
					
				}
			},isExitAudio);
			//显示窗口
			recorderDialog.showAtLocation((View) this.findViewById(R.id.lay_sendnotification),Gravity.BOTTOM, 0, 0);
		}
	}
	
	/**
	 * 录音按钮的闪动
	 */
	public void animationWidget(final ImageView imgView, final String flag){
		// Alternates the fade direction on each message: odd counts fade from 0.1 up to 1 and even
		// counts fade from 1 down to 0.1, each over one second, so the first message (1) fades in.
		Handler handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				if(msg.arg1%2 == 0){
					AlphaAnimation animation = new AlphaAnimation(1f, 0.1f);
					animation.setDuration(1000L);
					imgView.startAnimation(animation);
				}else{
					AlphaAnimation animation = new AlphaAnimation(0.1f, 1f);
					animation.setDuration(1000L);
					imgView.startAnimation(animation);
				}
				
			}
		};
		// The parameter flag hides the field with the same name and only selects the lock: "1"
		// watches recording and any other value watches playback. Releasing the lock ends the loop
		// within about a second.
		new Thread(){
			public void run() {
				int i = 1;
				while(flag.equals("1") ? !recorderingLock : !audioPlayerLock){
					Message msg = new Message();
					msg.arg1 = i;
					handler.sendMessage(msg);
					i++;
					try{
						sleep(1000L);
					}catch(InterruptedException e){
						Log.e("MessageDialog", e.getMessage());
					}
				}
			};
		}.start();
	}
	
	/**
	 * 显示录音窗口
	 * @param v
	 */
	public void imgPlayer(View v){
		// Public View-taking method that opens the recorder dialog through startAudio.
		startAudio();
	}
	
	/**
	 * 当动作发生在本dialog外面，而且没有录制新的录音会将dialog消去
	 * @param event
	 * @return
	 */
	public boolean onTouchEvent(MotionEvent event){
		//点击外面自动消除窗口,但不影响录音时环境的点击
		if(audioPlayerLock && recorderingLock && (recorderDialog != null) && recorderDialog.isShowing() && !(RecorderView.layOk.isShown())){
			recorderDialog.dismiss();
		}
		return super.onTouchEvent(event);
	}

	/**
	 * Stops and releases the playback MediaPlayer, if any, and reopens audioPlayerLock; recording
	 * is not touched here.
	 */
	public void stopRecording(){
		// 停止播放
		if(mediaPlayer !=null){
			mediaPlayer.stop();
			mediaPlayer.reset();
			mediaPlayer.release();
			mediaPlayer=null;
			audioPlayerLock =true;
		}
	}
	
	/**
	 * 点击了返回键
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		//返回键的事件
		if((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)){  
			// Back closes the recorder dialog before the activity. During recording it only warns,
			// because stopping is done through the save button.
			if(recorderDialog != null && recorderDialog.isShowing()){//录音窗口正在显示
				if(!recorderingLock){//正在录音中提示
					CommonTools.showShortToast(this, "\u6b63\u5728\u5f55\u97f3\u4e2d...,\u518d\u6b21\u70b9\u51fb\u5f55\u97f3\u6309\u94ae\u8fdb\u884c\u7ed3\u675f");
				}else{
					stopRecording();
					recorderDialog.dismiss();
				}
				return false;
			}else{
					// With no dialog showing, the activity closes at once; repeated key events
					// fall through to the default handling.
					finish();	
					return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	@Override
	public void onClick(View v) {
		int id=v.getId();
		if(id == R.id.ivCsLeader||id == R.id.tvCsLeader){
			if(isCopyL){
				isCopyL=false;
				ivCsLeader.setImageResource(R.drawable.checkbox_nor);
			}else{
				isCopyL=true;
				ivCsLeader.setImageResource(R.drawable.checkbox_checked);
			}
		}else if(id == R.id.ivCsTeacher||id == R.id.tvCsTeacher){
			if(isCopyT){
				isCopyT=false;
				ivCsTeacher.setImageResource(R.drawable.checkbox_nor);
			}else{
				isCopyT=true;
				ivCsTeacher.setImageResource(R.drawable.checkbox_checked);
			}
		}
	}
	
	/**
	 * 发送通知
	 */
	public void sendNotificationHttp(final ArrayList<String> childIds, 
			final String title, final String content, final String imgUrl,final String voiceUrl,final String ct,final String cl){
		new Thread(){
			public void run(){
				HashMap<String, Object> params = new HashMap<String, Object>();
				params.put("msgsubject", title);
				params.put("msgcontent", content);
				params.put("sendAddr", baseApplication.getUserId_2());
				if(!StringUtils.isEmpty(imgUrl)){
					params.put("msgimgs",imgUrl.substring(1, imgUrl.length()));
				}
				if(!StringUtils.isEmpty(voiceUrl)){
					params.put("msgvoices", voiceUrl);
				}
				if(flag.equals("teacher")){
					params.put("empid", childIds);
					try {
						WebserviceResponse info = Webservice.request("161", params);		
						String str = info.getConcreteOtherDataObject();
						Message msg = new Message();
						msg.obj = str;
						msg.arg1 = SENDNOTIFICE;
						mHandler.sendMessage(msg);
						
					} catch (Exception e) {
						Message msg = new Message();
						msg.obj = e.getMessage();
						msg.arg1 = SENDNOTIFICE;
						mHandler.sendMessage(msg);
					}
				}else if(flag.equals("child")){
					// Only child notifications carry the copy values, passed in as ct and cl.
					params.put("childid", childIds);
					params.put("otherteacher", ct);
					params.put("otherleader", cl);
					try {
						WebserviceResponse info = Webservice.request("173", params);	
						String str = info.getConcreteOtherDataObject();
						Message msg = new Message();
						msg.obj = str;
						msg.arg1 = SENDNOTIFICE;
						mHandler.sendMessage(msg);
					} catch (Exception e) {
						Message msg = new Message();
						msg.obj = e.getMessage();
						msg.arg1 = SENDNOTIFICE;
						mHandler.sendMessage(msg);
					}
				}else if(flag.equals("leader")){
					params.put("empid", childIds);
					try {
						WebserviceResponse info = Webservice.request("172", params);
						String str = info.getConcreteOtherDataObject();
						Message msg = new Message();
						msg.obj = str;
						msg.arg1 = SENDNOTIFICE;
						mHandler.sendMessage(msg);
					} catch (Exception e) {
						Message msg = new Message();
						msg.obj = e.getMessage();
						msg.arg1 = SENDNOTIFICE;
						mHandler.sendMessage(msg);
					}
				}
			}
		}.start();
	}
	/**
	 * 发送通知，不带图片和录音
	 */
	public class SendNotificeThread extends Thread{
		/**
		 * Text-only send. It reads the copy toggles itself and, when the teacher copy is on, adds
		 * the current class id as a one-element "gcid" list.
		 */
		private List<String> childIds;
		private String title, content,childOrTeacher;
		public SendNotificeThread(List<String> childIds, 
				String title, String content, String childOrTeacher) {
			this.childIds = childIds;
			this.title = title;
			this.content = content;
			this.childOrTeacher = childOrTeacher;
		}

		@Override
		public void run() {
			WebserviceResponse info = null;
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("msgsubject", title);
			params.put("msgcontent", content);
			params.put("sendAddr", baseApplication.getUserId_2());
			try {
				if(childOrTeacher.equals("teacher")){
					params.put("empid", childIds);
					info = Webservice.request("161", params);
				}else if(childOrTeacher.equals("child")){	
					params.put("childid", childIds);			
					if(isCopyT){
						params.put("otherteacher", "1");
						List<String> str=new ArrayList<String>();
						str.add(baseApplication.getGradeClass().getGcId());
						params.put("gcid", str);
					}else{
						params.put("otherteacher", "0");
					}
					if(isCopyL){
						params.put("otherleader", "1");
					}else{
						params.put("otherleader", "0");
					}

					info = Webservice.request("173", params);
				}else if(childOrTeacher.equals("leader")){
					params.put("empid", childIds);
					info = Webservice.request("172", params);
				}
			}catch (Exception e) {
				progressDialog.dismiss();
				Message errMsg = new Message();
				errMsg.obj = e.getMessage();
				errMsg.arg1 = SENDNOTIFICE;
				mHandler.sendMessage(errMsg);
			}
			// Posts only when the response has data content; the result text, or the message of a
			// failure while reading it, goes to mHandler.
			if(info!=null && info.getDataContent()!=null){
				Message msg = new Message();
				try {
					String str = info.getConcreteOtherDataObject();
					msg.obj = str;
					msg.arg1 = SENDNOTIFICE;
					mHandler.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
					msg.obj=e.getMessage();
					msg.arg1 = SENDNOTIFICE;
					mHandler.sendMessage(msg);
				}
			}	
		}
	}
}
