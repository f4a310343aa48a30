/*
 * Shows the signed-in user's points page: nickname, round avatar, today's and total points, and a
 * list of point-earning tasks. initViews sizes the icons and loads the avatar. When a session id
 * exists, it also posts a query carrying the session id, today's date and the account id. The
 * response reaches mHandler, which stores the user level, adds up per-task progress into the daily
 * total, and rebuilds the shared lisMap by merging each "yd" task with its progress entry;
 * ListAdapter then draws one row per lisMap entry. Tapping a row starts the activity named by that
 * row's action, and returning from it triggers a fresh query without the loading dialog.
 */
package com.valritia.productions.gardenworld.maas.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maas.AppManager;
import com.valritia.productions.gardenworld.maas.BaseApplication;
import com.valritia.productions.gardenworld.maas.R;
import com.valritia.productions.gardenworld.maas.common.GenericResponseHandler;
import com.valritia.productions.gardenworld.maas.common.HttpClientUtil;
import com.valritia.productions.gardenworld.maas.common.LoadDatahandler;
import com.valritia.productions.gardenworld.maas.common.io.PssGenericResponse;
import com.valritia.productions.gardenworld.maas.config.PssUrlConstants;
import com.valritia.productions.gardenworld.maas.image.ImageTool;
import com.valritia.productions.gardenworld.maas.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maas.utils.CommonTools;
import com.valritia.productions.gardenworld.maas.utils.StringUtils;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IntergralManagerActivity extends BaseActivity {
    private static final String TAG = "IntergralManagerActivity";

    private ImageView backView, storeView;
    private ImageView userHeadView, dayView, allView;
    private TextView nameText, dayScoreText, totalScoreText;
    private DisplayImageOptions headOptions;
    private ListView listView;
    private ListAdapter listAdapter;
    /**
     * Rows backing the task list, one map of strings per task; mHandler clears and refills it on
     * each non-empty response, and ListAdapter reads it by position.
     */
    private List<Map<String, String>> lisMap = new ArrayList<Map<String, String>>();

    /**
     * Formats the current time as year-month-day in the device's default zone for the "date"
     * request parameter.
     */
    @SuppressLint("SimpleDateFormat")
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

    /**
     * Receives the query result from getIntergrals; arg1 == 1 marks a success message whose obj is
     * the response data map, and every other message is ignored, leaving the loading dialog up.
     */
    @SuppressLint("HandlerLeak")
    Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            if (msg.arg1 == 1) {
                @SuppressWarnings("unchecked")
                Map<String, Object> dataMap = (Map<String, Object>) msg.obj;
                // An empty map leaves the list and score texts as they were, but the dialog is
                // still dismissed below.
                if (dataMap.size() > 0) {
                    lisMap.clear();

                    // 更新用户等级
                    String leavel = CommonTools.getStringByMap(dataMap, "leavel");
                    baseApplication.setUserLeavel(leavel);

                    // The response must carry a numeric totalIntergral, otherwise the parse or the
                    // toString call throws.
                    int total = Integer.parseInt(dataMap.get("totalIntergral")
                            .toString());
                    totalScoreText.setText(total + "分");

                    // 将任务进度存入到map
                    Map<String, Map<String, String>> taskMap = new HashMap<String, Map<String, String>>();

                    // 任务完成进度
                    List<Map<String, Object>> taskstates = (List<Map<String, Object>>) dataMap
                            .get("taskState");
                    // 日积分
                    int dayIntergral = 0;
                    // Each progress entry adds its curintergral to the daily sum, e.g. entries
                    // with 2 and 3 give 5; if two entries share a task id, the later one wins in
                    // taskMap but both still count toward the sum.
                    for (Map<String, Object> taskstate : taskstates) {
                        Map<String, String> tempMap = new HashMap<String, String>();
                        String taskId = CommonTools.getStringByMap(taskstate,
                                "taskid");
                        String curintergral = CommonTools.getStringByMap(
                                taskstate, "curintergral");

                        tempMap.put("taskid", taskId);
                        tempMap.put("curintergral", curintergral);
                        tempMap.put("state",
                                CommonTools.getStringByMap(taskstate, "state"));
                        taskMap.put(taskId, tempMap);
                        dayIntergral += Integer.parseInt(curintergral);
                    }
                    dayScoreText.setText(dayIntergral + "分");
                    // 任务列表
                    List<Map<String, Object>> tasks = (List<Map<String, Object>>) dataMap
                            .get("task");
                    // Only tasks whose crowd is "yd" become rows; tasks with no progress entry
                    // still appear, starting at zero.
                    for (Map<String, Object> task : tasks) {
                        String cate = CommonTools.getStringByMap(task, "crowd");
                        if (cate.equals("yd")) {
                            String action = CommonTools.getStringByMap(task,
                                    "action");
                            String taskId = CommonTools.getStringByMap(task,
                                    "id");

                            String totalintergral = CommonTools.getStringByMap(
                                    task, "totalintergral");
                            String img = CommonTools.getStringByMap(task,
                                    "img");
                            String type = CommonTools
                                    .getStringByMap(task, "type");

                            Map<String, String> tempMap;
                            // Reuses the progress map for a task that has one, so the row keeps
                            // taskid, curintergral and state and gains the task's display fields.
                            if (taskMap.containsKey(taskId)) {
                                tempMap = taskMap.get(taskId);
                                String curintergral = CommonTools
                                        .getStringByMap(tempMap, "curintergral");
                                String state = CommonTools.getStringByMap(
                                        tempMap, "state");

                                // Picks the status text in order: a type "0" task with state "1"
                                // gets the fixed obtained text, then a task whose current points
                                // equal its total as strings (e.g. "5" and "5") gets the
                                // done-today text, otherwise it shows a ratio such as "2/5" plus
                                // the points suffix; "05" against "5" would not count as equal.
                                if (type.equals("0") && state.equals("1")) {
                                    tempMap.put("curText", "已获取积分");
                                } else if (curintergral.equals(totalintergral)) {
                                    tempMap.put("curText", "今日已获取");
                                } else {
                                    tempMap.put("curText", curintergral + "/"
                                            + totalintergral + "积分");
                                }
                            } else {
                                // A task with no progress today defaults to 0 points, state "0"
                                // and a "0/total" text.
                                tempMap = new HashMap<String, String>();
                                // 默认是0
                                tempMap.put("taskid", taskId);
                                tempMap.put("curintergral", "0");
                                tempMap.put("state", "0");
                                tempMap.put("curText", "0/" + totalintergral
                                        + "积分");
                            }
                            tempMap.put("taskname", CommonTools
                                    .getStringByMap(task, "name"));
                            tempMap.put("type", type);
                            tempMap.put("totalintergral", totalintergral);
                            tempMap.put("img", img);
                            tempMap.put("action", action);
                            // Rows are added in the server's task order, which is the list order
                            // on screen.
                            lisMap.add(tempMap);
                        }
                    }

                    // Setting the same adapter again makes the list rebuild from the refilled
                    // lisMap.
                    listView.setAdapter(listAdapter);
                }
                dismissLoadingDialog();
            }
        }

        ;
    };

    /**
     * Hands the page layout resource to the base activity.
     */
    public IntergralManagerActivity() {
        super(R.layout.activity_intergral_task);
    }

    @Override
    protected void initViews() {
        backView = (ImageView) findViewById(R.id.imgBack);

        storeView = (ImageView) findViewById(R.id.storelogo);
        userHeadView = (ImageView) findViewById(R.id.user_photo);

        dayView = (ImageView) findViewById(R.id.pic_rl);
        allView = (ImageView) findViewById(R.id.pic_jfd);

        nameText = (TextView) findViewById(R.id.jf_name);
        dayScoreText = (TextView) findViewById(R.id.jf_dayscore);
        totalScoreText = (TextView) findViewById(R.id.jf_totalscore);
        nameText.setText(baseApplication.getUserNickName());

        listView = (ListView) findViewById(R.id.list_task);

        // Icon sizes scale with screen width: at 1080 px the back icon is 72 px, the store icon 67
        // px (1080/16 truncated) and the day and total icons 60 px.
        int width = mScreenWidth / 15;
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width,
                width);
        LinearLayout.LayoutParams params01 = new LinearLayout.LayoutParams(
                mScreenWidth / 18, mScreenWidth / 18);
        LinearLayout.LayoutParams params02 = new LinearLayout.LayoutParams(
                mScreenWidth / 16, mScreenWidth / 16);

        backView.setLayoutParams(params);

        storeView.setLayoutParams(params02);
        dayView.setLayoutParams(params01);
        allView.setLayoutParams(params01);

        // Avatar load settings: the default head image for loading, an empty URI or failure, with
        // memory and disk caching and RGB_565 bitmaps downsampled by powers of two.
        headOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.defult_head)
                .showImageForEmptyUri(R.drawable.defult_head)
                .showImageOnFail(R.drawable.defult_head).cacheInMemory(true)
                .cacheOnDisk(true).considerExifParams(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
        // The avatar URL is the download prefix plus the stored head image path; start, failure
        // and cancel all show the default head, and a finished load is cropped to a circle.
        imageLoader.displayImage(PssUrlConstants.DOWNLOAD_IMG
                        + baseApplication.getUserHeadImg(), userHeadView,
                headOptions, new ImageLoadingListener() {

                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        userHeadView.setImageResource(R.drawable.defult_head);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view,
                                                FailReason failReason) {
                        userHeadView.setImageResource(R.drawable.defult_head);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view,
                                                  Bitmap loadedImage) {
                        try {
                            userHeadView.setImageBitmap(ImageTool
                                    .transformCircle(loadedImage));
                        } catch (Exception e) {
                            // If the circle crop throws, the exception is swallowed and the view
                            // keeps whatever image it already showed.
                            e.getMessage();
                        }
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        userHeadView.setImageResource(R.drawable.defult_head);
                    }
                });

        // The adapter is created before the query starts so mHandler always has one to set on the
        // list.
        listAdapter = new ListAdapter(this);

        // Without a session id no request is sent and no dialog is shown, so the task list stays
        // empty and the score texts keep their layout values.
        if (!StringUtils.isEmpty(BaseApplication.getSessionId())) {
            initGetIntergrals();
        }
    }

    @Override
    protected void initEvents() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // getItem returns the row's action string, which is used here as a fully qualified
                // activity class name.
                String actionsStr = listAdapter.getItem(position).toString();

                if (!StringUtils.isEmpty(actionsStr)) {
                    try {
                        // The class is loaded and instantiated only to get its Class object for
                        // the explicit Intent; the "INTERGRAL" data URI tells the started screen
                        // where it was opened from.
                        Class activityClass = Class.forName(actionsStr);
                        Object obj = activityClass.newInstance();
                        Activity activity = (Activity) obj;
                        Intent intent = new Intent(IntergralManagerActivity.this, activity.getClass());
                        intent.setData(Uri.parse("INTERGRAL"));
                        // Request code 1 is the one onActivityResult checks to refresh the points.
                        startActivityForResult(intent, 1);
                    } catch (InstantiationException e) {
                        // A missing class or a failed instantiation is only logged, and the tap
                        // does nothing.
                        Log.d(TAG, e.getMessage());
                    } catch (IllegalAccessException e) {
                        Log.d(TAG, e.getMessage());
                    } catch (ClassNotFoundException e) {
                        Log.d(TAG, e.getMessage());
                    }
                }
            }

        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Refreshes on any result code from the task screen, so points earned there show up on
        // return.
        if (requestCode == 1) {
            refshDatas();
        }
    }

    /**
     * Takes a View, the signature used for click handlers declared in a layout, and closes this
     * screen through the app's activity manager.
     */
    public void onBackBtn(View v) {
        AppManager.getInstance().killActivity(this);
    }

    /**
     * The store is not available yet, so this only shows a short toast.
     */
    public void onInStore(View v) {
        CommonTools.showShortToast(this, "商城未上线");
    }

    /**
     * 初始化获取积分数据
     */
    private void initGetIntergrals() {
        // Only the first load shows the loading dialog; refshDatas skips it, while both the
        // success and the failure paths call dismissLoadingDialog.
        showLoadingDialog();
        getIntergrals();
    }

    /**
     * 刷新
     */
    private void refshDatas() {
        getIntergrals();
    }

    /**
     * 获取积分数据
     */
    private void getIntergrals() {
        // Success hands the response map to mHandler with arg1 = 1, so all view updates run in
        // handleMessage and not in this callback.
        LoadDatahandler loadHandler = new LoadDatahandler() {
            @Override
            public void onSuccess(PssGenericResponse data) {

                Map<String, Object> dataMap = (Map<String, Object>) data
                        .getConcreteDataObject();

                Message msg = new Message();
                msg.arg1 = 1;
                msg.obj = dataMap;
                mHandler.sendMessage(msg);
            }

            @Override
            public void onFailure(String code, String msg) {
                // On failure the dialog is closed and the error is logged, and the list and scores
                // keep their previous values.
                dismissLoadingDialog();
                Log.d(TAG, code + ":" + msg);
            }
        };

        // The server needs the session id, today's date and the account id to return this day's
        // task progress.
        RequestParams params = new RequestParams();
        params.add("s_id", BaseApplication.getSessionId());
        params.add("date", dateFormat.format(System.currentTimeMillis()));
        params.add("accountid", baseApplication.getAccountId());

        GenericResponseHandler responseHandler = new GenericResponseHandler(
                this, loadHandler, false);
        // Posts asynchronously, and the result comes back through loadHandler wrapped in
        // GenericResponseHandler.
        HttpClientUtil.asyncPost(PssUrlConstants.QUERY_INTERGRALS, params,
                responseHandler);
    }

    /**
     * Caches a row's image and three text views in the row's tag, so recycled rows skip the
     * findViewById lookups.
     */
    public static class ViewHolder {
        ImageView imgImageView;
        TextView nameTextView, maxTextView, curTextView;
    }

    /**
     * 积分list
     *
     */
    public class ListAdapter extends BaseAdapter {
        /**
         * Recomputed on every getView call.
         */
        LinearLayout.LayoutParams params01;
        private LayoutInflater layoutInflater;
        private Context context;
        /**
         * Row layout inflated for every new row.
         */
        private int resource = R.layout.list_intergral_item;

        private DisplayImageOptions imgOptions;

        public ListAdapter(Context context) {
            this.context = context;

            // Task icon settings: the same placeholder image for loading, an empty URI and
            // failure, cached in memory and on disk.
            imgOptions = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.jf_wsxx)
                    .showImageForEmptyUri(R.drawable.jf_wsxx)
                    .showImageOnFail(R.drawable.jf_wsxx)
                    /** --缓存图片设置参数-- */
                    .cacheInMemory(true).cacheOnDisk(true)
                    .considerExifParams(true)
                    .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                    .bitmapConfig(Bitmap.Config.RGB_565).build();
        }

        @Override
        public int getCount() {
            return lisMap.size();
        }

        @Override
        public Object getItem(int position) {
            // The item is the task's action class name, not the row map, and the click listener
            // depends on this.
            return lisMap.get(position).get("action");
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            layoutInflater = LayoutInflater.from(context);

            ViewHolder holder = new ViewHolder();
            // A recycled convertView already carries its holder in the tag; only a new row is
            // inflated and has its views looked up.
            if (convertView == null) {
                convertView = layoutInflater.inflate(resource, null);

                holder.imgImageView = (ImageView) convertView
                        .findViewById(R.id.img);
                holder.nameTextView = (TextView) convertView
                        .findViewById(R.id.taskname);
                holder.maxTextView = (TextView) convertView
                        .findViewById(R.id.max_intergral);
                holder.curTextView = (TextView) convertView
                        .findViewById(R.id.cur_intergral);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            params01 = new LinearLayout.LayoutParams(mScreenWidth / 12,
                    mScreenWidth / 12);

            final ImageView imgView = holder.imgImageView;
            // The icon URL is the download prefix plus the row's img path, and only a finished
            // load replaces the placeholder; start, failure and cancel do nothing.
            imageLoader.displayImage(PssUrlConstants.DOWNLOAD_IMG
                            + lisMap.get(position).get("img"), imgView,
                    imgOptions, new ImageLoadingListener() {

                        @Override
                        public void onLoadingStarted(String imageUri, View view) {

                        }

                        @Override
                        public void onLoadingFailed(String imageUri,
                                                    View view, FailReason failReason) {

                        }

                        @Override
                        public void onLoadingComplete(String imageUri,
                                                      View view, Bitmap loadedImage) {
                            try {
                                imgView.setImageBitmap(loadedImage);
                            } catch (Exception e) {
                                e.getMessage();
                            }
                        }

                        @Override
                        public void onLoadingCancelled(String imageUri,
                                                       View view) {
                        }
                    });

            // Two server task names are swapped for their display labels, and any other name is
            // shown unchanged.
            if ("发帖".equals(lisMap.get(position).get("taskname"))) {
                holder.nameTextView.setText("发布班级圈");
            } else if ("跟帖".equals(lisMap.get(position).get("taskname"))) {
                holder.nameTextView.setText("评论班级圈");
            } else {
                holder.nameTextView.setText(lisMap.get(position).get("taskname"));
            }
            // Shows the task's maximum points with a leading plus, e.g. "+5" followed by the
            // points suffix; the status text comes from the curText built in mHandler.
            holder.maxTextView.setText("+" + lisMap.get(position).get("totalintergral") + "积分");
            holder.curTextView.setText(lisMap.get(position).get("curText"));
            return convertView;
        }

    }

}
