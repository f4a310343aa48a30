/*
 * Screen where the user writes a caption of up to 100 characters and attaches one video, either
 * recorded through RecordVideoActivity or picked from a scan of local videos, then hands the video
 * path, thumbnail path and caption back to its caller. The flag field records the video's source
 * (1 recorded, 2 picked) and is set only in onActivityResult. Whether a video is attached is
 * tracked by showing fraVideo and hiding ivAdd, and the OK button checks that visibility. Scan
 * results arrive through the handler, which opens the picker list with request code 1000.
 */
package com.valritia.productions.gardenworld.maas.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maas.R;
import com.valritia.productions.gardenworld.maas.common.MessageDialog;
import com.valritia.productions.gardenworld.maas.config.Constants;
import com.valritia.productions.gardenworld.maas.entity.VideoInfo;
import com.valritia.productions.gardenworld.maas.image.ImageTool;
import com.valritia.productions.gardenworld.maas.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maas.ui.dialog.FriendCirclePopWindows;
import com.valritia.productions.gardenworld.maas.ui.exo.PlayerActivity;
import com.valritia.productions.gardenworld.maas.utils.ClickRecordView;
import com.valritia.productions.gardenworld.maas.utils.CommonTools;
import com.valritia.productions.gardenworld.maas.utils.NetworkUtils;
import com.valritia.productions.gardenworld.maas.utils.StringUtils;
import com.valritia.productions.gardenworld.maas.utils.VideoListUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AddRecordActivity extends BaseActivity{

	private EditText tvcontent;
	private ImageView ivAdd;					//添加图片Imgview
	private FrameLayout fraVideo;
	private ImageView ivVideoBg;				//点击视频图片背景
	private Button btnOk;						//确认btn
	private TextView tvContentSize;				//输入字数的textview
	private ClickRecordView clickRecordView;		//编辑弹出的视频框
	private FriendCirclePopWindows windows;
	private TextView tvTitle;		//标题
	/**
	 * A new list is created for each local scan and filled by VideoListUtil.getVideoList.
	 */
	public static List<VideoInfo> allVideoList;				//本地视频列表 
	private Handler handler;
	private File filerec;
	/**
	 * 0 until a video arrives, 1 for a recording at the fixed record.mp4 path, 2 for a picked file
	 * held in videoPath.
	 */
	private int flag = 0;		//判断哪一种
	private String videoPath;
	/**
	 * Thumbnail path sent as the second result entry; set to "0" when no thumbnail could be made
	 * for a recording.
	 */
	private String indexImg;
	/**
	 * Caption length cap enforced in afterTextChanged; the "/100" in the counter text is written
	 * separately, so both must change together.
	 */
	private final int MAXSIZE = 100;		//内容设置字符的的限制
	
	public AddRecordActivity() {
		super(R.layout.activity_addrecord);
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
		this.tvcontent = (EditText)this.findViewById(R.id.tvcontent);
		this.ivAdd = (ImageView)this.findViewById(R.id.ivAdd);
		this.fraVideo = (FrameLayout) this.findViewById(R.id.fraVideo);
		this.ivVideoBg = (ImageView) this.findViewById(R.id.ivVideoBg); 
		this.btnOk = (Button) this.findViewById(R.id.btnOk);
		this.tvContentSize = (TextView) this.findViewById(R.id.tvContentSize);
		this.tvTitle = (TextView) this.findViewById(R.id.tvTitle);
		
	}
	
	private void initView() {
		tvTitle.setText("拍短片");
		// Created in initViews, so it runs on the main thread; the scan posts what == 1 with the
		// found list, and only a non-empty list opens the picker.
		handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				if(msg.what==1){
					List<VideoInfo> video = (List<VideoInfo>) msg.obj;
					if(video != null && video.size() > 0){
						Intent intent = new Intent(AddRecordActivity.this,FriendsCliceListViewActivity.class);
						startActivityForResult(intent,1000);
					}else{
						CommonTools.showShortToast(AddRecordActivity.this, "本地没有找到mp4视频");
					}
				}
			}
		};
		
		// Makes ivAdd a square a quarter of the screen width less 40 px, e.g. 1080 px wide gives
		// 260 x 260.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((mScreenWidth -40) / 4, (mScreenWidth -40) / 4);
		ivAdd.setLayoutParams(params); 
		
		//完成操作
		btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Checks run in order: network, non-empty caption, attached video, then the source
				// in flag.
				if(!NetworkUtils.isNetworkAvailable(getApplicationContext())){
					CommonTools.showShortToast(AddRecordActivity.this, "未打开网络链接");
				}else{
					if(tvcontent.getText().toString().length() > 0){
						if(fraVideo.getVisibility() == View.GONE){
							CommonTools.showShortToast(AddRecordActivity.this, "请录制或上传视频后发布");
						}else{
							if(flag == 1){
								// Reuses the launching intent as the result; videoFiles holds the
								// video path at index 0 and the thumbnail path at index 1.
								Intent intent = getIntent();
								Bundle bundle = new Bundle();
								ArrayList<String> resLists = new ArrayList<String>();
								resLists.add(Constants.RECORDPATH + "/record.mp4");
								resLists.add(indexImg);
								bundle.putStringArrayList("videoFiles", resLists);
								bundle.putString("content", tvcontent.getText().toString());
								intent.putExtras(bundle);
								AddRecordActivity.this.setResult(RESULT_OK, intent);
								AddRecordActivity.this.finish();
							}else if(flag ==2){
								Intent intent = getIntent();
								Bundle bundle = new Bundle();
								// A picked video gets its thumbnail file only now, at publish
								// time, while a recording gets it when recording returns.
								indexImg = ImageTool.getVideoThumbnail(videoPath, AddRecordActivity.this);
								ArrayList<String> resLists = new ArrayList<String>();
								resLists.add(videoPath);
								resLists.add(indexImg);
								bundle.putStringArrayList("videoFiles", resLists);
								bundle.putString("content", tvcontent.getText().toString());
								intent.putExtras(bundle);
								AddRecordActivity.this.setResult(RESULT_OK, intent);
								AddRecordActivity.this.finish();
							}
						}
					}else{
						CommonTools.showShortToast(AddRecordActivity.this, "说说我录了什么");
					}
				}
			}
		});
		 
		tvcontent.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Pasting 120 characters deletes the last 20; setText then fires this watcher
				// again with length 100, which takes the else branch, and the cursor is put at the
				// end.
				if(s.length()  > MAXSIZE){
					tvContentSize.setText(MAXSIZE+"/100(限100字以内)");
					s.delete(MAXSIZE, s.length());
					tvcontent.setText(s);
					tvcontent.setSelection(MAXSIZE);
					CommonTools.showShortToast(AddRecordActivity.this, "超出"+MAXSIZE+"字，已截取！");
				}else{
					tvContentSize.setText(s.length()+"/100(限100字以内)");
				}
			}
		});
		
		// Removes any earlier recording on start, so a leftover record.mp4 is never treated as
		// this session's video.
		filerec = new File(Constants.RECORDPATH + "/record.mp4");
		if(filerec.exists()){
			filerec.delete();
		}
	}
	
	/**
	 * Hides the soft keyboard first so the bottom pop-up is not covered, then offers upload,
	 * record or cancel.
	 */
	public void onAddRecord(View v){
		if(this.getCurrentFocus() != null){
			InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
		windows = new FriendCirclePopWindows(this);
		windows.setOnClickListener(new FriendCirclePopWindows.FriendsCirclePopwindos() {
			@Override
			public void ClickbBtn_livevideo() {		//上传视频
				windows.dismiss();
				allVideoList = new ArrayList<VideoInfo>();
				CommonTools.showShortToast(AddRecordActivity.this, "正在扫描本地视频...");
				// Scanning reports back through handler rather than returning a result here.
				VideoListUtil.getVideoList(AddRecordActivity.this,allVideoList,handler);
			}
			@Override
			public void ClickBtn_video() {		//录制视频
				Intent intent = new Intent(AddRecordActivity.this,RecordVideoActivity.class);
				// Request code 1 matches the recording branch in onActivityResult.
				startActivityForResult(intent, 1);
				windows.dismiss();
			}
			@Override
			public void ClickBtn_cancel() {		//取消
			}
		});
		windows.showAtLocation((View) this.findViewById(R.id.layAddRecord), Gravity.BOTTOM, 0, 0);
	}
	
	/**
	 * Shows the menu for an attached video; btn_photo plays it and btn_cameia removes it, with the
	 * behaviour chosen by flag.
	 */
	public void clickRecord(View v){
		
		clickRecordView = new ClickRecordView(this, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int id = v.getId();
				if(id == R.id.btn_photo && flag ==1){		//播放
					Intent intent = PlayerActivity.newIntent(AddRecordActivity.this)
							.setData(Uri.parse(Constants.RECORDPATH + "/record.mp4"))
							.putExtra("extension", "mp4")
							.setAction("com.google.android.exoplayer.demo.action.VIEW");
					startActivity(intent);
				}else if(id == R.id.btn_cameia && flag ==1){		//删除
					// A recording is deleted from disk only after the user confirms, then the add
					// button is shown again.
					MessageDialog.confirmDialog(AddRecordActivity.this, "删除", "确定删除此视频吗？", new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							File filerec = new File(Constants.RECORDPATH + "/record.mp4");
							if(filerec.exists()){
								filerec.delete();
							}
							ivAdd.setVisibility(View.VISIBLE);
							fraVideo.setVisibility(View.GONE);
							MessageDialog.dialogDel.dismiss();
						}
					});
				}else if(id != R.id.btn_cancel || flag != 1){
					if(id == R.id.btn_photo && flag ==2){		//播放视频
						Intent intent = PlayerActivity.newIntent(AddRecordActivity.this)
								.setData(Uri.parse(videoPath))
								.putExtra("extension", "mp4")
								.setAction("com.google.android.exoplayer.demo.action.VIEW");
						startActivity(intent);
					}else if(id == R.id.btn_cameia && flag ==2){		//删除
						// Removing a picked video only clears videoPath and the layout; the file
						// on disk is left alone.
						ivAdd.setVisibility(View.VISIBLE);
						fraVideo.setVisibility(View.GONE);
						videoPath = "";
					}
				}
			}
		});
		clickRecordView.showAtLocation((View) this.findViewById(R.id.layAddRecord), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	
	}
	
	/**
	 * Code 1 is a finished recording and code 1000 a video chosen from the local list; other
	 * results are ignored.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(requestCode ==1 && resultCode == RESULT_OK){
			// The recording is always read from the fixed record.mp4 path rather than from the
			// returned intent.
			indexImg = ImageTool.getVideoThumbnail(Constants.RECORDPATH + "/record.mp4", this);
			if(!StringUtils.isEmpty(indexImg)){
				// The "file:/" prefix makes the image loader read the thumbnail from local
				// storage.
				imageLoader.displayImage("file:/"+indexImg, ivVideoBg, options);
			}else{
				indexImg = "0";
			}
			ivAdd.setVisibility(View.GONE);
			fraVideo.setVisibility(View.VISIBLE);
			flag = 1;
		}else if(requestCode ==1000 && resultCode == RESULT_OK){
			// The picker returns the chosen video's path under the key "imagepath".
			videoPath = data.getExtras().getString("imagepath");
			// The preview bitmap is shown directly here; no thumbnail file is written until
			// publish.
			Bitmap bitmap = VideoListUtil.getVideoThumbnail(videoPath);
			ivVideoBg.setImageBitmap(bitmap);
			ivAdd.setVisibility(View.GONE);
			fraVideo.setVisibility(View.VISIBLE);
			flag = 2;
		}
	}
	
	/**
	 * Leaving by the back button returns RESULT_CANCELED with no data, whatever was entered.
	 */
	public void onBackBtn(View v){
		this.setResult(RESULT_CANCELED, null);
		this.finish();
	}

}
