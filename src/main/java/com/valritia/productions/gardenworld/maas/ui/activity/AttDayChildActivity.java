/*
 * Shows a class's attendance counts for one selected day, with the previous and next day beside
 * it, and opens a per-slot detail screen from those counts. initEvents makes today the selected
 * day and calls request. The date picker, the refresh button and turnleft/turnright change the
 * three date strings and call request again. request runs the web call on a background task and
 * stores the response map in returnData, then posts arg1 = 1 to mHandler. mHandler fills the count
 * labels and sets the click listeners on the main thread.
 */
package com.valritia.productions.gardenworld.maas.ui.activity;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maas.R;
import com.valritia.productions.gardenworld.maas.common.Webservice;
import com.valritia.productions.gardenworld.maas.common.io.GenericIoDataType;
import com.valritia.productions.gardenworld.maas.common.io.WebserviceResponse;
import com.valritia.productions.gardenworld.maas.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maas.utils.CommonTools;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * 每日考勤管理页面
 *
 */
public class AttDayChildActivity extends BaseActivity {

    private TextView tvTitle;
    private Button btnOk;

    private LinearLayout layma;
    private LinearLayout layml;
    private LinearLayout layaa;
    private LinearLayout layal;
    private TextView tvma;
    private TextView tvml;
    private TextView tvaa;
    private TextView tval;
    /**
     * Labels for the previous, selected and next day; the selected one shows the full format1
     * text, the other two show only month and day.
     */
    private TextView tvyd;
    private TextView tvtd;
    private TextView tvtod;
    private RelativeLayout rlayCenter;

    /**
     * Previous, selected and next day as format1 strings; only currentTd is sent to the server and
     * passed to the detail screen, the other two only feed the side labels.
     */
    private String currentYd;
    private String currentTd;
    private String currentTod;

    /**
     * format1 yields a four-digit year, 年, a two-digit month, 月 and a two-digit day, so
     * substring(5) drops the year and 年; format2 is the yyyy-MM-dd form the server receives. Both
     * are created in initEvents, and the date handlers below depend on them.
     */
    private SimpleDateFormat format1, format2;
    /**
     * Shared scratch calendar; every use resets it with setTime before add, so an earlier step
     * never carries into the next one.
     */
    private Calendar c;

    /**
     * Written by doInBackground on the worker thread and read by mHandler on the main thread; it
     * is assigned only on success, and a failed request shows a toast instead of posting to the
     * handler.
     */
    private Object returnData = null;

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // request only ever posts arg1 = 1; any other value does nothing.
            switch (msg.arg1) {
                // 加载数据
                case 1:
                    if (returnData == null) {
                        CommonTools.showShortToast(AttDayChildActivity.this, "请求失败");
                    } else {
                        Map<String, Object> formatData = (Map<String, Object>) returnData;
                        // The call can succeed while the returned map itself reports an exception;
                        // then only its errormsg is shown and no label changes.
                        if (formatData.get("datatype").equals(GenericIoDataType.EXCEPTION.toString())) {
                            CommonTools.showShortToast(AttDayChildActivity.this,
                                    formatData.get("errormsg") + "");
                            return;
                        }

                        // Counts are shown as count/total, e.g. key "3" = 12 with total = 30 puts
                        // "12/30" on tvaa; a missing total or key shows as 0. The values must be
                        // Integers, or the int cast throws ClassCastException.
                        int total = 0;
                        if (formatData.containsKey("total")) {
                            total = (int) formatData.get("total");
                        }

                        // attmode "1" means four slots, with keys "1" to "4" feeding tvma, tvml,
                        // tvaa and tval; any other mode, including no attmode at all, takes the
                        // two-slot branch below.
                        if (formatData.containsKey("attmode") && formatData.get("attmode").equals("1")) { // 考勤模式为1
                            tvma.setText(((formatData.containsKey("1") ? (int) formatData.get("1") : 0)) + "/" + total);
                            tvml.setText(((formatData.containsKey("2") ? (int) formatData.get("2") : 0)) + "/" + total);
                            tvaa.setText(((formatData.containsKey("3") ? (int) formatData.get("3") : 0)) + "/" + total);
                            tval.setText(((formatData.containsKey("4") ? (int) formatData.get("4") : 0)) + "/" + total);

                            // 设置点击事件
                            layma.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View arg0) {
                                    Intent intent = new Intent(AttDayChildActivity.this, AttendanceDailyActivity.class);
                                    intent.putExtra("title", "早起点名");
                                    intent.putExtra("timeslot", 1);
                                    intent.putExtra("date", currentTd.replace("年", "-").replace("月", "-"));

                                    AttDayChildActivity.this.startActivity(intent);
                                }
                            });

                            // 设置点击事件
                            layml.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View arg0) {
                                    Intent intent = new Intent(AttDayChildActivity.this, AttendanceDailyActivity.class);
                                    intent.putExtra("title", "上午放学");
                                    intent.putExtra("timeslot", 2);
                                    intent.putExtra("date", currentTd.replace("年", "-").replace("月", "-"));

                                    AttDayChildActivity.this.startActivity(intent);
                                }
                            });

                            // 设置点击事件
                            layaa.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View arg0) {
                                    Intent intent = new Intent(AttDayChildActivity.this, AttendanceDailyActivity.class);
                                    intent.putExtra("title", "下午点名");
                                    intent.putExtra("timeslot", 3);
                                    intent.putExtra("date", currentTd.replace("年", "-").replace("月", "-"));

                                    AttDayChildActivity.this.startActivity(intent);
                                }
                            });

                            // 设置点击事件
                            layal.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View arg0) {
                                    Intent intent = new Intent(AttDayChildActivity.this, AttendanceDailyActivity.class);
                                    intent.putExtra("title", "下午放学");
                                    intent.putExtra("timeslot", 4);
                                    intent.putExtra("date", currentTd.replace("年", "-").replace("月", "-"));

                                    AttDayChildActivity.this.startActivity(intent);
                                }
                            });

                        } else {
                            // Two-slot mode greys out the two middle panels, puts key "1" on tvma
                            // and key "2" on tval, and opens tval's detail screen with timeslot 2.
                            // Here the listeners sit on the text views, not on the layouts.
                            layml.setBackgroundColor(getResources().getColor(R.color.gray));
                            layaa.setBackgroundColor(getResources().getColor(R.color.gray));

                            tvma.setText(((formatData.containsKey("1") ? (int) formatData.get("1") : 0)) + "/" + total);
                            // 设置点击事件
                            tvma.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View arg0) {
                                    Intent intent = new Intent(AttDayChildActivity.this, AttendanceDailyActivity.class);
                                    intent.putExtra("title", "早起点名");
                                    intent.putExtra("timeslot", 1);
                                    intent.putExtra("date", currentTd.replace("年", "-").replace("月", "-"));

                                    AttDayChildActivity.this.startActivity(intent);
                                }
                            });


                            tval.setText(((formatData.containsKey("2") ? (int) formatData.get("2") : 0)) + "/" + total);
                            // 设置点击事件
                            tval.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View arg0) {
                                    Intent intent = new Intent(AttDayChildActivity.this, AttendanceDailyActivity.class);
                                    intent.putExtra("title", "下午放学");
                                    intent.putExtra("timeslot", 2);
                                    intent.putExtra("date", currentTd.replace("年", "-").replace("月", "-"));

                                    AttDayChildActivity.this.startActivity(intent);
                                }
                            });

                        }
                    }

                    break;
            }

        }
    };

    public AttDayChildActivity() {
        super(R.layout.activity_attdaychild);
    }

    @Override
    protected void initViews() {
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        layma = (LinearLayout) findViewById(R.id.layma);
        layml = (LinearLayout) findViewById(R.id.layml);
        layaa = (LinearLayout) findViewById(R.id.layaa);
        layal = (LinearLayout) findViewById(R.id.layal);
        tvma = (TextView) findViewById(R.id.tvma);
        tvml = (TextView) findViewById(R.id.tvml);
        tvaa = (TextView) findViewById(R.id.tvaa);
        tval = (TextView) findViewById(R.id.tval);
        tvyd = (TextView) findViewById(R.id.tvyd);
        tvtd = (TextView) findViewById(R.id.tvtd);
        tvtod = (TextView) findViewById(R.id.tvtod);
        rlayCenter = (RelativeLayout) findViewById(R.id.rlayCenter);
        // The picker always opens on today's date, not on the currently selected day.
        rlayCenter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar cal = Calendar.getInstance();
                DatePickerDialog dpd = new DatePickerDialog(AttDayChildActivity.this,
                        new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                                try {
                                    currentTd = format1.format(format1.parse(year + "年" + (month + 1) + "月" + day + "日"));
                                    tvtd.setText(currentTd);

                                    c.setTime(format1.parse(year + "年" + (month + 1) + "月" + day + "日"));
                                    c.add(Calendar.DAY_OF_MONTH, -1);
                                    currentYd = format1.format(c.getTime());
                                    // Side labels keep only the MM月dd part.
                                    tvyd.setText(currentYd.substring(5, currentYd.length()));

                                    c.setTime(format1.parse(year + "年" + (month + 1) + "月" + day + "日"));
                                    c.add(Calendar.DAY_OF_MONTH, 1);
                                    currentTod = format1.format(c.getTime());
                                    tvtod.setText(currentTod.substring(5, currentYd.length()));

                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }

                                // Reparses the same text, so this fails exactly when the block
                                // above does, and then no request is sent.
                                try {
                                    request(format2.format(format1.parse(year + "年" + (month + 1) + "月" + day + "日")));
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }
                            }
                        }, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),
                        cal.get(Calendar.DAY_OF_MONTH));
                dpd.show();
            }
        });

        btnOk = (Button) findViewById(R.id.btnOk);
        btnOk.setText("刷新");

        tvTitle.setText("每日考勤管理");
        tvTitle.getPaint().setFakeBoldText(true);

        // Refresh reloads the selected day; the replace chain turns yyyy年MM月dd into the same
        // yyyy-MM-dd text format2 would give.
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                request(currentTd.replace("年", "-").replace("月", "-"));
            }
        });

    }

    /**
     * Creates the formats and the calendar, shows and requests today, then fills the previous and
     * next day labels. The request result comes back later through mHandler, which touches only
     * the count views.
     */
    @Override
    protected void initEvents() {

        c = Calendar.getInstance();
        format1 = new SimpleDateFormat("yyyy年MM月dd");
        format2 = new SimpleDateFormat("yyyy-MM-dd");

        Date date = c.getTime();
        currentTd = format1.format(date);
        tvtd.setText(currentTd);

        request(format2.format(date));

        c.setTime(new Date());
        c.add(Calendar.DAY_OF_MONTH, -1);
        currentYd = format1.format(c.getTime());
        tvyd.setText(currentYd.substring(5, currentYd.length()));

        c.setTime(new Date());
        c.add(Calendar.DAY_OF_MONTH, 1);
        currentTod = format1.format(c.getTime());
        tvtod.setText(currentTod.substring(5, currentYd.length()));
    }

    /**
     * turnleft and turnright each move the whole three-day window by one day; the View argument is
     * unused.
     */
    public void turnleft(View view) {
        getLastDay();
    }

    public void turnright(View view) {
        getNextDay();
    }

    /**
     * Parses each of the three date strings, steps c back one day and formats it again. Each date
     * is handled on its own, so a parse failure is printed and leaves only that date unchanged.
     */
    public void getLastDay() {
        try {
            Date data = format1.parse(currentYd);
            c.setTime(data);
            c.add(Calendar.DAY_OF_MONTH, -1);
            tvyd.setText(format1.format(c.getTime()).substring(5, format1.format(c.getTime()).length()));
            currentYd = format1.format(c.getTime());
        } catch (ParseException e) {
            e.printStackTrace();
        }

        try {
            Date data = format1.parse(currentTd);
            c.setTime(data);
            c.add(Calendar.DAY_OF_MONTH, -1);
            tvtd.setText(format1.format(c.getTime()));
            currentTd = format1.format(c.getTime());

            // Only the selected day is fetched; the neighbouring days stay labels only.
            request(format2.format(c.getTime()));
        } catch (ParseException e) {
            e.printStackTrace();
        }


        try {
            Date data = format1.parse(currentTod);
            c.setTime(data);
            c.add(Calendar.DAY_OF_MONTH, -1);
            tvtod.setText(format1.format(c.getTime()).substring(5, format1.format(c.getTime()).length()));
            currentTod = format1.format(c.getTime());
        } catch (ParseException e) {
            e.printStackTrace();
        }


    }

    /**
     * Same as getLastDay but one day forward; the selected day is fetched at its new date.
     */
    public void getNextDay() {
        try {
            Date data = format1.parse(currentYd);
            c.setTime(data);
            c.add(Calendar.DAY_OF_MONTH, 1);
            tvyd.setText(format1.format(c.getTime()).substring(5, format1.format(c.getTime()).length()));
            currentYd = format1.format(c.getTime());
        } catch (ParseException e) {
            e.printStackTrace();
        }

        try {
            Date data = format1.parse(currentTd);
            c.setTime(data);
            c.add(Calendar.DAY_OF_MONTH, 1);
            tvtd.setText(format1.format(c.getTime()));
            currentTd = format1.format(c.getTime());

            request(format2.format(c.getTime()));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        try {
            Date data = format1.parse(currentTod);
            c.setTime(data);
            c.add(Calendar.DAY_OF_MONTH, 1);
            tvtod.setText(format1.format(c.getTime()).substring(5, format1.format(c.getTime()).length()));
            currentTod = format1.format(c.getTime());
        } catch (ParseException e) {
            e.printStackTrace();
        }


    }

    /**
     * Every caller passes date as yyyy-MM-dd. The loading dialog shows first and onPostExecute
     * dismisses it. paraMap is empty, because doInBackground builds its own parameters from the
     * captured date.
     */
    public void request(final String date) {
        showLoadingDialog();

        Map<String, Object> paraMap = new HashMap<String, Object>();
        putAsyncTask(new AsyncTask<Map<String, Object>, Integer, Boolean>() {
            @Override
            protected Boolean doInBackground(Map<String, Object>... params) {
                // Parameters are type 0, the class id from the application's current grade class,
                // and the date.
                HashMap<String, Object> params_ = new HashMap<String, Object>();
                params_.put("type", 0);
                params_.put("gcid", baseApplication.getGradeClass().getGcId());
                params_.put("date", date);

                try {
                    WebserviceResponse result = Webservice.request("168", params_);

                    // An EXCEPTION response or any thrown exception returns false before
                    // returnData is written.
                    if (result.getDataType() == GenericIoDataType.EXCEPTION) {
                        return false;
                    }

                    returnData = result.getConcreteDataObject();

                } catch (Exception ex) {
                    return false;
                }
                return true;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);
                // Runs on the main thread; it closes the dialog for both outcomes and posts to
                // mHandler only on success, so the handler always reads a fresh returnData.
                dismissLoadingDialog();

                if (result) {
                    Message msg = new Message();
                    msg.arg1 = 1;
                    mHandler.sendMessage(msg);
                } else {
                    CommonTools.showShortToast(AttDayChildActivity.this, "请求失败");
                }
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }
        }, paraMap);
    }

    public void onBackBtn(View v) {
        finish();
    }
}
