/*
 * Shows one screen of knowledge articles found by label ids and a title keyword, requested page by
 * page with an async POST. initViews reads the filters and paging values from the intent and binds
 * the list adapter to four parallel lists. initEvents then loads the first page. Pull-to-refresh
 * prepends rows whose ids are not yet shown, and load-more appends them, using mapFlag to skip ids
 * already added. The search button clears every list and mapFlag and restarts from page 0 with the
 * typed keyword. Tapping a row opens the content screen with the same filters.
 */
package com.valritia.productions.gardenworld.maas.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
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

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class KnowledgeSearchListActivity extends BaseActivity implements XListView.IXListViewListener{
    /**
     * Caches one row's three child views in the row's tag, so a recycled row skips findViewById.
     */
    public static class ViewHolder {
        ImageView img ;
        TextView title ;
        TextView date ;
    }

    /**
     * The adapter keeps references to the activity's own lists, not copies, so the activity
     * changes those lists and then calls notifyDataSetChanged. Index i of each list describes row
     * i, so all four lists must stay the same length.
     */
    public class ListInformationAdapter extends BaseAdapter {

        private List<String> imgs ;
        private List<String> ids ;
        private List<String> titles ;
        private List<String> updateTimes ;
        private Context context ;
        /**
         * Prefix for image URLs: a row's URL is this value followed by that row's imgs entry.
         */
        private String resourceUrl = PssUrlConstants.DOWNLOAD_IMG;
        private LayoutInflater layoutInflater ;
        private int resource = R.layout.list_item_infomation;

        public ListInformationAdapter(Context context, List<String> imgs, List<String> ids, List<String> titles, List<String> updateTimes) {
            this.imgs = imgs ;
            this.ids = ids ;
            this.titles = titles ;
            this.context = context ;
            this.updateTimes = updateTimes ;
        }

        /**
         * The row count comes from imgs alone, which is correct only while the parallel lists keep
         * equal sizes.
         */
        public int getCount() {
            return imgs.size() ;
        }

        /**
         * Builds a new map on each call from id, title and updateTime; the image name is not
         * included.
         */
        public Object getItem(int position) {
            Map<String, String> map = new HashMap<String, String>() ;
            map.put("id", ids.get(position));
            map.put("title", titles.get(position));
            map.put("updateTime", updateTimes.get(position)) ;
            return map ;
        }

        public long getItemId(int position) {
            return position ;
        }

        public void notifyDataSetChanged(){
            super.notifyDataSetChanged() ;
        }

        /**
         * A new convertView is inflated and tagged with a fresh holder; a recycled one gives back
         * the holder it was tagged with.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            layoutInflater = LayoutInflater.from(context) ;

            ViewHolder holder = new ViewHolder() ;

            if (convertView == null) {
                convertView = layoutInflater.inflate(resource, null) ;
                holder.img = (ImageView) convertView.findViewById(R.id.img_consult) ;
                holder.title = (TextView) convertView.findViewById(R.id.topic_name) ;
                holder.date = (TextView) convertView.findViewById(R.id.tvDate) ;
                convertView.setTag(holder) ;
            }else {
                holder = (ViewHolder) convertView.getTag() ;
            }

            final String strDate = updateTimes.get(position) ;
            // only the date part of "yyyy-MM-dd HH:mm:ss"
            if(!StringUtils.isEmpty(strDate))
                holder.date.setText(strDate.substring(0, 10));
            holder.title.setText(titles.get(position));
            // The placeholder is set first so a recycled row does not keep showing the previous
            // row's picture while the new one loads.
            holder.img.setImageResource(R.drawable.oneday_dailyother);
            // An empty image name means the row has no remote image and keeps the placeholder.
            if(!imgs.get(position).equals("")) {
                final ImageView imgview_ = holder.img ;
                String imgurl = new StringBuilder(String.valueOf(resourceUrl)).append(imgs.get(position)).toString() ;
                ImageLoader.getInstance().displayImage(imgurl, imgview_, new ImageLoadingListener() {

                    @Override
                    public void onLoadingStarted(String arg0, View arg1) {

                    }

                    @Override
                    public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
                        // A failed or cancelled image load stops both the refresh and the
                        // load-more indicators of the list.
                        listView.stopLoadMore();
                        listView.stopRefresh();
                    }

                    @Override
                    public void onLoadingComplete(String arg0, View arg1, Bitmap arg2) {
                        imgview_.setImageBitmap(arg2);
                    }

                    @Override
                    public void onLoadingCancelled(String arg0, View arg1) {
                        listView.stopLoadMore();
                        listView.stopRefresh();
                    }
                });
            }
            return convertView ;
        }

    }
    private LinearLayout layNewmail ;
    private AutoCompleteTextView keyword ;
    private XListView listView ;
    /**
     * Parallel row data that the adapter reads directly. Index i in imgs, titles, ids and
     * updateTimes belongs to the same article.
     */
    private List<String> imgs = new ArrayList<String>() ;
    private List<String> titles = new ArrayList<String>() ;
    private List<String> ids = new ArrayList<String>() ;
    private List<String> updateTimes = new ArrayList<String>() ;
    private ListInformationAdapter listAdapter ;
    private String title ;
    private String tag ;
    private String cateID ;
    /**
     * Ids already added to the lists. Refresh and load-more check it to skip duplicates, and a new
     * search clears it.
     */
    private Map<String, Boolean> mapFlag = new HashMap<String, Boolean>() ;
    /**
     * The three toast texts are passed to getInformation as its tip and shown when a request
     * returns no rows or fails.
     */
    private final String TIP_NOT_FOUND = "满足条件的结果不存在";
    private final String TIP_ALREADY_NEWEST = "已经是最新数据";
    private final String TIP_ALREADY_LAST = "已经到达最底部";
    /**
     * Page index sent to the server. It starts from the intent value, load-more increments it, and
     * a new search resets it to 0.
     */
    private Integer startPage = 0 ;
    private Integer count = 10 ;
    /**
     * Formats each server updateTime into the string kept in updateTimes. The adapter then shows
     * its first 10 characters.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss") ;

    public KnowledgeSearchListActivity() {
        super(R.layout.activity_knowledgesearch_list);
    }

    /**
     * The labelIds, title, startpage and count extras must be present, because toString on a
     * missing extra throws. startpage and count must also be integer strings for parseInt.
     */
    @Override
    protected void initViews() {
        Intent intent = getIntent() ;

        cateID = getIntent().getStringExtra("labelIds").toString() ;
        title = getIntent().getStringExtra("title").toString() ;
        tag = getIntent().getStringExtra("tag") ;

        keyword = (AutoCompleteTextView) this.findViewById(R.id.atvSearch);

        listView = (XListView) this.findViewById(R.id.list_consult) ;
        listAdapter = new ListInformationAdapter(this, imgs, ids, titles, updateTimes) ;
        listView.setAdapter(listAdapter);
        listView.setXListViewListener(this);
        listView.setPullLoadEnable(true);
        listView.setPullRefreshEnable(true);
        // With these arguments the image loader keeps loading during a normal scroll and pauses
        // only during a fling.
        listView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), false, true)) ;
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The content screen gets the same labelIds, tag and title filters, so it can
                // query the same result set. type is fixed to "1" and cate_id is empty. title here
                // is the current keyword, which the search button may have replaced.
                Intent intent = new Intent(KnowledgeSearchListActivity.this, HealthInfomationContentActivity.class);
                intent.putExtra("startpage", "" + (position-1)) ;
                intent.putExtra("tag", tag) ;

                intent.putExtra("cate_id", "") ;
                intent.putExtra("type", "1") ;
                intent.putExtra("title", title) ;
                intent.putExtra("labelIds", cateID) ;

                KnowledgeSearchListActivity.this.startActivity(intent);
            }
        });

        // These overwrite the field defaults and are the values the first request in initEvents
        // uses.
        startPage = Integer.parseInt(intent.getStringExtra("startpage").toString()) ;
        count = Integer.parseInt(intent.getStringExtra("count").toString()) ;

        layNewmail = (LinearLayout) findViewById(R.id.layNewmail);
        // All lists and mapFlag are cleared before the request, so the direction-0 response fills
        // an empty list. The trimmed keyword replaces title, which later refreshes, load-mores and
        // row clicks then reuse.
        layNewmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ids.clear() ;
                imgs.clear() ;
                titles.clear() ;
                updateTimes.clear() ;
                mapFlag.clear() ;
                listAdapter.notifyDataSetChanged();

                title = keyword.getText().toString().trim();

                startPage = 0 ;
                count = 10 ;

                getInformation(cateID, title, ""+String.valueOf(startPage),""+String.valueOf(count), 0, TIP_ALREADY_NEWEST);
            }
        });
    }

    @Override
    protected void initEvents() {
        // Loads the first page with direction 0, using the startPage and count read from the
        // intent.
        getInformation(cateID, title, ""+startPage, ""+count, 0, TIP_NOT_FOUND);
    }

    // dirction: -1 prepends new items (refresh), 0 fills the list, 1 appends new items (load more)
    private void getInformation(String cate_id, String title, String start_page, String count, final int dirction, final String tip) {
        // dirction and tip are final so this anonymous handler can use them when the response
        // arrives.
        LoadDatahandler datahandler = new LoadDatahandler() {
            @Override
            public void onSuccess(PssGenericResponse data) {
                // If the response or its data object is null, nothing is changed and neither
                // indicator is stopped.
                if (data != null && data.getConcreteDataObject() != null) {
                    JSONArray array = (JSONArray) data.getConcreteDataObject();

                    // An empty array stops both indicators and shows the tip.
                    if (array.size() > 0) {
                        List<String> imgs_ = new ArrayList<String>() ;
                        List<String> ids_ = new ArrayList<String>() ;
                        List<String> titles_ = new ArrayList<String>() ;
                        List<String> updateTimes_ = new ArrayList<String>() ;
                        switch (dirction) {
                            // Rows with new ids are collected in server order and inserted at
                            // index 0 as one block, so that order is kept. For example, lists
                            // [C,D] and a response [A,B,C] give [A,B,C,D]. If no id is new, the
                            // tip is shown.
                            case -1:
                                for (int i = 0; i < array.size(); i ++) {
                                    JSONObject json = array.getJSONObject(i);

                                    String id = json.getString("id").toString() ;

                                    if (!mapFlag.containsKey(id)) {
                                        mapFlag.put(id, true) ;
                                        ids_.add(id);
                                        imgs_.add(json.getString("img").toString());
                                        titles_.add(json.getString("title").toString());
                                        updateTimes_.add(dateFormat.format(json.getDate("updateTime")));
                                    }
                                }
                                if (ids_.size() > 0) {
                                    ids.addAll(0, ids_);
                                    imgs.addAll(0, imgs_);
                                    titles.addAll(0, titles_);
                                    updateTimes.addAll(0, updateTimes_);

                                    listAdapter.notifyDataSetChanged();
                                }else {
                                    CommonTools.showShortToast(KnowledgeSearchListActivity.this, tip);
                                }
                                // The refresh indicator is stopped whether or not anything was
                                // added.
                                listView.stopRefresh();
                                break;
                            // Every row is appended without checking mapFlag, but its id is
                            // recorded so later refreshes and load-mores skip it. No indicator is
                            // stopped here.
                            case 0:
                                for (int i = 0; i < array.size(); i ++) {
                                    JSONObject json = array.getJSONObject(i);

                                    String id = json.getString("id").toString() ;

                                    mapFlag.put(id, true) ;
                                    imgs.add(json.getString("img").toString());
                                    ids.add(id);
                                    titles.add(json.getString("title").toString());
                                    updateTimes.add(dateFormat.format(json.getDate("updateTime")));
                                }
                                listAdapter.notifyDataSetChanged();
                                break;
                            // Only unseen ids are appended at the end. A page made only of seen
                            // ids adds nothing and shows no tip.
                            case 1:
                                for (int i = 0; i < array.size(); i ++) {
                                    JSONObject json = array.getJSONObject(i);

                                    String id = json.getString("id").toString() ;

                                    if (!mapFlag.containsKey(id)) {
                                        mapFlag.put(id, true) ;
                                        ids.add(id);
                                        imgs.add(json.getString("img").toString());
                                        titles.add(json.getString("title").toString());
                                        updateTimes.add(dateFormat.format(json.getDate("updateTime")));
                                    }
                                }
                                listAdapter.notifyDataSetChanged();
                                listView.stopLoadMore();
                                break;
                            default:
                                break;
                        }
                    }else {
                        listView.stopLoadMore();
                        listView.stopRefresh();
                        CommonTools.showShortToast(KnowledgeSearchListActivity.this, tip);
                    }
                }
            }

            @Override
            public void onFailure(String error, String message) {
                listView.stopLoadMore();
                listView.stopRefresh();
                CommonTools.showShortToast(KnowledgeSearchListActivity.this, tip);
            }
        };

        // tag comes from the field rather than a parameter. The page and count travel as strings.
        RequestParams params = new RequestParams() ;
        params.add("labelIds", cate_id) ;
        params.add("title", title) ;
        params.add("startpage", start_page) ;
        params.add("count", count) ;
        params.add("tag", tag) ;

        GenericResponseHandler responseHandler = new GenericResponseHandler(this, datahandler) ;
        // The request is asynchronous; the list changes only later, in datahandler's callbacks.
        HttpClientUtil.asyncPost(PssUrlConstants.QUERYKNOWLEDGEBYLABELANDTITLE, params, responseHandler) ;
    }

    public void onBackBtn(View v) {
        this.finish();
    }

    @Override
    public void onRefresh() {
        // Always asks for page 0 with direction -1 and leaves startPage alone, so load-more
        // continues from the last page it fetched.
        listView.setRefreshTime("刚刚");
        getInformation(cateID, title, "0", ""+count,-1, this.TIP_ALREADY_NEWEST);
    }

    @Override
    public void onLoadMore() {
        // The increment happens before the request. For example, startPage 0 requests page 1.
        startPage++ ;
        getInformation(cateID, title, ""+startPage,""+count,1, TIP_ALREADY_LAST);
    }

}
