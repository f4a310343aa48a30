/*
 * Shows a paged, pull-to-refresh list of story records fetched from a server, in one of two modes
 * picked from the launching intent's "activity" extra. Category mode posts a JSON query filtered
 * by cate_id and tag, and label mode posts label ids plus a name. Both request methods post
 * asynchronously and forward the outcome to mHandler as a Message. The handler parses the returned
 * JSON array into maps, appends them to dataList, advances currentNum and stops the list's loading
 * indicators. Refresh clears the list and restarts at page one, load-more asks for currentNum, and
 * refustOrMore keeps a second request from starting while one is pending.
 */
package com.valritia.productions.gardenworld.maas.ui.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.valritia.productions.gardenworld.maas.AppManager;
import com.valritia.productions.gardenworld.maas.R;
import com.valritia.productions.gardenworld.maas.common.GenericResponseHandler;
import com.valritia.productions.gardenworld.maas.common.HttpClientUtil;
import com.valritia.productions.gardenworld.maas.common.LoadDatahandler;
import com.valritia.productions.gardenworld.maas.common.SqlConds;
import com.valritia.productions.gardenworld.maas.common.SqlQuery;
import com.valritia.productions.gardenworld.maas.common.SqlSorts;
import com.valritia.productions.gardenworld.maas.common.io.PssGenericResponse;
import com.valritia.productions.gardenworld.maas.config.PssUrlConstants;
import com.valritia.productions.gardenworld.maas.ui.adapter.StoryListAdapter;
import com.valritia.productions.gardenworld.maas.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maas.ui.view.XListView;
import com.valritia.productions.gardenworld.maas.utils.CommonTools;
import com.valritia.productions.gardenworld.maas.utils.StringUtils;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.androidannotations.annotations.UiThread;

/**
 * Implements XListView's listener so that pull-down and pull-up gestures call onRefresh and
 * onLoadMore.
 */
public class StoryListActivity extends BaseActivity implements XListView.IXListViewListener {
    private LinearLayout layNewmail;
    private TextView tvSearchCond;
    private AutoCompleteTextView atvSearch;
    private XListView lvStory;
    /**
     * Accumulates every page loaded since the last refresh or search, and is handed to the adapter
     * whole after each non-empty page.
     */
    private List<HashMap<String, Object>> dataList;
    private StoryListAdapter adapter;
    /**
     * Filled only in label mode, from the intent; in category mode it stays empty, so a search
     * typed there sends an empty label_ids.
     */
    private String searchLabelIds = "";
    /**
     * Next page to request; a value of 1 tells the handler that the pending answer is a first
     * page, which picks the "nothing found" message over the "loaded to most" one.
     */
    private int currentNum = 1;
    /**
     * Selects which request method refresh and load-more call: CATETAG uses requestPss, anything
     * else uses requestPss_02.
     */
    private String intentTag = "";
    /**
     * Page size, kept as a string because requestPss_02 sends it unchanged while requestPss parses
     * it.
     */
    private final String COUNT = "10";
    private final String FIRSTNUM = "1";
    private final String CATETAG = "StoryCateActivity";
    private final String LABELTAG = "StoryLabelActivity";
    /**
     * True while a refresh or load-more request is pending; every outcome in mHandler sets it back
     * to false so the next gesture can fire.
     */
    private boolean refustOrMore = false;
    /**
     * Turns the Date stored under "createtime" into a yyyy-MM-dd string for the detail screen.
     */
    @SuppressLint("SimpleDateFormat")
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Read from the intent; requestPss asks AppManager to close the activity when this is empty.
     */
    private String cateId;
    /**
     * Sent as "tag" in both queries; the value "jdeg" also selects the search hint and one toast
     * text.
     */
    private String tagString;

    public StoryListActivity() {
        super(R.layout.activity_storylist);
    }

    @Override
    protected void initViews() {
        findViewById();
        initView();
    }

    @Override
    protected void initEvents() {
    }

    public void findViewById() {
        atvSearch = (AutoCompleteTextView) findViewById(R.id.atvSearch);
        tvSearchCond = (TextView) findViewById(R.id.tvSearchCond);
        lvStory = (XListView) findViewById(R.id.lvStory);
        layNewmail = (LinearLayout) findViewById(R.id.layNewmail);
    }

    public void initView() {

        // The intent must carry a "tag" extra, because equals is called on this value a few lines
        // below.
        tagString = getIntent().getStringExtra("tag");
        lvStory.setXListViewListener(this);
        lvStory.setPullLoadEnable(true);
        lvStory.setPullRefreshEnable(true);
        // With pauseOnScroll false and pauseOnFling true, image loading pauses only while the list
        // is flung.
        lvStory.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), false, true));
        cateId = getIntent().getStringExtra("cate_id");
        if (tagString.equals("jdeg")) {
            atvSearch.setHint("输入宝宝喜欢的儿歌");
        } else {
            atvSearch.setHint("输入您感谢的话题");
        }
        adapter = new StoryListAdapter(this);
        // Starts empty; the adapter receives it only once a non-empty page arrives.
        dataList = new ArrayList<HashMap<String, Object>>();
        lvStory.setAdapter(adapter);
        lvStory.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Each extra is copied from the adapter's row at position - 1, so list position 1
                // maps to the first data row.
                Intent intent = new Intent(StoryListActivity.this, StoryinfoActivity.class);
                intent.putExtra("name", (String) ((HashMap) adapter.getDataList().get(position - 1)).get("name"));
                intent.putExtra("info_id", (String) ((HashMap) adapter.getDataList().get(position - 1)).get("id"));
                intent.putExtra("sets", (String) ((HashMap) adapter.getDataList().get(position - 1)).get("number"));
                intent.putExtra("img", (String) ((HashMap) adapter.getDataList().get(position - 1)).get("img"));
                intent.putExtra("author", (String) ((HashMap) adapter.getDataList().get(position - 1)).get("author"));
                intent.putExtra("ages", (String) ((HashMap) adapter.getDataList().get(position - 1)).get("ages"));
                intent.putExtra("playtimes", (String) ((HashMap) adapter.getDataList().get(position - 1)).get("playtimes"));
                // The handler stores createtime as a Date, so it is formatted here; a missing date
                // becomes an empty string.
                intent.putExtra("createtime", ((HashMap) adapter.getDataList().get(position - 1)).get("createtime") == null ? ""
                        : dateFormat.format(((HashMap) adapter.getDataList().get(position - 1)).get("createtime")));
                intent.putExtra("note", (String) ((HashMap) adapter.getDataList().get(position - 1)).get("note"));
                intent.putExtra("type", (String) ((HashMap) adapter.getDataList().get(position - 1)).get("type"));
                startActivity(intent);
            }
        });

        layNewmail.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onSearch();
            }
        });

        // 判断是那个activity传递过来的数据
        if (getIntent().getStringExtra("activity").equals(LABELTAG)) {
            intentTag = LABELTAG;

            tvSearchCond.setVisibility(View.VISIBLE);
            tvSearchCond.setText(getIntent().getStringExtra("labelName"));

            // Label mode sends its first request with the label ids and the name prefilled into
            // the search box; FIRSTNUM "1" goes out as page "0".
            searchLabelIds = getIntent().getStringExtra("labelIds");
            atvSearch.setText(getIntent().getStringExtra("name"));

            requestPss_02(searchLabelIds, atvSearch.getText().toString(), FIRSTNUM, COUNT);
        } else {
            intentTag = CATETAG;

            tvSearchCond.setVisibility(View.VISIBLE);
            tvSearchCond.setText(getIntent().getStringExtra("name"));
            // Category mode starts at page 1 through the JSON query.
            requestPss(Integer.parseInt(FIRSTNUM));
        }
    }

    /**
     * Builds a query on table StoryInfo with cate_id and tag conditions, newest createtime first,
     * and a pager of (pagenum, 10). It then sends the query serialized as JSON in the single
     * "searchcontent" form field. The page number is passed through as given, so it is 1-based
     * here.
     */
    public void requestPss(int pagenum) {

        if (StringUtils.isEmpty(cateId)) {
            AppManager.getInstance().killActivity(this);
        }

        SqlQuery sqlquery = new SqlQuery();
        sqlquery.setTable("StoryInfo");
        SqlConds sqlConds = new SqlConds();
        sqlConds.add("cate_id", cateId);
        sqlConds.add("tag", tagString);
        sqlquery.addCond(sqlConds);
        SqlSorts sort = new SqlSorts();
        sort.addDesc("createtime");
        sqlquery.addOrder(sort);
        sqlquery.setPager(pagenum, Integer.parseInt(COUNT));

        RequestParams params = new RequestParams();
        params.add("searchcontent", sqlquery.toJsonString());

        // The callbacks touch no views; they post a Message to mHandler, with arg1 1 carrying the
        // data content and arg1 0 carrying the error message text.
        GenericResponseHandler responseHandler = new GenericResponseHandler(this, new LoadDatahandler() {

            @Override
            public void onSuccess(PssGenericResponse data) {

                Message msg = new Message();
                msg.arg1 = 1;
                msg.obj = data.getDataContent();
                mHandler.sendMessage(msg);
            }

            @Override
            public void onFailure(String error, String message) {

                Message msg = new Message();
                msg.arg1 = 0;
                msg.obj = message;
                mHandler.sendMessage(msg);
            }
        }, true);

        HttpClientUtil.asyncPost(PssUrlConstants.STORY_FINDSTORYINFO, params, responseHandler);
    }

    /**
     * Posts the label and name search as plain form fields. The page is shifted to zero-based
     * before sending, e.g. "1" becomes "0" and currentNum 3 becomes "2", unlike requestPss, which
     * sends its number unchanged.
     */
    public void requestPss_02(String labelIds, String name, String pagenum, String count) {

        RequestParams params = new RequestParams();
        params.add("label_ids", labelIds);
        params.add("name", name);
        params.add("pagenum", "" + (Integer.parseInt(pagenum) - 1));
        params.add("count", count);
        params.add("tag", tagString);

        GenericResponseHandler responseHandler = new GenericResponseHandler(this, new LoadDatahandler() {

            @Override
            public void onSuccess(PssGenericResponse data) {

                Message msg = new Message();
                msg.arg1 = 1;
                msg.obj = data.getDataContent();
                mHandler.sendMessage(msg);
            }

            @Override
            public void onFailure(String error, String message) {

                Message msg = new Message();
                msg.arg1 = 0;
                msg.obj = message;
                mHandler.sendMessage(msg);
            }
        }, true);

        HttpClientUtil.asyncPost(PssUrlConstants.STORY_FINDSTORYBYLABELANDNAME, params, responseHandler);
    }

    public void onBackBtn(View v) {
        AppManager.getInstance().killActivity(this);
    }

    /**
     * An empty box only shows a toast. Otherwise the search restarts at page 1 and switches the
     * mode to label search, so later refresh and load-more gestures keep using the typed name.
     */
    public void onSearch() {
        if (StringUtils.isEmpty(atvSearch.getText().toString())) {
            CommonTools.showShortToast(this, "请输入搜索关键字");
        } else {
            currentNum = 1;
            dataList.clear();
            intentTag = LABELTAG;
            requestPss_02(searchLabelIds, atvSearch.getText().toString(), FIRSTNUM, COUNT);
        }
    }

    /**
     * 处理handel
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The switch on arg1 follows the convention set by both request methods' callbacks: 0
            // means failure, 1 means data.
            switch (msg.arg1) {
            case 0:

                // A failure on the first page clears what is shown; a failure on a later page is
                // reported as the end of the list.
                if (currentNum == 1) {
                    if (tagString.equals("jdeg")) {
                        CommonTools.showShortToast(StoryListActivity.this, "没有查到您想要的儿歌");
                    } else {
                        CommonTools.showShortToast(StoryListActivity.this, "没有查到您想要的");
                    }
                    adapter.getDataList().clear();
                    adapter.notifyDataSetChanged();
                } else {
                    CommonTools.showShortToast(StoryListActivity.this, "已加载到最多");
                }
                // Clearing the busy flag and stopping the indicators on every path lets the next
                // pull gesture start a request.
                refustOrMore = false;
                onLoad();
                break;
            case 1:
                // Every field is copied as a string except createTime, which is read as a Date and
                // stored under the lowercase key "createtime" that the click handler formats.
                JSONArray jsonArray = JSONArray.parseArray(msg.obj.toString());
                if (jsonArray != null && jsonArray.size() != 0) {
                    for (int i = 0; i < jsonArray.size(); i++) {
                        HashMap<String, Object> itemMap = new HashMap<String, Object>();
                        itemMap.put("id", jsonArray.getJSONObject(i).getString("id"));
                        itemMap.put("img", jsonArray.getJSONObject(i).getString("img"));
                        itemMap.put("name", jsonArray.getJSONObject(i).getString("name"));
                        itemMap.put("author", jsonArray.getJSONObject(i).getString("author"));
                        itemMap.put("ages", jsonArray.getJSONObject(i).getString("ages"));
                        itemMap.put("number", jsonArray.getJSONObject(i).getString("number"));
                        itemMap.put("playtimes", jsonArray.getJSONObject(i).getString("playtimes"));
                        itemMap.put("createtime", jsonArray.getJSONObject(i).getDate("createTime"));
                        itemMap.put("note", jsonArray.getJSONObject(i).getString("note"));
                        itemMap.put("type", jsonArray.getJSONObject(i).getString("type"));
                        dataList.add(itemMap);
                    }
                    // The adapter gets the whole accumulated list, then the page counter advances;
                    // after pages 1 and 2 have loaded, currentNum is 3.
                    adapter.setDataList(dataList);
                    currentNum++;
                    refustOrMore = false;
                    onLoad();
                } else {
                    // An empty array counts like a failure: on the first page the list is cleared,
                    // and on later pages the end is reported.
                    if (currentNum == 1) {
                        adapter.getDataList().clear();
                        adapter.notifyDataSetChanged();
                        if (tagString.equals("jdeg")) {
                            CommonTools.showShortToast(StoryListActivity.this, "没有查到您想要的");
                        } else {
                            CommonTools.showShortToast(StoryListActivity.this, "没有查到您想要的");
                        }
                    } else {
                        CommonTools.showShortToast(StoryListActivity.this, "已加载到最多");
                    }
                    refustOrMore = false;
                    onLoad();
                }
                break;

            default:
                break;
            }

        }
    };

    /**
     * If the box holds text but nothing has loaded, the text is dropped and the mode is restored
     * from the intent's "activity" extra, so a search that found nothing does not stick. A new
     * request starts only when none is pending.
     */
    @Override
    public void onRefresh() {

        if (!StringUtils.isEmpty(atvSearch.getText().toString()) && dataList.size() == 0) {
            atvSearch.setText("");
            intentTag = LABELTAG.equals(getIntent().getStringExtra("activity")) ? LABELTAG : CATETAG;
        }

        if (!refustOrMore) {
            refustOrMore = true;
            refreshListViewInBackground();
        }
    }

    /**
     * Applies the same reset of an empty search as onRefresh, then asks for the page after the
     * last one loaded.
     */
    @Override
    public void onLoadMore() {

        if (!StringUtils.isEmpty(atvSearch.getText().toString()) && dataList.size() == 0) {
            atvSearch.setText("");
            intentTag = LABELTAG.equals(getIntent().getStringExtra("activity")) ? LABELTAG : CATETAG;
        }
        if (!refustOrMore) {
            refustOrMore = true;
            loadMoreInBackground();
        }
    }

    @UiThread
    void refreshListViewInBackground() {
        dataList.clear();
        currentNum = 1;
        if (intentTag.equals(CATETAG)) {
            requestPss(Integer.parseInt(FIRSTNUM));
        } else {
            requestPss_02(searchLabelIds, atvSearch.getText().toString(), FIRSTNUM, COUNT);
        }
    }

    @UiThread
    void loadMoreInBackground() {
        if (intentTag.equals(CATETAG)) {
            requestPss(currentNum);
        } else {
            requestPss_02(searchLabelIds, atvSearch.getText().toString(), currentNum + "", COUNT);
        }
    }

    /**
     * Stops both indicators whichever gesture started the request, and sets the refresh time label
     * to "刚刚" ("just now").
     */
    private void onLoad() {
        lvStory.stopRefresh();
        lvStory.stopLoadMore();
        lvStory.setRefreshTime("刚刚");
    }
}
