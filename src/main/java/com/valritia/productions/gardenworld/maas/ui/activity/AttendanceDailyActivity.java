/*
 * Shows a paged list of daily attendance entries for the class, date and timeslot passed in the
 * launching intent. initViews reads those extras, wires the XListView to an AttendanceDailyAdapter
 * and sends the first request; pull-to-refresh and load-more call request again. Each request runs
 * Webservice call "169" in a background task, stores the reply in the shared result field, and
 * posts a message whose arg1 tells mHandler whether it succeeded. The handler then stops the
 * list's loading indicators and, on success, advances page and binds the parsed JSON array.
 */
package com.valritia.productions.gardenworld.maas.ui.activity;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.valritia.productions.gardenworld.maas.R;
import com.valritia.productions.gardenworld.maas.common.Webservice;
import com.valritia.productions.gardenworld.maas.common.io.GenericIoDataType;
import com.valritia.productions.gardenworld.maas.common.io.WebserviceResponse;
import com.valritia.productions.gardenworld.maas.ui.adapter.AttendanceDailyAdapter;
import com.valritia.productions.gardenworld.maas.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maas.ui.view.XListView;
import com.valritia.productions.gardenworld.maas.utils.CommonTools;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;

import org.androidannotations.annotations.UiThread;

/**
 * 考勤明细
 */
public class AttendanceDailyActivity extends BaseActivity implements XListView.IXListViewListener {

	private TextView tvTitle;
	private XListView listView;
	private AttendanceDailyAdapter adapter;
	/**
	 * True while a request is outstanding. It starts true because initViews sends the first
	 * request, and the handler clears it on either outcome; onRefresh checks it, onLoadMore does
	 * not.
	 */
	private boolean refustOrMore = true;
	/**
	 * Written by the background task and read by the handler once the task has finished; it keeps
	 * its last value between requests.
	 */
	private Object result = null;
	private final int COUNT = 10;
	private String date;
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
	/**
	 * Zero-based page sent to the server. It advances only after a successful reply, so after page
	 * 0 succeeds the next load-more asks for page 1 with COUNT 10, and a failed load retries the
	 * same page.
	 */
	private int page;
	/**
	 * Stays -1 when the intent has no "timeslot" extra, and is passed as-is to the adapter and the
	 * server.
	 */
	private int timeslot = -1;
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// arg1 is set in onPostExecute: 0 for a failed call, 1 for success.
			switch (msg.arg1) {
			case 0:
				onLoad();
				refustOrMore = false;
				CommonTools.showShortToast(AttendanceDailyActivity.this, "请求失败");
				break;
			case 1:// 绑定数据

				onLoad();
				refustOrMore = false;

				if (result != null) {
					page++;
					JSONArray jsonArray = JSONArray.parseArray(result.toString());
					adapter.setBindList(jsonArray);
				}
				break;
			default:
				break;

			}
		};
	};

	public AttendanceDailyActivity() {
		super(R.layout.activity_attendance_daily);
	}

	@Override
	protected void initViews() {
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		listView = (XListView) findViewById(R.id.listView);

		tvTitle.setText(getIntent().getStringExtra("title"));
		date = getIntent().getStringExtra("date");
		timeslot = getIntent().getIntExtra("timeslot",-1);

		adapter = new AttendanceDailyAdapter(this,timeslot, imageLoader);
		listView.setAdapter(adapter);
		listView.setXListViewListener(this);
		listView.setPullLoadEnable(true);
		listView.setPullRefreshEnable(true);
		listView.setOnScrollListener(new PauseOnScrollListener(ImageLoader
				.getInstance(), false, true));

		page = 0;

		request(date);
	}

	@Override
	protected void initEvents() {

	}

	@Override
	public void onRefresh() {
		// A refresh during an outstanding request only closes the pull indicator instead of
		// starting a second request.
		if (!refustOrMore) {
			refustOrMore = true;
			refreshListViewInBackground();
		} else {
			onLoad();
		}
	}

	@UiThread
	void refreshListViewInBackground() {

		// Clears the bound rows and rewinds page so the list is fetched again from the first page.
		adapter.getBindList().clear();
		page = 0;

		request(date);
	}

	@Override
	public void onLoadMore() {

		Log.d("ItemClick", "onloadmore");

		loadMoreInBackground();
	}

	@UiThread
	void loadMoreInBackground() {

		request(date);

	}

	/**
	 * Called from both handler branches so the header and footer indicators stop whether the call
	 * succeeded or not.
	 */
	private void onLoad() {

		listView.stopRefresh();
		listView.stopLoadMore();
		listView.setRefreshTime("刚刚");

	}

	public void onBackBtn(View v) {
		finish();
	}

	public void request(String date) {

		showLoadingDialog();

		// Passed to the task but not read; doInBackground builds its own parameters.
		Map<String, Object> paraMap = new HashMap<String, Object>();

		putAsyncTask(new AsyncTask<Map<String, Object>, Integer, Boolean>() {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected Boolean doInBackground(Map<String, Object>... params) {

				try {

					// 请求参数
					HashMap<String, Object> params_ = new HashMap<String, Object>();
					params_.put("type", 0);
					params_.put("gcid", baseApplication.getGradeClass()
							.getGcId());
					// page and date are read here on the worker thread, when the task runs.
					params_.put("page", page);
					params_.put("count", COUNT);
					params_.put("timeslot", timeslot);
					params_.put("date", date);

					WebserviceResponse result_ = Webservice.request("169",
							params_);

					if (result_.getDataType() == GenericIoDataType.EXCEPTION
							|| result_ == null) {
						return false;
					}

					// Stored before returning true, because the handler reads this field only
					// after onPostExecute posts success.
					result = result_.getConcreteDataObject();// 请求数据
				} catch (Exception e) {
					return false;
				}

				return true;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);

				dismissLoadingDialog();

				android.os.Message msg = new android.os.Message();
				if (result) {
					msg.arg1 = 1;
				} else {
					msg.arg1 = 0;
				}

				mHandler.sendMessage(msg);

			}

		}, paraMap);

	}

}
