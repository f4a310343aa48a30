/*
 * Lists the leave records of the current user's class for one month, under a strip of three month
 * labels: the previous month, the selected month in the middle, and the next month. initViews
 * centres the strip on today's month and requests it. Arrow and side-label taps shift the strip by
 * one month through updateTitle, then request the new middle month, and the date picker recentres
 * the strip. getHttpResponse runs the web service call on an AsyncTask whose worker posts a
 * Message to mhHandler, which fills listdata and refreshes LeaveMonAdapter. updateTitle mutates
 * the shared Calendar c and the three current* strings, and each request reads the middle label
 * back after they change.
 */
package com.valritia.productions.gardenworld.maas.ui.activity;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maas.Datepicker.DateWindow;
import com.valritia.productions.gardenworld.maas.Datepicker.IPickDate;
import com.valritia.productions.gardenworld.maas.R;
import com.valritia.productions.gardenworld.maas.common.Webservice;
import com.valritia.productions.gardenworld.maas.common.io.WebserviceResponse;
import com.valritia.productions.gardenworld.maas.entity.AttendanceFindleaveInfo;
import com.valritia.productions.gardenworld.maas.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maas.utils.CommonTools;
import com.valritia.productions.gardenworld.maas.utils.StringUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 请假查询
 */
public class AttendanceFindleaveActivity extends BaseActivity implements
		View.OnClickListener {
	/**
	 * tvYd shows the previous month, tvTd the selected middle month and tvTod the next month.
	 */
	private TextView tvTitle, tvYd, tvTd, tvTod;
	private LeaveMonAdapter adapter;
	private ListView listview;
	private ImageView imageView;
	private ImageView imgTurnleft, imgTurnright;
	/**
	 * Shared calendar that updateTitle resets with setTime before doing its month arithmetic.
	 */
	private Calendar c = Calendar.getInstance();
	/**
	 * Display and strip format: four year digits, the 年 character at index 4, then the two-digit
	 * month, so substring(5) leaves only the month.
	 */
	private SimpleDateFormat dateFormat02 = new SimpleDateFormat("yyyy年MM");
	/**
	 * Format of the month parameter sent with the request.
	 */
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM");
	private String currentYd;
	private String currentTd;
	private String currentTod;
	private DateWindow datepicker;
	private List<AttendanceFindleaveInfo> listdata = new ArrayList<AttendanceFindleaveInfo>();
	/**
	 * Created as a field while the activity is constructed, so it is bound to the main looper and
	 * handleMessage can touch views. arg1 1 means the call returned, with a null obj when there
	 * were no parameters, and arg1 2 means the call threw.
	 */
	private Handler mhHandler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(android.os.Message msg) {
			if (msg.arg1 == 1) {
				if (msg.obj != null) {
					try {
						// A failed conversion falls through to the retry toast and also dismisses
						// the loading dialog.
						List<AttendanceFindleaveInfo> array = ((WebserviceResponse) msg.obj)
								.getConcreteArrayDataObject(AttendanceFindleaveInfo.class);
						formatLsDatas(array);

					} catch (Exception e) {
						e.printStackTrace();
						dismissLoadingDialog();
						CommonTools.showShortToast(
								AttendanceFindleaveActivity.this, "请重试");
					}
				} else {
					dismissLoadingDialog();
					CommonTools.showShortToast(
							AttendanceFindleaveActivity.this, "该月没有学生请假");

				}
			} else if (msg.arg1 == 2) {
				dismissLoadingDialog();
				CommonTools.showShortToast(
						AttendanceFindleaveActivity.this, "请重试");
			}
		};
	};

	public AttendanceFindleaveActivity() {
		super(R.layout.activity_attendance_findleave);
	}

	public void onBackBtn(View v) {
		finish();
	}

	@Override
	protected void initViews() {
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText("请假查询管理");
		listview = (ListView) findViewById(R.id.lvfindleave);
		tvYd = (TextView) findViewById(R.id.tvyd);
		tvTd = (TextView) findViewById(R.id.tvtd);
		tvTod = (TextView) findViewById(R.id.tvtod);
		imgTurnleft = (ImageView) findViewById(R.id.imgTurnleft);
		imgTurnright = (ImageView) findViewById(R.id.imgTurnright);
		imageView = (ImageView) findViewById(R.id.imageView1);
		adapter = new LeaveMonAdapter();
		listview.setAdapter(adapter);
		tvYd.setOnClickListener(this);
		tvTd.setOnClickListener(this);
		tvTod.setOnClickListener(this);
		imgTurnleft.setOnClickListener(this);
		imgTurnright.setOnClickListener(this);
		try {
			// format(Object) accepts the Long millisecond value; flag 2 centres the strip on the
			// current month.
			updateTitle(dateFormat02.format(System.currentTimeMillis()), 2);

		} catch (ParseException e) {
			Log.e("AttendanceFindleaveActivity(139Line)", e.getMessage());
		}

		// The first request runs without a tap, so the list opens on the current month.
		getHttpResponse(dateFormat.format(new Date()));

	}

	@Override
	protected void initEvents() {

	}

	public void formatLsDatas(List<AttendanceFindleaveInfo> array) {
		// Cleared first so no rows from the previous month survive; with an empty result the
		// adapter is still notified and the list ends up blank.
		listdata.clear();
		if (array.size() == 0) {
			CommonTools.showShortToast(this, "该月没有学生请假");
		} else {
			for (int i = 0; i <= array.size() - 1; i++) {
				listdata.add(array.get(i));
			}

		}

		adapter.notifyDataSetChanged();
		// Closes the dialog opened in onPreExecute on the success path.
		dismissLoadingDialog();
	}

	@Override
	public void onClick(View v) {

		try {

			int id = v.getId();
			if (id == R.id.imgTurnleft) {
				// Left passes the old next month to updateTitle, which steps back three times; for
				// example, a strip showing 04|05|06 becomes 03|04|05. The request then reads the
				// new middle label back, so updateTitle must run first.
				updateTitle(currentTod, 0);
				getHttpResponse(dateFormat.format(dateFormat02.parse(tvTd
						.getText().toString())));

			} else if (id == R.id.tvyd) {
				updateTitle(currentTod, 0);
				getHttpResponse(dateFormat.format(dateFormat02.parse(tvTd
						.getText().toString())));
			} else if (id == R.id.tvtd) {

				// A new DateWindow is built on every tap of the middle label.
				datepicker = new DateWindow(this, new IPickDate() {

					@Override
					public void onCancelPickDate() {
					}

					@Override
					public void onPickDate(int year, int month, int day) {
						try {
							// The month is zero-padded for display. The trailing 月 is accepted
							// because parse(String) stops once the pattern is matched, and it
							// stays in the middle label.
							updateTitle(year + "年"
									+ (month < 10 ? "0" + month : month) + "月",
									2);
							// A string such as year-3-9 parses under yyyy-MM as March, ignoring
							// the trailing day, and is formatted back as year-03.
							String selectDate = year + "-" + month + "-" + day;
							getHttpResponse(dateFormat.format(
									dateFormat.parse(selectDate)).toString());

						} catch (ParseException e) {
							e.printStackTrace();
						}
					}
				});
				datepicker.showAtLocation(
						(View) findViewById(R.id.findLeaveForChild), Gravity.CENTER, 0,
						0);

			} else if (id == R.id.tvtod) {
				// Right passes the old previous month, and updateTitle steps forward three times;
				// for example, 04|05|06 becomes 05|06|07.
				updateTitle(currentYd, 1);
				getHttpResponse(dateFormat.format(dateFormat02.parse(tvTd
						.getText().toString())));
			} else if (id == R.id.imgTurnright) {
				updateTitle(currentYd, 1);
				getHttpResponse(dateFormat.format(dateFormat02.parse(tvTd
						.getText().toString())));
			}

		} catch (Exception e) {
			 // A parse failure or any other failure in a tap ends the activity after the toast.
			 e.printStackTrace();
			 CommonTools.showShortToast(AttendanceFindleaveActivity.this,
			 "数据异常！");
			 finish();
		}

	}

	/**
	 * 布局内容
	 * 
	 * @throws ParseException
	 */
	public void updateTitle(String strDate, int flag) throws ParseException {
		// Flag 0 steps back from strDate, flag 1 steps forward from it, and flag 2 treats strDate
		// as the new middle month. Any other flag changes nothing.
		switch (flag) {
		case 0:// left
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
		case 1:// right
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

		// Going back one month from the middle and then forward two lands on the month after the
		// middle one.
		case 2:
			currentTd = strDate;
			c.setTime(dateFormat02.parse(currentTd));
			c.add(Calendar.MONTH, -1);
			currentYd = dateFormat02.format(c.getTime());

			c.add(Calendar.MONTH, 2);
			currentTod = dateFormat02.format(c.getTime());
			
			tvYd.setText(currentYd.substring(5, currentYd.length()));
			tvTd.setText(currentTd.substring(0, currentTd.length()));
			tvTod.setText(currentTod.substring(5, currentTod.length()));
			break;
		default:
			break;
		}

	}

	/**
	 * 请假管理
	 */
	public void getHttpResponse(String month) {
		// When the class id is empty, no request is made and no loading dialog appears.
		if (StringUtils.isEmpty(baseApplication.getGradeClass().getGcId())) {
			CommonTools.showShortToast(this, "没有班级，请和工作人员核对数据！");
		} else {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("gc_id", baseApplication.getGradeClass().getGcId());
			map.put("month", month);

			putAsyncTask(new AsyncTask<Map<String, Object>, Integer, Boolean>() {
				@Override
				protected void onPreExecute() {
					showLoadingDialog(null);
					super.onPreExecute();
				}

				@Override
				protected Boolean doInBackground(Map<String, Object>... params) {
					// arg1 starts at 1 and is changed only when the service call throws.
					Boolean result = false;
					Message msg = new Message();
					msg.arg1 = 1;
					if (params != null && params.length > 0) {
						try {
							// The request map arrives as the only parameter.
							WebserviceResponse webserviceResponse = Webservice
									.request("751", params[0]);
							msg.obj = webserviceResponse;
							mhHandler.sendMessage(msg);
							result = true;
						} catch (Exception e) {
							e.printStackTrace();
							msg.arg1 = 2;
							msg.obj = null;
							mhHandler.sendMessage(msg);
							result = false;

						}
					} else {
						// With no parameters, arg1 stays 1 with a null obj, so the handler shows
						// the no-leave toast.
						msg.obj = null;
						mhHandler.sendMessage(msg);
						result = false;
					}

					return result;

				}

				@Override
				protected void onPostExecute(Boolean result) {
					super.onPostExecute(result);
				}
			}, map);
		}

	}

	/**
	 * 数据适配器
	 * 
	 */
	private class LeaveMonAdapter extends BaseAdapter {

		@Override
		public int getCount() {

			// The row count follows listdata, which only formatLsDatas changes, on the main
			// thread.
			return listdata.size();

		}

		@Override
		public Object getItem(int position) {

			return null;
		}

		@Override
		public long getItemId(int position) {

			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			View v = View.inflate(AttendanceFindleaveActivity.this,
					R.layout.attendance_findleave_item, null);

			TextView leaveperson = (TextView) v.findViewById(R.id.leaveperson);
			TextView datetime = (TextView) v.findViewById(R.id.dateLeave);
			TextView startdate = (TextView) v.findViewById(R.id.startdate);
			TextView enddate = (TextView) v.findViewById(R.id.enddate);
			TextView leavedays = (TextView) v.findViewById(R.id.leavedays);
			TextView reason = (TextView) v.findViewById(R.id.reason);

			leaveperson.setText(listdata.get(position).getLeave_name());
			datetime.setText(listdata.get(position).getLeavedate());
			startdate.setText(listdata.get(position).getBgdate());
			enddate.setText(listdata.get(position).getEnddate());
			// Appending an empty string converts the day count to text, so setText does not treat
			// it as a resource id.
			leavedays.setText(listdata.get(position).getDaynum() + "");
			reason.setText(listdata.get(position).getCause());

			return v;
		}

	}

}
