/*
 * Uploads every regular file in a fixed directory on external storage, plus the optional text
 * parameters, as one multipart POST to the upload URL, then deletes those files if the upload
 * succeeded. The directory is listed once to build the request and again after the response to
 * delete.
 */
package com.valritia.productions.gardenworld.maas.log.upload;

import android.os.Environment;

import com.valritia.productions.gardenworld.maas.config.PssUrlConstants;
import com.valritia.productions.gardenworld.maas.entity.CustomMultipartEntity;
import com.valritia.productions.gardenworld.maas.utils.StringUtils;

import java.io.File;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

/**
 * 描述 网络连接管理类
 */
public class HttpManager {

	public static boolean uploadFile(HttpParameters params) {

		String result = null;
		// Starts true and is cleared by each failure path: an exception, a non-2xx status, or an
		// empty response body.
		boolean issuccess = true;
		final String FILEPATH = Environment.getExternalStorageDirectory()
				.getPath() + "/Dubugerror/maas/";

		try {
			// 新建一个客户端，通过此客户端实现请求

			HttpClient httpclient = new DefaultHttpClient();
			HttpContext httpContext = new BasicHttpContext();

			HttpPost httppost = new HttpPost(PssUrlConstants.UPLOAD_IMGS);

			CustomMultipartEntity multipartContent = new CustomMultipartEntity(
					new CustomMultipartEntity.ProgressListener() {
						@Override
						public void transferred(long num) {
							// 在方法中可以获取图片上传过程中的进度

						}
					});
			File file = new File(FILEPATH);
			// 获取sdk卡指定目录下的文件名
			String[] filenames = file.list();
			// 循环遍历，封装成HttpPost请求
			for (int i = 0; i < filenames.length; i++) {
				File imgFile = new File(FILEPATH + filenames[i]);
				if (!imgFile.isDirectory()) {
					// The part name uses the listing index, so skipped directories leave gaps; if
					// entry 1 is a directory, the parts are data0 and data2.
					multipartContent.addPart("data" + i, new FileBody(imgFile));
				}
			}

			if (params != null) {
				// Each key is fetched by position, then its value by key, and sent as the text of
				// that value's toString.
				for (int i = 0; i < params.size(); i++) {
					String key = params.getKey(i);
					multipartContent.addPart(key,
							new StringBody(params.getValue(key).toString()));
				}
			}
			httppost.setEntity(multipartContent);

			HttpResponse response = httpclient.execute(httppost, httpContext);
			result = EntityUtils.toString(response.getEntity());
			int statusCode = response.getStatusLine().getStatusCode();
			// For example, 204 keeps success, while 302 or 500 clears it.
			if (statusCode < 200 || statusCode >= 300) {
				issuccess = false;
			}
		} catch (Exception e) {
			issuccess = false;
		}

		// Even a 2xx reply fails here if the body is empty, and result is still null if an
		// exception struck before the body was read.
		if (StringUtils.isEmpty(result)) {
			issuccess = false;
		}
		if (issuccess) {
			// The directory is listed afresh, so deletion covers the files present now, not the
			// earlier list.
			File file = new File(FILEPATH);
			// 获取sdk卡指定目录下的文件名
			String[] filenames = file.list();
			// 上传成功后删除已上传的文件
			for (int i = 0; i < filenames.length; i++) {
				File imgFile = new File(FILEPATH + filenames[i]);
				if (!imgFile.isDirectory()) {
					imgFile.delete();
				}
			}
		}

		return issuccess;
	}

}
