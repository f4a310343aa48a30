/*
 * Shows one class's circle feed in a pull-to-refresh list, pages posts in from the server and
 * publishes new posts with attached files. getHttpResponse posts a query and its callback sends a
 * Message to mHandler, whose code in arg1 selects the UI work; for page data the handler calls
 * initXListData, which turns each post map into a FriendCircleEntity in the adapter. Publishing
 * goes through onActivityResult: it puts a local item at the top with setFriendCircleInfoToTop,
 * then starts a FriendCircleMultiPost that is given mHandler, whose cases 6, 7, 4 and -1 drive the
 * progress bar and restore the publish button. The refustOrMore flag, the page counter and the
 * bestTime stamp are shared between the load, refresh and load-more paths.
 */
package com.valritia.productions.gardenworld.maas.ui.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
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
import com.valritia.productions.gardenworld.maas.ui.adapter.FriendCircleListViewAdapter;
import com.valritia.productions.gardenworld.maas.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maas.ui.view.XListView;
import com.valritia.productions.gardenworld.maas.ui.view.XListView.IXListViewListener;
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
 * Implements IXListViewListener so that pulling the header calls onRefresh and pulling the footer
 * calls onLoadMore; the date format is built without a locale, hence the lint suppression.
 */
@SuppressLint("SimpleDateFormat")
public class FriendCircleActivity extends BaseActivity implements
        IXListViewListener {

    private XListView listView;
    /**
     * Publish button; onActivityResult sets it INVISIBLE while an upload runs, and the handler's
     * finish and error cases make it VISIBLE again.
     */
    private LinearLayout layNewmail;

    private FriendCircleListViewAdapter friendCircleListViewAdapter;

    private LinearLayout layMessage;
    private LinearLayout layVideo;
    /**
     * Panel holding the text and video choices; it is hidden after every choice, on any list touch
     * or move, and whenever an upload ends.
     */
    private LinearLayout layAddChoice;
    /**
     * Text of the most recent post sent for upload, read from the result Intent.
     */
    private String sayContent;
    /**
     * Decoded once in initViews, handed out by the getters below and recycled in onDestroy.
     */
    private Bitmap voiceBitmap;
    private Bitmap voiceBitmap1;
    private Bitmap voiceBitmap2;

    /**
     * Codes carried in Message.arg1, not Message.what; the handler switches on arg1, so any
     * sender, including the adapter and the upload task given mHandler, must set arg1.
     */
    private static final int MSG_GET_FRIENDCIRCLEINFO = 1;
    private static final int MSG_GET_FRIENDCIRCLEINFO_MORE = 2;
    /**
     * Sent when a query fails; it only stops the list animations and clears refustOrMore.
     */
    private static final int MORELAST = 5;
    private static final int MSG_SEND_FRIENDCIRCLEINFO = 4;
    private static final int MSG_ERROR = -1;

    /**
     * Request code shared by the text and video screens, so both results take the same path in
     * onActivityResult.
     */
    private static final int INTENT_ADD_FRINEDCIRCLEINFO = 2;

    /**
     * True while a first-page load is pending. It starts true for the load made in initViews, is
     * set again by onRefresh, and is cleared by a first-page result or any query failure. While it
     * is true, onRefresh only stops the header animation.
     */
    private boolean refustOrMore = true;
    /**
     * Next start page to request. Each successful response adds one, so the first load (page "0")
     * leaves it at 1 and the next load-more asks for "1". A refresh resets it to 0.
     */
    private int page = 0;

    private String currentGcid;

    private SimpleDateFormat dateFormat = new SimpleDateFormat(
            "yyyy-MM-dd HH:mm:ss");
    /**
     * Time string captured at each first-page load and sent as newTime on every load-more request;
     * first-page requests send "0" instead.
     */
    private String bestTime = null;

    /**
     * Upload task of the latest publish; null until the first one. The text button reads its
     * isStartUpdownImage state.
     */
    private FriendCircleMultiPost post = null;
    private TextView tvTitle;
    private LinearLayout layLoading;	// 底部进度条布局 Layout
	private ProgressBar pbLoading;		// 底部进度条布局里面的进度条 Layout
	private TextView tvSpeed;

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.arg1) {
                case MSG_ERROR:
                    // Upload failed: restore the publish button, hide the progress row, and append
                    // msg.obj to the toast when it is present.
                    layAddChoice.setVisibility(View.GONE);
                    layNewmail.setVisibility(View.VISIBLE);
                    layLoading.setVisibility(View.GONE);
                    CommonTools
                            .showShortToast(FriendCircleActivity.this, "发送失败！"
                                    + (msg.obj != null ? msg.obj : ""));
                    break;
                case MSG_GET_FRIENDCIRCLEINFO:
                    // A first-page result replaces everything the adapter holds; the load-more
                    // case below only appends.
                    friendCircleListViewAdapter.clear();
                    initXListData(msg.obj);
                    friendCircleListViewAdapter.notifyDataSetChanged();
                    onLoad();
                    // Allows the next pull-to-refresh to start a new load.
                    refustOrMore = false;
                    break;
                case MSG_GET_FRIENDCIRCLEINFO_MORE:
                    initXListData(msg.obj);
                    friendCircleListViewAdapter.notifyDataSetChanged();
                    onLoad();
                    break;
                case MSG_SEND_FRIENDCIRCLEINFO:
                    // An obj of "delete" marks a delete confirmation, which leaves the upload
                    // views alone; any other obj is taken as a finished publish.
                    if (msg.obj != null && msg.obj.equals("delete")) {
                        CommonTools.showShortToast(FriendCircleActivity.this, "删除成功");
                    } else {
                        layAddChoice.setVisibility(View.GONE);
                        layNewmail.setVisibility(View.VISIBLE);
                        layLoading.setVisibility(View.GONE);
                        CommonTools.showShortToast(FriendCircleActivity.this,
                                "发布说说成功");
                    }
                    break;
                case MORELAST:
                    onLoad();
                    refustOrMore = false;
                    break;
                // Upload progress: obj holds the bytes sent so far, which become the bar position.
                case 6://更新进度信息
					if (pbLoading != null && msg.obj != null) {
						pbLoading.setProgress(Integer.parseInt(msg.obj.toString()));
					}
					/** 显示已上传大小，保留总大小  */
					if (tvSpeed != null) {
						try {
							// tvSpeed holds "sent\total". The regex matches one literal backslash,
							// so index 1 keeps the total while the sent part is rewritten. For
							// example, "0.0MB\1.50MB" with obj 524288 becomes "512.00KB\1.50MB".
							// The cast needs obj to be a Long; any failure here is swallowed and
							// the text stays as it was.
							String speeds[] = tvSpeed.getText().toString().split("\\\\");
							tvSpeed.setText(getFormatSize((Long)msg.obj) + "\\" + speeds[1]);

						} catch (Exception e) {
						}
					}
					break;
				// Total size of the upload: it sets the bar maximum and resets the text to zero
				// sent over the formatted total, in the form case 6 later splits.
				case 7://更新总大小信息
					if (pbLoading != null && msg.obj != null) {
						pbLoading.setMax(Integer.parseInt(msg.obj.toString()));
					}
					/** 显示文件总大小   */
					if (tvSpeed != null) {
						tvSpeed.setText("0.0MB" + "\\" +  getFormatSize((Long)msg.obj));
					}
					break;
                default:
                    break;
            }
        }
    };

    public FriendCircleActivity() {

        // Passes the layout resource to BaseActivity.
        super(R.layout.activity_friendcircle);
    }

    @Override
    protected void initEvents() {

    }

    /**
     * Finds the views and wires the listeners, then checks for a class, starts the first load and
     * only after that builds the adapter. The query is asynchronous and its result reaches
     * initXListData through mHandler on a later main-thread pass, so the adapter exists by then.
     */
    @Override
    protected void initViews() {
    	voiceBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.audio_voice);
		voiceBitmap1 = BitmapFactory.decodeResource(getResources(),
				R.drawable.audio_voice1);
		voiceBitmap2 = BitmapFactory.decodeResource(getResources(),
				R.drawable.audio_voice2);
		layLoading = (LinearLayout) findViewById(R.id.layLoading);
		pbLoading = (ProgressBar) findViewById(R.id.pbLoading);
		tvSpeed = (TextView) findViewById(R.id.tvSpeed);
        listView = (XListView) findViewById(R.id.listView);
        layMessage = (LinearLayout) findViewById(R.id.layMessage);// 文字
        layVideo = (LinearLayout) findViewById(R.id.layVideo);// 录视频
        layAddChoice = (LinearLayout) findViewById(R.id.layAddChoice);
        layNewmail = (LinearLayout) findViewById(R.id.layNewmail);
        // Toggles the choice panel. When the button is not shown, an upload is under way and only
        // a wait toast appears.
        layNewmail.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!layNewmail.isShown()) {
                    CommonTools.showShortToast(FriendCircleActivity.this,
                            "正在上传请稍后...");
                } else {
                    if (layAddChoice.isShown()) {
                        layAddChoice.setVisibility(View.GONE);
                    } else {
                        layAddChoice.setVisibility(View.VISIBLE);
                    }
                }

            }
        });
        layMessage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both publish choices need a class id; without one, only an error toast is shown.
                if (StringUtils.isEmpty(currentGcid)) {
                    CommonTools.showShortToast(FriendCircleActivity.this,
                            "错误,没有班级信息!");
                } else {
                    layAddChoice.setVisibility(View.GONE);
                    // The add screen opens unless a first-page load is pending and the current
                    // upload reports it has started.
                    if (!refustOrMore || post == null
                            || !post.isStartUpdownImage()) {
                        Intent intent = new Intent(FriendCircleActivity.this,
                                AddCircleInfoActivity.class);
                        FriendCircleActivity.this.startActivityForResult(intent,
                                INTENT_ADD_FRINEDCIRCLEINFO);
                    }
                }
            }
        });
        layVideo.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (StringUtils.isEmpty(currentGcid)) {
                    CommonTools.showShortToast(FriendCircleActivity.this,
                            "错误,没有班级信息!");
                } else {
                    layAddChoice.setVisibility(View.GONE);
                    Intent intent = new Intent(FriendCircleActivity.this,
                            AddRecordActivity.class);
                    FriendCircleActivity.this.startActivityForResult(intent,
                            INTENT_ADD_FRINEDCIRCLEINFO);
                }
            }
        });
        tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText("班级圈");
        tvTitle.getPaint().setFakeBoldText(true); // 加粗

        // With no grade class in the application the screen closes at once, and none of the list
        // setup below runs.
        if (baseApplication.getGradeClass() == null
                || baseApplication.getGradeClass() == null) {
            CommonTools
                    .showShortToast(FriendCircleActivity.this, "亲，您没有管理的班级");
            finish();
            return;
        } else {
            currentGcid = baseApplication.getGradeClass().getGcId();
            if (StringUtils.isEmpty(currentGcid)) {
                CommonTools
                        .showShortToast(FriendCircleActivity.this, "没有班级信息");
                return;
            }
        }

        // Fresh timestamp and page "0", count "10" for the first page; the flag passes true
        // through to the response handler.
        bestTime = dateFormat.format(new Date());
        getHttpResponse(currentGcid, "0", "10", "0", true);

        friendCircleListViewAdapter = new FriendCircleListViewAdapter(
                FriendCircleActivity.this,
                R.layout.activity_friend_circle_listview_item,
                FriendCircleActivity.this, baseApplication, mHandler);
        listView.setAdapter(friendCircleListViewAdapter);

        listView.setXListViewListener(this);
        listView.setPullLoadEnable(true);
        listView.setPullRefreshEnable(true);
        // Image loading keeps running during a normal scroll and pauses only during a fling.
        listView.setOnScrollListener(new PauseOnScrollListener(ImageLoader
                .getInstance(), false, true));
        // Any press or move on the list hides the choice panel. Returning false leaves the touch
        // to the list, so scrolling and item clicks still work.
        listView.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View arg0, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    layAddChoice.setVisibility(View.GONE);

                } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    layAddChoice.setVisibility(View.GONE);

                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                }

                return false;
            }
        });

    }

    /**
     * obj must be the list of post maps from the query response. Each map must carry non-null
     * circle_exchangecomment and circle_resource lists and a Long exchange_sendtime, because they
     * are read without checks. Built entities are added to the adapter; the caller then calls
     * notifyDataSetChanged.
     */
    public void initXListData(Object obj) {
        List<Map<String, Object>> datas = (List<Map<String, Object>>) obj;
        List<FriendCircleEntity> lsInitFriendCircleEntity = new ArrayList<FriendCircleEntity>();
        for (int i = 0; i < datas.size(); i++) {
            FriendCircleEntity friendCircleEntity = new FriendCircleEntity();
            String exchangeId = (String) datas.get(i).get("exchange_id");
            friendCircleEntity.setExchangeId(exchangeId);
            if (!StringUtils.isEmpty((String) datas.get(i).get(
                    "exchange_imghead"))) {
                friendCircleEntity.setHeadUrl((String) datas.get(i).get(
                        "exchange_imghead"));
            }
            friendCircleEntity.setName((String) datas.get(i).get(
                    "exchange_nickname"));
            friendCircleEntity.setChildname((String) datas.get(i).get(
                    "sender_exp"));
            friendCircleEntity.setSender((String) datas.get(i).get(
                    "exchange_sender"));
            friendCircleEntity.setType((String) datas.get(i).get(
                    "exchange_sendtype"));
            friendCircleEntity.setContent((String) datas.get(i).get(
                    "exchange_content"));

            // The send time arrives as epoch milliseconds in a Long and is unboxed into a Date.
            friendCircleEntity.setDate(new Date((Long) datas.get(i).get(
                    "exchange_sendtime")));

            friendCircleEntity.setExchangeId((String) datas.get(i).get(
                    "exchange_id"));
            friendCircleEntity.setMyself((Boolean) datas.get(i).get(
                    "exchange_isMyself"));
            // Starts as not liked; only a like entry from the current user sets it true below.
            friendCircleEntity.setAgree(false);
            // Stays null when a post has no comment entries, so such posts get a null like list
            // rather than an empty one.
            List<String> agreeShow = null;
            List<Map<String, Object>> lsComentOrResouce = (List<Map<String, Object>>) datas
                    .get(i).get("circle_exchangecomment");
            if (lsComentOrResouce.size() != 0) {
                List<FriendCircleCommentEntity> comments = new ArrayList<FriendCircleCommentEntity>();
                agreeShow = new ArrayList<String>();
                for (int j = 0; j < lsComentOrResouce.size(); j++) {
                    // Entries whose content equals the fixed like marker are likes, not comments.
                    // The value is compared with equals, so every entry must have this key.
                    if (lsComentOrResouce.get(j).get(
                            "exchange_comment_content").equals("点赞")) {
                        if (lsComentOrResouce
                                .get(j)
                                .get("exchange_comment_sender_nickname")
                                .equals("0")) {
                            // A sender nickname of "0" denotes the current user. It is shown with
                            // the locally stored nickname and marks the post as liked by the user.
                            agreeShow.add(baseApplication.getUserNickName());
                            friendCircleEntity.setAgree(true);
                        } else {
                            agreeShow
                                    .add((String) lsComentOrResouce
                                            .get(j)
                                            .get("exchange_comment_sender_nickname"));
                        }
                    } else {
                        FriendCircleCommentEntity commentEntity = new FriendCircleCommentEntity();
                        commentEntity.setId((String) lsComentOrResouce.get(j)
                                .get("exchange_comment_id"));
                        commentEntity.setContext((String) lsComentOrResouce
                                .get(j).get("exchange_comment_content"));
                        commentEntity
                                .setSendername((String) lsComentOrResouce.get(j)
                                        .get("exchange_comment_sendername"));
                        commentEntity.setSendtime(new Date(
                                (Long) lsComentOrResouce.get(j).get(
                                        "exchange_comment_sendtime")));
                        commentEntity.setExchangeid((String) lsComentOrResouce
                                .get(j).get("exchange_id"));
                        commentEntity
                                .setSender((String) lsComentOrResouce.get(j)
                                        .get("exchange_comment_sender"));
                        commentEntity
                                .setReceiver((String) lsComentOrResouce.get(j)
                                        .get("exchange_comment_receiver"));
                        commentEntity
                                .setReceivername((String) lsComentOrResouce
                                        .get(j).get(
                                                "exchange_comment_receivername"));
                        commentEntity
                                .setType((String) lsComentOrResouce.get(j).get(
                                        "exchange_comment_type"));
                        comments.add(commentEntity);
                    }

                }
                // The comment list is set only when at least one entry was a real comment; a post
                // with likes only keeps the entity's default.
                if (comments.size() > 0) {
                    friendCircleEntity.setListComment(comments);
                }
            }
            // Resources are sorted by the text after the last dot. For "a/b.mp3" the split gives
            // "mp3", so it is audio; "mp4" is video; anything else, including a name with no dot,
            // whose whole string is the last element, is an image.
            List<Map<String, String>> lsResouce = (List<Map<String, String>>) datas
                    .get(i).get("circle_resource");
            if (lsResouce.size() != 0) {
                ArrayList<String> urls = new ArrayList<String>();
                List<HashMap<String, String>> audioList = new ArrayList<HashMap<String, String>>();
                for (int n = 0; n < lsResouce.size(); n++) {
                    String resPathString_ = (String) lsResouce.get(n).get(
                            "resouce_url");
                    if (!StringUtils.isEmpty(resPathString_)) {
                        String resPathSplit_[] = resPathString_.split("[.]");
                        if(resPathSplit_[resPathSplit_.length - 1].equals("mp3")) {
                        	HashMap<String, String> mapItemAudio = new HashMap<String, String>();
                        	// Audio and image paths take the DOWNLOAD_IMG prefix, while video and
                        	// its poster take DOWNLOAD_VIDEO.
                        	mapItemAudio.put("audioPath", PssUrlConstants.DOWNLOAD_IMG + lsResouce.get(n).get("resouce_url"));
                            audioList.add(mapItemAudio);
                        } else if(resPathSplit_[resPathSplit_.length - 1].equals("mp4")) {
                        	// Only one video is kept per post; a later mp4 entry overwrites an
                        	// earlier one.
                        	friendCircleEntity.setVideoUrl(Constants.DOWNLOAD_VIDEO + (String) lsResouce.get(n).get("resouce_url"));
                        	if(!StringUtils.isEmpty((String) lsResouce.get(n).get("resouce_img"))) {
                        		friendCircleEntity.setIndexVideo(Constants.DOWNLOAD_VIDEO + (String) lsResouce.get(n).get("resouce_img"));
                            }
                        } else {
                        	urls.add(PssUrlConstants.DOWNLOAD_IMG
                        			+ (String) lsResouce.get(n).get("resouce_url"));
                        }
                    }
                }
                // No images means null rather than an empty list.
                if (urls.size() != 0) {
                    friendCircleEntity.setImageUrls(urls);
                } else {
                    friendCircleEntity.setImageUrls(null);
                }
                if(audioList.size() != 0) {
                	friendCircleEntity.setAudios(audioList);
                }
            }
            friendCircleEntity.setAgreeShow(agreeShow);
            friendCircleListViewAdapter.addModel(friendCircleEntity);
            lsInitFriendCircleEntity.add(friendCircleEntity);
        }
    }

    @Override
    public void onRefresh() {
        Log.d("xlistview", "onrefresh");
        if (refustOrMore) {
            onLoad();
        } else {
            refustOrMore = true;
            refreshListViewInBackground();
        }
    }

    @UiThread
    void refreshListViewInBackground() {
        friendCircleListViewAdapter.clear();
        page = 0;
        bestTime = dateFormat.format(new Date());
        getHttpResponse(currentGcid, "0", "10", "0", true);
    }

    @Override
    public void onLoadMore() {
        Log.d("ItemClick", "onloadmore");
        loadMoreInBackground();
    }

    @UiThread
    void loadMoreInBackground() {
        getHttpResponse(currentGcid, page + "", "10", bestTime, true);
    }

    /**
     * Stops both the header and footer animations and sets the refresh-time label to a fixed
     * string; every result and failure path calls it.
     */
    private void onLoad() {
        listView.stopRefresh();
        listView.stopLoadMore();
        listView.setRefreshTime("刚刚");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == INTENT_ADD_FRINEDCIRCLEINFO
                && RESULT_OK == resultCode) {
            // 数据刷新
            layAddChoice.setVisibility(View.GONE);
            // INVISIBLE keeps the button's space but hides it for the length of the upload. The
            // "-.-MB\-.-MB" placeholder keeps the backslash form that handler case 6 splits.
            layNewmail.setVisibility(View.INVISIBLE);
            layLoading.setVisibility(View.VISIBLE);
            pbLoading.setProgress(0);
            tvSpeed.setText("-.-" + "MB" + "\\" +"-.-" + "MB");
            try {

                sayContent = "";
                ArrayList<String> selectPathImg = data.getExtras()
                        .getStringArrayList("imgFiles");
                ArrayList<String> selectPathAudio = data.getExtras()
                        .getStringArrayList("audioFiles");
                ArrayList<String> videoPathAudio = data.getExtras()
						.getStringArrayList("videoFiles");
                //保存多媒体文件列表
                ArrayList<String> resLists = new ArrayList<String>();
                if(selectPathImg != null) {
                	resLists.addAll(selectPathImg);
                }
                if(selectPathAudio != null) {
                	resLists.addAll(selectPathAudio);
                }
                if(videoPathAudio != null) {
                	resLists.addAll(videoPathAudio);
                }
                sayContent = data.getExtras().getString("content");
                // The post is shown at the top from local files before the upload begins.
                setFriendCircleInfoToTop(sayContent, selectPathImg,
                        selectPathAudio, videoPathAudio);
                HashMap<String, Object> dataMap = new HashMap<String, Object>();
                dataMap.put("s_id", BaseApplication.getSessionId());
                dataMap.put("gc_id", currentGcid);
                dataMap.put("content", sayContent);
                // A new cached thread pool is made for each upload. The task receives mHandler for
                // its progress and result messages.
                post = new FriendCircleMultiPost(resLists, dataMap, mHandler);
                post.executeOnExecutor(Executors.newCachedThreadPool());

            } catch (Exception e) {
                layAddChoice.setVisibility(View.GONE);
				layNewmail.setVisibility(View.VISIBLE);
				layLoading.setVisibility(View.GONE);
                CommonTools.showShortToast(this, "发布说说失败，请检查网络");
            }
        }
    }

    /**
     * startpage "0" makes a success a full replacement (code 1), and any other value makes it an
     * append (code 2). The page counter moves only on success.
     */
    public void getHttpResponse(final String gcId, final String startpage,
            String count, String date, boolean flag) {
        RequestParams params = new RequestParams();
        params.add("s_id", BaseApplication.getSessionId());
        params.add("gc_id", gcId);
        params.add("startpage", startpage);
        params.add("count", count);
        params.add("newTime", date);
        GenericResponseHandler responseHandler = new GenericResponseHandler(
                this, new LoadDatahandler() {

                    @Override
                    public void onSuccess(
                            PssGenericResponse data) {
                        Message msg = new Message();
                        if (startpage.equals("0")) {
                            msg.arg1 = MSG_GET_FRIENDCIRCLEINFO;
                        } else {
                            msg.arg1 = MSG_GET_FRIENDCIRCLEINFO_MORE;
                        }
                        msg.obj = data.getConcreteDataObject();
                        mHandler.sendMessage(msg);
                        page++;
                    }

                    @Override
                    public void onFailure(String error, String message) {
                        // A failure message equal to the server's fixed no-results text shows a
                        // reached-the-end toast, and any other shows a generic error. message must
                        // be non-null for the equals call.
                        if (message.equals("未找到要查询的信息。")) {
                            CommonTools
                                    .showShortToast(FriendCircleActivity.this,
                                            "已经加载最多");
                        } else {
                            CommonTools.showShortToast(
                                    FriendCircleActivity.this,
                                    "获取数据失败\n请不要担心，重新进入就可以了");
                        }
                        // Both failure kinds send MORELAST, which stops the list animations and
                        // clears refustOrMore so a later refresh can run.
                        Message msg = new Message();
                        msg.arg1 = MORELAST;
                        mHandler.sendMessage(msg);
                    }

                }, flag);

        HttpClientUtil.asyncPost(PssUrlConstants.QUERY_CIRCLEFRIEDN, params,
                responseHandler);

    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Back closes the screen directly and consumes the key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    public void setFriendCircleInfoToTop(String content,
            List<String> topPath, List<String> audioPath, List<String> videoPathAudio) {
        FriendCircleEntity entity = new FriendCircleEntity();
        entity.setName(baseApplication.getUserNickName());
        entity.setDate(new Date());
        entity.setContent(content);
        if (topPath == null || topPath.size() == 0) {
            entity.setImageUrls(null);
        } else {
            ArrayList<String> lsd = new ArrayList<String>();
            for (String strTopPaTH : topPath) {
                lsd.add("file://" + strTopPaTH);
            }
            entity.setImageUrls(lsd);
        }
        if(videoPathAudio != null && videoPathAudio.size() == 2) {
        	entity.setVideoUrl("file://" + videoPathAudio.get(0));
        	entity.setIndexVideo("file://" + videoPathAudio.get(1));
        }
        if (audioPath == null || audioPath.size() == 0) {

        } else {
            List<HashMap<String, String>> audioList = new ArrayList<HashMap<String, String>>();
            for (String audioString : audioPath) {
                HashMap<String, String> audioMap = new HashMap<String, String>();
                audioMap.put("audioPath", audioString);
                audioList.add(audioMap);
            }
            entity.setAudios(audioList);
        }

        if (!StringUtils.isEmpty(baseApplication.getUserHeadImg())) {
            entity.setHeadUrl(baseApplication.getUserHeadImg());
        } else {
            entity.setHeadUrl(null);
        }
        // Marks the item as new and local, and it is added through the adapter's two-argument
        // addModel.
        entity.setNewInfoAndNotSave(true);
        friendCircleListViewAdapter.addModel(entity, true);
        friendCircleListViewAdapter.notifyDataSetChanged();
    }

    public void onBackBtn(View v) {
        finish();
    }

    /**
     * Valid from initViews until onDestroy recycles the bitmap and sets the field to null.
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
		// Frees the three decoded bitmaps and drops the references after the base teardown.
		voiceBitmap.recycle();
		voiceBitmap = null;
		voiceBitmap1.recycle();
		voiceBitmap1 = null;
		voiceBitmap2.recycle();
		voiceBitmap2 = null;
	}
    
    /**
     * Divides by 1024 at each step and uses the first unit whose value is below 1024, rounded
     * half-up to two places through BigDecimal. For example, 1572864 gives 1536 KB and 1.5 MB, so
     * it returns "1.50MB". Below 1024 bytes the raw double is used, so 500 gives "500.0Byte(s)".
     */
    public String getFormatSize(double fileLenth) {
		double kiloByte = fileLenth / 1024;
		String fileSizeString = null;
		if (kiloByte < 1) {
			fileSizeString = fileLenth + "Byte(s)";
		} else {
			double megaByte = kiloByte / 1024;
			if (megaByte < 1) {
				BigDecimal result1 = new BigDecimal(Double.toString(kiloByte));
				fileSizeString = result1.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "KB";
			}
			else {
				double gigaByte = megaByte / 1024;
				if (gigaByte < 1) {
					BigDecimal result2 = new BigDecimal(Double.toString(megaByte));
					fileSizeString = result2.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "MB";
				} else {
					double teraBytes = gigaByte / 1024;
					if (teraBytes < 1) {
						BigDecimal result3 = new BigDecimal(Double.toString(gigaByte));
						fileSizeString = result3.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "GB";
					} else {
						// The terabyte branch builds the BigDecimal from the double itself, not
						// from its string form, before rounding to two places.
						BigDecimal result4 = new BigDecimal(teraBytes);
						fileSizeString = result4.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "TB";
					}
				}
			}
		}
		return fileSizeString;
	}
    
}
