/*
 * Shows one story's details taken from Intent extras, pages its episodes in from a server, and
 * plays an episode. Video episodes play by launching VideoNetworkActivity; audio episodes stream
 * in place. Network callbacks and the seconds counter never touch views directly: they post
 * Messages to mHandler, whose arg1 selects the case (0 load failed, 1 page loaded, 2 time tick, 3
 * audio prepared). Audio playback pairs a MediaPlayer with a ChangeSecondThread that counts
 * seconds into the shared finishTime. stopAudioPlayer ends both and resets that counter.
 * refustOrMore lets only one list request run at a time, and currentNum holds the next page
 * number.
 */
package com.valritia.productions.gardenworld.maas.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.valritia.productions.gardenworld.maas.AppManager;
import com.valritia.productions.gardenworld.maas.BaseApplication;
import com.valritia.productions.gardenworld.maas.R;
import com.valritia.productions.gardenworld.maas.common.GenericResponseHandler;
import com.valritia.productions.gardenworld.maas.common.HttpClientUtil;
import com.valritia.productions.gardenworld.maas.common.LoadDatahandler;
import com.valritia.productions.gardenworld.maas.common.MessageDialog;
import com.valritia.productions.gardenworld.maas.common.SqlConds;
import com.valritia.productions.gardenworld.maas.common.SqlQuery;
import com.valritia.productions.gardenworld.maas.common.SqlSorts;
import com.valritia.productions.gardenworld.maas.common.io.PssGenericResponse;
import com.valritia.productions.gardenworld.maas.config.PssUrlConstants;
import com.valritia.productions.gardenworld.maas.image.ImageTool;
import com.valritia.productions.gardenworld.maas.ui.adapter.StoryinfoSetsAdapter;
import com.valritia.productions.gardenworld.maas.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maas.ui.view.XListView;
import com.valritia.productions.gardenworld.maas.utils.CommonTools;
import com.valritia.productions.gardenworld.maas.utils.NetworkUtils;
import com.valritia.productions.gardenworld.maas.utils.StringUtils;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.androidannotations.annotations.UiThread;

/**
 * 故事详情
 */
public class StoryinfoActivity extends BaseActivity implements XListView.IXListViewListener {
    private Button btnPlayer;
    private XListView xlvSets;//显示集数的列表
    private TextView tvStoryname//故事名字
            ,tvUpdatetime//更新时间
            ,tvSets//集数
            ,tvAuthor//作者
            ,tvWatchAge//适合观看的年龄
            ,tvWatchtimes//播放次数
            ,tvTitle,tvDetail, tvLabel;
    private ImageView imgStory;//故事截图
    private DisplayImageOptions options;
    /**
     * The type value "sp" selects video mode and any other value selects audio mode. infoId
     * filters the episode query and is sent with play-count requests. currentPlayerTime holds the
     * selected episode's duration string, which the handler compares with each tick.
     */
    private String type//区分是视频或者音频
            ,infoId, sets="0" //区分集数,
            , currentAudioUrl //当前音频的播放地址
            , storyname//故事名字
            , currentPlayerTime;//播放时长
    /**
     * Holds only the most recently parsed page. The handler clears it before each parse and then
     * passes it to the adapter.
     */
    private List<HashMap<String, Object>> dataSetsList;//故事的集数信息
    private StoryinfoSetsAdapter adapterSets;

    //添加tab信息
    private TabHost tabHost;
    private final int ROWCOUNT = 10;//每页条数

    /**
     * Set before a refresh or load-more request and cleared on the result paths, so a second pull
     * gesture while a request is in flight does nothing.
     */
    private boolean refustOrMore = false;//是否正在刷新或加载更多
    /**
     * Next page to request. It starts at 1, becomes 2 after a page-1 success, and grows by one
     * after each later page succeeds.
     */
    private int currentNum = 1;

    private TextView tvPlaying//当前播放时长
                    , tvAlltime//音频总时长
                    , tvSetting;//当前播放的第几集
    private FrameLayout flAudio;//声音主界面
    private ImageView ivRotation;//声音播放的动画效果
    private Animation operatingAnim;//动画

    private String strDetail = "", strLabel = "";
    private ConnectivityManager connectMgr;//判断是否有网络
	private MediaPlayer mediaPlayer;//音频播放器
    private ChangeSecondThread changeSecondThread;//每秒更新播放时间的线程
    /**
     * Written by ChangeSecondThread and reset to 0 by stopAudioPlayer. pauseOrPlaying uses a value
     * above 0 to tell a paused player apart from one that never started.
     */
    private int finishTime = 0;//已播放的秒数
    /**
     * Cleared by startAudioPlayer until the player is prepared or setup throws. While it is false,
     * onClickAudio shows a wait toast instead of toggling playback.
     */
    private boolean clockAudio = true;//音频是否已连接完成,可以点击

    public StoryinfoActivity() {
        super(R.layout.activity_storyinfo);
    }

    @Override
    protected void initViews() {
        // These options apply only to the large imgStory picture. The rotating audio image is
        // loaded with null options and its own listener.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.defaulting) // 设置图片正在下载时显示的图片
                .showImageForEmptyUri(R.drawable.defaulting) // 设置图片Uri为空或是错误的时候显示的图片
                .showImageOnFail(R.drawable.ic_error) // 设置图片加载或解码过程中发生错误显示的图片
                .cacheOnDisk(true) // 设置下载的图片是否缓存在SD卡中
                .considerExifParams(true) // 是否考虑JPEG图像EXIF参数（旋转，翻转）
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT) // 图片的缩放类型。该方法对控件的大小进行缩放。而不是对图片的像素进行缩放
                .bitmapConfig(Bitmap.Config.RGB_565) // 设置图片的解码类型。
                .build();
        // Queried before playback to find whether any network is active and whether it is WiFi.
        connectMgr = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
        //调用findViewById方法
        findViewById();
        // Views must be looked up before initView, because initView writes text and listeners into
        // them.
        initView();
    }

    @Override
    protected void initEvents() {
    }

    public void findViewById() {
        flAudio = (FrameLayout) findViewById(R.id.flAudio);
        ivRotation = (ImageView) findViewById(R.id.ivRotation);
        btnPlayer = (Button) findViewById(R.id.btnPlayer);
        xlvSets = (XListView) findViewById(R.id.xlvSets);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvLabel= (TextView) findViewById(R.id.tvLabel);
        tvDetail = (TextView) findViewById(R.id.tvDetail);
        imgStory = (ImageView) findViewById(R.id.imgStory);
        tvStoryname = (TextView) findViewById(R.id.tvStoryname);
        tvUpdatetime = (TextView) findViewById(R.id.tvUpdatetime);
        tvSets = (TextView) findViewById(R.id.tvSets);
        tvAuthor = (TextView) findViewById(R.id.tvAuthor);
        tvWatchAge = (TextView) findViewById(R.id.tvWatchAge);
        tvWatchtimes = (TextView) findViewById(R.id.tvWatchtimes);
        tvSetting = (TextView) findViewById(R.id.tvSetting);
        tvPlaying = (TextView) findViewById(R.id.tvPlaying);
        tvAlltime = (TextView) findViewById(R.id.tvAlltime);
    }

    /**
     * Fills the header from Intent extras, builds the two tabs, wires the episode list, and
     * requests page 1 through requestPssForSets.
     */
    public void initView() {
        operatingAnim = AnimationUtils.loadAnimation(this, R.drawable.animation_music);
        LinearInterpolator lin = new LinearInterpolator();
        operatingAnim.setInterpolator(lin);

        // The "type" extra must be present, because equals is called on it directly.
        type = getIntent().getStringExtra("type");
        if(type.equals("sp")){
            btnPlayer.setBackgroundResource(R.drawable.story_video);
            flAudio.setVisibility(View.GONE);
        }else{
            flAudio.setVisibility(View.VISIBLE);
            btnPlayer.setBackgroundResource(R.drawable.story_music);
            //初始化图片
            imageLoader.displayImage(PssUrlConstants.DOWNLOAD_IMG + getIntent().getStringExtra("img"), ivRotation, null, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                    ivRotation.setImageResource(R.drawable.story_music);
                }
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    ivRotation.setImageResource(R.drawable.story_music);
                }
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    ivRotation.setImageBitmap(ImageTool.transformCircle(loadedImage));
                }
                public void onLoadingCancelled(String imageUri, View view) {
                }
            });
        }
        // A missing "note" extra becomes an empty string, so the detail text is never set to null.
        strDetail= getIntent().getStringExtra("note") == null ? "" : getIntent().getStringExtra("note");
        tvDetail.setText(strDetail);
        //初始化图片
        imageLoader.displayImage(PssUrlConstants.DOWNLOAD_IMG + getIntent().getStringExtra("img"), imgStory, options);
        tvStoryname.setText(getIntent().getStringExtra("name"));
        if (getIntent().getStringExtra("createtime") == null) {
            tvUpdatetime.setText("");
        } else {
            tvUpdatetime.setText("更新于:" + getIntent().getStringExtra("createtime"));
        }
        tvSets.setText("全" + getIntent().getStringExtra("sets")+ "集");
        if (StringUtils.isEmpty(getIntent().getStringExtra("author"))){
            tvAuthor.setVisibility(View.GONE);
        } else {
            tvAuthor.setVisibility(View.VISIBLE);
            tvAuthor.setText("作者:" + getIntent().getStringExtra("author"));
        }
        tvWatchAge.setText("适合" + getIntent().getStringExtra("ages") + "岁观看");
        tvWatchtimes.setText(getIntent().getStringExtra("playtimes") + "次播放");

        dataSetsList = new ArrayList<>();
        infoId = getIntent().getStringExtra("info_id");
        // The same "sets" extra feeds both the header count and the first tab title.
        sets = getIntent().getStringExtra("sets");
        storyname = getIntent().getStringExtra("name");
        tvTitle.setText(storyname);

        // Both tabs inflate the same indicator layout. Tab one starts with the selected color pair
        // and tab two with the unselected pair; OnTabChangedListener swaps them later.
        tabHost = getTabHost();
        tabHost.setup();
        //"共"集数
        View convertView = LayoutInflater.from(this).inflate(R.layout.tab_storyinfo, null);
        TextView tvTabtitle = (TextView) convertView.findViewById(R.id.tvTabtitle);
        View vwLine = convertView.findViewById(R.id.vwLine);
        tvTabtitle.setText("共" + sets+ "集");
        tvTabtitle.setTextColor(0xff83634e);
        vwLine.setBackgroundColor(0xffff8f00);
        TabHost.TabSpec  tab1 = tabHost.newTabSpec("tab1").setIndicator(convertView).setContent(R.id.tab1);
        tabHost.addTab(tab1);
        //"介绍"
        convertView = LayoutInflater.from(this).inflate(R.layout.tab_storyinfo, null);
        tvTabtitle = (TextView) convertView.findViewById(R.id.tvTabtitle);
        vwLine = convertView.findViewById(R.id.vwLine);
        tvTabtitle.setText("介绍");
        tvTabtitle.setTextColor(0xffc6ac9d);
        vwLine.setBackgroundColor(0xffe8e8e8);
        TabHost.TabSpec tab2 = tabHost.newTabSpec("tab2").setIndicator(convertView).setContent(R.id.tab2);
        tabHost.addTab(tab2);
        tabHost.setOnTabChangedListener(new OnTabChangedListener(this, tabHost));

        xlvSets.setXListViewListener(this);
        xlvSets.setPullLoadEnable(true);
        xlvSets.setPullRefreshEnable(true);
        // Image loading keeps running during a normal scroll but pauses during a fling.
        xlvSets.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), false, true));
        adapterSets = new StoryinfoSetsAdapter(this, type);
        xlvSets.setAdapter(adapterSets);
        //先加载第一页数据
        requestPssForSets(currentNum);

        // A tap plays that row's episode. Rows map to data by position minus one, so the row at
        // position 1 reads data index 0.
        xlvSets.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
                final List<String> intentRes=(ArrayList) adapterSets.getDataList().get(position-1).get("res");
                if (type.equals("sp")) {
                    // Video playback needs exactly one resource URL. Any other count shows the
                    // "resource deleted" toast.
                    if(intentRes.size()==1){
                        // With no active network only a toast is shown. On WiFi the play count is
                        // reported and the video starts at once; on any other network a confirm
                        // dialog must be accepted first.
                        if ( connectMgr.getActiveNetworkInfo()==null){
                            CommonTools.showShortToast(BaseApplication.getInstance(), "未打开网络链接");
                        } else if(connectMgr.getActiveNetworkInfo().getType() ==ConnectivityManager.TYPE_WIFI){
                            //通知服务器增加故事的播放次数
                            requestAddPlayertimes(infoId);
                            Intent intent = new Intent(StoryinfoActivity.this, VideoNetworkActivity.class);
                            intent.putExtra("url", intentRes.get(0));
                            intent.putExtra("type", type);
                            startActivityForResult(intent, 1); //请求代码可以自己设置，这里设置成1
                        } else {
                            MessageDialog.confirmDialog(StoryinfoActivity.this,
                                    "提示",
                                    "2G/3G/4G下观看产生流量较大，是否继续观看？",
                                    new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    //通知服务器增加故事的播放次数
                                    requestAddPlayertimes(infoId);
                                    Intent intent = new Intent(StoryinfoActivity.this, VideoNetworkActivity.class);
                                    intent.putExtra("url", intentRes.get(0));
                                    intent.putExtra("type", type);
                                    startActivityForResult(intent, 1); //请求代码可以自己设置，这里设置成1
                                    // The shared dialog is dismissed only after the video activity
                                    // has been launched.
                                    if(MessageDialog.dialogDel.isShowing()){
                                        MessageDialog.dialogDel.dismiss();
                                    }
                                }
                            });
                        }
                    }  else {
                        CommonTools.showShortToast(StoryinfoActivity.this, "无法播放,资源已被删除");
                    }
                } else {
                    // The audio branch takes the first resource without checking the count. It
                    // then updates the episode label and total time before streaming.
                    currentAudioUrl=intentRes.get(0);
                    tvSetting.setText(""+adapterSets.getDataList().get(position-1).get("name"));
                    currentPlayerTime=(String) adapterSets.getDataList().get(position-1).get("duration");
                    tvAlltime.setText("/" + currentPlayerTime);
                    startAudioPlayer(currentAudioUrl);
                }
            }
        });
    }

    @Override
    public void onRefresh() {
        // Refresh is ignored while refustOrMore is set, so the flag must be cleared on every
        // result path or pulls stop working.
        if (!refustOrMore) {
            refustOrMore = true;
            refreshListViewInBackground();
        }
    }

    @Override
    public void onLoadMore() {
        if (!refustOrMore) {
            refustOrMore = true;
            loadMoreInBackground();
        }
    }

    /**
     * Refresh always asks for page 1. The handler's page-1 branch then resets currentNum to 2.
     */
    @UiThread
    void refreshListViewInBackground() {
        requestPssForSets(1);
    }

    @UiThread
    void loadMoreInBackground() {
        // Load-more asks for currentNum, which the handler has already advanced past the last
        // loaded page.
        requestPssForSets(currentNum);
    }

    /**
     * Ends both the refresh and load-more indicators, whichever one is active, and stamps the
     * refresh time text.
     */
    private void onLoad() {
        xlvSets.stopRefresh();
        xlvSets.stopLoadMore();
        xlvSets.setRefreshTime("刚刚");
    }

    /***
     * 故事集数的网络请求
     * @param pagenum
     */
    public void requestPssForSets(final int pagenum) {
        // Both early exits clear refustOrMore and stop the indicators. Without that, the list
        // would stay in its loading state and ignore later pulls.
        if(StringUtils.isEmpty(infoId)){//缺少故事id
            CommonTools.showShortToast(this, "数据加载失败！");
            refustOrMore=false;
            onLoad();
        } else if( !NetworkUtils.isNetworkAvailable(BaseApplication.getInstance())) {
            CommonTools.showShortToast(BaseApplication.getInstance(), "未打开网络链接");
            refustOrMore=false;
            onLoad();
        } else {
            // Builds a paged query on StoryInfoEpisode filtered by info_id and sorted by number
            // ascending. For example, page 2 with ROWCOUNT 10 asks for the second block of ten
            // episodes. The query is sent as JSON under "searchcontent".
            SqlQuery sqlquery = new SqlQuery();
            sqlquery.setTable("StoryInfoEpisode");
            sqlquery.setPager(pagenum, ROWCOUNT);
            SqlConds sqlConds = new SqlConds();
            sqlConds.add("info_id", infoId);
            sqlquery.addCond(sqlConds);
            SqlSorts sqlSorts = new SqlSorts();
            sqlSorts.add("number", "asc");
            sqlquery.addOrder(sqlSorts);

            RequestParams params = new RequestParams();
            params.add("searchcontent", sqlquery.toJsonString());
            GenericResponseHandler responseHandler = new GenericResponseHandler(this,
                    new LoadDatahandler() {
                        @Override
                        public void onSuccess(PssGenericResponse data) {
                            // The callbacks only post a Message. arg2 carries the requested page
                            // so the handler can tell a first load from load-more; obj carries the
                            // data content on success or the message text on failure.
                            Message msg = new Message();
                            msg.arg1 = 1;
                            msg.arg2 = pagenum;
                            msg.obj = data.getDataContent();
                            mHandler.sendMessage(msg);
                        }

                        @Override
                        public void onFailure(String error, String message) {
                            Message msg = new Message();
                            msg.arg1 = 0;
                            msg.arg2 = pagenum;
                            msg.obj = message;
                            mHandler.sendMessage(msg);
                        }
                    }, true);
            HttpClientUtil.asyncPost(PssUrlConstants.STORY_FINDSTORYINFOEPISODE, params, responseHandler);
        }
    }

    /***
     * 增加故事的播放次数
     * @param infoId
     */
    public void requestAddPlayertimes(String infoId) {
        // Reports one play of the story. Both callbacks are empty, so neither the result nor a
        // failure changes anything on screen.
        RequestParams params = new RequestParams();
        params.add("storyinfo_id", infoId);
        GenericResponseHandler responseHandler = new GenericResponseHandler(this,
                new LoadDatahandler() {
                    @Override
                    public void onSuccess(PssGenericResponse data) {
                    }

                    @Override
                    public void onFailure(String error, String message) {
                    }
                }, false);
        HttpClientUtil.asyncPost(PssUrlConstants.STORY_ADDPLAYERTIMES, params, responseHandler);
    }

    /**
     * The back button and the back key both stop audio and the tick thread before closing the
     * activity.
     */
    public void onBackBtn(View v) {
        stopAudioPlayer();//关闭播放功能
        AppManager.getInstance().killActivity(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            stopAudioPlayer();//关闭播放功能
            AppManager.getInstance().killActivity(this);
            return true;
        }
        // Keys other than back return false, so they are not consumed here.
        return false;
    }

    /***
     * 默认播放第一集
     * @param v
     */
    public void onStartPlayer(View v){
        // Plays the first episode after three checks: a network is active, the list is not empty,
        // and the first episode has exactly one non-empty resource URL.
        if ( connectMgr.getActiveNetworkInfo()==null){
            CommonTools.showShortToast(BaseApplication.getInstance(), "未打开网络链接");
            return;
        }
        if(adapterSets.getDataList()==null || adapterSets.getDataList().size()==0){
            CommonTools.showShortToast(this, "无法播放,资源已被删除");
            return;
        }
        final List<String> intentRes=(ArrayList) adapterSets.getDataList().get(0).get("res");
        if(intentRes.size()!=1 || StringUtils.isEmpty(intentRes.get(0))){
            CommonTools.showShortToast(this, "无法播放,资源已被删除");
        }else {
            if (type.equals("sp")) {
                // getActiveNetworkInfo cannot be null here, because that case already returned
                // above.
                if(connectMgr.getActiveNetworkInfo().getType() ==ConnectivityManager.TYPE_WIFI){
                    //通知服务器增加故事的播放次数
                    requestAddPlayertimes(infoId);
                    Intent intent = new Intent(this, VideoNetworkActivity.class);
                    intent.putExtra("url", intentRes.get(0));
                    intent.putExtra("type", type);
                    startActivityForResult(intent, 1); //请求代码可以自己设置，这里设置成1
                } else {
                    MessageDialog.confirmDialog(StoryinfoActivity.this,
                            "提示",
                            "2G/3G/4G下观看产生流量较大，是否继续观看？",
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    //通知服务器增加故事的播放次数
                                    requestAddPlayertimes(infoId);
                                    Intent intent = new Intent(StoryinfoActivity.this, VideoNetworkActivity.class);
                                    intent.putExtra("url", intentRes.get(0));
                                    intent.putExtra("type", type);
                                    startActivityForResult(intent, 1); //请求代码可以自己设置，这里设置成1
                                    if(MessageDialog.dialogDel.isShowing()){
                                        MessageDialog.dialogDel.dismiss();
                                    }
                                }
                            });
                }
            }else{
                //如果当前Item被停止播放,则默认点击第一个;或者已经在播放B,则默认点击为第一个A
                currentAudioUrl = intentRes.get(0);
                // Shows the audio panel before streaming the first episode with that episode's
                // name and duration.
                flAudio.setVisibility(View.VISIBLE);
                tvSetting.setText(""+adapterSets.getDataList().get(0).get("name"));
                currentPlayerTime=(String) adapterSets.getDataList().get(0).get("duration");
                tvAlltime.setText("/" + currentPlayerTime);
                startAudioPlayer(currentAudioUrl);
            }
        }
    }

    /***
     * 视频播放的结果信息
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handles the result from the video activity started with request code 1. The result's
        // "message" extra is shown as a toast when it is not empty.
        if (requestCode == 1) {//requestCode是你刚才传的请求码1
            Bundle bundle = data.getExtras();
            String message_ = bundle.getString("message");//message为A页面设置值的键
            if (!StringUtils.isEmpty(message_)) {
                CommonTools.showShortToast(this, message_);
            }
        }
    }

    /***
     * 异步方式开启播放音频
     * @param url
     */
    public void startAudioPlayer(final String url) {
        // Order matters here. Taps are locked first, then the old player and tick thread are
        // released by stopAudioPlayer, then a new player is created.
        clockAudio=false;
        tvPlaying.setText("正在连接...");
        stopAudioPlayer();
        mediaPlayer = new MediaPlayer();
        try {
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
                mediaPlayer.reset();// 把各项参数恢复到初始状态
                mediaPlayer.release();
            }
            mediaPlayer.setDataSource(this, Uri.parse(url));
            // prepareAsync returns immediately. onPrepared starts playback and posts arg1 3, so
            // the animation and tick thread start on the UI thread, and only then are taps
            // unlocked.
            mediaPlayer.prepareAsync();
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mediaPlayer.start();
                    Message msg = new Message();
                    msg.arg1 = 3;
                    mHandler.sendMessage(msg);
                    clockAudio=true;
                }
            });
        } catch (IllegalArgumentException | SecurityException | IllegalStateException | IOException e) {
            // If setup throws, taps are unlocked again, but tvPlaying keeps its connecting text.
            clockAudio=true;
        }
    }

    /***
     * 停止播放音频
     */
    public void stopAudioPlayer() {
        // Clearing the flag stops the thread at its next loop check, which comes after its current
        // one-second sleep.
        if (changeSecondThread !=null && changeSecondThread.isAlive()) {
            changeSecondThread.setFlag(false);
        }
        ivRotation.setAnimation(null);//画面停止移动
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            // Reset, release and null the player, so pauseOrPlaying and startAudioPlayer see that
            // no player exists.
            mediaPlayer.reset(); // 把各项参数恢复到初始状态
            mediaPlayer.release();
            mediaPlayer = null;
        }
        // Resetting the counter makes the next playback's first tick show 00:00:00.
        finishTime=0;
    }
/***************************************************音频功能******************************************************/

    public void onClickAudio(View view) {
        if(clockAudio){
            pauseOrPlaying();
        }else{
            CommonTools.showShortToast(StoryinfoActivity.this, "正在连接...请稍等");
        }
    }

    /**
     * Handles three states. A playing player is paused and its tick thread stopped. A paused
     * player with finishTime above 0 resumes with a new tick thread. No player, a counter at 0 and
     * a known URL starts playback of the current URL.
     */
    public void pauseOrPlaying() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {//如果当前正在播放,则暂停
            ivRotation.setAnimation(null);//画面停止移动
            mediaPlayer.pause();
            // 结束改变时间的线程
            if (changeSecondThread !=null && changeSecondThread.isAlive()) {
                changeSecondThread.setFlag(false);
            }
            return;
        }
        // The resumed thread continues counting from the stored finishTime instead of from zero.
        if (mediaPlayer != null && !mediaPlayer.isPlaying() && finishTime>0) {
            ivRotation.startAnimation(operatingAnim);
            mediaPlayer.start();
            //新线程:每隔一秒改变Textview的时间
            changeSecondThread = new ChangeSecondThread(true);
            changeSecondThread.start();
        }
        if (mediaPlayer == null && finishTime==0 && ! StringUtils.isEmpty(currentAudioUrl)) {
            startAudioPlayer(currentAudioUrl);//如果从未播放,则默认播放当前
        }
    }

    /***时间显示功能
     * 每秒发送一次已播放时间的字符串
     * */
    class ChangeSecondThread extends Thread {
        /**
         * This is the loop condition, read on each pass. setFlag(false) from the UI thread ends
         * the loop.
         */
        boolean flag;

        public ChangeSecondThread(boolean flag) {
            this.flag = flag;
        }

        public boolean isFlag() {
            return flag;
        }

        public void setFlag(boolean flag) {
            this.flag = flag;
        }

        @Override
        public void run() {
            // Each pass formats finishTime as hh:mm:ss, posts it with arg1 2, adds one and sleeps
            // a second. The first post therefore shows 00:00:00.
            while (flag) {
                /*********************************处理改变时间的代码***********************************/
                Message msg = new Message();
                msg.arg1 = 2;
                // Under a minute only the seconds are padded; for example, 7 gives "00:00:07".
                if (finishTime < 60) {// 如果播放时间在1分钟以内
                    if (finishTime < 10) {
                        msg.obj = "00:00:0" + finishTime;
                    } else {
                        msg.obj = "00:00:" + finishTime;
                    }
                } else if (finishTime >= 60 && finishTime < 3600) {
                    // For example, 75 gives m=1 and s=15, which becomes "00:01:15".
                    int m = finishTime / 60;//分钟
                    int s = finishTime % 60;//秒
                    if (m < 10) {
                        if (s < 10) {
                            msg.obj = "00:0" + m + ":0" + s;
                        } else {
                            msg.obj = "00:0" + m + ":" + s;
                        }
                    } else {
                        if (s < 10) {
                            msg.obj = "00:" + m + ":0" + s;
                        } else {
                            msg.obj = "00:" + m + ":" + s;
                        }
                    }
                } else if (finishTime < 99 * 3600) {   // 99小时内
                    // For example, 3725 gives h=1, m=2 and s=5, which becomes "01:02:05". From 10
                    // hours on, the hour is printed without a leading zero.
                    int h = finishTime / 3600;//时
                    int m = finishTime % 3600 / 60;//分钟
                    int s = finishTime % 3600 % 60;//秒
                    if (h < 10) {
                        if (m < 10) {
                            if (s < 10) {
                                msg.obj = "0" + h + ":0" + m + ":0" + s;
                            } else {
                                msg.obj = "0" + h + ":0" + m + ":" + s;
                            }
                        } else {
                            if (s < 10) {
                                msg.obj = "0" + h + ":" + m + ":0" + s;
                            } else {
                                msg.obj = "0" + h + ":" + m + ":" + s;
                            }
                        }
                    } else {
                        if (m < 10) {
                            if (s < 10) {
                                msg.obj = h + ":0" + m + ":0" + s;
                            } else {
                                msg.obj = h + ":0" + m + ":" + s;
                            }
                        } else {
                            if (s < 10) {
                                msg.obj = h + ":" + m + ":0" + s;
                            } else {
                                msg.obj = h + ":" + m + ":" + s;
                            }
                        }
                    }
                } else {// 如果播放时间在99小时以上
                    // At 99 hours or more the text is fixed at 99:99:99.
                    msg.obj = "99:99:99";
                }
                mHandler.sendMessage(msg);
                finishTime++;
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                }
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the screen stops audio and resets the counter, so returning does not resume the
        // earlier position.
        stopAudioPlayer();
    }

    /**
     * Recolors every tab indicator whenever the tab changes. The current tab gets the first color
     * pair and every other tab gets the second.
     */
    class OnTabChangedListener implements TabHost.OnTabChangeListener {
        private TabHost tabHost;

        public OnTabChangedListener(BaseActivity baseActivity, TabHost tabHost) {
            this.tabHost = tabHost;
        }

        @Override
        public void onTabChanged(String tabId) {
            // 设置当前tab的标题颜色和下划线颜色
            for (int i = 0; i < tabHost.getTabWidget().getChildCount(); i++) {
                View tabView = tabHost.getTabWidget().getChildAt(i);
                TextView tvTabtitle = (TextView) tabView.findViewById(R.id.tvTabtitle);
                View vwLine = tabView.findViewById(R.id.vwLine);
                if (tabHost.getCurrentTab() == i) {
                    tvTabtitle.setTextColor(0xff83634e);
                    vwLine.setBackgroundColor(0xffff8f00);
                } else {
                    tvTabtitle.setTextColor(0xffc6ac9d);
                    vwLine.setBackgroundColor(0xffe8e8e8);
                }
            }
        }
    }

    /**********************************************异步消息处理机制：：：**********************************************************/

    private Handler mHandler = new Handler() {// 运行在UI线程中的，所以可更新UI元素
        // Runs on the main thread and is the only place the loaded pages and tick strings reach
        // views.
        public void handleMessage(Message msg) {
            switch (msg.arg1) {
                case 0://加载集数失败
                    // A failure on a page after the first is reported as having reached the end of
                    // the data. A failure on page 1 asks the user to reload.
                    if (msg.arg2 > 1) {//加载更多
                        CommonTools.showShortToast(StoryinfoActivity.this, "已查询到最多");
                    } else {
                        CommonTools.showShortToast(StoryinfoActivity.this, "获取数据失败,请重新获取！");
                    }
                    refustOrMore = false;
                    onLoad();
                    break;
                case 1://加载集数成功
                    Object object = msg.obj;
                    if (object != null) {
                        object.toString();
                        // The list is cleared first, so dataSetsList holds only this page when it
                        // is passed to the adapter.
                        dataSetsList.clear();
                        JSONObject dataJsonObject = JSONObject.parseObject(msg.obj.toString());
                        //取出标签
                        JSONArray jsonArrayLabel = JSONArray.parseArray(dataJsonObject.getString("StoryInfoLabel"));
                        strLabel = "";
                        for (int i = 0; i < jsonArrayLabel.size(); i++) {
                            strLabel=strLabel+="   "+jsonArrayLabel.getJSONObject(i).getString("labelName");
                        }
                        if(!(StringUtils.isEmpty(strLabel))&&strLabel.length()>3){
                            tvLabel.setText(strLabel.substring(3,strLabel.length()));
                        }
                        //取出集数
                        JSONArray jsonArrayEpisode = JSONArray.parseArray(dataJsonObject.getString("StoryInfoEpisode"));
                        for (int i = 0; i < jsonArrayEpisode.size(); i++) {
                            HashMap<String, Object> itemMap = new HashMap<>();
                            itemMap.put("id", jsonArrayEpisode.getJSONObject(i).getString("id"));
                            itemMap.put("name", jsonArrayEpisode.getJSONObject(i).getString("name"));
                            itemMap.put("info_id", jsonArrayEpisode.getJSONObject(i).getString("info_id"));
                            itemMap.put("duration", jsonArrayEpisode.getJSONObject(i).getString("duration"));
                            itemMap.put("number", jsonArrayEpisode.getJSONObject(i).getInteger("number"));
                            JSONArray resJsonArray=JSONArray.parseArray(jsonArrayEpisode.getJSONObject(i).getString("storyResources"));
                            List<String> resList=new ArrayList<>();
                            for(int j=0;j<resJsonArray.size();j++){
                                resList.add(resJsonArray.getJSONObject(j).getString("file"));
                            }
                            itemMap.put("res",resList);
                            dataSetsList.add(itemMap);
                        }
                        // Page 1 sets currentNum to 2 and any later page increments it. The flag
                        // passed to the adapter separates a first page from a later one.
                        if(msg.arg2==1){//点击刷新
                            adapterSets.setDataList(dataSetsList, true);
                            currentNum =2;
                        }else{
                            adapterSets.setDataList(dataSetsList, false);
                            currentNum++;
                        }
                        refustOrMore = false;
                        onLoad();
                    }
                    break;
                case 2://处理改变时间的代码
                    // Playback auto-stops only when a tick string exactly equals the episode's
                    // duration text, so the duration must use the same zero-padded hh:mm:ss form.
                    if(msg.obj.equals(currentPlayerTime)){//如果当前时间到达总长度，自动停止
                        stopAudioPlayer();
                        tvPlaying.setText("00:00:00");
                    }else{
                        tvPlaying.setText("" + msg.obj);
                    }
                    break;
                // Posted from onPrepared. It starts the rotation animation and a new tick thread;
                // finishTime was reset by stopAudioPlayer, so counting begins at zero.
                case 3://播放开始
                    ivRotation.startAnimation(operatingAnim);
                    changeSecondThread = new ChangeSecondThread(true);
                    changeSecondThread.start();
                    break;
                default:
                    break;
            }
        }
    };

}
