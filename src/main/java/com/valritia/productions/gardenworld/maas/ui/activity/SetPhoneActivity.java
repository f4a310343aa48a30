/*
 * Runs a two-step phone-number change screen: the user submits a number to get an SMS code, then
 * submits that code to confirm the change. Button clicks call requestgetsms or requestchecksms,
 * and their async callbacks post Messages to mHandler, which updates the UI on the main thread.
 * confirmflag holds the current step and decides what the confirm button does. totaltime and timer
 * drive the resend countdown, which mHandler both starts and stops. When the check returns "1",
 * the stored phone goes back to the caller through setResult and the screen finishes.
 */
package com.valritia.productions.gardenworld.maas.ui.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.valritia.productions.gardenworld.maas.AppManager;
import com.valritia.productions.gardenworld.maas.BaseApplication;
import com.valritia.productions.gardenworld.maas.R;
import com.valritia.productions.gardenworld.maas.common.GenericResponseHandler;
import com.valritia.productions.gardenworld.maas.common.HttpClientUtil;
import com.valritia.productions.gardenworld.maas.common.LoadDatahandler;
import com.valritia.productions.gardenworld.maas.common.io.PssGenericResponse;
import com.valritia.productions.gardenworld.maas.config.PssUrlConstants;
import com.valritia.productions.gardenworld.maas.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maas.utils.CommonTools;
import com.valritia.productions.gardenworld.maas.utils.StringUtils;
import com.loopj.android.http.RequestParams;

import java.util.Timer;
import java.util.TimerTask;

public class SetPhoneActivity extends BaseActivity {

	private LinearLayout layresetpwd;
	private TextView tvTitle;
	private EditText etphone;
	private EditText etverification;
	private Button btnagain;
	private Button btnconfirm;
	private TextView tvresult;

	private String phone;

	private Timer timer;
	/**
	 * A value of -1 means no countdown has run yet. The resend button only acts when this is
	 * exactly 0, so it does nothing before the first code request and while a countdown is
	 * running.
	 */
	private int totaltime = -1;

	/**
	 * Step 1 requests a code and step 2 verifies it. The step becomes 2 only after the send-code
	 * response carries "apart", and it goes back to 1 when the check returns "-1".
	 */
	private int confirmflag = 1;

	public SetPhoneActivity() {
		super(R.layout.activity_setphone);
	}

	@Override
	protected void initViews() {

		layresetpwd = (LinearLayout) findViewById(R.id.layresetpwd);
		etphone = (EditText) findViewById(R.id.etphone);
		etverification = (EditText) findViewById(R.id.etverification);
		btnagain = (Button) findViewById(R.id.btnagain);
		btnconfirm = (Button) findViewById(R.id.btnconfirm);
		tvresult = (TextView) findViewById(R.id.tvresult);

		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText("更换手机号");

		phone = "";

		// Reset here so that every time the screen is built, the confirm button starts at the
		// request-code step.
		confirmflag = 1;

	}

	@Override
	protected void initEvents() {

		btnconfirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				switch (confirmflag) {
				case 1:
					if (StringUtils.isEmpty(etphone.getText().toString())) {
						CommonTools.showShortToast(SetPhoneActivity.this, "请输入手机号");
					} else {
						// The number is captured when the request is made. requestchecksms later
						// sends this stored value, so editing the field after the code arrives
						// does not change which number is verified.
						phone = etphone.getText().toString();
						requestgetsms();
					}
					break;
				case 2:
					if (StringUtils.isEmpty(etverification.getText().toString())) {
						CommonTools.showShortToast(SetPhoneActivity.this, "请输入验证码");
					} else {
						requestchecksms();
					}
					break;
				}
			}
		});

		btnagain.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (totaltime == 0) {
					if (StringUtils.isEmpty(etphone.getText().toString())) {
						CommonTools.showShortToast(SetPhoneActivity.this, "请输入手机号");
					} else {
						// The gray background is set at once. Case 2 of mHandler restores the
						// normal background when the countdown reaches zero.
						btnagain.setBackgroundResource(R.drawable.hs_login_btn_bg_gray);
						phone = etphone.getText().toString();
						requestgetsms();
					}
				}

			}
		});
	}

	/**
	 * This Handler is built with no Looper argument, so it runs on the thread that creates the
	 * activity. That lets timer ticks and network callbacks touch views safely. arg1 picks the
	 * case: 0 is a failure (arg2 1 means send, 2 means check), 1 means the code was sent, 2 is a
	 * countdown tick and 3 is the check result.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.arg1) {
			case 0:
				switch (msg.arg2) {
				case 1:
					if (msg.obj == null) {
						CommonTools.showShortToast(SetPhoneActivity.this, "获取验证码失败F001");
					} else {
						CommonTools.showShortToast(SetPhoneActivity.this, msg.obj.toString());
					}
					break;
				case 2:
					if (msg.obj == null) {
						CommonTools.showShortToast(SetPhoneActivity.this, "验证码错误F001");
					} else {
						CommonTools.showShortToast(SetPhoneActivity.this, msg.obj.toString());
					}
					break;
				}
				break;
			case 1:// 手机获取
				if (msg.obj == null) {
					CommonTools.showShortToast(SetPhoneActivity.this, "获取验证码失败F002");
				} else {
					// The response must carry a non-empty "apart". It is read below as the
					// countdown length in seconds; a non-numeric value would make parseInt throw.
					JSONObject jsonObject = JSONObject.parseObject(msg.obj.toString());
					if (!jsonObject.containsKey("apart") || StringUtils.isEmpty(jsonObject.getString("apart"))) {
						CommonTools.showShortToast(SetPhoneActivity.this, "获取验证码失败F003");
						return;
					}
					
					String strmsg = "";
					if (jsonObject.containsKey("msg") && !StringUtils.isEmpty(jsonObject.getString("msg"))) {
						strmsg = jsonObject.getString("msg");
					}
					
					tvresult.setText(strmsg);
					layresetpwd.setVisibility(View.VISIBLE);

					initControl();

					btnconfirm.setText("确定");
					confirmflag = 2;

					totaltime = Integer.parseInt(jsonObject.getString("apart"));
					// Any earlier timer is cancelled first, so repeated requests do not run two
					// tasks that both decrement totaltime.
					if (timer != null) {
						timer.cancel();
					}
					timer = new Timer();
					TimerTask task = new TimerTask() {
						public void run() {
							totaltime--;
							Message msg = new Message();
							msg.arg1 = 2;
							// This sendMessage belongs to the enclosing Handler, so each tick
							// comes back as case 2 on the main thread.
							sendMessage(msg);
						}
					};
					// The first run has no delay and each run decrements before posting. With
					// apart "60", the first tick shows 59s and the 60th tick reaches 0.
					timer.schedule(task, 0, 1000);
				}
				break;
			case 2:
				// When the count hits 0, the timer is stopped and the resend button gets its
				// normal look back. Any other value just shows the seconds left.
				if (totaltime == 0 && timer != null) {
					timer.cancel();
					btnagain.setBackgroundResource(R.drawable.hs_login_btn_bg);
					btnagain.setText("获取验证码");
				} else {
					btnagain.setText(totaltime + "s后重新获取");
				}
				break;
			case 3:
				// "1" means success, and the stored phone is returned in the launching intent.
				// "-1" means the server has no pending code request, so the screen goes back to
				// step 1. Any other value is treated as a wrong code and the screen stays at step
				// 2.
				if (msg.obj != null && msg.obj.toString().equals("1")) {
					CommonTools.showShortToast(SetPhoneActivity.this, "更换成功");
					if (timer != null) {
						timer.cancel();
					}
					Intent intent = getIntent();
					intent.putExtra("phone", phone);
					setResult(RESULT_OK, intent);
					finish();
				} else if (msg.obj != null && msg.obj.toString().equals("-1")) {
					CommonTools.showShortToast(SetPhoneActivity.this, "未提交验证码申请");

					layresetpwd.setVisibility(View.GONE);
					btnconfirm.setText("下一步");

					confirmflag = 1;

					if (timer != null) {
						timer.cancel();
					}

				} else {
					CommonTools.showShortToast(SetPhoneActivity.this, "验证码错误，请重新输入");
				}
				break;
			}
		}
	};

	/**
	 * Posts the session id and the stored phone. Success reaches mHandler as arg1 1 with the
	 * response data. Failure reaches it as arg1 0 and arg2 1, with the server message or null.
	 */
	public void requestgetsms() {

		LoadDatahandler datahandler = new LoadDatahandler() {

			@Override
			public void onSuccess(PssGenericResponse data) {
				Message msg = new Message();
				msg.arg1 = 1;
				msg.obj = data.getDataContent();
				mHandler.sendMessage(msg);
			}

			@Override
			public void onFailure(String error, String message) {
				Message msg = new Message();
				msg.arg1 = 0;
				msg.arg2 = 1;
				msg.obj = message;
				mHandler.sendMessage(msg);
			}
		};

		RequestParams params = new RequestParams();
		params.add("s_id", BaseApplication.getSessionId());
		params.add("phone", phone);

		GenericResponseHandler responseHandler = new GenericResponseHandler(this, datahandler);
		HttpClientUtil.asyncPost(PssUrlConstants.SERPHONEGETSMS, params, responseHandler);
	}

	/**
	 * Sends the phone captured when the code was requested, together with the code typed in now.
	 * Success maps to arg1 3 and failure to arg1 0, arg2 2.
	 */
	public void requestchecksms() {

		LoadDatahandler datahandler = new LoadDatahandler() {

			@Override
			public void onSuccess(PssGenericResponse data) {
				Message msg = new Message();
				msg.arg1 = 3;
				msg.obj = data.getDataContent();
				mHandler.sendMessage(msg);
			}

			@Override
			public void onFailure(String error, String message) {
				Message msg = new Message();
				msg.arg1 = 0;
				msg.arg2 = 2;
				msg.obj = message;
				mHandler.sendMessage(msg);
			}
		};

		RequestParams params = new RequestParams();
		params.add("s_id", BaseApplication.getSessionId());
		params.add("phone", phone);
		params.add("captchas", etverification.getText().toString());

		GenericResponseHandler responseHandler = new GenericResponseHandler(this, datahandler, true);
		HttpClientUtil.asyncPost(PssUrlConstants.SERPHONECHECKSMS, params, responseHandler);
	}

	/**
	 * Clears any code typed in earlier, so a newly sent code is not checked against old input.
	 */
	public void initControl() {
		etverification.setText(null);
		etverification.setHint("验证码");
	}

	/**
	 * Hands the activity to AppManager without calling setResult, so no new phone is returned from
	 * this path.
	 */
	public void onBackBtn(View v) {
		AppManager.getInstance().killActivity(this);
	}
}
