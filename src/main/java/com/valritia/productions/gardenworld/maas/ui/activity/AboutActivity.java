/*
 * Shows an about page with the installed version name, a nursery name read from shared
 * preferences, and an agent phone number and website fetched from the server. With no session id,
 * a login prompt is shown instead of fetching. The login screen is started with request code 1,
 * and its return reruns initViews, which repeats the session check. The network callbacks only
 * post Messages to mHandler, and mHandler updates the views.
 */
package com.valritia.productions.gardenworld.maas.ui.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.valritia.productions.gardenworld.maas.BaseApplication;
import com.valritia.productions.gardenworld.maas.R;
import com.valritia.productions.gardenworld.maas.common.GenericResponseHandler;
import com.valritia.productions.gardenworld.maas.common.HttpClientUtil;
import com.valritia.productions.gardenworld.maas.common.LoadDatahandler;
import com.valritia.productions.gardenworld.maas.common.MessageDialog;
import com.valritia.productions.gardenworld.maas.common.io.PssGenericResponse;
import com.valritia.productions.gardenworld.maas.config.PssUrlConstants;
import com.valritia.productions.gardenworld.maas.ui.LoginActivity;
import com.valritia.productions.gardenworld.maas.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maas.utils.CommonTools;
import com.valritia.productions.gardenworld.maas.utils.SharedPreferencesUtil;
import com.valritia.productions.gardenworld.maas.utils.StringUtils;
import com.loopj.android.http.RequestParams;

/**
 * @module 关于我们
 */
public class AboutActivity extends BaseActivity {
	private TextView tvTitle;
	private TextView tvPhone;
	private TextView tvWeb;
	private TextView tvNurseryname;
	private TextView tvVersionName;
	/**
	 * Dispatches on arg1: 0 means the request failed; 1 means it succeeded and obj holds the
	 * response's data content. Any other value is ignored.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.arg1) {
			case 0:
				CommonTools.showShortToast(AboutActivity.this, "获取数据失败！");
				tvPhone.setText("");
				tvWeb.setText("");
				break;
			case 1:
				// Both fields are cleared before new values go in, so text from an earlier load
				// does not survive a reload that lacks a key.
				tvPhone.setText("");
				tvWeb.setText("");
				if (msg.obj == null) {
					CommonTools.showShortToast(AboutActivity.this, "没有查到相关信息");
					return;
				}
				// The content is parsed as a JSON array and only its first element is read. A
				// missing agentTel or website key leaves that field empty.
				JSONArray array = JSONArray.parseArray(msg.obj.toString());
				if (array.size() == 0) {
					CommonTools.showShortToast(AboutActivity.this, "没有查到相关信息");
				} else {
					JSONObject obj = array.getJSONObject(0);
					if (obj.containsKey("agentTel")) {
						tvPhone.setText(obj.getString("agentTel"));
					}
					if (obj.containsKey("website")) {
						tvWeb.setText(obj.getString("website"));
					}
				}
				break;
			}
		}

	};

	/**
	 * 构造函数
	 */
	public AboutActivity() {
		super(R.layout.activity_about);
	}

	@Override
	protected void initViews() {
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText("关于我们");
		tvWeb = (TextView) findViewById(R.id.tvWeb);
		tvPhone = (TextView) findViewById(R.id.tvPhone);
		tvNurseryname = (TextView) findViewById(R.id.tvNurseryname);
		tvVersionName = (TextView) findViewById(R.id.tvVersionName);
		tvVersionName.setText(getVersion());
		// Read under "nursery_name" with an empty default. When the value is empty, the view keeps
		// whatever text the layout gave it.
		String nurseryName = new SharedPreferencesUtil(getApplicationContext())
				.getValue("nursery_name", "");
		if (!StringUtils.isEmpty(nurseryName)) {
			tvNurseryname.setText(nurseryName);
		}
		// An empty session id counts as not logged in: a dialog offers to open the login screen,
		// and no request is sent.
		if (StringUtils.isEmpty(BaseApplication.getSessionId())) {
			MessageDialog.JudgeIsLogin(AboutActivity.this,
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(AboutActivity.this,
									LoginActivity.class);
							// Request code 1 is matched in onActivityResult. The shared dialog is
							// then dismissed only if it is still showing.
							startActivityForResult(intent, 1);
							if (MessageDialog.dialogDel.isShowing()) {
								MessageDialog.dialogDel.dismiss();
							}
						}
					});
		} else {
			getHttpRespose();
		}

	}

	@Override
	protected void initEvents() {
	}

	/**
	 * 返回
	 * 
	 * @param v
	 */
	public void onBackBtn(View v) {
		finish();
	}

	/**
	 * 监听系统手机按钮
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// Back finishes the activity, and the key event is still passed on to the superclass.
		case KeyEvent.KEYCODE_BACK:
			finish();
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result for request code 1, whatever its resultCode, reruns initViews. That looks the
		// views up again and then either fetches data or shows the login prompt once more.
		switch (requestCode) {
		case 1:
			initViews();
			break;
		default:
			break;
		}
	}

	/**
	 * Posts the session id as s_id to the agent endpoint. Success forwards the data content to
	 * mHandler with arg1 1, and failure sends arg1 0 with no payload.
	 */
	public void getHttpRespose() {
		RequestParams params = new RequestParams();
		params.add("s_id", BaseApplication.getSessionId());
		GenericResponseHandler handler = new GenericResponseHandler(
				AboutActivity.this,
				new LoadDatahandler() {
					@Override
					public void onSuccess(PssGenericResponse data) {
						Message msg = new Message();
						msg.arg1 = 1;
						msg.obj = data.getDataContent();
						mHandler.sendMessage(msg);
					}

					@Override
					public void onFailure(String statusCode, String msg) {
						Message msg1 = new Message();
						msg1.arg1 = 0;
						mHandler.sendMessage(msg1);
					}
				}, true);
		HttpClientUtil.asyncPost(PssUrlConstants.GET_AGENT, params, handler);
	}

	/**
	 * Returns the package manager's versionName for this app, or an empty string if the lookup
	 * throws.
	 */
	public String getVersion() {
		String version = "";
		try {
			PackageManager pm = getPackageManager();
			PackageInfo pi = pm.getPackageInfo(getPackageName(), 0);
			version = pi.versionName;
		} catch (Exception e) {
		}
		return version;
	}
}
