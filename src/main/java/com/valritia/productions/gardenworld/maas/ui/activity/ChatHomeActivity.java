/*
 * Shows a paged chat with one contact, whose id, picture and names arrive as intent extras.
 * Startup and the refresh button fetch page 0, and a pull-down fetches the next page stamped with
 * bestTime. Each response goes through mHandler, which clears the list on page 0 and then lets
 * initData insert the parsed rows at the top. Sending posts the text and appends it to the list at
 * once, without waiting for the server. ChatReceiver reads the contact id, adapter, list and busy
 * flag from static fields, so it can add pushed messages only after initViews has set them and
 * only while no fetch is running.
 */
package com.valritia.productions.gardenworld.maas.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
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
import com.valritia.productions.gardenworld.maas.entity.ChatHomeEntity;
import com.valritia.productions.gardenworld.maas.ui.adapter.ChatHomeAdapter;
import com.valritia.productions.gardenworld.maas.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maas.ui.view.XListView;
import com.valritia.productions.gardenworld.maas.utils.CommonTools;
import com.valritia.productions.gardenworld.maas.utils.StringUtils;
import com.loopj.android.http.RequestParams;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.androidannotations.annotations.UiThread;

/**
 * 聊天界面
 */
public class ChatHomeActivity extends BaseActivity implements XListView.IXListViewListener
{
    private TextView tvTitle;
    private Button btnOk,btnSend;
    /**
     * Static so the static nested ChatReceiver can read them; each new activity overwrites them in
     * initViews.
     */
    private static String parentAppnum,parentImg,parentName,parentNickname;
    private static XListView lvChat;
    private static ChatHomeAdapter adapter;
    /**
     * Page index sent as startpage; page 0 makes the handler empty the list before adding rows.
     */
    private int currentPage = 0;
    private EditText etContent;
    /**
     * Page size sent as count on every fetch.
     */
    private static final int COUNT = 10;
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * Time in dateFormat's pattern, taken at startup and on refresh and sent as newTime for later
     * pages; page 0 requests send "0" instead.
     */
    private String bestTime = null;
    /**
     * Set true when getChatRequest starts and false in either callback; while it is true, pulls
     * are ignored and broadcasts are dropped.
     */
    private static boolean flag;//是否在请求中
    public ChatHomeActivity()
    {
        super(R.layout.activity_chathome);
    }
    
    /** 
     * @see com.valritia.productions.gardenworld.maas.ui.base.BaseActivity#initViews()
     */
    
    @Override
    protected void initViews()
    {
        tvTitle = (TextView)findViewById(R.id.tvTitle);
        btnOk = (Button)findViewById(R.id.btnOk);
        btnSend=(Button)findViewById(R.id.btnSend);
        lvChat=(XListView)findViewById(R.id.lvChat);
        etContent=(EditText)findViewById(R.id.etContent);
        // Read before the first request, because both request methods send parentAppnum as
        // parentId.
        parentAppnum=getIntent().getStringExtra("parent_appnum");
        parentImg=getIntent().getStringExtra("parent_img");
        parentName=getIntent().getStringExtra("parent_name");
        parentNickname=getIntent().getStringExtra("parent_nickname");
        bestTime=dateFormat.format(new Date());
        btnOk.setText("刷新");
        // Uses the real name first and the nickname second; if both are empty the title keeps
        // whatever the layout gives it.
        if(!StringUtils.isEmpty(parentName))
        {
            tvTitle.setText("与"+parentName+"对话");
        }else if(!StringUtils.isEmpty(parentNickname))
        {
            tvTitle.setText("与"+parentNickname+"对话");
        }
        adapter=new ChatHomeAdapter(ChatHomeActivity.this, imageLoader, headOptions);
        lvChat.setAdapter(adapter);
        lvChat.setXListViewListener(this);
        // Only pull-down is enabled, and it loads older pages through onRefresh; onLoadMore does
        // nothing.
        lvChat.setPullLoadEnable(false);
        lvChat.setPullRefreshEnable(true);
        lvChat.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                
            }
        });
        btnSend.setOnClickListener(new View.OnClickListener()
        {
            
            @Override
            public void onClick(View v)
            {
                // The keyboard is hidden only when some view has focus, because the window token
                // comes from that view.
                if (getCurrentFocus() != null)
                {
                    InputMethodManager imm =
                        (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
                }
                if(StringUtils.isEmpty(etContent.getText().toString()))
                {
                    CommonTools.showShortToast(ChatHomeActivity.this, "不能发空内容");
                }else 
                {
                    // The post and the local row happen in the same click; a failed post only
                    // shows a toast, and the row stays in the list.
                    addChatRequest(etContent.getText().toString());
                    ChatHomeEntity entity = new ChatHomeEntity();
                    entity.setContent(etContent.getText().toString());
                    entity.setTime(new Date());
                    entity.setEmpHead(baseApplication.getUserHeadImg());
                    // Tag 0 marks the user's own message, the same value initData uses for rows
                    // that get the user's head.
                    entity.setTag(0);
                    adapter.getDatas().add(entity);
                    adapter.notifyDataSetChanged();
                    // Selecting position size scrolls the list to its last row.
                    lvChat.setSelection(adapter.getDatas().size());
                    etContent.setText("");
                }
            }
        });
        btnOk.setOnClickListener(new View.OnClickListener()
        {
            
            @Override
            public void onClick(View v)
            {
               // Resets paging and the time stamp, so later pull-downs page from this new moment.
               currentPage = 0;
               bestTime=dateFormat.format(new Date());
               getChatRequest("0", COUNT+"", "0");
            }
        });
        currentPage = 0;
        getChatRequest(currentPage+"", COUNT+"", "0");
    }
    
    /** 
     * @see com.valritia.productions.gardenworld.maas.ui.base.BaseActivity#initEvents()
     */
    
    @Override
    protected void initEvents()
    {
       
    }
    
    @Override
    public void onRefresh()
    {
        loadMoreInBackground();
    }
    
    @UiThread
    public void loadMoreInBackground()
    {
        // While a request is in flight the pull is ignored and currentPage does not advance.
        if(!flag)
        {
            // Example: after startup loads page 0, the first pull asks for page 1 and the second
            // for page 2, both with the same bestTime.
            currentPage++;
            getChatRequest(currentPage+"", COUNT+"",bestTime);
        }
    }
    
    public void onLoadMore()
    {
        
        
    }
    
    private void onLoad()
    {
        // Runs for both success and failure, so the pull header is closed either way.
        lvChat.stopRefresh();
        lvChat.setRefreshTime("刚刚");
    }
    
    private Handler mHandler = new Handler()
    {
        public void handleMessage(Message msg)
        {
            // arg1 carries the outcome set in getChatRequest's callbacks: 0 for failure, 1 for
            // success with the data content in obj.
            switch (msg.arg1)
            {
                case 0:// 请求失败
                    onLoad();
                    break;
                case 1:// 数据加载成功
                   onLoad();
                   // Page 0 replaces the list; later pages keep the current rows and insert the
                   // older ones above them.
                   if(currentPage==0)
                   {
                       adapter.getDatas().clear();
                       adapter.notifyDataSetChanged();
                   }
                   int num=initData(msg.obj);
                   // Selecting position num keeps the view where the reader was: with 10 rows
                   // inserted, the old first row, now at index 10, becomes the top row.
                   if(num>0)
                   {
                       adapter.notifyDataSetChanged();  
                       lvChat.setSelection(num);
                   }
                    break;
            }
        }
    };
    
    /**
     * The caller passes "0" as newTime for page 0 and bestTime for later pages.
     */
    private void getChatRequest(String startpage,String count,String newTime)
    {
        flag=true;
        RequestParams params = new RequestParams();
        params.add("sid", BaseApplication.getSessionId());
        params.add("parentId", parentAppnum);
        params.add("newTime", newTime);
        params.add("startpage",startpage);
        params.add("count", count);
        // The callbacks do not touch the views; they hand the result to mHandler as a Message, and
        // mHandler updates the list.
        GenericResponseHandler responseHandler = new GenericResponseHandler(this, new LoadDatahandler()
        {
            
            @Override
            public void onSuccess(PssGenericResponse data)
            {
                Message msg = new Message();
                msg.arg1 = 1;
                msg.obj = data.getDataContent();
                mHandler.sendMessage(msg);
                flag=false;
            }
            
            @Override
            public void onFailure(String error, String message)
            {
                Message msg = new Message();
                msg.arg1 = 0;
                mHandler.sendMessage(msg);
                flag=false;
            }
        }, true);
        HttpClientUtil.asyncPost(PssUrlConstants.GET_IMCHAT , params, responseHandler);
    }
    
    private void addChatRequest(String content)
    {
        RequestParams params = new RequestParams();
        params.add("sid", BaseApplication.getSessionId());
        params.add("parentId", parentAppnum);
        params.add("content", content);
        GenericResponseHandler responseHandler = new GenericResponseHandler(this, new LoadDatahandler()
        {
            
            @Override
            public void onSuccess(PssGenericResponse data)
            {
                CommonTools.showShortToast(ChatHomeActivity.this, "发送成功");
            }
            
            @Override
            public void onFailure(String error, String message)
            {
                 CommonTools.showShortToast(ChatHomeActivity.this, "发送失败");
            }
        }, true);
        HttpClientUtil.asyncPost(PssUrlConstants.ADD_IMCHAT , params, responseHandler);
    }
    
    /**
     * Parses object's text as a JSON array and inserts each row at index 0, so the rows end up on
     * top in the reverse of their array order. It returns the number of rows added, or 0 for null,
     * and leaves notifying the adapter to the caller.
     */
    public int initData(Object object)
    {
        if (object != null)
        {
            JSONArray jsonArray = JSONArray.parseArray(object.toString());
            for (int i = 0; i < jsonArray.size(); i++)
            {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
               ChatHomeEntity entity = new ChatHomeEntity();
               entity.setId(jsonObject.getString("ID"));
               entity.setTag(jsonObject.getInteger("TAG"));
               entity.setEmpId(jsonObject.getString("EMP_ID"));
               entity.setParentId(jsonObject.getString("PARENT_ID"));
               entity.setTime(jsonObject.getDate("TIME"));
               entity.setContent(jsonObject.getString("CONTENT"));
               // Rows with tag 0 get the user's head image; any other tag gets the contact's
               // picture.
               if(entity.getTag()==0)
               {
                   entity.setEmpHead(baseApplication.getUserHeadImg());
               }else {
                   entity.setParentHead(parentImg);
               }
               // Example: an array A, B, C leaves the list as C, B, A followed by the rows already
               // shown.
               adapter.getDatas().add(0,entity);
            }
            return jsonArray.size();
        }
        return 0;
    }
    
    public void onBackBtn(View v)
    {
        finish();
    }
    
    /**
     * Handles "chatmaas" broadcasts that carry content, time and accEmpId extras, and appends
     * matching ones at the bottom as the contact's messages.
     */
    public static class ChatReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            if (intent.getAction().equals("chatmaas"))
            {
                // Nothing is added while a fetch is running or before any activity has created the
                // adapter.
                if(!flag)
                {
                    if(adapter!=null)
                    {
                        String content=intent.getStringExtra("content");
                        String time=intent.getStringExtra("time");
                        String accEmpId=intent.getStringExtra("accEmpId");
                        // Only messages from the contact whose chat is open are shown; others are
                        // dropped.
                        if(accEmpId.equals(parentAppnum))
                        {
                            // The time extra is parsed as milliseconds; if parsing fails the value
                            // stays 0, which gives the epoch date.
                            long time2=0l;
                            try
                            {
                                time2=Long.parseLong(time);
                            }
                            catch (Exception e)
                            {
                                
                            }
                            ChatHomeEntity entity = new ChatHomeEntity();
                            // Tag 1 marks a message from the contact, matching initData's non-zero
                            // branch that attaches the contact's picture.
                            entity.setTag(1);
                            entity.setParentId(accEmpId);
                            entity.setTime(new Date(time2));
                            entity.setContent(content);
                            entity.setParentHead(parentImg);
                            adapter.getDatas().add(entity);
                            adapter.notifyDataSetChanged();  
                            lvChat.setSelection(adapter.getDatas().size());
                        }
                    }
                }
            }
        }
    }
    
}
