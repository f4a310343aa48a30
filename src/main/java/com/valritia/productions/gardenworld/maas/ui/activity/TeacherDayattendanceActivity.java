/*
 * Shows attendance records for one selected day, with labels for the day before and the day after.
 * The three dates are kept both as formatted strings and in TextViews: initdata seeds them from
 * the current time, the date picker on the centre area rebuilds them around a chosen day, and
 * turnleft/turnright shift all three by one day. Whenever the middle date changes, getDate posts
 * it to the EMPDAY endpoint, and the returned list replaces the adapter's rows, each showing a
 * date and an image loaded with Picasso. The single Calendar field c is reused as scratch space,
 * so each computation sets its time before adding days.
 */
package com.valritia.productions.gardenworld.maas.ui.activity;

import android.app.DatePickerDialog;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.valritia.productions.gardenworld.maas.BaseApplication;
import com.valritia.productions.gardenworld.maas.R;
import com.valritia.productions.gardenworld.maas.common.GenericResponseHandler;
import com.valritia.productions.gardenworld.maas.common.HttpClientUtil;
import com.valritia.productions.gardenworld.maas.common.LoadDatahandler;
import com.valritia.productions.gardenworld.maas.common.io.PssGenericResponse;
import com.valritia.productions.gardenworld.maas.config.PssUrlConstants;
import com.valritia.productions.gardenworld.maas.entity.TeacherDayattendanceInfo;
import com.valritia.productions.gardenworld.maas.ui.adapter.CommonAdapter;
import com.valritia.productions.gardenworld.maas.ui.adapter.ViewHolder;
import com.valritia.productions.gardenworld.maas.ui.base.BaseActivity;
import com.loopj.android.http.RequestParams;
import com.squareup.picasso.Picasso;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class TeacherDayattendanceActivity extends BaseActivity {
    public void onBackBtn(View view) {
        finish();
    }

    private ListView listview;
    private List<TeacherDayattendanceInfo> datas;
    private CommonAdapter<TeacherDayattendanceInfo> adapter;
    /**
     * Created at the current moment in initViews and read as-is once by initdata; after that,
     * every use sets its time first, so its value between calls only reflects the last
     * computation.
     */
    private Calendar c;
    /**
     * The pattern yyyy年MM月dd gives a fixed-width string, so substring(5) drops the four-digit year
     * and the 年 character and leaves MM月dd for the side labels.
     */
    private SimpleDateFormat format1;
    private TextView tvyd;
    private TextView tvtd;
    private TextView tvtod;
    private RelativeLayout rlayCenter;
    private TextView tvTitle;
    /**
     * Full formatted dates, with the year, for the day before, the selected day and the day after.
     * The side TextViews show them without the year, but these fields keep it so format1 can parse
     * them back.
     */
    private String currentYd;
    private String currentTd;
    private String currentTod;

    public TeacherDayattendanceActivity() {
        super(R.layout.activity_teacherdaydance);
    }

    @Override
    protected void initViews() {
        listview = (ListView) findViewById(R.id.listview);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        c = Calendar.getInstance();
        format1 = new SimpleDateFormat("yyyy年MM月dd");
        tvyd = (TextView) findViewById(R.id.tvyd);
        tvtd = (TextView) findViewById(R.id.tvtd);
        tvtod = (TextView) findViewById(R.id.tvtod);
        rlayCenter = (RelativeLayout) findViewById(R.id.rlayCenter);
        rlayCenter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar cal = Calendar.getInstance();
                new DatePickerDialog(TeacherDayattendanceActivity.this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        try {
                            // DatePicker months are zero-based, hence the +1. Parsing and then
                            // re-formatting pads month and day to two digits, so month index 2 and
                            // day 5 become 03 and 05. The trailing 日 is past the end of the
                            // pattern and parse leaves it unread.
                            currentTd = format1.format(format1.parse(year + "年" + (monthOfYear + 1) + "月" + dayOfMonth + "日"));
                            tvtd.setText(currentTd);
                            // The request for the picked day goes out before the neighbours are
                            // recomputed; it is asynchronous, so this order only affects when it
                            // is sent.
                            getDate(currentTd);
                            // c is reset from the picked date before each shift, so both the -1
                            // and the +1 steps are relative to the chosen day rather than to each
                            // other.
                            c.setTime(format1.parse(year + "年" + (monthOfYear + 1) + "月" + dayOfMonth + "日"));
                            c.add(Calendar.DAY_OF_MONTH, -1);
                            currentYd = format1.format(c.getTime());
                            tvyd.setText(currentYd.substring(5, currentYd.length()));
                            c.setTime(format1.parse(year + "年" + (monthOfYear + 1) + "月" + dayOfMonth + "日"));
                            c.add(Calendar.DAY_OF_MONTH, 1);
                            currentTod = format1.format(c.getTime());
                            tvtod.setText(currentTod.substring(5, currentYd.length()));
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }
                }, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH)).show();
            }
        });
        tvTitle.setText("日常考勤");
        datas = new ArrayList<>();
        // Each row shows the record's date text and an image whose URL is DOWNLOAD_IMG followed by
        // the record's img value; white is shown while loading and if the load fails.
        adapter = new CommonAdapter<TeacherDayattendanceInfo>(this, datas, R.layout.item_teacherdayattendance) {
            @Override
            public void convert(ViewHolder holder, TeacherDayattendanceInfo t) {
                holder.setText(R.id.tv_record, t.getDate());
                ImageView imageview = (ImageView) holder.getView(R.id.record_image);
                Picasso.with(context).load(PssUrlConstants.DOWNLOAD_IMG + t.getImg()).placeholder(R.color.white).error(R.color.white).into(imageview);
            }
        };
        listview.setAdapter(adapter);
        // Runs after the adapter exists, because the response to the request sent from initdata
        // writes into it.
        initdata();
    }

    /**
     * Seeds the three dates. The middle one comes from c as set in initViews, the moment the
     * screen was built. The neighbours are computed from a fresh new Date(), which overwrites c's
     * earlier value.
     */
    public void initdata() {
        Date date = c.getTime();
        currentTd = format1.format(date);
        tvtd.setText(currentTd);
        getDate(currentTd);
        c.setTime(new Date());
        c.add(Calendar.DAY_OF_MONTH, -1);
        currentYd = format1.format(c.getTime());
        tvyd.setText(currentYd.substring(5, currentYd.length()));
        c.setTime(new Date());
        c.add(Calendar.DAY_OF_MONTH, 1);//向后移动一天
        currentTod = format1.format(c.getTime());
        tvtod.setText(currentTod.substring(5, currentYd.length()));
    }

    @Override
    protected void initEvents() {

    }

    /**
     * Click callbacks that take a View; the view argument is not used.
     */
    public void turnleft(View view) {
        getLastDay();
    }

    public void turnright(View view) {
        getNextDay();
    }

    /**
     * Moves every date one day back. Each date is parsed from its own stored string in a separate
     * try, so one unparsable string does not stop the others. The request for the new middle date
     * is sent after that date is updated and before the next-day label changes.
     */
    public void getLastDay() {
        try {
            Date data = format1.parse(currentYd);
            c.setTime(data);
            c.add(Calendar.DAY_OF_MONTH, -1);
            // The label gets only the MM月dd part; the field keeps the full string for the next
            // parse.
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
        } catch (ParseException e) {
            e.printStackTrace();
        }
        getDate(currentTd);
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
     * Mirror of getLastDay with +1 days. Calendar.add rolls across month and year ends, so the
     * last day of a month moves to day 01 of the next.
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
        } catch (ParseException e) {
            e.printStackTrace();
        }
        getDate(currentTd);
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
     * Posts the session id, ouid and the given formatted date to EMPDAY. On success the response's
     * data content is parsed as a JSON array of TeacherDayattendanceInfo, stored in datas and
     * handed to the adapter. On failure nothing happens, and the list keeps the previous day's
     * rows.
     */
    public void getDate(String date) {
        RequestParams params = new RequestParams();
        params.add("s_id", BaseApplication.getSessionId());
        params.add("ouid", BaseApplication.getOuId());
        params.add("date", date);
        GenericResponseHandler responseHandler = new GenericResponseHandler(this, new LoadDatahandler() {
            @Override
            public void onSuccess(PssGenericResponse data) {
                datas = JSONArray.parseArray(data.getDataContent(), TeacherDayattendanceInfo.class);
                adapter.initDatas(datas);
            }

            @Override
            public void onFailure(String error, String message) {

            }
        }, true);
        HttpClientUtil.asyncPost(PssUrlConstants.EMPDAY, params, responseHandler);
    }

}
