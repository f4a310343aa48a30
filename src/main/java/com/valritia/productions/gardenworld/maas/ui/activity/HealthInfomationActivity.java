/*
 * A paged list of articles is shown for the category passed in the launching Intent, and the list
 * is kept in step with the server. Five parallel lists (images, ids, titles, update times, read
 * counts) are shared by reference with ListInformationAdapter, so the activity changes them and
 * then calls notifyDataSetChanged. getInformation posts one page request, and its callback merges
 * the rows by direction: first load appends, pull-to-refresh prepends, and load-more appends.
 * Refresh and load-more skip any id already recorded in mapFlag. initViews must run findViewById
 * before initView, because initView reads tag and fires the first request, which sends tag as a
 * parameter.
 */
package com.valritia.productions.gardenworld.maas.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.valritia.productions.gardenworld.maas.BaseApplication;
import com.valritia.productions.gardenworld.maas.R;
import com.valritia.productions.gardenworld.maas.common.GenericResponseHandler;
import com.valritia.productions.gardenworld.maas.common.HttpClientUtil;
import com.valritia.productions.gardenworld.maas.common.LoadDatahandler;
import com.valritia.productions.gardenworld.maas.common.io.PssGenericResponse;
import com.valritia.productions.gardenworld.maas.config.PssUrlConstants;
import com.valritia.productions.gardenworld.maas.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maas.ui.view.XListView;
import com.valritia.productions.gardenworld.maas.utils.CommonTools;
import com.valritia.productions.gardenworld.maas.utils.StringUtils;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HealthInfomationActivity extends BaseActivity implements
        XListView.IXListViewListener {

    public HealthInfomationActivity() {
        super(R.layout.activity_healthinfomation);
    }

    private XListView listView;
    /**
     * All five lists must keep equal length and the same order, since the adapter indexes each of
     * them by one row position.
     */
    private List<String> imgs = new ArrayList<String>();
    private List<String> titles = new ArrayList<String>(); // 标题
    private List<String> ids = new ArrayList<String>();// id集合
    private List<String> updateTimes = new ArrayList<String>();// 更新时间集合
    private List<Integer> readnums = new ArrayList<Integer>();// 阅读数量集合

    private String cateID, cateName, cateNote, img;
    private ImageView imageviewCate;
    private TextView textCatename;
    private TextView textCatenote;
    private TextView tvTitle;

    /**
     * Records every id added so far; refresh and load-more use it to skip rows already shown when
     * pages overlap.
     */
    private Map<String, Boolean> mapFlag = new HashMap<String, Boolean>(); // 用于判断limit是否重叠
    private ListInformationAdapter listAdapter;
    /**
     * 获取信息返回的消息
     */
    private final String TIP_NOT_FOUND = "满足条件的结果不存在";
    private final String TIP_ALREADY_NEWEST = "已经是最新数据";
    private final String TIP_ALREADY_LAST = "已经到达最底部";

    /**
     * Path segment placed between DOWNLOAD_IMG and the category image name to build the header
     * image URL.
     */
    private final String URL = "client/maa/information/";

    private String tag;

    @Override
    protected void initEvents() {
    }

    @Override
    protected void initViews() {
        findViewById();
        initView();
    }

    /**
     * Takes no arguments, so it overloads rather than overrides Activity.findViewById(int). The
     * Intent must carry cateID, cateName, cateNote and img, because calling toString on a missing
     * extra throws NullPointerException. The adapter is given the activity's own list instances,
     * so later changes to those lists appear after notifyDataSetChanged.
     */
    public void findViewById() {
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        imageviewCate = (ImageView) findViewById(R.id.img_cate);
        textCatename = (TextView) findViewById(R.id.cate_name);
        textCatenote = (TextView) findViewById(R.id.cate_desc);
        listView = (XListView) findViewById(R.id.list_consult);
        Intent intent = this.getIntent();
        cateID = intent.getStringExtra("cateID").toString();
        cateName = intent.getStringExtra("cateName").toString();
        cateNote = intent.getStringExtra("cateNote").toString();
        img = intent.getStringExtra("img").toString();
        // The header image URL is DOWNLOAD_IMG + "client/maa/information/" + img + ".png"; for img
        // "x" the path part is "client/maa/information/x.png".
        imageLoader.displayImage(PssUrlConstants.DOWNLOAD_IMG + URL + img
                + ".png", imageviewCate, options);
        textCatename.setText(cateName);
        textCatenote.setText(cateNote);
        listAdapter = new ListInformationAdapter(HealthInfomationActivity.this,
                imgs, ids, titles, updateTimes, readnums);
        listView.setAdapter(listAdapter);
        listView.setXListViewListener(this);
        // Both pull gestures stay enabled; they call back into onRefresh and onLoadMore below.
        listView.setPullLoadEnable(true);
        listView.setPullRefreshEnable(true);
        // Stops image loading during a fling (last argument true) but not during a slow scroll
        // (false), which keeps fast scrolling smooth.
        listView.setOnScrollListener(new PauseOnScrollListener(ImageLoader
                .getInstance(), false, true));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position,
                                    long id) {
                Intent intent = new Intent(HealthInfomationActivity.this,
                        HealthInfomationContentActivity.class);
                // The row position is sent minus one as the start page, so the first tapped
                // position 1 becomes "0". The content screen also gets this list's tag and
                // category, with type "0" and empty title and labelIds.
                intent.putExtra("startpage", "" + (position - 1));
                intent.putExtra("tag", tag);
                intent.putExtra("cate_id", cateID);
                intent.putExtra("type", "0");
                intent.putExtra("title", "");
                intent.putExtra("labelIds", "");
                startActivity(intent);
            }
        });
    }

    /**
     * 首次加载页面
     */
    public void initView() {
        // tag must be present in the Intent, because tag.equals would throw on null. Values other
        // than the two checked ones leave the title text as it is.
        tag = this.getIntent().getStringExtra("tag");
        if (tag.equals("yezs")) {
            tvTitle.setText("育儿知识");
        } else if (tag.equals("bbsw")) {
            tvTitle.setText("宝宝识物");
        }
        // First load asks for page 0 with 10 items, direction 0, and shows TIP_NOT_FOUND if
        // nothing comes back.
        getInformation(cateID, startPage + "", count + "", 0, TIP_NOT_FOUND);
    }

    /**
     * startPage is the last page requested by load-more; count is the page size used for every
     * request.
     */
    private int startPage = 0;
    private int count = 10;

    /**
     * 获取消息
     *
     * @param cate_id
     * @param start_page
     * @param count
     * @param direction
     *            方向（0：首次加载，-1：刷新，1：加载更多）
     */
    private void getInformation(String cate_id, String start_page,
                                String count, final int direction, final String tip) {

        // The callback closes over direction and tip, so one handler serves first load, refresh
        // and load-more.
        LoadDatahandler datahandler = new LoadDatahandler() {

            @Override
            public void onSuccess(PssGenericResponse pssGenericResponse) {
                // A null response or null concrete data object skips all handling, including the
                // stopRefresh and stopLoadMore calls.
                if (pssGenericResponse != null
                        && pssGenericResponse.getConcreteDataObject() != null) {
                    // The raw data content is parsed again with fastjson, and the rows are read
                    // from its "content" array as maps.
                    Map<String, Object> map = (Map<String, Object>) JSON
                            .parse(pssGenericResponse.getDataContent());
                    List<Map<String, Object>> dataObj = (List<Map<String, Object>>) map
                            .get("content");
                    if (dataObj.size() > 0) {
                        switch (direction) {
                            // Refresh: new rows are collected in temporary lists, then inserted at
                            // index 0 so they keep the server's order above the existing rows. For
                            // example, existing ids [a, b] and a response [c, a] give [c, a, b].
                            case -1:
                                List<String> imgs_ = new ArrayList<String>();
                                List<String> ids_ = new ArrayList<String>();
                                List<String> titles_ = new ArrayList<String>();// 标题
                                List<String> updateTimes_ = new ArrayList<String>();// 更新时间集合
                                List<Integer> readnums_ = new ArrayList<Integer>();// 阅读数量集合

                                for (int i = 0; i < dataObj.size(); i++) {
                                    Map<String, Object> tempMap = dataObj.get(i);
                                    String id = CommonTools.getStringByMap(
                                            tempMap, "id");
                                    if (!mapFlag.containsKey(id)) {

                                        mapFlag.put(id, true);
                                        ids_.add(id);
                                        imgs_.add(CommonTools.getStringByMap(
                                                tempMap, "img"));
                                        titles_.add(CommonTools.getStringByMap(
                                                tempMap, "title"));
                                        updateTimes_.add(CommonTools
                                                .getStringByMap(tempMap,
                                                        "updateTime"));
                                        readnums_.add(CommonTools
                                                .getIntegerByMap(tempMap,
                                                        "readnum"));
                                    }

                                }
                                // If every returned id was already shown, no rows change and the
                                // tip (TIP_ALREADY_NEWEST from onRefresh) is shown instead.
                                if (ids_.size() > 0) {
                                    ids.addAll(0, ids_);
                                    imgs.addAll(0, imgs_);
                                    titles.addAll(0, titles_);
                                    updateTimes.addAll(0, updateTimes_);
                                    readnums.addAll(0, readnums_);
                                    listAdapter.notifyDataSetChanged();
                                } else {
                                    CommonTools
                                            .showShortToast(
                                                    HealthInfomationActivity.this,
                                                    tip);
                                }
                                listView.stopRefresh();
                                break;
                            // First load appends every row without checking mapFlag, but still
                            // records each id so later refreshes and load-mores can skip
                            // duplicates.
                            case 0:
                                for (int i = 0; i < dataObj.size(); i++) {
                                    Map<String, Object> tempMap = dataObj.get(i);
                                    String id = CommonTools.getStringByMap(
                                            tempMap, "id");
                                    mapFlag.put(id, true);
                                    imgs.add(CommonTools.getStringByMap(tempMap,
                                            "img"));

                                    ids.add(id);
                                    titles.add(CommonTools.getStringByMap(
                                            tempMap, "title"));
                                    updateTimes.add(CommonTools.getStringByMap(
                                            tempMap, "updateTime"));
                                    readnums.add(CommonTools.getIntegerByMap(
                                            tempMap, "readnum"));
                                }
                                listAdapter.notifyDataSetChanged();
                                break;
                            // Load-more appends only unseen ids at the end. Unlike refresh, no tip
                            // is shown when all of them were duplicates.
                            case 1:
                                for (int i = 0; i < dataObj.size(); i++) {
                                    Map<String, Object> tempMap = dataObj.get(i);
                                    String id = CommonTools.getStringByMap(
                                            tempMap, "id");
                                    if (!mapFlag.containsKey(id)) {
                                        mapFlag.put(id, true);
                                        ids.add(id);
                                        imgs.add(CommonTools.getStringByMap(
                                                tempMap, "img"));
                                        titles.add(CommonTools.getStringByMap(
                                                tempMap, "title"));
                                        updateTimes.add(CommonTools
                                                .getStringByMap(tempMap,
                                                        "updateTime"));
                                        readnums.add(CommonTools
                                                .getIntegerByMap(tempMap,
                                                        "readnum"));

                                    }
                                }
                                listAdapter.notifyDataSetChanged();
                                listView.stopLoadMore();
                                break;
                        }
                    } else {
                        listView.stopLoadMore();
                        listView.stopRefresh();
                        CommonTools.showShortToast(HealthInfomationActivity.this, tip);
                    }
                }
            }

            @Override
            public void onFailure(String error, String message) {
                listView.stopLoadMore();
                listView.stopRefresh();
                CommonTools.showShortToast(HealthInfomationActivity.this, tip);
            }

        };
        RequestParams params = new RequestParams();
        // Each request carries the session id, category, page, page size and the list's tag.
        params.add("s_id", BaseApplication.getSessionId());
        params.add("cate_id", cate_id);
        params.add("startpage", start_page);
        params.add("count", count);
        params.add("tag", tag);
        GenericResponseHandler responseHandler = new GenericResponseHandler(
                this, datahandler);
        HttpClientUtil.asyncPost(PssUrlConstants.QUERY_INFORMATION2, params,
                responseHandler);
    }

    /**
     * Renders one row per index of the shared parallel lists. It holds references to the
     * activity's lists rather than copies, so it always shows their current contents.
     */
    public class ListInformationAdapter extends BaseAdapter {

        private List<String> imgs;
        private List<String> ids;
        private List<String> titles;
        private List<String> updateTimes;
        private List<Integer> readnums;
        private Context context;
        private String resourceUrl = PssUrlConstants.DOWNLOAD_IMG;
        private int resource = R.layout.list_item_infomation;
        private LayoutInflater layoutInflater;

        public ListInformationAdapter(Context context, List<String> imgs,
                                      List<String> ids, List<String> titles, List<String> updateTimes,
                                      List<Integer> readnums) {
            this.imgs = imgs;
            this.ids = ids;
            this.titles = titles;
            this.context = context;
            this.updateTimes = updateTimes;
            this.readnums = readnums;

        }

        @Override
        public int getCount() {
            // Row count comes from imgs alone, which relies on all five lists having equal length.
            return imgs.size();
        }

        @Override
        public Object getItem(int position) {
            // A new map of id, title, updateTime and readnum is built on each call; the image name
            // is not included.
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("id", ids.get(position));
            map.put("title", titles.get(position));
            map.put("updateTime", updateTimes.get(position));
            map.put("readnum", readnums.get(position));
            return map;
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, so ids are not stable when refresh inserts rows at
            // the top.
            return position;
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            layoutInflater = LayoutInflater.from(context);
            // A new holder is created on each call but replaced by the stored one when convertView
            // is reused.
            ViewHolder holder = new ViewHolder();
            if (convertView == null) {
                convertView = layoutInflater.inflate(resource, null);
                holder.img = (ImageView) convertView.findViewById(R.id.img_consult);
                holder.title = (TextView) convertView.findViewById(R.id.topic_name);
                holder.date = (TextView) convertView.findViewById(R.id.tvDate);
                holder.tvreadnum = (TextView) convertView.findViewById(R.id.tvreadnum);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            String strDate = updateTimes.get(position);
            if (!StringUtils.isEmpty(strDate)) {
                // Shows only the first ten characters of the update time, so a non-empty value
                // shorter than ten characters would throw StringIndexOutOfBoundsException.
                holder.date.setText(strDate.substring(0, 10));
            }
            holder.tvreadnum.setText(String.valueOf(readnums.get(position))
                    + "阅读");
            holder.title.setText(titles.get(position));
            // Resets a recycled row to the default picture before any async load, so the image
            // from an earlier row does not stay visible.
            holder.img.setImageResource(R.drawable.oneday_dailyother);
            // An empty image name keeps the default picture; a null name would throw here.
            if (!imgs.get(position).equals("")) {

                final ImageView imgview_ = holder.img;
                String imgurl = resourceUrl + imgs.get(position);
                ImageLoader.getInstance().displayImage(imgurl, imgview_, options,
                        new ImageLoadingListener() {
                            @Override
                            public void onLoadingStarted(String s, View view) {
                            }

                            @Override
                            public void onLoadingFailed(String s, View view, FailReason failReason) {
                            }

                            @Override
                            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                                // The loaded bitmap is set again on the captured ImageView even
                                // though displayImage already targets that view.
                                imgview_.setImageBitmap(bitmap);
                            }

                            @Override
                            public void onLoadingCancelled(String s, View view) {
                            }
                        });
            }
            return convertView;
        }
    }

    public static class ViewHolder {
        ImageView img;
        TextView title;
        TextView date;
        TextView tvreadnum;
    }

    @Override
    public void onRefresh() {// 刷新
        listView.setRefreshTime("刚刚");
        // Refresh always asks for page 0 and does not reset startPage, so load-more keeps going
        // from where it was.
        getInformation(cateID, "0", count + "", -1, TIP_ALREADY_NEWEST);
    }

    @Override
    public void onLoadMore() { // 加载更多
        // Incremented before the request, so the first load-more asks for page 1 after the initial
        // page 0.
        startPage++;
        getInformation(cateID, startPage + "", count + "", 1, TIP_ALREADY_LAST);
    }

    /**
     * 返回
     *
     * @param v
     */
    public void onBackBtn(View v) {
        finish();
    }


}
