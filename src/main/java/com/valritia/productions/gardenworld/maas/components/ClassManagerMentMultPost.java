/*
 * Uploads files under the HEAD base URL and reports the outcome to a Handler by the message's what
 * field. Success sends what 6 with the server URL string as obj. Failure sends what 7 with no obj.
 */
package com.valritia.productions.gardenworld.maas.components;

import android.os.Handler;
import android.os.Message;

import com.valritia.productions.gardenworld.maas.common.AbstractHttpMultipartPost;
import com.valritia.productions.gardenworld.maas.config.CommonEnumConstants;

import java.util.ArrayList;

/**
 * 	班级管理图片上传，结果通过 Handler 的 what 返回
 *	
 */
public class ClassManagerMentMultPost extends AbstractHttpMultipartPost {
	private Handler mHandler;
	/**
	 * The handler is passed to the superclass and is also kept here for the callbacks below.
	 */
	public ClassManagerMentMultPost(ArrayList<String> urlStrings, Handler mHandler) {
		super(urlStrings, CommonEnumConstants.FileBaseUrlEnum.HEAD,mHandler);
		this.mHandler = mHandler;
	}
	
	@Override
	public void onPostExecuteSuccess(String urls) {
		Message msg = new Message();
		msg.what = 6;
		msg.obj = urls ;
		mHandler.sendMessage(msg);
	}

	@Override
	public void onPostExecutefiled() {
		Message msg = new Message();
		msg.what = 7;
		mHandler.sendMessage(msg);
	}
	

	@Override
	public void afterFinishUp(String serverurls) {

	}

}
