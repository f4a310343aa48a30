/*
 * Collects a feedback title and detail and posts them asynchronously to the CREATE_ADVISE
 * endpoint. initEvents dereferences the confirm button that initViews looks up, so initViews has
 * to run first. onClick routes that button to confirm. confirm checks network availability, then
 * checks that both trimmed fields are non-empty, and only then sends the request. On success a
 * toast is shown and the screen is closed through AppManager. On failure only a toast is shown, so
 * the typed text stays on screen.
 */
package com.valritia.productions.gardenworld.maas.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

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
import com.valritia.productions.gardenworld.maas.utils.NetworkUtils;
import com.loopj.android.http.RequestParams;

public class FeedbackActivity extends BaseActivity implements View.OnClickListener {
	private EditText q_title = null;
	private EditText q_dtl = null;
	private Button confirm = null;
	
	private TextView tvTitle;

	public FeedbackActivity() {
		super(R.layout.activity_feedback);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		//设置无标题  
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		// requestWindowFeature throws if it is called after content has been added, so it is
		// placed ahead of super.onCreate.
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.confirm_btn:
			confirm(v);
			break;
		default:
			break;
		}
	}

	/**
	 * This method is public and takes a View, so it matches the android:onClick handler signature
	 * and can also be called directly from onClick.
	 */
	public void confirm(View v) { // 提交反馈
		if (!NetworkUtils.isNetworkAvailable(BaseApplication.getInstance())) {
			CommonTools.showShortToast(BaseApplication.getInstance(), "未打开网络链接");
		} else {

			// These local strings shadow the EditText fields, so "this." is needed to reach the
			// views. Because the text is trimmed, whitespace-only input counts as empty in the
			// check below.
			String q_title = this.q_title.getText().toString().trim();
			String q_dtl = this.q_dtl.getText().toString().trim();

			// 数据格式校验

			if (q_title.length() == 0 || q_dtl.length() == 0) {
				CommonTools.showShortToast(this, "请填写反馈标题与详细描述");

			} else { // 提交数据到服务器
				LoadDatahandler loadhandler = new LoadDatahandler() {

					@Override
					public void onSuccess(PssGenericResponse data) {
						CommonTools.showShortToast(FeedbackActivity.this,
								"提交成功");
						AppManager.getInstance().killActivity(
								FeedbackActivity.this);
					}

					@Override
					public void onFailure(String error, String message) {
						CommonTools.showShortToast(FeedbackActivity.this,
								"提交失败");

					}
				};
				RequestParams params = new RequestParams();
				params.add("s_id", BaseApplication.getSessionId());
				// The title and detail are joined into one content value. For example, "Login" and
				// "fails" become "Login-->fails".
				params.add("content", q_title + "-->" + q_dtl);
				params.add("nk_name", BaseApplication.getNkName());
				params.add("ismaa", "0");

				GenericResponseHandler responseHandler = new GenericResponseHandler(
						this, loadhandler);

				HttpClientUtil.asyncPost(PssUrlConstants.CREATE_ADVISE,
						params, responseHandler);
			}
		}
	}

	public void onBackBtn(View v) {
		AppManager.getInstance().killActivity(this);

	}

	@Override
	protected void initViews() {
		q_title = (EditText) findViewById(R.id.q_title_et);
		q_dtl = (EditText) findViewById(R.id.q_dtl_et);
		confirm = (Button) findViewById(R.id.confirm_btn);
		
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText("问题反馈");
	}

	@Override
	protected void initEvents() {
		confirm.setOnClickListener(this);

	}

}
