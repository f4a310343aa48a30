/*
 * Shows one notification's details, taken either from intent extras (flag 1, opened from a list)
 * or fetched from the server by id (flag 2, opened from a system push); flag 0 closes the screen
 * at once. Attachment paths ending in ".mp3" become a single audio clip played through MediaPlayer
 * on tap, and the rest go into res and appear in the grid through ResourceAdapter. Server replies
 * and speaker-animation ticks both reach the UI through mHandler, keyed on msg.arg1. A read
 * receipt is posted when the send sign is "0" or "1". The back key, the back button and missing
 * data all leave through killAndIntentActivity, which releases the player and stops the animation
 * thread before AppManager closes the activity.
 */
package com.valritia.productions.gardenworld.maas.ui.activity;

import android.app.NotificationManager;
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
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.valritia.productions.gardenworld.maas.AppManager;
import com.valritia.productions.gardenworld.maas.BaseApplication;
import com.valritia.productions.gardenworld.maas.R;
import com.valritia.productions.gardenworld.maas.common.CommonEnumConstants;
import com.valritia.productions.gardenworld.maas.common.GenericResponseHandler;
import com.valritia.productions.gardenworld.maas.common.HttpClientUtil;
import com.valritia.productions.gardenworld.maas.common.LoadDatahandler;
import com.valritia.productions.gardenworld.maas.common.io.PssGenericResponse;
import com.valritia.productions.gardenworld.maas.config.PssUrlConstants;
import com.valritia.productions.gardenworld.maas.entity.FragmentOneInfo;
import com.valritia.productions.gardenworld.maas.entity.NotificationEntity;
import com.valritia.productions.gardenworld.maas.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maas.ui.view.UnSlideGridView;
import com.valritia.productions.gardenworld.maas.utils.CommonTools;
import com.valritia.productions.gardenworld.maas.utils.DateFormatUtil;
import com.valritia.productions.gardenworld.maas.utils.NetworkUtils;
import com.valritia.productions.gardenworld.maas.utils.StringUtils;
import com.loopj.android.http.RequestParams;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class NotificationShowActivity extends BaseActivity {

	/**
	 * tvTitle is the screen header and gets a fixed string; the notification's own title goes into
	 * tvSender, its sender into tv_fa, and its receiver into tvEnd.
	 */
	private TextView tvTitle,tvSender,tvContent,tvEnd,tvtime,tv_fa;
	private UnSlideGridView unGridView;
	private ResourceAdapter resAdapter;
	/**
	 * Image attachment paths relative to PssUrlConstants.DOWNLOAD_IMG; the adapter, the image
	 * click handler and, in the flag 1 path, FragmentOneInfo.res all use this same list object.
	 */
	private ArrayList<String> res;
	private ImageView imgAudio;
	private LinearLayout layAudio;
	private Button btnOk;

	public NotificationShowActivity() {
		super(R.layout.activity_notification_show);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	/**
	 * Must run before any view field is used; initViews calls it first.
	 */
	public void findViewById() {
		unGridView = (UnSlideGridView) findViewById(R.id.gvMuchimg);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvSender = (TextView) findViewById(R.id.tvSender);
		tvContent = (TextView) findViewById(R.id.tvContent);
		layAudio = (LinearLayout) findViewById(R.id.layAudio);
		imgAudio = (ImageView) findViewById(R.id.imgAudio);
		tvEnd = (TextView) findViewById(R.id.tvEnd);
		tvtime = (TextView)findViewById(R.id.tvtime);
		tv_fa = (TextView)findViewById(R.id.tv_fa);
		btnOk = (Button)findViewById(R.id.btnOk);
	}
	
	@Override
	protected void initViews() {
		findViewById();
		tvTitle.setText("通知详情");
		// The bottom button acts as "forward" and starts ManagerSendMsgActivity with no extras;
		// the only notification data published here is in the static FragmentOneInfo fields set in
		// the flag 1 path.
		btnOk.setText("转发");
		btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(NotificationShowActivity.this, ManagerSendMsgActivity.class);
				startActivity(intent);
			}
		});
		// The three speaker frames are decoded once here, and mHandler cycles them while audio
		// plays.
		voiceBitmap = BitmapFactory.decodeResource(getResources(),R.drawable.audio_voice);
		voiceBitmap1 = BitmapFactory.decodeResource(getResources(),R.drawable.audio_voice1);
		voiceBitmap2 = BitmapFactory.decodeResource(getResources(),R.drawable.audio_voice2);
		
		// res and the adapter must exist before afterGetIntent, because both flag paths add to res
		// and notify the adapter.
		res = new ArrayList<String>();
		resAdapter = new ResourceAdapter();
		unGridView.setAdapter(resAdapter);
		afterGetIntent();
	}

	@Override
	protected void initEvents() {
	}
	
	public void onBackBtn(View v){
		/**
		 * 点击返回时重置FragmentOneInfo.flag=false
		 */
		FragmentOneInfo.flag=false;
		killAndIntentActivity();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    // Only the back key is consumed; every other key returns false without calling the
	    // superclass.
	    if (keyCode == KeyEvent.KEYCODE_BACK) {
			FragmentOneInfo.flag=false;
			killAndIntentActivity();
	        return true;
	    } else {
	        return false;
	    }
	}

	/**
	 * 解析从意图中获得的数据
	 */
	public void afterGetIntent() {
		
		// The default of 0 means an intent with no "flag" extra closes the screen immediately.
		int flag=getIntent().getIntExtra("flag", 0);
		switch (flag) {
		//找不到此条通知
		case 0:
			killAndIntentActivity();
			break;
		//列表点击
		case 1:
		{
			tvSender.setText(getIntent().getExtras().getString("title"));
			tvContent.setText(getIntent().getExtras().getString("content"));
			// The "notification_date" extra is epoch milliseconds, formatted with the CHINA_TIME
			// pattern.
			String sendTime = DateFormatUtil.formatDate(new Date(getIntent().getExtras().getLong("notification_date")),CommonEnumConstants.DateFormatEnum.CHINA_TIME);
			tvEnd.setText(getIntent().getExtras().getString("receiver")+"老师:");
			tv_fa.setText(getIntent().getExtras().getString("sender"));
			tvtime.setText(sendTime);
			if(getIntent().getExtras().containsKey("res")){
				List<String> res_=getIntent().getExtras().getStringArrayList("res");
				if(res_!=null){
					for (String url : res_) {
						// Compares the last four characters: "a/b.mp3" becomes the audio clip and
						// "a/b.jpg" goes to the grid; if several paths end in ".mp3", only the
						// last one is kept.
						if (url.substring(url.length() - 4, url.length()).equals(".mp3")) {
							urlAudio = url;
						} else {
							res.add(url);
						}
					}
				}
				// The audio row is shown only when a clip path exists; while playermusic is true a
				// tap only shows a toast, so at most one player runs at a time.
				if (!StringUtils.isEmpty(urlAudio)) {
					layAudio.setVisibility(View.VISIBLE);
					layAudio.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (playermusic) {
								CommonTools.showShortToast(NotificationShowActivity.this, "录音播放中...");
							} else {
								startAudio(NotificationShowActivity.this, PssUrlConstants.DOWNLOAD_IMG + urlAudio, false);
							}
						}
					});
				}else {
					layAudio.setVisibility(View.GONE);
				}
				// These static fields are filled only when the "res" extra is present, and flag
				// stays true until a back action resets it.
				FragmentOneInfo.title = getIntent().getExtras().getString("title");
				FragmentOneInfo.content = getIntent().getExtras().getString("content");
				FragmentOneInfo.res = res;
				FragmentOneInfo.audioRes=urlAudio;
				FragmentOneInfo.flag=true;
				resAdapter.notifyDataSetChanged();
			}
			// 此处处理已读反馈
			String sendsign_ = getIntent().getExtras().getString("send_sign");
			// 发送标记: 0 未发, 1 发送中
			if (!StringUtils.isEmpty(sendsign_)&&(sendsign_.equals("0")||sendsign_.equals("1"))) {
				// Posted only for the unsent or sending states; "2" or a missing sign skips the
				// receipt.
				getHttpRquestForUpdate(getIntent().getExtras().getString("main_id"), getIntent().getExtras().getString("notifice_id"));
			}
		}
		break;
		//推送点击
		case 2:
		{
			//点击推送时，通知消失；并更新此通知的状态
			int notificationid = getIntent().getIntExtra("notificationid", -1);
			// -1 means no system notification id was passed, so nothing is cancelled.
			if (notificationid != -1) {
				NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
				nm.cancel(notificationid);
			}
			// The reply comes back to mHandler as arg1 4 with the data; a failure sends arg1 0,
			// which the handler's default branch ignores.
			getHttpRquestForFind(getIntent().getStringExtra("notification_id"),getIntent().getStringExtra("refmessage"));
		}
		break;
		default:
			break;
		}
	}

	public void killAndIntentActivity() {
		/**
		 * 退出此AC的时候，需要确保MediaPlayer已被回收
		 */
		if (mediaPlayer != null) {
			// stop() can throw IllegalStateException when the player was never started, for
			// example while still preparing; it is swallowed so reset and release still run.
			try {
				mediaPlayer.stop();
			} catch (IllegalStateException e) {
			}
			mediaPlayer.reset();
			mediaPlayer.release();
			mediaPlayer = null;
		}
		if (animationThread != null) {
			// Setting false ends the thread's loop after its current sleep; unlike stopAudio, the
			// reference is not cleared here.
			animationThread.setStopFlag(false);
		}
		// -1 equals Activity.RESULT_OK; the launching intent is handed back as the result data.
		setResult(-1, getIntent());
		
		//推送点击时也会走这个地方关掉AC
		AppManager.getInstance().killActivity(this);
	}
	
	private class ResourceAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// The count follows res, so notifyDataSetChanged after paths are added re-renders the
			// grid.
			return res == null ? 0 : res.size();
		}

		@Override
		public Object getItem(int position) {
			// Always null; getView reads rows straight from res.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewItemHolder viewItemHolder;
			if (convertView == null) {
				convertView = View.inflate(NotificationShowActivity.this, R.layout.notification_listview_item, null);
				viewItemHolder = new ViewItemHolder();
				viewItemHolder.ivMain = (ImageView)convertView.findViewById(R.id.ivMain);
				// Thumbnails are a third of the screen width wide and a quarter of it high, e.g.
				// 1080 px gives 360 x 270.
				LinearLayout.LayoutParams paramsItemImg = new LinearLayout.LayoutParams(mScreenWidth/3, mScreenWidth/4);
				viewItemHolder.ivMain.setLayoutParams(paramsItemImg);
				convertView.setTag(viewItemHolder);
			} else {
				viewItemHolder = (ViewItemHolder) convertView.getTag();
			}
			// The listener is re-attached on every bind so a recycled view captures the position
			// of the row it now shows.
			viewItemHolder.ivMain.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Builds full URLs for every image and passes them with the tapped index, so
					// the viewer opens on that image within the whole set.
					ArrayList<String> lsUrl = new ArrayList<String>();
					for (String url_ : res) {
						lsUrl.add(PssUrlConstants.DOWNLOAD_IMG + url_);
					}
					Intent intent01 = new Intent(NotificationShowActivity.this, ShowImageViewOne.class);
					intent01.putExtra("index", position);
					Bundle bundle = new Bundle();
					try {
						bundle.putStringArrayList("lsUrl", lsUrl);
						intent01.putExtras(bundle);
						startActivity(intent01);
					} catch (IndexOutOfBoundsException e) {
					} catch (NullPointerException e) {
					}
					
				}
			});
			
			// The full URL is DOWNLOAD_IMG plus the relative path; imageLoader and options are not
			// declared in this class.
			imageLoader.displayImage(PssUrlConstants.DOWNLOAD_IMG + res.get(position), viewItemHolder.ivMain, options);  
			return convertView;
		}
		
		class ViewItemHolder {
			ImageView ivMain;
		}
	}
	
	
	/**
	 * 已读反馈
	 * 读了一条通知后,向后台发送此条通知已读的信息
	 * @param mainId
	 * @param notificeid
	 */
	public void getHttpRquestForUpdate(String mainId,String notificeid){
		// child_id is sent empty, and both callbacks are empty, so the outcome of the receipt is
		// not acted on.
		RequestParams params = new RequestParams();
		params.add("sid", BaseApplication.getSessionId());
		params.add("child_id", "");
		params.add("detail_id", notificeid);
		params.add("main_id", mainId);
		
		GenericResponseHandler responseHandler = new GenericResponseHandler(this, new LoadDatahandler() {
			@Override
			public void onSuccess(PssGenericResponse data) {
			}

			@Override
			public void onFailure(String error, String message) {
			}
		},false);
		HttpClientUtil.asyncPost(PssUrlConstants.UPDATESTATENOTIFICE, params, responseHandler);
	}
	
	public void getHttpRquestForFind(String notificateId,String refmessage) {
		RequestParams params = new RequestParams();
		params.add("s_id", BaseApplication.getSessionId());
		params.add("detail_id", notificateId);
		GenericResponseHandler responseHandler = new GenericResponseHandler(this, new LoadDatahandler() {
			@Override
			public void onSuccess(PssGenericResponse data) {
				// Each result travels in a new Message; arg1 4 makes the handler parse msg.obj
				// with initData on the handler's thread.
				Message msg = new Message();
				msg.arg1 = 4;
				msg.obj = data.getDataContent();
				mHandler.sendMessage(msg);
			}

			@Override
			public void onFailure(String error, String message) {
				Message msg = new Message();
				msg.arg1 = 0;
				mHandler.sendMessage(msg);
			}
		}, false);
		HttpClientUtil.asyncPost(PssUrlConstants.FINDNOTIFICATIONBYID, params, responseHandler);
	}
	//播放音频
	private MediaPlayer mediaPlayer;
	/**
	 * Non-null while the speaker animation may be running; stopAudio clears it.
	 */
	private AnimationThread animationThread = null;
	/**
	 * An empty string means no audio clip; otherwise it holds a path relative to DOWNLOAD_IMG.
	 */
	String urlAudio = "";
	private Bitmap voiceBitmap;
	private Bitmap voiceBitmap1;
	private Bitmap voiceBitmap2;
	/**
	 * Frame index 1 to 3, written both by the animation thread and by handler case 3.
	 */
	private int counting;
	private boolean playermusic = false;//当前是否播放中

	/**
	 * Created as a field, so it binds to the looper of the thread constructing the activity, the
	 * main thread, and its updates run there.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.arg1) {
			case 1:
				imgAudio.setImageBitmap(voiceBitmap1);
				break;
			case 2:
				imgAudio.setImageBitmap(voiceBitmap2);
				break;
			case 3:
				imgAudio.setImageBitmap(voiceBitmap);
				// Frame 3 restores the base image and resets counting to 1, as the thread's own
				// wraparound also does.
				counting = 1;
				break;
			case 4:
			{
				// initData returns null for a null reply or an empty JSON object, and the screen
				// then closes.
				NotificationEntity entity = initData(msg.obj);
				//请求错误
				if (entity == null) {
					killAndIntentActivity();
					return ;
				}
				tvSender.setText(entity.getTitle());
				tvContent.setText(entity.getContent());
				String sendTime = DateFormatUtil.formatDate(new Date(entity.getNotificationDate()),CommonEnumConstants.DateFormatEnum.CHINA_TIME);
				// In this path the receiver and time share tvEnd on two lines; tv_fa and tvtime
				// are not set.
				tvEnd.setText("给"+entity.getReceivername()+"老师\n"+sendTime);
				// Same audio/image split as the flag 1 path, but FragmentOneInfo is not updated
				// here.
				if(entity.getRes() != null){
					for (String url : entity.getRes()) {
						if (url.substring(url.length() - 4, url.length()).equals(".mp3")) {
							urlAudio = url;
						} else {
							res.add(url);
						}
					}
					if (!StringUtils.isEmpty(urlAudio)) {
						layAudio.setVisibility(View.VISIBLE);
						layAudio.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								if (playermusic) {
									CommonTools.showShortToast(NotificationShowActivity.this, "录音播放中...");
								} else {
									startAudio(NotificationShowActivity.this, PssUrlConstants.DOWNLOAD_IMG + urlAudio, false);
								}
							}
						});
					}else {
						layAudio.setVisibility(View.GONE);
					}
				}
				resAdapter.notifyDataSetChanged();
				//此处处理已读反馈
				if (!StringUtils.isEmpty(entity.getSendSign())&&(entity.getSendSign().equals("0")||entity.getSendSign().equals("1"))) {
							// The entity id is turned into a String by concatenation and used as
							// the detail id.
							getHttpRquestForUpdate(entity.getMainId(), "" + entity.getId());
				}
			}
			break;
			default:
				break;
			}
		};
	};
	
	/**
	 * 解析收到通知信息
	 * 
	 * @param obj
	 *            通知数据
	 */
	private NotificationEntity initData(Object obj) {
		// Stays null unless obj's string parses to a non-empty JSON object.
		NotificationEntity entity_ = null;
		if (obj != null) {
			JSONObject jsonObject = JSONObject.parseObject(obj.toString());
			if (jsonObject.size() != 0) {
				entity_ = new NotificationEntity();
				entity_.setId(jsonObject.getString("ID"));
				entity_.setContent(jsonObject.getString("CONTENT"));
				entity_.setChildId(jsonObject.getString("CHILD_ID"));
				entity_.setReceiver(jsonObject.getString("RECEIVER"));
				entity_.setSender(jsonObject.getString("SENDER"));
				entity_.setImType(jsonObject.getString("IMTYPE"));
				entity_.setReceivername(jsonObject.getString("RECEIVERNAME"));
				entity_.setMainId(jsonObject.getString("MAIN_ID"));
				// Maps SENDSIGN "UNSEND" to "0" and "SENDING" to "1", and anything else to "2",
				// which then skips the read receipt.
				if (jsonObject.getString("SENDSIGN").equals("UNSEND")) {
					entity_.setSendSign("0");
				} else if (jsonObject.getString("SENDSIGN").equals("SENDING")) {
					entity_.setSendSign("1");
				} else {
					entity_.setSendSign("2");
				}
				// SENTTIME is parsed by fastjson's getDate and stored as epoch milliseconds, the
				// same form as the flag 1 date extra.
				entity_.setNotificationDate(jsonObject.getDate("SENTTIME").getTime());
				entity_.setTitle(jsonObject.getString("SUBJECT"));
				// Each element of the "res" array is an object whose "file" field holds a relative
				// path.
				if (jsonObject.containsKey("res")) {
					ArrayList<String> res = new ArrayList<String>();
					JSONArray jsonArray2 = jsonObject.getJSONArray("res");
					for (int j = 0; j < jsonArray2.size(); j++) {
						res.add(jsonArray2.getJSONObject(j).getString("file"));
					}
					entity_.setRes(res);
				}
			}
		}
		return entity_;
	}

	public void startAudio(Context context, String audioPathString, boolean isLocal) {

		// The busy flag and the animation are set before the network check; every failure path
		// calls stopAudio to undo both.
		playermusic = true;
		animationWidget();

		// A new player is created on each call; the previous one has already been released by
		// stopAudio, since taps are blocked while playing.
		mediaPlayer = new MediaPlayer();
		try {
			if (isLocal) {
				mediaPlayer.setDataSource(audioPathString);
				mediaPlayer.prepareAsync();
			} else {
				if (!NetworkUtils.isNetworkAvailable(context)) {
					CommonTools.showShortToast(context, "未打开网络链接");
					stopAudio(imgAudio);
					return;
				}
				mediaPlayer.setDataSource(context, Uri.parse(audioPathString));
				mediaPlayer.prepareAsync();
			}
			// Playback begins only in onPrepared, after the asynchronous prepare finishes.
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
					// Returning false makes MediaPlayer also call the completion listener, so
					// stopAudio runs twice; the second call finds mediaPlayer null and only resets
					// the image.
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
	 * Can be called repeatedly; a null imgAudio, as passed from onDestroy, skips the image reset.
	 */
	public void stopAudio(ImageView imgAudio) {
		if (mediaPlayer != null) {
			mediaPlayer.reset();
			mediaPlayer.release();
			mediaPlayer = null;
			playermusic = false;
		}
		if (animationThread != null) {
			animationThread.setStopFlag(false);
			animationThread = null;
		}
		if (imgAudio != null) {
			imgAudio.setImageBitmap(voiceBitmap);
		}
	}

	@Override
	protected void onDestroy() {
		// Releases the player and stops the animation thread before the activity is torn down.
		stopAudio(null);
		super.onDestroy();
	}

	public void animationWidget() {
		// Each playback starts the animation on frame 1.
		counting = 1;
		animationThread = new AnimationThread();
		animationThread.start();
	}
	
	class AnimationThread extends Thread {
		/**
		 * The loop runs while this is true; setStopFlag(false) ends it.
		 */
		private boolean stopFlag = true;

		public AnimationThread() {
		}

		@Override
		public void run() {
			while (stopFlag) {
				Message msg = new Message();
				msg.arg1 = counting;
				mHandler.sendMessage(msg);
				// Cycles 1, 2, 3, 1: for example 3 % 3 + 1 = 1. With a 500 ms sleep, a full cycle
				// takes 1.5 s.
				counting = counting % 3 + 1;
				try {
					sleep(500);
				} catch (InterruptedException e) {
					// An interrupt is only logged, and the loop continues while stopFlag is true.
					Log.e("MessageDialog", e.getMessage());
				}
			}
		}

		public void setStopFlag(boolean stopFlag) {
			this.stopFlag = stopFlag;
		}

	}
	
}
