/*
 * Shows one class's attendance for a single month as a list of daily rows, plus an average
 * attendance rate. Each fetch runs on a background task that queries the web service by
 * grade-class id and a yyyyMM month. It then posts to a Handler, which refills four parallel lists
 * that back the ListView adapter. A header of three month labels (previous, current, next) is kept
 * in the shared Calendar and the currentYd/currentTd/currentTod strings. Left and right taps shift
 * the labels by one month and refetch the middle month, and a center tap opens a date picker.
 * initActivity must create the adapter before initViews starts the first fetch.
 */
package com.valritia.productions.gardenworld.maas.ui.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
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
import com.valritia.productions.gardenworld.maas.common.Webservice;
import com.valritia.productions.gardenworld.maas.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maas.utils.CommonTools;
import com.valritia.productions.gardenworld.maas.utils.StringUtils;

import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MonthAttendanceActivity extends BaseActivity {
	private TextView tvTitle;
	private TextView tvYd;
	private TextView tvTd;
	private TextView tvTod;
	private String userId, gcID;
	private LinearLayout layRight;
	private LinearLayout layLeft;
	private RelativeLayout rlayCenter;
	private ListMonthAttenAdapter monthAttenAdapter;
	private ListView list_month_attendance;
	/**
	 * The four lists below are parallel: index i of each holds one row's date, expected count,
	 * actual count and formatted rate, and the adapter reads these same list objects.
	 */
	List<String> dates = new ArrayList<String>();
	List<String> originaAtten = new ArrayList<String>();
	List<String> actualAtten = new ArrayList<String>();
	List<String> rates = new ArrayList<String>();
	private TextView textAveCql;
	/**
	 * Shared scratch calendar: updateTitle and the date-picker callback both overwrite its time
	 * before using it, so nothing relies on its earlier value.
	 */
	Calendar c = Calendar.getInstance();
	/**
	 * Header format; updateTitle shows the full string only for the middle label, while side
	 * labels drop the first five characters (the year and its marker), leaving just the month
	 * part.
	 */
	private SimpleDateFormat dateFormat02 = new SimpleDateFormat("yyyy年MM月");
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMM");
	private String currentYd;
	private String currentTd;
	private String currentTod;
	DateWindow datepicker;

	public MonthAttendanceActivity() {
		super(R.layout.activity_month_attendanceofchild);
	}

	@Override
	protected void initActivity() {
		super.initActivity();
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText("月度考勤管理");
		tvTitle.getPaint().setFakeBoldText(true);
		tvYd = (TextView) findViewById(R.id.tvyd);
		tvTd = (TextView) findViewById(R.id.tvtd);
		tvTod = (TextView) findViewById(R.id.tvtod);
		layRight = (LinearLayout) findViewById(R.id.layRight);
		layLeft = (LinearLayout) findViewById(R.id.layLeft);
		rlayCenter = (RelativeLayout) findViewById(R.id.rlayCenter);
		list_month_attendance = (ListView) findViewById(R.id.list_month_atten);
		textAveCql = (TextView) findViewById(R.id.atten_rate);
		monthAttenAdapter = new ListMonthAttenAdapter(this, dates, originaAtten, actualAtten, rates);
		list_month_attendance.setAdapter(monthAttenAdapter);
	}

	@Override
	protected void initViews() {
		userId = baseApplication.getUserId_2();
		// With an empty user id nothing is fetched and no header listeners are attached, so the
		// screen stays blank and inert.
		if (!StringUtils.isEmpty(userId)) {
			gcID = baseApplication.getGradeClass().getGcId();
			// The first query uses today's month in yyyyMM form, matching the header set just
			// below with flag 2.
			getMonthAttendance(gcID, dateFormat.format(new Date()));

			layLeft.setOnClickListener(new MyOnClickListener());
			rlayCenter.setOnClickListener(new MyOnClickListener());
			layRight.setOnClickListener(new MyOnClickListener());
			try {
				updateTitle(dateFormat02.format(System.currentTimeMillis()), 2);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void initEvents() {

	}

	public void onBackBtn(View v) {
		finish();
	}

	private void getMonthAttendance(final String gcId, final String date_ym) {
		showLoadingDialog();
		Map<String, Object> paraMap = new HashMap<String, Object>();
		paraMap.put("gcId", gcId);
		paraMap.put("dateYm", date_ym);
		putAsyncTask(new AsyncTask<Map<String, Object>, Integer, Boolean>() {
			BindList getlist;

			@Override
			protected Boolean doInBackground(Map<String, Object>... params) {
				try {
					// Returning false here leaves getlist null, which onPostExecute treats the
					// same as an empty result.
					if (params == null || params.length == 0) {
						return false;
					}
					String gcId = params[0].get("gcId").toString();
					String dateYm = params[0].get("dateYm").toString();
					SqlConds sqlConds = new SqlConds();
					sqlConds.add("gc_id", gcId);
					sqlConds.add("date_ym", dateYm);
					getlist = Webservice.RetrieveBindList("AttendanceClassMonth",
							sqlConds);
				} catch (Exception e) {
					return false;
				}
				return true;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				// The Boolean result is ignored: only whether rows came back decides between
				// message code 1 (show rows) and 2 (clear and report no data).
				if (getlist != null && getlist.size() > 0) {
					Message msg = new Message();
					msg.obj = getlist;
					msg.arg1 = 1;
					mHandler.sendMessage(msg);
				} else {
					Message msg = new Message();
					msg.arg1 = 2;
					mHandler.sendMessage(msg);
				}
			}

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}
		}, paraMap);
	}

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.arg1 == 1) {
				dismissLoadingDialog();
				// Clearing in place, not replacing, keeps the adapter pointing at these same list
				// instances.
				dates.clear();
				originaAtten.clear();
				actualAtten.clear();
				rates.clear();
				BindList dataList = (BindList) msg.obj;
				float aveCql = 0;
				NumberFormat nf = NumberFormat.getPercentInstance();
				for (int i = 0; i < dataList.size(); i++) {
					Map<String, Object> map = dataList.get(i);
					dates.add(CommonTools.getStringByMap(map, "date"));
					originaAtten.add(CommonTools.getStringByMap(map, "y_d"));
					actualAtten.add(CommonTools.getStringByMap(map, "s_d"));
					String cqlText = CommonTools.getStringByMap(map, "cql");
					// Rows with an empty rate display "0.0%" but still count in the average's
					// denominator, pulling it down. For example, rates 0.95, 0.90 and one empty
					// give a sum of 185 over 3 rows, which is about 61.67 and floors to "61.0%".
					if (!cqlText.equals("")) {
						float cql = Float.parseFloat(cqlText);
						// The rate is summed as a percentage (0.95 adds 95) for the average, while
						// nf formats the raw fraction (0.95 becomes "95%").
						aveCql += cql * 100;
						cqlText = nf.format(cql);
					} else {
						cqlText = "0.0%";
					}
					rates.add(cqlText);
				}
				try {
					monthAttenAdapter.notifyDataSetChanged();
				} catch (Exception e) {
					CommonTools.showShortToast(MonthAttendanceActivity.this,
							"查询失败，请重新查询");
				}
				// Floor of the mean percentage, printed as a float. Two rows at 0.95 and 0.90 give
				// 185/2 = 92.5, shown as "92.0%".
				textAveCql.setText(Math.floor(aveCql / (dataList.size())) + "%");

			}
			if (msg.arg1 == 2) {
				dismissLoadingDialog();
				CommonTools.showShortToast(MonthAttendanceActivity.this, "没有查到数据");
				dates.clear();
				originaAtten.clear();
				actualAtten.clear();
				rates.clear();
				try {

					monthAttenAdapter.notifyDataSetChanged();
				} catch (Exception e) {
					Log.e("MonthAttendanceActivity", e.getMessage());
				}
				textAveCql.setText("0.0%");
			}
		}
	};

	/**
	 * Adapter over the activity's four parallel lists; the row count comes from the date list
	 * alone, so all four must stay the same length.
	 */
	public class ListMonthAttenAdapter extends BaseAdapter {
		List<String> l_times = new ArrayList<String>();
		List<String> l_originaAtten = new ArrayList<String>();
		List<String> l_actualAtten = new ArrayList<String>();
		List<String> l_rates = new ArrayList<String>();
		private int resource = R.layout.list_item_month_attendance;
		private Context context;
		private LayoutInflater layoutInflater;

		/**
		 * The lists are stored by reference, so the Handler's clear-and-add followed by
		 * notifyDataSetChanged is enough to refresh the rows.
		 */
		public ListMonthAttenAdapter(Context context, List<String> times, List<String> originaAttens, List<String> actualAttens, List<String> rates) {
			this.context = context;
			this.l_times = times;
			this.l_originaAtten = originaAttens;
			this.l_actualAtten = actualAttens;
			this.l_rates = rates;
		}

		public int getCount() {
			return l_times.size();
		}

		public Object getItem(int position) {
			return 0;
		}

		public long getItemId(int position) {
			return 0;
		}

		public View getView(int position, View convertView, ViewGroup parent) {

			// A fresh holder is built on every call, but when a view is recycled it is replaced by
			// the one stored in the view's tag.
			ViewHolder holder = new ViewHolder();
			layoutInflater = LayoutInflater.from(context);
			if (convertView == null) {
				convertView = layoutInflater.inflate(resource, null);
				holder.date = (TextView) convertView.findViewById(R.id.date);
				holder.originaAtten = (TextView) convertView.findViewById(R.id.origina_atten);
				holder.actualAtten = (TextView) convertView.findViewById(R.id.actual_atten);
				holder.rate = (TextView) convertView.findViewById(R.id.rate);
				// 为view设置标签
				convertView.setTag(holder);
			} else {
				// 取出holder
				holder = (ViewHolder) convertView.getTag();
			}
			holder.date.setText(l_times.get(position));
			holder.originaAtten.setText(l_originaAtten.get(position).toString());
			holder.actualAtten.setText(l_actualAtten.get(position).toString());
			holder.rate.setText(l_rates.get(position));
			return convertView;
		}
	}

	public class ViewHolder {
		TextView date;
		TextView originaAtten;
		TextView actualAtten;
		TextView rate;
	}

	/**
	 * Flag 0 moves back one month, starting from the next-month label: minus one gives the new
	 * next label (the old current), minus two the new current, and minus three the new previous.
	 * Flag 1 mirrors this forward from the previous-month label. Flag 2 centers on the given
	 * month. Any string that does not match the header format throws ParseException.
	 */
	public void updateTitle(String strDate, int flag) throws ParseException {
		switch (flag) {
			case 0:
				c.setTime(dateFormat02.parse(strDate));
				c.add(Calendar.MONTH, -1);
				currentTod = dateFormat02.format(c.getTime());
				tvTod.setText(currentTod.substring(5, currentTod.length()));
				c.add(Calendar.MONTH, -1);
				currentTd = dateFormat02.format(c.getTime());
				tvTd.setText(currentTd.substring(0, currentTd.length()));

				c.add(Calendar.MONTH, -1);
				currentYd = dateFormat02.format(c.getTime());
				tvYd.setText(currentYd.substring(5, currentYd.length()));
				break;
			case 1:
				c.setTime(dateFormat02.parse(strDate));
				c.add(Calendar.MONTH, 1);
				currentYd = dateFormat02.format(c.getTime());
				tvYd.setText(currentYd.substring(5, currentYd.length()));
				c.add(Calendar.MONTH, 1);
				currentTd = dateFormat02.format(c.getTime());
				tvTd.setText(currentTd.substring(0, currentTd.length()));
				c.add(Calendar.MONTH, 1);
				currentTod = dateFormat02.format(c.getTime());
				tvTod.setText(currentTod.substring(5, currentTod.length()));
				break;
			case 2:
				currentTd = strDate;
				// Parsing and reformatting normalizes the string, so a picker value with a
				// one-digit month becomes two-digit in the middle label.
				c.setTime(dateFormat02.parse(currentTd));
				currentTd = dateFormat02.format(c.getTime());
				c.add(Calendar.MONTH, -1);
				currentYd = dateFormat02.format(c.getTime());
				// Adding 2 steps from the previous month past the current one to the next.
				c.add(Calendar.MONTH, 2);
				currentTod = dateFormat02.format(c.getTime());
				tvYd.setText(currentYd.substring(5, currentYd.length()));
				tvTd.setText(currentTd.substring(0, currentTd.length()));
				tvTod.setText(currentTod.substring(5, currentTod.length()));
				break;

		}
	}

	class MyOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			try {
				switch (v.getId()) {
					case R.id.layLeft:
						// After the shift, the fetch reads the month back from the middle label
						// and converts the header format to yyyyMM, so updateTitle must run first.
						updateTitle(currentTod, 0);
						getMonthAttendance(gcID,
								dateFormat.format(dateFormat02.parse(tvTd.getText().toString())));
						break;
					case R.id.layRight:
						updateTitle(currentYd, 1);
						getMonthAttendance(gcID,
								dateFormat.format(dateFormat02.parse(tvTd.getText().toString())));
						break;
					case R.id.rlayCenter:
						datepicker = new DateWindow(MonthAttendanceActivity.this,
								new IPickDate() {
									@Override
									public void onPickDate(int year, int month,
														   int day) {
										try {
											// The picker's month goes in unchanged, so it must
											// already be the 1-based calendar month that the MM
											// pattern expects.
											String selectDate = year + "年"
													+ (month) + "月";
											updateTitle(selectDate, 2);
											// The calendar is reparsed here because updateTitle
											// case 2 leaves it one month ahead of the selection.
											c.setTime(dateFormat02
													.parse(selectDate));
											selectDate = dateFormat.format(c
													.getTime());
											getMonthAttendance(gcID,
													selectDate);
										} catch (ParseException e) {
											e.printStackTrace();
										}
									}

									@Override
									public void onCancelPickDate() {
									}
								});
						datepicker.showAtLocation((View) findViewById(R.id.monthAttendance), Gravity.CENTER, 0, 0);
						break;

				}
			} catch (Exception e) {
				e.printStackTrace();
				CommonTools.showShortToast(MonthAttendanceActivity.this, "数据异常！");
				AppManager.getInstance().killActivity(MonthAttendanceActivity.this);
			}
		}
	}
}
