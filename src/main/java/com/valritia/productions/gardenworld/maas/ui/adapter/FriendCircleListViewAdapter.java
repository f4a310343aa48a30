/*
 * Backs a ListView feed of posts in which row 0 is a header with the user's own avatar, a
 * background and a link to related items, and row n shows listViewData[n - 1]. getView binds each
 * post's author, text, date, single image or image grid, agree names, comments, audio, video,
 * download and share controls. Every button in a row is wired to one
 * ListViewButtonOnClickListener, which branches on the clicked view id, updates the entity and
 * views locally, and then calls requestComment or requestDelCircleinfo; the delete outcome goes
 * back to the activity through mHandler. Audio playback shares one MediaPlayer, the static
 * audioPlayingLock flag, oldPosition and an AnimationThread that cycles the speaker icon.
 */
package com.valritia.productions.gardenworld.maas.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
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
import com.valritia.productions.gardenworld.maas.config.PssUrlConstants;
import com.valritia.productions.gardenworld.maas.entity.FriendCircleCommentEntity;
import com.valritia.productions.gardenworld.maas.entity.FriendCircleEntity;
import com.valritia.productions.gardenworld.maas.image.ImageTool;
import com.valritia.productions.gardenworld.maas.ui.activity.FriendCircleAboutmeActivity;
import com.valritia.productions.gardenworld.maas.ui.activity.FriendCircleActivity;
import com.valritia.productions.gardenworld.maas.ui.activity.FriendCircleItemActivity;
import com.valritia.productions.gardenworld.maas.ui.activity.IReleaseFriendCircleActivity;
import com.valritia.productions.gardenworld.maas.ui.activity.PersonalInfoActivity;
import com.valritia.productions.gardenworld.maas.ui.activity.ShowImageViewOne;
import com.valritia.productions.gardenworld.maas.ui.exo.PlayerActivity;
import com.valritia.productions.gardenworld.maas.ui.view.UnSlideGridView;
import com.valritia.productions.gardenworld.maas.ui.view.UnSlideListView;
import com.valritia.productions.gardenworld.maas.utils.CommonTools;
import com.valritia.productions.gardenworld.maas.utils.DateFormatUtil;
import com.valritia.productions.gardenworld.maas.utils.NetworkUtils;
import com.valritia.productions.gardenworld.maas.utils.StringUtils;
import com.valritia.productions.gardenworld.maas.utils.VideoDownLoadUtil;
import com.loopj.android.http.RequestParams;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * getCount adds one row for the header, so every list position above 0 must be shifted down by one
 * before it indexes listViewData.
 */
public class FriendCircleListViewAdapter extends BaseAdapter {

    /**
     * Sent as "s_id" with both server requests; read once in the constructor, so a later session
     * change is not seen by this adapter.
     */
    private String sessionId;
    /**
     * Added to a post's agree list on a local agree and used as the sender name of locally built
     * comments.
     */
    private String userNickname;
    /**
     * Appended to PssUrlConstants.DOWNLOAD_IMG to load the header avatar.
     */
    private String localHead;
    private int layoutResId;
    private Context context;

    /**
     * Data index i is shown at list position i + 1 because of the header row; setListViewData
     * swaps this reference for the caller's own list.
     */
    private List<FriendCircleEntity> listViewData;//数据集合
    private FriendCircleActivity activity;

    /**
     * Screen width read from the activity at construction; it sets every image size below, such as
     * width / 2 for the single image and width / 3 by width / 4 for grid cells.
     */
    private int width;
    /**
     * Used as the sender of locally built comments and handed on to the comment adapter.
     */
    private String accid;
    /**
     * At most one player exists: startAudio creates it and stopAudio releases it and sets it back
     * to null.
     */
    private MediaPlayer mediaPlayer;
    // 判断播放标志
    private static boolean audioPlayingLock = true;
    /**
     * audioPlayingLock just above is static, so it is shared by every instance of this adapter;
     * true means idle and false means a clip is playing. oldPosition holds the data index of the
     * post last handled by an audio tap, -1 before the first tap.
     */
    private int oldPosition = -1;
    /**
     * Set by animationWidget and stopped and cleared by stopAudio.
     */
    private AnimationThread animationThread = null;
    /**
     * Receives the delete result messages built in requestDelCircleinfo.
     */
    private Handler mHandler;
    /**
     * Frame number for the speaker animation; AnimationThread reads and increments it and the
     * animation handler resets it to 1.
     */
    private int counting;

    /**
     * The list starts empty, so getCount returns 0 and not even the header shows until addModel or
     * setListViewData fills it and the caller notifies.
     */
    public FriendCircleListViewAdapter(Context context, int layoutResId, FriendCircleActivity activity, BaseApplication baseApplication, Handler mhandler) {
        this.mHandler = mhandler;
        this.context = context;
        this.layoutResId = layoutResId;
        this.listViewData = new ArrayList<>();
        this.activity = activity;
        this.sessionId = BaseApplication.getSessionId();
		this.userNickname = baseApplication.getUserNickName();
        this.localHead = baseApplication.getUserHeadImg();
        this.width = activity.getmScreenWidth();
        this.accid = baseApplication.getAccountId();
    }

    /**
     * Because rows are recycled, each branch sets flFirst and layOther visibility and every
     * optional part (images, audio, video, download, agree line, comments) explicitly to VISIBLE
     * or GONE, so a reused view does not keep parts of an earlier post.
     */
    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        ViewItemHolder viewItemHolder = null;
        if (convertView == null) {
            // Inflated with a null parent, so the root's XML layout_ attributes are not applied;
            // all child lookups happen once here and are kept in the holder set as the view's tag.
            convertView = LayoutInflater.from(this.context).inflate(this.layoutResId, null);
            viewItemHolder = new ViewItemHolder();
            viewItemHolder.imgDelete = (ImageView) convertView.findViewById(R.id.imgDelete);
            viewItemHolder.gvMuchimg = (UnSlideGridView) convertView.findViewById(R.id.gvMuchimg);
            viewItemHolder.imgSingle = (ImageView) convertView.findViewById(R.id.imgSingle);
            viewItemHolder.imgHead = (ImageView) convertView.findViewById(R.id.imgHead);
            viewItemHolder.tvName = (TextView) convertView.findViewById(R.id.tvName);
            viewItemHolder.tvChildname = (TextView) convertView.findViewById(R.id.tvChildname);
            viewItemHolder.tvDate = (TextView) convertView.findViewById(R.id.tvDate);
            viewItemHolder.tvContent = (TextView) convertView.findViewById(R.id.tvContent);
            viewItemHolder.ivAgree = (ImageView) convertView.findViewById(R.id.ivAgree);
            viewItemHolder.layAgree = (LinearLayout) convertView.findViewById(R.id.layAgree);
            viewItemHolder.layComment = (LinearLayout) convertView.findViewById(R.id.layComment);
            viewItemHolder.ivAgreeShow = (ImageView) convertView.findViewById(R.id.ivAgreeShow);
            viewItemHolder.tvAgreeShow = (TextView) convertView.findViewById(R.id.tvAgreeShow);
            viewItemHolder.lsComments = (UnSlideListView) convertView.findViewById(R.id.lsComments);
            viewItemHolder.layLine = (LinearLayout) convertView.findViewById(R.id.layLine);
            viewItemHolder.layAudio = (LinearLayout) convertView.findViewById(R.id.layAudio);
            viewItemHolder.layShare = (LinearLayout) convertView.findViewById(R.id.layShare);
            viewItemHolder.fraVideo = (FrameLayout) convertView.findViewById(R.id.fraVideo);
            viewItemHolder.ivVideoBg = (ImageView) convertView.findViewById(R.id.ivVideoBg);
            viewItemHolder.flFirst = (FrameLayout) convertView.findViewById(R.id.flFirst);
            viewItemHolder.layOther = (LinearLayout) convertView.findViewById(R.id.layOther);
            viewItemHolder.ivHead = (ImageView) convertView.findViewById(R.id.ivHead);
            viewItemHolder.ivBackground = (ImageView) convertView.findViewById(R.id.ivBackground);
            viewItemHolder.tvAboutme = (TextView) convertView.findViewById(R.id.tvAboutme);
            viewItemHolder.ivNew = (ImageView) convertView.findViewById(R.id.ivNew);
            viewItemHolder.laydownload=(LinearLayout) convertView.findViewById(R.id.laydownload);
            convertView.setTag(viewItemHolder);
        } else {
            viewItemHolder = (ViewItemHolder) convertView.getTag();
        }
        // Position 0 is the header; any other position p shows listViewData.get(p - 1), e.g.
        // position 3 shows data index 2.
        if (position == 0) {
            viewItemHolder.flFirst.setVisibility(View.VISIBLE);
            viewItemHolder.layOther.setVisibility(View.GONE);
            // With argument "1" getAppbgId returns R.drawable.gx_001, so the -1 check only matters
            // for other ids.
            int appBgId = getAppbgId("1");
            if (appBgId != -1) {
                viewItemHolder.ivBackground.setBackgroundResource(appBgId);
            }
            // Avatar tap opens PersonalInfoActivity; the listener is reassigned on every bind of
            // the header.
            viewItemHolder.ivHead.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(activity, PersonalInfoActivity.class);
                    activity.startActivity(intent);
                }
            });
            Glide.with(activity)
                    .load(PssUrlConstants.DOWNLOAD_IMG + localHead)
                    .centerCrop()
                    .transform(new GlideCircleTransform(activity))
                    .placeholder(R.drawable.defult_head)
                    .crossFade()
                    .into(viewItemHolder.ivHead);
            // A final copy lets the anonymous listener hide the ivNew badge once the related-items
            // screen has been opened.
            final ViewItemHolder holder1 = viewItemHolder;
            viewItemHolder.tvAboutme.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(activity, FriendCircleAboutmeActivity.class);
                    activity.startActivity(intent);
                    holder1.ivNew.setVisibility(View.GONE);
                }
            });
        } else {
            // Data index is position - 1; this entity is captured final by the listeners created
            // below.
            final FriendCircleEntity friendCircleEntity = this.listViewData.get(position - 1);
            viewItemHolder.flFirst.setVisibility(View.GONE);
            viewItemHolder.layOther.setVisibility(View.VISIBLE);
            // Only the user's own posts show the delete button; its listener gets the data index
            // and this row view.
            if (friendCircleEntity.isMyself()) {
                viewItemHolder.imgDelete.setVisibility(View.VISIBLE);
                viewItemHolder.imgDelete.setOnClickListener(new ListViewButtonOnClickListener(position - 1, convertView));
            } else {
                viewItemHolder.imgDelete.setVisibility(View.GONE);
            }
            // Sharing is turned off only when the text is empty and there are no images; a video
            // further down turns it back on, e.g. empty text, no images and a video URL still
            // gives isShare true.
            boolean isShare = true;
            if (StringUtils.isEmpty(friendCircleEntity.getContent())) {
                if ((friendCircleEntity.getImageUrls() == null) || (friendCircleEntity.getImageUrls().size() == 0)) {
                    isShare = false;
                }
            }
            // Only whether any audio entry exists is checked here; the audio branch of the click
            // listener plays entry 0's "audioPath".
            if ((friendCircleEntity.getAudios() == null) || (friendCircleEntity.getAudios().size() <= 0)) {
                viewItemHolder.layAudio.setVisibility(View.GONE);
            } else {
                viewItemHolder.layAudio.setVisibility(View.VISIBLE);
            }
            // Avatar tap on a post opens IReleaseFriendCircleActivity with the post's name, sender
            // and type as extras.
            viewItemHolder.imgHead.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    Intent intent = new Intent(activity, IReleaseFriendCircleActivity.class);
                    intent.putExtra("name", friendCircleEntity.getName());
                    intent.putExtra("sender", friendCircleEntity.getSender());
                    intent.putExtra("type", friendCircleEntity.getType());
                    activity.startActivity(intent);
                }
            });
            // The post avatar path is prefixed with DOWNLOAD_IMG, while post images below are
            // loaded straight from the URLs in the entity.
            Glide.with(activity)
                    .load(PssUrlConstants.DOWNLOAD_IMG + friendCircleEntity.getHeadUrl())
                    .centerCrop()
                    .transform(new GlideCircleTransform(activity))
                    .placeholder(R.drawable.defult_head)
                    .crossFade()
                    .into(viewItemHolder.imgHead);

            // Both image views are hidden first, so a null or empty image list leaves neither
            // visible; any exception in this block is swallowed and the rest of the row still
            // binds.
            try {
                viewItemHolder.imgSingle.setVisibility(View.GONE);
                viewItemHolder.gvMuchimg.setVisibility(View.GONE);
                if (friendCircleEntity.getImageUrls() != null) {
                    // Exactly one image: a width / 2 square view with 5 px margins, and the bitmap
                    // scaled by OneBitmapSizeTransform according to its shape.
                    if (friendCircleEntity.getImageUrls().size() == 1) {
                        viewItemHolder.imgSingle.setVisibility(View.VISIBLE);
                        viewItemHolder.gvMuchimg.setVisibility(View.GONE);
                        LinearLayout.LayoutParams paramsImgSingle = new LinearLayout.LayoutParams(width / 2, width / 2);
                        paramsImgSingle.leftMargin = 5;
                        paramsImgSingle.rightMargin = 5;
                        paramsImgSingle.topMargin = 5;
                        paramsImgSingle.bottomMargin = 5;
                        viewItemHolder.imgSingle.setLayoutParams(paramsImgSingle);

                        Glide.with(activity)
                                .load(friendCircleEntity.getImageUrls().get(0))
                                .centerCrop()
                                .transform(new OneBitmapSizeTransform(activity))
                                .placeholder(R.color.gainsboro)
                                .crossFade()
                                .into(viewItemHolder.imgSingle);
                    }
                    // Two or more images use the grid, with a new inner adapter made on every bind
                    // that reads the captured entity.
                    if (friendCircleEntity.getImageUrls().size() >= 2) {
                        viewItemHolder.imgSingle.setVisibility(View.GONE);
                        viewItemHolder.gvMuchimg.setVisibility(View.VISIBLE);
                        viewItemHolder.gvMuchimg.setAdapter(new BaseAdapter() {

                            @Override  //最多显示9张
                            public int getCount() {
                                if (friendCircleEntity.getImageUrls() == null) {
                                    return 0;
                                } else {
                                    // E.g. 12 images give 9 cells, and the ninth shows a "+3"
                                    // overlay.
                                    return friendCircleEntity.getImageUrls().size() > 9 ? 9 : friendCircleEntity
                                            .getImageUrls().size();
                                }

                            }

                            @Override
                            public Object getItem(int position) {
                                return null;
                            }

                            @Override
                            public long getItemId(int position) {
                                return 0;
                            }

                            // The cell's click listener is attached only when the cell view is
                            // first inflated and captures the imgPosition of that first bind.
                            @Override
                            public View getView(final int imgPosition, View convertView, ViewGroup parent) {
                                View view = convertView;
                                Holder holder;
                                if (view == null) {
                                    view = LayoutInflater.from(activity).inflate(
                                            R.layout.friendcircle_cotent_much_img, parent, false);
                                    holder = new Holder();
                                    holder.imgContentItem = (ImageView) view.findViewById(R.id.imageView1);
                                    holder.tvMore = (TextView) view.findViewById(R.id.tvMore);
                                    // The same width / 3 by width / 4 params go to the image and
                                    // to the overlay text, so "+N" covers the whole cell.
                                    FrameLayout.LayoutParams paramsItemImg = new FrameLayout.LayoutParams(
                                            width / 3, width / 4);
                                    holder.imgContentItem.setLayoutParams(paramsItemImg);
                                    holder.tvMore.setLayoutParams(paramsItemImg);
                                    holder.imgContentItem.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View arg0) {
                                            // With more than nine images, the ninth cell (index 8)
                                            // opens the full post in FriendCircleItemActivity
                                            // instead of the image viewer; posts flagged
                                            // isNewInfoAndNotSave only get a toast asking for a
                                            // pull-down refresh.
                                            if ((friendCircleEntity.getImageUrls().size() > 9) && (imgPosition == 8)) {
                                                if (friendCircleEntity.isNewInfoAndNotSave()) {
                                                    CommonTools.showShortToast(context, "请下拉刷新后再进行操作");
                                                } else {
                                                    Intent intentDetail = new Intent(context,
                                                            FriendCircleItemActivity.class);
                                                    intentDetail.putExtra("friendCircleEntity", friendCircleEntity);
                                                    activity.startActivity(intentDetail);
                                                }
                                            } else {
                                                // Other cells open the viewer at the tapped index
                                                // with flag "1" and every image URL, not just the
                                                // nine shown; both branches of the
                                                // isNewInfoAndNotSave check build the same list.
                                                Intent intentImage = new Intent(context, ShowImageViewOne.class);
                                                intentImage.putExtra("index", imgPosition);
                                                intentImage.putExtra("flag", "1");
                                                Bundle bundle = new Bundle();
                                                ArrayList<String> lsUrl = new ArrayList<>();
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
                                                    intentImage.putExtras(bundle);
                                                    context.startActivity(intentImage);
                                                } catch (IndexOutOfBoundsException e) {
                                                    CommonTools.showShortToast(context, "图片加载错误001，请刷新");
                                                } catch (NullPointerException e) {
                                                    CommonTools.showShortToast(context, "图片加载错误002，请刷新");
                                                }
                                            }
                                        }
                                    });
                                    view.setTag(holder);
                                } else {
                                    holder = (Holder) view.getTag();
                                }
                                try {
                                    // Load failures, including an index beyond the URL list, are
                                    // swallowed by the empty catch below and leave the cell as
                                    // last drawn.
                                    Glide.with(activity)
                                            .load(friendCircleEntity.getImageUrls()
                                                    .get(imgPosition))
                                            .centerCrop()
                                            .placeholder(R.color.gainsboro)
                                            .crossFade()
                                            .into(holder.imgContentItem);
                                    // The overlay count is size - 9, e.g. 14 images show "+5" on
                                    // the ninth cell.
                                    if ((friendCircleEntity.getImageUrls().size() > 9) && (imgPosition == 8)) {
                                        holder.tvMore.setVisibility(View.VISIBLE);
                                        holder.tvMore.setText("+"
                                                + (friendCircleEntity.getImageUrls().size() - 9));
                                    } else {
                                        holder.tvMore.setVisibility(View.GONE);
                                    }
                                } catch (Exception e) {
                                }
                                return view;
                            }

                            // Cell holder stored as the grid cell's tag so views are looked up
                            // once per inflated cell.
                            class Holder {
                                ImageView imgContentItem;
                                TextView tvMore;
                            }
                        });
                    }
                }
            } catch (Exception e) {
            }

            // A non-empty child name adds the "(name的家长)" suffix shown next to the author name.
            viewItemHolder.tvName.setText(friendCircleEntity.getName());
            if (!(StringUtils.isEmpty(friendCircleEntity.getChildname()))) {
                viewItemHolder.tvChildname.setVisibility(View.VISIBLE);
                viewItemHolder.tvChildname.setText("(" + friendCircleEntity.getChildname() + "的家长)");
            } else {
                viewItemHolder.tvChildname.setVisibility(View.GONE);
            }
            // The post date is formatted with the CHINA_TIME pattern.
            viewItemHolder.tvDate.setText(DateFormatUtil.formatDate(friendCircleEntity.getDate(),
					CommonEnumConstants.DateFormatEnum.CHINA_TIME));
            viewItemHolder.tvContent.setText(friendCircleEntity.getContent());
            // An agreed post shows the filled icon and its layAgree gets no listener, so tapping
            // it again does nothing until the row is bound as not agreed.
            if (friendCircleEntity.isAgree()) {
                viewItemHolder.ivAgree.setImageResource(R.drawable.fc_praise);
                viewItemHolder.layAgree.setOnClickListener(null);
            } else {
                viewItemHolder.layAgree.setOnClickListener(new ListViewButtonOnClickListener(position - 1, convertView));
                viewItemHolder.ivAgree.setImageResource(R.drawable.fc_unpraise);
            }
            // Clickable children are made non-focusable so they do not take focus from the
            // ListView row.
            viewItemHolder.layAgree.setFocusable(false);

            if ((friendCircleEntity.getAgreeShow() != null) && (friendCircleEntity.getAgreeShow().size() > 0)) {
                viewItemHolder.ivAgreeShow.setVisibility(View.VISIBLE);
                viewItemHolder.tvAgreeShow.setVisibility(View.VISIBLE);

                // List.toString gives "[a, b]"; dropping the brackets and turning commas into "、"
                // gives e.g. "Li、 Wang" from ["Li", "Wang"], with the space after each comma kept.
                String strAgr = friendCircleEntity.getAgreeShow().toString();
                strAgr = strAgr.replace("[", "");
                strAgr = strAgr.replace("]", "");
                strAgr = strAgr.replaceAll(",", "、");
                viewItemHolder.tvAgreeShow.setText(strAgr);
            } else {
                viewItemHolder.ivAgreeShow.setVisibility(View.GONE);
                viewItemHolder.tvAgreeShow.setVisibility(View.GONE);
            }
            // Comments are shown with a new UnlsFriendCircleCommentAdapter on every bind; the
            // divider layLine is made visible only when agree names also exist, and both are
            // hidden when there are no comments.
            if ((friendCircleEntity.getListComment() != null) && (friendCircleEntity.getListComment().size() > 0)) {
                viewItemHolder.lsComments.setVisibility(View.VISIBLE);
                if ((friendCircleEntity.getAgreeShow() != null) && (friendCircleEntity.getAgreeShow().size() > 0)) {
                    viewItemHolder.layLine.setVisibility(View.VISIBLE);
                }
                viewItemHolder.lsComments.setAdapter(new UnlsFriendCircleCommentAdapter(context, activity,
                        friendCircleEntity.getListComment(), friendCircleEntity, userNickname, sessionId, accid));
            } else {
                viewItemHolder.layLine.setVisibility(View.GONE);
                viewItemHolder.lsComments.setVisibility(View.GONE);
            }
            // Comment, single image and audio taps all go through the shared listener with this
            // post's data index and row view.
            viewItemHolder.layComment.setOnClickListener(new ListViewButtonOnClickListener(position - 1, convertView));
            viewItemHolder.layComment.setFocusable(false);

            viewItemHolder.imgSingle.setOnClickListener(new ListViewButtonOnClickListener(position - 1, convertView));

            viewItemHolder.layAudio.setOnClickListener(new ListViewButtonOnClickListener(position - 1, convertView));
            
            //下载
            viewItemHolder.laydownload.setVisibility(View.GONE);
            // The download button is hidden by default and shown further down only for a video
            // that has a thumbnail; a tap starts VideoDownLoadUtil on the post's video URL.
            viewItemHolder.laydownload.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					VideoDownLoadUtil util=new VideoDownLoadUtil(context, friendCircleEntity.getVideoUrl());
					util.startDownLoad();
				}
			});
            //视频
            if (!StringUtils.isEmpty(friendCircleEntity.getVideoUrl())) {
                // A video always makes the post shareable, whatever the text or image checks
                // decided above.
                isShare = true;
                viewItemHolder.fraVideo.setVisibility(View.VISIBLE);
                //缩略图
                if(!StringUtils.isEmpty(friendCircleEntity.getIndexVideo())&&!friendCircleEntity.getIndexVideo().equals("0")){
                	  // A thumbnail is loaded only when indexVideo is non-empty and not "0", and
                	  // only then does the download button appear.
                	  Glide.with(activity)
                      .load(friendCircleEntity.getIndexVideo())
                      .centerCrop()
                      .placeholder(R.color.gainsboro)
                      .crossFade()
                      .into(viewItemHolder.ivVideoBg);
                	  //有缩略图下载是可用的
                	  viewItemHolder.laydownload.setVisibility(View.VISIBLE);
                }

                // Tapping the video frame goes to the fraVideo branch, which opens PlayerActivity.
                viewItemHolder.fraVideo.setOnClickListener(new ListViewButtonOnClickListener(position - 1, convertView));
            } else {
                viewItemHolder.fraVideo.setVisibility(View.GONE);
            }

            // Posts with nothing to share get their share listener removed so a recycled row
            // cannot share an earlier post.
            if (isShare) {
                viewItemHolder.layShare.setOnClickListener(new ListViewButtonOnClickListener(position - 1, convertView));
            } else {
                viewItemHolder.layShare.setOnClickListener(null);
            }
        }
        return convertView;
    }

    /**
     * One holder per inflated row, stored as the view's tag and reused whenever the view is
     * recycled.
     */
    class ViewItemHolder {
        ImageView imgHead; //头像
        ImageView ivHead; //个人中心头像
        ImageView ivBackground; //个人中心背景
        TextView tvName;	//名称
        TextView tvAboutme; //与我相关
        TextView tvChildname;//孩子名字
        TextView tvDate;	//日期
        TextView tvContent; //内容
        UnSlideGridView gvMuchimg; //多张
        ImageView imgSingle; //单张
        GridView imgGridView;
        ImageView imgDelete;
        FrameLayout fraVideo;
        ImageView ivVideoBg;
        ImageView ivAgree;
        TextView tvAgree;
        LinearLayout layAgree;
        LinearLayout layComment;
        LinearLayout layAudio;
        LinearLayout layShare;
        TextView tvComment;
        TextView tvShare;
        ImageView ivAgreeShow;
        TextView tvAgreeShow;
        /* 与我相关提示 */
        ImageView ivNew;
        UnSlideListView lsComments;
        LinearLayout layLine;
        /* 多张图片 */
        ImageView mainImg;
        ImageView imgMore;

        FrameLayout flFirst;

        LinearLayout layOther;
        LinearLayout laydownload;
    }

    // 自定义按钮点击事件
    class ListViewButtonOnClickListener implements View.OnClickListener {
        /**
         * One listener class serves every button in a row and the activity's send and cancel
         * buttons; onClick branches on the clicked view's id, and position here is the data index,
         * one less than the list position.
         */
        private int position;
        private View currentView;
        private FriendCircleEntity friendCircleEntity;
        private LinearLayout layLine;

        public ListViewButtonOnClickListener(int position, View view) {
            this.position = position;
            currentView = view;
            // The entity is fetched once at construction, so the index must be valid at bind time
            // and the listener keeps that entity even if the list changes later.
            this.friendCircleEntity = listViewData.get(position);
            this.layLine = (LinearLayout) view
                    .findViewById(R.id.layLine);
        }

        @Override
        public void onClick(View v) {
            // The dispatch depends only on the clicked view's id, so the same instance behaves
            // correctly whichever of the row's views it is attached to.
            int id = v.getId();
            // 点赞
            if (id == R.id.layAgree) {
                    // Agree, comment, delete and share all require a network connection and only
                    // show a toast without one.
                    if (!NetworkUtils.isNetworkAvailable(BaseApplication
                            .getInstance())) {
                        CommonTools.showShortToast(
                                BaseApplication.getInstance(), "未打开网络链接");
                    } else {
                        ImageView ivAgree = (ImageView) currentView.findViewById(R.id.ivAgree);
                        // Posts flagged isNewInfoAndNotSave are refused with a toast asking the
                        // user to pull down and refresh.
                        if (friendCircleEntity.isNewInfoAndNotSave()) {
                            CommonTools.showShortToast(context, "请下拉刷新后再进行操作");
                        } else {
                            // A null or empty agree list is replaced with a new list so the user's
                            // nickname can be appended.
                            List<String> agreeShow = friendCircleEntity.getAgreeShow();
                            if (agreeShow != null && agreeShow.size() > 0) {

                            } else {
                                agreeShow = new ArrayList<String>();
                            }
                            // Guards against a second agree on a post already marked agreed.
                            if (friendCircleEntity.isAgree()) {
                                CommonTools.showShortToast(context, "已点赞");
                            } else {
                                // Entity and views are updated before the server call;
                                // requestComment's failure path only shows a toast and leaves this
                                // local state as set.
                                friendCircleEntity.setAgree(true);
                                agreeShow.add(userNickname);// 将自己的昵称添加到点赞列表
                                ivAgree.setImageResource(R.drawable.fc_praise);
                                friendCircleEntity.setAgreeShow(agreeShow);
                                TextView tvAgreeShowView = (TextView) currentView
                                        .findViewById(R.id.tvAgreeShow);
                                ImageView ivAgreeShowView = (ImageView) currentView
                                        .findViewById(R.id.ivAgreeShow);
                                try {
                                    ivAgreeShowView.setVisibility(View.VISIBLE);
                                    tvAgreeShowView.setVisibility(View.VISIBLE);
                                    // The divider between agrees and comments is shown when the
                                    // post already has comments.
                                    if ((friendCircleEntity.getComments() != null)
                                            && (friendCircleEntity.getComments().size() > 0)) {
                                        layLine.setVisibility(View.VISIBLE);
                                    }
                                    // Same bracket-and-comma join as in getView, so the text
                                    // matches what a later rebind shows.
                                    String strAgr = friendCircleEntity.getAgreeShow().toString();
                                    strAgr = strAgr.replace("[", "");
                                    strAgr = strAgr.replace("]", "");
                                    strAgr = strAgr.replaceAll(",", "、");
                                    tvAgreeShowView.setText(strAgr);
                                    // E.g. name "Wang" and child name "Ming" give receiver name
                                    // "Wang(Ming的家长)"; with no child name it stays "Wang".
                                    String receivername = friendCircleEntity.getName();
                                    if (!(StringUtils.isEmpty(friendCircleEntity.getChildname()))) {
                                        receivername = friendCircleEntity.getName()
                                                + "(" + friendCircleEntity.getChildname()
                                                + "的家长)";
                                    }
                                    // An agree is sent through the comment endpoint with the
                                    // literal text "点赞" as its content.
                                    requestComment("点赞", friendCircleEntity.getExchangeId(), receivername, friendCircleEntity.getSender());
                                    ivAgree.setOnClickListener(null);// 点赞后不再响应点击
                                } catch (NullPointerException e) {
                                    CommonTools.showShortToast(context, "空数据异常，请联系厂家");
                                    layLine.setVisibility(View.GONE);
                                    if (friendCircleEntity.getAgreeShow() == null || friendCircleEntity.getAgreeShow().size() > 0) {
                                        ivAgreeShowView.setVisibility(View.GONE);
                                        tvAgreeShowView.setVisibility(View.GONE);
                                    }
                                }
                            }
                        }
                    }
            //评论
            } else if (id == R.id.layComment) {
                    // Comment tap shows the activity's shared input bar, hints "@author" and
                    // focuses the edit text.
                    if (!NetworkUtils.isNetworkAvailable(BaseApplication
                            .getInstance())) {
                        CommonTools.showShortToast(BaseApplication.getInstance(), "未打开网络链接");
                    } else {
                        if (friendCircleEntity.isNewInfoAndNotSave()) {
                            CommonTools.showShortToast(context, "请下拉刷新后在进行操作");
                        } else {
                            InputMethodManager imm = (InputMethodManager) v.getContext()
                                    .getSystemService(Context.INPUT_METHOD_SERVICE);
                            // toggleSoftInput flips the keyboard state, so it opens the keyboard
                            // only if it is currently closed.
                            imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                            String nikename = friendCircleEntity.getName();
                            activity.findViewById(R.id.layInput).setVisibility(
                                    View.VISIBLE);
                            ((EditText) activity.findViewById(R.id.etComment))
                                    .setHint("@" + nikename);
                            activity.findViewById(R.id.etComment).setFocusable(true);
                            activity.findViewById(R.id.etComment)
                                    .setFocusableInTouchMode(true);
                            activity.findViewById(R.id.etComment).requestFocus();
                            activity.findViewById(R.id.etComment).findFocus();
                            // Send and cancel get a new listener bound to this post and row,
                            // replacing whatever an earlier comment tap set, so the next send
                            // targets this post.
                            activity.findViewById(R.id.btnSendComment)
                                    .setOnClickListener(
                                            new ListViewButtonOnClickListener(position,
                                                    currentView));
                            activity.findViewById(R.id.btnCancle).setOnClickListener(
                                    new ListViewButtonOnClickListener(position,
                                            currentView));
                            // The divider is hidden only for a non-null, empty agree list; a null
                            // agree list leaves it visible.
                            if ((friendCircleEntity.getAgreeShow() != null)
                                    && (friendCircleEntity.getAgreeShow().size() <= 0)) {
                                layLine.setVisibility(View.GONE);
                            } else {
                                layLine.setVisibility(View.VISIBLE);
                            }
                        }
                    }
            //取消
            } else if (id == R.id.btnCancle) {
                    ((EditText) activity.findViewById(R.id.etComment)).setText("");
                    // Cancel clears the text, hides the input bar and hides the keyboard for the
                    // button's window.
                    activity.findViewById(R.id.layInput).setVisibility(View.GONE);
                    InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(
                            Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(),
                            InputMethodManager.RESULT_UNCHANGED_SHOWN);
            //发送评论
            } else if (id == R.id.btnSendComment) {
                    // The comment list is read from the entity captured when the comment button
                    // was tapped.
                    List<FriendCircleCommentEntity> commentsList = friendCircleEntity.getListComment();
                    String commentString = ((EditText) activity
                            .findViewById(R.id.etComment))
                            .getEditableText().toString();
                    // Input that is empty after trimming is rejected; the untrimmed text is what
                    // gets stored and sent.
                    if (StringUtils.isEmpty(commentString.trim())) {
                        CommonTools.showShortToast(context, "请输入内容");
                    } else {
                        if ((commentsList != null) && (commentsList.size() > 0)) {

                        } else {
                            commentsList = new ArrayList<>();
                        }
                        // A local comment entity is built with sender accid, sender type 1 and
                        // type "1" so it can be shown before the server replies.
                        FriendCircleCommentEntity entity = new FriendCircleCommentEntity();
                        entity.setContext(commentString);
                        entity.setExchangeid(friendCircleEntity.getExchangeId());
                        entity.setSender(accid);
                        entity.setSendertype(1); // 默认为1
                        entity.setSendername(userNickname);
                        entity.setReceiver(friendCircleEntity.getSender());
                        entity.setType("1");
                        // Unlike the agree branch, the receiver name stays empty here unless a
                        // child name is present.
                        String receivername = "";
                        if (!(StringUtils.isEmpty(friendCircleEntity.getChildname()))) {
                            receivername = friendCircleEntity.getName()
                                    + "(" + friendCircleEntity.getChildname()
                                    + "的家长)";
                        }
                        entity.setReceivername(receivername);
                        // The comment is appended locally and notifyDataSetChanged rebinds rows so
                        // it appears at once; then the input bar is closed and the request is
                        // sent.
                        commentsList.add(entity);
                        friendCircleEntity.setListComment(commentsList);
                        notifyDataSetChanged();
                        ((EditText) activity
                                .findViewById(R.id.etComment)).setText("");
                        activity.findViewById(R.id.layInput).setVisibility(
                                View.GONE);
                        InputMethodManager imm2 = (InputMethodManager) v.getContext().getSystemService(
                                Context.INPUT_METHOD_SERVICE);
                        imm2.toggleSoftInput(0,
                                InputMethodManager.HIDE_NOT_ALWAYS);
                        requestComment(commentString, friendCircleEntity.getExchangeId(), entity.getReceivername(), entity.getReceiver());
                    }
            } else if (id == R.id.imgSingle) {
                    Intent intentSingle = new Intent(context, ShowImageViewOne.class);
                    intentSingle.putExtra("index", 0);
                    Bundle bundle = new Bundle();
                    ArrayList<String> lsUrl = new ArrayList<>();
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
                        intentSingle.putExtras(bundle);
                        context.startActivity(intentSingle);
                    } catch (IndexOutOfBoundsException e) {
                        CommonTools.showShortToast(context, "图片加载错误001，请刷新");
                    } catch (NullPointerException e) {
                        CommonTools.showShortToast(context, "图片加载错误002，请刷新");
                    }
            } else if (id == R.id.imgMore) {
                    // Opens the viewer at index 3; unsaved posts pass local paths from each
                    // getDraImgs map's "path" key under "lsPath", saved posts pass URLs under
                    // "lsUrl".
                    Intent intentMore = new Intent(context, ShowImageViewOne.class);
                    intentMore.putExtra("index", 3);
                    Bundle bundleMore = new Bundle();
                    ArrayList<String> lsUrlMore = new ArrayList<>();
                    try {
                        if (friendCircleEntity.isNewInfoAndNotSave()) {
                            for (int i = 0; i < friendCircleEntity.getDraImgs().size(); i++) {
                                lsUrlMore.add(((HashMap<String, String>) friendCircleEntity
                                        .getDraImgs().get(i)).get("path"));
                            }
                            bundleMore.putStringArrayList("lsPath", lsUrlMore);
                        } else {
                            for (int i = 0; i < friendCircleEntity.getImageUrls().size(); i++) {
                                lsUrlMore.add(friendCircleEntity.getImageUrls().get(i));
                            }
                            bundleMore.putStringArrayList("lsUrl", lsUrlMore);
                        }
                        intentMore.putExtras(bundleMore);
                        context.startActivity(intentMore);
                    } catch (IndexOutOfBoundsException e) {
                        CommonTools.showShortToast(context, "图片加载错误001，请刷新");
                    } catch (NullPointerException e) {
                        CommonTools.showShortToast(context, "图片加载错误002，请刷新");
                    }
            } else if (id == R.id.imgDelete) {
                    // Deletion asks for confirmation in MessageDialog before touching the list or
                    // the server.
                    if (!NetworkUtils.isNetworkAvailable(BaseApplication
                            .getInstance())) {
                        CommonTools.showShortToast(
                                BaseApplication.getInstance(), "未打开网络链接");
                    } else {
                        MessageDialog.confirmDialog(activity, "删除确认", "确认删除这条说说吗？",
                                new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        // On confirm the row is removed locally first, then the
                                        // server delete uses the id from the entity captured
                                        // earlier, which is still held after removal; the dialog
                                        // is dismissed afterwards.
                                        if (position >= 0) {
                                            // 根据集合中的索引将集合中的内容信息删除 并刷新适配器
                                            deleteItem(position);
                                            requestDelCircleinfo(friendCircleEntity.getExchangeId());

                                        }
                                        if (MessageDialog.dialogDel.isShowing()) {
                                            MessageDialog.dialogDel.dismiss();
                                        }
                                    }
                                });
                    }
            } else if (id == R.id.layAudio) {
                    // The speaker icon is looked up in this row so the animation and reset act on
                    // it.
                    final ImageView imgAudio = (ImageView) currentView.findViewById(R.id.imgAudio);
                    // When idle, play this post's first audio; isNewInfoAndNotSave decides whether
                    // audioPath is a local file path or a remote URI.
                    if (audioPlayingLock == true) {
                        startAudio(context, (String) friendCircleEntity.getAudios().get(0).get("audioPath"), imgAudio, friendCircleEntity.isNewInfoAndNotSave());
                        oldPosition = position;
                    } else {
                        // While something plays, any audio tap stops it first; tapping the same
                        // post again only stops, while tapping another post starts its clip, e.g.
                        // playing post 2 and tapping post 5 stops 2 and starts 5.
                        stopAudio(imgAudio);//暂停上一条
                        if (oldPosition == position) {// 是同一条
                        } else {
                            startAudio(context, (String) friendCircleEntity.getAudios().get(0).get("audioPath"), imgAudio, friendCircleEntity.isNewInfoAndNotSave());
                        }
                        oldPosition = position;
                    }
            } else if (id == R.id.layShare) {
                    // 分享
                    if (!NetworkUtils.isNetworkAvailable(BaseApplication
                            .getInstance())) {
                        // Share builds a OnekeyShare with a title of the user's nickname plus
                        // "分享的班级圈", a link built from R.string.share_baseurl plus the post id, the
                        // text or a default site when the text is empty, and the first image or a
                        // default image.
                        CommonTools.showShortToast(
                                BaseApplication.getInstance(), "未打开网络链接");
                    } else {
                        if (friendCircleEntity.isNewInfoAndNotSave()) {
                            CommonTools.showShortToast(context, "请下拉刷新后再进行操作");
                        } else {
                            ShareSDK.initSDK(activity);
                            OnekeyShare oks = new OnekeyShare();
                            oks.setNotification(R.drawable.push_24, activity.getString(R.string.app_name));
                            oks.setTitle(BaseApplication.getNkName() + "分享的班级圈");
                            oks.setUrl(BaseApplication.getInstance().getString(R.string.share_baseurl) + "rest/circle/query/exchangelistbyidimpl?id="
                                    + friendCircleEntity.getExchangeId());
                            oks.setTitleUrl(BaseApplication.getInstance().getString(R.string.share_baseurl) + "rest/circle/query/exchangelistbyidimpl?id="
                                    + friendCircleEntity.getExchangeId());
                            oks.setText(StringUtils.isEmpty(friendCircleEntity.getContent()) ? "www.garden.example" : friendCircleEntity.getContent());
                            if ((friendCircleEntity.getImageUrls() != null) && (friendCircleEntity.getImageUrls().size() != 0)) {
                                oks.setImageUrl(friendCircleEntity.getImageUrls().get(0));
                            } else {
                                oks.setImageUrl(BaseApplication.getInstance()
                                        .getString(R.string.share_defult_title_img));
                            }
                            oks.show(activity);
                        }
                    }
            } else if (id == R.id.fraVideo) {
                    // Opens PlayerActivity on the video URL with extension "mp4" and the VIEW
                    // action it expects.
                    Intent intent = PlayerActivity.newIntent(activity)
                            .setData(Uri.parse(friendCircleEntity.getVideoUrl()))
                            .putExtra("extension", "mp4")
                            .setAction("com.google.android.exoplayer.demo.action.VIEW");
                    activity.startActivity(intent);
            }
        }
    }


    /**
     * Ids are list positions, so the header has id 0 and ids change when posts are inserted or
     * removed.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Expects a list position from 1 to size; position 0 is the header and gives index -1.
     */
    @Override
    public Object getItem(int position) {
        return listViewData.get(position - 1);
    }

    /**
     * Empty or null data gives 0 rows, header included; otherwise size + 1, e.g. 5 posts give 6
     * rows.
     */
    @Override
    public int getCount() {
        return (listViewData == null || listViewData.size() == 0) ? 0 : listViewData
                .size() + 1;
    }

    /**
     * Appends without notifying; the caller must call notifyDataSetChanged.
     */
    public void addModel(FriendCircleEntity model) {
        listViewData.add(model);
    }

    /**
     * leftInsert true puts the post first, at list position 1 just under the header; no notify
     * either way.
     */
    public void addModel(FriendCircleEntity model, boolean leftInsert) {
        if (leftInsert) {
            listViewData.add(0, model);
        } else {
            listViewData.add(model);
        }
    }

    /**
     * Takes a data index, not a list position, and returns null instead of throwing when it is out
     * of range.
     */
    public FriendCircleEntity getModel(int index) {
        if (index < 0 || index > listViewData.size() - 1) {
            return null;
        }
        return listViewData.get(index);
    }

    /**
     * Returns the adapter's own list, so changes made through it affect the rows after a notify.
     */
    public List<FriendCircleEntity> getListViewData() {
        return listViewData;
    }

    /**
     * Replaces the list reference without notifying; passing null makes getCount return 0 while
     * the add and clear methods would fail.
     */
    public void setListViewData(List<FriendCircleEntity> listViewData) {
        this.listViewData = listViewData;
    }

    /**
     * Empties the data without notifying; after a notify even the header row disappears because
     * getCount returns 0.
     */
    public void clear() {
        listViewData.clear();
    }

    /**
     * Sends an agree or comment with parentId and gc_id left empty; success is ignored and failure
     * only shows the server message as a toast.
     */
    public void requestComment(String askContent, String exchangeId, String receivername, String receiver) {
        RequestParams params = new RequestParams();
        params.add("s_id", sessionId);
        params.add("content", askContent);
        params.add("exchangeId", exchangeId);
        params.add("receivername", receivername);
        params.add("receiver", receiver);
        params.add("parentId", "");
        params.add("gc_id", "");
        GenericResponseHandler responseHandler = new GenericResponseHandler(
                activity, new LoadDatahandler() {

            @Override
            public void onSuccess(PssGenericResponse data) {

            }

            @Override
            public void onFailure(String error, String message) {
                CommonTools.showShortToast(activity, message);
            }
        }, false);
        HttpClientUtil.asyncPost(PssUrlConstants.ADD_CIRCLEFRIEDNASK,
                params, responseHandler);
    }

    /**
     * Reports the outcome to mHandler with obj "delete": arg1 4 when the response data casts to an
     * Integer other than -1, arg1 0 when the cast fails, the value is -1 or the request fails.
     */
    public void requestDelCircleinfo(String exchangeId) {
        RequestParams params = new RequestParams();
        params.add("s_id", sessionId);
        params.add("exchangeId", exchangeId);
        GenericResponseHandler responseHandler = new GenericResponseHandler(
                activity, new LoadDatahandler() {

            @Override
            public void onSuccess(PssGenericResponse data) {
                int flag = -1;
                try {
                    flag = (Integer) data.getConcreteDataObject();
                } catch (Exception e) {
                    Log.e("FriendCircleListViewAdapter", e.getMessage());
                }
                Message msg = new Message();
                if (flag == -1) {
                    msg.arg1 = 0;
                    msg.obj = "delete";

                } else {
                    msg.arg1 = 4;
                    msg.obj = "delete";
                }
                mHandler.sendMessage(msg);
            }

            @Override
            public void onFailure(String error, String message) {
                Message msg = new Message();
                msg.arg1 = 0;
                msg.obj = "delete";
                mHandler.sendMessage(msg);
            }
        }, false);

        HttpClientUtil.asyncPost(PssUrlConstants.DEL_CIRCLEINFO,
                params, responseHandler);
    }


    /**
     * 移除数据
     *
     * @param index
     */
    public void deleteItem(int index) {
        // Takes a data index; removing and notifying shifts every later post up one list position.
        listViewData.remove(index);
        notifyDataSetChanged();
    }

    //播放音频的具体方法
    public void startAudio(final Context context, String audioPathString, final ImageView imgAudio, boolean isLocal) {
        // Callers stop any earlier playback first, because this method overwrites mediaPlayer
        // without releasing it; the lock is set and the animation started before the data source
        // is known to be valid.
        audioPlayingLock = false;
        animationWidget(imgAudio);
        mediaPlayer = new MediaPlayer();
        // Local posts use a file path; remote posts need the network and are loaded from a parsed
        // URI. Any setup error tears down through stopAudio.
        if (isLocal) {
            try {
                mediaPlayer.setDataSource(audioPathString);
                mediaPlayer.prepareAsync();
            } catch (IllegalArgumentException | SecurityException | IllegalStateException | IOException e) {
                stopAudio(imgAudio);
                return;
            }
        } else {
            try {
                if (!NetworkUtils.isNetworkAvailable(BaseApplication
                        .getInstance())) {
                    CommonTools.showShortToast(context, "未打开网络链接");
                    stopAudio(imgAudio);
                    return;
                }
                mediaPlayer.setDataSource(context, Uri.parse(audioPathString));
                mediaPlayer.prepareAsync();
            } catch (IllegalArgumentException | SecurityException | IllegalStateException | IOException e) {
                stopAudio(imgAudio);
                return;
            }
        }
        try {
            // Playback starts only once asynchronous preparation finishes; completion or error
            // both tear down through stopAudio.
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mediaPlayer.start();
                }
            });

            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                @Override
                public void onCompletion(MediaPlayer arg0) {
                    stopAudio(imgAudio);
                }
            });

            mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    // Returning false also makes MediaPlayer call the completion listener, so
                    // stopAudio may run twice; the null checks make the second call do nothing.
                    stopAudio(imgAudio);
                    return false;
                }
            });
        } catch (IllegalArgumentException | SecurityException
                | IllegalStateException e) {
            stopAudio(imgAudio);
        }
    }

    //停止播放
    public void stopAudio(ImageView imgAudio) {
        // Can be called repeatedly or when nothing plays: each step checks for null, and
        // afterwards the lock is true and the icon shows the default voice bitmap.
        if (mediaPlayer != null) {
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (animationThread != null) {
            // Clearing the flag ends the thread's loop at its next check, up to 500 ms later,
            // without interrupting it.
            animationThread.setStopFlag(false);
            animationThread = null;
        }
        audioPlayingLock = true;
        if (imgAudio != null) {
            imgAudio.setImageBitmap(activity.getVoiceBitmap());
        }
    }

    // 动画播放开关
    public void animationWidget(final ImageView imgView) {
        // The handler is made on the calling thread, so icon updates run on that thread's looper
        // while AnimationThread only posts frame numbers.
        counting = 1;
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.arg1) {
                    // Frames 1, 2 and 3 show the three voice bitmaps; after frame 3 counting goes
                    // back to 1 so the cycle restarts, and other values change nothing.
                    case 1:// 替换前景 不显示图片
                        imgView.setImageBitmap(activity.getVoiceBitmap1());
                        break;
                    case 2:// 显示部分图片
                        imgView.setImageBitmap(activity.getVoiceBitmap2());
                        break;
                    case 3: // 再次替换前景
                        imgView.setImageBitmap(activity.getVoiceBitmap());
                        break;
                }
                if (msg.arg1 == 3) {
                    counting = 1;
                }
            }
        };
        animationThread = new AnimationThread(handler);
        animationThread.start();

    }

    // 动画线程
    class AnimationThread extends Thread {
        /**
         * The loop runs while stopFlag is true, posting the current frame number every 500 ms and
         * then incrementing it.
         */
        private boolean stopFlag = true;
        private Handler handler;

        public AnimationThread(Handler handler) {
            this.handler = handler;
        }

        @Override
        public void run() {
            while (stopFlag) {
                Message msg = new Message();
                msg.arg1 = counting;
                handler.sendMessage(msg);
                counting++;
                try {
                    // An interrupted sleep is only logged and the loop carries on while stopFlag
                    // stays true.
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
     * Crops avatars to a circle through ImageTool.transformCircle, ignoring the pool and the
     * requested size.
     */
    public class GlideCircleTransform extends BitmapTransformation {
        public GlideCircleTransform(Context context) {
            super(context);
        }

        @Override
        public String getId() {
            // The class name is the id Glide uses to tell this transformation apart when caching.
            return getClass().getName();
        }

        @Override
        protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
            return ImageTool.transformCircle(toTransform);
        }
    }

    /**
     * 一张图片的裁剪
     */
    public class OneBitmapSizeTransform extends BitmapTransformation {
        /**
         * Scales a single post image against the screen width to a size chosen by its shape.
         */
        public OneBitmapSizeTransform(Context context) {
            super(context);
        }

        @Override
        public String getId() {
            return getClass().getName();
        }

        @Override
        protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
            // E.g. with width 1080: portrait gives 540 x 864 (1080 / 5 * 4), landscape gives 1080
            // x 540 and square gives 540 x 540.
            int bitWidth = toTransform.getWidth();
            int bitHeight = toTransform.getHeight();
            if (bitWidth < bitHeight) {
                return Bitmap.createScaledBitmap(toTransform, width / 2, width / 5 * 4, true);
            } else if (bitWidth > bitHeight) {
                return Bitmap.createScaledBitmap(toTransform, width, width / 2, true);
            }else{
                return Bitmap.createScaledBitmap(toTransform, width/2, width / 2, true);
            }
        }
    }

    /**
     * 背景图设置
     *
     * @param bgId
     * @return
     */
    public int getAppbgId(String bgId) {
        // Maps "1" to "5" to the gx_001 to gx_005 drawables and anything else to -1; a null bgId
        // throws on equals.
        int appBgId = -1;
        if (bgId.equals("1")) {
            appBgId = R.drawable.gx_001;
        }
        if (bgId.equals("2")) {
            appBgId = R.drawable.gx_002;
        }
        if (bgId.equals("3")) {
            appBgId = R.drawable.gx_003;
        }
        if (bgId.equals("4")) {
            appBgId = R.drawable.gx_004;
        }
        if (bgId.equals("5")) {
            appBgId = R.drawable.gx_005;
        }
        return appBgId;
    }
}
