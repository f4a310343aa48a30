/*
 * Runs the login screen. At start it records device details into GlobalVariables and restores any
 * remembered credentials and nursery choice from SharedPreferencesUtil. On login it posts the user
 * id, encoded password, nursery ouid and device id to the session endpoint. The nursery is picked
 * in a dialog from createLayout, whose province, city, zone and nursery buttons each call
 * getHttpRequest with a flag from 0 to 3. Each pick is kept as a "code,name" string that the next
 * level's request and selectNursery read back. A successful login fills BaseApplication and
 * GlobalVariables with session and user data and opens MainActivity.
 */
package com.valritia.productions.gardenworld.maas.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maas.AppManager;
import com.valritia.productions.gardenworld.maas.BaseApplication;
import com.valritia.productions.gardenworld.maas.R;
import com.valritia.productions.gardenworld.maas.common.GenericResponseHandler;
import com.valritia.productions.gardenworld.maas.common.GlobalVariables;
import com.valritia.productions.gardenworld.maas.common.HttpClientUtil;
import com.valritia.productions.gardenworld.maas.common.LoadDatahandler;
import com.valritia.productions.gardenworld.maas.common.io.PssGenericResponse;
import com.valritia.productions.gardenworld.maas.config.Constants;
import com.valritia.productions.gardenworld.maas.config.PssUrlConstants;
import com.valritia.productions.gardenworld.maas.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maas.utils.CommonTools;
import com.valritia.productions.gardenworld.maas.utils.CryptoTools;
import com.valritia.productions.gardenworld.maas.utils.DeviceUtil;
import com.valritia.productions.gardenworld.maas.utils.NetworkUtils;
import com.valritia.productions.gardenworld.maas.utils.SharedPreferencesUtil;
import com.valritia.productions.gardenworld.maas.utils.StringUtils;
import com.loopj.android.http.RequestParams;

import java.util.List;
import java.util.Map;

/**
 * 登录界面
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Log tag used when loginAuthentication throws inside btnLogin_Click.
	 */
	private static final String TAG = "LoginActivity";
	/** 用户名 */
	private EditText evName;
	/** 密码 */
	private EditText evPass;
	/** 记住密码 */
	private CheckBox chkIsRemember;
	/** 登录 */
	private Button btnLogin;
	/** 找回密码 */
	private TextView tvFindPass;
	/** 注册账号 */
	private TextView tvRegister;
	/** 隐形控件 幼儿园id */
	private TextView tvOuid;
	/** 切换幼儿园 */
	private Button evNursery;
	/** 重试次数 */
	private int num;
	/** LOGO */
	private ImageView maasTitle;
	/**
	 * Kept so selectNursery can refuse to open a second nursery dialog while this one is still
	 * showing.
	 */
	private AlertDialog schoolAlertDialog = null;
	/**
	 * Each holds the latest pick for its level as "code,name", written by the list dialog in
	 * getHttpRequest; the code before the comma is sent as the parameter of the next level's
	 * request, and nk is split by selectNursery.
	 */
	private String province, city, zone, nk;
	/**
	 * Rebound to fresh views every time createLayout inflates the selection dialog, so they refer
	 * to the most recently built dialog.
	 */
	private Button et_sheng, et_shi, et_qu, et_yuan;

	public LoginActivity() {
		// The layout resource is handed to BaseActivity instead of being set here.
		super(R.layout.activity_login);
	}

	@Override
	protected void initActivity() {
		super.initActivity();
		// The retry counter starts at zero; loginAuthentication resets it again before each login
		// attempt.
		num = 0;
		// 绑定控件
		evName = (EditText) findViewById(R.id.evName);
		evPass = (EditText) findViewById(R.id.evPass);
		chkIsRemember = (CheckBox) findViewById(R.id.chkIsRemember);
		btnLogin = (Button) findViewById(R.id.btnLogin);
		tvFindPass = (TextView) findViewById(R.id.tvFindPass);
		tvRegister = (TextView) findViewById(R.id.tvRegister);
		tvOuid = (TextView) findViewById(R.id.tvOuid);
		evNursery = (Button) findViewById(R.id.evNursery);
		maasTitle = (ImageView) findViewById(R.id.maasTitle);
	}

	@Override
	protected void initEvents() {
	}

	@Override
	protected void initViews() {

		// Device facts gathered here are stored globally; the device id is later sent with every
		// login request.
		WifiManager wifiManager = (WifiManager) this.getSystemService(Context.WIFI_SERVICE);
		if (!wifiManager.isWifiEnabled()) {
			wifiManager.setWifiEnabled(true);
		}
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		// getIpAddress returns the address packed into an int, which intToIp turns into dotted
		// form.
		int ipAddress = wifiInfo.getIpAddress();
		final String ip4 = intToIp(ipAddress);
		GlobalVariables.setIp4(ip4);



		GlobalVariables.setDevos_ver(android.os.Build.VERSION.RELEASE);

		GlobalVariables.setDevice_model(android.os.Build.MODEL);// 设备型号

		// Build.VERSION.SDK is the SDK level as a string, not the int form.
		GlobalVariables.setVersion_sdk(android.os.Build.VERSION.SDK);// 设备SDK版本

		DeviceUtil du = new DeviceUtil(LoginActivity.this);
		GlobalVariables.setDeviceId(du.getDeviceId());

		// 用于兼容不同手机分辩率的测试
		ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) maasTitle
				.getLayoutParams();
		// On a density of 1 or more the margins scale from dp (20 right, 35 top); below that a
		// fixed 50 pixels is used for both.
		mlp.rightMargin = Constants.SCREEN_DENSITY >= 1 ? CommonTools
				.dip2px(this, 20) : 50;
		mlp.topMargin = Constants.SCREEN_DENSITY >= 1 ? CommonTools.dip2px(
				this, 35) : 50;
		// Needed so the changed margins take effect on the already laid-out logo.
		maasTitle.requestLayout();
		// 为按钮设置监听器
		btnLogin.setOnClickListener(this);
		tvFindPass.setOnClickListener(this);
		tvRegister.setOnClickListener(this);
		chkIsRemember.setOnClickListener(this);

		// 软键盘弹出时平移窗口
		this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

		// 获取本地保存信息
		SharedPreferencesUtil spu = new SharedPreferencesUtil(
				getApplicationContext());
		// The remember flag defaults to true, so on first launch the box is checked and the empty
		// saved values are loaded.
		this.chkIsRemember.setChecked(spu.getValue("user_rememberpass", true));
		if (this.chkIsRemember.isChecked()) {
			// Saved values are only restored into the fields when remembering is on; otherwise the
			// fields keep their layout defaults.
			evName.setText(spu.getValue("user_no", ""));
			evPass.setText(spu.getValue("user_pass", ""));
			evNursery.setText(spu.getValue("nursery_name", ""));
			tvOuid.setText(spu.getValue("NURSERY_OUID", ""));
			// Writes the flag back so the stored default becomes an explicit entry.
			spu.setValue("user_rememberpass", true);
		}
		// 清除用户选中的应用主题
		baseApplication.clearAll();
	}

	@Override
	public void onClick(View v) {
		// Dispatches on view id, since this activity is the single listener for the login button,
		// both links and the remember box.
		int id = v.getId();
		if (id == R.id.btnLogin) {
			btnLogin_Click();
		} else if (id == R.id.tvFindPass) {
			tvFindPass_Click();
		} else if (id == R.id.tvRegister) {
			tvRegister_Click();
		} else if (id == R.id.chkIsRemember) {
			// 用于保存记住密码功能是否开启
			SharedPreferencesUtil spu = new SharedPreferencesUtil(
					getApplicationContext());
			// Stores the box state as soon as it changes, so initViews reads the same choice on
			// the next launch even if no login happens.
			spu.setValue("user_rememberpass", this.chkIsRemember.isChecked());
		}
	}

	/**
	 * 登录按钮
	 */
	protected void btnLogin_Click() {
		// Both guards stop a second login from starting while one is in flight or on a rapid
		// repeat tap.
		if(CommonTools.isFastDoubleClick(this)){
			return;
		}
		if (isShowingLoadingDialog()) {
			return;
		}
		String strName = evName.getText().toString().trim();
		String strPass = evPass.getText().toString().trim();
		String ouId = tvOuid.getText().toString().trim();
		// The nursery name is taken untrimmed, unlike the other three inputs.
		String nk_name = evNursery.getText().toString();
		new BaseApplication();
		// The ouid is stored before validation because loginAuthentication and its retries read it
		// back through BaseApplication.getOuId.
		BaseApplication.setOuId(ouId);
		BaseApplication.setNkName(nk_name);
		// Checks run in a fixed order (nursery name, user name, password, ouid), and only the
		// first failing one shows its toast.
		if(nk_name.length() == 0){
			// 若为幼儿园名称为空提示 请选择幼儿园
			CommonTools.showShortToast(LoginActivity.this, "\u8bf7\u9009\u62e9\u5e7c\u513f\u56ed\uff01");
		}else if (strName.length() == 0) {
			// 若为用户名为空提示 请输入用户名
			CommonTools.showShortToast(LoginActivity.this, "\u8bf7\u8f93\u5165\u7528\u6237\u540d\uff01");
		} else if (strPass.length() == 0) {
			// 若为密码为空提示 请输入密码
			CommonTools.showShortToast(LoginActivity.this, "\u8bf7\u8f93\u5165\u5bc6\u7801\uff01");
		} else if (ouId.length() == 0) {
			// A name can be present while the ouid is empty; the button text is reset so the user
			// picks a nursery again through the dialog.
			CommonTools.showShortToast(LoginActivity.this, "\u9519\u8bef\uff0c\u8bf7\u91cd\u65b0\u9009\u62e9\u5e7c\u513f\u56ed!");
			evNursery.setText("\u8bf7\u9009\u62e9\u5e7c\u513f\u56ed");
		} else {
			// 获取本地保存信息
			SharedPreferencesUtil spu = new SharedPreferencesUtil(
					getApplicationContext());
			spu.setValue("user_no", strName);
			// The password is only kept when remembering is on; user name, nursery name and ouid
			// are always saved.
			spu.setValue("user_pass", chkIsRemember.isChecked() ? strPass : "");
			spu.setValue("nursery_name", nk_name);
			spu.setValue("NURSERY_OUID", ouId);
			// Any exception from building or sending the request, such as from CryptoTools.encode,
			// is only logged and the screen stays as it is.
			try {
				loginAuthentication(this, strName, strPass);
			} catch (Exception e) {
				Log.e(TAG, e.getMessage());
			}
		}

	}

	/**
	 * 找回密码
	 */
	protected void tvFindPass_Click() {
	}

	/**
	 * 注册账号
	 */
	protected void tvRegister_Click() {
	}

	/**
	 * 登录验证并处理，失败时最多重试三次
	 * 
	 * @param context
	 * @param userno
	 * @param password
	 */
	private Boolean loginAuthentication(Context context, String userno,
			String password) throws Exception {
		// 获取人员信息
		showLoadingDialog();
		// Resetting here gives each login attempt its own budget of three retries.
		num = 0;
		// 获取本地保存信息
		SharedPreferencesUtil spu = new SharedPreferencesUtil(
				getApplicationContext());
		spu.setValue("user_no", userno);
		spu.setValue("user_pass", chkIsRemember.isChecked() ? password : "");

		// One handler serves the first request and every retry, because onFailure passes itself to
		// the new GenericResponseHandler.
		LoadDatahandler loadDatahandler = new LoadDatahandler() {
			@Override
			public void onSuccess(PssGenericResponse response) {
				dismissLoadingDialog();
				Map<String, Object> map = (Map<String, Object>) response
						.getConcreteDataObject();
				// SESSION_ID, USER_ID, USER_NAME and APPNUM are read with toString and so must be
				// present in the response map; the other fields go through
				// CommonTools.getStringByMap.
				String s_id = map.get("SESSION_ID").toString();
				// 保存 sessionId
				BaseApplication.setSessionId(s_id);
				String userId = map.get("USER_ID").toString();
				baseApplication.setUserId(userId);
				String userName = map.get("USER_NAME").toString();
				baseApplication.setUserName(userName);
				String userNickname = CommonTools.getStringByMap(map,
						"USER_NICKNAME");
				baseApplication.setUserNickName(userNickname);
				String userHeadImg = CommonTools.getStringByMap(map,
						"USER_HEADIMG");
				baseApplication.setUserHeadImg(userHeadImg);
				String arrivetime = CommonTools.getStringByMap(map,
						"ARRIVE_TIME");
				baseApplication.setArriveTime(arrivetime);
				String leavetime = CommonTools.getStringByMap(map, "LEAVE_TIME");
				baseApplication.setLeaveTime(leavetime);
				String accountId = CommonTools.getStringByMap(map, "ACOUNT_ID");
				baseApplication.setAccountId(accountId);
				String appNum = map.get("APPNUM").toString();
				baseApplication.setAppNum(appNum);
				baseApplication.setIsLogin(true);

				// The session id is kept both in the static BaseApplication field and in
				// GlobalVariables, with the login flag set in both.
				GlobalVariables.setLogin(true);
				GlobalVariables.setS_id(s_id);

				CommonTools.showShortToast(getApplicationContext(), "\u767b\u5f55\u6210\u529f");
				Intent intent = new Intent(LoginActivity.this,
						MainActivity.class);

				startActivity(intent);
				// Finishing removes the login screen from the back stack, so going back from
				// MainActivity does not return here.
				finish();
			}

			@Override
			public void onFailure(String statusCode, String error_msg) {
				// With num reset to 0, failures raise it to 1, 2 and 3 with a new request each
				// time; the fourth failure finds num equal to 3 and shows the error, giving four
				// requests in total.
				if (num < 3) {
					num++;
					// 重试
					RequestParams params = new RequestParams();
					params.add("id", userno);
					try {
						// If encoding fails during a retry an empty password is sent instead of
						// stopping the retries.
						params.add("password", CryptoTools.encode(password));
					} catch (Exception e) {
						params.add("password", "");
					}
					params.add("ouid", BaseApplication.getOuId());
					params.add("device_id", GlobalVariables.deviceId);

					GenericResponseHandler responseHandler = new GenericResponseHandler(
							LoginActivity.this, this, false);
					HttpClientUtil.asyncPost(
							PssUrlConstants.SESSION_LOGIN, params,
							responseHandler);
				} else {
					// The loading dialog stays up through all retries and is only dismissed once
					// they are used up.
					dismissLoadingDialog();
					CommonTools.showShortToast(getApplicationContext(),
							error_msg);
					baseApplication.setIsLogin(false);

					GlobalVariables.setLogin(false);
					// Clearing the stored session id leaves the global state logged out after the
					// final failure.
					GlobalVariables.setS_id("");
				}

			}

		};
		RequestParams params = new RequestParams();
		params.add("id", userno);
		params.add("password", CryptoTools.encode(password));
		params.add("ouid", BaseApplication.getOuId());
		params.add("device_id", GlobalVariables.deviceId);

		GenericResponseHandler responseHandler = new GenericResponseHandler(
				context, loadDatahandler, false);
		HttpClientUtil.asyncPost(PssUrlConstants.SESSION_LOGIN,
				params, responseHandler);

		// Returns true once the request is posted; the outcome arrives later through
		// loadDatahandler.
		return true;
	}

	/**
	 * Intended as a click handler taking the clicked view; the view argument itself is not used.
	 */
	public void selectNursery(View v) {// 选择地区信息
		if (CommonTools.isFastDoubleClick(LoginActivity.this)) {
			return;
		}
		if (schoolAlertDialog != null && schoolAlertDialog.isShowing()) {
			return;
		}
		// Each opening inflates a new form through createLayout, but province, city, zone and nk
		// keep their values from earlier dialogs.
		schoolAlertDialog = new AlertDialog.Builder(LoginActivity.this)
				.setTitle("\u6821\u56ed").setView(createLayout())
				.setPositiveButton("\u786e\u5b9a", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// nk holds "code,name", so for "12,Sunny" the button shows "Sunny" and the
						// hidden ouid field gets "12", the code that login sends as ouid.
						if (!StringUtils.isEmpty(nk)) {
							evNursery.setText(nk.split(",")[1]);
							tvOuid.setText(nk.split(",")[0]);
						}
					}
				}).setNegativeButton("\u53d6\u6d88", null).show();
	}

	/**
	 * 获取省市区信息
	 */
	public void getHttpRequest(final String title, String url,
			RequestParams params, final int flag) {
		
		// flag picks the level: 0 province, 1 city, 2 zone, 3 nursery; it decides which response
		// keys are read and which field the pick is written to.
		final LoadDatahandler loadDatahandler = new LoadDatahandler(){

			@SuppressWarnings("unchecked")
			@Override
			public void onSuccess(PssGenericResponse response) {
				// 获取到处理的数据
				
				if (response.getConcreteDataObject() != null) {
					// The response must be a list of maps; the three arrays are index-aligned with
					// it, so position which in the dialog maps back to the same entry.
					final List<Map> lst = (List<Map>) response
							.getConcreteDataObject();
					final String[] dataName = new String[lst.size()];
					final String[] dataCode = new String[lst.size()];
					// Only filled for nursery results; for other flags its entries stay null and
					// are never read.
					String[] uniquIdCode = new String[lst.size()];
					switch (flag) {
					// 获取省地市信息
					case 0:
					// Province, city and zone rows use lowercase name and code keys.
					case 1:
					case 2:
						for (int i = 0; i < lst.size(); i++) {
							Map<String, String> data = lst.get(i);
							dataName[i] = data.get("name");
							dataCode[i] = data.get("code");
						}
						break;
					// Nursery rows use uppercase keys, and the code taken is SECRET_CODE, which
					// ends up as the login ouid.
					case 3:
						for (int i = 0; i < lst.size(); i++) {
							Map<String, String> data = lst.get(i);
							dataName[i] = data.get("NAME");
							dataCode[i] = data.get("SECRET_CODE");
							uniquIdCode[i] = data.get("UNIQUE_ID");
						}
						break;

					default:
						break;
					}
					AlertDialog.Builder builder = new AlertDialog.Builder(
							LoginActivity.this).setTitle(title).setItems(
							dataName, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									switch (flag) {
									case 0:
										et_sheng.setText(dataName[which]);
										// Saved as "code,name" so the city request can split off
										// the code.
										province = dataCode[which] + ","
												+ dataName[which];
										break;
									case 1:
										et_shi.setText(dataName[which]);
										city = dataCode[which] + ","
												+ dataName[which];
										break;
									case 2:
										et_qu.setText(dataName[which]);
										zone = dataCode[which] + ","
												+ dataName[which];
										break;
									case 3:
										et_yuan.setText(dataName[which]);
										nk = dataCode[which] + ","
												+ dataName[which];
										// The nursery's unique id is stored on the application at
										// the moment of picking, separate from the ouid.
										baseApplication.setUniqueId(uniquIdCode[which]);
										break;
									}
								}
							});
					// The loading dialog is dismissed before the list opens, which also unlocks
					// the level buttons, since they only act when no loading dialog is showing.
					dismissLoadingDialog();
					builder.show();
				} else {
					dismissLoadingDialog();
				}
			}

			@Override
			public void onFailure(String statusCode, String errorMsg) {
				dismissLoadingDialog();
				CommonTools.showShortToast(LoginActivity.this, errorMsg);
			}
			
		};
		// With no network the request is skipped and the loading dialog the caller opened is
		// closed here.
		if (!NetworkUtils.isNetworkAvailable(LoginActivity.this)) {
			dismissLoadingDialog();
			CommonTools.showShortToast(LoginActivity.this, "\u672a\u6253\u5f00\u7f51\u7edc\u94fe\u63a5");
		} else {
			GenericResponseHandler responseHandler = new GenericResponseHandler(LoginActivity.this, loadDatahandler, false);
			// The province list takes no parameters and is fetched by GET; the lower levels send
			// the parent code by POST.
			if (flag == 0) {
				HttpClientUtil.asyncGet(url, null, responseHandler);
			} else {
				HttpClientUtil.asyncPost(url, params, responseHandler);
			}
		}
	}

	/**
	 * The four buttons form a cascade: each needs the level above it already chosen, and picking a
	 * higher level again clears all choices below it.
	 */
	public View createLayout() {
		View form = getLayoutInflater().inflate(
				R.layout.login_selectnursery_dialog, null);
		et_sheng = (Button) form.findViewById(R.id.et_sheng);
		et_shi = (Button) form.findViewById(R.id.et_shi);
		et_qu = (Button) form.findViewById(R.id.et_qu);
		et_yuan = (Button) form.findViewById(R.id.et_yuan);

		et_sheng.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Ignores taps while a request's loading dialog is up, so only one list request
				// runs at a time.
				if (mLoadingDialog == null || !mLoadingDialog.isShowing()) {
					showLoadingDialog("\u83b7\u53d6\u7701\u4efd\u4e2d...");
					try {
						getHttpRequest("\u9009\u62e9\u7701\u4efd", PssUrlConstants.QUERY_PROVINCE,
								null, 0);
					} catch (Exception e) {
						dismissLoadingDialog();
						CommonTools.showShortToast(LoginActivity.this,
								"\u83b7\u53d6\u5931\u8d25\uff0c\u8bf7\u91cd\u65b0\u83b7\u53d6\uff01");
					}
					// Runs right after the request is sent, before any reply, so lower choices are
					// cleared even if the new province request fails.
					et_shi.setText("");
					et_qu.setText("");
					et_yuan.setText("");
					city = "";
					zone = "";
					nk = "";
				}
			}

		});

		et_shi.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mLoadingDialog == null || !mLoadingDialog.isShowing()) {
					// The check reads the button text, so a province is needed before cities can
					// be requested.
					if (StringUtils.isEmpty(et_sheng.getText().toString())) {
						CommonTools.showShortToast(LoginActivity.this, "\u8bf7\u5148\u9009\u62e9\u7701\u4efd");
					} else {
						showLoadingDialog("\u83b7\u53d6\u57ce\u5e02\u4e2d...");
						try {
							RequestParams params = new RequestParams();
							// Takes the code half of the stored "code,name" province string.
							params.add("p_province", province.split(",")[0]);
							getHttpRequest("\u9009\u62e9\u57ce\u5e02", PssUrlConstants.QUERY_CITY,
									params, 1);
						} catch (Exception e) {
							dismissLoadingDialog();
							CommonTools.showShortToast(LoginActivity.this,
									"\u83b7\u53d6\u5931\u8d25\uff0c\u8bf7\u91cd\u65b0\u83b7\u53d6\uff01");
						}
						et_qu.setText("");
						et_yuan.setText("");
						zone = "";
						nk = "";
					}
				}
			}

		});

		et_qu.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mLoadingDialog == null || !mLoadingDialog.isShowing()) {
					if (StringUtils.isEmpty(et_shi.getText().toString())) {
						CommonTools.showShortToast(LoginActivity.this, "\u8bf7\u5148\u9009\u62e9\u57ce\u5e02");
					} else {
						showLoadingDialog("\u83b7\u53d6\u533a\u57df\u4e2d...");
						try {
							RequestParams params = new RequestParams();
							// Sends the city code split from the stored city pick.
							params.add("p_city", city.split(",")[0]);
							getHttpRequest("\u9009\u62e9\u533a\u57df", PssUrlConstants.QUERY_ZONE,
									params, 2);
						} catch (Exception e) {
							dismissLoadingDialog();
							CommonTools.showShortToast(LoginActivity.this,
									"\u83b7\u53d6\u5931\u8d25\uff0c\u8bf7\u91cd\u65b0\u83b7\u53d6\uff01");
						}
						et_yuan.setText("");
						nk = "";
					}
				}
			}

		});

		et_yuan.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mLoadingDialog == null || !mLoadingDialog.isShowing()) {
					if (StringUtils.isEmpty(et_qu.getText().toString())) {
						CommonTools.showShortToast(LoginActivity.this, "\u8bf7\u5148\u9009\u62e9\u533a\u57df");
					} else {
						showLoadingDialog("\u83b7\u53d6\u5e7c\u513f\u56ed\u4e2d...");
						try {
							RequestParams params = new RequestParams();
							// Sends the zone code; the nursery pick itself is made in the list
							// dialog and copied to the login form only when the dialog's positive
							// button is pressed.
							params.add("p_zone", zone.split(",")[0]);
							getHttpRequest("\u9009\u62e9\u5e7c\u513f\u56ed",
									PssUrlConstants.QUERY_NKINFO, params, 3);
						} catch (Exception e) {
							dismissLoadingDialog();
							CommonTools.showShortToast(LoginActivity.this,
									"\u83b7\u53d6\u5931\u8d25\uff0c\u8bf7\u91cd\u65b0\u83b7\u53d6\uff01");
						}
					}
				}
			}

		});
		return form;
	}

	private String intToIp(int a) {
		return (a & 0xff) + "." + (((a >> 8) & 0xff)) + "."
				+ (((a >> 16) & 0xff)) + "." + ((a >> 24) & 0xff);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back press event is handled here; held-key repeats fall through to the
		// default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			// Back on this screen closes every tracked activity and ends the process instead of
			// just leaving this screen.
			AppManager.getInstance().killAllActivity();
			System.exit(0);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
