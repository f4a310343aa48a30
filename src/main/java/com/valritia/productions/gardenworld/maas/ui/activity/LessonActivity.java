/*
 * Shows and edits one grade class's course plan for a single day, split into a morning list (tag
 * 0) and an afternoon list (tag 1) held by a LessonAdapter inside a draggable list. A three-day
 * strip picks the day: every change goes through updateTitle, which recomputes currentYd,
 * currentTd and currentTod, and then through getLessons, which reloads both lists from
 * DocCourseplan. The adapter and the list report edits back through mHandler, which sets hasnew
 * and turns the bottom button from add into save; a save or a reload turns it back. Adding opens
 * LessonSelectActivity, and an OK result from it triggers a reload and a reminder post.
 */
package com.valritia.productions.gardenworld.maas.ui.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maas.AppManager;
import com.valritia.productions.gardenworld.maas.BaseApplication;
import com.valritia.productions.gardenworld.maas.Datepicker.DateWindow;
import com.valritia.productions.gardenworld.maas.Datepicker.IPickDate;
import com.valritia.productions.gardenworld.maas.R;
import com.valritia.productions.gardenworld.maas.common.BindItem;
import com.valritia.productions.gardenworld.maas.common.BindList;
import com.valritia.productions.gardenworld.maas.common.GenericResponseHandler;
import com.valritia.productions.gardenworld.maas.common.HttpClientUtil;
import com.valritia.productions.gardenworld.maas.common.LoadDatahandler;
import com.valritia.productions.gardenworld.maas.common.MessageDialog;
import com.valritia.productions.gardenworld.maas.common.SqlConds;
import com.valritia.productions.gardenworld.maas.common.SqlSorts;
import com.valritia.productions.gardenworld.maas.common.Webservice;
import com.valritia.productions.gardenworld.maas.common.io.PssGenericResponse;
import com.valritia.productions.gardenworld.maas.config.PssUrlConstants;
import com.valritia.productions.gardenworld.maas.ui.adapter.LessonAdapter;
import com.valritia.productions.gardenworld.maas.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maas.ui.view.DraggableListView;
import com.valritia.productions.gardenworld.maas.utils.CommonTools;
import com.loopj.android.http.RequestParams;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * 排课界面
 */
@SuppressLint("SimpleDateFormat")
public class LessonActivity extends BaseActivity {

    // 日历传值
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Display format used for currentTd and the three day labels, while dateFormat (yyyy-MM-dd) is
     * what goes to the server and to other screens; conversions between the two always parse with
     * one and format with the other.
     */
    private SimpleDateFormat sdf_year_mouth_day = new SimpleDateFormat("yyyy年MM月dd");
    /**
     * Shared scratch calendar: updateTitle and the picker callback each call setTime before
     * stepping it, so its earlier value never matters.
     */
    Calendar calendar = Calendar.getInstance();
    private Date currentDate;
    private String currentDatestr;
    /**
     * currentTd is the selected day in display format; it supplies the date sent to
     * LessonSelectActivity and the day reloaded when that screen returns.
     */
    private String currentTd;//当天
    private String currentYd;//上一天
    private String currentTod;//下一天
    private DateWindow datepicker;
    private TextView tvYd;
    private TextView tvTd;
    private TextView tvTod;
    private LinearLayout layRight;
    private RelativeLayout rlayCenter;
    private LinearLayout layLeft;
    private TextView tvTitle;
    private TextView tvTitleAM;
    private TextView tvTitlePM;
    private DraggableListView lvCourse;
    private LessonAdapter adapter;
    /**
     * The button label and hasnew are always changed together in this class: "添加" goes with false
     * and "保存" with true.
     */
    private Button btnOk;

    // 0上午课程和1下午课程切换
    private int localTag = 0;

    // 判断是否有改变
    private boolean hasnew = false;

    public LessonActivity() {
        super(R.layout.activity_lesson);
    }

    /**
     * The adapter is only created later in initViews, which is why the morning and afternoon
     * handlers check it for null.
     */
    @Override
    protected void initActivity() {
        super.initActivity();
        lvCourse = (DraggableListView) findViewById(R.id.lvCourse);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvTitleAM = (TextView) findViewById(R.id.tvTitleAM);
        tvTitlePM = (TextView) findViewById(R.id.tvTitlePM);
        tvTitle.setText("排课管理");
        btnOk = (Button) findViewById(R.id.btnOk);
        btnOk.setText("添加");
        hasnew = false;
        btnOk.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (hasnew) {
                    saveLesson();
                } else {
                    Intent intent = new Intent(LessonActivity.this, LessonSelectActivity.class);
                    try {
                        // Converts the display date to yyyy-MM-dd; if parsing fails, the intent is
                        // sent without a date extra.
                        intent.putExtra("date", dateFormat.format(sdf_year_mouth_day.parse(currentTd)));
                    } catch (ParseException e) {
                    }
                    intent.putExtra("tag", "" + localTag);
                    // maxorderno is the size of the half currently viewed, e.g. three morning
                    // lessons give "3".
                    if (localTag == 0) {
                        intent.putExtra("maxorderno", "" + adapter.getAmBindlist().size());
                    } else if (localTag == 1) {
                        intent.putExtra("maxorderno", "" + adapter.getPmBindlist().size());
                    }
                    // Request code 1 is the one onActivityResult checks for.
                    startActivityForResult(intent, 1);
                }
            }
        });

        //上午切换
        tvTitleAM.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // With unsaved edits, confirming only saves; localTag stays unchanged, so the user
                // taps again to switch once saveLesson has cleared hasnew.
                if (hasnew) {
                    MessageDialog.confirmDialog(LessonActivity.this, "提示", "有课程修改，请确认保存", new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            saveLesson();
                            // The save keeps running in its background task after the dialog is
                            // dismissed.
                            if (MessageDialog.dialogDel != null && MessageDialog.dialogDel.isShowing()) {
                                MessageDialog.dialogDel.dismiss();
                            }
                        }
                    });
                } else {
                    localTag = 0;
                    if (adapter != null) {
                        // The half goes to the adapter as the string "0" or "1"; text_brown marks
                        // the selected title and text_brown_02 the other.
                        adapter.setTag("" + localTag);
                        adapter.notifyDataSetChanged();
                    }
                    tvTitleAM.setTextColor(getResources().getColor(R.color.text_brown));
                    tvTitlePM.setTextColor(getResources().getColor(R.color.text_brown_02));
                }
            }
        });
        //下午切换
        tvTitlePM.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same save-first rule as the morning title, mirrored for the afternoon.
                if (hasnew) {
                    MessageDialog.confirmDialog(LessonActivity.this, "提示", "有课程修改，请确认保存", new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            saveLesson();
                            if (MessageDialog.dialogDel != null && MessageDialog.dialogDel.isShowing()) {
                                MessageDialog.dialogDel.dismiss();
                            }
                        }
                    });
                } else {
                    localTag = 1;
                    if (adapter != null) {
                        adapter.setTag("" + localTag);
                        adapter.notifyDataSetChanged();
                    }
                    tvTitlePM.setTextColor(getResources().getColor(R.color.text_brown));
                    tvTitleAM.setTextColor(getResources().getColor(R.color.text_brown_02));
                }
            }
        });

        tvYd = (TextView) findViewById(R.id.tvyd);
        tvTd = (TextView) findViewById(R.id.tvtd);
        tvTod = (TextView) findViewById(R.id.tvtod);

        layRight = (LinearLayout) findViewById(R.id.layRight);
        layLeft = (LinearLayout) findViewById(R.id.layLeft);
        rlayCenter = (RelativeLayout) findViewById(R.id.rlayCenter);

        // Left steps back one day, right steps forward one day and the centre opens a date picker;
        // MyOnClickListener tells them apart by view id.
        layLeft.setOnClickListener(new MyOnClickListener());
        rlayCenter.setOnClickListener(new MyOnClickListener());
        layRight.setOnClickListener(new MyOnClickListener());
    }

    @Override
    protected void initViews() {
        // The adapter and the list both get mHandler, so drag and delete events from them reach
        // handleMessage.
        adapter = new LessonAdapter(LessonActivity.this, mHandler, "" + localTag);
        lvCourse.setAdapter(adapter);
        lvCourse.setLsHandler(mHandler);
        lvCourse.setWidth(this.getmScreenWidth());

        currentDate = new Date();
        currentDatestr = dateFormat.format(currentDate);
        try {
            // DateFormat.format accepts the Long from currentTimeMillis as epoch milliseconds;
            // flag 2 makes today the centre day before the first load.
            updateTitle(sdf_year_mouth_day.format(System.currentTimeMillis()), 2);
            getLessons(currentDatestr);
        } catch (ParseException e) {
        }
    }

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Codes 1 and 3 are sent from this class; codes 4, 2 and 1001 can only come from the
            // adapter or the list, the other holders of this handler.
            switch (msg.arg1) {
                // arg2 carries the list position of the lesson to delete.
                case 4: // 删除课程
                    delCourse(msg.arg2);
                    break;
                // Sent after every load, so freshly loaded data counts as unsaved-free.
                case 1:
                    btnOk.setText("添加");
                    hasnew = false;
                    break;
                // Sent by saveLesson after a successful save.
                case 3:
                    addReminder();
                    break;
                // Codes 1001 and 2 both mark pending edits and switch the button to save.
                case 1001:
                    btnOk.setText("保存");
                    hasnew = true;
                    break;
                case 2:
                    btnOk.setText("保存");
                    hasnew = true;
                    break;
                default:
                    break;
            }

        }
    };

    /**
     * 获取排课
     *
     * @param date 日期，格式yyyy-MM-dd
     */
    private void getLessons(String date) {
        showLoadingDialog("正在努力加载...");
        // Both lists are cleared before the request, so a failed load leaves them empty rather
        // than showing the previous day.
        adapter.getAmBindlist().clear();
        adapter.getPmBindlist().clear();
        Map<String, Object> parems = new HashMap<String, Object>();
        parems.put("day", date);
        parems.put("gc_id", baseApplication.getGradeClass().getGcId());
        putAsyncTask(new AsyncTask<Map<String, Object>, Integer, Boolean>() {
            // Carries the result from doInBackground on the worker thread to onPostExecute on the
            // UI thread.
            private BindList datas;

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
                    String day = params[0].get("day").toString();
                    String gc_id = params[0].get("gc_id").toString();
                    SqlConds sqlConds = new SqlConds();
                    sqlConds.add("date", day);
                    sqlConds.add("gc_id", gc_id);
                    SqlSorts sqlsort = new SqlSorts();
                    // Sorting by tag, then orderno, lets initRequestCource append rows in order
                    // and keep each half in orderno order.
                    sqlsort.addAsc("tag");
                    sqlsort.addAsc("orderno");
                    datas = Webservice.RetrieveBindList("DocCourseplan", sqlConds, sqlsort);
                } catch (Exception e) {
                    return false;
                }
                return true;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);
                dismissLoadingDialog();
                if (result) {
                    initRequestCource(datas);
                    adapter.setTag("" + localTag);
                    adapter.notifyDataSetChanged();
                } else {
                    CommonTools.showShortToast(LessonActivity.this, "加载失败！");
                }
                // Sent on success and failure alike, so after any reload the button is back in add
                // mode with hasnew false.
                Message msg = new Message();
                msg.arg1 = 1;
                mHandler.sendMessage(msg);
                adapter.notifyDataSetChanged();
            }
        }, parems);
    }

    /**
     * 将排课数据分到上午和下午列表
     *
     * @param datas 排课数据
     */
    public void initRequestCource(BindList datas) {
        // Null or empty results leave both lists as getLessons cleared them.
        if (datas == null || datas.size() == 0) {
            return;
        }
        for (int i = 0; i < datas.size(); i++) {
            BindItem item = datas.get(i);
            // The tag must be an Integer; rows whose tag is neither 0 nor 1 are dropped.
            int tag = (Integer) item.get("tag");
            if (tag == 0) {
                adapter.getAmBindlist().add(item);
            } else if (tag == 1) {
                adapter.getPmBindlist().add(item);
            }
        }
    }


    /**
     * 保存当前排课结果
     */
    public void saveLesson() {
        showLoadingDialog();
        putAsyncTask(new AsyncTask<Map<String, Object>, Integer, Boolean>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected Boolean doInBackground(Map<String, Object>... params) {
                try {
                    // Whatever getNowBindlist returns is sent in a single SaveData call for
                    // DocCourseplan.
                    BindList datas = adapter.getNowBindlist();
                    Webservice.SaveData("DocCourseplan", datas);
                } catch (Exception e) {
                    return false;
                }
                return true;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);
                dismissLoadingDialog();
                if (result) {
                    btnOk.setText("添加");
                    hasnew = false;
                    // The reminder is posted through handler code 3, which calls addReminder.
                    Message msg = new Message();
                    msg.arg1 = 3;//添加课程提醒
                    mHandler.sendMessage(msg);
                    CommonTools.showShortToast(LessonActivity.this, "修改成功");
                } else {
                    // On failure hasnew stays true, so the button still offers to save.
                    CommonTools.showShortToast(LessonActivity.this, "修改失败！");
                }
            }
        }, null);

    }

    /**
     * 删除指定项课程
     *
     * @param position 指定项
     */
    public void delCourse(int position) {
        showLoadingDialog();
        putAsyncTask(new AsyncTask<Map<String, Object>, Integer, Boolean>() {
            @Override
            protected void onPreExecute() {
            }

            @Override
            protected Boolean doInBackground(Map<String, Object>... params) {
                try {
                    Map<String, Object> parems_ = new HashMap<String, Object>();
                    // The item's id is read on the worker thread; the local list is changed only
                    // after the request succeeds.
                    parems_.put("id", ((BindItem) adapter.getItem(position)).get("id"));
                    Webservice.request("419", parems_);
                } catch (Exception e) {
                    return false;
                }
                return true;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);
                dismissLoadingDialog();
                if (result) {
                    // Later items get their orderno decremented so numbering stays without a gap.
                    // Example: four items, delete position 1: getCount 4 > 2, so items 2 and 3
                    // lose one from orderno, then position 1 is removed, leaving three. This
                    // renumbering happens in memory only.
                    if (adapter.getCount() > position + 1) {
                        for (int i = 0; i < adapter.getNowBindlist().size(); i++) {
                            if (i > position) {
                                int orderno_ = Integer.parseInt(((BindItem) adapter.getItem(i)).get("orderno").toString());
                                ((BindItem) adapter.getItem(i)).put("orderno", orderno_ - 1);
                            }
                        }
                    }

                    // Removal comes after renumbering so positions still line up with getItem
                    // during the loop.
                    adapter.getNowBindlist().remove(position);
                    adapter.notifyDataSetChanged();
                    CommonTools.showShortToast(LessonActivity.this, "已删除");
                } else {
                    CommonTools.showShortToast(LessonActivity.this, "删除失败！");
                }
            }
        }, null);
    }

    /**
     * Posts the session id, ouid and gc_id to the course-reminder URL; both callbacks are empty,
     * so the outcome is never shown to the user.
     */
    public void addReminder() {
        LoadDatahandler datahandler = new LoadDatahandler() {

            @Override
            public void onSuccess(PssGenericResponse data) {
            }

            @Override
            public void onFailure(String error, String message) {

            }
        };

        RequestParams params = new RequestParams();
        params.add("s_id", BaseApplication.getSessionId());
        params.add("ouid", BaseApplication.getOuId());
        params.add("gc_id", baseApplication.getGradeClass().getGcId());

        GenericResponseHandler responseHandler = new GenericResponseHandler(this, datahandler, false);
        HttpClientUtil.asyncPost(PssUrlConstants.ADD_COURSE_REMINDER, params, responseHandler);
    }

    @Override
    protected void initEvents() {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an OK result from request 1 reloads the centre day and posts a reminder; a
        // cancelled selection changes nothing.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            try {
                getLessons(dateFormat.format(sdf_year_mouth_day.parse(currentTd)));
            } catch (ParseException e) {
            }
            addReminder();
        }

    }

    /**
     * 回退事件处理
     */
    public void onBackBtn(View v) {
        finish();
    }

    /**
     * One listener class serves the three date views and tells them apart by view id.
     */
    class MyOnClickListener implements OnClickListener {

        @Override
        public void onClick(View v) {
            try {
                int id1 = v.getId();
                if (id1 == R.id.layLeft) {
                    // Left passes currentTod with flag 0: a strip showing D-1, D, D+1 becomes D-2,
                    // D-1, D. The reload then parses tvTd, which updateTitle has just set to the
                    // full new centre date.
                    updateTitle(currentTod, 0);
                    getLessons(dateFormat.format(sdf_year_mouth_day.parse(tvTd.getText().toString())));
                } else if (id1 == R.id.rlayCenter) {
                    datepicker = new DateWindow(LessonActivity.this, new IPickDate() {
                        @Override
                        public void onPickDate(int year, int month, int day) {
                            try {
                                // Month and day arrive unpadded; parsing accepts single digits,
                                // and flag 2 re-formats the string to the padded display form.
                                String selectDate = "" + year + "年" + month + "月" + day;
                                updateTitle(selectDate, 2);
                                // The picker's month goes straight into the yyyy-MM-dd string, and
                                // the parse-then-format round trip pads it for the server.
                                calendar.setTime(dateFormat.parse("" + year + "-" + month + "-" + day));
                                getLessons(dateFormat.format(calendar.getTime()));
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onCancelPickDate() {

                        }
                    });
                    datepicker.showAtLocation((View) LessonActivity.this.findViewById(R.id.lesson),
                            Gravity.CENTER, 0, 0);
                } else if (id1 == R.id.layRight) {
                    // Right passes currentYd with flag 1: D-1, D, D+1 becomes D, D+1, D+2.
                    updateTitle(currentYd, 1);
                    getLessons(dateFormat.format(sdf_year_mouth_day.parse(tvTd.getText().toString())));
                }
            } catch (Exception e) {
                e.printStackTrace();
                CommonTools.showShortToast(LessonActivity.this, "数据异常！");
                AppManager.getInstance().killActivity(LessonActivity.this);
            }

        }
    }


    /**
     * 左侧、右侧点击或中间选择日期后更新日历
     *
     * @param strDate 用于选择后更改日历
     * @param flag    0:前一天，1：后一天,2:选择后改变
     * @throws ParseException 时间转换异常
     */
    public void updateTitle(String strDate, int flag) throws ParseException {
        // Each case sets all three day strings and labels, and leaves currentDate on the new
        // centre day.
        switch (flag) {
            case 0:
                // Flag 0 starts from the old next day and steps back three times: old next day
                // minus one gives the new next day (the old centre), minus two the new centre,
                // minus three the new previous day.
                calendar.setTime(sdf_year_mouth_day.parse(strDate));
                calendar.add(Calendar.DAY_OF_MONTH, -1);
                currentTod = sdf_year_mouth_day.format(calendar.getTime());
                // substring(5) drops the five characters of "yyyy年", so the side labels show only
                // month and day, while the centre shows the full string.
                tvTod.setText(currentTod.substring(5, currentTod.length()));
                calendar.add(Calendar.DAY_OF_MONTH, -1);
                currentTd = sdf_year_mouth_day.format(calendar.getTime());
                tvTd.setText(currentTd.substring(0, currentTd.length()));
                currentDate = calendar.getTime();
                calendar.add(Calendar.DAY_OF_MONTH, -1);
                currentYd = sdf_year_mouth_day.format(calendar.getTime());
                tvYd.setText(currentYd.substring(5, currentYd.length()));
                break;
            case 1:
                // Flag 1 starts from the old previous day and steps forward three times, mirroring
                // flag 0.
                calendar.setTime(sdf_year_mouth_day.parse(strDate));
                calendar.add(Calendar.DAY_OF_MONTH, 1);
                currentYd = sdf_year_mouth_day.format(calendar.getTime());
                tvYd.setText(currentYd.substring(5, currentYd.length()));
                calendar.add(Calendar.DAY_OF_MONTH, 1);
                currentTd = sdf_year_mouth_day.format(calendar.getTime());
                tvTd.setText(currentTd.substring(0, currentTd.length()));
                currentDate = calendar.getTime();
                calendar.add(Calendar.DAY_OF_MONTH, 1);
                currentTod = sdf_year_mouth_day.format(calendar.getTime());
                tvTod.setText(currentTod.substring(5, currentTod.length()));
                break;
            case 2:
                currentTd = strDate;
                calendar.setTime(sdf_year_mouth_day.parse(currentTd));
                // Parsing then re-formatting normalises input such as a picker string with an
                // unpadded month into the padded display form.
                currentTd = sdf_year_mouth_day.format(calendar.getTime());
                currentDate = calendar.getTime();
                calendar.add(Calendar.DAY_OF_MONTH, -1);
                currentYd = sdf_year_mouth_day.format(calendar.getTime());
                // Adding 2 goes from the previous day, one before the centre, to the next day, one
                // after it.
                calendar.add(Calendar.DAY_OF_MONTH, 2);
                currentTod = sdf_year_mouth_day.format(calendar.getTime());
                tvYd.setText(currentYd.substring(5, currentYd.length()));
                tvTd.setText(currentTd.substring(0, currentTd.length()));
                tvTod.setText(currentTod.substring(5, currentTod.length()));
                break;
        }
    }
}
