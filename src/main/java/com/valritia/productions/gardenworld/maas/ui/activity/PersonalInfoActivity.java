/*
 * Shows the user's profile: it loads the profile from the server into fields that start read-only,
 * lets the user unlock nickname and mail for editing, then validates and posts the changes. Both
 * network callbacks report through mHandler. It locks the fields again, shows a toast, and on
 * success copies newNickname into baseApplication. Phone binding (request code 3) and head-image
 * selection (request code 2) open other screens, and onActivityResult applies what they return.
 * The head image is loaded through imageLoader with headOptions and cropped to a circle.
 */
package com.valritia.productions.gardenworld.maas.ui.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maas.AppManager;
import com.valritia.productions.gardenworld.maas.BaseApplication;
import com.valritia.productions.gardenworld.maas.R;
import com.valritia.productions.gardenworld.maas.common.GenericResponseHandler;
import com.valritia.productions.gardenworld.maas.common.HttpClientUtil;
import com.valritia.productions.gardenworld.maas.common.LoadDatahandler;
import com.valritia.productions.gardenworld.maas.common.io.PssGenericResponse;
import com.valritia.productions.gardenworld.maas.config.PssUrlConstants;
import com.valritia.productions.gardenworld.maas.image.ImageTool;
import com.valritia.productions.gardenworld.maas.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maas.utils.CommonTools;
import com.valritia.productions.gardenworld.maas.utils.SharedPreferencesUtil;
import com.valritia.productions.gardenworld.maas.utils.StringUtils;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.Map;

public class PersonalInfoActivity extends BaseActivity {
	private TextView tvchangephone;
	private LinearLayout layphone;
	private EditText nickname, phone;
	private EditText mail;
	private RadioButton man, women;
	private EditText no;
	private Button btnChangeNick;
	private Button btnSure;
	private EditText qq;
	private ImageView imghead;
	private EditText name;
	/**
	 * Captured just before the update request is sent, so mHandler can store it in baseApplication
	 * once the server confirms.
	 */
	private String newNickname;
	private TextView tvTitle;
	/**
	 * Built in initViews and used only when the profile response arrives.
	 */
	private DisplayImageOptions headOptions;

	public PersonalInfoActivity() {
		super(R.layout.activity_personalinfo);
	}

	@Override
	protected void initViews() {
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText("个人资料");
		tvTitle.getPaint().setFakeBoldText(true);
		btnChangeNick = (Button) findViewById(R.id.btnChangeNick);
		btnSure = (Button) findViewById(R.id.btnSure);
		LinearLayout.LayoutParams layoutParams03 = new LinearLayout.LayoutParams(
				mScreenWidth / 3, LinearLayout.LayoutParams.FILL_PARENT);
		btnChangeNick.setLayoutParams(layoutParams03);
		// Both buttons receive the same params object, so the margin set here is part of the
		// object each of them holds.
		layoutParams03.leftMargin = 10;
		btnSure.setLayoutParams(layoutParams03);

		no = (EditText) findViewById(R.id.no);
		nickname = (EditText) findViewById(R.id.nickname);
		mail = (EditText) findViewById(R.id.mail);
		phone = (EditText) findViewById(R.id.phone);
		qq = (EditText) findViewById(R.id.qq);
		name = (EditText) findViewById(R.id.truename);
		man = (RadioButton) findViewById(R.id.sex_m);
		women = (RadioButton) findViewById(R.id.sex_w);
		imghead = (ImageView) findViewById(R.id.imgHead);

		// Every field starts read-only. Only onEdit unlocks nickname and mail, and mHandler locks
		// them again after any save result.
		no.setEnabled(false);
		nickname.setEnabled(false);
		mail.setEnabled(false);
		phone.setEnabled(false);
		qq.setEnabled(false);
		man.setEnabled(false);
		women.setEnabled(false);
		name.setEnabled(false);

		SharedPreferencesUtil spu = new SharedPreferencesUtil(
				getApplicationContext());
		// The user number comes from shared preferences, not from the profile request, and
		// defaults to an empty string.
		no.setText(spu.getValue("user_no", ""));

		headOptions = new DisplayImageOptions.Builder()
				.showImageOnFail(R.drawable.defult_head).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
				.bitmapConfig(Bitmap.Config.RGB_565).build();

		tvchangephone = (TextView) findViewById(R.id.tvchangephone);
		layphone = (LinearLayout) findViewById(R.id.layphone);
		layphone.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(PersonalInfoActivity.this,
						SetPhoneActivity.class);
				// Request code 3 is matched in onActivityResult to show the new phone number.
				startActivityForResult(intent, 3);
			}
		});

		LoadDatahandler loadDatahandler = new LoadDatahandler() {

			@SuppressWarnings("unchecked")
			@Override
			public void onSuccess(PssGenericResponse data) {
				// The response payload is cast to a map with upper-case keys. Each value is read
				// through CommonTools.getStringByMap.
				Map<String, Object> getinfo = (Map<String, Object>) data
						.getConcreteDataObject();
				name.setText(CommonTools.getStringByMap(getinfo, "NAME"));
				nickname.setText(CommonTools.getStringByMap(getinfo, "NICKNAME"));
				mail.setText(CommonTools.getStringByMap(getinfo, "MAIL"));
				phone.setText(CommonTools.getStringByMap(getinfo, "PHONE"));
				// The label offers binding when the profile has no phone, and changing the phone
				// when it has one.
				if (StringUtils.isEmpty(CommonTools
						.getStringByMap(getinfo, "PHONE"))) {
					tvchangephone.setText("绑定手机");
				} else {
					tvchangephone.setText("更换手机");
				}
				qq.setText(CommonTools.getStringByMap(getinfo, "QQ"));
				// Only "0" checks the women button. Any other value, including a missing one,
				// checks man.
				if ("0".equals(CommonTools.getStringByMap(getinfo, "SEX"))) {
					women.setChecked(true);
				} else {
					man.setChecked(true);
				}
				// The URL is the DOWNLOAD_IMG prefix plus the head path already held by
				// baseApplication, not a value from this response.
				imageLoader.displayImage(PssUrlConstants.DOWNLOAD_IMG
						+ baseApplication.getUserHeadImg(), imghead,
						headOptions, new ImageLoadingListener() {

							@Override
							public void onLoadingStarted(String imageUri,
									View view) {
								// The default head is shown while loading and again on failure, so
								// a stale image never stays.
								imghead.setImageResource(R.drawable.defult_head);
							}

							@Override
							public void onLoadingFailed(String imageUri,
									View view, FailReason failReason) {
								imghead.setImageResource(R.drawable.defult_head);
							}

							@Override
							public void onLoadingComplete(String imageUri,
									View view, Bitmap bitmap) {
								try {
									// The loaded bitmap is cropped to a circle before display. A
									// NullPointerException here is caught and dropped, which
									// leaves the default head showing.
									imghead.setImageBitmap(ImageTool
											.transformCircle(bitmap));
								} catch (NullPointerException e) {
									e.getMessage();
								}

							}

							@Override
							public void onLoadingCancelled(String imageUri,
									View view) {
							}
						});

			}

			@Override
			public void onFailure(String errorCode, String errorMsg) {
				// Failure goes through mHandler with arg1 0, which also re-locks the edit fields.
				Message msg = new Message();
				msg.arg1 = 0;
				msg.obj = "获取个人信息失败！";
				mHandler.sendMessage(msg);
			}
		};

		RequestParams reParams = new RequestParams();
		reParams.add("sid", BaseApplication.getSessionId());
		GenericResponseHandler genericResponseHandler = new GenericResponseHandler(
				PersonalInfoActivity.this, loadDatahandler);
		HttpClientUtil.asyncPost(PssUrlConstants.SEEION_QUERY, reParams,
				genericResponseHandler);
	}

	@Override
	protected void initEvents() {

	}

	public void onEdit(View v) {
		nickname.setEnabled(true);
		mail.setEnabled(true);
	}

	public void onConfirm(View v) {
		boolean flag = true;

		// =========昵称验证=======================================
		if (!checkData(1, nickname.getText().toString().trim()).equals("")) {
			nickname.setError(dialogError(checkData(1, nickname.getText()
					.toString().trim())));
			CommonTools
			.showShortToast(PersonalInfoActivity.this, "昵称信息错误，请重新填写！");
		} else if (flag) {
			newNickname = nickname.getText().toString().trim();
			LoadDatahandler loadDatahandler = new LoadDatahandler() {

				@Override
				public void onSuccess(PssGenericResponse data) {
					Message msg = new Message();
					msg.arg1 = 1;
					msg.obj = "修改成功";
					mHandler.sendMessage(msg);
				}

				@Override
				public void onFailure(String errorCode, String errorMsg) {
					Message msg = new Message();
					msg.arg1 = 0;
					msg.obj = "错误，修改个人信息失败";
					mHandler.sendMessage(msg);

				}
			};

			RequestParams reParams = new RequestParams();
			reParams.add("sid", BaseApplication.getSessionId());
			reParams.add("name", name.getText().toString().trim());
			reParams.add("nickname", nickname.getText().toString());
			// Sex is sent as 1 or 0, matching the SEX values read at load. If neither button is
			// checked, a toast is shown but the request still goes out without a sex parameter.
			if (man.isChecked()) {
				reParams.add("sex", "1");
			} else if (women.isChecked()) {
				reParams.add("sex", "0");
			} else {
				CommonTools.showShortToast(PersonalInfoActivity.this,
						"性别选择出错，请检查数据");
			}
			reParams.add("qq", qq.getText().toString().trim());
			// An empty mail box is sent as an empty string.
			reParams.add("mail", StringUtils.isEmpty(mail.getText().toString())?"":mail.getText().toString());
			// The image is always sent empty; the head picked in onActivityResult is not included
			// here.
			reParams.add("img", "");

			GenericResponseHandler genericResponseHandler = new GenericResponseHandler(
					PersonalInfoActivity.this, loadDatahandler, true);
			HttpClientUtil.asyncPost(PssUrlConstants.SEEION_SET, reParams,
					genericResponseHandler);

		}
	}

	/**
	 * flag picks the rule: 1 is the nickname character check, 2 is the email format, and 3 is the
	 * mobile number pattern. The result is "" when the data passes, otherwise a message. Cases 1
	 * and 2 also reject empty input; case 3 has no empty check.
	 */
	public String checkData(int flag, String data) {
		String notenull = "";
		switch (flag) {
		case 1:
			if (!StringUtils.isEmpty(data)) {
				// The whole string must consist of characters outside the listed ASCII and
				// full-width punctuation, e.g. "小明" passes and "a@b" fails.
				if (!data.matches("[^`~\\-\\_\\!\\\\@#$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？]+")) {
					notenull = "非法字符！";
				}
			} else {
				notenull = "不能为空";
			}
			break;

		case 2:
			if (!StringUtils.isEmpty(data)) {
				if (!data
						.matches("^([a-z0-9A-Z]+[-|\\.]?)+[a-z0-9A-Z]@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$")) {
					notenull = "邮箱格式不正确user@mail.example";
				}
			} else {
				notenull = "不能为空！";
			}
			break;
		case 3:
			// Requires 11 digits starting with 13, with 15 followed by any digit but 4, or with 18
			// followed by 0 or 5-9, e.g. "13812345678" passes.
			if (!data.matches("^((13[0-9])|(15[^4,\\D])|(18[0,5-9]))\\d{8}$")) {
				notenull = "请输入正确的手机号";
			}
			break;
		default:
			break;
		}
		return notenull;
	}

	/**
	 * Wraps the message in a span that covers its full length, for use as the EditText error text.
	 */
	public SpannableStringBuilder dialogError(String notenull) {
		int ecolor = R.color.black;
		ForegroundColorSpan fgcspan = new ForegroundColorSpan(ecolor);
		SpannableStringBuilder ssbuilder = new SpannableStringBuilder(notenull);
		ssbuilder.setSpan(fgcspan, 0, notenull.length(), 0);
		return ssbuilder;
	}

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// arg1 0 means failure and 1 means success. Both lock nickname and mail again and
			// toast msg.obj, or "错误" if it is null.
			if (msg.arg1 == 0) {
				nickname.setEnabled(false);
				mail.setEnabled(false);
				String error = msg.obj == null ? "错误" : (String) msg.obj;
				CommonTools.showShortToast(PersonalInfoActivity.this, error);
			}

			if (msg.arg1 == 1) {
				nickname.setEnabled(false);
				mail.setEnabled(false);
				// newNickname was set in onConfirm before the request, so it matches what was
				// submitted.
				baseApplication.setUserNickName(newNickname);
				String error = msg.obj == null ? "错误" : (String) msg.obj;
				CommonTools.showShortToast(PersonalInfoActivity.this, error);
			}
		}
	};

	public void onBackBtn(View v) {

		// The screen closes through AppManager rather than by calling finish directly.
		AppManager.getInstance().killActivity(this);
	}

	public void setMyselfHead(View v) {
		Intent intent = new Intent(PersonalInfoActivity.this,
				AddHeadImgActivity.class);
		// Request code 2 is matched in onActivityResult to decode the chosen image.
		startActivityForResult(intent, 2);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result other than RESULT_OK is ignored for both request codes.
		if (resultCode == RESULT_OK) {
			if (requestCode == 2) {

				String selectImgPath = data.getStringExtra("selectImgPath");
				// The chosen file is decoded sampled toward 500×500, then cropped to a circle. It
				// is shown only on screen and is not uploaded here.
				Bitmap headBitmap = ImageTool.decodeSampledBitmapFromResource(
						selectImgPath, 500, 500);
				imghead.setImageBitmap(ImageTool.transformCircle(headBitmap));
			}

			if (requestCode == 3 && resultCode == RESULT_OK) {
				// The phone number returned by SetPhoneActivity is shown, and the label switches
				// to the change-phone wording because a number now exists.
				phone.setText(data.getStringExtra("phone"));
				tvchangephone.setText("更换手机");
			}
		}
	}
}
