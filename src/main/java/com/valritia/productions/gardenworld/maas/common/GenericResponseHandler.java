/*
 * Adapts loopj async HTTP callbacks to a LoadDatahandler: onStart optionally shows a loading
 * dialog and notifies the handler, onSuccess parses the body with fastjson into a
 * PssGenericResponse and routes it to onSuccess or onFailure, and onFinish notifies the handler
 * and dismisses the dialog. Between sendMessage and onFinish the instance sits in a shared static
 * set, so it stays reachable while its reply is queued. The handler passed in must not be null,
 * since every callback calls it unguarded.
 */
package com.valritia.productions.gardenworld.maas.common;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Message;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.valritia.productions.gardenworld.maas.common.io.GenericIoDataType;
import com.valritia.productions.gardenworld.maas.common.io.PssGenericResponse;
import com.valritia.productions.gardenworld.maas.ui.dialog.FlippingLoadingDialog;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.apache.http.Header;
import org.apache.http.HttpStatus;

/**
 * 回复Handler
 */
public class GenericResponseHandler extends AsyncHttpResponseHandler {
	private static final String Tag = "GenericResponseHandler";
	private LoadDatahandler mHandler;
	private FlippingLoadingDialog mLoadingDialog = null;
	/**
	 * Set only by the three-argument constructor; false means no dialog is shown.
	 */
	private boolean isLoading = false;
	private Context context;
	// loopj 1.4.4 holds a handler only weakly while its reply waits for the main thread: keep it until onFinish
	private static final Set<GenericResponseHandler> pending = Collections.synchronizedSet(new HashSet<GenericResponseHandler>());

	/**
	 * 
	 * @param context
	 *            上下文
	 * @param handler
	 *            刷新数据的接口
	 * */
	public GenericResponseHandler(Context context, LoadDatahandler handler) {
		this.context = context;
		this.mHandler = handler;
	}

	/**
	 * 
	 * @param context
	 *            上下文
	 * @param handler
	 *            刷新数据的接口
	 * @param isLoading
	 *            是否显示异步加载
	 * */
	public GenericResponseHandler(Context context, LoadDatahandler handler,
			boolean isLoading) {
		this.context = context;
		this.mHandler = handler;
		this.isLoading = isLoading;
	}

	@Override
	public void onStart() {
		// The dialog is opened before the handler's onStart, so it is already up while that
		// callback runs.
		if (isLoading) {
			DialogInterface.OnCancelListener cacelListener = new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface arg0) {
					HttpClientUtil.cancelAsyncRequests(true);
				}
			};
			mLoadingDialog = new FlippingLoadingDialog(context, "数据处理中.\t.\t.");
			mLoadingDialog.show();
		}

		super.onStart();
		mHandler.onStart();

	}

	@Override
	public void onFailure(Throwable error, String content) {
		Log.e(GenericResponseHandler.class.getSimpleName(), error.getMessage()
				+ "\n" + content);
		// Every transport-level failure reaches the handler with the code 404 and a generic retry
		// message; the cause is only logged.
		mHandler.onFailure("404", "请求失败，请稍后重试");
	}

	@Override
	protected void sendMessage(Message msg) {
		// Each message adds the instance again; the set keeps a single entry, which onFinish
		// removes.
		pending.add(this);
		super.sendMessage(msg);
	}

	@Override
	public void onFinish() {

		pending.remove(this);
		super.onFinish();
		mHandler.onFinish();
		if (isLoading) {
			// Checked so that a dialog never created or already closed is not dismissed.
			if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
				mLoadingDialog.dismiss();
			}
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onSuccess(int statusCode, Header[] headers, String result) {
		// Only 200, 401 and 403 lead to a callback; any other status, including other 2xx codes,
		// ends with just onFinish.
		switch (statusCode) {
		case HttpStatus.SC_OK:

			try {
				// 获取返回数据中的响应类型
				PssGenericResponse response = JSON.parseObject(result,
						PssGenericResponse.class);

				if (response.getDataType() == GenericIoDataType.EXCEPTION) {
					Map<String, Object> exceptionMap = (Map<String, Object>) response
							.getConcreteDataObject();

					// Two key spellings are accepted; a map with neither yields no callback at
					// all.
					if (exceptionMap.containsKey("errorId")) {
						onFailure(exceptionMap.get("errorId").toString(),
								exceptionMap.get("detailMsg").toString());
					} else if (exceptionMap.containsKey("ID")) {
						onFailure(exceptionMap.get("ID").toString(), exceptionMap
								.get("MESSAGE").toString());
					}
				} else {
					mHandler.onSuccess(response);
				}

				Log.i(GenericResponseHandler.class.getSimpleName(), "返回的内容"
						+ result);
			} catch (Exception e) {
				Log.i(GenericResponseHandler.class.getSimpleName(), "错误信息->"
						+ e.getMessage());
			}
			break;
		case HttpStatus.SC_UNAUTHORIZED:
			try
			{
				onFailure("401", "没有登录");
			}
			catch(Exception e)
			{
				Log.i(GenericResponseHandler.class.getSimpleName(), "错误信息->"
						+ e.getMessage());
			}
			break;
		case HttpStatus.SC_FORBIDDEN:
			try
			{
				onFailure("404", "");
			}
			catch(Exception e)
			{
				Log.i(GenericResponseHandler.class.getSimpleName(), "错误信息->"
						+ e.getMessage());
			}
			
			break;
		default:
			break;
		}

	}

	/**
	 * Public entry that forwards a code and message straight to the handler; onSuccess uses it for
	 * error payloads.
	 */
	public void onFailure(String errorId, String detailMsg) {
		mHandler.onFailure(errorId, detailMsg);
	}

}
