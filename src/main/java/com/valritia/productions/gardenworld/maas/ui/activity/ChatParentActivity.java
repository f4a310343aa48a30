/*
 * Loads the parents of the current class for home-school chat and opens a chat with whichever
 * parent is tapped. initViews builds the list and adapter, then sends an asynchronous POST
 * carrying the session id and class id. On success the response content reaches mHandler as a
 * message, and initData turns the JSON array into ChatParent rows on the adapter. A click passes
 * that row's appnum, image, name and nickname to ChatHomeActivity. The adapter must exist before
 * the request is sent, because initData appends to its data.
 */
package com.valritia.productions.gardenworld.maas.ui.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.valritia.productions.gardenworld.maas.BaseApplication;
import com.valritia.productions.gardenworld.maas.R;
import com.valritia.productions.gardenworld.maas.common.GenericResponseHandler;
import com.valritia.productions.gardenworld.maas.common.HttpClientUtil;
import com.valritia.productions.gardenworld.maas.common.LoadDatahandler;
import com.valritia.productions.gardenworld.maas.common.io.PssGenericResponse;
import com.valritia.productions.gardenworld.maas.config.PssUrlConstants;
import com.valritia.productions.gardenworld.maas.entity.ChatParent;
import com.valritia.productions.gardenworld.maas.ui.adapter.ChatParentAdapter;
import com.valritia.productions.gardenworld.maas.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maas.utils.CommonTools;
import com.loopj.android.http.RequestParams;

public class ChatParentActivity extends BaseActivity
{

    private ListView lvEmp;
    private ChatParentAdapter adapter;
    private TextView tvTitle;
    
    public ChatParentActivity()
    {
        super(R.layout.activity_chatparent);
    }

    /** 
     * @see com.valritia.productions.gardenworld.maas.ui.base.BaseActivity#initViews()
     */ 
    
    @Override
    protected void initViews()
    {
        tvTitle=(TextView)findViewById(R.id.tvTitle);
        lvEmp=(ListView)findViewById(R.id.lvEmp);
        tvTitle.setText("家校沟通");
        // Created before getChatEmpRequest runs, since the response handler writes into this
        // adapter's data list.
        adapter=new ChatParentAdapter(this, imageLoader, headOptions);
        lvEmp.setAdapter(adapter);
        getChatEmpRequest();
    }

    /** 
     * @see com.valritia.productions.gardenworld.maas.ui.base.BaseActivity#initEvents()
     */ 
    
    @Override
    protected void initEvents()
    {
        lvEmp.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // 打开与所选家长的聊天界面
                Intent intent = new Intent(ChatParentActivity.this, ChatHomeActivity.class);   
                // position indexes adapter.getDatas() directly, so list rows must stay in the same
                // order as the data list.
                intent.putExtra("parent_appnum",adapter.getDatas().get(position).getAppnum());
                intent.putExtra("parent_img",adapter.getDatas().get(position).getImg());
                intent.putExtra("parent_name",adapter.getDatas().get(position).getName());
                intent.putExtra("parent_nickname",adapter.getDatas().get(position).getNickname());
                startActivity(intent);
            }
        });
        
    }
    
    private void getChatEmpRequest()
    {
        
        RequestParams params = new RequestParams();
        // gc_id comes from the application's current grade-class, which must be set before this
        // screen opens.
        params.add("s_id", BaseApplication.getSessionId());
        params.add("gc_id", baseApplication.getGradeClass().getGcId());
        GenericResponseHandler responseHandler = new GenericResponseHandler(this, new LoadDatahandler()
        {
            
            @Override
            public void onSuccess(PssGenericResponse data)
            {
                // arg1 = 1 is the only code mHandler acts on; the raw content is handed over
                // untouched for parsing.
                Message msg = new Message();
                msg.arg1 = 1;
                msg.obj = data.getDataContent();
                mHandler.sendMessage(msg);
            }
            
            @Override
            public void onFailure(String error, String message)
            {
                // On failure only a toast is shown; the list keeps whatever it already held.
                CommonTools.showShortToast(ChatParentActivity.this, "获取家长列表失败！");
            }
        }, true);
        // Returns at once; results arrive later through responseHandler.
        HttpClientUtil.asyncPost(PssUrlConstants.GET_CHATPARENT, params, responseHandler);
    }

    /**
     * A no-argument Handler binds to the looper of the thread that builds the activity, so
     * initData and the adapter refresh run on that thread.
     */
    private Handler mHandler = new Handler()
    {
        public void handleMessage(Message msg)
        {
            // Messages with any other arg1 are ignored.
            switch (msg.arg1)
            {
                case 1:// 数据加载成功
                    initData(msg.obj);
                    break;
            }
        }
    };
    
    private void initData(Object obj)
    {
        // A null content does nothing.
        if (obj != null)
        {
            JSONArray jsonArray = JSONArray.parseArray(obj.toString());
            // An empty array returns before notifyDataSetChanged, leaving the list unchanged.
            if(jsonArray.size()==0)
            {
               return; 
            }
                for (int i = 0; i < jsonArray.size(); i++)
                {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    ChatParent chatEmp = new ChatParent();
                    // Each missing key becomes "" instead of null. For example {"name":"A"} gives
                    // name "A" and "" for the other seven fields, so the click handler never puts
                    // null extras.
                    chatEmp.setAccId(jsonObject.containsKey("acc_id")?jsonObject.getString("acc_id"):"");
                    chatEmp.setName(jsonObject.containsKey("name")?jsonObject.getString("name"):"");
                    chatEmp.setNickname(jsonObject.containsKey("nick_name")?jsonObject.getString("nick_name"):"");
                    chatEmp.setImg(jsonObject.containsKey("head")?jsonObject.getString("head"):"");
                    chatEmp.setSex(jsonObject.containsKey("sex")?jsonObject.getString("sex"):"");
                    chatEmp.setAppnum(jsonObject.containsKey("appnum")?jsonObject.getString("appnum"):"");
                    chatEmp.setChildName(jsonObject.containsKey("child_name")?jsonObject.getString("child_name"):"");
                    chatEmp.setCount(jsonObject.containsKey("count")?jsonObject.getString("count"):"");
                    // Rows are appended to the existing data; nothing clears it first.
                    adapter.getDatas().add(chatEmp);
                }
           
            // A single refresh after every row is added.
            adapter.notifyDataSetChanged();
        }
        
    }
    
    /**
     * Public with a View parameter, the signature a layout onClick attribute expects; it just
     * closes this screen.
     */
    public void onBackBtn(View v)
    {
        finish();
    }

}
