/*
 * Lets the user create a cookbook entry: a dish name, a category loaded from the web service, and
 * at most one photo plus one audio recording shown in a grid. On OK, the form is validated and a
 * progress dialog is shown. With attachments, FoodMultiPost is started with mHandler, whose case 3
 * hands an "img" value to publishHomeWork. Without attachments, publishHomeWork runs directly.
 * publishHomeWork saves a BindItem and reports 1 or 0 back to mHandler, which either resets and
 * closes the screen or shows a failure. Recording and playback run inside a RecorderView popup
 * driven by AudioManager. Two boolean locks, true meaning idle, are shared between the click
 * handlers and the blink animation thread.
 */
package com.valritia.productions.gardenworld.maas.ui.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maas.R;
import com.valritia.productions.gardenworld.maas.common.AudioManager;
import com.valritia.productions.gardenworld.maas.common.BindItem;
import com.valritia.productions.gardenworld.maas.common.BindList;
import com.valritia.productions.gardenworld.maas.common.StatusType;
import com.valritia.productions.gardenworld.maas.common.Webservice;
import com.valritia.productions.gardenworld.maas.components.FoodMultiPost;
import com.valritia.productions.gardenworld.maas.config.Constants;
import com.valritia.productions.gardenworld.maas.ui.adapter.AddImgsAdapter;
import com.valritia.productions.gardenworld.maas.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maas.ui.view.UnSlideGridView;
import com.valritia.productions.gardenworld.maas.utils.AddCircleImageView;
import com.valritia.productions.gardenworld.maas.utils.CommonTools;
import com.valritia.productions.gardenworld.maas.utils.RecorderView;
import com.valritia.productions.gardenworld.maas.utils.StringUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;

/**
 *
 * 手机端添加美日膳食
 */
public class FoodAddActivity extends BaseActivity {





    private Button btnOk;

    private TextView tvTitle;
    private TextView txtFoodType;

    /**
     * Category names for the picker, filled by getFoodData at the same indexes as cateIdData; null
     * until that request succeeds.
     */
    private String[] cateNameData;

    /**
     * Category ids aligned by index with cateNameData; the entry the user picks is copied into
     * cateId.
     */
    private String[] cateIdData;

    private EditText etContent;

    private RelativeLayout layFoodType;

    private UnSlideGridView imgGridView;

    //选择照片还是录音
    private AddCircleImageView choiseDialog;
    //录音界面
    private RecorderView recorderDialog;

    /**
     * Target file for the camera intent; it is set just before request 9 starts and read back when
     * that result arrives.
     */
    public static String image_path;

    private AddImgsAdapter adapter;

    //记录当前录音资源
    private HashMap<String,String> currentAudioResMap;

    /**
     * Created only after the OK button passes validation; mHandler dismisses it without a null
     * check, so it must exist before any result message arrives.
     */
    private ProgressDialog progressDialog = null;

    //播放录音文件过程中锁定
    private boolean audioPlayerLock = true;

    //录音过程中锁定
    private boolean recorderingLock = true;

    //播放录音
    private MediaPlayer mediaPlayer = null;

    private FoodMultiPost post;

    /**
     * Id of the picked category, set together with txtFoodType's text in the picker;
     * publishHomeWork sends it as "cateId".
     */
    private String cateId;

    public FoodAddActivity() {
        super(R.layout.activity_food_add);
    }

    @Override
    protected void initActivity() {
        super.initActivity();

        // Starts the category request first; until it returns, cateNameData is null and tapping
        // the category row only shows a toast.
        getFoodData();

        currentAudioResMap = new HashMap<>();


        tvTitle = (TextView) findViewById(R.id.tvTitle);
        imgGridView = (UnSlideGridView) findViewById(R.id.gridView1);

        tvTitle.setText("菜谱添加");
        tvTitle.getPaint().setFakeBoldText(true);
        btnOk = (Button)findViewById(R.id.btnOk);


        btnOk.setVisibility(View.VISIBLE);
        // The listener reads txtFoodType and etContent, which are looked up further down; this
        // works because it can only run on a click after initActivity has finished.
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Checks run in order and stop at the first failure: a bound class id, then a dish
                // name, then a chosen category. Only when all pass is anything sent.
                if (StringUtils.isEmpty(baseApplication.getGradeClass().getGcId())){
                    CommonTools.showShortToast(FoodAddActivity.this, "没有绑定班级");
                }else if (StringUtils.isEmpty(etContent.getText().toString())){
                    CommonTools.showShortToast(FoodAddActivity.this,"菜名不许为空");
                }
                else if (StringUtils.isEmpty(txtFoodType.getText().toString())){
                    CommonTools.showShortToast(FoodAddActivity.this,"请选择菜谱类型！");
                }
                else {
                    progressDialog = ProgressDialog.show(FoodAddActivity.this,"请稍等...", "正在添加食谱，请耐心等待下哦...", true, true);
                    //有图片或录音数据的状况，只有一项时仅为加号
                    if (adapter.getData().size()!=0&&adapter.getData().size()!=1){

                        Map<String, Object> map = new HashMap<String, Object>();

                        ArrayList<String> lsUrl = new ArrayList<String>();

                        for (String url : adapter.getData()) {

                            // Skips the add tile and any entry too short to carry a four-character
                            // extension.
                            if (!url.equals("0")&&url.length()>=4){

                                //判断音频文件
                                if (url.substring(url.length()-4,url.length()).equals(".mp3")){

                                    // Audio entries keep only the text after the last "@", e.g.
                                    // "@12@/x/a.mp3" becomes "/x/a.mp3", so the upload list holds
                                    // plain file paths.
                                    lsUrl.add(url.substring(url.lastIndexOf("@")+1,url.length()));
                                }else {
                                    lsUrl.add(url);
                                }
                            }
                        }

                        // The empty map and mHandler go to FoodMultiPost; mHandler's case 3
                        // expects a HashMap with an "img" value and uses it to finish the save.
                        post = new FoodMultiPost(lsUrl, map,mHandler);

                        post.executeOnExecutor(Executors.newCachedThreadPool());

                    }else {

                        // No attachments: the record is saved at once with an empty image value.
                        publishHomeWork("");

                    }

                }
            }
        });


        txtFoodType = (TextView)findViewById(R.id.txtFoodType);
        etContent = (EditText)findViewById(R.id.etContent);

        layFoodType = (RelativeLayout)findViewById(R.id.layFoodType);

        adapter = new AddImgsAdapter(this);

        // Seeds the grid with the add tile so the user can always open the chooser.
        adapter.addTofirst("0");
        imgGridView.setAdapter(adapter);


        layFoodType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (cateNameData!=null&&cateNameData.length>0){

                    // Tapping a name stores both the visible name and the matching id from the
                    // same index.
                    AlertDialog.Builder builder = new AlertDialog.Builder(FoodAddActivity.this)
                            .setTitle("请选择菜谱分类").setItems(cateNameData, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {



                                    txtFoodType.setText(cateNameData[which]);

                                    cateId = cateIdData[which];
                                }
                            });

                    builder.show();


                }else {

                    CommonTools.showShortToast(FoodAddActivity.this,"无菜谱分类信息");

                }
            }
        });

        //点击最后一张图片+号，或者图片都可以进行重新选择
        imgGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The add tile opens the chooser, an audio entry reopens the recorder popup, and
                // an image opens the single-image editor.
                if(adapter.getData().get(position).equals("0")){

                    addPhoto();
                }else {

                    if (adapter.getData().get(position).endsWith(".mp3")){

                        startAudio();

                    }else {

                        Intent intent =new Intent(FoodAddActivity.this,ImageSingleEditActivity.class);

                        //定义参数
                        intent.putExtra("imgMainUrl","file:/"+adapter.getData().get(position));
                        // Request 3 comes back to onActivityResult, which may drop this entry.
                        FoodAddActivity.this.startActivityForResult(intent, 3);

                        // Remembered so that the request-3 result knows which grid entry to
                        // remove.
                        currentOnclickPosition = position;

                    }
                }
            }
        });

    }


    /**
     * 异步方法取得菜谱分类信息
     */
    private void getFoodData() {


        // Fetches the "CookbookCate" list in the background; any exception turns into false, and
        // onPostExecute fills the arrays on the UI thread.
        putAsyncTask( new AsyncTask<Map<String, Object>, Integer, Boolean>() {

            BindList getlist;

            @Override
            protected Boolean doInBackground(Map<String, Object>... params) {

                try {
                    getlist = Webservice.RetrieveBindList("CookbookCate");

                } catch (Exception e) {

                    return false;

                }

                return true;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);

                if (result) {

                    if (getlist!=null&&getlist.size()>0){

                        cateNameData = new String[getlist.size()];

                        cateIdData = new String[getlist.size()];

                        for (int i=0;i<getlist.size();i++){


                            // Each row must carry "cbc_id" and "cbc_name"; a missing key throws
                            // here on the UI thread.
                            cateIdData[i] = getlist.get(i).get("cbc_id").toString();

                            cateNameData[i] = getlist.get(i).get("cbc_name").toString();

                        }

                    }else {

                        // With no categories a recipe cannot be classified, so the screen closes
                        // just as it does on a failed request.
                        CommonTools.showShortToast(FoodAddActivity.this,"无菜谱");

                        finish();

                    }


                } else {
                    CommonTools.showShortToast(FoodAddActivity.this, "请求失败，请稍后重试");
                    finish();
                }
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }
        }, null);

    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void initEvents() {

    }

    public void onBackBtn(View v) {

        // An active recording is stopped and its result dropped, and playback is released, so
        // nothing keeps the recorder or player busy after the screen closes.
        if (!recorderingLock) {
            recorderingLock = true;
            AudioManager.stopMediaRecorder();
        }
        stopRecording();

        finish();
    }





    /**
     * 保存菜谱
     */
    private void publishHomeWork(final String imgUrl) {


        // "cbc_name" carries the displayed category name, while "cateId" carries its id; both are
        // copied into the saved item.
        Map<String, Object> paraMap = new HashMap<String, Object>();

        paraMap.put("cbc_name", txtFoodType.getText().toString());

        paraMap.put("img",imgUrl);
        paraMap.put("name",etContent.getText().toString());
        paraMap.put("cateId",cateId);



        putAsyncTask(new AsyncTask<Map<String, Object>, Integer, Boolean>() {


            @Override
            protected void onPreExecute() {

            }

            @Override
            protected Boolean doInBackground(Map<String, Object>... params) {
                try {

                    // The map arrives as params[0]; without it nothing is saved and the result
                    // counts as a failure.
                    if (params == null || params.length == 0)
                        return false;

                    BindItem bindItem = new BindItem();

                    // Each saved record gets a fresh random UUID as its id.
                    bindItem.put("id", UUID.randomUUID().toString());

                    bindItem.put("cbc_name", params[0].get("cbc_name").toString());

                    bindItem.put("img", params[0].get("img").toString());

                    bindItem.put("name", params[0].get("name").toString());

                    bindItem.put("cateId", params[0].get("cateId").toString());

                    // Marks the item as new so the save creates a record.
                    bindItem.setStatus(StatusType.New);




              Webservice.SaveData("FoodSimpleCookBook", bindItem);


                } catch (Exception e) {

                    // Any exception, including a null value reaching toString above, is reported
                    // as a failed save.
                    return false;

                }

                return true;

            }

            @Override
            protected void onPostExecute(Boolean result) {

                super.onPostExecute(result);

                if (result) {
                    // Results go through mHandler so the same code handles both the direct save
                    // and the path that first uploads attachments.
                    Message msg = new Message();
                    msg.arg1 = 1;
                    mHandler.sendMessage(msg);

                } else {
                    Message msg = new Message();
                    msg.arg1 = 0;
                    mHandler.sendMessage(msg);//告诉主线程执行任务
                }

            }

        }, paraMap);


    }





    /**
     * 主要处理上传状态
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            // arg1 selects the outcome: 0 is a failed save, 1 a finished save, and 3 an upload
            // result that still needs the record saved.
            switch (msg.arg1) {
                case 0:
                    // Both result cases assume the progress dialog from the OK click is still
                    // present.
                    progressDialog.dismiss();
                    //隐藏输入键盘
                    InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(txtFoodType.getWindowToken(), 0);
                    imm.hideSoftInputFromWindow(etContent.getWindowToken(), 0);
                    CommonTools.showShortToast(FoodAddActivity.this, "添加失败");
                    break;

                case 1:
                    progressDialog.dismiss();
                    //隐藏输入键盘
                    InputMethodManager imm1 = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm1.hideSoftInputFromWindow(txtFoodType.getWindowToken(), 0);
                    imm1.hideSoftInputFromWindow(etContent.getWindowToken(), 0);
                    CommonTools.showShortToast(FoodAddActivity.this, "添加成功");
                    txtFoodType.setText("");
                    etContent.setText("");
                    // The form and recording state are cleared and the grid is reset to only the
                    // add tile before the screen returns RESULT_OK and closes.
                    currentAudioResMap.clear();
                    adapter.getData().clear();
                    adapter.addTofirst("0");
                   adapter.notifyDataSetChanged();
                    setResult(RESULT_OK);
                    finish();

                    break;

                //上传图片成功
                case 3:
                    // The upload step passes a map in msg.obj; its "img" value becomes the saved
                    // image field.
                    HashMap<String,String> resMap = (HashMap<String,String>)msg.obj;
                    publishHomeWork(resMap.get("img"));

            }
        }


    };

    /**
     * Hides the keyboard, then opens a bottom chooser offering the album, the camera or recording;
     * the photo options enforce the one-image limit first.
     */
    public void addPhoto() {

        //隐藏输入键盘
        if (getCurrentFocus() != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(FoodAddActivity.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }

        //实例化选择对话框
        choiseDialog = new AddCircleImageView(this, new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Set when the grid already holds an audio entry, because that entry counts toward
                // the list size.
                boolean containMp3 = false;

                switch (v.getId()) {

                    case R.id.btn_photo:

                        for (String url : adapter.getData()) {

                            if (!url.equals("0")&&url.length()>=4){

                                //判断音频文件
                                if (url.substring(url.length()-4,url.length()).equals(".mp3")){
                                    containMp3 = true;
                                    break;
                                }
                            }
                        }

                        // The limit is one photo: with audio the list is tile plus audio plus
                        // photo (3), without audio it is tile plus photo (2), so reaching those
                        // sizes blocks another pick.
                        if (containMp3){

                            if (adapter.getData().size() >= 3) {

                                //提示达到上限
                                CommonTools.showShortToast(FoodAddActivity.this, "最多只能添加1张图片");

                                return;
                            }
                        }else {

                            if (adapter.getData().size() >= 2) {

                                //提示达到上限
                                CommonTools.showShortToast(FoodAddActivity.this, "最多只能添加1张图片");

                                return;
                            }
                        }



                        //相册

                        Intent intent = new Intent(FoodAddActivity.this, ImgGridViewCheckActivity.class);



                        // The album screen gets the current image paths as "selectedList" and
                        // answers on request 8 with a "files" list.
                        Bundle bundle = new Bundle();

                        ArrayList<String> hasFile = new ArrayList<String>();

                        for (String url : adapter.getData()) {

                            if (!url.equals("0") && !url.contains(".mp3")) {
                                hasFile.add(url);
                            }
                        }

                        bundle.putStringArrayList("selectedList", hasFile);
                        intent.putExtras(bundle);
                        //本处用startActivityForResult，表名为获取对象
                        FoodAddActivity.this.startActivityForResult(intent, 8);
                        break;
                    case R.id.btn_cameia:

                        // Only one case runs per click, so resetting the flag here just keeps this
                        // scan independent of the album branch.
                        containMp3 = false;

                        for (String url : adapter.getData()) {

                            if (!url.equals("0")&&url.length()>=4){

                                //判断音频文件
                                if (url.substring(url.length()-4,url.length()).equals(".mp3")){
                                    containMp3 = true;
                                    break;
                                }
                            }
                        }

                        if (containMp3){

                            if (adapter.getData().size() >= 3) {

                                //提示达到上限
                                CommonTools.showShortToast(FoodAddActivity.this, "最多只能添加1张图片");

                                return;
                            }
                        }else {

                            if (adapter.getData().size() >= 2) {

                                //提示达到上限
                                CommonTools.showShortToast(FoodAddActivity.this, "最多只能添加1张图片");

                                return;
                            }
                        }
                        //拍照

                        Intent intent_cameia = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

                        //处理图片名称和存放路径

                        File file = null;

                        Uri u = null;

                        // A random file name avoids collisions between shots, and the full path is
                        // kept in image_path for the result.
                        String temName = UUID.randomUUID().toString()+".jpg";

                        image_path = Constants.CAMERAIMG+temName;

                        file = new File(image_path);

                        //避免添加到已删除缓存在手机
                        if (file.exists()){

                            // A leftover file with the same path is removed before the camera
                            // writes to it.
                            file.delete();
                        }


                        u = Uri.fromFile(file);



                        // The camera writes the full-size image to this Uri, so the result intent
                        // carries no image data and onActivityResult reads the file instead.
                        intent_cameia.putExtra(MediaStore.EXTRA_OUTPUT,u);

                        startActivityForResult(intent_cameia, 9);
                        break;
                    case R.id.btn_sound:
                        //语音
                        startAudio();
                        break;
                    case R.id.btn_cancel:
                        //取消
                        break;

                    default:
                        break;
                }
            }

        }, false);

        //显示选择框
        choiseDialog.showAtLocation((View) this.findViewById(R.id.homework), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Cancelled or failed results change nothing; each request code is handled below only on
        // RESULT_OK.
        if (resultCode == RESULT_OK) {
            if (requestCode == 8) {

                // The grid is rebuilt from scratch: the add tile, then any confirmed recording,
                // then the files the album screen returns, so earlier photos are replaced.
                adapter.getData().clear();
                adapter.getData().add("0");

                if (currentAudioResMap.size()!=0&&!StringUtils.isEmpty(currentAudioResMap.get("path"))){

                    adapter.addTofirst("@"+currentAudioResMap.get("time")+"@"+ currentAudioResMap.get("path"));
                }

                // The album screen must return a "files" string list; a missing extra would throw
                // here.
                List<String> listfile = (ArrayList<String>) data.getExtras().getStringArrayList("files");

                for (String url : listfile) {

                    adapter.addTofirst(url);

                }

                adapter.notifyDataSetChanged();

            }
            // Handles a finished camera capture of the file at image_path.
            if (requestCode == 9&&resultCode==RESULT_OK) {


                File file = new File(image_path);//图片完整保存路径

                try {

                    Uri uri = Uri.fromFile(file);

                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // A first pass with inJustDecodeBounds reads only the image header and returns
                    // no pixels.
                    options.inJustDecodeBounds = true;

                    BitmapFactory.decodeStream(getContentResolver().openInputStream(uri), null, options);

                    // A sample size of 4 quarters each side, e.g. a 4000x3000 photo decodes as
                    // 1000x750.
                    options.inSampleSize = 4;//图片宽高度都为原来的四分之一
                    options.inJustDecodeBounds = false;

                    Bitmap map = BitmapFactory.decodeStream(getContentResolver().openInputStream(uri), null, options);

                    // The reduced bitmap is copied into the gallery, while the grid below still
                    // refers to the full-size file.
                    MediaStore.Images.Media.insertImage(getContentResolver(), map, null, null);

                    sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", uri));//更新图库

                    // The original capture path, not the reduced copy, becomes the attachment that
                    // will be uploaded.
                    adapter.addTofirst(image_path);

                    adapter.notifyDataSetChanged();

                } catch (FileNotFoundException e) {
                    // If the camera produced no file, only a log line is written and the grid
                    // stays unchanged.
                    Log.e("AddCircleInfoActivity", e.getMessage());
                }
            }

            //图片处理完毕
            if (requestCode == 3&&resultCode==RESULT_OK) {


                // The editor signals a removal with "isCanle"; if it is absent, the default false
                // keeps the entry.
                boolean isCanle = data.getExtras().getBoolean("isCanle",false);

                if (isCanle){

                    // Relies on currentOnclickPosition still pointing at the entry that was
                    // opened.
                    adapter.removeItem(currentOnclickPosition);
                    adapter.notifyDataSetChanged();

                }
            }


        }
    }

    /**
     * Grid index of the image sent to the editor with request 3.
     */
    private int currentOnclickPosition;

    /**
     * 点击添加音频文件
     * @param v
     */
    public void audioChiose(View v) {

        startAudio();
    }

    /**
     * 开始录音操作
     */
    public void startAudio() {
        // Builds a new popup only when none is showing, so repeated taps do not stack popups.
        if (recorderDialog == null || !recorderDialog.isShowing()) {

            boolean isExitAudio;

            // Tells RecorderView whether a saved recording already exists, so it can open in its
            // playback state.
            if (currentAudioResMap.size()!=0&&!StringUtils.isEmpty(currentAudioResMap.get("path"))){

                isExitAudio = true;
            }else {

                isExitAudio =false;
            }

            recorderDialog = new RecorderView(this,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            switch (v.getId()) {


                                case R.id.imgPlayering:

                                    // Playback only starts when no recording is running, a
                                    // recording exists, and nothing is already playing.
                                    if (recorderingLock){

                                        if (currentAudioResMap.size()!=0&&!StringUtils.isEmpty(currentAudioResMap.get("path"))){

                                            if (audioPlayerLock){

                                                //播放过程中锁定
                                                audioPlayerLock = false;
                                                // A new player is created per playback; the
                                                // completion listener or stopRecording releases it
                                                // and sets the lock back to idle.
                                                mediaPlayer = new MediaPlayer();
                                                try {
                                                    mediaPlayer.setDataSource(currentAudioResMap.get("path"));
                                                    mediaPlayer.prepare();
                                                    mediaPlayer.start();

                                                    // Once playback ends, the player is released and
                                                    // playback is marked idle, which also ends the blink
                                                    // loop watching audioPlayerLock.
                                                    mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                                        @Override
                                                        public void onCompletion(MediaPlayer mp) {

                                                            mediaPlayer.stop();
                                                            mediaPlayer.reset();
                                                            mediaPlayer.release();
                                                            mediaPlayer = null;
                                                            audioPlayerLock = true;
                                                        }
                                                    });

                                                    //播放动画
                                                    animationWidget(RecorderView.imgPlayering,"2");

                                                } catch (IllegalArgumentException | SecurityException | IllegalStateException | IOException e) {

                                                    // A file that cannot be played is treated as lost:
                                                    // the icons return to their disabled images and the
                                                    // recording data is cleared.
                                                    CommonTools.showShortToast(FoodAddActivity.this,"资源出错，请重新录制");

                                                    RecorderView.imgPlayering.setImageBitmap(RecorderView.bipUnPlayer);
                                                    RecorderView.imgDel.setImageBitmap(RecorderView.bipUnDel);

                                                    mediaPlayer.release();
                                                    mediaPlayer = null;
                                                    currentAudioResMap.clear();

                                                    audioPlayerLock = true;
                                                }

                                            }else {

                                                CommonTools.showShortToast(FoodAddActivity.this,"正在播放录音...");

                                            }
                                        }
                                    }


                                    break;

                                case R.id.imgSave:



                                    // Only one recording is kept; the old one must be deleted
                                    // before recording again.
                                    if (currentAudioResMap.size()!=0&&!StringUtils.isEmpty(currentAudioResMap.get("path"))){

                                        CommonTools.showShortToast(FoodAddActivity.this,"已经存在录音，删除后可以重新录制！");

                                    }else {

                                        if(recorderingLock){

                                            //录音过程中不能点击开始录音
                                            recorderingLock = false;

                                            // The first tap starts recording and the second tap,
                                            // handled in the else branch, stops and saves it.
                                            RecorderView.tvPrompt.setText("正在录音，点击保存");

                                            try {
                                                // If starting fails, the lock returns to idle and
                                                // the prompt resets, so the user can try again.
                                                AudioManager.startMediaRecorder();

                                                //录音动画
                                                animationWidget(RecorderView.imgSave, "1");

                                            } catch (IOException e) {

                                                recorderingLock = true;

                                                CommonTools.showShortToast(FoodAddActivity.this,"录音失败，请重新录音！");

                                                RecorderView.tvPrompt.setText("点击录音");

                                                currentAudioResMap.clear();
                                            }

                                        }else {

                                            // The lock goes back to idle before stopping, which
                                            // also ends the recording blink loop.
                                            recorderingLock = true;

                                            // The map returned by AudioManager replaces the
                                            // current one and is expected to hold "path" and
                                            // "time".
                                            currentAudioResMap = AudioManager.stopMediaRecorder();

                                            if (currentAudioResMap.size()!=0&&!StringUtils.isEmpty(currentAudioResMap.get("path"))){

                                                RecorderView.tvPrompt.setText("要发布这段录音吗？");

                                                RecorderView.imgPlayering.setImageBitmap(RecorderView.bipPlayer);
                                                RecorderView.imgDel.setImageBitmap(RecorderView.bipDel);
                                                RecorderView.imgSave.setImageBitmap(RecorderView.bipUnSave);

                                                // The confirmation panel appears only after a
                                                // successful stop; while it is visible, touches
                                                // outside do not close the popup.
                                                RecorderView.layOk.setVisibility(View.VISIBLE);

                                            }else {

                                                CommonTools.showShortToast(FoodAddActivity.this,"保存失败，请重新录音！");

                                                RecorderView.tvPrompt.setText("点击录音");

                                                currentAudioResMap.clear();
                                            }


                                        }

                                    }




                                    break;
                                case R.id.imgDel:
                                    // Deleting is blocked while recording or playing, so a file in
                                    // use is never removed.
                                    if(recorderingLock&&audioPlayerLock){

                                        if(currentAudioResMap.size()!=0&&!StringUtils.isEmpty(currentAudioResMap.get("path"))){

                                            File file = new File(currentAudioResMap.get("path"));

                                            if (file.exists()){

                                                file.delete();

                                                CommonTools.showShortToast(FoodAddActivity.this, "删除成功");
                                            }else {

                                                CommonTools.showShortToast(FoodAddActivity.this, "删除失败，录音未能正确保存");
                                            }



                                            if (RecorderView.layOk.isShown()){

                                                RecorderView.layOk.setVisibility(View.GONE);
                                            }



                                            RecorderView.tvPrompt.setText("点击录音");


                                            // Removal matches the exact "@time@path" string built
                                            // on confirm, so map values must be read before the
                                            // clear below.
                                            adapter.getData().remove("@"+currentAudioResMap.get("time")+"@"+currentAudioResMap.get("path"));
                                            adapter.notifyDataSetChanged();


                                            currentAudioResMap.clear();


                                            RecorderView.imgPlayering.setImageBitmap(RecorderView.bipUnPlayer);
                                            RecorderView.imgDel.setImageBitmap(RecorderView.bipUnDel);
                                            RecorderView.imgSave.setImageBitmap(RecorderView.bipSave);


                                        }



                                    }


                                    break;
                                case R.id.btnConfirm:

                                    // Playback is stopped first so the popup can close without a
                                    // running player.
                                    stopRecording();

                                    if (currentAudioResMap!=null&&!StringUtils.isEmpty(currentAudioResMap.get("path"))&&!StringUtils.isEmpty(currentAudioResMap.get("time"))){

                                        // The entry uses the same "@time@path" format that the OK
                                        // button and the delete case parse.
                                        adapter.addTofirst("@"+currentAudioResMap.get("time")+"@"+ currentAudioResMap.get("path"));
                                        adapter.notifyDataSetChanged();

                                    }else {

                                        CommonTools.showShortToast(FoodAddActivity.this,"录音未能成功保存，请重新录制!");
                                    }


                                    recorderDialog.dismiss();

                                    break;

                                //取消操作
                                case R.id.btnCancel:

                                    // Cancelling discards the recording: playback stops, the file
                                    // is deleted and the map is cleared.
                                    stopRecording();

                                    if (currentAudioResMap.size()!=0&&!StringUtils.isEmpty(currentAudioResMap.get("path"))){

                                        //删除录音文件
                                        File file = new File(currentAudioResMap.get("path"));

                                        if (file.exists()){

                                            file.delete();
                                        }


                                    }

                                    currentAudioResMap.clear();


                                    recorderDialog.dismiss();

                                    break;
                                default:
                                    break;
                            }
                        }

                    }, isExitAudio);

            //显示选择框
            recorderDialog.showAtLocation((View) this.findViewById(R.id.homework), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        }
    }

    /**
     * 动画效果
     * @param imgView
     */
    public void animationWidget(final ImageView imgView,final String flag) {

        // Runs on the UI thread and fades the icon every time the worker thread below posts a
        // tick.
        final Handler handler = new Handler() {

            @Override
            public void handleMessage(Message msg) {

                //点数为偶数
                if(msg.arg1%2==0){


                    // Even ticks fade the icon out from full opacity to 0.1 over one second.
                    AlphaAnimation alpha = new AlphaAnimation(1, 0.1f);

                    alpha.setDuration(1000);

                    imgView.startAnimation(alpha);

                }else {

                    // Odd ticks fade it back in, so the icon blinks with a two-second cycle.
                    AlphaAnimation alpha = new AlphaAnimation(0.1f,1);

                    alpha.setDuration(1000);

                    imgView.startAnimation(alpha);


                }
            }
        };


        new Thread() {

            @Override
            public void run() {

                // Starts at 1, so the first tick is odd and fades in; every tick then alternates.
                int mIndex = 1;

                while (true) {


                    //退出循环条件
                    if (flag.equals("1")) {

                        // Flag "1" follows recording and any other flag follows playback; the loop
                        // ends once the matching lock is back to idle.
                        if (recorderingLock)
                            break;
                    } else {

                        if (audioPlayerLock) {

                            break;
                        }
                    }

                    Message msg = new Message();
                    msg.arg1 = mIndex;
                    handler.sendMessage(msg);

                    mIndex++;

                    try {
                        // One tick per second matches the one-second animation length, and the
                        // lock is checked again before each tick.
                        sleep(1000);
                    } catch (InterruptedException e) {
                        Log.e("MessageDialog", e.getMessage());
                    }
                }
            }
        }.start();

    }

    /**
     * 播放录音文件
     * @param v
     */
    public void imgPlayer(View v){

        startAudio();
    }

    /**
     * Touches outside the popup close it only when nothing is recording or playing and no
     * recording is waiting for confirmation.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        //只有在未录音且未播放录音时才关闭录音界面
        if (audioPlayerLock&&recorderingLock) {

            //确认面板未显示时关闭录音界面
            if (recorderDialog != null && recorderDialog.isShowing() && !RecorderView.layOk.isShown()) {

                recorderDialog.dismiss();
            }
        }




        // The touch is always passed on after the check.
        return super.onTouchEvent(event);

    }

    /**
     * Stops and releases the playback player, if one exists, and marks playback idle; it does not
     * touch the recorder.
     */
    public void stopRecording(){



        if (mediaPlayer!=null){

            mediaPlayer.stop();
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
            audioPlayerLock = true;
        }


    }

    /**
     * Back presses are routed: while the popup is open they close it or are refused during
     * recording, and otherwise they finish the activity.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        boolean res = false;

        switch (keyCode) {

            case KeyEvent.KEYCODE_BACK:

                // Only the first press is handled here; auto-repeat events go to the default
                // handling.
                if (event.getRepeatCount()==0){


                    if (recorderDialog!=null&&recorderDialog.isShowing()){

                        // The popup stays open while recording, so a recording cannot be abandoned
                        // without stopping it.
                        if (!recorderingLock){

                            //录音过程中不能退出程序
                            CommonTools.showShortToast(FoodAddActivity.this, "正在录音中...,再次点击录音按钮进行结束");

                        }else {


                            stopRecording();

                            recorderDialog.dismiss();


                        }


                    }else {

                        // With no popup open, back closes the screen and reports the key as
                        // handled.
                        res = true;
                        finish();
                    }

                }else {

                    res = super.onKeyDown(keyCode, event);
                }


                break;

            default:
                res = super.onKeyDown(keyCode, event);

                break;

        }

        return res;
    }




}
