/*
 * Shows one sent message and a paged list of its recipients with their read state. initViews reads
 * the message from the intent extras, attaches MyAdapter to the XListView and requests page 0.
 * Pull-to-refresh and load-more call getHttpRequest, which is blocked by flag while a request is
 * pending; its callbacks post arg1 1 (data) or 4 (failure) to mHandler. mHandler fills datas or
 * rolls back the page, then stops the list indicators. MyAdapter draws row 0 as the message
 * header, with an audio button and an image grid fed by ResourceAdapter over res; other rows show
 * datas entries, and startAudio and stopAudio share mediaPlayer and playermusic.
 */
package com.valritia.productions.gardenworld.maas.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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
import com.valritia.productions.gardenworld.maas.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maas.ui.view.UnSlideGridView;
import com.valritia.productions.gardenworld.maas.ui.view.XListView;
import com.valritia.productions.gardenworld.maas.utils.CommonTools;
import com.valritia.productions.gardenworld.maas.utils.DateFormatUtil;
import com.valritia.productions.gardenworld.maas.utils.NetworkUtils;
import com.valritia.productions.gardenworld.maas.utils.StringUtils;
import com.loopj.android.http.RequestParams;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.androidannotations.annotations.UiThread;

public class MsgDetailActivity extends BaseActivity implements XListView.IXListViewListener {

	/**
	 * Page size, sent as "count" with every request.
	 */
	private static final int COUNT = 10;
	private XListView msg_listview;
	/**
	 * Zero-based index of the page last requested; reset on refresh, advanced on load-more,
	 * stepped back by mHandler on failure.
	 */
	private int currentPage = 0;
	/**
	 * Attachment paths from the intent; drawing the header removes the mp3 entry, so the remaining
	 * entries feed the image grid.
	 */
	private List<String> res = new ArrayList<String>();
	/**
	 * Recipient rows, each holding RECEIVERNAME, CHILDNAME and SENDSIGN; list row n shows
	 * datas[n-1] because row 0 is the header.
	 */
	private List<HashMap<String, String>> datas = new ArrayList<HashMap<String, String>>();
	private MyAdapter myAdapter;
	private TextView tvTitle,tv_fasong;
	private String title, content;
	private long sendTime;
	private ResourceAdapter resAdapter;
	/**
	 * True while a request is in flight; refresh and load-more do nothing while it is set, and
	 * both callbacks clear it.
	 */
	private boolean flag;
	private String mainId;
	private String urlAudio;
	private MediaPlayer mediaPlayer;
	/**
	 * True from startAudio until stopAudio releases the player; while set, a header click shows a
	 * toast instead of starting a second player.
	 */
	private boolean playermusic=false;

	public MsgDetailActivity() {
		super(R.layout.activity_msgdetail);
	}

	@Override
	protected void initViews() {
		// getExtras() is used directly, so the launching intent must carry extras.
		title = this.getIntent().getExtras().getString("title");
		content = this.getIntent().getExtras().getString("content");
		res = this.getIntent().getExtras().getStringArrayList("res");
		sendTime=this.getIntent().getExtras().getLong("sendTime");
		mainId=this.getIntent().getExtras().getString("main_id");
		
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tv_fasong = (TextView) findViewById(R.id.tv_fasong);
		tvTitle.setText("消息");
		msg_listview = (XListView) findViewById(R.id.msg_listview);
		myAdapter = new MyAdapter();
		msg_listview.setAdapter(myAdapter);
		msg_listview.setXListViewListener(this);
		msg_listview.setPullLoadEnable(true);// 能够底部加载
		msg_listview.setPullRefreshEnable(true);// 能够顶部更新
		currentPage=0;
		// Loads page 0 to fill the list the first time.
		getHttpRequest(currentPage + "", COUNT + "");
	}

	@Override
	protected void initEvents() {
		
	}

	@Override
	public void onRefresh() {
		refreshListViewInBackground();
	}

	@UiThread
	void refreshListViewInBackground() {
		// Resetting to page 0 makes mHandler clear datas before adding the fresh first page.
		if(!flag){
			currentPage = 0;
			getHttpRequest(currentPage + "",  COUNT + "");
		}
	}

	@Override
	public void onLoadMore() {
		loadMoreInBackground();
	}

	@UiThread
	void loadMoreInBackground() {
		if(!flag){
			// Moves to the next page before requesting it; for example, after pages 0 and 1 it
			// sends startpage "2".
			currentPage += 1;
			getHttpRequest(currentPage + "", COUNT + "");
		}
	}

	/**
	 * Runs after both success and failure so neither pull indicator stays spinning.
	 */
	private void onLoad() {
		msg_listview.stopRefresh();
		msg_listview.stopLoadMore();
		msg_listview.setRefreshTime("刚刚");
	}

	/**
	 * 获取网络请求数据
	 * 
	 * @param startpage
	 * @param count
	 */
	@SuppressWarnings("deprecation")
	private void getHttpRequest(String startpage, String count) {
		// Set before posting; cleared only in the two callbacks below.
		flag=true;
		RequestParams params = new RequestParams();
		params.add("s_id",  BaseApplication.getSessionId());
		params.add("main_id",mainId);
		params.add("startpage", startpage);
		params.add("count", count);
		LoadDatahandler loadHandler = new LoadDatahandler() {
			@Override
			public void onSuccess(PssGenericResponse data) {
				// Hands the payload to mHandler, which was created with the activity, so datas and
				// the adapter are changed on the handler's thread.
				Message msg=new Message();
				msg.arg1=1;
				msg.obj=data.getDataContent();
				mHandler.sendMessage(msg);
				flag=false;
			}

			@Override
			public void onFailure(String error, String messageStr) {
				Message msg=new Message();
				// Failure carries no payload; arg1 4 only tells mHandler to roll back.
				msg.arg1=4;
				mHandler.sendMessage(msg);
				flag=false;
			}
		};

		GenericResponseHandler responseHandler = new GenericResponseHandler(
				MsgDetailActivity.this, loadHandler, true);
		HttpClientUtil.asyncPost(PssUrlConstants.FINDMSGBYMAINID, params,
				responseHandler);
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.arg1) {
			case 1:
				// Page 0 replaces the list and later pages append to it.
				if (currentPage == 0) {
					datas.clear();// 清空初始化list
				}
				initData(msg.obj);
				myAdapter.notifyDataSetChanged();
				onLoad();
				break;
			case 4:
				// Lets a failed load-more retry the same page: if going from page 1 to 2 fails,
				// currentPage returns to 1 and the next load-more asks for 2 again. Page 0 stays
				// 0.
				if (currentPage > 0)
					currentPage--;
				onLoad();
				break;
			}
		}
	};
	/**
	 * Parses the payload's string form as a JSON array and appends one map per element; null data
	 * adds nothing, and with fastjson a missing field is stored as null.
	 */
	public void initData(Object mDate) {
		if (mDate != null) {
			JSONArray jsonArray = JSONArray.parseArray(mDate.toString());

			for (int i = 0; i < jsonArray.size(); i++) {
				HashMap<String, String> map = new HashMap<String, String>();
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				map.put("RECEIVERNAME", jsonObject.getString("RECEIVERNAME"));
				map.put("CHILDNAME", jsonObject.getString("CHILDNAME"));
				map.put("SENDSIGN", jsonObject.getString("SENDSIGN"));
				datas.add(map);
			}
		}
	}
	
	/**
	 * 杀死activity
	 */
	public void killAndIntentActivity() {
		// Stops playback before release so leaving the screen ends the audio.
		if(mediaPlayer!=null){
			mediaPlayer.stop();
			mediaPlayer.reset();
			mediaPlayer.release();
			mediaPlayer = null;
		}
		AppManager.getInstance().killActivity(MsgDetailActivity.this);
	}

	/**
	 * 开始播放音频
	 * 
	 * @param context
	 *            上下文
	 * @param audioPathString
	 *            音频路径 支持网络音频地址和本地文件路径
	 * @param isLocal
	 *            是否是本地文件
	 */
	public void startAudio(Context context, String audioPathString,
			boolean isLocal) {
		// Set before preparation starts, so clicks made while the audio loads are refused.
		playermusic = true;
		mediaPlayer = new MediaPlayer();
		try {
			if (isLocal) {
				mediaPlayer.setDataSource(audioPathString);
				// prepareAsync returns at once; playback starts only in the onPrepared listener
				// below.
				mediaPlayer.prepareAsync();
			} else {
				// Only remote paths need the network; without it a toast is shown and stopAudio
				// releases the player just created and clears playermusic.
				if (!NetworkUtils.isNetworkAvailable(context)) {
					CommonTools.showShortToast(context, "未打开网络链接");
					stopAudio();
					return;
				} 
				mediaPlayer.setDataSource(context,Uri.parse(audioPathString));
				mediaPlayer.prepareAsync();
			}
			
			mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				
				@Override
				public void onPrepared(MediaPlayer mp) {
					mediaPlayer.start();					
				}
			});
			mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					// Completion frees the player and clears playermusic so the header can play
					// again.
					stopAudio();
				}
			});
			mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {
					stopAudio();
					// Returning false makes MediaPlayer also call the completion listener; that
					// second stopAudio finds mediaPlayer null and does nothing.
					return false;
				}
			});

		} catch (IllegalArgumentException | SecurityException
				| IllegalStateException | IOException e) {
			// A setup failure frees the player the same way as an error during playback.
			stopAudio();
			return;
		}
	}

	/**
	 * 停止播放音频
	 */
	public void stopAudio() {
		// The null check makes repeated calls harmless.
		if (mediaPlayer != null) {
			mediaPlayer.reset();
			mediaPlayer.release();
			mediaPlayer = null;
			playermusic=false;
		}
	}

	public void onBackBtn(View v) {
		finish();
	}

	public class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Adds one row for the header, so an empty datas still shows the message itself.
			return datas.size() + 1;
		}

		@Override
		public Object getItem(int position) {
			return 0;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@SuppressWarnings("deprecation")
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			LayoutInflater layoutInflater = LayoutInflater
					.from(MsgDetailActivity.this);
			// Inflates only for new views; recycled views reuse the holder kept in the tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = layoutInflater.inflate(
						R.layout.listview_item_msgdetail, null);
				holder.layFirst = (LinearLayout) convertView.findViewById(R.id.layFirst);
				holder.layAudio = (LinearLayout) convertView.findViewById(R.id.layAudio);
				holder.imgAudio = (ImageView) convertView.findViewById(R.id.imgAudio);
				holder.rlOthers = (RelativeLayout) convertView.findViewById(R.id.rlOthers);
				holder.tvSender = (TextView) convertView.findViewById(R.id.tvSender);
				holder.tvContent = (TextView) convertView.findViewById(R.id.tvContent);
				holder.tvEnd = (TextView) convertView.findViewById(R.id.tvEnd);
				holder.tvState= (TextView) convertView.findViewById(R.id.tvState);
				holder.tvReceive= (TextView) convertView.findViewById(R.id.tvReceive);
				holder.gvMuchimg = (UnSlideGridView) convertView.findViewById(R.id.gvMuchimg);
				holder.ivhead= (ImageView) convertView.findViewById(R.id.ivhead);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			if(position==0){
				holder.layFirst.setVisibility(View.VISIBLE);
				holder.rlOthers.setVisibility(View.GONE);
				holder.tvSender.setText(title);
				holder.tvContent.setText(content);
				String strSendTime=DateFormatUtil.formatDate(new Date(sendTime), CommonEnumConstants.DateFormatEnum.CHINA_TIME);
				holder.tvEnd.setText("发送时间:"+"\t"+strSendTime);
				// A new ResourceAdapter on each header bind; it reads res live rather than a copy.
				resAdapter = new ResourceAdapter();
								
				// Without attachments, the method returns before setting up audio or the grid.
				if(res==null || res.size()==0){
					return convertView;
				}
				
				for(String url: res){
					// Matches on the last four characters, so "a/b.mp3" counts as audio and
					// "x.jpg" does not; if several match, the last one wins.
					if (url.substring(url.length()-4, url.length()).equals(".mp3")){
						urlAudio = url;
					}
				}
				if(!StringUtils.isEmpty(urlAudio)){
					// Takes the audio out of res so the grid shows only images; a click plays
					// DOWNLOAD_IMG plus the path as a remote stream.
					res.remove(urlAudio);
					holder.layAudio.setVisibility(View.VISIBLE);
					holder.layAudio.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							if(playermusic){
								CommonTools.showShortToast(MsgDetailActivity.this, "录音播放中...");
							}else{
								startAudio(MsgDetailActivity.this, PssUrlConstants.DOWNLOAD_IMG+ urlAudio, false);
							}				
						}
					});
				}else{
					holder.layAudio.setVisibility(View.GONE);				
				}
				holder.gvMuchimg.setAdapter(resAdapter);
			}else{
				holder.layFirst.setVisibility(View.GONE);
				holder.rlOthers.setVisibility(View.VISIBLE);
				// A non-empty CHILDNAME means a parent recipient, shown with the parent icon as
				// "A(B的家长)" for RECEIVERNAME A and CHILDNAME B; otherwise the teacher icon and the
				// name alone are shown.
				if(datas.get(position-1).containsKey("CHILDNAME")&&!StringUtils.isEmpty(datas.get(position-1).get("CHILDNAME"))){
					holder.ivhead.setImageResource(R.drawable.msg_parent);
					holder.tvReceive.setText(datas.get(position-1).get("RECEIVERNAME")+"("+datas.get(position-1).get("CHILDNAME")+"的家长)");
				}else{
					holder.ivhead.setImageResource(R.drawable.msg_teacher);
					holder.tvReceive.setText(datas.get(position-1).get("RECEIVERNAME"));
				}
				// Only SENDSIGN "SENT" shows green "read"; any other value shows red "unread".
				if(datas.get(position-1).get("SENDSIGN").equals("SENT")){
					holder.tvState.setTextColor(getResources().getColor(R.color.green));
					holder.tvState.setText("已阅读");
				}else{
					holder.tvState.setTextColor(getResources().getColor(R.color.red));
					holder.tvState.setText("未阅读");
				}
								
			}
			return convertView;
		}

		class ViewHolder {
			LinearLayout layFirst,layAudio;
			ImageView imgAudio;
			RelativeLayout rlOthers;
			TextView tvSender, tvContent, tvEnd,tvState,tvReceive;
			UnSlideGridView gvMuchimg;
			ImageView ivhead;
		}
	}
	
	private class ResourceAdapter extends BaseAdapter {
		public ResourceAdapter() {
		}

		@Override
		public int getCount() {
			// A null res gives an empty grid.
			return res == null ? 0 : res.size();
		}

		@Override
		public Object getItem(int position) {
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
				
				convertView = View.inflate(MsgDetailActivity.this, R.layout.notification_listview_item, null);
				viewItemHolder = new ViewItemHolder();
				viewItemHolder.ivMain = (ImageView) convertView.findViewById(R.id.ivMain);
				// Sizes each thumbnail to a third of the screen width wide and a quarter tall; a
				// 1080 px width gives 360×270.
				LinearLayout.LayoutParams paramsItemImg = new LinearLayout.LayoutParams(mScreenWidth / 3, mScreenWidth / 4);
				viewItemHolder.ivMain.setLayoutParams(paramsItemImg);
				convertView.setTag(viewItemHolder);
				
			} else {
				viewItemHolder = (ViewItemHolder)convertView.getTag();
			}
			
			// The listener is set on every bind, so a recycled cell opens its current position.
			viewItemHolder.ivMain.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					
					// Builds full URLs for every remaining image and opens ShowImageViewOne at the
					// clicked index.
					ArrayList<String> lsUrl = new ArrayList<String>();
					for(String url_:res){
						lsUrl.add(PssUrlConstants.DOWNLOAD_IMG + url_);
					}
					Intent intent01 = new Intent(MsgDetailActivity.this, ShowImageViewOne.class);
					intent01.putExtra("index", position);
					Bundle bundle = new Bundle();
					try {						
						bundle.putStringArrayList("lsUrl", lsUrl);
						intent01.putExtras(bundle);
						startActivity(intent01);
					}catch (IndexOutOfBoundsException e) {
					}catch (NullPointerException e) {
					}											
				}
			});
			// Loads the thumbnail from DOWNLOAD_IMG plus the stored path.
			imageLoader.displayImage(PssUrlConstants.DOWNLOAD_IMG + res.get(position), viewItemHolder.ivMain, options);
			return convertView;
		}
				
		class ViewItemHolder {
			ImageView ivMain;
		}
	}
}
