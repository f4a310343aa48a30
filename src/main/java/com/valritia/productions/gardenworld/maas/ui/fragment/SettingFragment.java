/*
 * Builds the settings screen: initFragment looks up the row views and the exit button, then makes
 * this fragment the click listener for each, and onClick sends each tap to an activity, a toast, a
 * cache clean-up or the logout popup. Logout takes two steps: the exit button opens an ExitView
 * whose buttons report to itemsOnClick, and its exit button posts a logout request whose success
 * and failure callbacks both clear the session state in BaseApplication and GlobalVariables and
 * open LoginActivity. onResume shows the leave level stored on baseApplication, or fetches it
 * through getLeavel, which hands the result to mHandler to write into userleavel.
 */
package com.valritia.productions.gardenworld.maas.ui.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maas.BaseApplication;
import com.valritia.productions.gardenworld.maas.R;
import com.valritia.productions.gardenworld.maas.common.GenericResponseHandler;
import com.valritia.productions.gardenworld.maas.common.GlobalVariables;
import com.valritia.productions.gardenworld.maas.common.HttpClientUtil;
import com.valritia.productions.gardenworld.maas.common.LoadDatahandler;
import com.valritia.productions.gardenworld.maas.common.io.PssGenericResponse;
import com.valritia.productions.gardenworld.maas.config.PssUrlConstants;
import com.valritia.productions.gardenworld.maas.ui.LoginActivity;
import com.valritia.productions.gardenworld.maas.ui.activity.AboutActivity;
import com.valritia.productions.gardenworld.maas.ui.activity.ChangePasswordActivity;
import com.valritia.productions.gardenworld.maas.ui.activity.FeedbackActivity;
import com.valritia.productions.gardenworld.maas.ui.activity.PersonalInfoActivity;
import com.valritia.productions.gardenworld.maas.ui.base.BaseFragment;
import com.valritia.productions.gardenworld.maas.utils.CommonTools;
import com.valritia.productions.gardenworld.maas.utils.ExitView;
import com.valritia.productions.gardenworld.maas.utils.SharedPreferencesUtil;
import com.valritia.productions.gardenworld.maas.utils.StringUtils;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;

/**
 * 设置选择
 */
public class SettingFragment extends BaseFragment implements View.OnClickListener {

    /**
     * The layout id goes to the BaseFragment constructor; findCtrl later looks up its child ids
     * through the inherited view field.
     */
    public SettingFragment() {
        super(R.layout.fregment_setting);
    }

    private Button mExitButton;
    private LinearLayout myinfo;
    private LinearLayout modifypassword;
    private LinearLayout syssetting;
    private LinearLayout feedback;
    private LinearLayout checkupdate;
    private LinearLayout aboutus;
    private LinearLayout clearCache;
    private TextView tvTitle;
    private TextView userleavel;
    /**
     * Created anew on each exit-button tap while a session exists, and dismissed by itemsOnClick's
     * cancel branch, so it stays null until the first such tap.
     */
    private ExitView exit;

    @SuppressLint("HandlerLeak")
    Handler mHandler = new Handler() {
        String levelString;

        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.arg1) {
                case 1:/*获取请假权限等级*/
                    levelString = msg.obj.toString();
                    userleavel.setText(levelString);
                    break;

                case 2:

                    userleavel.setText("");
                    break;
            }
        }
    };

    @Override
    protected void loadFragment() {

    }

    @Override
    protected void initFragment() {
        super.initFragment();
        // findCtrl must run first, because AddCtrlClick dereferences the view fields it assigns.
        findCtrl();
        AddCtrlClick();
    }

    protected void findCtrl() {
        mExitButton = (Button) view.findViewById(R.id.personal_exit);
        myinfo = (LinearLayout) view.findViewById(R.id.myinfo);
        modifypassword = (LinearLayout) view.findViewById(R.id.modifypassword);
        syssetting = (LinearLayout) view.findViewById(R.id.syssetting);
        feedback = (LinearLayout) view.findViewById(R.id.feedback);
        checkupdate = (LinearLayout) view.findViewById(R.id.checkupdate);
        aboutus = (LinearLayout) view.findViewById(R.id.aboutus);
        clearCache = (LinearLayout) view.findViewById(R.id.clearCache);
        tvTitle = (TextView) view.findViewById(R.id.tvTitle);
        userleavel = (TextView) view.findViewById(R.id.userleavel);

        tvTitle.setText("设置");
        // A fake-bold paint makes the title look bold without needing a bold typeface.
        tvTitle.getPaint().setFakeBoldText(true);
    }

    protected void AddCtrlClick() {

        mExitButton.setOnClickListener(this);
        myinfo.setOnClickListener(this);
        modifypassword.setOnClickListener(this);
        syssetting.setOnClickListener(this);
        feedback.setOnClickListener(this);
        checkupdate.setOnClickListener(this);
        aboutus.setOnClickListener(this);
        clearCache.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Rows are told apart by view id; syssetting only shows a toast, and checkupdate has an
        // empty branch, so tapping it does nothing.
        int id = v.getId();

        if (id == R.id.myinfo) {
            startActivity(PersonalInfoActivity.class);
        } else if (id == R.id.modifypassword) {
            startActivity(ChangePasswordActivity.class);
        } else if (id == R.id.syssetting) {
            CommonTools.showShortToast(getActivity(), "功能升级，暂未开放");
        } else if (id == R.id.feedback) {
            startActivity(FeedbackActivity.class);
        } else if (id == R.id.checkupdate) {

        } else if (id == R.id.clearCache) {
            // The image loader's memory and disk caches are cleared first, then every file under
            // the app cache directory; the success toast is shown whatever the individual deletes
            // return.
            ImageLoader.getInstance().clearMemoryCache();
            ImageLoader.getInstance().clearDiskCache();
            File dataFile = getActivity().getCacheDir();
            deleteFile(dataFile);
            CommonTools.showShortToast(getActivity(), "清理缓存成功");
        } else if (id == R.id.aboutus) {
            startActivity(AboutActivity.class);

        } else if (id == R.id.personal_exit) {

            // With no session id there is nothing to log out of, so the tap goes straight to
            // LoginActivity instead of opening the confirm popup.
            if (StringUtils.isEmpty(BaseApplication.getSessionId())) {
                Intent intent = new Intent(getActivity(), LoginActivity.class);
                startActivity(intent);
            } else {


                // 实例化 父视图
                exit = new ExitView(getActivity(), itemsOnClick);

                // 展示窗口
                exit.showAtLocation(view, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);


            }

        }
    }

    // 为退出视图按钮 监听事件
    private View.OnClickListener itemsOnClick = new View.OnClickListener() {

        // Handles the two ExitView buttons: btn_exit starts the server logout, btn_cancel only
        // closes the popup.
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.btn_exit) {

                // Declared final so the anonymous success callback below can capture it.
                final SharedPreferencesUtil sharedPreferencesUtil = new SharedPreferencesUtil(getActivity().getApplicationContext());

                LoadDatahandler datahandler = new LoadDatahandler() {

                    @Override
                    public void onSuccess(PssGenericResponse data) {
                        // Clears the stored login flag, the session id, the application login flag
                        // and its grade-class list, and the global login state before opening
                        // LoginActivity; finishing the host activity afterwards removes the
                        // logged-in screen from the back stack.
                        sharedPreferencesUtil.setValue("user_islogin", false);
                        baseApplication = (BaseApplication) getActivity().getApplicationContext();
                        BaseApplication.setSessionId("");
                        baseApplication.setIsLogin(false);
                        baseApplication.getGradeClassList().clear();
                        GlobalVariables.setLogin(false);
                        GlobalVariables.setS_id("");
                        CommonTools.showShortToast(getActivity(), "退出登录成功");
                        Intent intent = new Intent(getActivity(), LoginActivity.class);
                        startActivity(intent);
                        getActivity().finish();


                    }

                    // Clears the same in-memory session state as onSuccess, so the user is logged
                    // out locally even when the server call fails; unlike onSuccess, this path
                    // leaves the user_islogin preference unchanged.
                    public void onFailure(String error, String message) {

                        baseApplication = (BaseApplication) getActivity().getApplicationContext();
                        BaseApplication.setSessionId("");
                        baseApplication.setIsLogin(false);
                        GlobalVariables.setLogin(false);
                        GlobalVariables.setS_id("");
                        baseApplication.getGradeClassList().clear();
                        CommonTools.showShortToast(getActivity(), "退出登录成功");
                        Intent intent = new Intent(getActivity(), LoginActivity.class);
                        startActivity(intent);
                        getActivity().finish();
                    }

                };

                // The request carries the current session id and the device token from
                // BaseApplication; the response is routed through GenericResponseHandler into
                // datahandler.
                RequestParams params = new RequestParams();
                params.add("s_id", BaseApplication.getSessionId());
                BaseApplication.getInstance();
                params.add("device_token", BaseApplication.getToken());
                GenericResponseHandler responseHandler = new GenericResponseHandler(getActivity(), datahandler);
                HttpClientUtil.asyncPost(PssUrlConstants.SESSION_LOGOUT, params, responseHandler);


            } else if (id == R.id.btn_cancel) {

                exit.dismiss();

            }
        }

    };

    /**
     * Walks the tree depth-first and deletes only files, so directories, the root included, are
     * left in place; for example cache/a/b.txt is removed while cache/a remains as an empty
     * folder, and each delete's return value is ignored.
     */
    private void deleteFile(File file) {

        if (file.exists()) {

            if (file.isFile()) {

                file.delete();

            } else if (file.isDirectory()) {

                File files[] = file.listFiles();

                for (int i = 0; i < files.length; i++) {

                    this.deleteFile(files[i]);

                }

            }

        }

    }

    /**
     * 获取用户请假权限
     */
    private void getLeavel() {

        // Posts the session id and account id to the leave-level query; on success the level is
        // saved on baseApplication, so later onResume calls show it without another request, then
        // forwarded to mHandler with arg1 1, while on failure arg1 2 clears the label.
        LoadDatahandler loadDatahandler = new LoadDatahandler() {

            String levelString;
            Message message;

            @Override
            public void onSuccess(PssGenericResponse data) {

                levelString = data.getDataContent();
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
    public void onResume() {
        super.onResume();

        if (!StringUtils.isEmpty(BaseApplication.getSessionId())) {
            if (StringUtils.isEmpty(baseApplication.getUserLeavel())) {
                if (!StringUtils.isEmpty(BaseApplication.getSessionId())) {
                    getLeavel();
                }
            } else {
                userleavel.setText(baseApplication.getUserLeavel());
            }
        }
    }

}
