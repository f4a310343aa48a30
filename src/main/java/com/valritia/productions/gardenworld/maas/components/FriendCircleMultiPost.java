/*
 * Uploads the media for a friend-circle post, then sends the post itself to the server. When the
 * upload succeeds, each returned URL is tagged by its file extension. The tagged list is posted
 * together with s_id, gc_id and content taken from dataMap. Results reach the Handler through
 * arg1: 4 once the post call succeeds, and -1 with a code string as obj on a failed upload, on
 * unparsable upload output, or on a failed post call. dataMap must hold those three keys as
 * Strings, or the casts throw.
 */
package com.valritia.productions.gardenworld.maas.components;

import android.os.Handler;
import android.os.Message;

import com.alibaba.fastjson.JSON;
import com.valritia.productions.gardenworld.maas.AppManager;
import com.valritia.productions.gardenworld.maas.common.AbstractHttpMultipartPost;
import com.valritia.productions.gardenworld.maas.common.GenericResponseHandler;
import com.valritia.productions.gardenworld.maas.common.HttpClientUtil;
import com.valritia.productions.gardenworld.maas.common.LoadDatahandler;
import com.valritia.productions.gardenworld.maas.common.io.PssGenericResponse;
import com.valritia.productions.gardenworld.maas.config.CommonEnumConstants;
import com.valritia.productions.gardenworld.maas.config.PssUrlConstants;
import com.valritia.productions.gardenworld.maas.utils.StringUtils;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 	发布朋友圈，上传图文相关
 * 
 */
public class FriendCircleMultiPost extends AbstractHttpMultipartPost {
	private Handler mHandler;
	private List<String> lsTemporaryFilePath = new ArrayList<String>();

	public FriendCircleMultiPost(ArrayList<String> urlStrings,
			Map<String, Object> dataMap, Handler mHandler) {
		super(urlStrings, CommonEnumConstants.FileBaseUrlEnum.CIRLEEXCHANGE,mHandler);
		this.dataMap = dataMap;
		this.mHandler = mHandler;
	}

	/**
	 * 	向服务器端发消息
	 * @param sId
	 * @param gcId	朋友圈主id
	 * @param content 备注
	 * @param urls	图片网址,语音,逗号	隔开
	 */
	public void sendCircleinfoToHttp(String sId,String gcId, String content, String urls) {
		// Builds the form fields and posts them asynchronously. Only the LoadDatahandler callbacks
		// below talk back to mHandler.
		RequestParams params = new RequestParams();
		params.add("s_id", sId);
		params.add("gc_id", gcId);
		params.add("content", content);
		params.add("urls", urls);
		GenericResponseHandler responseHandler = new GenericResponseHandler(
				AppManager.getInstance().getMainActivity(),
				new LoadDatahandler() {

					@Override
					public void onSuccess(PssGenericResponse data) {
						Message msg = new Message();
						msg.arg1 = 4;
						mHandler.sendMessage(msg);
					}

					@Override
					public void onFailure(String error, String message) {
						Message msg = new Message();
						msg.arg1 = -1;
						// This code differs from the upload-failure and parse-failure codes, so
						// the receiver can tell which step failed.
						msg.obj = "E003";
						mHandler.sendMessage(msg);
					}

				}, false);
		HttpClientUtil.asyncPost(PssUrlConstants.ADD_CIRCLEFRIEDN, params, responseHandler);
	}

	@Override
	public void onPostExecuteSuccess(String urls) {
		// Temporary files are deleted before the URLs are examined, whether or not the parse below
		// succeeds.
		if(lsTemporaryFilePath!=null&&lsTemporaryFilePath.size()>0){
			for (String filePath : lsTemporaryFilePath) {
				File temporaryFile = new File(filePath);
				temporaryFile.delete();
			}
		}
		String urlType="";
		// An empty upload result skips tagging, and the post is still sent with an empty urls
		// value.
		if(!StringUtils.isEmpty(urls)){
			List<Object> urlNotTypes;
			try{
			 urlNotTypes = JSON.parseArray(urls);
			}catch(Exception e){
				// Unparsable output stops here with arg1 -1 and "E001", and no post is sent.
				Message msg = new Message();
				msg.arg1 = -1;
				msg.obj = "E001";
				mHandler.sendMessage(msg);
				return;
			}
			for (Object urlNotType : urlNotTypes) {
				if(!StringUtils.isEmpty(urlNotType.toString())){
					// The extension is whatever follows the last dot. For example, "x/a.b.mp4"
					// gives "mp4". A URL with no dot gives the whole string, which is tagged img.
					String[] resSplit = urlNotType.toString().split("[.]"); 
					String resType_ = resSplit[resSplit.length-1];
					if(resType_.equals("mp3")){
						urlType+=",mp3:"+urlNotType.toString();
					}else if(resType_.equals("mp4")){
						urlType+=",mp4:"+urlNotType.toString();
					}else{
						urlType+=",img:"+urlNotType.toString();
					}
				}
			}
		}
		// For example, ["a.jpg","b.mp3"] builds ",img:a.jpg,mp3:b.mp3". The leading comma is then
		// cut, giving "img:a.jpg,mp3:b.mp3".
		if(!StringUtils.isEmpty(urlType)&&urlType.length()>2){
			sendCircleinfoToHttp((String)dataMap.get("s_id"),(String)dataMap.get("gc_id"), (String)dataMap.get("content"), urlType.substring(1, urlType.length()));
		}else{
			sendCircleinfoToHttp((String)dataMap.get("s_id"),(String)dataMap.get("gc_id"), (String)dataMap.get("content"), "");
		}
	}

	@Override
	public void onPostExecutefiled() {
		// An upload failure sends arg1 -1 with "E002" and no post.
		Message msg = new Message();
		msg.arg1 = -1;
		msg.obj = "E002";
		mHandler.sendMessage(msg);
	}

	
	@Override
	public void afterFinishUp(String serverurl) {

	}

}
