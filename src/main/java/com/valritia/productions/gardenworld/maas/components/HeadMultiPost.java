/*
 * Uploads a head image under the HEAD base URL and reports the resulting URL through a Handler. On
 * success, the last URL in the returned JSON array is sent as arg1 2 via updateHeadForPss. An
 * empty result sends nothing. Upload failure sends arg1 0.
 */
package com.valritia.productions.gardenworld.maas.components;

import android.os.Handler;
import android.os.Message;

import com.alibaba.fastjson.JSON;
import com.valritia.productions.gardenworld.maas.common.AbstractHttpMultipartPost;
import com.valritia.productions.gardenworld.maas.config.CommonEnumConstants;
import com.valritia.productions.gardenworld.maas.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 	头像图片上传相关
 * 
 */
public class HeadMultiPost extends AbstractHttpMultipartPost {
	private Handler mHandler;
	public HeadMultiPost(ArrayList<String> urlStrings,
			Map<String, Object> dataMap, Handler mHandler) {
		super(urlStrings, CommonEnumConstants.FileBaseUrlEnum.HEAD);
		this.dataMap = dataMap;
		this.mHandler = mHandler;
	}

	@Override
	public void onPostExecuteSuccess(String urls) {
		String urlType="";
		if(!StringUtils.isEmpty(urls)){
			List<Object> urlNotTypes = JSON.parseArray(urls);
			// Each pass overwrites urlType, so only the last URL survives. An empty array leaves
			// it as "".
			for (Object urlNotType : urlNotTypes) {
				urlType = (String)urlNotType;
			}
			updateHeadForPss((String)dataMap.get("s_id"),urlType);
		}else{
			return;
		}
	}

	@Override
	public void onPostExecutefiled() {
		Message msg = new Message();
		msg.arg1 = 0;
		mHandler.sendMessage(msg);
	}

	@Override
	public void afterFinishUp(String serverurls) {

	}
	
	/**
	 * Only posts arg1 2 with the URL as obj to the handler.
	 */
	public void updateHeadForPss(final String sId,final String urls) {
		Message msg = new Message();
		msg.arg1 = 2;
		msg.obj = urls;
		mHandler.sendMessage(msg);
	}

}
