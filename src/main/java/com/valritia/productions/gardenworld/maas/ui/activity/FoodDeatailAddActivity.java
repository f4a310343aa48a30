/*
 * Lets the user pick recipes from a server cookbook and save them as food entries for one date and
 * one meal. On start it loads the whole cookbook to build the recipe-category picker, then fills
 * the grid with the "主食" category. Picking a category or searching by name refills listData, which
 * backs the grid adapter. Tapping a grid cell flips that row's checkFlag. The confirm button
 * copies the checked rows into checkListData and saves each one as its own record tagged with the
 * chosen meal, then posts a reminder and finishes with RESULT_OK.
 */
package com.valritia.productions.gardenworld.maas.ui.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maas.BaseApplication;
import com.valritia.productions.gardenworld.maas.R;
import com.valritia.productions.gardenworld.maas.common.BindItem;
import com.valritia.productions.gardenworld.maas.common.BindList;
import com.valritia.productions.gardenworld.maas.common.GenericResponseHandler;
import com.valritia.productions.gardenworld.maas.common.HttpClientUtil;
import com.valritia.productions.gardenworld.maas.common.LoadDatahandler;
import com.valritia.productions.gardenworld.maas.common.SqlConds;
import com.valritia.productions.gardenworld.maas.common.StatusType;
import com.valritia.productions.gardenworld.maas.common.Webservice;
import com.valritia.productions.gardenworld.maas.common.io.PssGenericResponse;
import com.valritia.productions.gardenworld.maas.config.PssUrlConstants;
import com.valritia.productions.gardenworld.maas.image.ImageTool;
import com.valritia.productions.gardenworld.maas.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maas.utils.CommonTools;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Screen whose state is shared between the async loaders, the click listener and the adapter.
 * Every loader replaces or fills listData on the main thread in onPostExecute, and the adapter
 * reads it directly.
 */
public class FoodDeatailAddActivity extends BaseActivity {

    private GridView gridview;//菜谱列表
    private AutoCompleteTextView atvSearch;//搜索框
    private LinearLayout layNewmail;//搜索
    private RelativeLayout layFoodType1;//餐点分类
    private RelativeLayout layFoodType2;//菜谱类
    private TextView txtFoodType1;//餐点分类
    private TextView txtFoodType2;//菜谱分类
    private TextView txtSure;//确定

    private GridviewAdapter gridAdapter;//适配器

    /**
     * Rows shown in the grid. Each map holds id, img, cateId, cbc_name, name and a Boolean
     * checkFlag that the adapter toggles. The confirm button reads these flags.
     */
    private List<HashMap<String, Object>> listData = new ArrayList<>();//数据
    /**
     * Rebuilt on each confirm press from the rows whose checkFlag is true. addFoodDetail reads it
     * by index.
     */
    private List<HashMap<String, Object>> checkListData = new ArrayList<>();//选择数据
    /**
     * Meal labels. They are parallel to cbTagData, so the same index gives the label shown in the
     * dialog and the tag sent to the server.
     */
    private String[] cbNameData;
    private String[] cbTagData;
    /**
     * Category names and ids, filled by getFoodDataAll at matching indices. They stay null until
     * that load succeeds, which the category click handler checks for.
     */
    private String[] cateNameData;
    private String[] cateIdData;
    /**
     * Index into cbTagData for the chosen meal. It starts at 0, so "zc" is sent unless the user
     * picks another meal. For example, choosing "午餐" (index 2) makes the saved tag "wc".
     */
    private int selectCbTagPosition = 0;

    /**
     * Parses the "yyyy-MM-dd" date string passed in the intent. It is used only on the main
     * thread, inside addFoodDetail.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    private String date;
    private ArrayList<String> hasFoodid = null;

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.arg1) {
                case 0:
                    CommonTools.showShortToast(FoodDeatailAddActivity.this, (String) msg.obj);
                    break;
            }
        }
    };

    /**
     * Hands the layout resource to the base class, which inflates it.
     */
    public FoodDeatailAddActivity() {
        super(R.layout.activity_food_detail_add);
    }


    @Override
    protected void initViews() {
        // Views must be bound before initView, because initView sets hints, text and listeners on
        // them.
        findViewById();
        initView();
    }

    @Override
    protected void initEvents() {

    }


    public void findViewById() {
        gridview = (GridView) findViewById(R.id.gridviewItem);
        atvSearch = (AutoCompleteTextView) findViewById(R.id.atvSearch);
        layNewmail = (LinearLayout) findViewById(R.id.layNewmail);
        layFoodType1 = (RelativeLayout) findViewById(R.id.layFoodType1);
        layFoodType2 = (RelativeLayout) findViewById(R.id.layFoodType2);
        txtFoodType1 = (TextView) findViewById(R.id.txtFoodType1);
        txtFoodType2 = (TextView) findViewById(R.id.txtFoodType2);
        txtSure = (TextView) findViewById(R.id.txtSure);
    }

    /**
     * Reads the target date from the intent and sets up the fixed meal tables and the adapter. It
     * then starts the full cookbook load before wiring clicks. The labels set here match the
     * default meal index 0 and the category that getFoodDataAll auto-selects.
     */
    public void initView() {
        Intent intent = getIntent();
        date = intent.getStringExtra("date");
        hasFoodid = intent.getStringArrayListExtra("currentFoodid");
        atvSearch.setHint("输入菜名");

        cbNameData = new String[]{"早餐", "早点", "午餐", "午点", "晚餐"};
        cbTagData = new String[]{"zc", "zd", "wc", "wd", "wanc"};

        gridAdapter = new GridviewAdapter();
        gridview.setAdapter(gridAdapter);


        // Runs asynchronously. The category arrays stay null until its onPostExecute runs, so an
        // early tap on the category selector shows the "no category info" toast.
        getFoodDataAll();

        layFoodType1.setOnClickListener(new ClickListener());
        layFoodType2.setOnClickListener(new ClickListener());
        layNewmail.setOnClickListener(new ClickListener());
        txtSure.setOnClickListener(new ClickListener());

        txtFoodType1.setText("早餐");
        txtFoodType2.setText("主食");

    }

    /**
     * 添加饮食
     */
    private void addFoodDetail(int position) {


        Map<String, Object> paraMap = new HashMap<>();
        try {
            Date date1 = dateFormat.parse(date);
            paraMap.put("date", date1);
        } catch (ParseException e1) {
            e1.printStackTrace();
        }
        //餐点
        paraMap.put("tag", cbTagData[selectCbTagPosition]);
        paraMap.put("cb_name", checkListData.get(position).get("name"));
        paraMap.put("cb_img", checkListData.get(position).get("img"));
        AsyncTask asyncTask = new AsyncTask<Map<String, Object>, Integer, Boolean>() {

            @Override
            protected Boolean doInBackground(Map<String, Object>... parameter) {

                try {
                    BindItem bindItem = new BindItem();

                    bindItem.put("id", UUID.randomUUID().toString());
                    bindItem.put("date", parameter[0].get("date"));
                    bindItem.put("tag", parameter[0].get("tag").toString());
                    bindItem.put("cbName", parameter[0].get("cb_name").toString());
                    bindItem.put("cbImg", parameter[0].get("cb_img").toString());
                    bindItem.setStatus(StatusType.New);
                    //请求服务器
                    Webservice.SaveData("FoodSimpleFood", bindItem);
                } catch (Exception e) {
                    // Any exception from building or saving the record is reported as a failure to
                    // onPostExecute.
                    return false;
                }
                return true;
            }

            @Override
            protected void onPostExecute(Boolean req) {
                super.onPostExecute(req);
                if (req) {
                    // Only the task for the last index closes the screen on success. Tasks for
                    // earlier indices do nothing when they succeed. Finishing is therefore tied to
                    // the last record's task, not to a count of completed saves.
                    if (position == checkListData.size() - 1) {
                        dismissLoadingDialog();
                        addReminder();
                        CommonTools.showShortToast(FoodDeatailAddActivity.this, "添加成功");
                        FoodDeatailAddActivity.this.setResult(RESULT_OK);
                        FoodDeatailAddActivity.this.finish();
                    }
                } else {
                    // Any single failed save hides the loading dialog, toasts and finishes at
                    // once, still returning RESULT_OK.
                    dismissLoadingDialog();
                    CommonTools.showShortToast(FoodDeatailAddActivity.this, "请求失败，请稍后重试");
                    FoodDeatailAddActivity.this.setResult(RESULT_OK);
                    FoodDeatailAddActivity.this.finish();
                }
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }
        };
        putAsyncTask(asyncTask, paraMap);
    }

    /**
     * 添加饮食提醒
     */
    public void addReminder() {
        LoadDatahandler loadDatahandler = new LoadDatahandler() {

            @Override
            public void onSuccess(PssGenericResponse resp) {

            }

            @Override
            public void onFailure(String errorCode, String description) {


            }
        };

        RequestParams params = new RequestParams();
        params.add("s_id", BaseApplication.getSessionId());
        params.add("ouid", BaseApplication.getOuId());
        params.add("gc_id", baseApplication.getGradeClass().getGcId());

        GenericResponseHandler responseHandler = new GenericResponseHandler(
                this, loadDatahandler, false);
        HttpClientUtil.asyncPost(PssUrlConstants.ADD_FOOD_REMINDER, params,
                responseHandler);
    }

    /**
     * 获取网络数据
     */
    private void getFoodDataAll() {
        showLoadingDialog();

        AsyncTask asyncTask = new AsyncTask<Map<String, Object>, Integer, Boolean>() {

            BindList getlist;

            @Override
            protected Boolean doInBackground(Map<String, Object>... parameter) {

                try {
                    SqlConds conds = new SqlConds();
                    //请求服务器
                    getlist = Webservice.RetrieveBindList("FoodSimpleCookBook", conds);
                } catch (Exception e) {
                    return false;
                }
                return true;
            }

            @Override
            protected void onPostExecute(Boolean req) {
                super.onPostExecute(req);

                dismissLoadingDialog();
                if (req) {
                    if (getlist != null && getlist.size() > 0) {
                        // Keyed by cateId, so recipes in the same category collapse into one
                        // entry. If two rows share a cateId with different names, the later row's
                        // name wins.
                        HashMap<String, String> map = new HashMap<>();
                        for (int i = 0; i < getlist.size(); i++) {
                            HashMap<String, Object> hashMap = new HashMap();
                            hashMap.put("id", getlist.get(i).get("id").toString());
                            if (getlist.get(i).get("img") != null && !"".equals(getlist.get(i).get("img"))) {
                                hashMap.put("img", getlist.get(i).get("img").toString());
                            } else {
                                hashMap.put("img", "");
                            }
                            hashMap.put("cateId", getlist.get(i).get("cateId").toString());
                            hashMap.put("cbc_name", getlist.get(i).get("cbc_name").toString());
                            hashMap.put("name", getlist.get(i).get("name").toString());
                            hashMap.put("checkFlag", false);
                            map.put(getlist.get(i).get("cateId").toString(), getlist.get(i).get("cbc_name").toString());
                        }
                        if (map.size() > 0) {
                            cateNameData = new String[map.size()];
                            cateIdData = new String[map.size()];
                            int i = 0;
                            // Arrays are filled in the HashMap's iteration order, so the order of
                            // categories in the picker is not the server's order. Writing both
                            // arrays at the same index keeps each name paired with its id.
                            Iterator<Map.Entry<String, String>> iter = map.entrySet().iterator();
                            while (iter.hasNext()) {
                                Map.Entry<String, String> entry = iter.next();
                                Object key = entry.getKey();
                                Object val = entry.getValue();
                                if (i < map.size()) {
                                    cateIdData[i] = key.toString();
                                    cateNameData[i] = val.toString();

                                    // Auto-loads the category named "主食" to match the default
                                    // label set in initView. If no category has that name, the
                                    // grid stays empty until the user picks a category or
                                    // searches.
                                    if ("主食".equals(val.toString())) {
                                        txtFoodType2.setText("主食");
                                        getFoodDataByCateId(key.toString());
                                    }
                                }
                                i++;
                            }
                        }
                    } else {
                        CommonTools.showShortToast(FoodDeatailAddActivity.this, "无菜谱");
                    }

                } else {
                    CommonTools.showShortToast(FoodDeatailAddActivity.this, "请求失败，请稍后重试");
                }
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                dismissLoadingDialog();
            }
        };
        putAsyncTask(asyncTask, null);
    }

    /**
     * 根据菜名获取数据
     */
    private void getFoodDataByName(String foodTypeName) {
        listData.clear();
        Map<String, Object> paraMap = new HashMap<>();
        paraMap.put("name", foodTypeName);
        AsyncTask asyncTask = new AsyncTask<Map<String, Object>, Integer, Boolean>() {

            BindList getlist;

            @Override
            protected Boolean doInBackground(Map<String, Object>... parameter) {

                try {
                    SqlConds sqlConds = new SqlConds();
                    // Wraps the text in % wildcards for a "like" match. For example, the text "鱼"
                    // matches "%鱼%".
                    sqlConds.add("name", "like", "%" + parameter[0].get("name").toString() + "%");
                    //请求服务器
                    getlist = Webservice.RetrieveBindList("FoodSimpleCookBook", sqlConds);
                } catch (Exception e) {
                    return false;
                }
                return true;
            }

            @Override
            protected void onPostExecute(Boolean req) {
                super.onPostExecute(req);
                if (req) {
                    if (getlist != null && getlist.size() > 0) {
                        for (int i = 0; i < getlist.size(); i++) {
                            HashMap<String, Object> hashMap = new HashMap();
                            hashMap.put("id", getlist.get(i).get("id").toString());
                            if (getlist.get(i).get("img") != null && !"".equals(getlist.get(i).get("img"))) {
                                hashMap.put("img", getlist.get(i).get("img").toString());
                            } else {
                                hashMap.put("img", "");
                            }
                            hashMap.put("cateId", getlist.get(i).get("cateId").toString());
                            hashMap.put("cbc_name", getlist.get(i).get("cbc_name").toString());
                            hashMap.put("name", getlist.get(i).get("name").toString());
                            hashMap.put("checkFlag", false);
                            listData.add(hashMap);
                        }
                        if (listData.size() > 0) {
                            gridAdapter.notifyDataSetChanged();
                        }
                    } else {
                        CommonTools.showShortToast(FoodDeatailAddActivity.this, "无菜谱");
                    }
                } else {
                    CommonTools.showShortToast(FoodDeatailAddActivity.this, "请求失败，请稍后重试");
                }
                // Refreshes the grid even on failure or an empty result, so the already-cleared
                // list is shown as empty instead of as stale rows.
                gridAdapter.notifyDataSetChanged();
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }
        };
        putAsyncTask(asyncTask, paraMap);
    }

    /**
     * 根据菜谱分类 获取相关数据
     */
    private void getFoodDataByCateId(String foodTypeId) {
        listData.clear();
        Map<String, Object> paraMap = new HashMap<>();
        paraMap.put("cateId", foodTypeId);
        AsyncTask asyncTask = new AsyncTask<Map<String, Object>, Integer, Boolean>() {

            BindList getlist;

            @Override
            protected Boolean doInBackground(Map<String, Object>... parameter) {

                try {
                    // A cateId equal to "全部" is fetched with no condition, which returns every
                    // recipe. Any other id adds an equality condition on cateId.
                    if ("全部".equals(parameter[0].get("cateId").toString())) {
                        //请求服务器
                        getlist = Webservice.RetrieveBindList("FoodSimpleCookBook");
                    } else {
                        SqlConds sqlConds = new SqlConds();
                        sqlConds.add("cateId", parameter[0].get("cateId").toString());
                        //请求服务器
                        getlist = Webservice.RetrieveBindList("FoodSimpleCookBook", sqlConds);
                    }
                } catch (Exception e) {
                    return false;
                }
                return true;
            }

            @Override
            protected void onPostExecute(Boolean req) {
                super.onPostExecute(req);
                if (req) {
                    if (getlist != null && getlist.size() > 0) {
                        for (int i = 0; i < getlist.size(); i++) {
                            HashMap<String, Object> hashMap = new HashMap();
                            hashMap.put("id", getlist.get(i).get("id").toString());
                            if (getlist.get(i).get("img") != null && !"".equals(getlist.get(i).get("img"))) {
                                hashMap.put("img", getlist.get(i).get("img").toString());
                            } else {
                                hashMap.put("img", "");
                            }
                            hashMap.put("cateId", getlist.get(i).get("cateId").toString());
                            hashMap.put("cbc_name", getlist.get(i).get("cbc_name").toString());
                            hashMap.put("name", getlist.get(i).get("name").toString());
                            hashMap.put("checkFlag", false);
                            listData.add(hashMap);
                        }
                        if (listData.size() > 0) {
                            gridAdapter.notifyDataSetChanged();
                        }
                    } else {
                        CommonTools.showShortToast(FoodDeatailAddActivity.this, "无菜谱");
                        FoodDeatailAddActivity.this.finish();
                    }

                } else {
                    CommonTools.showShortToast(FoodDeatailAddActivity.this, "请求失败，请稍后重试");
                    FoodDeatailAddActivity.this.finish();
                }
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }
        };
        putAsyncTask(asyncTask, paraMap);
    }

    /**
     * Handles all four clickable views, switching on the view id. It keeps no fields of its own,
     * so each view gets its own instance without any effect on behaviour.
     */
    private class ClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.layFoodType1://餐点分类
                    // The meal array is fixed at five entries in initView, so this branch always
                    // shows the picker.
                    if (cbNameData.length > 0) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(FoodDeatailAddActivity.this).setTitle("请选择餐点分类").setItems(cbNameData, new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int which) {
                                txtFoodType1.setText(cbNameData[which]);
                                // Only the index is stored. The tag is looked up from cbTagData
                                // when a record is saved.
                                selectCbTagPosition = which;
                            }
                        });
                        builder.show();
                    } else {
                        CommonTools.showShortToast(FoodDeatailAddActivity.this, "无餐点分类信息");
                    }
                    break;
                case R.id.layFoodType2://菜谱分类

                    if (cateNameData == null) {
                        CommonTools.showShortToast(FoodDeatailAddActivity.this, "无菜谱分类信息");
                    } else {
                        if (cateNameData.length > 0) {

                            AlertDialog.Builder builder = new AlertDialog.Builder(FoodDeatailAddActivity.this).setTitle("请选择菜谱分类").setItems(cateNameData, new DialogInterface.OnClickListener() {

                                public void onClick(DialogInterface dialog, int which) {
                                    txtFoodType2.setText(cateNameData[which]);
                                    // Reloads the grid for the chosen id. Because names and ids
                                    // share an index, the label and the query stay consistent.
                                    getFoodDataByCateId(cateIdData[which]);
                                }
                            });
                            builder.show();
                        } else {
                            CommonTools.showShortToast(FoodDeatailAddActivity.this, "无菜谱分类信息");
                        }
                    }

                    break;
                case R.id.layNewmail://搜索

                    //收起软键盘
                    if (FoodDeatailAddActivity.this.getCurrentFocus() != null) {
                        InputMethodManager imm = (InputMethodManager) FoodDeatailAddActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(FoodDeatailAddActivity.this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                    // Blank input is rejected after trimming, but the untrimmed text is what gets
                    // searched. For example, " 鱼 " is searched as "% 鱼 %".
                    if ("".equals(atvSearch.getText().toString().trim())) {
                        CommonTools.showShortToast(FoodDeatailAddActivity.this, "请先输入菜名");
                    } else {
                        getFoodDataByName(atvSearch.getText().toString());
                    }
                    break;
                case R.id.txtSure://确定
                    // Selection is rebuilt from listData each time, so only checks in the current
                    // grid count. Checks made in an earlier category or search are lost, because
                    // those loaders replace the rows.
                    checkListData.clear();
                    for (int i = 0; i < listData.size(); i++) {
                        boolean checkFlag = (boolean) listData.get(i).get("checkFlag");
                        if (checkFlag) {
                            checkListData.add(listData.get(i));
                        }
                    }
                    if (selectCbTagPosition < 0) {
                        CommonTools.showShortToast(FoodDeatailAddActivity.this, "请先选择餐点分类");
                    } else {
                        if (checkListData.size() == 0) {
                            CommonTools.showShortToast(FoodDeatailAddActivity.this, "请先选菜");
                        } else {
                            showLoadingDialog();
                            // Starts one save task per checked row, each passed its index. The
                            // single loading dialog shown above is dismissed by the final-index
                            // success or by any failure.
                            for (int i = 0; i < checkListData.size(); i++) {
                                addFoodDetail(i);
                            }
                        }
                    }

                    break;
            }
        }
    }

    /**
     * Grid adapter that reads listData directly. getItem returns null, so callers must use the
     * position to reach row data.
     */
    public class GridviewAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return listData.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ViewHolder finalHolder;
            // Standard holder reuse: views are looked up once per inflated cell and cached in its
            // tag for recycled cells.
            if (convertView == null) {
                convertView = View.inflate(FoodDeatailAddActivity.this, R.layout.grid_item_food, null);
                finalHolder = new ViewHolder();
                finalHolder.imgHead = (ImageView) convertView.findViewById(R.id.imgHead);//图片
                finalHolder.txtName = (TextView) convertView.findViewById(R.id.txtName);//名字
                finalHolder.tvHaved = (TextView) convertView.findViewById(R.id.tvHaved);
                finalHolder.checkbox = (CheckBox) convertView.findViewById(R.id.checkbox);//选择框
                finalHolder.layGridviewItem = (LinearLayout) convertView.findViewById(R.id.layGridviewItem);//布局
                convertView.setTag(finalHolder);
            } else {
                finalHolder = (ViewHolder) convertView.getTag();
            }

            // The URL is the download base plus the row's img, which is "" when the server gave
            // none. The local default image is shown when loading starts and again on failure.
            imageLoader.displayImage(PssUrlConstants.DOWNLOAD_IMG + listData.get(position).get("img"), finalHolder.imgHead, new ImageLoadingListener() {
                Bitmap head_ = null;

                @Override
                public void onLoadingStarted(String imageUri, View view) {
                    //加载本地默认图片
                    head_ = BitmapFactory.decodeResource(getResources(), R.drawable.food_default);
                    // Every image shown, default or loaded, is rounded with radius 20 before it is
                    // set.
                    head_ = ImageTool.toRoundCorner(head_, 20);//设置成圆角图片
                    finalHolder.imgHead.setImageBitmap(head_);
                }

                @Override
                public void onLoadingFailed(String imageUri, View view,
                                            FailReason failReason) {
                    head_ = BitmapFactory.decodeResource(getResources(), R.drawable.food_default);
                    head_ = ImageTool.toRoundCorner(head_, 20);//设置成圆角图片
                    finalHolder.imgHead.setImageBitmap(head_);
                }

                @Override
                public void onLoadingComplete(String imageUri, View view,
                                              Bitmap loadedImage) {

                    loadedImage = ImageTool.toRoundCorner(loadedImage, 20);//设置成圆角图片
                    finalHolder.imgHead.setImageBitmap(loadedImage);
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {

                }
            });
            finalHolder.txtName.setText(listData.get(position).get("name").toString());
            // Restores the check state from the row's data, because a recycled cell may still show
            // another row's check.
            finalHolder.checkbox.setChecked((Boolean) listData.get(position).get("checkFlag"));
            // The listener is set on the whole cell and captures this position. It flips the
            // checkbox, then writes the new state back to the row so the selection survives
            // recycling and reaches the confirm step.
            finalHolder.layGridviewItem.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    finalHolder.checkbox.setChecked(!finalHolder.checkbox.isChecked());
                    listData.get(position).put("checkFlag", finalHolder.checkbox.isChecked());
                }
            });
            return convertView;
        }
    }

    /**
     * Cached child views of one grid cell, stored in the cell's tag.
     */
    public static class ViewHolder {
        ImageView imgHead;
        TextView txtName;
        TextView tvHaved;
        CheckBox checkbox;
        LinearLayout layGridviewItem;
    }

    /**
     * Closes the screen without calling setResult, so the caller receives RESULT_CANCELED.
     */
    public void onBackBtn(View v) {
        finish();
    }

}
