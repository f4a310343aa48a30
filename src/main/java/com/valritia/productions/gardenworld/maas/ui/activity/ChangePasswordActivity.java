/*
 * Changes the logged-in user's password. initViews binds the three password inputs and two buttons
 * and sizes the buttons from mScreenWidth. initEvents registers this activity as the click
 * listener and creates the handler that turns worker results into toasts. A tap on confirm checks
 * the network, then confirm() validates the inputs and starts a thread that sends the encoded old
 * and new passwords, reporting back through handler. initEvents must have run before confirm,
 * since the worker posts to handler.
 */
package com.valritia.productions.gardenworld.maas.ui.activity;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maas.AppManager;
import com.valritia.productions.gardenworld.maas.R;
import com.valritia.productions.gardenworld.maas.common.Webservice;
import com.valritia.productions.gardenworld.maas.common.io.WebserviceResponse;
import com.valritia.productions.gardenworld.maas.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maas.utils.CommonTools;
import com.valritia.productions.gardenworld.maas.utils.CryptoTools;
import com.valritia.productions.gardenworld.maas.utils.NetworkUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 修改密码
 *
 */
public class ChangePasswordActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Old password, new password and repeated new password inputs.
     */
    private EditText old_pw = null, new_pw = null, new_pw_s = null;
    private Button confirm = null;
    private Button cancel = null;
    private Handler handler;
    private TextView tvTitle;
    private static final String TAG = "ChangePasswordActivity";

    /**
     * 构造方法
     */
    public ChangePasswordActivity() {
        super(R.layout.activity_changepassword);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 确认 更改
            case R.id.confirm:
                // Without a network no request is attempted; only a toast is shown.
                if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
                    confirm(v);
                } else {
                    CommonTools.showShortToast(this, "网络不给力,请稍候重试!");
                }
                break;
            // 取消
            case R.id.cancel:
                finish();
                break;

            default:
                break;
        }
    }

    /**
     * Closes the screen through AppManager's killActivity, whereas the cancel button uses
     * finish().
     */
    public void onBackBtn(View v) {
        AppManager.getInstance().killActivity(this);
    }

    @Override
    protected void initViews() {
        // 获取欲更改密码
        old_pw = (EditText) findViewById(R.id.old_pw);
        // 新密码
        new_pw = (EditText) findViewById(R.id.new_pw);
        // 确认修改
        confirm = (Button) findViewById(R.id.confirm);
        // 取消修改
        cancel = (Button) findViewById(R.id.cancel);

        new_pw_s = (EditText) findViewById(R.id.new_pw_s);
        // 标题
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvTitle.setText("修改密码");
        // Each button is one third of the screen width and fills the parent's height.
        LinearLayout.LayoutParams btnParams = new LinearLayout.LayoutParams(
                mScreenWidth / 3, LinearLayout.LayoutParams.MATCH_PARENT);
        confirm.setLayoutParams(btnParams);
        // Both buttons hold this one params object, so the 10-pixel left margin ends up on both.
        btnParams.leftMargin = 10;
        cancel.setLayoutParams(btnParams);
    }

    @Override
    protected void initEvents() {
        // 确认修改
        confirm.setOnClickListener(this);
        // 取消修改
        cancel.setOnClickListener(this);
        // 异步处理
        handler = new Handler() {
            public void handleMessage(Message msg) {
                if (msg.what == 1) {
                    CommonTools.showShortToast(ChangePasswordActivity.this,
                            "恭喜，修改密码成功");
                } else if (msg.what == 2) {
                    CommonTools.showShortToast(ChangePasswordActivity.this,
                            (String) msg.obj);
                }
            }

        };
    }

    public void confirm(View v) {
        // 获取欲更改密码
        final String oldpw = old_pw.getText().toString().trim();
        // 新密码
        final String newpw = new_pw.getText().toString().trim();

        String newpws = new_pw_s.getText().toString().trim();
        // 判断输入是否完整
        if (oldpw.length() == 0 || newpw.length() == 0 || newpws.length() == 0) {
            CommonTools.showShortToast(this, "请输入原密码、新密码及确认密码");
        } else if (newpw.equals(oldpw)) {
            CommonTools.showShortToast(this, "新密码不能与原密码相同，请重新输入");
        }
        // 两次密码是否相同
        else if (!newpws.equals(newpw)) {
            CommonTools.showShortToast(this, "两次新密码输入不同，请重新输入");
        }// 通过后提交到远程服务器上更改
        else {
            // 开启新线程
            new Thread() {
                String str = "";
                WebserviceResponse response = null;

                public void run() {
                    try {
                        Map<String, Object> paraMap = new HashMap<String, Object>();
                        paraMap.put("userid", baseApplication.getUserId_2());
                        // Both passwords go through CryptoTools.encode before they are added to
                        // the map, and userid comes from baseApplication.
                        paraMap.put("oldpass", CryptoTools.encode(oldpw));
                        paraMap.put("newpass", CryptoTools.encode(newpw));
                        response = Webservice.request("200", paraMap);
                        // A null response throws here and is reported by the catch block as what =
                        // 2.
                        str = response.getConcreteOtherDataObject();
                        Message msg = new Message();
                        msg.what = 1;
                        msg.obj = str;
                        handler.sendMessage(msg);
                    } catch (Exception e) {
                        Message msg = new Message();
                        msg.what = 2;
                        msg.obj = e.getMessage();
                        handler.sendMessage(msg);
                    }
                }
            }.start();
        }
    }
}
