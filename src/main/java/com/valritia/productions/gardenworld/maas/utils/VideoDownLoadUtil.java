/*
 * Downloads a URL's bytes on a background thread into the external download directory, naming the
 * file after the URL's last path segment. It then registers the file with the media scanner. The
 * start and the outcome are both shown as toasts, with the outcome posted back to the main thread.
 */
package com.valritia.productions.gardenworld.maas.utils;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import com.valritia.productions.gardenworld.maas.BaseApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载朋友圈视频到 SD 卡下载目录(BaseApplication.downloadDir)，结果以提示告知
 */
public class VideoDownLoadUtil {

	private final Context context;
	private final String url;

	public VideoDownLoadUtil(Context context, String url) {
		this.context = context;
		this.url = url;
	}

	public void startDownLoad() {
		CommonTools.showShortToast(context, "开始下载视频...");
		// The handler is bound to the main looper so the result toast can be shown from the worker
		// thread.
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread() {
			@Override
			public void run() {
				File dir = new File(Environment.getExternalStorageDirectory(), BaseApplication.downloadDir);
				dir.mkdirs();
				// The file name is the text after the last '/', so ".../v/abc.mp4" gives
				// "abc.mp4". An existing file with that name is overwritten.
				final File file = new File(dir, url.substring(url.lastIndexOf('/') + 1));
				String result;
				try {
					// HTTP error statuses make getInputStream throw, which leads to the failure
					// branch.
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					InputStream is = conn.getInputStream();
					OutputStream os = new FileOutputStream(file);
					byte[] buffer = new byte[4096];
					int len;
					while ((len = is.read(buffer)) != -1) {
						os.write(buffer, 0, len);
					}
					os.close();
					is.close();
					conn.disconnect();
					// Scanning makes the new file appear in gallery and media-store queries.
					MediaScannerConnection.scanFile(context, new String[] { file.getPath() }, null, null);
					result = "视频已保存到" + file.getPath();
				} catch (Exception e) {
					// Any partial file is deleted so a failed download leaves nothing behind.
					file.delete();
					result = "视频下载失败";
				}
				// A final copy is needed because the Runnable can only capture effectively final
				// locals, and result is assigned in two branches.
				final String message = result;
				handler.post(new Runnable() {
					@Override
					public void run() {
						CommonTools.showShortToast(context, message);
					}
				});
			}
		}.start();
	}
}
