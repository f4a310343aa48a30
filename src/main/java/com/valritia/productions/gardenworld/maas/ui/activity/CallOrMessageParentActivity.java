/*
 * Shows a child's family phone number and lets the user call it or text it. initViews reads
 * child_id and child_name from the launching Intent. If an id is present, it runs a background
 * task through putAsyncTask that fetches family_telephone from the Child record through
 * Webservice, stores it in familyPhone and signals mHandler to show it in both phone labels.
 * callParent and messageParent both read familyPhone, so until that lookup succeeds they show the
 * no-contact toast instead of acting.
 */
package com.valritia.productions.gardenworld.maas.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maas.R;
import com.valritia.productions.gardenworld.maas.common.BindItem;
import com.valritia.productions.gardenworld.maas.common.SqlConds;
import com.valritia.productions.gardenworld.maas.common.Webservice;
import com.valritia.productions.gardenworld.maas.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maas.utils.CommonTools;
import com.valritia.productions.gardenworld.maas.utils.StringUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CallOrMessageParentActivity extends BaseActivity {
    private String childId = null;
    private String childName = null;
    /**
     * Written on the background thread in doInBackground and read on the main thread by the
     * handler and the button methods; it stays null until the lookup succeeds.
     */
    private String familyPhone = null;
    private ImageView imghead;
    private TextView tvPhone,tvPhone02,tvTitle;
    private EditText edMessage;

    public CallOrMessageParentActivity() {
        super(R.layout.activity_attendance_callormessage);
    }

    @Override
    protected void initViews() {
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvTitle.setText("联系家长");
        tvTitle.getPaint().setFakeBoldText(true);
        tvPhone = (TextView) findViewById(R.id.tvphone);
        tvPhone02 = (TextView) findViewById(R.id.tvphone02);
        edMessage = (EditText) findViewById(R.id.edMessage);
        imghead = (ImageView) findViewById(R.id.imghead);
        Intent intent = getIntent();
        childId = intent.getStringExtra("child_id");
        childName = intent.getStringExtra("child_name");
        // A missing or empty id shows an error toast and skips the lookup, so familyPhone stays
        // null and both buttons only show the no-contact toast.
        if (StringUtils.isEmpty(childId)) {
            CommonTools.showLongToast(this, "错误,系统内该儿童信息不正确");
        } else {
            Map<String, Object> paraMap = new HashMap<>();
            paraMap.put("child_id", childId);
            // paraMap is passed as the single argument that doInBackground receives as params[0].
            putAsyncTask(new AsyncTask<Map<String, Object>, Integer, Boolean>() {
                @Override
                protected Boolean doInBackground(Map<String, Object>... params) {
                    try {
                        if (params != null && params.length > 0) {
                            SqlConds conds = new SqlConds();
                            conds.add("child_id", params[0].get("child_id"));
                            // Asks for the family_telephone column of the Child record whose
                            // child_id matches.
                            BindItem bindItem = Webservice.RetrieveBindItem("Child", "family_telephone", conds);
                            // Any exception from the lookup or this cast is caught and returns
                            // false, so no message is sent and the labels keep their layout text.
                            familyPhone = (String) bindItem.get("family_telephone");
                            // The labels cannot be set from doInBackground, which runs off the
                            // main thread, so a message with arg1 = 1 is posted to mHandler to
                            // update them there.
                            Message msg = new Message();
                            msg.arg1 = 1;
                            mHandler.sendMessage(msg);
                        } else {
                            return false;
                        }
                    } catch (Exception e) {
                        return false;
                    }
                    return true;
                }

                @Override
                protected void onPostExecute(Boolean result) {
                    // The dialog from onPreExecute is dismissed whether the lookup succeeded or
                    // failed.
                    dismissLoadingDialog();
                    super.onPostExecute(result);
                }

                @Override
                protected void onPreExecute() {
                    showLoadingDialog(null);
                    super.onPreExecute();
                }
            }, paraMap);
        }
    }

    @Override
    protected void initEvents() {

    }

    public void callParent(View v) {
        if (StringUtils.isEmpty(familyPhone)) {
            CommonTools.showLongToast(this, "抱歉,未留家庭联系方式!");
            return;
        }
        // ACTION_CALL places the call directly rather than opening the dialer, which on Android
        // needs the CALL_PHONE permission.
        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + familyPhone));
        startActivity(intent);
    }

    public void messageParent(View v) {
        if (StringUtils.isEmpty(familyPhone)) {
            CommonTools.showLongToast(this, "抱歉,未留家庭联系方式!");
            return;
        } else {
            if(!StringUtils.isEmpty(edMessage.getText().toString())){
                SmsManager smsManager= SmsManager.getDefault();
                // divideMessage splits long text into SMS-sized parts, and each part is sent as
                // its own SMS. For example, text that needs two parts leads to two sendTextMessage
                // calls. No sent or delivery intents are given, so the success toast only means
                // the parts were handed to SmsManager.
                List<String> texts=smsManager.divideMessage(edMessage.getText().toString());
                String text=null;
                for(int i=0;i<texts.size();i++){
                    text=texts.get(i);
                    smsManager.sendTextMessage(familyPhone, null, text, null, null);
                }
                CommonTools.showLongToast(this, "发送成功");
                // The box is cleared so the same text is not sent again by a second tap.
                edMessage.setText("");
            }else{
                CommonTools.showLongToast(this, "不能发送空消息");
            }
        }
    }

    public void onBackBtn(View v) {
        finish();
    }

    /**
     * 处理异步请求的结果
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            if (msg.arg1 == 1) {
                // Both labels get the same text: the number followed by the child's name and 家长 in
                // parentheses.
                if (!StringUtils.isEmpty(familyPhone)) {
                    tvPhone.setText(familyPhone + "(" + childName + "家长)");
                    tvPhone02.setText(familyPhone + "(" + childName + "家长)");
                }
            }
        }
    };
}
