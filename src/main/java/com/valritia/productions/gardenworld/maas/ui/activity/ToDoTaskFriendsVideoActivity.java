package com.valritia.productions.gardenworld.maas.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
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

import com.bumptech.glide.Glide;
import com.valritia.productions.gardenworld.maas.AppManager;
import com.valritia.productions.gardenworld.maas.BaseApplication;
import com.valritia.productions.gardenworld.maas.R;
import com.valritia.productions.gardenworld.maas.common.GenericResponseHandler;
import com.valritia.productions.gardenworld.maas.common.HttpClientUtil;
import com.valritia.productions.gardenworld.maas.common.LoadDatahandler;
import com.valritia.productions.gardenworld.maas.common.MessageDialog;
import com.valritia.productions.gardenworld.maas.common.ToastUtil;
import com.valritia.productions.gardenworld.maas.common.io.PssGenericResponse;
import com.valritia.productions.gardenworld.maas.components.ToDoTaskFriendsAudioMuitiPost;
import com.valritia.productions.gardenworld.maas.config.Constants;
import com.valritia.productions.gardenworld.maas.config.PssUrlConstants;
import com.valritia.productions.gardenworld.maas.entity.ToDoTaskFriendsInfo;
import com.valritia.productions.gardenworld.maas.entity.ToDoTaskFriendsOtherInfo;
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
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

public class ToDoTaskFriendsVideoActivity extends BaseActivity {
    /**
     * Post text. The watcher set up in initView caps it at MAXSIZE characters.
     */
    private EditText tvcontent;

    private ImageView ivAdd;
    //内容变化的长度
    private TextView tvContentSize;
    //视频
    private FrameLayout fraVideo;
    //默认背景
    private ImageView ivVideoBg;
    //0为没有视频，1为录制视频，2为本地视频
    private int flag = 0;
    //发送
    private Button btnOk;
    //标题
    private TextView tvTitle;

    /**
     * Cap enforced in afterTextChanged. The counter strings there hard-code 100, so they must
     * change together with this value.
     */
    private final int MAXSIZE = 100;

    //重写发送类
    private ToDoTaskFriendsAudioMuitiPost post;

    //视频路径
    private File filerec;

    /**
     * Local video chosen in FriendsCliceListViewActivity, returned under "imagepath" for request
     * 1000. It is reset to "" when the user removes that video.
     */
    private String videoPath;

    /**
     * Replaced by a fresh list on every scan and filled by VideoListUtil.getVideoList, which
     * reports back through handler.
     */
    public static List<VideoInfo> allVideoList;

    /**
     * Receives the local video scan result as what 1, with the list in obj.
     */
    private Handler handler;

    private Handler handler1;

    private FriendCirclePopWindows windows;

    /**
     * Post being re-sent. initDatas and the location 2 paths read element 0 of its circle
     * resources, so that list must not be empty.
     */
    private ToDoTaskFriendsInfo info;

    /**
     * 1 means a new video must be uploaded and 2 means the original resource URL is reused. It is
     * read from the intent with default 0, and deleting the video in location 2 switches it to 1.
     */
    private int location = 1;

    private String taskid;
    /**
     * Thumbnail path sent as the second upload entry. It is set to "0" when no thumbnail could be
     * made from the recording.
     */
    private String indexImg;

    public ToDoTaskFriendsVideoActivity() {
        super(R.layout.activity_todotaskfriendsvideo);
    }

    @Override
    protected void initEvents() {

    }

    @Override
    protected void initViews() {
        // The extras must be read before the views are bound, because findViewById calls
        // initDatas, which reads info.
        info = (ToDoTaskFriendsInfo) getIntent().getSerializableExtra("ToDoTaskFriendsInfo");
        taskid = getIntent().getStringExtra("id");
        location = getIntent().getIntExtra("location", 0);

        findViewById();
        initView();

    }
    /**
     * Takes no parameter, so it does not override Activity.findViewById(int). It binds the view
     * fields and then fills them with the post data.
     */
    private void findViewById(){
        tvcontent=(EditText)findViewById(R.id.tvcontent);
        ivAdd=(ImageView)findViewById(R.id.ivAdd);
        fraVideo=(FrameLayout)findViewById(R.id.fraVideo);
        ivVideoBg=(ImageView)findViewById(R.id.ivVideoBg);
        btnOk=(Button)findViewById(R.id.btnOk);
        tvContentSize=(TextView)findViewById(R.id.tvContentSize);
        tvTitle=(TextView)findViewById(R.id.tvTitle);
        initDatas();
    }



    /**
     * Shows the post's text and server thumbnail and makes fraVideo visible. That visibility lets
     * the send check pass without choosing a new video.
     */
    public void initDatas() {
            tvcontent.setText(info.getExchange_content());
            ivAdd.setVisibility(View.GONE);
            fraVideo.setVisibility(View.VISIBLE);
            // Thumbnail URL is DOWNLOAD_IMG followed by the first resource's image name.
            String url = PssUrlConstants.DOWNLOAD_IMG + info.getCircle_resource().get(0).getResouce_img();
            Glide.with(this).load(url).into(ivVideoBg);

    }


    private void initView() {
        tvTitle.setText("重新发送");
        // Created without a Looper, so it binds to the creating thread's looper (the main thread
        // here) and handleMessage runs on the UI thread.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 1) {
                    List<VideoInfo> video = (List<VideoInfo>) msg.obj;
                    // Only the non-empty check uses the scan list. The picker is opened with a
                    // marker extra and answers through request code 1000.
                    if (video != null && video.size() > 0) {
                        Intent in = new Intent(ToDoTaskFriendsVideoActivity.this, FriendsCliceListViewActivity.class);
                        in.putExtra("ToDoTaskFriendsVideoActivity", "1");
                        startActivityForResult(in, 1000);
                    } else {
                        CommonTools.showShortToast(ToDoTaskFriendsVideoActivity.this, "本地没有找到mp4视频");
                    }
                }
            }
        };

        handler1=new Handler(){

            @Override
            public void handleMessage(Message msg) {
                if(msg.what==1){
                    ToastUtil.showShortToast(ToDoTaskFriendsVideoActivity.this, "重新发送班级圈成功");
                    // Returning RESULT_OK tells the caller that the re-send succeeded.
                    setResult(RESULT_OK,new Intent());
                    finish();
                }else if(msg.what==2){
                    ToastUtil.showShortToast(ToDoTaskFriendsVideoActivity.this,"发送失败");
                }else if(msg.what==3){
                    ToastUtil.showShortToast(ToDoTaskFriendsVideoActivity.this,"上传失败");
                }else if(msg.what==4){
                    ToastUtil.showShortToast(ToDoTaskFriendsVideoActivity.this,"数据解析失败");
                }
            }
        };

        // Makes the add button a square of a quarter of the screen width less 40 px; for example,
        // 1080 gives (1080 - 40) / 4 = 260 px.
        LinearLayout.LayoutParams params=new LinearLayout.LayoutParams((mScreenWidth - 40) / 4, (mScreenWidth - 40) / 4);

        ivAdd.setLayoutParams(params);

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks run in this order: network, non-empty text, a visible video, then the
                // send path chosen by location. The text check does not trim, so whitespace alone
                // passes.
                if (!NetworkUtils.isNetworkAvailable(getApplicationContext())) {
                    CommonTools.showShortToast(ToDoTaskFriendsVideoActivity.this,"未打开网络链接");
                }else if (tvcontent.getText().toString().length() <= 0) {
                    CommonTools.showShortToast(ToDoTaskFriendsVideoActivity.this,"说说我录了什么");
                }else if (fraVideo.getVisibility() == View.GONE) {
                    CommonTools.showShortToast(ToDoTaskFriendsVideoActivity.this,"请录制或上传视频后发布");
                }else if(location==1){
                    if(flag==1){
                        // The recording goes first and its thumbnail second. The upload task also
                        // gets the session id, task id, text, handler1 and exchange id.
                        ArrayList<String> resLists = new ArrayList<String>();
                        resLists.add(Constants.RECORDPATH + "/record.mp4");
                        resLists.add(indexImg);
                        ToastUtil.showShortToast(ToDoTaskFriendsVideoActivity.this,"正在上传请等待...");
                        post = new ToDoTaskFriendsAudioMuitiPost(resLists, BaseApplication.getSessionId(), taskid, tvcontent.getText().toString(), handler1,info.getExchange_id());
                        // Each send creates a new cached thread pool to run the upload task off
                        // the main thread.
                        post.executeOnExecutor(Executors.newCachedThreadPool(),new String[]{});
                    }else if(flag==2){
                        // For a picked video, the thumbnail is made at send time from videoPath
                        // rather than in onActivityResult.
                        indexImg = ImageTool.getVideoThumbnail(videoPath, ToDoTaskFriendsVideoActivity.this);
                        ArrayList<String> resLists = new ArrayList<String>();
                        resLists.add(videoPath);
                        resLists.add(indexImg);
                        ToastUtil.showShortToast(ToDoTaskFriendsVideoActivity.this,"正在上传请等待...");
                        post = new ToDoTaskFriendsAudioMuitiPost(resLists, BaseApplication.getSessionId(), taskid, tvcontent.getText().toString(), handler1,info.getExchange_id());
                        post.executeOnExecutor(Executors.newCachedThreadPool(),new String[]{});
                    }

                }else if(location==2){
                    //上传服务器
                    sendCircleinfoToHttp(BaseApplication.getSessionId(),
                            taskid,
                            tvcontent.getText().toString(),
                            info.getCircle_resource().get(0).getResouce_url(),
                            info.getExchange_id());
                }

            }
        });


        tvcontent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }


            @Override
            public void afterTextChanged(Editable editable) {
                // A paste of 120 characters deletes positions 100 to 120, leaving 100. setText
                // runs this watcher again with length 100, which takes the else branch, and
                // setSelection puts the cursor at the end.
                if (editable.length() > MAXSIZE) {
                    tvContentSize.setText("100/100(限100字以内)");
                    editable.delete(MAXSIZE, editable.length());
                    tvcontent.setText(editable);
                    tvcontent.setSelection(MAXSIZE);
                    CommonTools.showShortToast(ToDoTaskFriendsVideoActivity.this,"超出100字，已截取！");
                } else {
                    tvContentSize.setText(editable.length() + "/100(限100字以内)");
                }
            }
        });

        // Removes any earlier recording on start, so record.mp4 only exists once
        // RecordVideoActivity has returned during this visit.
        filerec = new File(Constants.RECORDPATH + "/record.mp4");
        if (filerec.exists()) {
            filerec.delete();
        }
    }


    //录制视频
    public void onAddRecord(View view) {
        // Hides the soft keyboard before the popup opens, if a view has focus.
        if(getCurrentFocus()!=null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
        windows = new FriendCirclePopWindows(this);
        windows.setOnClickListener(new FriendCirclePopWindows.FriendsCirclePopwindos() {
            @Override
            public void ClickbBtn_livevideo() {
                windows.dismiss();
                // A new list on each scan keeps old results out. The scan answers through handler
                // with what 1.
                allVideoList = new ArrayList<VideoInfo>();
                CommonTools.showShortToast(ToDoTaskFriendsVideoActivity.this,"正在扫描本地视频...");
                VideoListUtil.getVideoList(ToDoTaskFriendsVideoActivity.this, allVideoList, handler);
            }

            @Override
            public void ClickBtn_video() {
                Intent in = new Intent(ToDoTaskFriendsVideoActivity.this, RecordVideoActivity.class);
                // Request code 1 is matched in onActivityResult, which reads record.mp4.
                startActivityForResult(in, 1);
                windows.dismiss();
            }

            @Override
            public void ClickBtn_cancel() {

            }
        });
        windows.showAtLocation((View) findViewById(R.id.layAddRecord), Gravity.BOTTOM, 0, 0);
    }

    //视频点击事件
    public void clickRecord(View view) {
        // In location 1, preview and delete act on the new video chosen by flag. In location 2
        // they act on the post's original video.
        if(location==1){
            ClickRecordView cv = new ClickRecordView(this, new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    switch (view.getId()) {

                        case R.id.btn_photo:
                            // With flag 0 the play button does nothing.
                            if(flag==1){
                                Intent intent = PlayerActivity.newIntent(ToDoTaskFriendsVideoActivity.this)
                                        .setData(Uri.parse(Constants.RECORDPATH + "/record.mp4"))
                                        .putExtra("extension", "mp4")
                                        .setAction("com.google.android.exoplayer.demo.action.VIEW");
                                startActivity(intent);
                            }else if(flag==2){
                                Intent intent = PlayerActivity.newIntent(ToDoTaskFriendsVideoActivity.this)
                                        .setData(Uri.parse(videoPath))
                                        .putExtra("extension", "mp4")
                                        .setAction("com.google.android.exoplayer.demo.action.VIEW");
                                startActivity(intent);
                            }

                            break;
                        case R.id.btn_cameia:
                            if (flag==1) {
                                MessageDialog.confirmDialog(ToDoTaskFriendsVideoActivity.this,"删除", "确定删除此视频吗？", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        // This local variable hides the field of the same name and
                                        // points at the same recording path.
                                        File filerec = new File(Constants.RECORDPATH + "/record.mp4");
                                        if (filerec.exists()) {
                                            filerec.delete();
                                        }
                                        ivAdd.setVisibility(View.VISIBLE);
                                        fraVideo.setVisibility(View.GONE);
                                        // The confirm dialog is held in the static
                                        // MessageDialog.dialogDel and must be closed here.
                                        MessageDialog.dialogDel.dismiss();
                                    }
                                });
                            }else if(flag==2){
                                // A picked local video is removed without confirmation and its
                                // file is not touched. flag stays 2, but the send button is
                                // blocked because fraVideo is GONE.
                                ivAdd.setVisibility(View.VISIBLE);
                                fraVideo.setVisibility(View.GONE);
                                videoPath="";

                            }

                            break;
                        case R.id.btn_cancel:

                            break;
                    }
                }
            });
            cv.showAtLocation((View) findViewById(R.id.layAddRecord), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        }else if(location==2){
            ClickRecordView cv = new ClickRecordView(this, new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    switch (view.getId()) {

                        case R.id.btn_photo:
                            Intent intent = PlayerActivity.newIntent(ToDoTaskFriendsVideoActivity.this)
                                    .setData(Uri.parse(Constants.RECORDPATH +info.getCircle_resource().get(0).getResouce_url()))
                                    .putExtra("extension", "mp4")
                                    .setAction("com.google.android.exoplayer.demo.action.VIEW");
                            startActivity(intent);
                            break;
                        case R.id.btn_cameia:
                            MessageDialog.confirmDialog(ToDoTaskFriendsVideoActivity.this,"删除", "确定删除此视频吗？", new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    ivAdd.setVisibility(View.VISIBLE);
                                    fraVideo.setVisibility(View.GONE);
                                    MessageDialog.dialogDel.dismiss();
                                    // From here the send button takes the upload path, so a new
                                    // video must be recorded or picked.
                                    location=1;
                                }
                            });
                            break;
                        case R.id.btn_cancel:
                            break;
                    }
                }
            });
            cv.showAtLocation((View) findViewById(R.id.layAddRecord), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1 && resultCode == RESULT_OK) {
            // Builds the thumbnail from the new recording and shows it with a "file:/" prefix. "0"
            // is stored when none could be made.
            indexImg = ImageTool.getVideoThumbnail(Constants.RECORDPATH + "/record.mp4", this);
            if (!StringUtils.isEmpty(indexImg))
                imageLoader.displayImage("file:/" + indexImg, ivVideoBg, options);
            else {
                indexImg = "0";
            }
            ivAdd.setVisibility(View.GONE);
            fraVideo.setVisibility(View.VISIBLE);
            flag = 1;
        } else if (requestCode == 1000 && resultCode == RESULT_OK) {
            // The picked path arrives under "imagepath", and the preview is built directly from
            // the video file.
            videoPath = data.getExtras().getString("imagepath");
            Bitmap bitmap = VideoListUtil.getVideoThumbnail(videoPath);
            ivVideoBg.setImageBitmap(bitmap);
            ivAdd.setVisibility(View.GONE);
            fraVideo.setVisibility(View.VISIBLE);
            flag = 2;
        }
    }

    public void onBackBtn(View view) {
        // Tells the caller that nothing was sent.
        setResult(RESULT_CANCELED, null);
        finish();
    }



    //上传服务器
    public void sendCircleinfoToHttp(String sId,String taskid, String content, String urls,String exchangeId) {
        RequestParams params = new RequestParams();
        params.add("s_id", sId);
        params.add("content", content);
        params.add("urls", urls);
        params.add("exchangeId", exchangeId);
        params.add("taskid", taskid);
        // The response handler is tied to the main activity from AppManager, not to this screen.
        GenericResponseHandler responseHandler = new GenericResponseHandler(AppManager.getInstance().getMainActivity(), new LoadDatahandler() {
            @Override
            public void onSuccess(PssGenericResponse data) {
                Message msg=new Message();
                msg.what=1;
                handler1.sendMessage(msg);
            }

            @Override
            public void onFailure(String errorCode, String errorMessage) {
                Message msg=new Message();
                msg.what=2;
                handler1.sendMessage(msg);
            }
        }, true);
        // Asynchronous, so the send button returns at once and the outcome arrives later through
        // handler1.
        HttpClientUtil.asyncPost(PssUrlConstants.EXCHANGE, params, responseHandler);
    }


}
