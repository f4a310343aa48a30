/*
 * Offers an app update whose version, date, notes, file name and download URL arrive as Intent
 * extras. Confirm starts a worker thread that streams the URL into FileUtil.updateFile and reports
 * to the main thread through handler, using arg1 codes 1 to 5. The handler drives the progress bar
 * and percentage text. It then either opens the package installer or shows a red failure message.
 * The shared state field lets Cancel refuse to close the screen while a download is running.
 */
package com.valritia.productions.gardenworld.maas.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maas.R;
import com.valritia.productions.gardenworld.maas.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maas.utils.FileUtil;
import com.valritia.productions.gardenworld.maas.utils.SharedPreferencesUtil;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

@SuppressWarnings("unused")
public class SystemUpdateActivity extends BaseActivity implements View.OnClickListener {
	public static final String URL = "down_url";
    private TextView tvVersion, tvDate, tvContent, tvProgress;
    private ProgressBar pbUpdate;
    private CheckBox cbNowarn;
    private Button btnCancel, btnConfirm;
    /**
     * The value is -2 before any download, 0 while the worker runs, 1 once install starts and -1
     * after a failure.
     */
    private int state = -2;
    private String content,down_url,version,updateTime,app_name;
    /**
     * Ten seconds, applied to both the connect timeout and the read timeout.
     */
    private static final int TIMEOUT = 10 * 1000;// 超时    
	public SystemUpdateActivity() {
		super(R.layout.activity_update);
	}

	@Override
	protected void initViews() {
		findByView();
		state = -2;
		content = getIntent().getStringExtra("content");
		app_name = getIntent().getStringExtra("app_name");
		down_url = getIntent().getStringExtra("down_url");
		version = getIntent().getStringExtra("version");
		updateTime = getIntent().getStringExtra("updateTime");
		tvVersion.setText(version);
		tvDate.setText(updateTime);
		tvContent.setText(content);
		// downloadUpdateFile writes to FileUtil.updateFile and installApp reads it, so both depend
		// on FileUtil state prepared from this name.
		FileUtil.createFile(app_name);
	}

	@Override
	protected void initEvents() {
		cbNowarn.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
        btnConfirm.setOnClickListener(this);
	}

	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A first Back press, with repeat count 0, is consumed by returning false without calling
        // super, so it does not close the screen. Held or repeated Back presses and all other keys
        // go to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK&& event.getRepeatCount() == 0) {
        } else {
        	return super.onKeyDown(keyCode, event);
        }
        return false;
    }
	/**
	 * 控件初始化
	 */
	public void findByView() {
		tvVersion = (TextView) findViewById(R.id.tvVersion);
		tvDate = (TextView) findViewById(R.id.tvDate);
		tvContent = (TextView) findViewById(R.id.tvContent);
		tvProgress = (TextView) findViewById(R.id.tvProgress);
		pbUpdate = (ProgressBar) findViewById(R.id.pbUpdate);
		cbNowarn = (CheckBox) findViewById(R.id.cbNowarn);
		btnCancel = (Button) findViewById(R.id.btnCancel);
		btnConfirm = (Button) findViewById(R.id.btnConfirm);
	}

	/**
	 * 按钮点击事件
	 */
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.cbNowarn) {
			if (cbNowarn.isChecked()) {
               // A checked box stores "0" under is_warn_update and an unchecked box stores "1".
               new  SharedPreferencesUtil(getApplicationContext()).setValue("is_warn_update","0");
			}else {
	            new SharedPreferencesUtil(getApplicationContext()).setValue("is_warn_update","1");
			}
		} else if (id == R.id.btnCancel) {
			 // Cancel is ignored only while a download runs (state 0). After a failure (-1) it
			 // closes the screen again.
			 if (state != 0)finish();
		} else if (id == R.id.btnConfirm) {
			createThread();
		}
	}
	public void createThread() {
        new Thread(new Runnable() {
            public void run() {
            	// Written on the worker thread but read on the main thread by the Cancel branch.
            	state = 0;
            	try {
            		long fileSize = downloadUpdateFile(down_url,FileUtil.updateFile.toString());
            		// Only a positive byte count leads to the install message. A zero-byte
            		// download posts nothing, so the screen stays as it was.
            		if(fileSize > 0){
            			Message msg = new Message();
                        msg.arg1 = 4;//安装文件
                        handler.sendMessage(msg);
            		}
				} catch (Exception e) {
					// Any failure in the download, including the thrown 404, ends up as code 5.
					Message msg = new Message();
                    msg.arg1 = 5;//下载有异常
                    handler.sendMessage(msg);
				}
            }
        }).start();
    }
	public long downloadUpdateFile(String down_url, String file) throws Exception {
	    int down_step = 5;// 提示step
	    int totalSize;// 文件总大小
	    int downloadCount = 0;// 已经下载好的大小
	    int updateCount = 0;// 已经提示的进度百分比
	    URL url = new URL(down_url);
        HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
        httpURLConnection.setConnectTimeout(TIMEOUT);
        httpURLConnection.setReadTimeout(TIMEOUT);
        // 获取下载文件的size
        totalSize = httpURLConnection.getContentLength();
        // Only a 404 is rejected here. Other error statuses make getInputStream throw an
        // IOException, which also reaches code 5.
        if (httpURLConnection.getResponseCode() == 404) {
            throw new Exception("fail!");
        }
        InputStream is = httpURLConnection.getInputStream();
        // Passing false truncates any existing file instead of appending to it.
        OutputStream os = new FileOutputStream(file,false);
        byte[] buffer = new byte[1024];
        int readsize = 0;
        // Code 1 carries the total length, which becomes the progress bar maximum.
        Message msg = new Message();
        msg.arg1 = 1;
        msg.obj = totalSize;
        handler.sendMessage(msg);
        while ((readsize = is.read(buffer)) != -1) {
            os.write(buffer, 0, readsize);
            downloadCount += readsize;
            msg = new Message();
            msg.arg1 = 2;
            msg.obj = downloadCount;
            handler.sendMessage(msg);
            // With totalSize 1000 and a step of 5, the first chunk always posts "5%". The next
            // label, "10%", appears only once 100 bytes have been read, because 100*100/1000 - 5
            // >= 5.
            if (updateCount == 0|| (downloadCount * 100 / totalSize - down_step) >= updateCount) {
                updateCount += down_step;
                msg = new Message();
                msg.arg1 = 3;
                msg.obj = updateCount + "%";
                handler.sendMessage(msg);
            }
        }
        if (httpURLConnection != null) {
        	httpURLConnection.disconnect();
        }
        is.close();
        os.close();
        return downloadCount;
    }
	/**
	 * 安装写入文件
	 */
	public void installApp() {
        // A file Uri with the APK MIME type goes to whatever handles ACTION_VIEW. This screen then
        // finishes itself.
        Uri uri = Uri.fromFile(FileUtil.updateFile);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        startActivity(intent);
        finish();
    }
	
	/**
	 * Created during construction with the default constructor, so messages are handled on the
	 * activity's main thread. That is why the worker can post view updates here.
	 */
	Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.arg1) {
            case 1:
                pbUpdate.setMax((Integer) msg.obj);
                break;
            case 2:
            	pbUpdate.setProgress((Integer) msg.obj);
                break;
            case 3:
            	if (msg.obj != null) {
                	tvProgress.setText((String) msg.obj);
                }
            	break;
            case 4:
            	// Set just before installApp, which finishes the activity.
            	state = 1;
            	installApp();
                break;
            case 5:
            	state = -1;
            	//下载文件有异常
            	tvProgress.setTextColor(getResources().getColor(R.color.red));
            	tvProgress.setText("更新失败");
            	break;
            default:
            	break;
            }
        }
    };
}
