/*
 * Registers this device's push token with the server as a background task. doInBackground calls
 * savePushInfo, which builds form parameters from the constructor's token and session ID plus
 * device data read from GlobalVariables. It then posts them to PssUrlConstants.ADD_ACCOUNT_DEVICES
 * through HttpClientUtil.asyncPost.
 */
package com.valritia.productions.gardenworld.maas.common;

import android.os.AsyncTask;

import com.valritia.productions.gardenworld.maas.AppManager;
import com.valritia.productions.gardenworld.maas.common.io.PssGenericResponse;
import com.valritia.productions.gardenworld.maas.config.PssUrlConstants;
import com.valritia.productions.gardenworld.maas.utils.StringUtils;
import com.loopj.android.http.RequestParams;

public class SaveMsgPushinfoPost extends AsyncTask<String, Integer, Boolean> {

	private String cidString;
	
	private String sessionId;
	
	public SaveMsgPushinfoPost(String cidString,String sessionId){
		this.cidString = cidString;
		this.sessionId = sessionId;
	}
	
	@Override
	protected Boolean doInBackground(String... params) {
		savePushInfo();
		return null;
	}
	
	public void savePushInfo(){
		RequestParams params = new RequestParams();
		params.add("s_id", sessionId);
		// A null or empty token or global device value is sent as an empty string, while the
		// session ID is passed as given.
		params.add("device_token", StringUtils.isEmpty(cidString) ? "" : cidString);
		params.add("enable", "0");
		params.add("dev_type", "1");
		params.add("devos_ver", StringUtils.isEmpty(GlobalVariables.devos_ver) ? "" : GlobalVariables.devos_ver);
		params.add("ip4", StringUtils.isEmpty(GlobalVariables.ip4) ? "" : GlobalVariables.ip4);
		params.add("ip6", "");
		params.add("acc_type", "maas");
		params.add("device_id", StringUtils.isEmpty(GlobalVariables.deviceId) ? "" : GlobalVariables.deviceId);

		// The handler is tied to the main activity from AppManager, and neither callback stores or
		// reports the outcome.
		GenericResponseHandler responseHandler = new GenericResponseHandler(AppManager.getInstance().getMainActivity(), new LoadDatahandler() {

			public void onSuccess(PssGenericResponse data) {
				data.getConcreteDataObject().equals("1");
			}

			public void onFailure(String statusCode, String msg) {
				
			}
		}, false);

		HttpClientUtil.asyncPost(PssUrlConstants.ADD_ACCOUNT_DEVICES, params, responseHandler);
	}

}
