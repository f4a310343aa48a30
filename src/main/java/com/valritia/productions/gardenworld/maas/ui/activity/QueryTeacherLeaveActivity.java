/*
 * Shows one month of leave records for the employee id from getUserId_2, and lets the user move
 * between months. Three labels show the previous, chosen and next month; updateTitle keeps their
 * text and the currentYd/currentTd/currentTod fields in step, and each click then reloads the
 * month parsed from the middle label. getLeaveInfos fills listData, which LeaveMonAdapter reads
 * directly, and reports back through mHandler. mHandler also receives the leave-type dictionary
 * that getLeaveTypes loads into typeMap, and records turn their type ids into names with whatever
 * typeMap holds when they arrive.
 */
package com.valritia.productions.gardenworld.maas.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maas.AppManager;
import com.valritia.productions.gardenworld.maas.Datepicker.DateWindow;
import com.valritia.productions.gardenworld.maas.Datepicker.IPickDate;
import com.valritia.productions.gardenworld.maas.R;
import com.valritia.productions.gardenworld.maas.common.BindList;
import com.valritia.productions.gardenworld.maas.common.SqlConds;
import com.valritia.productions.gardenworld.maas.common.SqlQuery;
import com.valritia.productions.gardenworld.maas.common.SqlSorts;
import com.valritia.productions.gardenworld.maas.common.Webservice;
import com.valritia.productions.gardenworld.maas.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maas.utils.CommonTools;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 
 * 类描述：老师请假查询
 */
@SuppressLint("SimpleDateFormat")
public class QueryTeacherLeaveActivity extends BaseActivity {

	private final static String TAG = "QueryTeacherLeaveActivity";
	private TextView tvTitle, tvYd, tvTd, tvTod;
	private ImageView imgTurnleft, imgTurnright;
	private ListView listview;
	private LeaveMonAdapter listAdapter;
	/**
	 * The same list object is passed to LeaveMonAdapter, so clearing or adding here changes the
	 * rows once notifyDataSetChanged is called.
	 */
	private List<Map<String, Object>> listData = new ArrayList<Map<String, Object>>();
	private DateWindow datepicker;
	private List<Map<String, String>> menuList = new ArrayList<Map<String, String>>();
	/**
	 * Maps smp_id to smp_name from the leave-type dictionary, filled by mHandler case 2 and read
	 * when records are converted.
	 */
	private Map<String, String> typeMap = new HashMap<String, String>();
	/**
	 * Full "yyyy年MM" texts behind the left, middle and right labels; the side labels show only
	 * part of them, so later month shifts start from these fields.
	 */
	private String currentYd, currentTd, currentTod;

	// 加载默认资源
	public QueryTeacherLeaveActivity() {
		// 加载内容布局
		super(R.layout.activity_query_teacherleave);
	}

	private final String BILLDATE = "billdate"; // 审批日期
	private final String BEGINDATE = "bgdate"; // 开始日期
	private final String ENDDATE = "enddate"; // 结束日期
	private final String DAYS = "daynum"; // 请假天数
	private final String TYPE = "leavetype"; // 请假类型
	private final String CAUSE = "cause"; // 请假原因
	/**
	 * Used only by updateTitle to step months; currentCalendar below is kept separate for
	 * getLeaveInfos.
	 */
	private Calendar calendar = Calendar.getInstance();// 定义日历类
	private Calendar currentCalendar = Calendar.getInstance();// 定义日历类
	/**
	 * Format of the label texts: characters 0–3 hold the year, index 4 holds 年, and index 5 onward
	 * holds the month, which is why side labels use substring(5).
	 */
	private SimpleDateFormat dateFormat02 = new SimpleDateFormat("yyyy年MM");// 格式化当前时间
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM");// 格式化当前时间
	/**
	 * Gives the date part of the billdate bounds; the time of day is appended as text in the
	 * query.
	 */
	private SimpleDateFormat dateFormat01 = new SimpleDateFormat("yyyy-MM-dd");// 格式化当前时间

	@Override
	protected void initViews() {
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		listview = (ListView) findViewById(R.id.list_leave);
		tvYd = (TextView) findViewById(R.id.tvyd);
		tvTd = (TextView) findViewById(R.id.tvtd);
		tvTod = (TextView) findViewById(R.id.tvtod);
		imgTurnleft = (ImageView) findViewById(R.id.imgTurnleft);
		imgTurnright = (ImageView) findViewById(R.id.imgTurnright);

		tvTitle.setText("请假查询");
		listAdapter = new LeaveMonAdapter(this, listData);
		listview.setAdapter(listAdapter);

		try {
			// Flag 2 makes the current month the middle label and fills both neighbours.
			updateTitle(dateFormat02.format(System.currentTimeMillis()), 2);
		} catch (ParseException e) {
			Log.e(TAG, e.getMessage());
		}

		// 请假类型字典表初始化
		getLeaveTypes();

		// 初始化请假列表
		getLeaveInfos(new Date());
	}

	@Override
	protected void initEvents() {
		tvYd.setOnClickListener(new MyOnClickListener());
		tvTd.setOnClickListener(new MyOnClickListener());
		tvTod.setOnClickListener(new MyOnClickListener());
		imgTurnleft.setOnClickListener(new MyOnClickListener());
		imgTurnright.setOnClickListener(new MyOnClickListener());
	}

	public void onBackBtn(View v) {
		setResult(Activity.RESULT_CANCELED, null);
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// 退出活动，并返回取消码：Activity.RESULT_CANCELED
			setResult(Activity.RESULT_CANCELED, null);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * flag 0 takes the right-hand month and steps back once per label. For example, with labels
	 * M-1, M, M+1, passing M+1 gives M-1, M-2 and M-3 as they are written, which are the right,
	 * middle and left labels, so the view moves one month earlier. flag 1 takes the left-hand
	 * month and steps forward the same way. flag 2 centres on strDate. Other flags change nothing.
	 */
	public void updateTitle(String strDate, int flag) throws ParseException {

		switch (flag) {
		case 0:// 往前退一个月
			// DateFormat.parse reads only the leading part that matches the pattern, so trailing
			// text such as 月 from the date picker is ignored.
			calendar.setTime(dateFormat02.parse(strDate));
			calendar.add(Calendar.MONTH, -1);
			currentTod = dateFormat02.format(calendar.getTime());
			tvTod.setText(currentTod.substring(5, currentTod.length()));

			calendar.add(Calendar.MONTH, -1);
			currentTd = dateFormat02.format(calendar.getTime());
			tvTd.setText(currentTd.substring(0, currentTd.length()));

			calendar.add(Calendar.MONTH, -1);
			currentYd = dateFormat02.format(calendar.getTime());
			tvYd.setText(currentYd.substring(5, currentYd.length()));
			break;
		case 1:// 往后进一个月
			calendar.setTime(dateFormat02.parse(strDate));
			calendar.add(Calendar.MONTH, +1);
			currentYd = dateFormat02.format(calendar.getTime());
			tvYd.setText(currentYd.substring(5, currentYd.length()));

			calendar.add(Calendar.MONTH, +1);
			currentTd = dateFormat02.format(calendar.getTime());
			tvTd.setText(currentTd.substring(0, currentTd.length()));

			calendar.add(Calendar.MONTH, +1);
			currentTod = dateFormat02.format(calendar.getTime());
			tvTod.setText(currentTod.substring(5, currentTod.length()));
			break;
		case 2:// 选中那天
			currentTd = strDate;
			calendar.setTime(dateFormat02.parse(currentTd));
			calendar.add(Calendar.MONTH, -1);
			currentYd = dateFormat02.format(calendar.getTime());
			// Plus two because the calendar is already one month back from the centre.
			calendar.add(Calendar.MONTH, +2);
			currentTod = dateFormat02.format(calendar.getTime());
			tvYd.setText(currentYd.substring(5, currentYd.length()));
			// The middle label keeps the full text, year included, because the click handler
			// parses it back with dateFormat02.
			tvTd.setText(currentTd.substring(0, currentTd.length()));
			tvTod.setText(currentTod.substring(5, currentTod.length()));
			break;
		default:
			break;
		}

	}

	// 加载请假类型
	private void getLeaveTypes() {
		Map<String, Object> paraMap = new HashMap<String, Object>();
		paraMap.put("tag", "qjlx");

		// Runs the dictionary query off the UI thread. On failure or an empty result nothing is
		// reported, and typeMap stays as it was.
		putAsyncTask(new AsyncTask<Map<String, Object>, Integer, Boolean>() {

			BindList getlist;

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected Boolean doInBackground(Map<String, Object>... params) {
				try {
					if (params == null || params.length == 0) {
						return false;
					}
					String tag = params[0].get("tag").toString();
					// 根据标签取请假类型
					SqlConds sqlConds = new SqlConds();
					sqlConds.add("smp_tag", tag);
					getlist = Webservice.RetrieveBindList("SimpleCharacterSet", "smp_id,smp_name", sqlConds);
				} catch (Exception e) {
					return false;
				}
				return true;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				if (getlist != null && getlist.size() > 0) {
					Message msg = new Message();
					msg.obj = getlist;
					msg.arg1 = 2;
					// Called directly rather than posted, so typeMap is filled at once on the UI
					// thread where onPostExecute runs.
					mHandler.handleMessage(msg);
				}
			}
		}, paraMap);
	}

	/**
	 * Loads the month that contains currentDate: it clears the list, queries records whose
	 * billdate lies within that month, then converts the rows and reports through mHandler with
	 * arg1 3 when rows exist and 1 when there are none.
	 */
	private void getLeaveInfos(Date currentDate) {
		showLoadingDialog();

		listData.clear();
		listAdapter.notifyDataSetChanged();
		// 本月第一天的日期
		currentCalendar.setTime(currentDate);
		// Adding zero months leaves the date unchanged.
		currentCalendar.add(Calendar.MONTH, 0);
		currentCalendar.set(Calendar.DAY_OF_MONTH, 1);
		final Date fristDay = currentCalendar.getTime();
		// 本月最后一天的日期
		currentCalendar.set(Calendar.DAY_OF_MONTH, currentCalendar.getActualMaximum(Calendar.DAY_OF_MONTH));
		final Date lastDay = currentCalendar.getTime();

		putAsyncTask(new AsyncTask<Map<String, Object>, Integer, Boolean>() {

			BindList getlist;

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected Boolean doInBackground(Map<String, Object>... params) {
				try {
					// 获取历史的请假记录
					SqlQuery sqlquery = new SqlQuery();
					sqlquery.setTable("EmployeeLeaveRecord");
					sqlquery.addColumn(BILLDATE + "," + BEGINDATE + "," + ENDDATE + "," + DAYS + "," + TYPE + "," + CAUSE);
					SqlConds sqlConds = new SqlConds();
					sqlConds.add("emp_id", baseApplication.getUserId_2());
					// Both bounds are inclusive, from 00:00:00 on the first day to 23:59:59 on the
					// last, so the whole month is covered.
					sqlConds.add(BILLDATE, ">=", dateFormat01.format(fristDay) + " 00:00:00");
					sqlConds.add(BILLDATE, "<=", dateFormat01.format(lastDay) + " 23:59:59");
					sqlquery.addCond(sqlConds);
					SqlSorts sqlsort = new SqlSorts();
					sqlsort.addAsc(BILLDATE);
					sqlquery.addOrder(sqlsort);
					getlist = Webservice.RetrieveQueryData(sqlquery).PAGE_CONTENT;
				} catch (Exception e) {
					return false;
				}
				return true;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				// On an exception the list stays empty and the user is asked to retry.
				if (!result) {
					dismissLoadingDialog();
					listAdapter.notifyDataSetChanged();
					CommonTools.showShortToast(QueryTeacherLeaveActivity.this, "请重试");
					return;
				}
				if (getlist != null && getlist.size()>0) {
					for (int i = 0; i < getlist.size(); i++) {
						Map<String, Object> tempMap_ = getlist.get(i);
						// Keeps the first 10 characters, the yyyy-MM-dd part; the value must have
						// at least 10 characters or substring throws here.
						tempMap_.put(BILLDATE, CommonTools.getStringByMap(tempMap_, BILLDATE).substring(0, 10));// 审批日期
						tempMap_.put(BEGINDATE, CommonTools.getStringByMap(tempMap_, BEGINDATE));// 开始时间
						tempMap_.put(ENDDATE, CommonTools.getStringByMap(tempMap_, ENDDATE));// 结束时间
						// Adds the day unit 天 to the number for display.
						tempMap_.put(DAYS, CommonTools.getStringByMap(tempMap_, DAYS) + "天");// 请假天数
						// Replaces the type id with its name from typeMap.
						tempMap_.put(TYPE,CommonTools.getStringByMap(typeMap, CommonTools.getStringByMap(tempMap_, TYPE)));// 请假类型
						tempMap_.put(CAUSE, CommonTools.getStringByMap(tempMap_, CAUSE));// 请假原因
						// listData was cleared when the load started, so index i equals the
						// current size and each row is appended in billdate order.
						listData.add(i, tempMap_);
					}
					listAdapter.notifyDataSetChanged();
					
					Message msg = new Message();
					msg.arg1 = 3;
					mHandler.sendMessage(msg);
				} else {
					Message msg = new Message();
					msg.arg1 = 1;
					mHandler.sendMessage(msg);
				}
			}
		}, null);
	}

	/**
	 * 
	 * 类描述：界面事件监听
	 */
	class MyOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			try {
				// 请假往前滑动
				int id = v.getId();
				if (id == R.id.imgTurnleft) {
					// The left arrow and the left label do the same thing: shift one month
					// earlier, then load the new middle month.
					updateTitle(currentTod, 0);
					getLeaveInfos(dateFormat02.parse(tvTd.getText().toString()));
				}
				// 点击上个月
				else if (id == R.id.tvyd) {
					updateTitle(currentTod, 0);
					getLeaveInfos(dateFormat02.parse(tvTd.getText().toString()));
				}

				// 选择日期
				else if (id == R.id.tvtd) {
					datepicker = new DateWindow(QueryTeacherLeaveActivity.this, new IPickDate() {

						@Override
						public void onPickDate(int year, int month, int day) {
							try {
								// The text built here ends in 月 and may have an unpadded month, so
								// the middle label shows it as built instead of in the "yyyy年MM"
								// form.
								updateTitle(year + "年" + month + "月", 2);
								// The picked day only selects the month; getLeaveInfos widens it
								// to the first and last day of that month.
								getLeaveInfos(dateFormat01.parse(year + "-" + month + "-" + day));
							} catch (ParseException e) {
								Log.e(TAG, e.getMessage());
							}
						}

						@Override
						public void onCancelPickDate() {
						}
					});
					datepicker.showAtLocation((View) findViewById(R.id.findleave), Gravity.CENTER, 0, 0);
				}

				// 点击下个月
				else if (id == R.id.tvtod) {
					// Starts from the left-hand month so that three forward steps end one month
					// later than before.
					updateTitle(currentYd, 1);
					getLeaveInfos(dateFormat02.parse(tvTd.getText().toString()));
				}
				// 请假往后滑动
				else if (id == R.id.imgTurnright) {
					updateTitle(currentYd, 1);
					getLeaveInfos(dateFormat02.parse(tvTd.getText().toString()));
				}
			} catch (Exception e) {
				// Any parse or load error in a click shows a toast and closes this screen through
				// AppManager.
				Log.e(TAG, e.getMessage());
				CommonTools.showShortToast(QueryTeacherLeaveActivity.this, "数据异常！");
				AppManager.getInstance().killActivity(QueryTeacherLeaveActivity.this);
			}
		}
	}

	/**
	 * 
	 * 类描述：子列表适配器
	 */
	private class LeaveMonAdapter extends BaseAdapter {
		// 每一列的布局
		private int resource = R.layout.list_item_leave;
		private Context context;
		private LayoutInflater layoutInflater;
		private List<Map<String, Object>> listdata;
		private Map<String, Object> tempMap;

		/**
		 * 
		 * @param _context
		 * @param listdata
		 *            listview数据 1 条为一行
		 */
		public LeaveMonAdapter(Context _context, List<Map<String, Object>> listdata) {
			super();
			this.context = _context;
			this.listdata = listdata;
		}

		@Override
		public int getCount() {
			// Counts rows straight from the shared listData.
			return this.listdata.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns no row object; rows are read from listdata by position in getView.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// A new holder is made on every call, but when convertView is reused it is replaced by
			// the holder stored in the view's tag.
			ViewHolder holder = new ViewHolder();
			layoutInflater = LayoutInflater.from(context);
			if (convertView == null) {
				convertView = layoutInflater.inflate(resource, null);
				holder.billDateView = (TextView) convertView.findViewById(R.id.dateLeave);
				holder.startdateView = (TextView) convertView.findViewById(R.id.startdate);
				holder.enddateView = (TextView) convertView.findViewById(R.id.enddate);
				holder.daysView = (TextView) convertView.findViewById(R.id.leavedays);
				holder.typeView = (TextView) convertView.findViewById(R.id.leave_type);
				holder.reasonView = (TextView) convertView.findViewById(R.id.leave_reason);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			tempMap = listdata.get(position);
			// Each column is read with toString(), so every row needs all six keys set to non-null
			// values, as the conversion in getLeaveInfos stores them.
			holder.billDateView.setText(tempMap.get(BILLDATE).toString());
			holder.startdateView.setText(tempMap.get(BEGINDATE).toString());
			holder.enddateView.setText(tempMap.get(ENDDATE).toString());
			holder.daysView.setText(tempMap.get(DAYS).toString());
			holder.reasonView.setText(tempMap.get(CAUSE).toString());
			holder.typeView.setText(tempMap.get(TYPE).toString());

			return convertView;
		}
	}

	/**
	 * Caches one row's six TextViews in the row view's tag so a reused row does not have to find
	 * them again.
	 */
	public static class ViewHolder {
		TextView billDateView;// 审批时间
		TextView startdateView;// 开始时间
		TextView enddateView;// 结束时间
		TextView daysView;// 请假天数
		TextView typeView;// 请假类型
		TextView reasonView;// 请假原因
	}

	/**
	 * Dispatches on arg1. Case 1 means no records for the month, case 2 carries the leave-type
	 * list in obj, and case 3 means records were loaded. Cases 1 and 3 close the loading dialog.
	 */
	@SuppressLint("HandlerLeak")
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.arg1) {
			case 1:
				dismissLoadingDialog();
				listAdapter.notifyDataSetChanged();
				CommonTools.showShortToast(QueryTeacherLeaveActivity.this, "没有查询到该月的请假信息");
				break;
			case 2:
				menuList = (List<Map<String, String>>) msg.obj;
				// 根据请假类型id，将请假类型添加到map里
				for (int i = 0; i < menuList.size(); i++) {
					// A repeated smp_id keeps the name of the last entry.
					typeMap.put(menuList.get(i).get("smp_id"), menuList.get(i).get("smp_name"));
				}
				break;
			case 3:
				dismissLoadingDialog();
				break;
			}
		}
	};
}
