/*
 * Sets up the teacher work screen: initFragment looks up four LinearLayout rows and registers this
 * fragment as their click listener, though onClick has an empty body, so taps on them do nothing
 * here. onResume calls getLeavel when there is a session and baseApplication holds no leave level;
 * success stores the level on baseApplication and posts arg1 1 to mHandler, failure posts arg1 2,
 * and neither case of mHandler acts on the message. itemsOnClick holds a logout flow for an exit
 * and a cancel button.
 */
package com.valritia.productions.gardenworld.maas.ui.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maas.BaseApplication;
import com.valritia.productions.gardenworld.maas.R;
import com.valritia.productions.gardenworld.maas.common.GenericResponseHandler;
import com.valritia.productions.gardenworld.maas.common.HttpClientUtil;
import com.valritia.productions.gardenworld.maas.common.LoadDatahandler;
import com.valritia.productions.gardenworld.maas.common.io.PssGenericResponse;
import com.valritia.productions.gardenworld.maas.config.PssUrlConstants;
import com.valritia.productions.gardenworld.maas.ui.LoginActivity;
import com.valritia.productions.gardenworld.maas.ui.base.BaseFragment;
import com.valritia.productions.gardenworld.maas.utils.CommonTools;
import com.valritia.productions.gardenworld.maas.utils.SharedPreferencesUtil;
import com.valritia.productions.gardenworld.maas.utils.StringUtils;
import com.loopj.android.http.RequestParams;

/**
 * 教师后台工作页面
 */
public class TeacherFragment extends BaseFragment implements View.OnClickListener {
    /**
     * The layout id goes to the BaseFragment constructor; findCtrl reads the row ids from the
     * inherited view field.
     */
    public TeacherFragment() {
        super(R.layout.fregment_teacher);
    }
    /*
     * 员工考勤查询
     */
    private LinearLayout monthattendancequeryinfo;
    /*
     * 员工请假
     */
    private LinearLayout leavemanagerinfo;
    /*
     * 员工请假查询
     */
    private LinearLayout leavequeryinfo;
    /*
     * 员工工资查询
     */
    private LinearLayout monthsalaryqueryinfo;
    private ImageView imgPerson;
    private TextView tvTitle;
    private ImageView imgRight;
    private ImageView img01;
    private ImageView img02;
    private ImageView img03;
    private ImageView img04;

    @SuppressLint("HandlerLeak")
    Handler mHandler = new Handler() {

        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.arg1) {
                case 1:/*获取请假权限等级*/

                    break;

                case 2:


                    break;
            }
        }


    };

    @Override
    protected void initFragment() {
        super.initFragment();
        // findCtrl must run before AddCtrlClick, which dereferences the four row fields it
        // assigns.
        findCtrl();
        AddCtrlClick();
    }

    protected void findCtrl() {
        monthattendancequeryinfo = (LinearLayout) view.findViewById(R.id.monthattendancequeryinfo);
        leavemanagerinfo = (LinearLayout) view.findViewById(R.id.leavemanagerinfo);
        leavequeryinfo = (LinearLayout) view.findViewById(R.id.leavequeryinfo);
        monthsalaryqueryinfo = (LinearLayout) view.findViewById(R.id.monthsalaryqueryinfo);
    }

    protected void AddCtrlClick() {
        monthattendancequeryinfo.setOnClickListener(this);
        leavemanagerinfo.setOnClickListener(this);
        leavequeryinfo.setOnClickListener(this);
        monthsalaryqueryinfo.setOnClickListener(this);
    }

    /**
     * Empty body: the four rows are registered to this method, but no branch handles their ids.
     */
    public void onClick(View v) {

    }


    /**
     * The exit branch sends only the session id to the logout endpoint; on success it clears the
     * stored login flag, the session id and the application login flag, then opens LoginActivity
     * without finishing the current activity.
     */
    private View.OnClickListener itemsOnClick = new View.OnClickListener() {

        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.btn_exit) {

                final SharedPreferencesUtil sharedPreferencesUtil = new SharedPreferencesUtil(getActivity().getApplicationContext());

                LoadDatahandler datahandler = new LoadDatahandler() {

                    @Override
                    public void onSuccess(PssGenericResponse data) {
                        sharedPreferencesUtil.setValue("user_islogin", false);
                        BaseApplication.setSessionId("");
                        baseApplication.setIsLogin(false);

                        CommonTools.showShortToast(getActivity(), "退出登录成功");
                        Intent intent = new Intent(getActivity(), LoginActivity.class);
                        startActivity(intent);

                    }

                    @Override
                    public void onFailure(String error, String message) {

                    }

                };

                RequestParams params = new RequestParams();
                params.add("s_id", BaseApplication.getSessionId());


                GenericResponseHandler responseHandler = new GenericResponseHandler(getActivity(), datahandler);
                HttpClientUtil.asyncPost(PssUrlConstants.SESSION_LOGOUT, params, responseHandler);


            } else if (id == R.id.btn_cancel) {

                getActivity().dismissDialog(R.id.btn_cancel);

            }
        }

    };


    /**
     * 获取用户请假权限
     */
    private void getLeavel() {


        // Same request as the settings screen: session id plus account id, with the result stored
        // on baseApplication and forwarded to mHandler as arg1 1, or arg1 2 on failure.
        LoadDatahandler loadDatahandler = new LoadDatahandler() {

            String levelString;
            Message message;

            @Override
            public void onSuccess(PssGenericResponse data) {

                levelString = data.getDataContent();
                // Once a non-empty level is stored here, onResume stops issuing the query on later
                // resumes.
                baseApplication.setUserLeavel(levelString);
                message = new Message();
                message.arg1 = 1;
                message.obj = levelString;
                mHandler.sendMessage(message);

            }

            @Override
            public void onFailure(String error, String responseString) {
                message = new Message();
                message.arg1 = 2;
                mHandler.sendMessage(message);

            }
        };

        RequestParams params = new RequestParams();
        params.add("s_id", BaseApplication.getSessionId());
        params.add("accountid", baseApplication.getAccountId());

        GenericResponseHandler responseHandler = new GenericResponseHandler(getActivity(), loadDatahandler, false);
        HttpClientUtil.asyncPost(PssUrlConstants.QUERY_USERLEAVEL, params, responseHandler);
    }

    @Override
    protected void loadFragment() {

    }


    @Override
    public void onResume() {
        super.onResume();

        if (!StringUtils.isEmpty(BaseApplication.getSessionId())) {
            if (StringUtils.isEmpty(baseApplication.getUserLeavel())) {
                if (!StringUtils.isEmpty(BaseApplication.getSessionId())) {
                    getLeavel();
                }
            }
        }
    }

}
