/*
 * Uploads files under the CIRLEEXCHANGE base URL, then reports the uploaded image addresses
 * through a Handler using arg1 rather than what. A non-empty result sends arg1 3 with a map whose
 * "img" entry holds the image URLs joined by commas. An empty result sends arg1 0 with no obj.
 * Upload failure sends nothing.
 */
package com.valritia.productions.gardenworld.maas.components;

import android.os.Handler;
import android.os.Message;

import com.alibaba.fastjson.JSON;
import com.valritia.productions.gardenworld.maas.common.AbstractHttpMultipartPost;
import com.valritia.productions.gardenworld.maas.config.CommonEnumConstants;
import com.valritia.productions.gardenworld.maas.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 	图片上传，跳过 mp3，图片地址以逗号拼接后通过 Handler 返回
 * 
 */
public class CourseMultiPost extends AbstractHttpMultipartPost {
	private Handler mHandler;
	public CourseMultiPost(ArrayList<String> urlStrings,
			Map<String, Object> dataMap, Handler mHandler) {
		super(urlStrings, CommonEnumConstants.FileBaseUrlEnum.CIRLEEXCHANGE);
		this.dataMap = dataMap;
		this.mHandler = mHandler;
	}
	

	@Override
	public void onPostExecuteSuccess(String urls) {
		// Each kept URL is added with a leading comma, and the first comma is cut off at the end.
		// For example, ["a.jpg","b.mp3","c.png"] builds ",a.jpg,c.png", which becomes
		// "a.jpg,c.png".
		String imgUrl_ = "";
		if(!StringUtils.isEmpty(urls)){
			List<Object> urlNotTypes = JSON.parseArray(urls);
			HashMap<String, String> resMap = new HashMap<String, String>();
			for (Object urlNotType : urlNotTypes) {
				if(urlNotType.toString().substring(urlNotType.toString().length()-4, urlNotType.toString().length()).equals(".mp3")){
					urlNotType.toString();
				}else{
					imgUrl_ += "," + urlNotType.toString();
				}
			}
			// If every URL ended in .mp3, the "img" entry is an empty string.
			resMap.put("img", imgUrl_.length() > 0 ? imgUrl_.substring(1, imgUrl_.length()) : "");
			Message msg = new Message();
			msg.arg1 = 3;
			msg.obj = resMap ;
			mHandler.sendMessage(msg);
		}else{
			Message msg = new Message();
			msg.arg1 = 0;
			mHandler.sendMessage(msg);
		}
	}

	@Override
	public void onPostExecutefiled() {
	}


	@Override
	public void afterFinishUp(String serverurls) {

	}

}
