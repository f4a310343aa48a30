/*
 * Records an employee leave request and submits it as a new record to the web service. initViews
 * fills default dates and times and starts two background queries, one for leave types and one for
 * the current employee. Their results come back through mHandler with arg1 3 and 4, and the time
 * dialogs report back through it with arg1 1 and 2. Every date or time change reruns
 * countLeaveDays, which fills the day-count field in half-day steps around a 13:00 midday break.
 * The submit button checks the fields in order, then builds a parameter map that an AsyncTask
 * turns into a BindItem and saves.
 */
package com.valritia.productions.gardenworld.maas.ui.activity;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.TextPaint;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maas.Datepicker.DateWindow;
import com.valritia.productions.gardenworld.maas.Datepicker.IPickDate;
import com.valritia.productions.gardenworld.maas.R;
import com.valritia.productions.gardenworld.maas.common.BindItem;
import com.valritia.productions.gardenworld.maas.common.BindList;
import com.valritia.productions.gardenworld.maas.common.MessageDialog;
import com.valritia.productions.gardenworld.maas.common.SqlConds;
import com.valritia.productions.gardenworld.maas.common.StatusType;
import com.valritia.productions.gardenworld.maas.common.Webservice;
import com.valritia.productions.gardenworld.maas.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maas.utils.CommonTools;
import com.valritia.productions.gardenworld.maas.utils.StringUtils;

import java.sql.Date;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * 
 * 请假管理
 *
 */
@SuppressLint({ "UseSparseArrays", "SimpleDateFormat" })
public class LeaveActivity extends BaseActivity {
	private static final String TAG = "LeaveActivity";
	private TextView name;// 用户名
	private DateWindow datepicker;
	private TextView beginDate;// 开始时间
	private TextView endDate;// 结束时间
	private EditText leaveDays;// 请假天数
	private EditText reason;// 原因

	private LinearLayout layStartDate;// 开始时间选择器
	private LinearLayout layEndDate;// 结束时间选择器

	// Unpadded "year-month-day" strings, joined with startTime or endTime and parsed by dateFormat
	// in countLeaveDays.
	private String beginDateStr;
	private String endDateStr;

	private Button leaveBtn;// 请假提交按钮

	private TextView leaveType;// 请假类型

	private LinearLayout layStartTimes;
	private LinearLayout layEndTimes;

	// 24-hour "HH:mm:ss" strings kept beside the AM/PM text in tvStartTimes and tvEndTimes;
	// countLeaveDays reads these, while submit re-derives the times from the displayed text.
	private String startTime;
	private String endTime;

	private TextView tvStartTimes;
	private TextView tvEndTimes;

	// Set only by the leave-type popup, from menuMap; stays null until the user picks a type.
	private String leaveTypeID;
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	// Time-only format: formatting a Date and parsing it back drops the date, so any two values
	// made this way can be compared by time of day alone.
	private SimpleDateFormat dateFormat02 = new SimpleDateFormat("HH:mm:ss");
	// Maps a popup menu item id, which is the item's index in menuList, to that type's smp_id.
	private HashMap<Integer, String> menuMap = new HashMap<Integer, String>();
    // Starts empty, so dept_id and emp_post go to submit as null if the employee query has not
    // returned yet.
    private HashMap<String, String> userMap = new HashMap<String, String>();
	private List<Map<String, String>> menuList = new ArrayList<Map<String, String>>();

	private TextView tvTitle;

	// Hands the layout to BaseActivity, which is expected to call initViews and initEvents.
	public LeaveActivity() {
		super(R.layout.activity_leave);
	}

	/*
	 * 判断用户输入的是否合法
	 */
	public String checkData(int type) {
		// Returns an empty string when field `type` (1 to 5) is valid; callers test against "" and
		// show the text otherwise.
		String message = "";
		switch (type) {
		// 用户名的判断
		case 1:
			if (!StringUtils.isEmpty(name.getText().toString())) {
				// A negated character class with +, and matches() needs the whole text to fit, so
				// one listed punctuation character anywhere makes the name fail.
				String str = "[^`~\\-\\_\\!\\\\@#$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？]+";
				if (!name.getText().toString().matches(str)) {
					message = "非法字符！";
				}
			} else {
				message = "用户名不许为空！";
			}
			break;
		// 查询开始日期的判断
		case 2:
			if (StringUtils.isEmpty(beginDate.getText().toString())) {
				message = "开始日期不许为空！";
			}
			break;
		// 查询结束日期的判断
		case 3:
			if (StringUtils.isEmpty(endDate.getText().toString())) {
				message = "结束日期不许为空！";
			}
			break;
		// 请假天数的判断
		case 4:
			String leavedaysString = leaveDays.getText().toString();
			// "0.0" counts as empty because the date and time handlers write it when
			// countLeaveDays gives no positive result.
			if (StringUtils.isEmpty(leavedaysString) || leavedaysString.equals("0.0")) {
				message = "请假天数不许为空！";
			}
			break;
		// 请假原因的判断
		case 5:
			if (StringUtils.isEmpty(reason.getText().toString())) {
				message = "请假原因不许为空！";
			}
			break;
		default:
			break;
		}
		return message;
	}

	/**
	 * 返回
	 */
	public void onBackBtn(View v) {
		setResult(RESULT_CANCELED, null);
		finish();
	}

	// 午休分界时间及比较时分秒用的临时日历
	private Calendar criticalClCalendar = Calendar.getInstance();
	// Shared scratch calendars, overwritten on every getLeaveCountWithDay call; they only hold
	// time of day.
	private Calendar tempEndCalendar = Calendar.getInstance();
	private Calendar tempStartCalendar = Calendar.getInstance();

	/**
	 * 
	 * 根据天数求得考勤天数
	 * 
	 */
	private float getLeaveCountWithDay(Calendar startCalendar_, Calendar endCalendar_, float days) {
		// Adds a half or whole day to `days` for the part of a leave within one day. It compares
		// the end and start times with the 13:00 boundary held in criticalClCalendar, which
		// initViews must have set first. A difference of zero or less only shows a toast and
		// returns `days` unchanged.
		long secondDifference = endCalendar_.getTime().getTime() - startCalendar_.getTime().getTime();
		if (secondDifference > 0) {
			try {
				// Strips both moments down to time of day so they share the base day of
				// criticalClCalendar.
				tempEndCalendar.setTime(dateFormat02.parse(dateFormat02.format(endCalendar_.getTime())));
				tempStartCalendar.setTime(dateFormat02.parse(dateFormat02.format(startCalendar_.getTime())));
			} catch (ParseException e) {
				Log.e(TAG, e.getMessage());
			}
			// Ending by 13:00 or starting from 13:00 means only one half of the day is touched, so
			// 0.5 is added.
			if (tempEndCalendar.compareTo(criticalClCalendar) <= 0) {
				days = days + 0.5f;
			} else if (tempStartCalendar.compareTo(criticalClCalendar) >= 0) {
				days = days + 0.5f;
			} else {
				// Spanning 13:00: 09:00 to 17:00 is 8 h minus 4 = 4 > 0, giving 1; 11:00 to 14:00
				// is 3 - 4 = -1, giving 0.5.
				float count = (secondDifference / 1000 / 3600f) - 4f;// 由于有中休，所以求得时间差要减去4
				if (count <= 0) {// 如果时间超过四个小时，算为一天,否则算为半天
					days = days + 0.5f;
				} else {
					days = days + 1;
				}
			}
		} else {
			CommonTools.showShortToast(this, "结束时间不能小于开始时间");
		}
		return days;
	}

	/**
	 * 根据时间求的天数
	 */
	public float countLeaveDays() {
		// Returns 0 if either date label is empty or the end is before the start. Otherwise it
		// counts whole calendar days between the two dates and then settles the first and last day
		// by time of day. A ParseException is only logged, so that calendar keeps the current
		// time.
		float days = 0f;
		if (StringUtils.isEmpty(beginDate.getText().toString())) {
			return days;
		}
		if (StringUtils.isEmpty(endDate.getText().toString())) {
			return days;
		}
		Calendar startCalendar = Calendar.getInstance();
		try {
			startCalendar.setTime(dateFormat.parse(beginDateStr + " " + startTime));
		} catch (ParseException e) {
			Log.e(TAG, e.getMessage());
		}
		Calendar endCalendar = Calendar.getInstance();
		try {
			endCalendar.setTime(dateFormat.parse(endDateStr + " " + endTime));
		} catch (ParseException e) {
			Log.e(TAG, e.getMessage());
		}
		if (endCalendar.compareTo(startCalendar) < 0) {
			CommonTools.showShortToast(this, "结束时间不能小于开始时间");
		} else {
			int startDayNum = startCalendar.get(Calendar.DAY_OF_YEAR);// 用户选择的开始天
			int endDayNum = endCalendar.get(Calendar.DAY_OF_YEAR);// 用户选择的结束天
			// Day-of-year difference; the loop below adds the length of each year from the start
			// year up to the end year. Example: start on day 365 of a 365-day year, end on day 2
			// of the next year gives 2 - 365 + 365 = 2.
			int differDay = endDayNum - startDayNum;// 查找开始天与结束天相差的天数
			Calendar yearCalendar = (Calendar) startCalendar.clone();
			while (yearCalendar.get(Calendar.YEAR) < endCalendar.get(Calendar.YEAR)) {
				differDay += yearCalendar.getActualMaximum(Calendar.DAY_OF_YEAR);
				yearCalendar.add(Calendar.YEAR, 1);
			}
			// Multi-day leave starts from the number of whole days crossed; a same-day leave
			// (differDay 0) goes straight to getLeaveCountWithDay.
			if (differDay > 0) {
				days = differDay;
				// 在此天上再进行判断
				Calendar startCalendar_ = Calendar.getInstance();// 当前日期时间仅时分秒
				Calendar endCalendar_ = Calendar.getInstance();// 当前日期时间仅时分秒
				try {
					startCalendar_.setTime(dateFormat02.parse(dateFormat02.format(startCalendar.getTime())));
					endCalendar_.setTime(dateFormat02.parse(dateFormat02.format(endCalendar.getTime())));
				} catch (ParseException e) {
					Log.e(TAG, e.getMessage());
				}
				// 比较时间,只比较时分秒
				long secondDifference = endCalendar_.getTime().getTime() - startCalendar_.getTime().getTime();
				if (secondDifference > 0) {// 结束时间大于开始时间
					// Hours after 08:00, to the minute; this only decides whether the times differ
					// by at least one minute before the half-day rule runs. Example: 17:00 and
					// 09:00 give 9 - 1 = 8 > 0, so a two-day gap becomes 2 + 1 = 3 days.
					float hend = (endCalendar.get(Calendar.HOUR_OF_DAY) - 8) + ((float) endCalendar.get(Calendar.MINUTE)) / 60;
					float hstart = (startCalendar.get(Calendar.HOUR_OF_DAY) - 8) + ((float) startCalendar.get(Calendar.MINUTE)) / 60;
					if (hend - hstart > 0) {
						days = getLeaveCountWithDay(startCalendar_, endCalendar_, days);
					}
				} else {// 结束时分秒不大于开始时分秒
					// End time of day is not later than the start time, so one whole day is taken
					// back. Example: 14:00 to 10:00 the next day gives differDay 1, days 0,
					// diffHour_ 14 - 10 = 4, rdiffHour 8 - 4 = 4, which is not above 4, so the
					// result is 0.5.
					days = differDay - 1;
					try {
						endCalendar_.setTime(dateFormat02.parse(dateFormat02.format(startCalendar.getTime())));
						startCalendar_.setTime(dateFormat02.parse(dateFormat02.format(endCalendar.getTime())));
						long diffHour_ = ((endCalendar_.getTime().getTime() - startCalendar_.getTime().getTime()) / 1000) / 3600;
						long rdiffHour = 8 - diffHour_;
						if (rdiffHour > 4) {// 剩余请假时间超过4个小时，那么也算为一天
							days = days + 1;
						} else {// 否则算为半天
							days = days + 0.5f;
						}
					} catch (ParseException e) {
						Log.e(TAG, e.getMessage());
					}
				}
			} else {
				days = getLeaveCountWithDay(startCalendar, endCalendar, days);
			}
		}
		return days;
	}

	/**
	 * 初始化UI控件
	 */
	@Override
	protected void initViews() {
		// Binds the views and fills the defaults: today's date in both fields, start and end times
		// from the application's arrive and leave times, and a leave count of "1.0".
		tvEndTimes = (TextView) findViewById(R.id.tvEndTimes);
		tvStartTimes = (TextView) findViewById(R.id.tvStartTimes);
		layStartTimes = (LinearLayout) findViewById(R.id.layStartTimes);
		layEndTimes = (LinearLayout) findViewById(R.id.layEndTimes);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText("请假管理");
		TextPaint tp = tvTitle.getPaint();
		tp.setFakeBoldText(true);// 加粗
		name = (TextView) findViewById(R.id.name);
		beginDate = (TextView) findViewById(R.id.beginDate);
		endDate = (TextView) findViewById(R.id.endDate);

		leaveDays = (EditText) findViewById(R.id.leaveDays);
		reason = (EditText) findViewById(R.id.reason);

		leaveBtn = (Button) findViewById(R.id.leaveBtn);
		leaveType = (TextView) findViewById(R.id.leave_state);
		leaveDays.setText("1.0");
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(mScreenWidth, (mScreenHeight / 12));
		// 选择日期
		layStartDate = (LinearLayout) findViewById(R.id.layStartDate);
		layEndDate = (LinearLayout) findViewById(R.id.layEndDate);
		// Labels use the year-month-day characters, while beginDateStr below keeps the numeric
		// form used for parsing.
		String currentDate = Calendar.getInstance().get(Calendar.YEAR) + "年" + (Calendar.getInstance().get(Calendar.MONTH) + 1) + "月" + Calendar.getInstance().get(Calendar.DAY_OF_MONTH) + "日";
		beginDate.setText(currentDate);
		endDate.setText(currentDate);
		// 默认上下班时间
		String STRHOURGOHOME = "";
        int HOURGOHOME = -1;
        try {
        	// Only the first two characters of each time are used, so minutes are dropped. If
        	// either call throws, the values set so far are kept and the empty or -1 defaults
        	// below apply.
        	STRHOURGOHOME = baseApplication.getArriveTime().substring(0, 2);
        	HOURGOHOME = Integer.parseInt(baseApplication.getLeaveTime().substring(0, 2));
        } catch (Exception e) {
			Log.e(TAG, e.getMessage());
		}
        String starttimestr = "";
        if(STRHOURGOHOME.equals(""))
        	starttimestr = "00:00";
        else
        	starttimestr = STRHOURGOHOME + ":00";
        // The start label always gets the "AM " prefix, and startTime is that hour with ":00"
        // seconds, for example "08:00:00".
        tvStartTimes.setText("AM " + starttimestr);
        startTime = starttimestr + ":00";
        String halfDay = "PM ";
        // Leave hour 17 becomes 5 with "PM "; an hour below 12 switches to "AM "; -1, meaning no
        // leave time, keeps "PM ".
        if (HOURGOHOME >= 12)
        	HOURGOHOME = HOURGOHOME - 12;//首先变为下午
        else if (HOURGOHOME != -1)
        	halfDay = "AM ";
        if(HOURGOHOME < 10)
        	STRHOURGOHOME = "0" + HOURGOHOME;
        else
        	STRHOURGOHOME = HOURGOHOME + "";
        String endtimestr = "";
        // With no leave hour the end time is "00:00" with "PM ", which the code below turns into
        // endTime "12:00:00".
        if(HOURGOHOME == -1)
        	endtimestr = "00:00";
        else
        	endtimestr = STRHOURGOHOME + ":00";
        
        // For a PM time, 12 is added to the hour. Example: "05:00" starts with 0, so the second
        // digit 5 + 12 gives endTime "17:00:00".
        int firstvalue = Integer.parseInt(endtimestr.substring(0, 1));
        if ("AM ".equals(halfDay))
        	endTime = endtimestr + ":00";
        else if(firstvalue == 0)
        	endTime = (Integer.parseInt(endtimestr.substring(1, 2)) + 12) + endtimestr.substring(2) + ":00";//首位为0时取第二位
        else
        	endTime = (Integer.parseInt(endtimestr.substring(0, 2)) + 12) + endtimestr.substring(2) + ":00";//取得前面，两位
        tvEndTimes.setText(halfDay + endtimestr);
		beginDateStr = Calendar.getInstance().get(Calendar.YEAR) + "-" + (Calendar.getInstance().get(Calendar.MONTH)+1) + "-" + Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
		endDateStr = beginDateStr;
		// 获取分类数据集合
		getLeaveTypes();
		getUserInfos();
		// 午休分界时间
		String critivalTime = "13:00:00";
        //只取得时分秒
        try {
			// Parsed with the time-only format so it sits on the same base day as the values
			// compared in getLeaveCountWithDay.
			criticalClCalendar.setTime(dateFormat02.parse(critivalTime));
		} catch (ParseException e) {
			Log.e(TAG, e.getMessage());
		}
	}

	/**
	 * 初始化控件事件
	 */
	@Override
	protected void initEvents() {
		// Each tap opens a new DateWindow at the centre of R.id.leave, and the picked date updates
		// the label, beginDateStr and the leave count.
		layStartDate.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				datepicker = new DateWindow(LeaveActivity.this, new IPickDate() {
					// Guards one window: only its first onPickDate is handled, later ones are
					// ignored.
					boolean mFired = false;

					@Override
					public void onPickDate(int year, int month, int day) {
						if (!mFired) {
							// The label pads the day to two digits but not the month; beginDateStr
							// pads neither.
							if (day < 10) {
								beginDate.setText(year + "年" + month + "月0" + day + "日");
							} else {
								beginDate.setText(year + "年" + month + "月" + day + "日");
							}
							beginDateStr = year + "-" + month + "-" + day;
							mFired = true;
							float leaveDayL = countLeaveDays();
							if (leaveDayL > 0) {
								leaveDays.setText(leaveDayL + "");
							} else {
								leaveDays.setText("0.0");
							}
						}
					}

					@Override
					public void onCancelPickDate() {

					}
				});
				datepicker.showAtLocation((View) findViewById(R.id.leave), Gravity.CENTER, 0, 0);
			}
		});

		// Same as the start-date picker, but writes endDate and endDateStr.
		layEndDate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				datepicker = new DateWindow(LeaveActivity.this, new IPickDate() {
					boolean mFired = false;

					@Override
					public void onPickDate(int year, int month, int day) {

						if (!mFired) {
							if (day < 10) {
								endDate.setText(year + "年" + month + "月0" + day + "日");
							} else {
								endDate.setText(year + "年" + month + "月" + day + "日");
							}
							endDateStr = year + "-" + month + "-" + day;
							mFired = true;
							float leaveDayL = countLeaveDays();
							if (leaveDayL > 0) {
								leaveDays.setText(leaveDayL + "");
							} else {
								leaveDays.setText("0.0");
							}
						}
					}

					@Override
					public void onCancelPickDate() {

					}
				});
				datepicker.showAtLocation((View) findViewById(R.id.leave), Gravity.CENTER, 0, 0);
			}
		});

		// 提交
		leaveBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			@SuppressLint("SimpleDateFormat")
			public void onClick(View v) {
				// Checks run in a fixed order and only the first failure is shown; each failing
				// check is evaluated twice to get its text.
				if (!checkData(1).equals("")) {
					CommonTools.showLongToast(LeaveActivity.this, checkData(1));
				} else if (!checkData(2).equals("")) {
					CommonTools.showLongToast(LeaveActivity.this, checkData(2));
				} else if (!checkData(3).equals("")) {
					CommonTools.showLongToast(LeaveActivity.this, checkData(3));
				} else if (!checkData(4).equals("")) {
					CommonTools.showLongToast(LeaveActivity.this, checkData(4));
				} else if (!checkData(5).equals("")) {
					CommonTools.showLongToast(LeaveActivity.this, checkData(5));
				} else if (leaveType.getText().equals("")) {
					CommonTools.showLongToast(LeaveActivity.this, "请假类型不能为空");
				} else {
					SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
					final Map<String, Object> paraMap = new HashMap<String, Object>();
					paraMap.put("emp_id", baseApplication.getUserId_2());
					paraMap.put("creator", baseApplication.getUserId_2());
                    paraMap.put("dept_id", userMap.get("dept_id"));
                    paraMap.put("emp_post", userMap.get("emp_post"));
					String str01;
					// Rebuilds 24-hour time from labels shaped "AM hh:mm" or "PM hh:mm": "PM
					// 05:30" gives 5 + 12 = 17, so "17:30".
					if (tvStartTimes.getText().toString().substring(0, 2).equals("PM")) {
						str01 = (Integer.parseInt(tvStartTimes.getText().toString().substring(3, 5)) + 12) + ":" + tvStartTimes.getText().toString().substring(6, 8);
					} else {
						str01 = tvStartTimes.getText().toString().substring(3, 8);
					}
					String str02;
					if (tvEndTimes.getText().toString().substring(0, 2).equals("PM")) {
						str02 = (Integer.parseInt(tvEndTimes.getText().toString().substring(3, 5)) + 12) + ":" + tvEndTimes.getText().toString().substring(6, 8);
					} else {
						str02 = tvEndTimes.getText().toString().substring(3, 8);
					}
					// The date string goes through Date.valueOf and df to get zero-padded
					// yyyy-MM-dd, then ":00" seconds are added.
					paraMap.put("bgdate", df.format(Date.valueOf(beginDateStr)) + " " + str01 + ":00");
					paraMap.put("enddate", df.format(Date.valueOf(endDateStr)) + " " + str02 + ":00");
					// 请假时间特殊验证其大小
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					try {
						java.util.Date beginCal = sdf.parse(df.format(Date.valueOf(beginDateStr)) + " " + str01 + ":00");
						java.util.Date endCal = sdf.parse(df.format(Date.valueOf(endDateStr)) + " " + str02 + ":00");
						// Equal start and end are rejected too, so a zero-length leave cannot be
						// sent.
						if (beginCal.getTime() >= endCal.getTime()) {
							CommonTools.showShortToast(LeaveActivity.this, "请假开始时间不能超过结束时间");
							return;
						}
					} catch (ParseException e) {
						Log.e(TAG, e.getMessage());
						CommonTools.showShortToast(LeaveActivity.this, "抱歉，请假失败！");
						return;
					}
					// The bill date is the current moment on the device, formatted like bgdate and
					// enddate.
					paraMap.put("billdate", sdf.format(new java.util.Date()));
					paraMap.put("daynum", leaveDays.getText().toString());
					paraMap.put("cause", reason.getText().toString());
					paraMap.put("leavetype", leaveTypeID);
					// The AsyncTask gets paraMap as its only parameter; any exception in the save,
					// including one from the web service, gives false and a failure toast.
					putAsyncTask(new AsyncTask<Map<String, Object>, Integer, Boolean>() {
						@Override
						protected Boolean doInBackground(Map<String, Object>... params) {
							try {
								if (params == null || params.length == 0) {
									return false;
								}
								BindItem item = new BindItem();
								// Each submission gets a new random UUID as billid; emp_post is
								// sent under the key post_id.
								item.put("billid", UUID.randomUUID().toString());
								item.put("emp_id", params[0].get("emp_id"));
								item.put("creator", params[0].get("creator"));
								item.put("dept_id", params[0].get("dept_id"));
								item.put("post_id", params[0].get("emp_post"));
								item.put("bgdate", params[0].get("bgdate"));
								item.put("enddate", params[0].get("enddate"));
								item.put("billdate", params[0].get("billdate"));
								item.put("daynum", params[0].get("daynum"));
								item.put("cause", params[0].get("cause"));
								item.put("leavetype", params[0].get("leavetype"));
								// Marked New so that SaveData treats the item as an insert.
								item.setStatus(StatusType.New);
								Webservice.SaveData("EmployeeLeaveRecord", "0", item);
							} catch (Exception e) {
								return false;
							}
							return true;
						}

						@Override
						protected void onPostExecute(Boolean result) {
							// Hides the loading dialog that onPreExecute showed, on both success
							// and failure.
							dismissLoadingDialog();
							super.onPostExecute(result);
							if (result) {
								CommonTools.showLongToast(LeaveActivity.this, "请假申请已提交");
								// Clears the form before finish() so nothing is left if this
								// instance shows again.
								name.setText("");
								beginDate.setText("");
								endDate.setText("");
								leaveDays.setText("");
								reason.setText("");
								leaveType.setText("");
								finish();
							} else {
								CommonTools.showLongToast(LeaveActivity.this, "请假失败了");
							}
						}

						@Override
						protected void onPreExecute() {
							showLoadingDialog(null);
							super.onPreExecute();
						}
					}, paraMap);
				}
			}
		});

		// The arg1 value 1 here, and 2 for the end time, tells mHandler which time field the
		// dialog's result belongs to.
		layStartTimes.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MessageDialog timeDialog = new MessageDialog();
				timeDialog.infoDialog(LeaveActivity.this, mHandler, 1);
			}
		});

		layEndTimes.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MessageDialog timeDialog = new MessageDialog();
				timeDialog.infoDialog(LeaveActivity.this, mHandler, 2);
			}
		});

		leaveType.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// menuList is filled only when getLeaveTypes returned at least one row, via
				// mHandler case 3.
				if (menuList.size() > 0) {
					PopupMenu popup = new PopupMenu(LeaveActivity.this, v);
					popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
						@Override
						@SuppressLint("UseValueOf")
						public boolean onMenuItemClick(MenuItem item) {
							String leaveState = item.getTitle().toString();
							Integer itemId = new Integer(item.getItemId());
							// Item ids are menuList indexes, which menuMap maps to smp_id.
							leaveTypeID = menuMap.get(itemId);// 获取对应的请假类型ID
							leaveType.setText(leaveState);
							return true;
						}
					});
					Menu menu = popup.getMenu();
					for (int i = 0; i < menuList.size(); i++) {
						// Item id and order are both the index i, matching the keys put into
						// menuMap.
						menu.add(0, i, i, menuList.get(i).get("smp_name")).setCheckable(true);
					}
					popup.show();
				} else {
					CommonTools.showShortToast(LeaveActivity.this, "请检查请假类型是否预设");
				}
			}
		});
	}

	// Runs on the main thread and handles four message kinds: 1 and 2 are time strings from
	// MessageDialog, 3 is the leave-type list and 4 is the employee record.
	@SuppressLint("HandlerLeak")
	Handler mHandler = new Handler() {
		@SuppressLint("UseValueOf")
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.arg1) {
			case 1:
				String timestr = (String) msg.obj;
				// "AM 09:30" gives "09:30:00"; "PM 05:30" gives 5 + 12 = 17 plus ":30", so
				// "17:30:00". The label is updated and the leave count is worked out again.
				if(timestr.substring(0, 2).equals("AM"))
					startTime = timestr.substring(3) + ":00";
				else
					startTime = (Integer.parseInt(timestr.substring(3, 5)) + 12) + timestr.substring(5) + ":00";
				tvStartTimes.setText(timestr);
				float leavedays = countLeaveDays();
				if (leavedays > 0) {
					leaveDays.setText(leavedays + "");
				} else {
					leaveDays.setText("0.0");
				}
				break;
			case 2:
				// Same conversion as case 1, written to endTime and tvEndTimes.
				String timestr02 = (String) msg.obj;
				//转换成24小时制的时间
				if(timestr02.substring(0, 2).equals("AM"))
					endTime = timestr02.substring(3) + ":00";
				else
					endTime = (Integer.parseInt(timestr02.substring(3, 5)) + 12) + timestr02.substring(5) + ":00";
				tvEndTimes.setText(timestr02);
				float leavedays02 = countLeaveDays();
				if (leavedays02 > 0) {
					leaveDays.setText(leavedays02 + "");
				} else {
					leaveDays.setText("0.0");
				}
				break;
			case 3:
				// Replaces the whole list; menuMap is only added to, and since keys are indexes
				// 0..n-1 the same ids are overwritten.
				menuList = (List<Map<String, String>>) msg.obj;
				for (int i = 0; i < menuList.size(); i++) {
					menuMap.put(new Integer(i), menuList.get(i).get("smp_id"));
				}
				break;
            case 4:
                // Supplies emp_name for the name field, and dept_id and emp_post for submit.
                userMap = (HashMap<String, String>) msg.obj;
                name.setText(userMap.get("emp_name"));
                break;
			default:
				break;
			}
		}
	};

	/**
	 * 获取请假类型
	 */
	private void getLeaveTypes() {
		// Queries SimpleCharacterSet for rows whose smp_tag is "qjlx", reading smp_id and
		// smp_name.
		Map<String, Object> paraMap = new HashMap<String, Object>();
		paraMap.put("tag", "qjlx");
		putAsyncTask(new AsyncTask<Map<String, Object>, Integer, Boolean>() {
			BindList getlist;

			@Override
			protected Boolean doInBackground(Map<String, Object>... params) {
				try {
					if (params == null || params.length == 0) {
						return false;
					}
					String tag = params[0].get("tag").toString();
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
				// An empty or failed result sends no message, so the leave-type popup then shows
				// its "not preset" toast.
				if (getlist != null && getlist.size() > 0) {
					Message msg = new Message();
					msg.obj = getlist;
					msg.arg1 = 3;
					mHandler.sendMessage(msg);
				}
			}

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}
		}, paraMap);
	}
	
	/**
	 * 获取当前登陆用户信息
	 */
	private void getUserInfos() {
		// Loads emp_post, dept_id and emp_name of the logged-in employee from Employee, matched on
		// emp_id.
		Map<String, Object> paraMap = new HashMap<String, Object>();
		paraMap.put("emp_id", baseApplication.getUserId_2());
		putAsyncTask(new AsyncTask<Map<String, Object>, Integer, Boolean>() {
			BindItem getItem;
			@Override
			protected Boolean doInBackground(Map<String, Object>... params) {
				try {
					if (params == null || params.length == 0) {
						return false;
					}
					String tag = params[0].get("emp_id").toString();
					SqlConds sqlConds = new SqlConds();
					sqlConds.add("emp_id", tag);
					getItem = Webservice.RetrieveBindItem("Employee", "emp_post,dept_id,emp_name", sqlConds);
				} catch (Exception e) {
					return false;
				}
				return true;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				// Posts only a non-null item; on failure userMap stays empty and the name field
				// stays blank.
				if (getItem != null ) {
					Message msg = new Message();
					msg.obj = getItem;
					msg.arg1 = 4;
					mHandler.sendMessage(msg);
				}
			}

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}
		}, paraMap);
	}
}
