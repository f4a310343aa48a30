/*
 * Shows one user's attendance records for a single month, with a strip of three month labels
 * (previous, selected, next) that the user can step through. initViews builds the list and
 * adapter, then, for a logged-in user, centers the strip on the current month and runs a query.
 * Each tap on the left or right side, or a date picked from the center, first calls updateTitle to
 * rewrite the three month strings and the shared Calendar. It then calls getHttpResponse, which
 * reads those strings to build a one-month query, runs it off the UI thread and hands the result
 * list to the adapter. updateTitle must run before getHttpResponse so the query sees the new
 * months.
 */
package com.valritia.productions.gardenworld.maas.ui.activity;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maas.AppManager;
import com.valritia.productions.gardenworld.maas.Datepicker.DateWindow;
import com.valritia.productions.gardenworld.maas.Datepicker.IPickDate;
import com.valritia.productions.gardenworld.maas.R;
import com.valritia.productions.gardenworld.maas.common.BindList;
import com.valritia.productions.gardenworld.maas.common.SqlConds;
import com.valritia.productions.gardenworld.maas.common.SqlQuery;
import com.valritia.productions.gardenworld.maas.common.Webservice;
import com.valritia.productions.gardenworld.maas.ui.adapter.AttendanceMonAdapter;
import com.valritia.productions.gardenworld.maas.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maas.utils.CommonTools;
import com.valritia.productions.gardenworld.maas.utils.StringUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class AttendanceMonthActivity extends BaseActivity{
	/**
	 * Shared, mutable calendar; every updateTitle branch resets it with setTime before stepping
	 * months, so earlier state does not leak into the result.
	 */
	private Calendar c = Calendar.getInstance();
	/**
	 * Written by the background query and read in onPostExecute; holds only the latest result.
	 */
	private BindList bindlist= null;
	private TextView tvTd,tvTod,tvYd,tvTitle;
	private AttendanceMonAdapter adapter;
	private ListView lvMain;
	private LinearLayout layLeft,layRight;
	private RelativeLayout rlayCenter;	
	/**
	 * Display strings in dateFormat02 form: currentTd is the selected month, currentYd the month
	 * before, currentTod the month after.
	 */
	private String currentTod,currentYd,currentTd;
	/**
	 * Display and parse format for the strip; the year plus 年 is exactly five characters, which
	 * the substring(5) calls rely on.
	 */
	private SimpleDateFormat dateFormat02 = new SimpleDateFormat("yyyy年MM月");
	/**
	 * Query format; appending -01 gives the first day of a month.
	 */
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM");
	DateWindow datepicker;
	public AttendanceMonthActivity() {
		super(R.layout.activity_attendance_month);
	}
	@Override
	protected void initViews() {
		lvMain=(ListView)findViewById(R.id.lvMain);
    	tvTitle=(TextView)findViewById(R.id.tvTitle);
    	tvTitle.setText("月度考勤");
    	tvTitle.getPaint().setFakeBoldText(true);
		
		tvYd=(TextView)findViewById(R.id.tvyd);
		tvTd=(TextView)findViewById(R.id.tvtd);
		tvTod=(TextView)findViewById(R.id.tvtod);
		layRight=(LinearLayout) findViewById(R.id.layRight);
		layLeft=(LinearLayout) findViewById(R.id.layLeft);
		rlayCenter=(RelativeLayout) findViewById(R.id.rlayCenter);
		this.adapter = new AttendanceMonAdapter(this,getIntent().getStringExtra("attmode"));
		lvMain.setAdapter(adapter);
		// CheckLogin returns true when no user id is stored, so listeners and the first query are
		// set up only for a logged-in user.
		if (!CheckLogin()) {
			layLeft.setOnClickListener(new MyOnClickListener());
			rlayCenter.setOnClickListener(new MyOnClickListener());
			layRight.setOnClickListener(new MyOnClickListener());	
			//从当前月份开始查询
			try {
				updateTitle(dateFormat02.format(System.currentTimeMillis()),2);
				getHttpResponse();
			} catch (ParseException e) {
				CommonTools.showShortToast(this, "查询失败，请重新查询");
			}
		}
	}

	/**
	 * 检查是否未登录
	 */

	private boolean CheckLogin() {
		if (StringUtils.isEmpty(baseApplication.getUserId_2())) {
			return true;
		}
		return false;
	}	
	//获取考勤信息
	public void getHttpResponse() {
		showLoadingDialog();
		SqlConds conds = new SqlConds();
		conds.add("OWNER", baseApplication.getUserId_2());
		conds.add("type", "1");
		try {
			// Both bounds are converted from display to query form, giving a half-open range:
			// month 03 yields recTime >= yyyy-03-01 and < yyyy-04-01. A year boundary is handled
			// because currentTod was computed by Calendar.
			conds.add("recTime", ">=", dateFormat
					.format(dateFormat02.parse(currentTd)) + "-01");
			conds.add("recTime", "<", dateFormat
					.format(dateFormat02.parse(currentTod))+ "-01");
		} catch (ParseException e1) {
			return;
		}
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("query", conds);
		// putAsyncTask comes from the base class; the map is passed in as the task's only
		// parameter.
		putAsyncTask(new AsyncTask<Map<String, Object>, Integer, Boolean>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}
			@Override
			protected Boolean doInBackground(Map<String, Object>... params) {
				if (params != null && params.length > 0) {
					try {
						if (params != null && params.length > 0) {
							Map<String, Object> param = params[0];
							SqlQuery sqlQuery = new SqlQuery();
							// 提交条件到Sql对象中
							SqlConds cond = ((SqlConds) param.get("query"));
							sqlQuery.addCond(cond);
							sqlQuery.setTable("Attendance");
							bindlist = Webservice
									.RetrieveBindList(sqlQuery);
							return true;
						}
					} catch (Exception e) {
						return false;
					}
				}
				return false;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				// The loading dialog is dismissed on both outcomes; only on success is the adapter
				// refreshed with the new list.
				dismissLoadingDialog();
				if (result == null || !result) {
					CommonTools.showShortToast(AttendanceMonthActivity.this, "查询失败，请重新查询");
					return;
				}
				adapter.setBindlist(bindlist);
				adapter.notifyDataSetChanged();
			}
		}, map);
	}
	
	@Override
	protected void initEvents() {
		
	}
	
	public void onBackBtn(View v){
		this.finish();
	}
	
	/**
	 * flag 0 shifts the strip one month back, 1 one month forward, 2 centers it on strDate; any
	 * other flag changes nothing.
	 */
	public void updateTitle(String strDate, int flag) throws ParseException {
		// 更新标题信息
		switch (flag) {
		case 0:
			// 如果为0,点击上个月
			// 获得当前时间的月份,将之转换为当前时间的前一个月
			c.setTime(dateFormat02.parse(strDate));
			c.add(Calendar.MONTH, -1);
			currentTod = dateFormat02.format(c.getTime());
			// substring(5) strips the year and 年, leaving a label such as 03月; the center label
			// keeps the full string.
			tvTod.setText(currentTod.substring(5,
					currentTod.length()));

			// 当前时间
			c.add(Calendar.MONTH, -1);
			currentTd = dateFormat02.format(c.getTime());
			tvTd.setText(currentTd.substring(0,
					currentTd.length()));

			// 上个月
			c.add(Calendar.MONTH, -1);
			currentYd = dateFormat02.format(c.getTime());
			tvYd.setText(currentYd.substring(5,
					currentYd.length()));
			break;
		case 1:
			// 如果为1,点击下个月
			// 获得当前时间的月份,将之转换为当前时间的后一个月
			c.setTime(dateFormat02.parse(strDate));
			c.add(Calendar.MONTH, 1);
			currentYd = dateFormat02.format(c.getTime());
			tvYd.setText(currentYd.substring(5,
					currentYd.length()));
			c.add(Calendar.MONTH, 1);
			
			currentTd = dateFormat02.format(c.getTime());
			tvTd.setText(currentTd.substring(0,
					currentTd.length()));

			c.add(Calendar.MONTH, 1);
			currentTod = dateFormat02.format(c.getTime());
			tvTod.setText(currentTod.substring(5,
					currentTod.length()));
			break;
		case 2:
			// 当前时间
			currentTd = strDate;
			// Parsing then formatting normalizes strDate, so an unpadded 3月 from the picker
			// becomes 03月.
			c.setTime(dateFormat02.parse(currentTd));
			currentTd = dateFormat02.format(c.getTime());
			// Back one month for the previous label, then forward two to reach the month after the
			// selected one.
			c.add(Calendar.MONTH, -1);
			currentYd = dateFormat02.format(c.getTime());
			c.add(Calendar.MONTH, 2);
			currentTod = dateFormat02.format(c.getTime());
			tvYd.setText(currentYd.substring(5,
					currentYd.length()));
			tvTd.setText(currentTd.substring(0,
					currentTd.length()));
			tvTod.setText(currentTod.substring(5,
					currentTod.length()));
			break;
		}
	}
	class MyOnClickListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			try{
			// Any exception here, including a parse failure in updateTitle, is caught below: a
			// toast is shown and the activity is closed through AppManager.
			switch (v.getId()) {
			case R.id.layLeft:
				updateTitle(currentTod,0);
				getHttpResponse();
				break;
			case R.id.rlayCenter:
				datepicker = new DateWindow(AttendanceMonthActivity.this,
						new IPickDate() {
						@Override
							public void onPickDate(int year, int month, int day) {
								try {
									// The month is not zero-padded here; case 2 of updateTitle
									// pads it. A ParseException in this callback is ignored,
									// leaving the strip and list unchanged.
									String selectDate=""+year+"年"+month+"月";
									updateTitle(selectDate,2);
									// Leaves the shared calendar on the selected month rather than
									// on the following month where updateTitle left it.
									c.setTime(dateFormat02.parse(selectDate));
									getHttpResponse();
								} catch (ParseException e) {}
							}
							@Override
							public void onCancelPickDate() {}
							});
							// 显示窗口
							datepicker.showAtLocation((View) findViewById(R.id.monthAttendanceTeacher), Gravity.CENTER, 0, 0);
				break;
			case R.id.layRight:
				updateTitle(currentYd,1);
				getHttpResponse();
				break;
			}}catch (Exception e) {
				e.printStackTrace();
				CommonTools.showShortToast(AttendanceMonthActivity.this, "数据异常！");
				AppManager.getInstance().killActivity(AttendanceMonthActivity.this);
			}
		}
	}
	/**
	 * Both recognized arg1 values dismiss the loading dialog: 0 shows a failure toast, and 1
	 * reports no data when obj equals "0".
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (msg.arg1 == 0) {
				dismissLoadingDialog();
				CommonTools.showShortToast(AttendanceMonthActivity.this, "查询失败，请重新查询");
			}
			if (msg.arg1 == 1) {
				dismissLoadingDialog();
				if(msg.obj!=null){
					if (msg.obj.equals("0")) {
						CommonTools.showShortToast(AttendanceMonthActivity.this, "没有查到数据");
					}
				}
			}
		}
	};
}
