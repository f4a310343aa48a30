/*
 * Shows the children of the current grade class whose child_state is "1", one row per child with a
 * round photo, name, sex and class name, and opens ModifyClassActivity for a tapped child.
 * initEvents builds the adapter over an empty list and creates the handler, then calls
 * getTurnClassManagerMent. That method's background thread queries "doc_child" and posts the
 * result to the handler, which parses it into datas and passes it to adapter.initDatas. When the
 * class-change screen returns RESULT_OK, the query runs again so the list reflects the change.
 */
package com.valritia.productions.gardenworld.maas.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.valritia.productions.gardenworld.maas.R;
import com.valritia.productions.gardenworld.maas.common.BindList;
import com.valritia.productions.gardenworld.maas.common.SqlConds;
import com.valritia.productions.gardenworld.maas.common.Webservice;
import com.valritia.productions.gardenworld.maas.config.PssUrlConstants;
import com.valritia.productions.gardenworld.maas.entity.TurnClassManagerInfo;
import com.valritia.productions.gardenworld.maas.ui.adapter.CircleTransform;
import com.valritia.productions.gardenworld.maas.ui.adapter.CommonAdapter;
import com.valritia.productions.gardenworld.maas.ui.adapter.ViewHolder;
import com.valritia.productions.gardenworld.maas.ui.base.BaseActivity;
import com.squareup.picasso.Picasso;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 转班管理
 */

public class TurnClassManagerMentActivity extends BaseActivity {

    private TextView tvTitle;

    private ListView listview;
    private Handler handler;

    /**
     * Replaced by each parse in the handler, so it always holds the rows last given to the
     * adapter, which item clicks index into.
     */
    private List<TurnClassManagerInfo> datas;
    private CommonAdapter<TurnClassManagerInfo> adapter;

    public void onBackBtn(View view) {
        this.finish();
    }

    public TurnClassManagerMentActivity() {
        super(R.layout.activity_turnclassmanagerment);
    }

    @Override
    protected void initViews() {
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        listview = (ListView) findViewById(R.id.listview);

    }

    @Override
    protected void initEvents() {
        tvTitle.setText("转班管理");

        datas = new ArrayList<>();

        // Each row inflates item_studentmanagerment. A sex of "0" shows 女 and "1" shows 男; any
        // other value leaves the sex text as it was.
        adapter = new CommonAdapter<TurnClassManagerInfo>(this,datas,R.layout.item_studentmanagerment) {
            @Override
            public void convert(ViewHolder holder, TurnClassManagerInfo t) {
                ImageView image = (ImageView) holder.getView(R.id.image);
                // The photo URL is DOWNLOAD_IMG followed by the child's image path, and the name
                // drawable shows while loading and when the load fails.
                Picasso.with(context)
                        .load(PssUrlConstants.DOWNLOAD_IMG+t.getChild_img())
                        .transform(new CircleTransform())
                        .placeholder(R.drawable.name)
                        .error(R.drawable.name)
                        .into(image);
                holder.setText(R.id.name,t.getChild_name());
                if("0".equals(t.getChild_sex())){
                    holder.setText(R.id.sex,"女");
                }else if("1".equals(t.getChild_sex())){
                    holder.setText(R.id.sex,"男");
                }
                holder.setText(R.id.date,t.getGc_name());
            }
        };

        listview.setAdapter(adapter);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(TurnClassManagerMentActivity.this, ModifyClassActivity.class);
                Bundle bundle = new Bundle();
                // The cast requires TurnClassManagerInfo to be Serializable; otherwise it throws
                // ClassCastException at the moment of the tap.
                bundle.putSerializable("child", (Serializable) datas.get(position));
                intent.putExtras(bundle);
                // Request code 1000 is the only code onActivityResult reacts to.
                startActivityForResult(intent,1000);
            }
        });


        handler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                if(msg.what == 1){
                    // Relies on the string form of the BindList being a JSON array of child rows.
                    // The field is reassigned rather than filled, so the adapter only sees the new
                    // rows through initDatas.
                    datas = JSONArray.parseArray(msg.obj+"", TurnClassManagerInfo.class);
                    adapter.initDatas(datas);
                }
            }
        };
        getTurnClassManagerMent(); // once the handler that its thread answers is there

    }

    public void getTurnClassManagerMent() {
        new Thread(){
            @Override
            public void run() {
                SqlConds sqlConds = new SqlConds();
                // Filters rows by the application's current grade class id and by child_state "1".
                // If the call throws, the trace is printed, no message is posted and the list
                // keeps its previous rows.
                sqlConds.add("gc_id",baseApplication.getGradeClass().getGcId());
                sqlConds.add("child_state","1");
                BindList result;
                try {
                    result = Webservice.RetrieveBindList("doc_child", sqlConds);
                    Message msg = new Message();
                    msg.what = 1;
                    msg.obj = result;
                    handler.sendMessage(msg);
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        }.start();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only an OK result from the class-change screen reloads; a cancelled screen leaves the
        // list untouched.
        if(requestCode == 1000 && resultCode==Activity.RESULT_OK){
            getTurnClassManagerMent();
        }

    }
}
