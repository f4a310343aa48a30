/*
 * Sets up the teacher's daily attendance menu: it sizes the icons from the screen width, sends
 * clicks to other screens, and fetches the attendance mode from the server as soon as the views
 * exist. The only state shared between the network callback and the click handlers is attmode. The
 * success callback of requestForPss fills it in asynchronously, and onMonthAtt will not open the
 * monthly screen until it holds a value; until then it shows a toast asking the user to leave and
 * re-enter the page.
 */
package com.valritia.productions.gardenworld.maas.ui.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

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

public class PersonAttActivity extends BaseActivity {

	private TextView tvTitle;
	private ImageView imgAtdaily;
	private ImageView imgAtmonth;
	private ImageView imgAtfindleave;
	private ImageView imgLeft01, imgLeft02, imgLeft03;
	/**
	 * Set only by the success callback in requestForPss, to the toString of the response object.
	 * It stays unset if the request fails or returns no data object.
	 */
	private String attmode;

	public PersonAttActivity() {
		super(R.layout.fregment_teacher);

	}

	@Override
	protected void initViews() {
		findCtrl();
		// The request starts right after the views are bound, so a quick tap on the monthly entry
		// can happen before attmode has arrived.
		requestForPss();
	}

	@Override
	protected void initEvents() {

	}

	protected void findCtrl() {

		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText("老师日常");
		tvTitle.getPaint().setFakeBoldText(true);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				mScreenWidth / 13, mScreenWidth / 13);
		imgAtdaily = (ImageView) findViewById(R.id.imgAtdaily);
		imgAtmonth = (ImageView) findViewById(R.id.imgAtmonth);
		imgAtfindleave = (ImageView) findViewById(R.id.imgAtfindleave);
		// Each icon is a square one tenth of the screen width, e.g. 1080 px wide gives 108×108.
		LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(
				mScreenWidth / 10, mScreenWidth / 10);
		imgAtdaily.setLayoutParams(layoutParams2);
		imgAtmonth.setLayoutParams(layoutParams2);
		imgAtfindleave.setLayoutParams(layoutParams2);

		imgLeft01 = (ImageView) findViewById(R.id.imgLeft01);
		imgLeft02 = (ImageView) findViewById(R.id.imgLeft02);
		imgLeft03 = (ImageView) findViewById(R.id.imgLeft03);
		// The small arrow images use integer division, so a 1080 px screen gives 30 px wide
		// (1080/35 truncated) by 36 px tall (1080/30).
		LinearLayout.LayoutParams layoutParams0 = new LinearLayout.LayoutParams(
				mScreenWidth / 35, mScreenWidth / 30);
		imgLeft01.setLayoutParams(layoutParams0);
		imgLeft02.setLayoutParams(layoutParams0);
		imgLeft03.setLayoutParams(layoutParams0);
	}

	/**
	 * Takes a View so the signature fits a layout onClick handler, like the other on… methods
	 * here.
	 */
	public void teach_day(View view) {
		Intent intent = new Intent(PersonAttActivity.this,
				TeacherDayattendanceActivity.class);
		startActivity(intent);
	}

	public void onMonthAtt(View v) {
		// This guard depends on requestForPss having already succeeded. Without it the monthly
		// screen would receive an empty attendance mode extra.
		if (StringUtils.isEmpty(attmode)) {
			CommonTools.showShortToast(PersonAttActivity.this, "没有考勤模式，请退出重新进入页面");
		} else {
			Intent intent = new Intent(PersonAttActivity.this,
					AttendanceMonthActivity.class);
			intent.putExtra("attmode", attmode);
			startActivity(intent);
		}
	}

	public void onLeave(View v) {
		startActivity(LeaveActivity.class);
	}

	public void onFindleave(View v) {
		startActivity(QueryTeacherLeaveActivity.class);
	}

	public void onBackBtn(View v) {
		finish();
	}

	public void requestForPss() {
		LoadDatahandler loadDatahandler = new LoadDatahandler() {

			@Override
			public void onSuccess(PssGenericResponse data) {
				// A response with no data object leaves attmode as it was.
				if (data.getConcreteDataObject() != null)
					attmode = data.getConcreteDataObject().toString();
			}

			@Override
			public void onFailure(String errorCode, String errorMsg) {
				CommonTools.showShortToast(PersonAttActivity.this, "获取考勤类别失败");
			}
		};
		RequestParams reParams = new RequestParams();
		// Both ids are read from BaseApplication statics on each request.
		reParams.add("s_id", BaseApplication.getSessionId());
		reParams.add("ouId", BaseApplication.getOuId());
		GenericResponseHandler genericResponseHandler = new GenericResponseHandler(
				PersonAttActivity.this, loadDatahandler, true);
		HttpClientUtil.asyncPost(PssUrlConstants.QUERYATTMODE, reParams,
				genericResponseHandler);
	}

}
