/*
 * Lists pending to-do notices in a list that supports pull-to-refresh and load-more, and opens a
 * detail screen for a tapped notice. A refresh asks TASKMAAP for startpage 0 with 10 items and
 * replaces the rows. Load-more asks for the page held in pageCount and appends it, so each refresh
 * resets pageCount and each load advances it. Tapping a row with funcId 1001 fetches message
 * details and 1006 fetches social post details; each result starts a detail activity for result.
 * When any of those returns RESULT_OK, the list is refreshed from page 0.
 */
package com.valritia.productions.gardenworld.maas.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.valritia.productions.gardenworld.maas.BaseApplication;
import com.valritia.productions.gardenworld.maas.R;
import com.valritia.productions.gardenworld.maas.common.GenericResponseHandler;
import com.valritia.productions.gardenworld.maas.common.HttpClientUtil;
import com.valritia.productions.gardenworld.maas.common.LoadDatahandler;
import com.valritia.productions.gardenworld.maas.common.ToastUtil;
import com.valritia.productions.gardenworld.maas.common.io.PssGenericResponse;
import com.valritia.productions.gardenworld.maas.config.PssUrlConstants;
import com.valritia.productions.gardenworld.maas.entity.ToDoTaskFriendsInfo;
import com.valritia.productions.gardenworld.maas.entity.ToDoTaskInfo;
import com.valritia.productions.gardenworld.maas.entity.ToDoTaskMessageInfo;
import com.valritia.productions.gardenworld.maas.ui.adapter.CommonAdapter;
import com.valritia.productions.gardenworld.maas.ui.adapter.ViewHolder;
import com.valritia.productions.gardenworld.maas.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maas.ui.view.XListView;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

public class ToDoTaskActivity extends BaseActivity implements XListView.IXListViewListener {
    private XListView listview;
    private TextView tvTitle;
    private List<ToDoTaskInfo> datas;
    private CommonAdapter<ToDoTaskInfo> adapter;
    /**
     * The pattern ends in a space, so every time label built by getTime carries a trailing space.
     */
    private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd ");
    /**
     * Next startpage for load-more. It is 1 after a successful refresh and grows by one after each
     * successful load.
     */
    private int pageCount = 1;
    /**
     * Last social detail parsed by getFriendsDetail; it starts as an empty instance created in
     * initEvents.
     */
    private ToDoTaskFriendsInfo info;

    public void onBackBtn(View view) {
        finish();
    }

    public ToDoTaskActivity() {
        super(R.layout.activity_todotask);
    }

    @Override
    protected void initViews() {
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        listview = (XListView) findViewById(R.id.listview);
        // This activity receives onRefresh and onLoadMore from the list, with both pull directions
        // enabled.
        listview.setXListViewListener(this);
        listview.setPullLoadEnable(true);
        listview.setPullRefreshEnable(true);
        // Universal Image Loader keeps loading during scroll and fling, because both pause flags
        // are false.
        listview.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), false, false));
    }

    @Override
    protected void initEvents() {
        tvTitle.setText("代办通知");
        info = new ToDoTaskFriendsInfo();
        datas = new ArrayList<>();
        adapter = new CommonAdapter<ToDoTaskInfo>(this, datas, R.layout.item_todotask) {
            @Override
            public void convert(ViewHolder holder, ToDoTaskInfo t) {
                // Only funcIds 1001 and 1006 set the icon and title, with 1001 using the title and
                // 1006 the content; other ids set only the time and sender.
                if ("1001".equals(t.getFuncId())) {
                    holder.setImagereSource(R.id.img, R.drawable.xx_tz);
                    holder.setText(R.id.title, t.getTitle());
                } else if ("1006".equals(t.getFuncId())) {
                    holder.setText(R.id.title, t.getContent());
                    holder.setImagereSource(R.id.img, R.drawable.friendbase);
                }
                // sendtime is epoch milliseconds, turned into a date string by getTime; the sender
                // name follows a fixed prefix label.
                holder.setText(R.id.time, getTime(t.getSendtime()));
                holder.setText(R.id.people, "撤回人:" + t.getSendername());
            }
        };
        listview.setAdapter(adapter);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The clicked position is one above the datas index, so list position 1 reads
                // datas index 0. The item id and the numeric task id, as a string, go to the
                // detail request; other funcIds do nothing.
                if ("1001".equals(datas.get(position - 1).getFuncId())) {
                    getMessageDetail(datas.get(position - 1).getItemid(), datas.get(position - 1).getId() + "");
                } else if ("1006".equals(datas.get(position - 1).getFuncId())) {
                    getFriendsDetail(datas.get(position - 1).getItemid(), datas.get(position - 1).getId() + "");

                }
            }
        });
        getToDoTaskListRefresh();
    }

    /**
     * 获取代办通知消息页面
     */
    private void getMessageDetail(final String itemid, final String id) {
        RequestParams params = new RequestParams();
        params.add("s_id", BaseApplication.getSessionId());
        params.add("ouid", BaseApplication.getOuId());
        params.add("itemid", itemid);
        GenericResponseHandler responseHandler = new GenericResponseHandler(this, new LoadDatahandler() {
            @Override
            public void onSuccess(PssGenericResponse data) {
                ToDoTaskMessageInfo datas = JSON.parseObject(data.getDataContent(), ToDoTaskMessageInfo.class);
                Intent intent = new Intent(ToDoTaskActivity.this, ToDoTaskMessageActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("ToDoTaskMessageInfo", datas);
                intent.putExtra("itemid", itemid);
                intent.putExtra("taskid", id);
                intent.putExtras(bundle);
                startActivityForResult(intent, 1003);
            }

            @Override
            public void onFailure(String error, String message) {
                ToastUtil.showShortToast(ToDoTaskActivity.this, message);
            }
        }, true);
        HttpClientUtil.asyncPost(PssUrlConstants.SENDDETAIL, params, responseHandler);
    }

    /**
     * 获取代办社交详细页面
     */
    private void getFriendsDetail(String itemid, final String id) {
        // Sends the session id and the item id, as exchange_id, to EXCHANGELISTBYID, and keeps the
        // parsed result in the info field.
        RequestParams params = new RequestParams();
        params.add("s_id", BaseApplication.getSessionId());
        params.add("exchange_id", itemid);
        GenericResponseHandler responseHandler = new GenericResponseHandler(this, new LoadDatahandler() {
            @Override
            public void onSuccess(PssGenericResponse data) {
                info = JSON.parseObject(data.getDataContent(), ToDoTaskFriendsInfo.class);
                if (info.getCircle_resource().size() == 0) {
                    Intent intent = new Intent(ToDoTaskActivity.this, ToDoTaskFriendsActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("ToDoTaskFriendsInfo", info);
                    intent.putExtras(bundle);
                    intent.putExtra("id", id);
                    startActivityForResult(intent, 1000);
                } else if (info.getCircle_resource().get(0).getResouce_img() == null) {
                    Intent intent = new Intent(ToDoTaskActivity.this, ToDoTaskFriendsActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("ToDoTaskFriendsInfo", info);
                    intent.putExtras(bundle);
                    intent.putExtra("id", id);
                    startActivityForResult(intent, 1001);
                } else {
                    Intent intent = new Intent(ToDoTaskActivity.this, ToDoTaskFriendsVideoActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("ToDoTaskFriendsInfo", info);
                    intent.putExtras(bundle);
                    intent.putExtra("id", id);
                    intent.putExtra("location", 2);
                    startActivityForResult(intent, 1002);
                }
            }

            @Override
            public void onFailure(String error, String message) {
                ToastUtil.showShortToast(ToDoTaskActivity.this, message);
            }
        }, true);
        HttpClientUtil.asyncPost(PssUrlConstants.EXCHANGELISTBYID, params, responseHandler);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request codes 1000 to 1003 are the four detail launches above. For each, only RESULT_OK
        // reloads page 0; cancelled returns and other codes leave the list as it is.
        if (requestCode == 1000 && resultCode == Activity.RESULT_OK) {
            getToDoTaskListRefresh();
        } else if (requestCode == 1001 && resultCode == Activity.RESULT_OK) {
            getToDoTaskListRefresh();
        } else if (requestCode == 1002 && resultCode == Activity.RESULT_OK) {
            getToDoTaskListRefresh();
        } else if (requestCode == 1003 && resultCode == Activity.RESULT_OK) {
            getToDoTaskListRefresh();
        }
    }

    @Override
    public void onRefresh() {
        getToDoTaskListRefresh();
    }

    @Override
    public void onLoadMore() {
        getToDoTaskListLoad();
    }

    /**
     * 刷新获取代办界面列表
     */
    public void getToDoTaskListRefresh() {
        // Asks for page 0 of 10 items, keyed by session and account id. On success the parsed
        // array becomes datas and replaces the adapter rows. The refresh state then ends, and
        // pageCount is reset to 1 so the next load asks for page 1. On failure a toast shows the
        // server message.
        RequestParams params = new RequestParams();
        params.add("s_id", BaseApplication.getSessionId());
        params.add("accid", baseApplication.getAccountId());
        params.add("startpage", "0");
        params.add("count", "10");
        GenericResponseHandler responseHandler = new GenericResponseHandler(this, new LoadDatahandler() {
            @Override
            public void onSuccess(PssGenericResponse data) {
                System.out.println(data.getDataContent());
                datas = JSONArray.parseArray(data.getDataContent(), ToDoTaskInfo.class);
                adapter.initDatas(datas);
                listview.stopRefresh();
                pageCount = 1;
            }

            @Override
            public void onFailure(String error, String message) {
                ToastUtil.showShortToast(ToDoTaskActivity.this, message);
            }
        }, true);
        HttpClientUtil.asyncPost(PssUrlConstants.TASKMAAP, params, responseHandler);
    }

    /**
     * 加载获取代办界面列表
     */
    public void getToDoTaskListLoad() {
        // Requests startpage pageCount with 10 items. The parsed array is copied into a new list
        // and appended through addDatas. The list's load-more state then ends and pageCount grows
        // by one, from 1 to 2 after the first load. A failure shows a toast and leaves pageCount
        // unchanged, so the same page is requested next time.
        RequestParams params = new RequestParams();
        params.add("s_id", BaseApplication.getSessionId());
        params.add("accid", baseApplication.getAccountId());
        params.add("startpage", pageCount + "");
        params.add("count", "10");
        GenericResponseHandler responseHandler = new GenericResponseHandler(this, new LoadDatahandler() {
            @Override
            public void onSuccess(PssGenericResponse data) {
                System.out.println(data.getDataContent());
                List<ToDoTaskInfo> newdatas = new ArrayList<>(JSONArray.parseArray(data.getDataContent(), ToDoTaskInfo.class));
                adapter.addDatas(newdatas);
                listview.stopLoadMore();
                pageCount = pageCount + 1;
            }

            @Override
            public void onFailure(String error, String message) {
                ToastUtil.showShortToast(ToDoTaskActivity.this, message);
            }
        }, true);
        HttpClientUtil.asyncPost(PssUrlConstants.TASKMAAP, params, responseHandler);
    }

    /**
     * 从long类型转换为字符串型
     */
    private String getTime(Long time) {
        // Builds a Date from epoch milliseconds and formats it with the format field, giving
        // yyyy-MM-dd followed by a space.
        Date date = new Date(time);
        GregorianCalendar cl = new GregorianCalendar();
        cl.setTime(date);
        String data = format.format(cl.getTime());
        return data;
    }
}
