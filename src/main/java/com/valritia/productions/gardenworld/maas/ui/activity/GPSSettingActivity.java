/*
 * Two forms on one screen send GPS settings to the server. One sends a device's upload interval
 * for an IMEI, and the other sends a bus position as longitude and latitude. Each button click
 * goes through onClick, which checks that the two fields it needs are not empty, then calls the
 * matching private method. That method builds RequestParams and posts them asynchronously to a
 * PssUrlConstants endpoint. The result comes back through a LoadDatahandler that only shows a
 * success or failure toast, so the form is never cleared or changed.
 */
package com.valritia.productions.gardenworld.maas.ui.activity;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.valritia.productions.gardenworld.maas.BaseApplication;
import com.valritia.productions.gardenworld.maas.R;
import com.valritia.productions.gardenworld.maas.common.GenericResponseHandler;
import com.valritia.productions.gardenworld.maas.common.HttpClientUtil;
import com.valritia.productions.gardenworld.maas.common.LoadDatahandler;
import com.valritia.productions.gardenworld.maas.common.io.PssGenericResponse;
import com.valritia.productions.gardenworld.maas.config.PssUrlConstants;
import com.valritia.productions.gardenworld.maas.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maas.utils.CommonTools;
import com.valritia.productions.gardenworld.maas.utils.StringUtils;
import com.loopj.android.http.RequestParams;

public class GPSSettingActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Passes the layout to BaseActivity; the ids looked up in initViews must exist in that layout.
     */
    public GPSSettingActivity() {
        super(R.layout.activity_gpssetting);
    }

    private EditText etlat;//纬度
    private EditText etlon;//经度
    private EditText etspan;//上传间隔
    private EditText etimei;//IMEI
    private Button btnspan;
    private Button btnbusgps;

    @Override
    protected void initViews() {
        etimei = (EditText) findViewById(R.id.etimei);
        etspan = (EditText) findViewById(R.id.etspan);
        etlon = (EditText) findViewById(R.id.etlon);
        etlat = (EditText) findViewById(R.id.etlat);
        btnspan = (Button) findViewById(R.id.btnspan);
        btnbusgps = (Button) findViewById(R.id.btnbusgps);
    }

    @Override
    protected void initEvents() {
        // Both buttons share this activity as listener, so onClick must tell them apart by view
        // id.
        btnspan.setOnClickListener(this);
        btnbusgps.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnspan:
                // Emptiness is tested on the raw text, but the values sent are trimmed afterwards;
                // either field empty shows a toast and sends nothing.
                if (StringUtils.isEmpty(etimei.getText().toString()) || StringUtils.isEmpty(etspan.getText().toString())) {
                    CommonTools.showShortToast(this, "信息为空，请重新填写");
                } else {
                    setGpsspan(etimei.getText().toString().trim(), etspan.getText().toString().trim());
                }
                break;
            case R.id.btnbusgps:
                if (StringUtils.isEmpty(etlon.getText().toString()) || StringUtils.isEmpty(etlat.getText().toString())) {
                    CommonTools.showShortToast(this, "信息为空，请重新填写");
                } else {
                    // Argument order is longitude then latitude, matching the addGpsbus
                    // parameters.
                    addGpsbus(etlon.getText().toString().trim(), etlat.getText().toString().trim());
                }
                break;
        }
    }

    /**
     * Posts the IMEI and interval as "imei" and "timespan" to PssUrlConstants.GPSSPAN; both values
     * are sent as strings with no numeric check.
     */
    private void setGpsspan(String imei, String span) {
        LoadDatahandler datahandler = new LoadDatahandler() {
            @Override
            public void onSuccess(PssGenericResponse data) {
                CommonTools.showShortToast(GPSSettingActivity.this, "设置成功");
            }

            @Override
            public void onFailure(String statusCode, String tipInfo) {
                CommonTools.showShortToast(GPSSettingActivity.this, "设置失败");
            }
        };

        RequestParams params = new RequestParams();
        params.add("imei", imei);
        params.add("timespan", span);

        // GenericResponseHandler wraps the datahandler, so the toast callbacks run only when the
        // async post completes.
        GenericResponseHandler responseHandler = new GenericResponseHandler(this, datahandler);
        HttpClientUtil.asyncPost(PssUrlConstants.GPSSPAN, params, responseHandler);
    }


    private void addGpsbus(String lon, String lat) {
        LoadDatahandler datahandler = new LoadDatahandler() {
            @Override
            public void onSuccess(PssGenericResponse data) {
                CommonTools.showShortToast(GPSSettingActivity.this, "设置成功");
            }

            @Override
            public void onFailure(String statusCode, String tipInfo) {
                CommonTools.showShortToast(GPSSettingActivity.this, "设置失败");
            }
        };

        RequestParams params = new RequestParams();
        // The organisation id comes from BaseApplication, and "busid" is always the fixed literal,
        // so the bus cannot be chosen on this screen.
        params.add("ouid", BaseApplication.getOuId());
        params.add("busid", "校车编号");
        params.add("lon", lon);
        params.add("lat", lat);

        GenericResponseHandler responseHandler = new GenericResponseHandler(this, datahandler);
        HttpClientUtil.asyncPost(PssUrlConstants.ADDGPSBUS, params, responseHandler);
    }
}
