/*
 * Backs a list screen of class-circle posts, where row 0 is a header and each later row shows the
 * post at listViewData[position - 1]. getView fills each post row with its name, date, text,
 * images (one picture or a grid of up to nine), audio, video, likes and comments. It attaches
 * ListViewButtonOnClickListener instances that act by clicked view id: liking, commenting through
 * the activity's shared input bar, deleting, playing audio, viewing images, sharing and playing
 * video. Likes, comments and deletions change the local list first and are then posted with
 * requestComment or requestDelCircleinfo, and the delete result reaches the activity's Handler as
 * a message. Audio uses one MediaPlayer plus an AnimationThread that cycles the voice icon, and
 * the static audioPlayingLock lets only one clip play at a time.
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
import java.util.List;

public class IReleaseFriendCircleListViewAdapter extends BaseAdapter {
    /**
     * Data index (row minus one) of the post whose audio was last started, or -1 before any. The
     * layAudio branch compares it with the tapped row to decide between only stopping and stopping
     * then switching.
     */
    private  int oldPosition = -1;// 上次点击的position
    /**
     * Current animation frame number. AnimationThread sends it and then increments it, and the
     * animation handler sets it back to 1 after showing frame 3, so it normally cycles 1, 2, 3.
     */
    private  int counting;
    /**
     * The running icon animation, or null when no audio is playing. stopAudio ends it and clears
     * it.
     */
    private  AnimationThread animationThread = null;
    /**
     * The single player for this adapter. startAudio creates it, and stopAudio resets, releases
     * and nulls it.
     */
    private  MediaPlayer mediaPlayer;
    /**
     * Activity handler that receives delete results as messages with obj "delete" and arg1 0
     * (failed) or 4 (succeeded).
     */
    private Handler mHandler;
    /**
     * Account id of the current user. It is used as the sender of new comments and is passed on to
     * each nested comment adapter.
     */
    private String accid;
    /**
     * Reads session id, nickname, head image, account id and screen width once, so later changes
     * in the application are not seen by this adapter. The list starts empty, so getCount returns
     * 0 until posts are added.
     */
    public IReleaseFriendCircleListViewAdapter(Context context, int layoutResId, IReleaseFriendCircleActivity activity, BaseApplication application, Handler mHandler) {
        this.mHandler=mHandler;
        this.context = context;
        this.layoutResId = layoutResId;
        listViewData = new ArrayList<>();
        this.activity = activity;
        sessionId = BaseApplication.getSessionId();

        userNickname = application.getUserNickName();
        localHead = application.getUserHeadImg();
        width = activity.getmScreenWidth();
        accid=application.getAccountId();
    }

    /**
     * The id is the raw row position, header row included.
     */
    public long getItemId(int position) {
        return position;
    }

    /**
     * Shifts by one because row 0 is the header, so row 1 returns the first entity. Callers must
     * pass a position of at least 1.
     */
    public Object getItem(int position) {
        return listViewData.get(position-1);
    }

    @Override
    public int getCount() {
        // One extra row is added for the header, but only when there is at least one post, so an
        // empty list shows no header either. Example: 3 posts give 4 rows.
        int count = 0;
        if (listViewData != null && listViewData.size() != 0){
            count = listViewData.size()+1;
        }
        return count;
    }

    // 添加一个元素
    public void addModel(FriendCircleEntity friendCircleEntity) {
        listViewData.add(friendCircleEntity);
    }

    /**
     * With insertHead true the post goes to index 0, so it shows at row 1 just under the header.
     * It does not notify.
     */
    public void addModel(FriendCircleEntity friendCircleEntity, boolean insertHead) {
        if (insertHead){
            listViewData.add(0,friendCircleEntity);
        } else {
            listViewData.add(friendCircleEntity);
        }
    }

    /**
     * Takes a data index, not a row position. Any index outside 0..size-1, including -1 and any
     * index on an empty list, returns null instead of throwing.
     */
    public FriendCircleEntity getModel(int i) {
        FriendCircleEntity friendCircleEntity = null;
        if (i >= 0 && i <= listViewData.size()-1){
            friendCircleEntity = listViewData.get(i);
        }
        return friendCircleEntity;
    }

    /**
     * Returns the live backing list, so changes the caller makes to it are what getCount and
     * getView read next.
     */
    public List<FriendCircleEntity> getListViewData() {
        return listViewData;
    }

    /**
     * Replaces the backing list. From then on, row N shows element N-1 of the new list.
     */
    public void setListViewData(List<FriendCircleEntity> listViewData) {
        this.listViewData = listViewData;
    }

    // 清空list
    public void clear() {
        listViewData.clear();
    }

    /**
     * 发布评论/点赞
     * @param askContent
     * @param exchangeId
     * @param receivername
     * @param receiver
     */
    public void requestComment(String askContent, String exchangeId, String receivername, String receiver) {
        RequestParams myParams = new RequestParams();
        myParams.add("s_id", sessionId);
        myParams.add("content", askContent);
        myParams.add("exchangeId", exchangeId);
        myParams.add("receivername", receivername);
        myParams.add("receiver", receiver);
        // parentId and gc_id are always sent empty, so every request here is a top-level comment
        // on the post.
        myParams.add("parentId", "");
        myParams.add("gc_id", "");

        GenericResponseHandler responseHandler = new GenericResponseHandler(activity,
                new LoadDatahandler() {
                    @Override
                    public void onSuccess(PssGenericResponse data) {

                    }

                    @Override
                    public void onFailure(String error, String message) {
                        CommonTools.showShortToast(activity, message);
                    }
                }, false
        );

        // Asynchronous: the callbacks above run after the post returns through
        // GenericResponseHandler.
        HttpClientUtil.asyncPost(PssUrlConstants.ADD_CIRCLEFRIEDNASK, myParams, responseHandler);
    }

    /**
     * 删除说说信息
     * @param exchangeId
     */
    public void requestDelCircleinfo(String exchangeId){
        final RequestParams myParams = new RequestParams();
        myParams.add("s_id", sessionId);
        myParams.add("exchangeId", exchangeId);
        GenericResponseHandler responseHandler = new GenericResponseHandler(activity,
                new LoadDatahandler() {
                    @Override
                    public void onSuccess(PssGenericResponse data) {
                        // flag stays -1 when the cast fails: a null data object (unboxing throws)
                        // or one that is not an Integer. Any integer value, even 0, counts as
                        // success.
                        int flag = -1;
                        try {
                            flag = (Integer) data.getConcreteDataObject();
                        } catch (Exception e) {
                            Log.e("FriendCircleListViewAdapter",e.getMessage());
                        }

                        // arg1 4 means the server returned an integer and 0 means it did not.
                        // Example: data object 1 gives arg1 4 and obj "delete".
                        Message m = new Message();
                        if(flag==-1) {
                            m.arg1 = 0;
                            m.obj="delete";
                        }else{
                            m.arg1 = 4;
                            m.obj="delete";
                        }
                        mHandler.sendMessage(m);
                    }

                    @Override
                    public void onFailure(String error, String message) {
                        // A transport or server failure is reported the same way as a non-integer
                        // reply: arg1 0.
                        Message m = new Message();
                        m.arg1 = 0;
                        m.obj="delete";
                        mHandler.sendMessage(m);
                    }
                }, false
        );

        HttpClientUtil.asyncPost(PssUrlConstants.DEL_CIRCLEINFO, myParams, responseHandler);
    }

    /**
     * 删除
     * @param index
     */
    public void deleteItem(int index) {
        listViewData.remove(index);
        this.notifyDataSetChanged();
    }

    // 播放本地音乐
    public  void startAudio(Context context, String audioPathString, ImageView imgAudio, boolean isLocal) {
        audioPlayingLock = false;// 锁激活
        animationWidget(imgAudio);
        mediaPlayer = new MediaPlayer();
        try {
            if (isLocal){
                mediaPlayer.setDataSource(audioPathString);// 设置数据源
                mediaPlayer.prepareAsync();// prepare自动播放
            } else {
                // Remote clips need a network. Without one, stopAudio undoes the lock change and
                // the animation already started above.
                if (!NetworkUtils.isNetworkAvailable(BaseApplication.getInstance())) {
                    CommonTools.showShortToast(context, "未打开网络链接");
                    stopAudio(imgAudio);
                    return;
                }
                mediaPlayer.setDataSource(context, Uri.parse(audioPathString));
                mediaPlayer.prepareAsync();// prepare自动播放
            }
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mediaPlayer.start();// 开始播放
                }
            });
            // 播放结束后
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    stopAudio(imgAudio);
                }
            });
            // 播放异常
            mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int i, int i2) {
                    stopAudio(imgAudio);
                    // Returning false tells MediaPlayer the error was not handled, which makes it
                    // also call the completion listener. stopAudio then runs a second time, and
                    // its null checks make that second call only reset the lock and the icon.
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

    // 停止播放
    public  void stopAudio(ImageView imgAudio) {
        if (mediaPlayer != null) {
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (animationThread != null){
            // The run loop continues only while the flag is true, so setting it false ends the
            // thread at its next check.
            animationThread.setStopFlag(false);
            animationThread = null;
        }
        audioPlayingLock = true;
        if (imgAudio != null){
            // Puts back the resting voice icon, the same bitmap used for frame 3.
            imgAudio.setImageBitmap(activity.getVoiceBitmap());
        }
    }

    // 播放动画
    public  void animationWidget(final ImageView imgView) {
        counting = 1;
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.arg1) {
                    case 1:
                        imgView.setImageBitmap(activity.getVoiceBitmap1());
                        break;
                    case 2:
                        imgView.setImageBitmap(activity.getVoiceBitmap2());
                        break;
                    case 3:
                        imgView.setImageBitmap(activity.getVoiceBitmap());
                        break;
                }
                // Resetting here keeps the frame numbers within 1 to 3. Any other arg1 matches no
                // case and leaves the icon unchanged.
                if (msg.arg1 == 3) {
                    counting = 1;
                }
            }
        };

        animationThread = new AnimationThread(handler);
        animationThread.start();
    }

    /**
     * Posts the current frame number to the handler every 500 ms until its flag is cleared.
     */
    class AnimationThread extends Thread {
        /**
         * Starts true so run loops right away. Only setStopFlag(false) ends the loop.
         */
        private boolean stopFlag = true;
        private Handler handler;

        public AnimationThread(Handler handler) {
            this.handler = handler;
        }

        @Override
        public void run() {
            while (stopFlag) {
                Message m = new Message();
                m.arg1 = counting;
                handler.sendMessage(m);
                counting++;
                try {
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
    // 设置对应字段到组件
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewItemHolder viewItemHolder;
        if (convertView == null) {
            // Inflates without a parent, so the row's layout parameters come from the ListView
            // rather than from the layout file's root.
            convertView = LayoutInflater.from(context).inflate(layoutResId, null);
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
            viewItemHolder.layComment = (LinearLayout)convertView.findViewById(R.id.layComment);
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
            // Both start hidden, and nothing in this adapter makes them visible again, so their
            // click listeners below only matter if other code shows them.
            viewItemHolder.tvAboutme.setVisibility(View.GONE);
            viewItemHolder.ivHead.setVisibility(View.GONE);

            viewItemHolder.laydownload = (LinearLayout) convertView.findViewById(R.id.laydownload);
            convertView.setTag(viewItemHolder);

        } else {
            viewItemHolder = (ViewItemHolder) convertView.getTag();
        }

        // Row 0 is the header: the background, the user's own head and the "about me" entry with
        // its new-item badge.
        if (position == 0){
            viewItemHolder.flFirst.setVisibility(View.VISIBLE);
            viewItemHolder.layOther.setVisibility(View.GONE);

            // Only the exact value "1" shows the badge. null and every other value hide it, and
            // writing "1".equals avoids a null check.
            if ("1".equals(redmincounts)){
                viewItemHolder.ivNew.setVisibility(View.VISIBLE);
            } else {
                viewItemHolder.ivNew.setVisibility(View.GONE);
            }

            // Always asks for key "1", which gives gx_001. -1 would leave the background
            // unchanged.
            int id = this.getAppbgId("1");
            if(id!=-1){
                viewItemHolder.ivBackground.setBackgroundResource(id);
            }
            viewItemHolder.ivHead.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(activity, PersonalInfoActivity.class);
                    activity.startActivity(intent);
                }
            });
            // The header head image comes from localHead, which is read in the constructor, and is
            // cropped to a circle by GlideCircleTransform.
            Glide.with(activity)
                    .load(PssUrlConstants.DOWNLOAD_IMG + localHead)
                    .centerCrop()
                    .transform(new GlideCircleTransform(activity))
                    .placeholder(R.drawable.defult_head)
                    .crossFade()
                    .into(viewItemHolder.ivHead);

            // A final copy is needed for the listener. Opening the about-me screen clears the flag
            // and hides the badge at once, without waiting for the next bind.
            final ViewItemHolder aboutHolder = viewItemHolder;
            viewItemHolder.tvAboutme.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(activity, FriendCircleAboutmeActivity.class);
                    activity.startActivity(intent);
                    setRedmincounts("0");
                    aboutHolder.ivNew.setVisibility(View.GONE);
                }
            });
        } else {
            // Post rows map to data index position - 1, the same offset used for every listener
            // below.
            final FriendCircleEntity friendCircleEntity = listViewData.get(position - 1);

            viewItemHolder.flFirst.setVisibility(View.GONE);
            viewItemHolder.layOther.setVisibility(View.VISIBLE);

            // The delete icon appears only on the user's own posts. In other rows it is hidden, so
            // a recycled view keeps no old listener that could be reached.
            if (friendCircleEntity.isMyself()){
                viewItemHolder.imgDelete.setVisibility(View.VISIBLE);
                viewItemHolder.imgDelete.setOnClickListener(new ListViewButtonOnClickListener(position - 1, convertView));// 删除
            } else {
                viewItemHolder.imgDelete.setVisibility(View.GONE);
            }

            // A post with no text and no images cannot be shared. Example: an audio-only post
            // leaves isShare false, but a video further down sets it back to true.
            boolean isShare=true;
            if(StringUtils.isEmpty(friendCircleEntity.getContent())&&(friendCircleEntity.getImageUrls()==null||friendCircleEntity.getImageUrls().size()==0)){
               isShare=false;
            }
            // The audio bar shows when at least one clip exists. Only the first clip, get(0), is
            // ever played.
            if (friendCircleEntity.getAudios() != null && friendCircleEntity.getAudios().size() > 0){// 音频
                viewItemHolder.layAudio.setVisibility(View.VISIBLE);
            } else {
                viewItemHolder.layAudio.setVisibility(View.GONE);
            }

            Glide.with(activity)
                    .load(PssUrlConstants.DOWNLOAD_IMG +friendCircleEntity.getHeadUrl())
                    .centerCrop()
                    .transform(new GlideCircleTransform(activity))
                    .placeholder(R.drawable.defult_head)
                    .crossFade()
                    .into(viewItemHolder.imgHead);// 头像

            // Both image views are hidden first, so a recycled row never keeps images from another
            // post. A size of 1 shows the single view, 2 or more shows the grid, and an empty list
            // shows neither. Any exception is swallowed so the rest of the row still binds.
            try {
                viewItemHolder.imgSingle.setVisibility(View.GONE);
                viewItemHolder.gvMuchimg.setVisibility(View.GONE);
                if (friendCircleEntity.getImageUrls() != null) {
                    if (friendCircleEntity.getImageUrls().size() == 1) {// 单个图片
                        viewItemHolder.imgSingle.setVisibility(View.VISIBLE);
                        viewItemHolder.gvMuchimg.setVisibility(View.GONE);
                        // The single image starts as a width/2 square with 5 px margins.
                        // OneBitmapSizeTransform then rescales the bitmap by its orientation.
                        LinearLayout.LayoutParams paramsImgSingle = new LinearLayout.LayoutParams(width/2, width/2);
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
                    if (friendCircleEntity.getImageUrls().size() >= 2) {// 多个图片
                        viewItemHolder.imgSingle.setVisibility(View.GONE);
                        viewItemHolder.gvMuchimg.setVisibility(View.VISIBLE);
                        // A new grid adapter is made on every bind and closes over this row's
                        // entity, so its cells always read this post's URLs.
                        viewItemHolder.gvMuchimg.setAdapter(new BaseAdapter() {// 发布的图片

                            @Override
                            public long getItemId(int arg0) {
                                return 0;
                            }

                            @Override
                            public Object getItem(int arg0) {
                                return null;
                            }

                            @Override
                            public int getCount() {
                                int count = 0;
                                if (friendCircleEntity.getImageUrls() == null){
                                    count = 0;
                                } else if (friendCircleEntity.getImageUrls().size() <= 9){
                                    count = friendCircleEntity.getImageUrls().size();
                                } else {
                                    count = 9;
                                }
                                return count;
                            }

                            class Holder{
                                ImageView imgContentItem;
                                TextView tvMore;
                            }

                            public View getView(final int position, View convertView, ViewGroup parent) {
                                Holder holder = null;
                                if (convertView == null) {
                                    // Each cell is width/3 wide and width/4 tall. The "more" label
                                    // uses the same size so it exactly covers the image.
                                    convertView = LayoutInflater.from(activity).inflate(R.layout.friendcircle_cotent_much_img, parent, false);
                                    holder = new Holder();
                                    holder.imgContentItem = (ImageView) convertView.findViewById(R.id.imageView1);
                                    holder.tvMore = (TextView) convertView.findViewById(R.id.tvMore);

                                    // 设置多张图片参数
                                    FrameLayout.LayoutParams paramsItemImg = new FrameLayout.LayoutParams(width/3,
                                            width/4);
                                    holder.imgContentItem.setLayoutParams(paramsItemImg);
                                    holder.tvMore.setLayoutParams(paramsItemImg);
                                    holder.imgContentItem.setOnClickListener(new View.OnClickListener() {

                                        @Override
                                        public void onClick(View arg0) {
                                            // With more than nine images, the ninth cell (index 8)
                                            // opens the full post screen instead of the viewer. A
                                            // post that is new and not yet saved is refused until
                                            // the list is refreshed.
                                            if(friendCircleEntity.getImageUrls().size()>9 && position==8){
                                                if(friendCircleEntity.isNewInfoAndNotSave()){
                                                    CommonTools.showShortToast(context, "请下拉刷新后再进行操作");
                                                } else {
                                                    Intent intent = new Intent(context, FriendCircleItemActivity.class);
                                                    intent.putExtra("friendCircleEntity",friendCircleEntity);
                                                    activity.startActivity(intent);
                                                }
                                            } else {
                                                // Other cells open the viewer at the tapped index
                                                // with every URL, not just the nine shown. Both
                                                // branches of the check build the same list.
                                                Intent intent = new Intent(context, ShowImageViewOne.class);
                                                intent.putExtra("index",position);
                                                intent.putExtra("flag", "1");
                                                Bundle bundle=new  Bundle();
                                                ArrayList<String> lsUrl = new ArrayList<>();
                                                try{
                                                    if(friendCircleEntity.isNewInfoAndNotSave()){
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
                                                    context.startActivity(intent);
                                                } catch (IndexOutOfBoundsException e){
                                                    CommonTools.showShortToast(context, "图片加载错误001，请刷新");
                                                } catch (NullPointerException e){
                                                    CommonTools.showShortToast(context, "图片加载错误002，请刷新");
                                                }
                                            }
                                        }
                                    });
                                    convertView.setTag(holder);
                                } else {
                                    holder = (Holder) convertView.getTag();
                                }

                                try {
                                    Glide.with(activity)
                                            .load(friendCircleEntity.getImageUrls().get(position))
                                            .centerCrop()
                                            .placeholder(R.color.gainsboro)
                                            .crossFade()
                                            .into(holder.imgContentItem);// 网络加载
                                    // The overlay shows how many images are hidden, size minus 9.
                                    // Example: 12 images give "+3" on index 8.
                                    if (friendCircleEntity.getImageUrls().size()>9 && position==8){
                                        holder.tvMore.setVisibility(View.VISIBLE);
                                        holder.tvMore.setText("+"+(friendCircleEntity.getImageUrls().size()-9));
                                    } else {
                                        holder.tvMore.setVisibility(View.GONE);
                                    }
                                } catch (Exception e) {
                                }
                                return convertView;
                            }
                        });
                    }
                }
            } catch (Exception e) {
            }

            // 通过position，设置其他数据
            viewItemHolder.tvName.setText(friendCircleEntity.getName());
            // When a child name is present, it is shown after the poster as "(child的家长)".
            // Otherwise the view is hidden.
            if (!StringUtils.isEmpty(friendCircleEntity.getChildname())) {
                viewItemHolder.tvChildname.setVisibility(View.VISIBLE);
                viewItemHolder.tvChildname.setText("("+ friendCircleEntity.getChildname()+"的家长)");
            } else {
                viewItemHolder.tvChildname.setVisibility(View.GONE);
            }

            viewItemHolder.tvDate.setText(DateFormatUtil.formatDate(friendCircleEntity.getDate(), CommonEnumConstants.DateFormatEnum.CHINA_TIME));
            viewItemHolder.tvContent.setText(friendCircleEntity.getContent());

            // A liked post shows the filled icon and loses its click listener, so it cannot be
            // liked twice from this row. Otherwise the like listener is attached again on every
            // bind.
            if (friendCircleEntity.isAgree()){
                viewItemHolder.ivAgree.setImageResource(R.drawable.fc_praise);
                viewItemHolder.layAgree.setOnClickListener(null);
            } else {
                viewItemHolder.layAgree.setOnClickListener(new ListViewButtonOnClickListener(position - 1, convertView));
                viewItemHolder.ivAgree.setImageResource(R.drawable.fc_unpraise);
            }
            viewItemHolder.layAgree.setFocusable(false);

            // List.toString gives "[a, b]". The brackets are removed and commas become 、, so
            // ["Li", "Wang"] is shown as "Li、 Wang" with the space kept.
            if (friendCircleEntity.getAgreeShow() != null && friendCircleEntity.getAgreeShow().size() > 0){
                viewItemHolder.ivAgreeShow.setVisibility(View.VISIBLE);
                viewItemHolder.tvAgreeShow.setVisibility(View.VISIBLE);
                String strAgr = friendCircleEntity.getAgreeShow().toString();//点赞列表
                strAgr = strAgr.replace("[","");
                strAgr = strAgr.replace("]","");
                strAgr = strAgr.replaceAll(",", "、");// 逗号分隔
                viewItemHolder.tvAgreeShow.setText(strAgr);//点赞列表
            } else {
                viewItemHolder.ivAgreeShow.setVisibility(View.GONE);
                viewItemHolder.tvAgreeShow.setVisibility(View.GONE);
            }

            // Comments get a fresh nested adapter on each bind. The divider between likes and
            // comments is shown only when both exist, and it is hidden when there are no comments.
            if (friendCircleEntity.getListComment() != null && friendCircleEntity.getListComment().size() > 0){// 是否有评论
                viewItemHolder.lsComments.setVisibility(View.VISIBLE);
                if (friendCircleEntity.getAgreeShow() != null && friendCircleEntity.getAgreeShow().size() > 0){// 是否有赞
                    viewItemHolder.layLine.setVisibility(View.VISIBLE);
                }
                viewItemHolder.lsComments.setAdapter(new UnlsFriendCircleCommentAdapter(context, activity, friendCircleEntity.getListComment(), friendCircleEntity, userNickname, sessionId, accid));// 说说评论
            } else {
                viewItemHolder.layLine.setVisibility(View.GONE);
                viewItemHolder.lsComments.setVisibility(View.GONE);
            }

            // Each listener receives the data index and the row view, so onClick can find sibling
            // views such as ivAgree and layLine in that same row.
            viewItemHolder.layComment.setOnClickListener(new ListViewButtonOnClickListener(position - 1, convertView));// 发布评论
            viewItemHolder.layComment.setFocusable(false);
            viewItemHolder.imgSingle.setOnClickListener(new ListViewButtonOnClickListener(position - 1, convertView));// 单图展示
            viewItemHolder.layAudio.setOnClickListener(new ListViewButtonOnClickListener(position - 1, convertView));// 语音播放
            // The download link starts hidden and is shown only for a video that has a cover
            // image.
            viewItemHolder.laydownload.setVisibility(View.GONE);
            viewItemHolder.laydownload.setOnClickListener(new View.OnClickListener(){

                @Override
                public void onClick(View arg0) {
                    VideoDownLoadUtil util=new VideoDownLoadUtil(context,friendCircleEntity.getVideoUrl());
                    util.startDownLoad();

                }});
            // Any video makes the post shareable. A cover is loaded only when indexVideo is
            // non-empty and not "0".
            if (!StringUtils.isEmpty(friendCircleEntity.getVideoUrl())) {// 说说视频
                isShare=true;
                viewItemHolder.fraVideo.setVisibility(View.VISIBLE);
                if (!StringUtils.isEmpty(friendCircleEntity.getIndexVideo()) && !friendCircleEntity.getIndexVideo().equals("0")){
                    Glide.with(activity)
                            .load(friendCircleEntity.getIndexVideo())
                            .centerCrop()
                            .placeholder(R.color.gainsboro)
                            .crossFade()
                            .into(viewItemHolder.ivVideoBg);
                    viewItemHolder.laydownload.setVisibility(View.VISIBLE);
                }
                viewItemHolder.fraVideo.setOnClickListener(new ListViewButtonOnClickListener(position - 1,convertView));
            } else {
                viewItemHolder.fraVideo.setVisibility(View.GONE);
            }
            // Removing the listener on non-shareable posts also clears any share listener left
            // from a recycled row.
            if(isShare){
                viewItemHolder.layShare.setOnClickListener(new ListViewButtonOnClickListener(position - 1, convertView));// 分享
            }else{
                viewItemHolder.layShare.setOnClickListener(null);// 分享
            }
        }
        return convertView;
    }

    /**
     * Holds the view references found once at inflation, so rebinding a recycled row needs no
     * findViewById calls.
     */
    class ViewItemHolder {
        // 图像
        ImageView imgDelete,imgHead,imgSingle,imgMore,mainImg;
        UnSlideGridView gvMuchimg;
        GridView imgGridView;

        // 文本
        TextView tvAgree, tvName, tvChildname, tvDate, tvContent, tvShare, tvComment, tvAgreeShow;

        ImageView ivAgree, ivAgreeShow, ivVideoBg;

        // listView
        UnSlideListView lsComments;

        // 布局
        LinearLayout layAgree,layComment,layLine, layAudio, layShare,laydownload;

        FrameLayout fraVideo, flFirst;

        LinearLayout layOther;

        ImageView ivHead,ivBackground;

        TextView tvAboutme;

        ImageView ivNew;
    }

    // 点击事件： 1.点赞  2.删除
    class ListViewButtonOnClickListener implements android.view.View.OnClickListener {
        private int position;
        private View currentView;
        private FriendCircleEntity friendCircleEntity;
        private LinearLayout layLine;

        public ListViewButtonOnClickListener(int position, View currentView) {
            this.position = position;
            this.currentView = currentView;
            // The entity is captured now, so the listener keeps acting on this post object even if
            // the list is reordered later.
            friendCircleEntity = listViewData.get(position);
            // The divider is looked up in the row view given at construction, which the like and
            // comment branches toggle.
            layLine = (LinearLayout) currentView.findViewById(R.id.layLine);
        }

        public void onClick(View v) {
            switch (v.getId()) {
                // Needs a network and a saved post. The like is applied locally first (nickname
                // added, icon filled, names text rebuilt) and then posted as a comment with
                // content "点赞". The receiver name becomes "name(child的家长)" when a child name
                // exists, and otherwise the plain name.
                case R.id.layAgree:{// 点赞
                    if (!NetworkUtils.isNetworkAvailable(BaseApplication.getInstance())) {
                        CommonTools.showShortToast(BaseApplication.getInstance(), "未打开网络链接");
                        return;
                    } else {
                        final ImageView ivAgree = (ImageView) currentView.findViewById(R.id.ivAgree);
                        if(friendCircleEntity.isNewInfoAndNotSave()){
                            CommonTools.showShortToast(context, "请下拉刷新后再进行操作");
                            return;
                        }
                        // A null or empty like list is replaced by a new list, which setAgreeShow
                        // then stores on the entity.
                        List<String> asynList = friendCircleEntity.getAgreeShow();
                        if (asynList == null || asynList.size() <= 0){
                            asynList = new ArrayList<>();
                        }
                        // Reached when the post was liked after this listener was attached. It
                        // only shows a toast.
                        if (friendCircleEntity.isAgree()) {
                            CommonTools.showShortToast(context, "已点赞");
                        } else {
                            friendCircleEntity.setAgree(true);
                            asynList.add(userNickname);
                            ivAgree.setImageResource(R.drawable.fc_praise);// 点赞反馈

                            friendCircleEntity.setAgreeShow(asynList);
                            final TextView tvAgreeText = (TextView) currentView.findViewById(R.id.tvAgreeShow);
                            final ImageView ivAgreeIcon = (ImageView) currentView.findViewById(R.id.ivAgreeShow);

                            try {
                                ivAgreeIcon.setVisibility(View.VISIBLE);
                                tvAgreeText.setVisibility(View.VISIBLE);
                                if (friendCircleEntity.getComments() != null && friendCircleEntity.getComments().size() > 0){// 是否有评论
                                    layLine.setVisibility(View.VISIBLE);// 显示分界线
                                }
                                String strAgr = friendCircleEntity.getAgreeShow().toString();//点赞列表
                                strAgr = strAgr.replace("[","");
                                strAgr = strAgr.replace("]","");
                                strAgr = strAgr.replaceAll(",", "、");// 逗号分隔
                                tvAgreeText.setText(strAgr);//点赞列表
                                String receivername = friendCircleEntity.getName();
                                if(!StringUtils.isEmpty(friendCircleEntity.getChildname())){
                                    receivername = friendCircleEntity.getName()+"("+friendCircleEntity.getChildname()+"的家长)";
                                }
                                requestComment("点赞",friendCircleEntity.getExchangeId(),receivername,friendCircleEntity.getSender());// 上传点赞
                                ivAgree.setOnClickListener(null);// 点赞反馈
                            } catch (NullPointerException e){
                                // A missing field during the update shows a toast and hides the
                                // divider. The like views are hidden too when the like list is
                                // null or non-empty.
                                CommonTools.showShortToast(context, "空数据异常，请联系厂家");
                                layLine.setVisibility(View.GONE);
                                if (friendCircleEntity.getAgreeShow() == null || friendCircleEntity.getAgreeShow().size() > 0){
                                    ivAgreeIcon.setVisibility(View.GONE);
                                    tvAgreeText.setVisibility(View.GONE);
                                }
                            }
                        }
                    }
                    break;
                }
                // Shows the activity's shared input bar with an "@name" hint, toggles the keyboard
                // and attaches fresh listeners to the send and cancel buttons for this post. The
                // bar therefore always acts on the last post whose comment button was tapped.
                case R.id.layComment:{// 点击跳出“评论”框
                    if (!NetworkUtils.isNetworkAvailable(BaseApplication.getInstance())) {
                        CommonTools.showShortToast(BaseApplication.getInstance(), "未打开网络链接");
                        return;
                    } else {
                        if(friendCircleEntity.isNewInfoAndNotSave()){
                            CommonTools.showShortToast(context, "请下拉刷新后在进行操作");
                            return;
                        }
                        // 键盘弹出
                        InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                        // 评论框显示
                        String nikename = friendCircleEntity.getName();
                        activity.findViewById(R.id.layInput).setVisibility(View.VISIBLE);
                        ((EditText)activity.findViewById(R.id.etComment)).setHint("@"+nikename);
                        activity.findViewById(R.id.etComment).setFocusable(true);
                        activity.findViewById(R.id.etComment).setFocusableInTouchMode(true);
                        activity.findViewById(R.id.etComment).requestFocus();
                        activity.findViewById(R.id.etComment).findFocus();
                        activity.findViewById(R.id.btnSendComment).setOnClickListener(new ListViewButtonOnClickListener(position, currentView));
                        activity.findViewById(R.id.btnCancle).setOnClickListener(new ListViewButtonOnClickListener(position, currentView));

                        if (friendCircleEntity.getAgreeShow() == null || friendCircleEntity.getAgreeShow().size() > 0){// 点赞列表为空时不显示分界线
                            layLine.setVisibility(View.VISIBLE);// 显示分界线
                        } else {
                            layLine.setVisibility(View.GONE);
                        }
                    }
                    break;
                }
                // Clears the text, hides the bar and hides the keyboard using the clicked button's
                // window token.
                case R.id.btnCancle:{// 取消评论内容，隐藏输入框
                    ((EditText)activity.findViewById(R.id.etComment)).setText("");
                    activity.findViewById(R.id.layInput).setVisibility(View.GONE);
                    // 键盘隐藏
                    InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    break;
                }
                // Input that is empty or only whitespace shows a toast and leaves the bar open.
                // Otherwise a comment entity is built locally (sender accid, sendertype 1, type
                // "1"), appended to the post, and the list refreshes. Then the bar is cleared and
                // hidden and the comment is posted.
                case R.id.btnSendComment:{// 发布评论
                    // 发布后，隐藏输入框
                    List<FriendCircleCommentEntity> commentsList = friendCircleEntity.getListComment();

                    String commentString = ((EditText)activity.findViewById(R.id.etComment)).getEditableText().toString();
                    if (StringUtils.isEmpty(commentString.trim())){
                        CommonTools.showShortToast(context, "请输入内容");
                    }else{
                        if (commentsList == null || commentsList.size() <= 0){
                            commentsList = new ArrayList<>();
                        }

                        FriendCircleCommentEntity newComment = new FriendCircleCommentEntity();
                        newComment.setContext(commentString);
                        newComment.setExchangeid(friendCircleEntity.getExchangeId());
                        newComment.setSender(accid);
                        newComment.setSendertype(1);
                        newComment.setSendername(userNickname);
                        newComment.setReceiver(friendCircleEntity.getSender());
                        newComment.setType("1");
                        // The receiver name stays "" when the post has no child name, while the
                        // like branch falls back to the plain name in that case.
                        String receivername = "";
                        if(!StringUtils.isEmpty(friendCircleEntity.getChildname())){
                            receivername = friendCircleEntity.getName()+"("+friendCircleEntity.getChildname()+"的家长)";
                        }
                        newComment.setReceivername(receivername);
                        commentsList.add(newComment);

                        friendCircleEntity.setListComment(commentsList);

                        // Rebinding the rows gives the comment list a new nested adapter that
                        // includes the new comment.
                        IReleaseFriendCircleListViewAdapter.this.notifyDataSetChanged();

                        ((EditText)activity.findViewById(R.id.etComment)).setText("");
                        activity.findViewById(R.id.layInput).setVisibility(View.GONE);
                        // 键盘隐藏
                        InputMethodManager inputManager = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                        requestComment(commentString,friendCircleEntity.getExchangeId(),newComment.getReceivername(),newComment.getReceiver());
                    }
                    break;
                }
                // Opens the viewer at index 0 with every image URL. The two branches build the
                // same list.
                case R.id.imgSingle:{// 查看图片
                    Intent intent = new Intent(context, ShowImageViewOne.class);
                    intent.putExtra("index",0);
                    Bundle bundle=new  Bundle();
                    ArrayList<String> lsUrl  = new ArrayList<>();
                    try{
						if(friendCircleEntity.isNewInfoAndNotSave()){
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
						context.startActivity(intent);
                    } catch (IndexOutOfBoundsException e){
                        CommonTools.showShortToast(context, "图片加载错误001，请刷新");
                    } catch (NullPointerException e){
                        CommonTools.showShortToast(context, "图片加载错误002，请刷新");
                    }
                    break;
                }
                // Starts the viewer at index 3. An unsaved new post passes local draft paths from
                // each getDraImgs entry's "path" key under "lsPath", and a saved post passes URLs
                // under "lsUrl".
                case R.id.imgMore:{
                    Intent intentMore = new Intent(context, ShowImageViewOne.class);
                    intentMore.putExtra("index",3);
                    Bundle bundleMore=new  Bundle();
                    ArrayList<String> lsUrlMore = new ArrayList<>();

                    try{
                        if (friendCircleEntity.isNewInfoAndNotSave()){
                            for (int i = 0; i < friendCircleEntity.getDraImgs().size(); i++) {
                                lsUrlMore.add((String)friendCircleEntity.getDraImgs().get(i).get("path"));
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
                    } catch (IndexOutOfBoundsException e){
                        CommonTools.showShortToast(context, "图片加载错误001，请刷新");
                    } catch (NullPointerException e){
                        CommonTools.showShortToast(context, "图片加载错误002，请刷新");
                    }
                    break;
                }
                // Asks for confirmation first. On confirm the row is removed locally, the server
                // delete is requested, and the shared dialog is dismissed if it is still showing.
                case R.id.imgDelete:{// 删除说说
                    if (!NetworkUtils.isNetworkAvailable(BaseApplication.getInstance())){
                        CommonTools.showShortToast(BaseApplication.getInstance(), "未打开网络链接");
                    } else {
                        MessageDialog.confirmDialog(activity, "删除确认", "确认删除这条说说吗？", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (position >= 0){
                                    // Removing the row before the request means the list updates
                                    // at once. The server's answer only reaches mHandler as a
                                    // message.
                                    deleteItem(position);
                                    requestDelCircleinfo(friendCircleEntity.getExchangeId());
                                }
                                if (MessageDialog.dialogDel.isShowing()){
                                    MessageDialog.dialogDel.dismiss();
                                }
                            }
                        });
                    }
                    break;
                }
                // A toggle across rows. When idle, the clip starts and the row is remembered. When
                // playing, it stops, and it restarts only if a different row was tapped. Example:
                // row 2 plays, a tap on row 5 stops it and plays 5, and a second tap on row 5 only
                // stops.
                case R.id.layAudio:{// 语音
                    ImageView imgAudio = (ImageView) currentView.findViewById(R.id.imgAudio);
                    if (IReleaseFriendCircleListViewAdapter.audioPlayingLock) {
                        // A new, unsaved post is played from a local file path, and any other post
                        // from its remote URI.
                        startAudio(context, friendCircleEntity.getAudios().get(0).get("audioPath"), imgAudio, friendCircleEntity.isNewInfoAndNotSave());
                        oldPosition = position;
                    } else {
                        stopAudio(imgAudio);
                        if (oldPosition != position) {
                            startAudio(context,friendCircleEntity.getAudios().get(0).get("audioPath"), imgAudio, friendCircleEntity.isNewInfoAndNotSave());
                        }
                        oldPosition = position;
                    }
                    break;
                }
                // Needs a network and a saved post. The share link is the share_baseurl resource
                // plus a query with the exchangeId. The text is the post content or a fixed
                // fallback, and the image is the first post image or a default resource.
                case R.id.layShare:{// 分享
                    if(!NetworkUtils.isNetworkAvailable(BaseApplication.getInstance())){
                        CommonTools.showShortToast(BaseApplication.getInstance(), "未打开网络链接");
                    } else {
                        if(friendCircleEntity.isNewInfoAndNotSave()){
                            CommonTools.showShortToast(context, "请下拉刷新后再进行操作");
                            return;
                        }
                        // The SDK is initialised on every share tap before OnekeyShare is built.
                        ShareSDK.initSDK(activity);
                        OnekeyShare oks = new OnekeyShare();
                        oks.setNotification(R.drawable.push_24, activity.getString(R.string.app_name));

                        oks.setTitle(BaseApplication.getNkName()+"分享的班级圈");
                        oks.setUrl(BaseApplication.getInstance().getString(R.string.share_baseurl)+"rest/circle/query/exchangelistbyidimpl?id="+friendCircleEntity.getExchangeId());
                        oks.setTitleUrl(BaseApplication.getInstance().getString(R.string.share_baseurl)+"rest/circle/query/exchangelistbyidimpl?id="+friendCircleEntity.getExchangeId());
                        // text是分享文本，所有平台都需要这个字段
                        oks.setText(StringUtils.isEmpty(friendCircleEntity.getContent())?"www.kindergarten.example":friendCircleEntity.getContent());
                        if(friendCircleEntity.getImageUrls()==null||friendCircleEntity.getImageUrls().size()==0){
                            oks.setImageUrl(BaseApplication.getInstance().getString(R.string.share_defult_title_img));
                        }else{
                            oks.setImageUrl(friendCircleEntity.getImageUrls().get(0));
                        }
                        // 启动分享GUI
                        oks.show(activity);
                    }

                    break;
                }
                // Opens PlayerActivity on the video URI, with an "mp4" extension hint for the
                // player.
                case R.id.fraVideo:{// 视频
                    Intent intent = PlayerActivity.newIntent(activity)
                            .setData(Uri.parse(friendCircleEntity.getVideoUrl()))
                            .putExtra("extension", "mp4")
                            .setAction("com.google.android.exoplayer.demo.action.VIEW");
                    activity.startActivity(intent);
                    break;
                }
            }
        }
    }

    /**
     * Crops the head image with ImageTool.transformCircle and ignores the pool and the target
     * size. getId returns the class name as the cache key, so all instances share cache entries.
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
            return getClass().getName();
        }
    }

    /**
     * Rescales the single image by orientation from the adapter's screen width: tall to width/2 by
     * width/5*4, wide to width by width/2, square to width/2 by width/2. Example with width 1080:
     * 540x864, 1080x540 and 540x540.
     */
    public class OneBitmapSizeTransform extends BitmapTransformation {

        public OneBitmapSizeTransform(Context context) {
            super(context);
        }

        @Override
        protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
            Bitmap bitmap = toTransform;
            int bitWidth = bitmap.getWidth();
            int bitHeight = bitmap.getHeight();

            return bitWidth<bitHeight ? Bitmap.createScaledBitmap(bitmap, width/2, width/5*4, true) :
                    bitWidth>bitHeight ? Bitmap.createScaledBitmap(bitmap, width, width/2, true) :
                            Bitmap.createScaledBitmap(bitmap, width/2, width/2, true);
        }

        @Override
        public String getId() {
            return getClass().getName();
        }
    }

    /**
     * Used to inflate rows, show toasts and start the image viewer.
     */
    private Context context;
    /**
     * Supplies the voice bitmaps, the screen width, the shared input bar views and the Glide
     * context.
     */
    private IReleaseFriendCircleActivity activity;
    /**
     * Path of the user's own head image, appended to DOWNLOAD_IMG for the header.
     */
    private String localHead;
    /**
     * Sent as s_id with every comment, like and delete request.
     */
    private String sessionId;
    /**
     * The row layout must contain both the header views and the post views, since getView looks up
     * both in every row.
     */
    private int layoutResId;
    /**
     * Posts in display order. Row N shows element N-1.
     */
    private List<FriendCircleEntity> listViewData;
    /**
     * Added to like lists and set as the sender name of new comments.
     */
    private String userNickname;
    /**
     * true means idle. startAudio sets it false and stopAudio sets it true. Because it is static,
     * all adapter instances share it.
     */
    private static boolean audioPlayingLock = true;// 用于音乐播放锁，同时只能播放一个
    /**
     * Screen width in pixels from the activity. It sets the sizes of the single image, the grid
     * cells and the rescaled bitmaps.
     */
    private int width;
    /**
     * "1" shows the header's new-item badge. Opening the about-me screen sets it to "0".
     */
    private String redmincounts;

    public String getRedmincounts() {
        return redmincounts;
    }

    public void setRedmincounts(String redmincounts) {
        this.redmincounts = redmincounts;
    }

    /**
     * Maps "1" to "5" to the gx_001 to gx_005 drawables, and any other string to -1. Example: "3"
     * gives gx_003 and "6" gives -1. A null argument throws, since equals is called on it.
     */
    public int getAppbgId(String str){
        int id=-1;
        if(str.equals("1")){
            id= R.drawable.gx_001;
        }
        if(str.equals("2")){
            id= R.drawable.gx_002;
        }
        if(str.equals("3")){
            id= R.drawable.gx_003;
        }
        if(str.equals("4")){
            id= R.drawable.gx_004;
        }
        if(str.equals("5")){
            id= R.drawable.gx_005;
        }
        return id;
    }

}
