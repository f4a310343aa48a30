/*
 * Shows one friend-circle post in full and lets the user like it, comment on it, share it, delete
 * it, and play its audio or video. The post comes either as a serialized entity in the launching
 * intent or, when only an exchange id is given, from an async request. In the second case
 * initFrindcircleInfo turns the raw map into an entity on the main thread via mHandler.
 * initChildView binds the entity to the views and wires the click listeners. onClick then changes
 * the shared friendCircleEntity locally before posting likes and comments to the server, while
 * audio playback pairs one MediaPlayer with an AnimationThread that cycles the speaker icon.
 */
package com.valritia.productions.gardenworld.maas.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.valritia.productions.gardenworld.maas.BaseApplication;
import com.valritia.productions.gardenworld.maas.R;
import com.valritia.productions.gardenworld.maas.common.CommonEnumConstants;
import com.valritia.productions.gardenworld.maas.common.GenericResponseHandler;
import com.valritia.productions.gardenworld.maas.common.HttpClientUtil;
import com.valritia.productions.gardenworld.maas.common.LoadDatahandler;
import com.valritia.productions.gardenworld.maas.common.MessageDialog;
import com.valritia.productions.gardenworld.maas.common.io.PssGenericResponse;
import com.valritia.productions.gardenworld.maas.config.Constants;
import com.valritia.productions.gardenworld.maas.config.PssUrlConstants;
import com.valritia.productions.gardenworld.maas.entity.FriendCircleCommentEntity;
import com.valritia.productions.gardenworld.maas.entity.FriendCircleEntity;
import com.valritia.productions.gardenworld.maas.image.ImageTool;
import com.valritia.productions.gardenworld.maas.ui.adapter.FriendCircleImgsAdapter;
import com.valritia.productions.gardenworld.maas.ui.adapter.UnlsFriendCircleCommentAdapter;
import com.valritia.productions.gardenworld.maas.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maas.ui.exo.PlayerActivity;
import com.valritia.productions.gardenworld.maas.ui.view.UnSlideGridView;
import com.valritia.productions.gardenworld.maas.ui.view.UnSlideListView;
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
import java.util.Map;

/**
 * 圈子页面 详情
 */
public class FriendCircleItemActivity extends BaseActivity implements View.OnClickListener {
    /**
     * 多图控件
     */
    private UnSlideGridView gvMuchimg;
    /**
     * 单张图
     */
    private ImageView imgSingle;
    /**
     * 点赞图标
     */
    private ImageView ivAgree;
    /**
     * Avatar is loaded through Glide with GlideCircleTransform, so it is drawn as a circle over
     * the default head placeholder.
     */
    private ImageView imgHead;
    /**
     * Visible and clickable only when the post belongs to the current user; tapping it opens a
     * delete confirmation.
     */
    private ImageView imgDelete;
    /**
     * 点赞
     */
    private LinearLayout layAgree;
    /**
     * 分享
     */
    private LinearLayout layShare;
    /**
     * 评论
     */
    private LinearLayout layComment;
    /**
     * 点赞显示标志
     */
    private ImageView ivAgreeShow;
    /**
     * 点赞人员名称
     */
    private TextView tvAgreeShow;
    /**
     * 评论列表
     */
    private UnSlideListView lsComments;
    /**
     * 分隔线
     */
    private LinearLayout layLine;
    /**
     * 音频
     */
    private LinearLayout layAudio;

    /**
     * 显示视频的layout
     */
    private FrameLayout fraVideo;

    /**
     * 视频图片
     */
    private ImageView ivVideoBg;


    //输入框及按钮
    private LinearLayout layInput;
    /**
     * Starts hidden inside layInput; layComment reveals it, and send or cancel clear it and hide
     * layInput again.
     */
    private EditText etComment;
    private Button btnSendComment;
    private Button btnCancle;

    private TextView tvName;
    private TextView tvChildname;
    private TextView tvDate;
    private TextView tvContent;
    private TextView tvTitle;
    /**
     * Speaker icon that the animation handler swaps among three drawables while audio plays;
     * stopAudio puts back the resting drawable.
     */
    private ImageView imgAudio;

    /**
     * Created only when the post has two or more images, so it stays null for posts with zero or
     * one image.
     */
    private FriendCircleImgsAdapter adapter;
    /**
     * The post being shown, set either from the intent or from mHandler after a fetch. onClick
     * changes it in place, for example by adding a liker or a comment, and every render method
     * reads it.
     */
    private FriendCircleEntity friendCircleEntity;

    /**
     * Static, so it is shared by every instance of this activity. True means idle, so the next tap
     * on the audio row starts playback; false means playing, so the next tap stops it.
     */
    private static boolean audioPlayingLock = true;
    /**
     * Frame number from 1 to 3 that AnimationThread sends and then increments; the animation
     * handler sets it back to 1 after showing frame 3.
     */
    private int counting;
    /**
     * Non-null only between startAudio and stopAudio; stopAudio releases it and sets it back to
     * null.
     */
    private MediaPlayer mediaPlayer;

    //线程
    private AnimationThread animationThread = null;


    /**
     * Hands the layout resource for this screen to BaseActivity.
     */
    public FriendCircleItemActivity() {
        super(R.layout.activity_friendcircle_item);
    }

    /**
     * findViewById must run first, because initView and initChildView use the view fields it
     * fills.
     */
    @Override
    protected void initViews() {
        findViewById();
        initView();
    }

    @Override
    protected void initEvents() {

    }

    /**
     * Caches every view reference; later methods assume these are non-null, so a new view must be
     * looked up here before it is used.
     */
    protected void findViewById() {
        gvMuchimg = (UnSlideGridView) findViewById(R.id.gvMuchimg);
        imgSingle = (ImageView) findViewById(R.id.imgSingle);
        imgHead = (ImageView) findViewById(R.id.imgHead);
        imgDelete=(ImageView)findViewById(R.id.imgDelete);
        tvName = (TextView) findViewById(R.id.tvName);
        tvChildname = (TextView) findViewById(R.id.tvChildname);
        tvDate = (TextView) findViewById(R.id.tvDate);
        tvContent = (TextView) findViewById(R.id.tvContent);
        ivAgree = (ImageView) findViewById(R.id.ivAgree);
        layAgree = (LinearLayout) findViewById(R.id.layAgree);
        layShare = (LinearLayout) findViewById(R.id.layShare);
        layComment = (LinearLayout) findViewById(R.id.layComment);
        ivAgreeShow = (ImageView) findViewById(R.id.ivAgreeShow);
        tvAgreeShow = (TextView) findViewById(R.id.tvAgreeShow);
        lsComments = (UnSlideListView) findViewById(R.id.lsComments);
        layLine = (LinearLayout) findViewById(R.id.layLine);
        layAudio = (LinearLayout) findViewById(R.id.layAudio);
        fraVideo = (FrameLayout) findViewById(R.id.fraVideo);
        ivVideoBg = (ImageView) findViewById(R.id.ivVideoBg);
        layInput = (LinearLayout) findViewById(R.id.layInput);
        etComment = (EditText) findViewById(R.id.etComment);
        btnSendComment = (Button) findViewById(R.id.btnSendComment);
        imgAudio = (ImageView) findViewById(R.id.imgAudio);
        tvTitle = (TextView) findViewById(R.id.tvTitle);

        btnCancle=(Button)findViewById(R.id.btnCancle);
    }

    /**
     * Two entry modes: a ready-made entity under the "friendCircleEntity" extra is bound at once.
     * Otherwise the post is fetched by its exchange_id, and until the response arrives
     * friendCircleEntity stays null and no click listeners are set.
     */
    protected void initView() {
        tvTitle.setText("详细");
        if (getIntent().hasExtra("friendCircleEntity")) {
            friendCircleEntity = (FriendCircleEntity) getIntent().getSerializableExtra("friendCircleEntity");
            initChildView();
        } else {
            // The views are filled later, from mHandler case 2, once requestGetFriendCircleinfo
            // gets a response.
            String exchangeid = getIntent().getStringExtra("exchange_id");
            requestGetFriendCircleinfo(exchangeid);
        }

    }

    /**
     * 初始化视图
     */
    private void initChildView() {

        // Only the author of a post gets the delete icon and its listener.
        if(friendCircleEntity.isMyself()){
            imgDelete.setVisibility(View.VISIBLE);
            imgDelete.setOnClickListener(this);
        }else{
            imgDelete.setVisibility(View.GONE);
        }
        // 标志分享是否显示
        boolean isShare = true;
        // 没有内容和图片不现实分享
        if (StringUtils.isEmpty(friendCircleEntity.getContent())
                && (friendCircleEntity.getImageUrls() == null
                || friendCircleEntity.getImageUrls().size() == 0)) {
            // Sharing needs text or at least one image. For example, a post with only audio and
            // empty content gets no share listener, and a video post also turns sharing off
            // further down.
            isShare = false;
        }
        // 如果有音频则显示音频
        if (friendCircleEntity.getAudios() != null
                && friendCircleEntity.getAudios().size() > 0) {
            // The row is shown for one or more audios, but a tap plays only the first entry in the
            // list.
            layAudio.setVisibility(View.VISIBLE);
        } else {
            layAudio.setVisibility(View.GONE);
        }
        // 圆形图片
        Glide.with(this).load(PssUrlConstants.DOWNLOAD_IMG + friendCircleEntity.getHeadUrl()).centerCrop()
                .transform(new GlideCircleTransform(this)).placeholder(R.drawable.defult_head).crossFade()
                .into(imgHead);
        // Both image views are hidden first, so a post with a null image list shows neither. An
        // exception here is swallowed, and the layout stays as it was when it was thrown.
        try {
            imgSingle.setVisibility(View.GONE);
            gvMuchimg.setVisibility(View.GONE);
            // 图片只有1张显示
            if (friendCircleEntity.getImageUrls() != null) {

                if (friendCircleEntity.getImageUrls().size() == 1) {
                    imgSingle.setVisibility(View.VISIBLE);
                    gvMuchimg.setVisibility(View.GONE);
                    // 设置imgSingle显示的位置
                    LinearLayout.LayoutParams paramsImgSingle = new LinearLayout.LayoutParams(mScreenWidth / 2, mScreenWidth / 2);
                    // The single image sits in a square box half the screen wide with 5px margins;
                    // for example, a 1080px-wide screen gives a 540x540 box.
                    paramsImgSingle.leftMargin = 5;
                    paramsImgSingle.rightMargin = 5;
                    paramsImgSingle.topMargin = 5;
                    paramsImgSingle.bottomMargin = 5;
                    imgSingle.setLayoutParams(paramsImgSingle);
                    // OneBitmapSizeTransform resizes the bitmap by its aspect ratio, while the
                    // grey colour stands in during loading.
                    Glide.with(this).load(friendCircleEntity.getImageUrls().get(0)).centerCrop().transform(new
                            OneBitmapSizeTransform(this))
                            .placeholder(R.color.gainsboro).crossFade().into(imgSingle);
                }
                // 图片不少于2张显示
                if (friendCircleEntity.getImageUrls().size() >= 2) {
                    imgSingle.setVisibility(View.GONE);
                    gvMuchimg.setVisibility(View.VISIBLE);
                    // The grid shows every URL in the list through FriendCircleImgsAdapter; a new
                    // adapter is made on each bind.
                    adapter = new FriendCircleImgsAdapter(friendCircleEntity.getImageUrls(), this);
                    gvMuchimg.setAdapter(adapter);
                }
            }
        } catch (Exception e) {
        }
        tvName.setText(friendCircleEntity.getName());
        if (!StringUtils.isEmpty(friendCircleEntity.getChildname())) {
            tvChildname.setVisibility(View.VISIBLE);
            // When a child name exists, it is shown in parentheses with the parent suffix;
            // otherwise the label is hidden.
            tvChildname.setText("(" + friendCircleEntity.getChildname() + "的家长)");
        } else {
            tvChildname.setVisibility(View.GONE);
        }
        // The post date is rendered in the app's CHINA_TIME format through DateFormatUtil.
        tvDate.setText(DateFormatUtil.formatDate(friendCircleEntity.getDate(), CommonEnumConstants.DateFormatEnum.CHINA_TIME));
        tvContent.setText(friendCircleEntity.getContent());

        //是否点赞
        if (friendCircleEntity.isAgree()) {
            // An already-liked post shows the filled icon, and its listener is removed so the
            // layout cannot send a second like.
            ivAgree.setImageResource(R.drawable.fc_praise);
            layAgree.setOnClickListener(null);
        } else {
            layAgree.setOnClickListener(this);
            ivAgree.setImageResource(R.drawable.fc_unpraise);
        }

        layAgree.setFocusable(false);
        // setAgree and setContent render the liker names and the comment list from the entity;
        // onClick calls them again after local changes.
        setAgree();
        setContent();
        layComment.setOnClickListener(this);
        layComment.setFocusable(false);
        imgSingle.setOnClickListener(this);
        layAudio.setOnClickListener(this);
        // Any video URL turns sharing off, whatever text or images the post has.
        if (!StringUtils.isEmpty(friendCircleEntity.getVideoUrl())) {
            isShare = false;
            fraVideo.setVisibility(View.VISIBLE);
            // A cover value of "0" is treated the same as no cover, so ivVideoBg keeps its image
            // from the layout.
            if (!StringUtils.isEmpty(friendCircleEntity.getIndexVideo()) && !friendCircleEntity.getIndexVideo()
                    .equals("0")) {
                Glide.with(this).load(friendCircleEntity.getIndexVideo()).centerCrop().placeholder(R.color.gainsboro)
                        .crossFade().into(ivVideoBg);
            }
            // Tapping the video frame opens PlayerActivity (see the fraVideo case in onClick).
            fraVideo.setOnClickListener(this);
        } else {
            fraVideo.setVisibility(View.GONE);
        }

        //分享是否显示
        if (isShare) {
            // Removing the listener when sharing is not allowed makes the share row do nothing.
            layShare.setOnClickListener(this);
        } else {
            layShare.setOnClickListener(null);
        }

        // Send and cancel are wired on every bind, so both keep working after the entity is
        // refreshed.
        btnSendComment.setOnClickListener(this);
        btnCancle.setOnClickListener(this);
    }


    /**
     * Dispatches on the id of the tapped view; each case uses friendCircleEntity, which is only
     * non-null once initChildView has run.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layAgree:// 点击赞教育圈内容
                // Likes need a network, because the like is sent to the server right after the
                // local update.
                if (!NetworkUtils.isNetworkAvailable(BaseApplication.getInstance())) {
                    CommonTools.showShortToast(FriendCircleItemActivity.this, "请检查网络连接");
                } else {
                    // The entity's liker list is reused when it has names; otherwise a new empty
                    // list is made so the current user can be appended.
                    List<String> agreeShow = friendCircleEntity.getAgreeShow();
                    if (agreeShow != null && agreeShow.size() > 0) {
                    } else {
                        agreeShow = new ArrayList<String>();
                    }
                    if (friendCircleEntity.isAgree()) {
                        CommonTools.showShortToast(FriendCircleItemActivity.this, "已点赞");
                    } else {
                        // The entity and the icon switch to liked before the request is sent.
                        // onFailure in requestComment only shows a toast, so the local state stays
                        // liked.
                        friendCircleEntity.setAgree(true);
                        agreeShow.add(baseApplication.getUserNickName());
                        ivAgree.setImageResource(R.drawable.fc_praise);
                        friendCircleEntity.setAgreeShow(agreeShow);
                        try {
                            setAgree();
                            // The receiver label is empty unless the post has a child name; for
                            // example, name "Lin" with child "Yu" gives "Lin(Yu的家长)".
                            String receivername = "";
                            if (!StringUtils.isEmpty(friendCircleEntity.getChildname())) {
                                receivername = friendCircleEntity.getName() + "(" + friendCircleEntity.getChildname() + "的家长)";
                            }
                            // A like is posted as a comment whose content is the like keyword.
                            // initFrindcircleInfo later uses that same keyword to sort likes apart
                            // from real comments.
                            requestComment("点赞", friendCircleEntity.getExchangeId(), receivername,
                                    friendCircleEntity.getSender());
                            ivAgree.setOnClickListener(null);
                        } catch (NullPointerException e) {

                        }
                    }
                }
                break;
            case R.id.layComment:
                // toggleSoftInput opens the keyboard when it is hidden; the send case toggles it
                // again to close it.
                InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                layInput.setVisibility(View.VISIBLE);
                String nikename = friendCircleEntity.getName();
                // The hint addresses the post author, because comments from this box always go to
                // the post's sender.
                etComment.setHint("@" + nikename);
                btnSendComment.setOnClickListener(this); // a reply's row may have pointed it at the comment adapter
                break;
            case R.id.btnSendComment:
                // Builds a comment locally, shows it at once, and then posts the same text to the
                // server.
                List<FriendCircleCommentEntity> commentsList = friendCircleEntity.getListComment();
                String commentString = etComment.getEditableText().toString();
                // Input that is empty or only whitespace is rejected with a toast, and nothing is
                // added or sent.
                if (StringUtils.isEmpty(commentString.trim())) {
                    CommonTools.showShortToast(FriendCircleItemActivity.this, "请输入内容");
                    return;
                }
                if (commentsList != null && commentsList.size() > 0) {
                } else {
                    commentsList = new ArrayList<FriendCircleCommentEntity>();
                }
                // Local comment from the current account to the post's sender, with sender type 1
                // and type "1". It has no id, because the server assigns none here.
                FriendCircleCommentEntity comment = new FriendCircleCommentEntity();
                comment.setContext(commentString);
                comment.setExchangeid(friendCircleEntity.getExchangeId());
                comment.setSendertype(1);
                comment.setSender(baseApplication.getAccountId());
                comment.setSendername(baseApplication.getUserNickName());
                comment.setReceiver(friendCircleEntity.getSender());
                comment.setType("1");
                String receivername = "";
                if (!StringUtils.isEmpty(friendCircleEntity.getChildname())) {
                    receivername = friendCircleEntity.getName() + "(" + friendCircleEntity.getChildname() + "的家长)";
                }
                comment.setReceivername(receivername);
                // Appending to the entity's list and then calling setContent rebuilds the comment
                // adapter, so the new comment appears before the request completes.
                commentsList.add(comment);
                friendCircleEntity.setListComment(commentsList);
                // 刷新评论列表
                setContent();
                // The field is cleared after commentString has been read, so the text sent to
                // requestComment is not affected.
                etComment.setText("");

                layInput.setVisibility(View.GONE);
                InputMethodManager sendImm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                sendImm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                // 关闭软键盘，开启方法相同，这个方法是切换开启与关闭状态的
                //将评论发送给网络
                requestComment(commentString, friendCircleEntity.getExchangeId(), comment.getReceivername(), comment
                        .getReceiver());

                break;
            case R.id.btnCancle:
                // Unlike the send path, which toggles the keyboard, cancel forces it hidden
                // whatever its state.
                etComment.setText("");

                layInput.setVisibility(View.GONE);
                InputMethodManager cancelImm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                cancelImm.hideSoftInputFromWindow(v.getWindowToken(), 0); //强制隐藏键盘
                break;
            case R.id.imgSingle:
                // Opens the image viewer at index 0 and passes "savetag"; whichever value
                // isNewInfoAndNotSave returns, every image URL is copied into lsUrl.
                Intent intent = new Intent(FriendCircleItemActivity.this, ShowImageViewOne.class);
                intent.putExtra("index", 0);
                intent.putExtra("savetag", "savetag");
                Bundle bundle = new Bundle();
                ArrayList<String> lsUrl = new ArrayList<String>();
                try {
                    if (friendCircleEntity.isNewInfoAndNotSave()) {
                        for (int i = 0; i < friendCircleEntity.getImageUrls().size(); i++) {
                            lsUrl.add(friendCircleEntity.getImageUrls().get(i));
                        }
                        bundle.putStringArrayList("lsUrl", lsUrl);
                    } else {
                        for (int i = 0; i < friendCircleEntity.getImageUrls().size(); i++) {
                            lsUrl.add(friendCircleEntity.getImageUrls().get(i));
                        }
                        bundle.putStringArrayList("lsUrl", lsUrl);
                    }
                    intent.putExtras(bundle);
                    startActivity(intent);
                } catch (IndexOutOfBoundsException e) {
                    CommonTools.showShortToast(FriendCircleItemActivity.this, "图片加载错误001，请刷新");
                } catch (java.lang.NullPointerException e) {
                    CommonTools.showShortToast(FriendCircleItemActivity.this, "图片加载错误002，请刷新");
                }
                break;
            case R.id.imgDelete:
                // Deletion waits for confirmation. The confirm button sends the delete request and
                // dismisses the shared MessageDialog.dialogDel if it is still showing.
                MessageDialog.confirmDialog(FriendCircleItemActivity.this, "删除确认", "确认删除这条说说吗？", new
                        View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                requestDelCircleinfo(friendCircleEntity.getExchangeId());
                                if (MessageDialog.dialogDel.isShowing()) {

                                    MessageDialog.dialogDel.dismiss();
                                }

                            }
                        });
                break;
            case R.id.layAudio:
                // Index 0: only the first audio's "audioPath" is played.
                int i = 0;
                // 判断是否播放状态
                if (audioPlayingLock) {
                    // isNewInfoAndNotSave selects startAudio's local-file branch; otherwise the
                    // path is streamed from the network.
                    startAudio((String) friendCircleEntity.getAudios().get(i).get("audioPath"), friendCircleEntity
                            .isNewInfoAndNotSave());
                } else {
                    stopAudio();
                }
                break;
            case R.id.layShare:
                if (!NetworkUtils.isNetworkAvailable(BaseApplication.getInstance())) {
                    Message msg = new Message();
                    msg.arg1 = 6;
                    mHandler.sendMessage(msg);
                } else {
                    // Shares through the OnekeyShare UI. Both the title link and the URL are the
                    // share_baseurl resource plus the exchangelistbyidimpl path and this post's
                    // exchange id.
                    ShareSDK.initSDK(this);
                    OnekeyShare oks = new OnekeyShare();
                    oks.setNotification(R.drawable.push_24, getString(R.string.app_name));
                    // title标题
                    oks.setTitle(getResources().getString(R.string.app_name_info));
                    // titleUrl是标题的网络链接
                    oks.setTitleUrl(BaseApplication.getInstance().getString(R.string.share_baseurl)
                            + "rest/circle/query/exchangelistbyidimpl?id=" + friendCircleEntity.getExchangeId());
                    // 分享链接
                    oks.setUrl(BaseApplication.getInstance().getString(R.string.share_baseurl) + "rest/circle/query/exchangelistbyidimpl?id=" + friendCircleEntity
                            .getExchangeId());
                    // text是分享文本
                    oks.setText(StringUtils.isEmpty(friendCircleEntity.getContent()) ? "www.app-share.example" : friendCircleEntity
                            .getContent());
                    // The first post image is the share image; a post without images uses the
                    // default share image from string resources.
                    if (friendCircleEntity.getImageUrls() != null && friendCircleEntity.getImageUrls().size() != 0) {
                        oks.setImageUrl(friendCircleEntity.getImageUrls().get(0));
                    } else {
                        oks.setImageUrl(BaseApplication.getInstance().getString(R.string.share_defult_title_img));
                    }
                    // 启动分享GUI
                    oks.show(FriendCircleItemActivity.this);
                }
                break;
            case R.id.fraVideo:
                // Plays the video in PlayerActivity, passing the URL as the intent data, the "mp4"
                // extension extra and a VIEW-style action string.
                Intent inetnt = PlayerActivity.newIntent(FriendCircleItemActivity.this).setData(Uri.parse
                        (friendCircleEntity.getVideoUrl())).putExtra("extension", "mp4").setAction
                        ("com.google.android.exoplayer.demo.action.VIEW");
                startActivity(inetnt);
                break;
            default:
                break;
        }
    }

    /**
     * 设置点赞
     */
    public void setAgree() {
        //点赞内容
        if (friendCircleEntity.getAgreeShow() != null && friendCircleEntity.getAgreeShow().size() > 0) {
            // Shows the like icon and the names only when at least one liker exists; otherwise
            // both are hidden.
            ivAgreeShow.setVisibility(View.VISIBLE);
            tvAgreeShow.setVisibility(View.VISIBLE);
            // List.toString gives "[a, b]", and stripping the brackets and turning commas into the
            // list mark keeps the space. For example, [Ann, Bo] becomes "Ann、 Bo".
            String strAgr = friendCircleEntity.getAgreeShow().toString()
                    .replace("[", "").replace("]", "").replaceAll(",", "、");

            tvAgreeShow.setText(strAgr);
        } else {
            ivAgreeShow.setVisibility(View.GONE);
            tvAgreeShow.setVisibility(View.GONE);
        }
    }

    /**
     * 设置评论
     */
    public void setContent() {
        //评论内容
        // 判读是否有评论
        if (friendCircleEntity.getListComment() != null && friendCircleEntity.getListComment().size() > 0) {
            // A new adapter is built on every call with the entity's full comment list, so the
            // list always shows what the entity currently holds.
            lsComments.setVisibility(View.VISIBLE);
            //如果有点赞则有分割线显示
            if (friendCircleEntity.getAgreeShow() != null && friendCircleEntity.getAgreeShow().size() > 0) {
                // The separator is shown only when the post has both comments and likes; with
                // comments but no likes, its visibility is left as it was.
                layLine.setVisibility(View.VISIBLE);
            }
            // 评论内容初始化
            lsComments.setAdapter(new UnlsFriendCircleCommentAdapter(FriendCircleItemActivity.this, FriendCircleItemActivity.this, friendCircleEntity
                    .getListComment(), friendCircleEntity, baseApplication.getUserNickName(), BaseApplication
                    .getSessionId(), baseApplication.getAccountId()));
        } else {
            layLine.setVisibility(View.GONE);
            lsComments.setVisibility(View.GONE);
        }
    }

    /**
     * Posts a like or a comment to ADD_CIRCLEFRIEDNASK with the session id, and sends parentId and
     * gc_id as empty strings. Success changes nothing further, because the UI was already updated;
     * failure shows the server's message.
     */
    public void requestComment(String askContent, String exchangeId, String receivername, String receiver) {
        RequestParams params = new RequestParams();
        params.add("s_id", BaseApplication.getSessionId());
        params.add("content", askContent);
        params.add("exchangeId", exchangeId);
        params.add("receivername", receivername);
        params.add("receiver", receiver);
        params.add("parentId", "");
        params.add("gc_id", "");
        GenericResponseHandler responseHandler = new GenericResponseHandler(this, new LoadDatahandler() {
            @Override
            public void onSuccess(PssGenericResponse data) {
            }

            @Override
            public void onFailure(String error, String message) {
                CommonTools.showShortToast(FriendCircleItemActivity.this, message);
            }
        }, false);
        HttpClientUtil.asyncPost(PssUrlConstants.ADD_CIRCLEFRIEDNASK, params, responseHandler);
    }


    /**
     * Runs network results on the main thread: arg1 1 means the delete succeeded, so it shows a
     * toast and closes the screen; arg1 2 carries fetched post data to parse and bind. Any other
     * arg1 is ignored.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.arg1) {
                case 1:
                    CommonTools.showShortToast(FriendCircleItemActivity.this, "删除成功");
                    FriendCircleItemActivity.this.finish();
                    break;
                case 2:
                    if (msg.obj != null) {
                        // For a screen opened by exchange id, this is where the post is first
                        // parsed and bound, and the click listeners get wired.
                        friendCircleEntity = initFrindcircleInfo(msg.obj);
                        initChildView();

                    } else {
                        CommonTools.showShortToast(FriendCircleItemActivity.this, "没有查询到数据！");
                    }
                    break;
            }

        }
    };

    /**
     * 删除圈子信息
     */
    public void requestDelCircleinfo(String exchangeId) {
        // Asks the server to delete the post with this exchange id; only a successful result
        // closes the screen, through mHandler.
        RequestParams params = new RequestParams();
        params.add("s_id", BaseApplication.getSessionId());
        params.add("exchangeId", exchangeId);
        GenericResponseHandler responseHandler = new GenericResponseHandler(FriendCircleItemActivity.this, new
                LoadDatahandler() {
            @Override
            public void onSuccess(PssGenericResponse data) {
                // -1 is the failure sentinel. If the payload is missing or not an Integer, the
                // cast throws, the error is logged, and the failure toast is shown.
                int flag = -1;
                try {
                    flag = (Integer) data.getConcreteDataObject();
                } catch (Exception e) {
                    Log.e("FriendCircleListViewAdapter", e.getMessage());
                }
                // The message is sent in both outcomes; on failure its arg1 is 0, which matches no
                // case in mHandler.
                Message msg = new Message();
                if (flag == -1) {
                    CommonTools.showShortToast(FriendCircleItemActivity.this, "删除失败");
                } else {
                    //删除成功
                    msg.arg1 = 1;
                }
                mHandler.sendMessage(msg);
            }

            @Override
            public void onFailure(String error, String message) {
                CommonTools.showShortToast(FriendCircleItemActivity.this, "删除失败");
            }
        }, false);
        HttpClientUtil.asyncPost(PssUrlConstants.DEL_CIRCLEINFO, params, responseHandler);
    }

    /**
     * 通过交流的id获取圈子消息
     */
    public void requestGetFriendCircleinfo(String exchangeid) {
        // Fetches one post by exchange id. The raw payload is passed unparsed to mHandler case 2,
        // which shows a "no data" toast when it is null.
        RequestParams params = new RequestParams();
        params.add("s_id", BaseApplication.getSessionId());
        params.add("exchange_id", exchangeid);
        GenericResponseHandler responseHandler = new GenericResponseHandler(FriendCircleItemActivity.this, new
                LoadDatahandler() {
            @Override
            public void onSuccess(PssGenericResponse data) {
                Message msg = new Message();
                msg.arg1 = 2;
                msg.obj = data.getConcreteDataObject();
                mHandler.sendMessage(msg);
            }

            @Override
            public void onFailure(String error, String message) {
                CommonTools.showShortToast(FriendCircleItemActivity.this, "获取数据失败！");
            }
        }, true);
        HttpClientUtil.asyncPost(PssUrlConstants.QUERY_CIRCLEFRIEDNBYID, params, responseHandler);
    }

    /**
     * Converts the server map into a FriendCircleEntity. Comment entries whose content is the like
     * keyword become liker names, and the others become comment entities. Resource URLs are sorted
     * by file extension into audio, video and image lists.
     */
    @SuppressWarnings("unchecked")
    public FriendCircleEntity initFrindcircleInfo(Object obj) {
        FriendCircleEntity friendCircleEntity = new FriendCircleEntity();
        @SuppressWarnings("rawtypes")
        Map datas = (Map) obj;
        List<String> agreeShow = null;
        List<String> resouce = new ArrayList<String>();
        String exchangeId = (String) datas.get("exchange_id");
        friendCircleEntity.setExchangeId(exchangeId);
        if (!StringUtils.isEmpty((String) datas.get("exchange_imghead"))) {
            friendCircleEntity.setHeadUrl((String) datas.get("exchange_imghead"));
        }
        friendCircleEntity.setName((String) datas.get("exchange_nickname"));
        friendCircleEntity.setChildname((String) datas.get("sender_exp"));
        friendCircleEntity.setSender((String) datas.get("exchange_sender"));
        friendCircleEntity.setContent((String) datas.get("exchange_content"));
        // The send time is read as epoch milliseconds; a missing value makes the Long unboxing
        // throw.
        friendCircleEntity.setDate(new Date((Long) datas.get("exchange_sendtime")));
        friendCircleEntity.setExchangeId((String) datas.get("exchange_id"));
        friendCircleEntity.setMyself((Boolean) datas.get("exchange_isMyself"));
        // Starts as not liked; only a like entry with the "0" nickname, meaning the current user,
        // sets it to true.
        friendCircleEntity.setAgree(false);
        List<Map<String, Object>> lsComentOrResouce = (List<Map<String, Object>>) datas.get("circle_exchangecomment");
        if (lsComentOrResouce.size() != 0) {
            List<FriendCircleCommentEntity> comments = new ArrayList<FriendCircleCommentEntity>();
            agreeShow = new ArrayList<String>();
            // 遍历以获得评论点赞和回复
            for (int j = 0; j < lsComentOrResouce.size(); j++) {
                // 判断是否是点赞
                if (lsComentOrResouce.get(j).get("exchange_comment_content").equals("点赞")) {
                    // 当点赞名字是0的时候用自己的名字
                    if (lsComentOrResouce.get(j).get("exchange_comment_sender_nickname").equals("0")) {
                        // A like nickname of "0" stands for the viewing user, so that user's own
                        // nickname is shown and the post counts as liked.
                        agreeShow.add(baseApplication.getUserNickName());
                        friendCircleEntity.setAgree(true);
                    }
                    // 当点赞名字！=0的时候用原名字
                    else {
                        agreeShow.add((String) lsComentOrResouce.get(j).get("exchange_comment_sender_nickname"));
                    }
                } else {
                    FriendCircleCommentEntity commentEntity = new FriendCircleCommentEntity();
                    commentEntity.setId((String) lsComentOrResouce.get(j).get("exchange_comment_id"));
                    // The comment whose id matches the intent's exchange_comment_id gets index 1,
                    // which marks the comment the screen was opened for.
                    if (commentEntity.getId().equals(getIntent().getStringExtra("exchange_comment_id"))) {
                        commentEntity.setIndex(1);
                    }
                    commentEntity.setContext((String) lsComentOrResouce.get(j).get("exchange_comment_content"));
                    commentEntity.setSendername((String) lsComentOrResouce.get(j).get("exchange_comment_sendername"));
                    commentEntity.setSendtime(new Date((Long) lsComentOrResouce.get(j).get
                            ("exchange_comment_sendtime")));
                    commentEntity.setExchangeid((String) lsComentOrResouce.get(j).get("exchange_id"));
                    commentEntity.setSender((String) lsComentOrResouce.get(j).get("exchange_comment_sender"));
                    commentEntity.setReceiver((String) lsComentOrResouce.get(j).get("exchange_comment_receiver"));
                    commentEntity.setReceivername((String) lsComentOrResouce.get(j).get
                            ("exchange_comment_receivername"));
                    commentEntity.setType((String) lsComentOrResouce.get(j).get("exchange_comment_type"));
                    //将评论放入集合
                    comments.add(commentEntity);
                }
            }
            // The comment list is set only when there is at least one real comment; a post with
            // only likes keeps the entity's default.
            if (comments.size() > 0) {
                friendCircleEntity.setListComment(comments);
            }
        }
        // 获取资源
        List<Map<String, String>> lsResouce = (List<Map<String, String>>) datas.get("circle_resource");
        // 如果资源大于0则判断是音频、视频还是图片
        if (lsResouce.size() != 0) {
            ArrayList<String> urls = new ArrayList<String>();
            // 声明音频集合
            List<HashMap<String, String>> audioList = new ArrayList<HashMap<String, String>>();
            for (int n = 0; n < lsResouce.size(); n++) {
                String resPath = lsResouce.get(n).get("resouce_url");
                if (!StringUtils.isEmpty(resPath)) {
                    // Splits on a literal dot and compares the last piece; for example,
                    // "up/a.b.mp3" gives "mp3", so it becomes audio.
                    String[] resPathSplit = resPath.split("[.]");
                    // 当为音频时
                    if (resPathSplit[resPathSplit.length - 1].equals("mp3")) {
                        HashMap<String, String> mapItemAudio = new HashMap<String, String>();
                        mapItemAudio.put("audioPath", PssUrlConstants.DOWNLOAD_IMG + lsResouce.get(n).get
                                ("resouce_url"));
                        audioList.add(mapItemAudio);
                    }
                    // 视频
                    else if (resPathSplit[resPathSplit.length - 1].equals("mp4")) {
                        // Each mp4 overwrites the video URL and cover, so only the last video
                        // resource in the list is kept.
                        friendCircleEntity.setVideoUrl(Constants.DOWNLOAD_VIDEO + lsResouce.get(n).get("resouce_url"));
                        if (!StringUtils.isEmpty(lsResouce.get(n).get("resouce_img"))) {
                            friendCircleEntity.setIndexVideo(Constants.DOWNLOAD_VIDEO + lsResouce.get(n).get
                                    ("resouce_img"));
                        }
                    } else {
                        // 图片
                        urls.add(PssUrlConstants.DOWNLOAD_IMG + lsResouce.get(n).get("resouce_url"));
                    }
                }
            }
            // 设置图片集合
            if (urls.size() != 0) {
                // Null instead of an empty list lets initChildView's null check skip both image
                // views.
                friendCircleEntity.setImageUrls(urls);
            } else {
                friendCircleEntity.setImageUrls(null);
            }
            // 设置音频集合
            if (audioList.size() != 0) {
                friendCircleEntity.setAudios(audioList);
            }
        }
        // 设置点赞集合
        friendCircleEntity.setAgreeShow(agreeShow);
        return friendCircleEntity;
    }

    // 开启播放
    public void startAudio(String audioPathString, boolean isLocal) {
        // 锁定播放
        audioPlayingLock = false;
        // The lock is cleared and the animation started before the data source is set, so every
        // failure path below calls stopAudio to undo both.
        animationWidget();
        // A new player is made for each start; because the lock makes taps alternate, stopAudio
        // has already released any earlier one.
        mediaPlayer = new MediaPlayer();

        if (isLocal) {// 读取本地文件
            try {
                mediaPlayer.setDataSource(audioPathString);
                // prepareAsync returns at once, and playback starts in the OnPreparedListener that
                // is registered just below.
                mediaPlayer.prepareAsync();
            } catch (IllegalArgumentException | SecurityException | IllegalStateException | IOException e) {
                stopAudio();
                return;
            }
        } else {
            try {
                // Streaming needs a network; without one, a toast is shown and the started
                // animation is stopped.
                if (!NetworkUtils.isNetworkAvailable(BaseApplication.getInstance())) {
                    CommonTools.showShortToast(FriendCircleItemActivity.this, "未打开网络链接");
                    stopAudio();
                    return;
                }
                // 获取网络流并播放
                mediaPlayer.setDataSource(FriendCircleItemActivity.this, Uri.parse(audioPathString));
                // 异步装载/缓冲音源
                mediaPlayer.prepareAsync();
            } catch (IllegalArgumentException | SecurityException | IllegalStateException | IOException e) {
                stopAudio();
                return;
            }
        }

        try {
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    // 播放开始
                    mediaPlayer.start();
                }
            });
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // When the clip finishes, stopAudio releases the player and resets the icon
                    // and the lock, so the next tap plays again.
                    stopAudio();
                }
            });
            mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    stopAudio();
                    // Returning false from an error listener also makes MediaPlayer call the
                    // completion listener, which runs stopAudio a second time. Because stopAudio
                    // checks for null, that second call does nothing.
                    return false;
                }
            });
        } catch (IllegalArgumentException | SecurityException | IllegalStateException e) {
            stopAudio();
        }
    }

    // 结束播放
    public void stopAudio() {
        // Each step is null-guarded, so stopAudio can run repeatedly, from callbacks, from taps
        // and from onDestroy.
        if (mediaPlayer != null) {
            // 停止和释放媒体
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (animationThread != null) {
            // The animation loop exits at its next check, after the current sleep of up to 500 ms.
            animationThread.setStopFlag(false);
            animationThread = null;
        }
        audioPlayingLock = true;
        // Puts the speaker back to its resting drawable after the animation frames.
        if (imgAudio != null) {
            imgAudio.setImageResource(R.drawable.audio_voice);
        }
    }

    // 播放动画
    public void animationWidget() {
        // Restarts the frame cycle at 1. The handler maps arg1 values 1, 2 and 3 to the three
        // speaker drawables, and the thread sends one value every 500 ms.
        counting = 1;
        // This Handler is built on the main thread, because onClick reaches it through startAudio,
        // so handleMessage can change imgAudio directly.
        Handler handler = new Handler() {
            public void handleMessage(Message msg) {
                switch (msg.arg1) {
                    case 1:
                        imgAudio.setImageResource(R.drawable.audio_voice);
                        break;
                    case 2:
                        imgAudio.setImageResource(R.drawable.audio_voice1);
                        break;
                    case 3:
                        imgAudio.setImageResource(R.drawable.audio_voice2);
                        break;
                    default:
                        break;
                }
                // Setting counting back to 1 after frame 3 makes the thread's next value 1 again,
                // so the icon cycles 1, 2, 3, 1 and so on.
                if (msg.arg1 == 3) {
                    counting = 1;
                }
            }
        };
        // 开启线程
        animationThread = new AnimationThread(handler);
        animationThread.start();
    }

    // 动画widget
    class AnimationThread extends Thread {

        private Handler handler;

        /**
         * True keeps the loop running; stopAudio sets it to false to end the thread.
         */
        private boolean stopFlag = true;

        public AnimationThread(Handler handler) {
            this.handler = handler;
        }

        public void run() {
            while (stopFlag) {
                Message msg = new Message();
                msg.arg1 = counting;
                handler.sendMessage(msg);
                counting++;
                try {
                    // 500 ms per frame, so a full three-frame cycle takes about 1.5 seconds.
                    sleep(500);
                } catch (InterruptedException e) {
                    Log.e("MessageDialog", e.getMessage());
                }
            }
        }

        public void setStopFlag(boolean stopFlag) {
            this.stopFlag = stopFlag;
        }
    }

    /**
     * Calls stopAudio so playback and the animation thread end with the screen. It also resets the
     * static lock, so the next instance starts in the idle state.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopAudio();
    }

    /**
     * Closes this screen; it takes a View so it can serve as a click handler.
     */
    public void onBackBtn(View v) {
        this.finish();
    }

    //按图片宽高比例缩放显示
    public class OneBitmapSizeTransform extends BitmapTransformation {

        public OneBitmapSizeTransform(Context context) {
            super(context);
        }

        @Override
        protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
            // Ignores outWidth and outHeight and sizes by screen width alone. On a 1080px screen,
            // portrait gives 540x864, landscape gives 1080x540 and square gives 540x540.
            int bitWidth = toTransform.getWidth();
            int bitHeight = toTransform.getHeight();
            if (bitWidth < bitHeight) {
                //竖向长方形
                return Bitmap.createScaledBitmap(toTransform, mScreenWidth / 2, mScreenWidth / 5 * 4, true);
            } else if (bitWidth > bitHeight) {
                //横向长方形
                return Bitmap.createScaledBitmap(toTransform, mScreenWidth, mScreenWidth / 2, true);
            } else {
                //正方形
                return Bitmap.createScaledBitmap(toTransform, mScreenWidth / 2, mScreenWidth / 2, true);
            }
        }

        /**
         * The class name serves as Glide's identifier for this transformation, so every use of it
         * gets the same key.
         */
        @Override
        public String getId() {
            return getClass().getName();
        }
    }

    /**
     * Crops avatars to a circle through ImageTool.transformCircle; the pool and the target size
     * are not used.
     */
    public class GlideCircleTransform extends BitmapTransformation {

        public GlideCircleTransform(Context context) {
            super(context);
        }

        @Override
        protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
            return ImageTool.transformCircle(toTransform);
        }

        @Override
        public String getId() {
            // A fixed identifier per class, matching OneBitmapSizeTransform's approach.
            return getClass().getName();
        }
    }
}
