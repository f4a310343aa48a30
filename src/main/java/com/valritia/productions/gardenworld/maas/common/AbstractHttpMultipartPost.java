/*
 * Uploads a list of local media files as one multipart POST on an AsyncTask background thread and
 * passes the server's reply text to subclass callbacks on the main thread. doInBackground picks
 * the endpoint from the first file's extension and adds each file as a part, recompressing images
 * into temporary JPEGs. It then sends the request and stores the reply body in serverurls.
 * onPostExecute calls the success or failure hook, always calls afterFinishUp, and then deletes
 * the temporary JPEGs. An optional Handler receives the total body size and running byte counts
 * while the body is written.
 */
package com.valritia.productions.gardenworld.maas.common;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.valritia.productions.gardenworld.maas.AppManager;
import com.valritia.productions.gardenworld.maas.config.CommonEnumConstants.FileBaseUrlEnum;
import com.valritia.productions.gardenworld.maas.config.Constants;
import com.valritia.productions.gardenworld.maas.config.PssUrlConstants;
import com.valritia.productions.gardenworld.maas.entity.CustomMultipartEntity;
import com.valritia.productions.gardenworld.maas.image.ImageUtils;
import com.valritia.productions.gardenworld.maas.utils.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

/**
 * HTTP异步上传方法
 * 
 */
public abstract class AbstractHttpMultipartPost extends
		AsyncTask<String, Integer, Boolean> {

	private static final String TAG = "AbstractHttpMultipartPost";
	protected Context context = AppManager.getInstance().getMainActivity();
	// 是否允许上传图片
	private boolean startUpdownImage = false;
	/**
	 * urlStrings is the caller's list as given; lsTemporaryFilePath collects the compressed JPEG
	 * paths made during the upload so onPostExecute can delete them.
	 */
	private List<String> urlStrings, lsTemporaryFilePath = new ArrayList<String>();
	// fileBaseUrl: 文件服务BaseUrl
	private String baseUrl = "", uuId;
	// 上传其他参数传输的通道
	protected Map<String, Object> dataMap = new HashMap<String, Object>();
	// 返回服务器响应文本URL或表单提示信息
	private String serverurls = "";
	/**
	 * Byte length of the whole multipart body, set before sending; the progress listener divides
	 * by it.
	 */
	private long totalSize;
	private Handler mHandler = null;

	public AbstractHttpMultipartPost(ArrayList<String> filelist,
			FileBaseUrlEnum fileBaseUrl1) {
		// The enum's value is sent as the "baseurl" form part alongside the files.
		this.urlStrings = filelist;
		this.baseUrl = fileBaseUrl1.getValue();
	}

	public AbstractHttpMultipartPost(ArrayList<String> filelist,
			FileBaseUrlEnum fileBaseUrl1, Handler mHandler) {
		this.urlStrings = filelist;
		this.baseUrl = fileBaseUrl1.getValue();
		this.mHandler = mHandler;
	}

	// 文件上传之前提示
	@Override
	protected void onPreExecute() {
		Log.d(TAG, "onPreExecute");
	}

	// 开始上传
	@SuppressWarnings("deprecation")
	@Override
	protected Boolean doInBackground(String... arg0) {
		Boolean flay;
		Log.d(TAG, "doInBackground");
		// With no files nothing is sent and the result is true, so onPostExecuteSuccess runs with
		// an empty reply.
		if (urlStrings == null || urlStrings.size() == 0) {
			return true;
		}
		// 创建一个Http客户端用来连接远处服务地址

		HttpClient httpClient = new DefaultHttpClient();
		HttpContext httpContext = new BasicHttpContext();

		// 视频上传到媒体接口，其余上传到图片接口
		HttpPost httpPost;
		// Only the first path's last four characters choose the endpoint: ["a.mp4", "b.jpg"] goes
		// to the media URL, while ["b.jpg", "a.mp4"] goes to the image URL.
		if (urlStrings != null
				&& urlStrings.size() > 0
				&& urlStrings
						.get(0)
						.substring(urlStrings.get(0).length() - 4,
								urlStrings.get(0).length()).equals(".mp4")) {
			httpPost = new HttpPost(PssUrlConstants.UPLOAD_MEDIA);
		} else {
			httpPost = new HttpPost(PssUrlConstants.UPLOAD_IMGS);
		}

		try {

			CustomMultipartEntity multipartContent = new CustomMultipartEntity(
					new CustomMultipartEntity.ProgressListener() {
						public void transferred(long num) {

							// The handler gets MSG_RESOULT_SIX with the bytes written so far.
							if (mHandler != null) {
								Message msg = new Message();
								msg.arg1 = GlobalVariables.MSG_RESOULT_SIX;
								msg.obj = num;
								mHandler.sendMessage(msg);
							}

							// Percentage of bytes written so far, e.g. 512 of 2048 bytes gives 25.
							publishProgress((int) ((num / (float) totalSize) * 100));
						}
					});
			// 遍历所有图片

			for (int i = 0; i < urlStrings.size(); i++) {
				// A fresh value per file, so each compressed image gets its own temporary name.
				uuId = UUID.randomUUID().toString();

				// Audio and video files are attached unchanged; every other path is treated as an
				// image.
				if (urlStrings
						.get(i)
						.substring(urlStrings.get(i).length() - 4,
								urlStrings.get(i).length()).equals(".mp3")) {
					// 多载体文件模型
					ContentBody ct1 = new FileBody(new File(urlStrings.get(i)));
					multipartContent.addPart("data" + i, ct1);

				} else if (urlStrings
						.get(i)
						.substring(urlStrings.get(i).length() - 4,
								urlStrings.get(i).length()).equals(".mp4")) {
					// 多载体文件模型
					ContentBody ct1 = new FileBody(new File(urlStrings.get(i)));
					multipartContent.addPart("data" + i, ct1);
				} else {
					// 生成图片的缓存模型
					try {
						// Re-encodes the image at quality 100 into the compress folder; if this
						// throws, the file is skipped and no "data" + i part is added for that
						// index.
						ImageUtils.compressAndGenImage(
								ImageUtils.getBitmap(urlStrings.get(i)),
								Constants.COMPRESSIMG + "/" + uuId + ".jpg",
								100);

						ContentBody ct1 = new FileBody(new File(
								Constants.COMPRESSIMG + "/" + uuId + ".jpg"));
						multipartContent.addPart("data" + i, ct1);
						lsTemporaryFilePath.add(Constants.COMPRESSIMG + "/"
								+ uuId + ".jpg");
					} catch (Exception e) {
					}
				}

			}
			// 多上传文件路径
			StringBody sb1 = new StringBody(baseUrl);
			multipartContent.addPart("baseurl", sb1);
			StringBody sb2 = new StringBody("key");
			multipartContent.addPart("key", sb2);
			// Computed after all parts are added and before execute, because the progress callback
			// needs it while the body is being written.
			totalSize = multipartContent.getContentLength();

			// The handler learns the total size (MSG_RESOULT_SEVEN) before any progress messages
			// for the body arrive.
			if (mHandler != null) {
				Message msg = new Message();
				msg.arg1 = GlobalVariables.MSG_RESOULT_SEVEN;
				msg.obj = totalSize;
				mHandler.sendMessage(msg);
			}
			// 发送请求
			httpPost.setEntity(multipartContent);
			HttpResponse response = httpClient
					.execute(httpPost, httpContext);
			// 返回服务器响应内容
			serverurls = EntityUtils.toString(response.getEntity());
			int statusCode = response.getStatusLine().getStatusCode();
			// Success needs both a 2xx status and a non-empty body; a 2xx reply with an empty body
			// counts as failure.
			if (StringUtils.isEmpty(serverurls) || statusCode < 200 || statusCode >= 300) {
				flay = false;
			} else {
				flay = true;
			}
		} catch (Exception e) {
			Log.e(TAG, String.valueOf(e.getMessage()), e);
			flay = false;
		}

		return flay;

	}

	// 这里是java.lang.Integer类型
	@Override
	protected void onProgressUpdate(Integer... progress) {
	}

	// 每个Post请求后的回调函数
	@Override
	protected void onPostExecute(final Boolean result) {
		// False covers a non-2xx status, an empty body and any exception thrown in doInBackground.
		if (result == false) {
			// 如果不成功就执行这个.
			onPostExecutefiled();
		} else {
			onPostExecuteSuccess(serverurls);
		}

		// Runs after either hook with the same reply text, which is still empty if the request
		// never returned.
		afterFinishUp(serverurls);

		// 删除压缩生成的临时图片
		if (lsTemporaryFilePath != null && lsTemporaryFilePath.size() > 0) {
			for (String string : lsTemporaryFilePath) {
				File fi = new File(string);
				fi.delete();
			}
		}

	}

	// 上传被取消
	@Override
	protected void onCancelled() {
		// AsyncTask calls this instead of onPostExecute, so none of the result hooks run after a
		// cancel.
		System.out.println("cancle");
	}

	// 具体的上传完后的回调逻辑，这个是留给子类处理的，所以声明成抽象的
	// 如果是true.
	public abstract void onPostExecuteSuccess(String result);

	// 如果是false.
	public abstract void onPostExecutefiled();

	// 如果上传文件后想做一些动作
	public abstract void afterFinishUp(String result);

	public boolean isStartUpdownImage() {
		return startUpdownImage;
	}

	public void setStartUpdownImage(boolean startUpdownImage) {
		this.startUpdownImage = startUpdownImage;
	}

}
