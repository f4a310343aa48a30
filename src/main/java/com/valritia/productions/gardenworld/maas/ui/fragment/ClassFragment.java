/*
 * Drives the campus tab of the main screen. A grid of image buttons opens feature activities, and
 * a slideshow along the top displays ad images fetched from the server. initFragment looks up the
 * views, starts the ad request and attaches click handlers, in that order. Network callbacks post
 * Message objects to mHandler, which uses arg1 to pick the work to do. Each onResume requests the
 * user's level when a session exists but no level is stored yet.
 */
package com.valritia.productions.gardenworld.maas.ui.fragment;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.valritia.productions.gardenworld.maas.BaseApplication;
import com.valritia.productions.gardenworld.maas.R;
import com.valritia.productions.gardenworld.maas.common.GenericResponseHandler;
import com.valritia.productions.gardenworld.maas.common.HttpClientUtil;
import com.valritia.productions.gardenworld.maas.common.LoadDatahandler;
import com.valritia.productions.gardenworld.maas.common.io.PssGenericResponse;
import com.valritia.productions.gardenworld.maas.config.PssUrlConstants;
import com.valritia.productions.gardenworld.maas.entity.GradeClassItem;
import com.valritia.productions.gardenworld.maas.ui.activity.AttendanceActivity;
import com.valritia.productions.gardenworld.maas.ui.activity.CommunicationActivity;
import com.valritia.productions.gardenworld.maas.ui.activity.CoursemanageActivity;
import com.valritia.productions.gardenworld.maas.ui.activity.EvaluationChooseActivity;
import com.valritia.productions.gardenworld.maas.ui.activity.FriendCircleActivity;
import com.valritia.productions.gardenworld.maas.ui.activity.LangueTestActivity;
import com.valritia.productions.gardenworld.maas.ui.activity.ManagerSendMsgActivity;
import com.valritia.productions.gardenworld.maas.ui.activity.PhoneBookActivity;
import com.valritia.productions.gardenworld.maas.ui.base.BaseFragment;
import com.valritia.productions.gardenworld.maas.ui.view.SlideShowView;
import com.valritia.productions.gardenworld.maas.utils.CommonTools;
import com.valritia.productions.gardenworld.maas.utils.StringUtils;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

/**
 * 主界面中班级Fragment
 */
public class ClassFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Each of these entry images shares this fragment as its click listener, and onClick tells
     * them apart by view id.
     */
    private ImageView class_attendance/*出勤情况*/, class_dailyevaluation/*每日评价*/;
    private ImageView class_ours/*我们的天地*/, class_coursemana/*课程管理*/, class_communi/*高效沟通*/;
    private ImageView class_notice/*班级通知*/, class_phonebook/*班级通讯录*/;
    private ImageView class_video /*直播授课*/;
    private ImageView imgFoa,imgPerson;
    private TextView tvTitle;
    ArrayAdapter<GradeClassItem> adapter;
    List<GradeClassItem> gcList = new ArrayList<GradeClassItem>();
    private SlideShowView ssView;

    public ClassFragment() {
        // Passes the layout resource to BaseFragment for this fragment's content.
        super(R.layout.fregment_class);
    }

    @Override
    protected void loadFragment() {

    }

    @Override
    protected void initFragment() {
        super.initFragment();
        // findCtrl must run before AddCtrlClick, because AddCtrlClick attaches listeners to the
        // views that findCtrl assigns.
        findCtrl();
        AddCtrlClick();

    }

    /**
     * 初始化控件
     */
    protected void findCtrl() {
        imgPerson=(ImageView)view.findViewById(R.id.imageView1);
        LinearLayout.LayoutParams LP =new LinearLayout.LayoutParams(mScreenWidth/13,mScreenWidth/13);


        imgPerson.setVisibility(View.VISIBLE);

        tvTitle = (TextView) view.findViewById(R.id.tvTitle);
        tvTitle.setText("校园");
        tvTitle.getPaint().setFakeBoldText(true);

        class_attendance = (ImageView) view.findViewById(R.id.hs_class_attendance_t);
        class_dailyevaluation = (ImageView) view.findViewById(R.id.hs_class_dailyevaluation_t);
        class_ours = (ImageView) view.findViewById(R.id.hs_class_ours_t);
        class_coursemana = (ImageView) view.findViewById(R.id.hs_class_coursemana_t);
        class_communi = (ImageView) view.findViewById(R.id.hs_class_communi_t);
        class_notice = (ImageView) view.findViewById(R.id.hs_class_notice_t);
        class_phonebook = (ImageView) view.findViewById(R.id.hs_class_phonebook_t);
        class_video = (ImageView) view.findViewById(R.id.hs_class_video_t);
        imgFoa = (ImageView) view.findViewById(R.id.imgFoa);
        ssView = (SlideShowView) view.findViewById(R.id.slideshowView);


        // The slideshow fills the screen width and a quarter of its height, so a 1080×1920 screen
        // gives 1080×480.
        FrameLayout.LayoutParams params2=new FrameLayout.LayoutParams(mScreenWidth,mScreenHeight/4);
        ssView.setLayoutParams(params2);
        // On success the raw data content goes to mHandler as arg1 3, where it is parsed into
        // image URLs. On failure nothing happens, and the slideshow keeps whatever it already
        // shows.
        LoadDatahandler datahandler = new LoadDatahandler() {
            @Override
            public void onSuccess(PssGenericResponse data) {
                Message msg=new Message();
                msg.arg1=3;
                msg.obj=data.getDataContent();
                mHandler.sendMessage(msg);
            }

            @Override
            public void onFailure(String error, String message) {

            }
        };
        GenericResponseHandler responseHandler = new GenericResponseHandler(getActivity(),datahandler,false);
        // The {appid} placeholder in the ad URL is replaced with "maas", and the GET request
        // carries no parameters.
        HttpClientUtil.asyncGet(PssUrlConstants.MIANAD.replace("{appid}", "maas"),null,responseHandler);
    }

    /**
     * 添加控件的单击事件处理
     */
    protected void AddCtrlClick() {
        class_attendance.setOnClickListener(this);
        class_dailyevaluation.setOnClickListener(this);
        class_ours.setOnClickListener(this);
        class_coursemana.setOnClickListener(this);
        class_communi.setOnClickListener(this);
        class_notice.setOnClickListener(this);
        class_phonebook.setOnClickListener(this);
        class_video.setOnClickListener(this);
        imgFoa.setOnClickListener(this);

        AdapterView.OnItemSelectedListener listener = new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        };
    }

    @Override
    public void onClick(View v) {
        // Navigation works only when the application holds a non-empty grade-class list and a
        // selected grade class; otherwise any tap just shows a "no class" toast.
        if (baseApplication.getGradeClassList() != null && baseApplication.getGradeClassList().size() != 0 && baseApplication.getGradeClass() != null) {
            int id = v.getId();
            if (id == R.id.hs_class_attendance_t) {
                startActivity(AttendanceActivity.class);
            } else if (id == R.id.hs_class_dailyevaluation_t) {
                startActivity(EvaluationChooseActivity.class);
            } else if (id == R.id.hs_class_ours_t) {
                startActivity(FriendCircleActivity.class);
            } else if (id == R.id.hs_class_coursemana_t) {
                startActivity(CoursemanageActivity.class);
            } else if (id == R.id.hs_class_communi_t) {
                startActivity(CommunicationActivity.class);
            } else if (id == R.id.hs_class_notice_t) {
                startActivity(ManagerSendMsgActivity.class);
            } else if (id == R.id.hs_class_phonebook_t) {
                startActivity(PhoneBookActivity.class);
            } else if (id == R.id.hs_class_video_t) {
                // 直播授课暂无跳转
            } else if (id == R.id.imgFoa) {
                startActivity(LangueTestActivity.class);
            }
        } else {
            CommonTools.showShortToast(getActivity(), "没有班级");
        }
    }

    @SuppressLint("HandlerLeak")
    Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // arg1 selects the kind of result, and 3 carries the ad JSON posted from findCtrl.
            switch (msg.arg1) {
                case 3:
                    if (msg.obj != null) {
                        List<String> lsBitmap = new ArrayList<>();

                        // Expects a JSON array of objects that each have an "img" field. For
                        // example, [{"img":"a.jpg"},{"img":"b.jpg"}] becomes the list [a.jpg,
                        // b.jpg] in array order.
                        JSONArray jsonArray = JSONArray.parseArray(msg.obj.toString());
                        for (int i = 0; i < jsonArray.size(); i++) {
                            lsBitmap.add(jsonArray.getJSONObject(i).getString("img"));
                        }
                        try {
                            // Only a failure inside setListImages is caught and logged here; the
                            // parsing above runs outside the try.
                            ssView.setListImages(lsBitmap);
                        } catch (Exception e) {
                            Log.e("ClassFragment轮询广告图片出错", e.getMessage());
                        }
                    }
                    break;
            }
        }
    };

    /**
     * 获得用户权限
     */

    private void getLeavel() {
        // Posts the session id and account id to the user-level endpoint and sends the outcome to
        // mHandler, with arg1 1 on success and 2 on failure.
        LoadDatahandler loadHandler = new LoadDatahandler() {
            private Message message;

            @Override
            public void onSuccess(PssGenericResponse data) {
                String leavel = data.getDataContent();
                // The level is stored in the application before the message is sent. A later
                // onResume sees a non-empty level and skips the request.
                baseApplication.setUserLeavel(leavel);
                message = new Message();
                message.arg1 = 1;
                message.obj = leavel;
                mHandler.sendMessage(message);
            }

            @Override
            public void onFailure(String error, String messageStr) {
                message = new Message();
                message.arg1 = 2;
                mHandler.sendMessage(message);
            }
        };
        RequestParams params = new RequestParams();
        params.add("s_id", BaseApplication.getSessionId());
        params.add("accountid", baseApplication.getAccountId());
        GenericResponseHandler responseHandler = new GenericResponseHandler(getActivity(), loadHandler, false);
        HttpClientUtil.asyncPost(PssUrlConstants.QUERY_USERLEAVEL, params, responseHandler);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The request is made only when a session id exists and no user level has been stored yet,
        // so once a level is saved, resumes do not fetch it again.
        if (!StringUtils.isEmpty(BaseApplication.getSessionId()) && StringUtils.isEmpty(baseApplication.getUserLeavel())) {
            if (!StringUtils.isEmpty(BaseApplication.getSessionId())) {
                getLeavel();
            }
        }
    }
}
