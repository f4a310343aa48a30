/*
 * Posts a string to the debug-log URL as the form field data, using the shared HTTP helper and a
 * response handler tied to the application instance.
 */
package com.valritia.productions.gardenworld.maas.log;

import com.valritia.productions.gardenworld.maas.BaseApplication;
import com.valritia.productions.gardenworld.maas.common.GenericResponseHandler;
import com.valritia.productions.gardenworld.maas.common.HttpClientUtil;
import com.valritia.productions.gardenworld.maas.common.LoadDatahandler;
import com.valritia.productions.gardenworld.maas.common.io.PssGenericResponse;
import com.valritia.productions.gardenworld.maas.config.PssUrlConstants;
import com.loopj.android.http.RequestParams;

public class PssLog {
	
	public static void requstAddLog(String content) {
		RequestParams params = new RequestParams();
		
		params.add("data", content);
		
		// Both callbacks are empty, so a server reply or a failure is silently dropped.
		GenericResponseHandler responseHandler = new GenericResponseHandler(BaseApplication.getInstance(), new LoadDatahandler() {

			@Override
			public void onSuccess(PssGenericResponse responseString) {
			}

			@Override
			public void onFailure(String error, String msg) {
				
			}
		}, false);

		// The post is asynchronous: requstAddLog returns before the request completes and reports
		// nothing back.
		HttpClientUtil.asyncPost(PssUrlConstants.ADDLOGDEBUG, params, responseHandler);
	}

}
