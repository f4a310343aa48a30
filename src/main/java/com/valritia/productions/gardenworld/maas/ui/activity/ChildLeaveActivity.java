/*
 * Lets a user file a leave request for one child and send it to a web service. initViews fills the
 * form from the launching intent and the application's times, and seeds beginDateStr and
 * endDateStr with today's date. The date pickers rewrite those strings and the date labels, then
 * refresh the day count through countLeaveDays. The time rows open MessageDialog, which posts the
 * chosen time back through mHandler. The submit button validates with checkData, builds timestamps
 * from the date strings and time labels, and saves them in an AsyncTask; on success it returns
 * RESULT_OK with the caller's position and finishes.
 */
package com.valritia.productions.gardenworld.maas.ui.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maas.Datepicker.DateWindow;
import com.valritia.productions.gardenworld.maas.Datepicker.IPickDate;
import com.valritia.productions.gardenworld.maas.R;
import com.valritia.productions.gardenworld.maas.common.BindItem;
import com.valritia.productions.gardenworld.maas.common.MessageDialog;
import com.valritia.productions.gardenworld.maas.common.Webservice;
import com.valritia.productions.gardenworld.maas.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maas.utils.CommonTools;
import com.valritia.productions.gardenworld.maas.utils.StringUtils;

import java.sql.Date;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class ChildLeaveActivity extends BaseActivity{
	/**
	 * The picker opened last; each tap on a date row replaces it with a new instance.
	 */
	private DateWindow datepicker;
	private TextView name;
	private TextView beginDate;
	private TextView endDate;
	private TextView tvTitle;
	private EditText leaveDays;
	private EditText reason;
	private Button leaveBtn;
	private LinearLayout layStartDate;
	private LinearLayout layEndDate;
	/**
	 * Child id from the launching intent, sent as child_id.
	 */
	private String currentChild;
	/**
	 * Year-month-day joined by hyphens, with month and day unpadded; these strings, not the date
	 * labels, feed countLeaveDays and the submitted timestamps.
	 */
	private String beginDateStr;
	private String endDateStr;
	/**
	 * Row position handed in by the caller and returned unchanged with RESULT_OK; -1 when the
	 * extra is absent.
	 */
	private int position=-1;
	
	//早上接送时间
	private LinearLayout layStartTimes;
	//晚上接送时间
	private LinearLayout layEndTimes;
	
	//早上接送时间
	private TextView tvStartTimes;
	//晚上接送时间
	private TextView tvEndTimes; 

	/**
	 * Receives a time chosen in MessageDialog: arg1 1 updates the drop-off label and 2 the pick-up
	 * label, matching the codes the time-row listener passes. msg.obj must be a String shaped like
	 * "AM 08:00", because the submit handler cuts it at fixed positions.
	 */
	Handler mHandler = new Handler(){
		
		//更新界面中的时间
		@Override
		public void handleMessage(Message msg) {
			
			super.handleMessage(msg);
			
			if (msg.arg1 == 1) {
				tvStartTimes.setText((String) msg.obj);
			}
			if (msg.arg1 == 2) {
				tvEndTimes.setText((String) msg.obj);
			}
			
		}
		
	};
	
	public ChildLeaveActivity() {
		
		super(R.layout.activity_childleave);
	}

	/**
	 * Reports RESULT_CANCELED with no data and closes the screen.
	 */
	public void onBackBtn(View view){
		setResult(RESULT_CANCELED, null);
		finish();
	}

	@Override
	protected void initViews() {


		// 下班
		tvEndTimes = (TextView) findViewById(R.id.tvEndTimes);
		// 上班
		tvStartTimes = (TextView) findViewById(R.id.tvStartTimes);
		// 上班-layout
		layStartTimes = (LinearLayout) findViewById(R.id.layStartTimes);
		// 下班-layout
		layEndTimes = (LinearLayout) findViewById(R.id.layEndTimes);
		
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText("宝宝请假");
		Paint paint = tvTitle.getPaint();
		paint.setFakeBoldText(true);
		name = (TextView) findViewById(R.id.name);
		beginDate = (TextView) findViewById(R.id.beginDate);
		endDate = (TextView) findViewById(R.id.endDate);
		leaveDays = (EditText) findViewById(R.id.leaveDays);
		reason = (EditText) findViewById(R.id.reason);
		leaveBtn = (Button) findViewById(R.id.leaveBtn);
		layStartDate = (LinearLayout) findViewById(R.id.layStartDate);
		layEndDate = (LinearLayout) findViewById(R.id.layEndDate);


		//获取传递的信息
		Intent intent = getIntent();
		String mName = intent.getStringExtra("child_name");
		currentChild = intent.getStringExtra("child_id");
		// Missing extras leave the name and id null and the position at -1.
		position = intent.getIntExtra("position", -1);
		
		name.setText(mName);
		// Unpadded month and two-digit day, the same shape the date pickers write.
		SimpleDateFormat format=new SimpleDateFormat("yyyy年M月dd日");
		String date=format.format(System.currentTimeMillis());

		beginDate.setText(date);
		endDate.setText(date);
		
		String STRHOURGOHOME = "";
		int HOURGOHOME = -1;
		// Only the first two characters of each time string are read as the hour; any failure is
		// swallowed and the defaults below apply.
		try {
			STRHOURGOHOME = baseApplication.getArriveTime()
					.substring(0, 2);
			HOURGOHOME = Integer.parseInt(baseApplication.getLeaveTime()
					.substring(0, 2));
		} catch (Exception e) {
		 
			e.printStackTrace();
		}
		 
		// 设置上班时间
		tvStartTimes.setText("AM "
				+ (STRHOURGOHOME.equals("") ? "00:00"
						: (STRHOURGOHOME + ":00")));
		 
		// 设置下班时间
		String strHalfDay = "PM ";
		// Turns the pick-up hour into a 12-hour label: 17 becomes 5 and "PM 05:00", 9 gives "AM
		// 09:00". A parse failure keeps -1, so the label reads "PM 00:00".
		if (HOURGOHOME >= 12) {
			HOURGOHOME = HOURGOHOME - 12;
		} else if (HOURGOHOME != -1) {
			strHalfDay = "AM ";
		}
		// Also runs for -1, but that padded text is never shown.
		if (HOURGOHOME < 10) {
			STRHOURGOHOME = "0" + HOURGOHOME;
		} else {
			STRHOURGOHOME = HOURGOHOME + "";
		}
		tvEndTimes.setText(strHalfDay
				+ (HOURGOHOME == -1 ? "00:00" : (STRHOURGOHOME + ":00")));
		
		
		leaveDays.setText("1");
		// Calendar.MONTH is zero-based, hence the +1; start and end begin as the same day,
		// matching the default of one day.
		beginDateStr = Calendar.getInstance().get(Calendar.YEAR)+"-"+(Calendar.getInstance().get(Calendar.MONTH)+1)+"-"+Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
		endDateStr = beginDateStr;
	}

	/**
	 * Returns "" when the field numbered by type passes, otherwise the message to show; a type
	 * outside 1 to 5 also returns "".
	 */
	public String checkData(int type){
		String msg = "";
		switch (type) {
		case 1:
			if(StringUtils.isEmpty(name.getText().toString())){
				msg="用户名不许为空！";
			}else if(!name.getText().toString().matches("[^`~\\-\\_\\!\\\\@#$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？]+")){
				msg="非法字符！";
			}
			break;
		case 2:
			if(StringUtils.isEmpty(beginDate.getText().toString())){
				msg="开始日期不许为空！";
			}
			break;
		case 3:
			if(StringUtils.isEmpty(endDate.getText().toString())){
				msg="结束日期不许为空！";
			}
			break;
		case 4:
			if(StringUtils.isEmpty(leaveDays.getText().toString())){
				msg="请假天数不许为空！";
			}else if(Integer.parseInt(leaveDays.getText().toString())<=0){
				msg = "请假时间段不正确，请重新确认";
			}
			break;
		case 5:
			if(StringUtils.isEmpty(reason.getText().toString())){
				msg="请假原因不许为空！";
			}
			
			break;
		}
		
		return msg;
	}
	
	/**
	 * Returns -1 when either date label is empty; otherwise an inclusive day count taken from the
	 * date strings.
	 */
	public long countLeaveDays(){
		long days=-1;
		if(!StringUtils.isEmpty(beginDate.getText().toString())&&!StringUtils.isEmpty(endDate.getText().toString())){
			long begin=java.sql.Date.valueOf(beginDateStr).getTime();
			long end=java.sql.Date.valueOf(endDateStr).getTime();
			// The integer division drops any part day before 1.5 is added, and the cast drops the
			// fraction, so the result is the quotient plus 1. Example: start on the 5th and end on
			// the 7th gives 2, then 3.5, then 3; the same day gives 1.
			days=(long)((end-begin)/(24*60*60*1000)+0.5+1);
		}
		return days;
	}
	@Override
	protected void initEvents() {
		// 开始选择日期
		layStartDate.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				// A new picker and listener per tap, so mFired starts false each time the window
				// opens.
				datepicker = new DateWindow(ChildLeaveActivity.this,
						new IPickDate() {
							boolean mFired =false;//只处理第一次选择回调
							@Override
							public void onPickDate(int year, int month, int day) {
								if(!mFired){
									// Only the day is zero-padded; the month stays unpadded, like
									// the initial label.
									if(day<10){
										beginDate.setText(year + "年" + month+"月0"+day+"日");
										endDate.setText(year + "年" + month+"月0"+day+"日");
									}else{
										beginDate.setText(year + "年" + month+"月"+day+"日");
										endDate.setText(year + "年" + month+"月"+day+"日");
									}
									 
									// Picking a start also resets the end to that day, so the
									// count computed next is 1.
									beginDateStr = year+"-"+month+"-"+day;
									endDateStr = year+"-"+month+"-"+day;
									mFired = true;
								
									long leaveDayL = countLeaveDays();
									
									if(leaveDayL>0){
										
										leaveDays.setText("" + leaveDayL);
									}else{
										// A count that is not positive blanks the field, which
										// then fails check 4 on submit.
										leaveDays.setText("");
										
									}
								}
								
							
								
							}

							@Override
							public void onCancelPickDate() {

							}
						});

				// The picker is centred over the view with id leave.
				datepicker.showAtLocation((View) ChildLeaveActivity.this
						.findViewById(R.id.leave), Gravity.CENTER, 0, 0);
			}
		});
		// 结束选择日期
		layEndDate.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				
				datepicker = new DateWindow(ChildLeaveActivity.this,
						new IPickDate() {
							boolean mFired =false;//只处理第一次选择回调
							@Override
							public void onPickDate(int year, int month, int day) {
								if(!mFired){
									if(day<10){
										endDate.setText(year + "年" + month+"月0"+day+"日");
									}else{
										endDate.setText(year + "年" + month+"月"+day+"日");
									}
									
									// Only the end changes; if it now falls before the start, the
									// count is not positive and the field keeps its old value.
									endDateStr = year+"-"+month+"-"+day;
									mFired = true;
								
									long leaveDayL = countLeaveDays();
									
									if(leaveDayL>0){
										
										leaveDays.setText("" + leaveDayL);
										
									}
								}
								
							}

							@Override
							public void onCancelPickDate() {

							}
						});

				datepicker.showAtLocation((View) ChildLeaveActivity.this
						.findViewById(R.id.leave), Gravity.CENTER, 0, 0);
			}
		});
		//提交请假的点击事件
		leaveBtn.setOnClickListener(new OnClickListener() {

			@SuppressLint("SimpleDateFormat")
			@Override
			public void onClick(View v) {

				// Checks run in order 1 to 5, and only the first failing message is shown.
				if(!checkData(1).equals("")){
					CommonTools.showLongToast(ChildLeaveActivity.this, checkData(1));
				}else if(!checkData(2).equals("")){
					CommonTools.showLongToast(ChildLeaveActivity.this, checkData(2));
				}else if(!checkData(3).equals("")){
					CommonTools.showLongToast(ChildLeaveActivity.this, checkData(3));
				}else if(!checkData(4).equals("")){
					CommonTools.showLongToast(ChildLeaveActivity.this, checkData(4));
				}else if(!checkData(5).equals("")){
					CommonTools.showLongToast(ChildLeaveActivity.this, checkData(5));
				}else{
					
					SimpleDateFormat spd=new SimpleDateFormat("yyyy-MM-dd");
					Map<String,Object> pars = new HashMap<String, Object>();
					pars.put("child_id", currentChild);
					

					String str01 = "";
					String str02 = "";
					
			
					// Turns the label back into 24-hour "HH:MM": "PM 05:00" gives 5 + 12 = 17 and
					// "17:00", while "AM 08:00" gives "08:00". The label needs a two-letter
					// prefix, a space, two hour digits, a colon and two minute digits.
					if(tvStartTimes.getText().toString().substring(0,2).equals("PM")){
						int second = Integer.parseInt(tvStartTimes.getText().toString().substring(3,5)) + 12;
						str01 = second + ":" + tvStartTimes.getText().toString().substring(6,8);
					}else{
						str01 = tvStartTimes.getText().toString().substring(3,8);
					}
					
					if(tvEndTimes.getText().toString().substring(0,2).equals("PM")){
						int second01 = Integer.parseInt(tvEndTimes.getText().toString().substring(3,5)) + 12;
						str02 = second01 + ":" + tvEndTimes.getText().toString().substring(6,8);
					}else{
						str02 = tvEndTimes.getText().toString().substring(3,8);
					}
					
					// Sent as "yyyy-MM-dd HH:mm:00"; reformatting through spd zero-pads the month
					// and day of the hyphenated strings.
					pars.put("bgdate", spd.format(java.sql.Date.valueOf(beginDateStr)).toString()+" "+str01+":00");
					pars.put("enddate", spd.format(java.sql.Date.valueOf(endDateStr)).toString()+" "+str02+":00");

					
					SimpleDateFormat dateFormat03 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					java.util.Date BeginTime = null;
					java.util.Date EndTime = null;
					try {
						// The same strings are parsed again to compare them; an end equal to or
						// before the start stops the submit before any task runs.
						BeginTime = dateFormat03.parse(spd.format(java.sql.Date.valueOf(beginDateStr)).toString()+" "+str01+":00");
						EndTime = dateFormat03.parse(spd.format(java.sql.Date.valueOf(endDateStr)).toString()+" "+str02+":00");
						if(BeginTime.getTime()>=EndTime.getTime()){
							CommonTools.showShortToast(ChildLeaveActivity.this, "请假开始时间不能超过结束时间");	
							return;
						}
					} catch (ParseException e) {
						e.printStackTrace();
						CommonTools.showShortToast(ChildLeaveActivity.this, "抱歉，请假失败！");	
						return;
					}
                    
					
					
					// The day count goes out as typed and is not recomputed from the dates.
					pars.put("daynum", leaveDays.getText().toString());
					pars.put("cause", reason.getText().toString());
					
					// pars arrives in doInBackground as params[0].
					putAsyncTask(new AsyncTask<Map<String, Object>, Integer, Boolean>() {

						@Override
						protected Boolean doInBackground(Map<String, Object>... params) {

							try {
								if(params==null||params.length==0){

									return false;
								}

								// Copies the five fields into a BindItem; any exception while
								// saving yields false, and onPostExecute shows the failure toast.
								BindItem objWs = new BindItem();
								objWs.put("child_id", params[0].get("child_id"));
								objWs.put("bgdate", params[0].get("bgdate"));
								objWs.put("enddate", params[0].get("enddate"));
								objWs.put("daynum", params[0].get("daynum"));
								objWs.put("cause", params[0].get("cause"));
								

								Webservice.SaveData("childleave", objWs);
								return true;
							} catch (Exception e) {
								return false;
							}

						}


						@Override
						protected void onPostExecute(Boolean result) {
							// Closes the dialog that onPreExecute opened, on success and on
							// failure alike.
							dismissLoadingDialog();
							super.onPostExecute(result);

							if(result){
								CommonTools.showLongToast(ChildLeaveActivity.this, "请假申请已提交");
								
								//清空申请
								name.setText("");
								beginDate.setText("");
								endDate.setText("");
								leaveDays.setText("");
								reason.setText("");
								
								// Returns the caller's position in the same intent that started
								// this screen.
								Intent intent = getIntent();
								intent.putExtra("position", position);
								setResult(RESULT_OK, intent);
						
								finish();
							}else{
								CommonTools.showLongToast(ChildLeaveActivity.this, "请假失败了");
							}

						}


						@Override
						protected void onPreExecute() {

							showLoadingDialog(null);
							super.onPreExecute();
						}
						
					}, pars);
					
				}
				
				
			}
			
			
		});

		// One listener serves both time rows: it tells them apart by reference and passes the code
		// that mHandler uses to pick the label.
		OnClickListener Listenter = new OnClickListener() {

			@Override
			public void onClick(View view) {
				
				MessageDialog timeDialog = new MessageDialog();
				// 早班接送时间
				if (view == layStartTimes) {
					
					timeDialog.infoDialog(ChildLeaveActivity.this, mHandler, 1);
				}
				if (view == layEndTimes) {
					timeDialog.infoDialog(ChildLeaveActivity.this, mHandler, 2);
				}
				
			}
		};
		layStartTimes.setOnClickListener(Listenter);
		layEndTimes.setOnClickListener(Listenter);
	}

}
