/*
 * Lets a user compose a course entry with a name, a description, at most one image and an optional
 * voice recording, then saves it through a web service. The grid adapter's string list is the
 * shared state: "0" marks the add tile, entries ending in .mp3 have the form @time@path, and other
 * entries are image file paths. The OK button validates the form and uploads any attachments
 * through CourseMultiPost. mHandler, which is also handed to CourseMultiPost, passes an "img"
 * value from an arg1 of 3 to publishHomeWork, which saves the record and reports back with arg1 1
 * or 0. Images come from a picker, the camera or an edit screen via onActivityResult, while
 * recording and playback run in a RecorderView popup guarded by two boolean locks.
 */
package com.valritia.productions.gardenworld.maas.ui.activity;

import android.app.ProgressDialog;
import android.content.Context;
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
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maas.R;
import com.valritia.productions.gardenworld.maas.common.AudioManager;
import com.valritia.productions.gardenworld.maas.common.BindItem;
import com.valritia.productions.gardenworld.maas.common.StatusType;
import com.valritia.productions.gardenworld.maas.common.Webservice;
import com.valritia.productions.gardenworld.maas.components.CourseMultiPost;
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

public class CourseAddActivity extends BaseActivity {

    private TextView tvTitle;

    private ProgressDialog progressDialog = null;

    private AddCircleImageView choiseDialog;

    private Button btnOk;

    private UnSlideGridView imgGridView;

    private AddImgsAdapter adapter;

    private CourseMultiPost post;

    /**
     * Path of the pending camera capture; set just before the camera is launched with request code
     * 9, and read back in onActivityResult to decode the photo and list it.
     */
    public static String image_path;

    /**
     * Grid position of the image opened in the editor, so that a request 3 result with isCanle set
     * removes that same entry.
     */
    private int currentOnclickPosition;

    private EditText etTitle;

    private EditText etContent;

    private RecorderView recorderDialog;

    /**
     * True when no playback is running; cleared when a MediaPlayer starts, and set again on
     * completion, on error or in stopRecording. The blink thread for flag "2" ends once it is true
     * again.
     */
    private boolean audioPlayerLock = true;

    /**
     * True when the recorder is idle. imgSave sets it to false to start recording and back to true
     * to stop, and the play, delete, back-key and touch handlers all check it first.
     */
    private boolean recorderingLock = true;

    private HashMap<String, String> currentAudioResMap;

    private MediaPlayer mediaPlayer = null;

    /**
     * Runs on the main thread and dispatches on arg1: 0 is a failed save, 1 a successful one, and
     * 3 carries a HashMap from the attachment upload whose "img" value goes on to publishHomeWork.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.arg1) {
                case 0:
                    // Both save outcomes close the progress dialog the OK button opened and hide
                    // the keyboard from either text field.
                    progressDialog.dismiss();
                    InputMethodManager imm = (InputMethodManager) CourseAddActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(etTitle.getWindowToken(), 0);
                    imm.hideSoftInputFromWindow(etContent.getWindowToken(), 0);
                    CommonTools.showShortToast(CourseAddActivity.this, "添加失败");
                    break;
                case 1:
                    progressDialog.dismiss();
                    InputMethodManager imm1 = (InputMethodManager) CourseAddActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm1.hideSoftInputFromWindow(etTitle.getWindowToken(), 0);
                    imm1.hideSoftInputFromWindow(etContent.getWindowToken(), 0);
                    CommonTools.showShortToast(CourseAddActivity.this, "添加成功");
                    // After a success the form returns to its starting state: empty fields, no
                    // recording, and a grid holding only the "0" add tile.
                    etTitle.setText("");
                    etContent.setText("");
                    currentAudioResMap.clear();
                    adapter.getData().clear();
                    adapter.addTofirst("0");
                    adapter.notifyDataSetChanged();
                    break;
                case 3:
                    // A missing "img" key yields null; doInBackground's toString on it then
                    // throws, which ends as the failure message with arg1 0.
                    HashMap<String, String> resMap = (HashMap<String, String>) msg.obj;
                    publishHomeWork(resMap.get("img"));
                    break;
            }
        }
    };

    public CourseAddActivity() {
        super(R.layout.activity_course_add);
    }

    @Override
    protected void initActivity() {
        super.initActivity();

        // The map must exist before any click can reach startAudio or onActivityResult, both of
        // which read its size.
        currentAudioResMap = new HashMap<>();
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        imgGridView = (UnSlideGridView) findViewById(R.id.gridView1);
        tvTitle.setText("课程添加");
        tvTitle.getPaint().setFakeBoldText(true);
        btnOk = (Button) findViewById(R.id.btnOk);
        btnOk.setVisibility(View.VISIBLE);

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checks run in the order class id, description, title, so only the first
                // missing item is reported.
                if (StringUtils.isEmpty(baseApplication.getGradeClass().getGcId())) {
                    CommonTools.showShortToast(CourseAddActivity.this, "没有绑定班级");
                } else if (StringUtils.isEmpty(etContent.getText().toString())) {
                    CommonTools.showShortToast(CourseAddActivity.this, "课程描述不许为空");
                } else if (StringUtils.isEmpty(etTitle.getText().toString())) {
                    CommonTools.showShortToast(CourseAddActivity.this, "请填写课程名！");
                } else {
                    // The dialog is cancelable, but cancelling it does not stop the save; mHandler
                    // dismisses it on outcome 0 or 1.
                    progressDialog = ProgressDialog.show(CourseAddActivity.this, "请稍等...", "正在添加课程，请耐心等待下哦...", true, true);
                    // With nothing in the list beyond the add tile there is nothing to upload, so
                    // the course is saved at once with an empty img value.
                    if (adapter.getData().size() == 0 || adapter.getData().size() == 1) {
                        publishHomeWork("");
                    } else {
                        Map<String, Object> map = new HashMap<>();
                        ArrayList<String> lsUrl = new ArrayList<>();
                        // Collects upload paths. The "0" tile and entries shorter than four
                        // characters are skipped, an audio entry is cut to the text after its last
                        // @, and image paths pass through; for example "@12@/sd/a.mp3" becomes
                        // "/sd/a.mp3".
                        for (String url : adapter.getData()) {
                            if (!url.equals("0") && url.length() >= 4) {
                                if (url.substring(url.length() - 4, url.length()).equals(".mp3")) {
                                    lsUrl.add(url.substring(url.lastIndexOf("@") + 1, url.length()));
                                } else {
                                    lsUrl.add(url);
                                }
                            }
                        }
                        // The extra map stays empty. CourseMultiPost gets mHandler to report back
                        // and runs on a new cached thread pool.
                        post = new CourseMultiPost(lsUrl, map, mHandler);
                        post.executeOnExecutor(Executors.newCachedThreadPool());
                    }
                }
            }
        });

        etTitle = (EditText) findViewById(R.id.etTitle);
        etContent = (EditText) findViewById(R.id.etContent);
        adapter = new AddImgsAdapter(this);
        adapter.addTofirst("0");
        imgGridView.setAdapter(adapter);
        imgGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped entry picks the action: "0" opens the add menu, an .mp3 entry reopens
                // the recorder, and anything else opens the image editor with request code 3.
                if (adapter.getData().get(position).equals("0")) {
                    addPhoto();
                } else if (adapter.getData().get(position).endsWith(".mp3")) {
                    startAudio();
                } else {
                    Intent intent = new Intent(CourseAddActivity.this, ImageSingleEditActivity.class);
                    intent.putExtra("imgMainUrl", "file:/" + adapter.getData().get(position));
                    startActivityForResult(intent, 3);
                    // The result arrives only after this handler returns, so storing the position
                    // after the launch still happens in time.
                    currentOnclickPosition = position;
                }
            }
        });
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void initEvents() {

    }

    /**
     * Layout click handler for the back button: it ends any recording in progress, stops playback,
     * then closes the screen. The map returned by stopMediaRecorder is dropped here.
     */
    public void onBackBtn(View v) {
        if (!recorderingLock) {
            recorderingLock = true;
            AudioManager.stopMediaRecorder();
        }
        stopRecording();
        finish();
    }

    //图片上传之后
    private void publishHomeWork(String imgUrl) {
        // Saves the course record with the given img value, which is either the upload result or
        // an empty string when nothing was attached. The text fields are read here on the main
        // thread, so the background task never touches the views.
        Map<String, Object> paraMap = new HashMap<String, Object>();
        paraMap.put("course_note", etContent.getText().toString());
        paraMap.put("img", imgUrl);
        paraMap.put("course_name", etTitle.getText().toString());
        final AsyncTask addTask = new AsyncTask<Map<String, Object>, Integer, Boolean>() {

            @Override
            protected void onPreExecute() {

            }

            @Override
            protected Boolean doInBackground(Map<String, Object>... params) {
                try {
                    // A missing argument counts as a failure.
                    if (params == null || params.length == 0) return false;
                    BindItem bindItem = new BindItem();
                    // Each save gets a new random course_id, so submitting the same form twice
                    // creates two records.
                    bindItem.put("course_id", UUID.randomUUID().toString());
                    bindItem.put("course_note", params[0].get("course_note").toString());
                    bindItem.put("img", params[0].get("img").toString());
                    bindItem.put("course_name", params[0].get("course_name").toString());
                    bindItem.setStatus(StatusType.New);
                    // Any exception from building or saving the item, including a null field
                    // value, becomes a false result rather than crashing the task.
                    Webservice.SaveData("Course", bindItem);
                } catch (Exception e) {
                    return false;
                }
                return true;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);
                // onPostExecute runs on the main thread and forwards the outcome as arg1 1 or 0,
                // so mHandler handles both paths in one place.
                if (result) {
                    Message msg = new Message();
                    msg.arg1 = 1;
                    mHandler.sendMessage(msg);
                } else {
                    Message msg = new Message();
                    msg.arg1 = 0;
                    mHandler.sendMessage(msg);
                }
            }

        };

        // putAsyncTask comes from BaseActivity and receives the parameter map that doInBackground
        // reads as params[0].
        putAsyncTask(addTask, paraMap);
    }

    public void addPhoto() {
        // The keyboard is hidden only when some view has focus, since getCurrentFocus can return
        // null.
        if (this.getCurrentFocus() != null) {
            InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
        // The bottom popup routes its buttons by view id: the gallery picker (request 8), the
        // camera (request 9) or the recorder.
        choiseDialog = new AddCircleImageView(this, new View.OnClickListener() {
            public void onClick(View v) {
                boolean containMp3 = false;
                int i = v.getId();
                if (i == R.id.btn_photo) {
                    // Limit check: the list holds the "0" tile plus any audio entry, so one image
                    // is reached at size 3 with audio and at size 2 without. For example
                    // ["/sd/a.jpg", "@9@/sd/r.mp3", "0"] has size 3 and contains audio, so it is
                    // rejected.
                    for (String url : adapter.getData()) {
                        if (!url.equals("0") && url.length() >= 4) {
                            if (url.substring(url.length() - 4, url.length()).equals(".mp3")) {
                                containMp3 = true;
                                break;
                            }
                        }
                    }
                    if (containMp3) {
                        if (adapter.getData().size() >= 3) {
                            CommonTools.showShortToast(CourseAddActivity.this, "最多只能添加1张图片");
                            return;
                        }
                    } else {
                        if (adapter.getData().size() >= 2) {
                            CommonTools.showShortToast(CourseAddActivity.this, "最多只能添加1张图片");
                            return;
                        }
                    }

                    Intent intent = new Intent(CourseAddActivity.this, ImgGridViewCheckActivity.class);
                    Bundle bundle = new Bundle();
                    // Images already in the list are passed as selectedList; audio entries and the
                    // add tile are left out.
                    ArrayList<String> hasFile = new ArrayList<String>();
                    for (String url : adapter.getData()) {
                        if (!url.equals("0") && !url.contains(".mp3")) {
                            hasFile.add(url);
                        }
                    }
                    bundle.putStringArrayList("selectedList", hasFile);
                    intent.putExtras(bundle);
                    startActivityForResult(intent, 8);
                } else if (i == R.id.btn_cameia) {
                    // The camera branch repeats the one-image limit of the gallery branch.
                    containMp3 = false;
                    for (String url : adapter.getData()) {
                        if (!url.equals("0") && url.length() >= 4) {
                            if (url.substring(url.length() - 4, url.length()).equals(".mp3")) {
                                containMp3 = true;
                                break;
                            }
                        }
                    }
                    if (containMp3) {
                        if (adapter.getData().size() >= 3) {
                            CommonTools.showShortToast(CourseAddActivity.this, "最多只能添加1张图片");
                            return;
                        }
                    } else {
                        if (adapter.getData().size() >= 2) {
                            CommonTools.showShortToast(CourseAddActivity.this, "最多只能添加1张图片");
                            return;
                        }
                    }
                    Intent intent_cameia = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

                    // A random name keeps each capture apart, and any file already at that path is
                    // removed before the camera writes there.
                    String temName = UUID.randomUUID().toString() + ".jpg";

                    image_path = Constants.CAMERAIMG + temName;

                    File file = new File(image_path);
                    if (file.exists())
                        file.delete();

                    Uri u = Uri.fromFile(file);
                    // EXTRA_OUTPUT has the camera write the full picture to image_path rather than
                    // return a thumbnail in the result intent.
                    intent_cameia.putExtra(MediaStore.EXTRA_OUTPUT, u);

                    startActivityForResult(intent_cameia, 9);
                } else if (i == R.id.btn_sound) {
                    startAudio();
                } else if (i == R.id.btn_cancel) {
                }
            }
        }, false);
        // The popup is anchored to the R.id.homework view at the bottom centre.
        choiseDialog.showAtLocation((View) findViewById(R.id.homework), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK is handled, so backing out of the picker, camera or editor leaves the
        // list unchanged.
        if (resultCode == RESULT_OK) {
            if (requestCode == 8) {
                // The picker returns the whole selection, so the list is rebuilt from scratch: the
                // "0" tile, the current recording if there is one, then each returned file.
                adapter.getData().clear();
                adapter.getData().add("0");
                if (currentAudioResMap.size() != 0 && !StringUtils.isEmpty(currentAudioResMap.get("path"))) {
                    adapter.addTofirst("@" + currentAudioResMap.get("time") + "@" + currentAudioResMap.get("path"));
                }
                List<String> listfile = data.getExtras().getStringArrayList("files");
                for (String url : listfile) {
                    adapter.addTofirst(url);
                }
                adapter.notifyDataSetChanged();
            }

            if (requestCode == 9 && resultCode == RESULT_OK) {
                File file = new File(image_path);
                try {
                    Uri uri = Uri.fromFile(file);
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // The bounds-only pass decodes no pixels. The second pass, with inSampleSize
                    // 4, keeps every fourth pixel on each axis, so a 4000x3000 photo decodes at
                    // 1000x750.
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeStream(getContentResolver().openInputStream(uri), null, options);
                    options.inSampleSize = 4;
                    options.inJustDecodeBounds = false;
                    Bitmap map = BitmapFactory.decodeStream(getContentResolver().openInputStream(uri), null, options);
                    // The reduced bitmap is inserted into the media store as its own entry and the
                    // scanner is told about the file; the grid itself gets the full-size file's
                    // path.
                    MediaStore.Images.Media.insertImage(getContentResolver(), map, null, null);
                    sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
                    adapter.addTofirst(image_path);
                    adapter.notifyDataSetChanged();
                } catch (FileNotFoundException e) {
                    Log.e("AddCircleInfoActivity", e.getMessage());
                }
            }
            if (requestCode == 3 && resultCode == RESULT_OK) {
                // The editor reports a deletion through isCanle, and only then is the entry at
                // currentOnclickPosition removed.
                boolean isCanle = data.getExtras().getBoolean("isCanle", false);
                if (isCanle) {
                    adapter.removeItem(currentOnclickPosition);
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Layout click handlers audioChiose and imgPlayer both just open the recorder popup.
     */
    public void audioChiose(View v) {
        startAudio();
    }

    public void startAudio() {
        // Returns early while the popup is already showing, so a second RecorderView is never
        // stacked on top.
        if (recorderDialog != null && recorderDialog.isShowing()) return;

        boolean isExitAudio;
        // isExitAudio tells RecorderView whether a finished recording exists, meaning a non-empty
        // map with a non-empty path.
        if (currentAudioResMap.size() == 0 || StringUtils.isEmpty(currentAudioResMap.get("path")))
            isExitAudio = false;
        else
            isExitAudio = true;

        recorderDialog = new RecorderView(this, new View.OnClickListener() {
            public void onClick(View v) {
                final int Id = v.getId();
                // Play is allowed only when not recording and a recording exists, and is refused
                // with a notice while an earlier playback still holds the lock.
                if (Id == R.id.imgPlayering) {
                    if (recorderingLock && currentAudioResMap.size() != 0 &&
                            !StringUtils.isEmpty(currentAudioResMap.get("path"))) {
                        if (audioPlayerLock) {
                            audioPlayerLock = false;
                            mediaPlayer = new MediaPlayer();
                            try {
                                mediaPlayer.setDataSource(currentAudioResMap.get("path"));
                                mediaPlayer.prepare();
                                mediaPlayer.start();
                                // The completion listener releases the player and frees the lock,
                                // which also ends the blink thread started next with flag "2".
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
                                animationWidget(RecorderView.imgPlayering, "2");
                            } catch (IllegalArgumentException
                                    | SecurityException | IllegalStateException | IOException e) {
                                // A bad source means the recording is treated as lost: the icons
                                // switch to disabled, the player is released and the map is
                                // cleared.
                                CommonTools.showShortToast(CourseAddActivity.this, "资源出错，请重新录制");
                                RecorderView.imgPlayering.setImageBitmap(RecorderView.bipUnPlayer);
                                RecorderView.imgDel.setImageBitmap(RecorderView.bipUnDel);
                                mediaPlayer.release();
                                mediaPlayer = null;
                                currentAudioResMap.clear();
                                audioPlayerLock = true;
                            }
                        } else {
                            CommonTools.showShortToast(CourseAddActivity.this, "正在播放录音...");
                        }
                    }
                } else if (Id == R.id.imgSave) {
                    // Only one recording is kept, so a new one needs the old one deleted first;
                    // otherwise the first tap starts the recorder and the second tap stops it.
                    if (currentAudioResMap.size() != 0 &&
                            !StringUtils.isEmpty(currentAudioResMap.get("path"))) {
                        CommonTools.showShortToast(CourseAddActivity.this, "已经存在录音，删除后可以重新录制！");
                    } else {
                        if (recorderingLock) {
                            // The lock is cleared before starting, so the blink thread with flag
                            // "1" keeps running until the stop tap sets the lock back.
                            recorderingLock = false;
                            RecorderView.tvPrompt.setText("正在录音，点击保存");
                            try {
                                AudioManager.startMediaRecorder();
                                animationWidget(RecorderView.imgSave, "1");
                            } catch (IOException e) {
                                recorderingLock = true;
                                CommonTools.showShortToast(CourseAddActivity.this, "录音失败，请重新录音！");
                                RecorderView.tvPrompt.setText("点击录音");
                                currentAudioResMap.clear();
                            }
                        } else {
                            recorderingLock = true;
                            // The map from stopMediaRecorder replaces the old one; a missing path
                            // in it means the save failed.
                            currentAudioResMap = AudioManager.stopMediaRecorder();
                            if (currentAudioResMap.size() != 0 &&
                                    !StringUtils.isEmpty(currentAudioResMap.get("path"))) {
                                RecorderView.tvPrompt.setText("要发布这段录音吗？");
                                RecorderView.imgPlayering.setImageBitmap(RecorderView.bipPlayer);
                                RecorderView.imgDel.setImageBitmap(RecorderView.bipDel);
                                RecorderView.imgSave.setImageBitmap(RecorderView.bipUnSave);
                                RecorderView.layOk.setVisibility(View.VISIBLE);
                            } else {
                                CommonTools.showShortToast(CourseAddActivity.this, "保存失败，请重新录音！");
                                RecorderView.tvPrompt.setText("点击录音");
                                currentAudioResMap.clear();
                            }
                        }
                    }
                } else if (Id == R.id.imgDel) {
                    // Delete works only when idle and a recording exists. It removes the file and
                    // the grid entry, finding the entry by rebuilding the same @time@path string
                    // that was used when it was added.
                    if (recorderingLock && audioPlayerLock &&
                            currentAudioResMap.size() != 0 &&
                            !StringUtils.isEmpty(currentAudioResMap.get("path"))) {
                        File file = new File(currentAudioResMap.get("path"));
                        if (file.exists()) {
                            file.delete();
                            CommonTools.showShortToast(CourseAddActivity.this, "删除成功");
                        } else
                            CommonTools.showShortToast(CourseAddActivity.this, "删除失败，录音未能正确保存");
                        if (RecorderView.layOk.isShown())
                            RecorderView.layOk.setVisibility(View.GONE);
                        RecorderView.tvPrompt.setText("点击录音");
                        adapter.getData().remove("@" + currentAudioResMap.get("time") + "@" + currentAudioResMap.get("path"));
                        adapter.notifyDataSetChanged();
                        currentAudioResMap.clear();
                        RecorderView.imgPlayering.setImageBitmap(RecorderView.bipUnPlayer);
                        RecorderView.imgDel.setImageBitmap(RecorderView.bipUnDel);
                        RecorderView.imgSave.setImageBitmap(RecorderView.bipSave);
                    }
                } else if (Id == R.id.btnConfirm) {
                    // Confirm stops playback, adds the @time@path entry to the grid when both
                    // values are present, and closes the popup in every case.
                    stopRecording();
                    if (currentAudioResMap == null || StringUtils.isEmpty(currentAudioResMap.get("path"))
                            || StringUtils.isEmpty(currentAudioResMap.get("time"))) {
                        CommonTools.showShortToast(CourseAddActivity.this, "录音未能成功保存，请重新录制!");
                    } else {
                        adapter.addTofirst("@" + currentAudioResMap.get("time") + "@" + currentAudioResMap.get("path"));
                        adapter.notifyDataSetChanged();
                    }
                    recorderDialog.dismiss();
                } else if (Id == R.id.btnCancel) {
                    // Cancel deletes the recording file and clears the map before closing the
                    // popup.
                    stopRecording();
                    if (currentAudioResMap.size() != 0 &&
                            !StringUtils.isEmpty(currentAudioResMap.get("path"))) {
                        File file = new File(currentAudioResMap.get("path"));
                        if (file.exists())
                            file.delete();
                    }
                    currentAudioResMap.clear();
                    recorderDialog.dismiss();
                }
            }
        }, isExitAudio);
        recorderDialog.showAtLocation((View) findViewById(R.id.homework), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    /**
     * Blinks imgView while a lock stays false: flag "1" follows recorderingLock, and any other
     * flag follows audioPlayerLock.
     */
    public void animationWidget(final ImageView imgView, final String flag) {
        // This Handler binds to the calling thread, the main thread here, so the animations start
        // there and not on the worker thread.
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Odd counts fade in and even counts fade out. The first message has count 1, so
                // the pattern runs 1 in, 2 out, 3 in, and so on, one message per second.
                if (msg.arg1 % 2 == 0) {
                    Animation animation = new AlphaAnimation(1, 0.1f);
                    animation.setDuration(1000);
                    imgView.startAnimation(animation);
                } else {
                    Animation animation = new AlphaAnimation(0.1f, 1);
                    animation.setDuration(1000);
                    imgView.startAnimation(animation);
                }
            }

        };
        new Thread() {
            public void run() {
                int i = 1;
                while (true) {
                    if (flag.equals("1")) {
                        // The lock is checked before each message, so the loop ends within about a
                        // second of the lock turning true.
                        if (recorderingLock) break;
                    } else {
                        if (audioPlayerLock) break;
                    }
                    Message msg = new Message();
                    msg.arg1 = i++;
                    handler.sendMessage(msg);
                    try {
                        sleep(1000);
                    } catch (InterruptedException e) {
                        // An interrupt is only logged, and the loop keeps going until the lock
                        // ends it.
                        Log.e("MessageDialog", e.getMessage());
                    }
                }
            }
        }.start();
    }

    public void imgPlayer(View v) {
        startAudio();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A touch dismisses the popup only when nothing is playing or recording and the confirm
        // row is hidden, so the popup stays open while a recording waits for confirm or cancel.
        if (audioPlayerLock && recorderingLock && recorderDialog != null &&
                recorderDialog.isShowing() && !RecorderView.layOk.isShown())
            recorderDialog.dismiss();

        return super.onTouchEvent(event);
    }

    /**
     * Stops and frees the playback MediaPlayer and resets audioPlayerLock. The recorder is not
     * touched, and nothing happens when no player exists.
     */
    public void stopRecording() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
            audioPlayerLock = true;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean stop = false;

        // Only the first back press is handled here; key repeats and all other keys go to the
        // superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            // With the popup open, back is refused during recording and otherwise stops playback
            // and closes the popup; with no popup it closes the screen. The method returns true
            // only in that last case.
            if (recorderDialog != null && recorderDialog.isShowing()) {
                if (!recorderingLock) {
                    CommonTools.showShortToast(CourseAddActivity.this, "正在录音中...,再次点击录音按钮进行结束");
                } else {
                    stopRecording();
                    recorderDialog.dismiss();
                }
            } else {
                finish();
                stop = true;
            }
        } else {
            stop = super.onKeyDown(keyCode, event);
        }
        return stop;
    }
}
