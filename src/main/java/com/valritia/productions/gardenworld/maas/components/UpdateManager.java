/*
 * Checks the server for a newer app version and, when one exists, opens the update screen.
 * checkUpdate schedules the check two seconds later on a Handler owned by the instance. The check
 * sends a GET that carries the local version code and then reads the data map in the reply. A
 * newer version code is recorded in BaseApplication, and the forced flag together with the shared
 * preference is_warn_update decides whether SystemUpdateActivity opens.
 */
package com.valritia.productions.gardenworld.maas.components;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;

import com.valritia.productions.gardenworld.maas.BaseApplication;
import com.valritia.productions.gardenworld.maas.R;
import com.valritia.productions.gardenworld.maas.common.GenericResponseHandler;
import com.valritia.productions.gardenworld.maas.common.HttpClientUtil;
import com.valritia.productions.gardenworld.maas.common.LoadDatahandler;
import com.valritia.productions.gardenworld.maas.common.io.PssGenericResponse;
import com.valritia.productions.gardenworld.maas.config.PssUrlConstants;
import com.valritia.productions.gardenworld.maas.ui.activity.SystemUpdateActivity;
import com.valritia.productions.gardenworld.maas.utils.CommonTools;
import com.valritia.productions.gardenworld.maas.utils.SharedPreferencesUtil;

import java.util.Map;

public class UpdateManager {

    /**
     * Built once when the class loads, from the base URL and the app_id string resource. The
     * request appends "/" and the local version code.
     */
    private static final String URL_UPDATEVERSION = PssUrlConstants.BASEURL + "/rest/update/maa/" + BaseApplication.getInstance().getString(R.string.app_id);
    BaseApplication baseApplication;
    /**
     * False by default, so automatic checks stay silent when no update exists. Setting it to true
     * makes a manual check confirm with a toast.
     */
    private boolean showNoUpdateMsg = false;
    private Activity activity;

    public UpdateManager(Activity activity) {
        this.activity = activity;
    }

    /**
     * 是否显示最新版本提示
     *
     * @param v
     */
    public void setShowNoUpdateMsg(boolean v) {
        this.showNoUpdateMsg = v;
    }

    /**
     * 异步检测服务器版本更新情况
     */
    public void checkUpdate() {
        // Each call schedules another check, because the same Runnable is posted again without
        // removing one that is still pending.
        handler.postDelayed(updateThread, 2 * 1000);
    }

    /**
     * 延迟执行的版本检测任务
     */
    private Runnable updateThread = new Runnable() {
        @Override
        public void run() {
            UpdateApp();
        }
    };
    /**
     * The no-argument Handler binds to the Looper of the thread that creates this object, so the
     * delayed check runs on that thread.
     */
    private Handler handler = new Handler();

    /**
     * 异步更新逻辑
     */
    private void UpdateApp() {
        LoadDatahandler datahandler = new LoadDatahandler() {

            @Override
            public void onSuccess(PssGenericResponse data) {
                //解析返回的参数
                if (data.getConcreteDataObject() == null) {
                    if (showNoUpdateMsg) { //主动检查版本更新
                        CommonTools.showShortToast(activity, "您当前使用的已是最新版本，无需升级！");
                    }
                } else {
                    Map<String, String> config = (Map<String, String>) data.getConcreteDataObject();
                    String url = CommonTools.getStringByMap(config, "versionurl");
                    String content = CommonTools.getStringByMap(config, "versioninfo");
                    // versioncode, and later forced, must be numeric strings because they go
                    // through Integer.parseInt inside this callback.
                    int versioncode = Integer.parseInt(CommonTools.getStringByMap(config, "versioncode"));
                    String version = CommonTools.getStringByMap(config, "versionname");
                    String updateTime = CommonTools.getStringByMap(config, "createdate");
                    // Stored before the comparison, so serverVersion is updated even when no
                    // update screen is shown.
                    BaseApplication.serverVersion = versioncode; //记录服务器最新版本
                    if (BaseApplication.localVersion < versioncode) { // 有新版本
                        int forced = Integer.parseInt(CommonTools.getStringByMap(config, "forced"));
                        if (forced == 1) { // 强制升级,不能跳过
                            // Forced updates write "1" to is_warn_update, so the next optional
                            // update is shown as well.
                            new SharedPreferencesUtil(activity.getApplicationContext()).setValue("is_warn_update", "1");
                            Intent intent_ = new Intent(activity, SystemUpdateActivity.class);
                            intent_.putExtra("app_name", activity.getResources().getString(R.string.app_id));
                            intent_.putExtra("down_url", url);
                            intent_.putExtra("content", content);
                            intent_.putExtra("version", version);
                            intent_.putExtra("updateTime", updateTime);
                            activity.startActivity(intent_);
                        } else if (forced == 0) { // 不强制，可跳过
                            // 判断是否需要跳过本版本升级
                            if (new SharedPreferencesUtil(activity.getApplicationContext()).getValue("is_warn_update", "1").equals("1")) {
                                Intent intent_ = new Intent(activity, SystemUpdateActivity.class);
                                intent_.putExtra("app_name", activity.getResources().getString(R.string.app_id));
                                intent_.putExtra("down_url", url);
                                intent_.putExtra("content", content);
                                intent_.putExtra("version", version);
                                intent_.putExtra("updateTime", updateTime);
                                activity.startActivity(intent_);
                            }
                        }
                    } else {
                        if (showNoUpdateMsg) {
                            CommonTools.showShortToast(activity, "您当前使用的已是最新版本，无需升级！");
                        }
                    }

                }
            }

            @Override
            public void onFailure(String error, String message) {
                CommonTools.showLongToast(activity, message);

            }
        };
        GenericResponseHandler responseHandler = new GenericResponseHandler(activity, datahandler, false);
        // Example: with localVersion 12 the request goes to URL_UPDATEVERSION + "/12", with no
        // other parameters.
        HttpClientUtil.asyncGet(URL_UPDATEVERSION + "/" + BaseApplication.localVersion, null, responseHandler);
    }

}
