/*
 * Shows a paged feed of friend-circle posts and lets the user publish new ones with images, audio
 * or video. initViews reads the intent extras, wires the views and requests the first page through
 * getHttpResponse. The network callback posts a Message to mHandler, which turns the raw list of
 * maps into FriendCircleEntity objects with initXListData and refreshes the adapter.
 * Pull-to-refresh and load-more share the page counter and the refustOrMore flag. Publishing opens
 * an editor for a result; onActivityResult puts a local entry in the list and passes the files to
 * FriendCircleMultiPost, which, like the adapter, is handed mHandler.
 */
package com.valritia.productions.gardenworld.maas.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maas.BaseApplication;
import com.valritia.productions.gardenworld.maas.R;
import com.valritia.productions.gardenworld.maas.common.GenericResponseHandler;
import com.valritia.productions.gardenworld.maas.common.HttpClientUtil;
import com.valritia.productions.gardenworld.maas.common.LoadDatahandler;
import com.valritia.productions.gardenworld.maas.common.io.PssGenericResponse;
import com.valritia.productions.gardenworld.maas.components.FriendCircleMultiPost;
import com.valritia.productions.gardenworld.maas.config.Constants;
import com.valritia.productions.gardenworld.maas.config.PssUrlConstants;
import com.valritia.productions.gardenworld.maas.entity.FriendCircleCommentEntity;
import com.valritia.productions.gardenworld.maas.entity.FriendCircleEntity;
import com.valritia.productions.gardenworld.maas.ui.adapter.IReleaseFriendCircleListViewAdapter;
import com.valritia.productions.gardenworld.maas.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maas.ui.view.XListView;
import com.valritia.productions.gardenworld.maas.utils.CommonTools;
import com.valritia.productions.gardenworld.maas.utils.StringUtils;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import org.androidannotations.annotations.UiThread;

/**
 * Implements the XListView listener so the list's pull-down and pull-up gestures call onRefresh
 * and onLoadMore.
 */
@SuppressLint("SimpleDateFormat")
public class IReleaseFriendCircleActivity extends BaseActivity implements XListView.IXListViewListener {
	/**
	 * Message codes are read from msg.arg1, not msg.what; the handler also acts on the bare values
	 * 6 and 7.
	 */
	private static final int MSG_ERROR = -1;
	private static final int MSG_GET_FRIENDCIRCLEINFO = 1;
	private static final int MSG_GET_FRIENDCIRCLEINFO_MORE = 2;
	private static final int MSG_SEND_FRIENDCIRCLEINFO = 4;
	/**
	 * Request code used by both the text and the video editor launches, so both results go through
	 * onActivityResult; its value only shares a number with a message code.
	 */
	private static final int INTENT_ADD_FRINEDCIRCLEINFO = 2;
	//加载完毕
	private static final int MORELAST = 5;
	/**
	 * type is sent as the "tag" request parameter, sender as "sender", and name becomes the title
	 * text.
	 */
	private String type;
	private String name;
	private String sender;
	private TextView tvTitle;
	private XListView listView;
	private LinearLayout layAddChoice;
	private LinearLayout layMessage;
	private LinearLayout layVideo;
	private LinearLayout layNewmail;
	private IReleaseFriendCircleListViewAdapter friendCircleListViewAdapter;
	/**
	 * Decoded once in initViews, handed out through the getters and recycled in onDestroy.
	 */
	private Bitmap voiceBitmap;
	private Bitmap voiceBitmap1;
	private Bitmap voiceBitmap2;

	/**
	 * Created with no Looper argument while the activity is built, so it runs its messages on that
	 * thread. Every branch touches views.
	 */
	private Handler mHandler=new Handler() {
		@Override
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			switch (msg.arg1) {
				case MSG_ERROR:
					// On a failed publish, brings back the publish button, hides the progress area
					// and adds any detail text to the toast.
					layAddChoice.setVisibility(View.GONE);
					layNewmail.setVisibility(View.VISIBLE);
					layLoading.setVisibility(View.GONE);
					CommonTools.showShortToast(IReleaseFriendCircleActivity.this, "发送失败！"
							+(msg.obj!=null?msg.obj.toString():""));
					break;
				// Progress update. The text keeps the total after the backslash that case 7 wrote.
				// For example, "0.0MB\5.00MB" splits into ["0.0MB","5.00MB"], and an obj of
				// 1048576 gives "1.00MB\5.00MB". A missing backslash or an obj that is not a Long
				// throws, and the catch leaves the text as it was.
				case 6:
					if (pbLoading != null&&msg.obj!=null) {
						pbLoading.setProgress(Integer.parseInt(msg.obj.toString()));
					}
					if (tvSpeed != null) {
						try {
							// The regex literal matches a single backslash.
							String[] speeds_=tvSpeed.getText().toString().split("\\\\");
							tvSpeed.setText(getFormatSize((Long)msg.obj) + "\\" + speeds_[1]);
						} catch(Exception e) {
						}
					}
					break;
				case MSG_GET_FRIENDCIRCLEINFO:
					// First-page reply: replaces the list. Clearing refustOrMore afterwards lets
					// the next pull-to-refresh start a new request.
					friendCircleListViewAdapter.clear();
					initXListData(msg.obj);
					friendCircleListViewAdapter.notifyDataSetChanged();
					onLoad();
					refustOrMore = false;
					break;
					
				case MSG_SEND_FRIENDCIRCLEINFO:
					// An obj of "delete" marks a deletion reported through this handler. Any other
					// value means a publish finished, so the upload UI is reset.
					if (msg.obj!=null&&msg.obj.equals("delete")) {
						CommonTools.showShortToast(IReleaseFriendCircleActivity.this, "删除成功");
					}else {
						layAddChoice.setVisibility(View.GONE);
						layNewmail.setVisibility(View.VISIBLE);
						layLoading.setVisibility(View.GONE);
						CommonTools.showShortToast(IReleaseFriendCircleActivity.this, "发布说说成功");
					}
					break;
					
				case MORELAST:				
					// Stops both spinners and clears refustOrMore, so a failed fetch does not
					// block later refreshes.
					onLoad();
					refustOrMore = false;
					break;	
				case 7:
					// Sets the progress maximum and writes "0.0MB\<total>", the form that case 6
					// later splits.
					if (pbLoading != null&&msg.obj!=null) {
						pbLoading.setMax(Integer.parseInt(msg.obj.toString()));
					}
					if (tvSpeed != null) {
						tvSpeed.setText("0.0MB\\"+ getFormatSize((Long)msg.obj));
					}
					break;
				case MSG_GET_FRIENDCIRCLEINFO_MORE:
					// Load-more reply: appends without clearing and leaves refustOrMore unchanged.
					initXListData(msg.obj);
					friendCircleListViewAdapter.notifyDataSetChanged();
					onLoad();
					break;
			}
		}
	};	
	
	public IReleaseFriendCircleActivity() {
		// Hands the layout resource to BaseActivity.
		super(R.layout.activity_friendcircle);
	}

	@Override
	protected void initViews() {
		name = this.getIntent().getStringExtra("name");
		sender=this.getIntent().getStringExtra("sender");
		type= this.getIntent().getStringExtra("type");
		voiceBitmap= BitmapFactory.decodeResource(getResources(), R.drawable.audio_voice);
		voiceBitmap1= BitmapFactory.decodeResource(getResources(), R.drawable.audio_voice1);
		voiceBitmap2= BitmapFactory.decodeResource(getResources(), R.drawable.audio_voice2);
		
		// These progress views must be found before any handler message or onActivityResult
		// touches them.
		layLoading = (LinearLayout) findViewById(R.id.layLoading);		
		pbLoading = (ProgressBar) findViewById(R.id.pbLoading);		
		tvSpeed = (TextView) findViewById(R.id.tvSpeed);	
		
		listView = (XListView) findViewById(R.id.listView);
		layMessage = (LinearLayout)findViewById(R.id.layMessage);
		layVideo=(LinearLayout)findViewById(R.id.layVideo);
		
		layAddChoice = (LinearLayout) findViewById(R.id.layAddChoice);
		layNewmail = (LinearLayout)findViewById(R.id.layNewmail);
		layNewmail.setVisibility(View.INVISIBLE);
		layNewmail.setOnClickListener(new View.OnClickListener() {//添加类似于新浪微博中发的按钮
			public void onClick(View v) {
				// If the button is not shown, as while an upload is running, the click only warns.
				// Otherwise it toggles the add-choice menu.
				if (!layNewmail.isShown()) {
					CommonTools.showShortToast(IReleaseFriendCircleActivity.this, "正在上传请稍后...");
				}else if (layAddChoice.isShown()) {
					layAddChoice.setVisibility(View.GONE);
				}else {  
					layAddChoice.setVisibility(View.VISIBLE);
				}
			}
		});
		
		layMessage.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				// currentGcid is set later in initViews; while it is empty, neither editor can be
				// opened.
				if (StringUtils.isEmpty(currentGcid)) {
					CommonTools.showShortToast(IReleaseFriendCircleActivity.this, "错误,没有班级信息!");
				}else{
					layAddChoice.setVisibility(View.GONE);
					// Skips the launch only when a refresh is in flight and an upload has started.
					// post stays null until the first publish.
					if (!(refustOrMore&&post!=null&&post.isStartUpdownImage())) {
						Intent intent = new Intent(IReleaseFriendCircleActivity.this, AddCircleInfoActivity.class);
						startActivityForResult(intent, INTENT_ADD_FRINEDCIRCLEINFO);						
					}
	
				} 
			}
		});
		
		layVideo.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				if (StringUtils.isEmpty(currentGcid)) {
					CommonTools.showShortToast(IReleaseFriendCircleActivity.this, "错误,没有班级信息!");
				}else{
					layAddChoice.setVisibility(View.GONE);
					// Unlike the text option, this launch does not check the upload state.
					Intent intent = new Intent(IReleaseFriendCircleActivity.this, AddRecordActivity.class);
					startActivityForResult(intent, INTENT_ADD_FRINEDCIRCLEINFO);
				}
			}
		});
		
		
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText(name);
		//设置是否是粗体字体
		tvTitle.getPaint().setFakeBoldText(true);
		// Without a grade class the activity closes right away, and none of the list setup below
		// runs.
		if(baseApplication.getGradeClass()==null||baseApplication.getGradeClass()==null){
			CommonTools.showShortToast(this, "亲，您没有管理的班级");
			finish();
		}else{
			{	
				currentGcid = baseApplication.getGradeClass().getGcId();	
				if (!StringUtils.isEmpty(currentGcid)) {
					// Marks the moment of the first load; loadMoreInBackground passes it as the
					// date argument.
					bestTime = dateFormat.format(new Date());
					// The request is asynchronous. The reply reaches mHandler as a message, so it
					// is handled after initViews returns, when the adapter below already exists.
					getHttpResponse(currentGcid,"0","10","0",true);	
					redmincounts = this.getIntent().getStringExtra("redmincounts");		
					friendCircleListViewAdapter = new IReleaseFriendCircleListViewAdapter(this,R.layout.activity_friend_circle_listview_item,this,baseApplication,mHandler);
					friendCircleListViewAdapter.setRedmincounts(redmincounts);
					listView.setAdapter(friendCircleListViewAdapter);
					listView.setXListViewListener(this);
					listView.setPullLoadEnable(true);
					listView.setPullRefreshEnable(true);
					// With these arguments, image loading pauses only while the list flings, not
					// during ordinary scrolling.
					listView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), false, true));
					// 触摸列表时隐藏添加菜单
					listView.setOnTouchListener(new View.OnTouchListener() {
						
						public boolean onTouch(View arg0, MotionEvent event) {
							if(event.getAction() == MotionEvent.ACTION_DOWN)  {
								layAddChoice.setVisibility(View.GONE);
							}else if (event.getAction() == MotionEvent.ACTION_MOVE) {
								layAddChoice.setVisibility(View.GONE);
							}else if (event.getAction() == MotionEvent.ACTION_UP) {
								
							}
							// Returning false leaves the event to the list, so scrolling still
							// works after the menu is hidden.
							return false;
						}
					});
				}else{
		            CommonTools.showShortToast(this, "没有班级信息");
				}
			}
		}
	}
	/**
	 * 接受返回键事件
	 */	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// The back key on release closes the activity and consumes the event.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}

	@Override
	protected void initEvents() {
	}

	/**
	 * 初始化ListView Data
	 * 
	 * @param objData
	 */	

	public void initXListData(Object objData) {		
		// objData must be a List of maps with the server's field names; every record becomes an
		// entity that is appended to the adapter.
		List<Map<String, Object>> datas = (List<Map<String, Object>>) objData;
		final List<FriendCircleEntity> lsInitFriendCircleEntity = new ArrayList<FriendCircleEntity>();
		FriendCircleEntity friendCircleEntity = null;
		for (int i = 0; i < datas.size(); i++) {
			friendCircleEntity = new FriendCircleEntity();
			String exchangeId=(String) datas.get(i).get("exchange_id");
			friendCircleEntity.setExchangeId(exchangeId);
			
			// The avatar is set only when the URL is non-empty, so the entity keeps its default
			// otherwise.
			if(!StringUtils.isEmpty((String) datas.get(i).get("exchange_imghead"))){
				friendCircleEntity.setHeadUrl((String) datas.get(i).get("exchange_imghead"));
			}
			
			friendCircleEntity.setName((String) datas.get(i).get("exchange_nickname"));
			friendCircleEntity.setChildname((String) datas.get(i).get("sender_exp"));
			friendCircleEntity.setSender((String) datas.get(i).get("exchange_sender"));
			friendCircleEntity.setContent((String) datas.get(i).get("exchange_content"));			
			
			// exchange_sendtime must arrive as a Long of epoch milliseconds.
			Date sendtime=new Date((Long) datas.get(i).get("exchange_sendtime"));
			friendCircleEntity.setDate(sendtime);
			friendCircleEntity.setExchangeId((String) datas.get(i).get("exchange_id"));
			friendCircleEntity.setMyself((Boolean) datas.get(i).get("exchange_isMyself"));
			
			friendCircleEntity.setAgree(false); // 初始化赞为false;
			List<String> agreeShow=null;
			
			//是否有评论
			List<Map<String, Object>> lsComentOrResouce = (List<Map<String,Object>>)datas.get(i).get("circle_exchangecomment");
			// Entries whose content is "点赞" are likes and go into agreeShow; all others become
			// comment entities. A sender nickname of "0" marks the current user, who is shown by
			// their own nickname and sets agree to true.
			if(lsComentOrResouce.size()!=0){
				List<FriendCircleCommentEntity> comments=new ArrayList<FriendCircleCommentEntity>();
				agreeShow=new ArrayList<String>();  /** 初始化赞内容 */
				
				for(int j=0;j<lsComentOrResouce.size();j++){
						if (lsComentOrResouce.get(j).get("exchange_comment_content").equals("点赞")) {
							if(lsComentOrResouce.get(j).get("exchange_comment_sender_nickname").equals("0")){
								agreeShow.add(baseApplication.getUserNickName());
								friendCircleEntity.setAgree(true); 
							}else {
								agreeShow.add((String)lsComentOrResouce.get(j).get("exchange_comment_sender_nickname"));
							}
						}else {
							FriendCircleCommentEntity commentEntity=new FriendCircleCommentEntity();
							commentEntity.setId((String)lsComentOrResouce.get(j).get("exchange_comment_id"));
							commentEntity.setContext((String)lsComentOrResouce.get(j).get("exchange_comment_content"));
							commentEntity.setSendername((String)lsComentOrResouce.get(j).get("exchange_comment_sendername"));
							commentEntity.setSendtime(new Date((Long)lsComentOrResouce.get(j).get("exchange_comment_sendtime")));
							commentEntity.setExchangeid((String)lsComentOrResouce.get(j).get("exchange_id"));
							commentEntity.setSender((String)lsComentOrResouce.get(j).get("exchange_comment_sender"));
							commentEntity.setReceiver((String)lsComentOrResouce.get(j).get("exchange_comment_receiver"));
							commentEntity.setReceivername((String)lsComentOrResouce.get(j).get("exchange_comment_receivername"));
							commentEntity.setType((String)lsComentOrResouce.get(j).get("exchange_comment_type"));
							comments.add(commentEntity);
						}					
				}							

				// The comment list is set only when there is at least one real comment. agreeShow
				// is an empty list when entries exist but none are likes, and null when there are
				// no entries.
				if (comments.size() > 0) {
					friendCircleEntity.setListComment(comments);
				}
			}
			
			//是否有图片或者语音音频
			List<Map<String,String>> lsResouce = (List<Map<String,String>>)datas.get(i).get("circle_resource");
			if(lsResouce.size()!=0){
				ArrayList<String> urls=new ArrayList<String>();
				List<HashMap<String, String>>audioList=new ArrayList<HashMap<String, String>>();
				
				for(int n=0;n<lsResouce.size();n++){					
					String resPathString_=lsResouce.get(n).get("resouce_url");
					if(!StringUtils.isEmpty(resPathString_)) {
						// Splits on dots and reads only the last part. For example, "a.b/c.mp3"
						// yields "mp3" and counts as audio.
						String[] resPathSplit_=resPathString_.split("[.]");
						if(resPathSplit_[resPathSplit_.length - 1].equals("mp3")) {
							HashMap <String,String>mapItemAudio = new HashMap<String, String>();
							mapItemAudio.put("audioPath",PssUrlConstants.DOWNLOAD_IMG+lsResouce.get(n).get("resouce_url"));
							audioList.add(mapItemAudio);
						}else if(resPathSplit_[resPathSplit_.length - 1].equals("mp4")) {
							// Each mp4 overwrites the previous one, so only the last video and its
							// thumbnail are kept.
							friendCircleEntity.setVideoUrl(Constants.DOWNLOAD_VIDEO+ lsResouce.get(n).get("resouce_url"));
							if(!StringUtils.isEmpty(lsResouce.get(n).get("resouce_img"))) {
								friendCircleEntity.setIndexVideo(Constants.DOWNLOAD_VIDEO+ lsResouce.get(n).get("resouce_img"));
							}
						}else {
							// Any other extension is treated as an image.
							urls.add(PssUrlConstants.DOWNLOAD_IMG + lsResouce.get(n).get("resouce_url"));
						}
					}				
				}
				if(urls.size()!=0){
					friendCircleEntity.setImageUrls(urls);
				}else{
					// An explicit null rather than an empty list when the record has no images.
					friendCircleEntity.setImageUrls(null);
				}
				
				if(audioList.size()!=0){
					friendCircleEntity.setAudios(audioList);
				}				
			}
			friendCircleEntity.setAgreeShow(agreeShow);
			friendCircleListViewAdapter.addModel(friendCircleEntity);	
			lsInitFriendCircleEntity.add(friendCircleEntity);
		}
	}

	/** 刷新标识 */
	private boolean refustOrMore = true;
	/** 加载更多页面的内容的时候使用 */
	private int page = 0;
	private SimpleDateFormat dateFormat=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	private String bestTime=null;
	private String redmincounts;

	/** 当前班级id */
	private String currentGcid;

	@Override
	public void onRefresh() {
		Log.d("xlistview", "onrefresh");
		// Only one refresh request at a time; a second pull while one is pending just ends the
		// pull animation.
		if (!refustOrMore) { 
			refustOrMore = true;
			refreshListViewInBackground();
		}else {
			onLoad();
		}
	}

	@UiThread
	void refreshListViewInBackground() {
		// Clears the list at once; the reply clears it again before filling it.
		friendCircleListViewAdapter.clear();
		page = 0;
		bestTime=dateFormat.format(new Date());
		getHttpResponse(currentGcid,"0","10","0",true);
	}

	@Override
	public void onLoadMore() {
		Log.d("ItemClick", "onloadmore");
		loadMoreInBackground();
	}

	@UiThread
	void loadMoreInBackground() {
		// If page is still 0, for example after a failed first load, startpage is "0", and the
		// reply replaces the list instead of appending.
		getHttpResponse(currentGcid,page+"","10",bestTime,true);
	}

	private void onLoad() {
		// Ends both the refresh and load-more animations no matter which one started.
		listView.stopRefresh();
		listView.stopLoadMore();
		listView.setRefreshTime("刚刚");
	}

	//接收返回的值，把信息显示在界面上并上传
	private FriendCircleMultiPost post=null;//异步上传
	private String sayContent;
	private ProgressBar pbLoading;
	private LinearLayout layLoading;
	private TextView tvSpeed;

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or unrelated results are ignored.
		if (requestCode == INTENT_ADD_FRINEDCIRCLEINFO&& Activity.RESULT_OK == resultCode) {
			layAddChoice.setVisibility(View.GONE);
			layNewmail.setVisibility(View.INVISIBLE);
			layLoading.setVisibility(View.VISIBLE);
			pbLoading.setProgress(0);
			// The placeholder keeps a backslash so the splitting in handler case 6 still finds two
			// parts.
			tvSpeed.setText("-.-MB\\-.-MB");
			try {
				sayContent="";
				ArrayList<String> selectPathImg=data.getExtras().getStringArrayList("imgFiles");//相册
				ArrayList<String> selectPathAudio=data.getExtras().getStringArrayList("audioFiles");//录音
				ArrayList<String> videoPathAudio=data.getExtras().getStringArrayList("videoFiles");//录像	
				// Upload order is images, then audio, then video, each group added only when
				// present.
				ArrayList<String> resLists=new ArrayList<String>();
				if (selectPathImg!=null) {
					resLists.addAll(selectPathImg);
				}
				if(selectPathAudio!=null){
					resLists.addAll(selectPathAudio);
				}
				if(videoPathAudio!=null){
					resLists.addAll(videoPathAudio);
				}					
				sayContent = data.getExtras().getString("content");
				//首先把信息添加到Activity上来
				setFriendCircleInfoToTop(sayContent, selectPathImg, selectPathAudio, videoPathAudio);
				HashMap<String, Object> dataMap=new HashMap<String, Object>();
				dataMap.put("s_id", BaseApplication.getSessionId());
				dataMap.put("gc_id", currentGcid);
				dataMap.put("content",sayContent);
				post = new FriendCircleMultiPost(resLists, dataMap, mHandler);
				// Each publish builds a new cached thread pool to run the upload.
				post.executeOnExecutor(Executors.newCachedThreadPool());
			} catch (Exception e) {
				// Any exception here, such as a null result Intent, undoes the upload UI set above
				// and reports a network failure.
				layAddChoice.setVisibility(View.GONE);
				layNewmail.setVisibility(View.VISIBLE);
				layLoading.setVisibility(View.GONE);
				CommonTools.showShortToast(this, "发布说说失败，请检查网络");
			}
		}

	}
	/**
	 * 获取班级展示班级信息
	 */
	public void getHttpResponse(String gcId,final String startpage,String count,String date,final boolean flag) {
		
		// Identity fields come from BaseApplication. startpage and count choose the slice of the
		// feed.
		RequestParams params = new RequestParams();
		params.add("sid",BaseApplication.getSessionId());
		params.add("gcid","");
		params.add("startpage",startpage);
		params.add("count",count);
		params.add("sender",sender);
		params.add("ouid",BaseApplication.getOuId());
		params.add("accid", baseApplication.getAccountId());
		params.add("apptype", "MAAS");
		params.add("tag", type);
		GenericResponseHandler responseHandler = new GenericResponseHandler(IReleaseFriendCircleActivity.this,new LoadDatahandler() {			
			@Override
			public void onSuccess(PssGenericResponse data) {
				Message msg = new Message();
				// startpage "0" means replace the list and any other value means append, so the
				// same method serves refresh and load-more.
				if (startpage.equals("0")) {
					msg.arg1 = MSG_GET_FRIENDCIRCLEINFO;
				}else {
					msg.arg1 = MSG_GET_FRIENDCIRCLEINFO_MORE;
				}
				msg.obj = data.getConcreteDataObject();
				mHandler.sendMessage(msg);				
				// Incremented after the message is queued; the handler converts the data later.
				page = page+1;
			}
			
			@Override
			public void onFailure(String error, String message) {
				// This exact server message is read as the end of the feed, and anything else as a
				// real error. Either way MORELAST stops the spinners.
				if (message.equals("未找到要查询的信息。")) {
					CommonTools.showShortToast(IReleaseFriendCircleActivity.this, "已经加载最多");
				}else {
					CommonTools.showShortToast(IReleaseFriendCircleActivity.this, "获取数据失败\n请不要担心，重新进入就可以了");
				}
				Message msg = new Message();
				msg.arg1 = MORELAST;
				mHandler.sendMessage(msg);
			}
		},flag);
		// The reply arrives through responseHandler; the flag is passed to GenericResponseHandler.
		HttpClientUtil.asyncPost(PssUrlConstants.QUERY_CIRCLEFRIEDNME, params, responseHandler);
	}
	
	/**
	 * 设置推动信息到最顶部
	 * @param content   内容
	 * @param topPath  图片url的List
	 */
	public void setFriendCircleInfoToTop(String content,List<String> topPath,List<String> audioPath,List<String> videoPathAudio) {
	
		// Builds a local entry for a post that has not been uploaded yet.
		FriendCircleEntity entity = new FriendCircleEntity();

		entity.setName(baseApplication.getUserNickName());
		entity.setDate(new Date());
		entity.setContent(content);
		if(topPath==null||topPath.size()==0){
			entity.setImageUrls(null);
		}else{
			ArrayList<String> lsd =new ArrayList<String>();
			for (String strTopPath : topPath) {
				lsd.add("file://" + strTopPath);
			}
			entity.setImageUrls(lsd);
		}
		 
		// Video is used only when exactly two paths arrive: the first is the video and the second
		// its thumbnail.
		if(videoPathAudio!=null&&videoPathAudio.size()==2){
			entity.setVideoUrl("file://" + videoPathAudio.get(0));
			entity.setIndexVideo("file://" + videoPathAudio.get(1));
		}
		
		// With no audio, audios is left unset.
		if(audioPath==null||audioPath.size()==0){
		}else{
			List<HashMap<String, String>>audioList=new ArrayList<HashMap<String, String>>();
			for(String audioString:audioPath){
				HashMap <String,String>mapItemAudio = new HashMap<String, String>();
				mapItemAudio.put("audioPath",audioString);
				audioList.add(mapItemAudio);
			}
			entity.setAudios(audioList);
		}
		
		
		if(!StringUtils.isEmpty(baseApplication.getUserHeadImg())){
			entity.setHeadUrl(baseApplication.getUserHeadImg());
		}else{
			entity.setHeadUrl(null);
		}
		
		// Marks the entry as local and unsaved before it is added with the true flag.
		entity.setNewInfoAndNotSave(true);
		friendCircleListViewAdapter.addModel(entity, true);
		friendCircleListViewAdapter.notifyDataSetChanged();
	}

	public void onBackBtn(View v){
		finish();
	}

	/**
	 * Valid only until onDestroy recycles and nulls the bitmaps.
	 */
	public Bitmap getVoiceBitmap() {
		return voiceBitmap;
	}

	public Bitmap getVoiceBitmap1() {
		return voiceBitmap1;
	}

	public Bitmap getVoiceBitmap2() {
		return voiceBitmap2;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Runs after super.onDestroy; the getters return null from here on.
		voiceBitmap.recycle();
		voiceBitmap = null;
		voiceBitmap1.recycle();
		voiceBitmap1 = null;
		voiceBitmap2.recycle();
		voiceBitmap2 = null;
	}
    
	/**
	 * Divides by 1024 at each step until the value drops below 1, then rounds half-up to two
	 * places. For example, 512 gives "512.0Byte(s)", 1536 gives "1.50KB" and 5242880 gives
	 * "5.00MB". Long arguments from the handler widen to double.
	 */
	public String getFormatSize(double size2) {
		double kiloByte = size2/1024;
		String s="";
		if(kiloByte < 1) {
			s=size2 + "Byte(s)";
		}else{
			double megaByte = kiloByte/1024;
			if(megaByte < 1) {
				BigDecimal result1 = new BigDecimal(Double.toString(kiloByte));
				s=result1.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "KB";
			}else{
				double gigaByte = megaByte/1024;
				if(gigaByte < 1) {
					BigDecimal result2= new BigDecimal(Double.toString(megaByte));
					s=result2.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "MB";
				}else{
					double teraBytes = gigaByte/1024;
					if(teraBytes < 1) {
						BigDecimal result3 = new BigDecimal(Double.toString(gigaByte));
						s=result3.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "GB";
					}else{
						// Built from the double itself rather than its string form; the two-place
						// rounding still applies.
						BigDecimal result4 = new BigDecimal(teraBytes);
						s = result4.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "TB";
					}
				}
			}
		}
		return s;
	}
}
