/*
 * Lists video channels grouped by area and opens the player for a chosen channel. initViews first
 * checks for a session id; without one it shows a login prompt that starts LoginActivity, and
 * onActivityResult reruns initViews when that activity returns. With a session it loads the two
 * state icons and posts the grade class and user ids to VIDEO_CHANNEL. On success the response
 * object reaches myHandler, which stores it in datas and calls initExpandableListView to bind
 * ExpandableAdapter and expand every group. Each group map carries "state"; tapping a channel in a
 * group whose state is "1" plays its "url", while any other state shows a toast that the video is
 * not open yet.
 */
package com.valritia.productions.gardenworld.maas.ui.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maas.AppManager;
import com.valritia.productions.gardenworld.maas.BaseApplication;
import com.valritia.productions.gardenworld.maas.R;
import com.valritia.productions.gardenworld.maas.common.GenericResponseHandler;
import com.valritia.productions.gardenworld.maas.common.HttpClientUtil;
import com.valritia.productions.gardenworld.maas.common.LoadDatahandler;
import com.valritia.productions.gardenworld.maas.common.MessageDialog;
import com.valritia.productions.gardenworld.maas.common.io.PssGenericResponse;
import com.valritia.productions.gardenworld.maas.config.PssUrlConstants;
import com.valritia.productions.gardenworld.maas.ui.LoginActivity;
import com.valritia.productions.gardenworld.maas.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maas.ui.exo.PlayerActivity;
import com.valritia.productions.gardenworld.maas.utils.CommonTools;
import com.valritia.productions.gardenworld.maas.utils.NetworkUtils;
import com.valritia.productions.gardenworld.maas.utils.StringUtils;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/*
 * 视频播放实现
 *
 */
public class VideoActivity extends BaseActivity {
    private ExpandableListView expandableListView;
    private ExpandableAdapter eAdapter;
    private List<Object> datas;
    /**
     * Astate marks the channels of groups with state "1", and Bstate marks those of every other
     * group.
     */
    private Bitmap Astate, Bstate;
    private ImageView imageView;
    /**
     * Set by filterData to the position of the played channel when counting channels across open
     * groups only.
     */
    private int selectIndex = 0;

    @SuppressLint("HandlerLeak")
    private Handler myHandler = new Handler() {
        @SuppressWarnings("unchecked")
        public void handleMessage(Message msg) {
            // arg1 1 is only sent by the success callback of getHttpResponse; obj must be the list
            // of group maps the adapter reads.
            if (msg.arg1 == 1) {
                datas = (List<Object>) msg.obj;
                initExpandableListView();
            }
        }
    };

    public VideoActivity() {
        super(R.layout.activity_video);
    }

    @Override
    protected void initViews() {
        if (StringUtils.isEmpty(BaseApplication.getSessionId())) {
            MessageDialog.JudgeIsLogin(VideoActivity.this, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(VideoActivity.this, LoginActivity.class);
                    // Request code 1 makes onActivityResult rerun initViews after login, so the
                    // session check repeats and the prompt shows again if there is still no
                    // session.
                    startActivityForResult(intent, 1);
                    // 隐藏提示框
                    if (MessageDialog.dialogDel.isShowing()) {
                        MessageDialog.dialogDel.dismiss();
                    }
                }
            });
        } else {
            expandableListView = (ExpandableListView) findViewById(R.id.evVideo);
            Astate = BitmapFactory.decodeResource(getResources(), R.drawable.channel_a_001);
            Bstate = BitmapFactory.decodeResource(getResources(), R.drawable.channel_b_001);
            eAdapter = new ExpandableAdapter();

            imageView = (ImageView) findViewById(R.id.imageView1);
            new LinearLayout.LayoutParams(
                    mScreenWidth / 13, mScreenWidth / 13);
            // The grade class id comes from the application's current grade class and the user id
            // from BaseApplication.
            getHttpResponse(baseApplication.getGradeClass().getGcId(),
                    BaseApplication.getOuId());
        }
    }

    @Override
    protected void initEvents() {
    }

    /*
     * expandableListView处理
     */
    public void initExpandableListView() {
        // A null indicator hides the default expand arrow. Expanding every group keeps all
        // channels visible, since the whole list is expanded from the start.
        expandableListView.setGroupIndicator(null);
        expandableListView.setAdapter(eAdapter);
        for (int i = 0; i < eAdapter.getGroupCount(); i++) {
            expandableListView.expandGroup(i);

        }
        // listview自己点击事件的处理
        ExpandableListView.OnChildClickListener childListener = new ExpandableListView.OnChildClickListener() {

            @Override
            public boolean onChildClick(ExpandableListView parent, View v,
                                        final int groupPosition, final int childPosition, long id) {
                @SuppressWarnings("unchecked")
                Map<String, Object> mapDatas = (Map<String, Object>) datas
                        .get(groupPosition);
                @SuppressWarnings("unchecked")
                List<Map<String, String>> lsChannels = (List<Map<String, String>>) mapDatas
                        .get("channel");
                // Requires every group to carry a "state" value; only "1" lets the tapped channel
                // play.
                if (mapDatas.get("state").equals("1")) {

                    playVideo(lsChannels.get(childPosition).get("url"));
                } else {
                    CommonTools.showShortToast(VideoActivity.this, "未到视频开放时间");
                }
                // Returning false reports the click as not consumed.
                return false;
            }
        };
        expandableListView.setOnChildClickListener(childListener);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result for request 1 reruns initViews, whether or not the login succeeded.
        if (requestCode == 1) {
            initViews();
        }
        // Request 0 with result 0 (RESULT_CANCELED) closes this activity through AppManager.
        if (requestCode == 0 && resultCode == 0) {
            // 关闭当前Activity
            AppManager.getInstance().killActivity(this);
        }
    }

    /*
     * 获取视频内容
     */
    public void getHttpResponse(String gcId, String ouid) {
        // Without a network only a toast is shown, so datas stays unset and the list is never
        // bound.
        if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
            RequestParams params = new RequestParams();
            params.add("s_id", BaseApplication.getSessionId());
            params.add("gc_id", gcId);
            params.add("ouid", ouid);
            GenericResponseHandler responseHandler = new GenericResponseHandler(this,
                    new LoadDatahandler() {
                        @Override
                        public void onSuccess(PssGenericResponse data) {
                            Message msg = new Message();
                            msg.arg1 = 1;
                            // The concrete data object must be a List of group maps because
                            // myHandler casts it to one.
                            msg.obj = data.getConcreteDataObject();
                            myHandler.sendMessage(msg);
                        }

                        @Override
                        public void onFailure(String error, String message) {
                            // On failure the toast shows the error and message joined by a colon,
                            // and the list is not bound.
                            CommonTools.showShortToast(VideoActivity.this, error + ":" + message);
                        }
                    });
            HttpClientUtil.asyncPost(PssUrlConstants.VIDEO_CHANNEL, params, responseHandler);
        } else {
            CommonTools.showShortToast(this, "未打开网络链接");
        }
    }

    public void onBackBtn(View v) {
        // 关闭当前Activity
        AppManager.getInstance().killActivity(this);
    }

    /**
     * Returns the groups with state "1" and, while scanning their channels in order, counts
     * channels until the first one whose "url" equals url, storing that count in selectIndex.
     * Example: open group A has 2 channels and open group B has 3. If url is B's second channel,
     * index rises to 2 through A and to 3 after B's first channel, so selectIndex becomes 3.
     * Closed groups add nothing to the count, and if no channel matches, selectIndex keeps its old
     * value.
     */
    private List<Map<String, Object>> filterData(List<Object> datas_,
                                                 String url) {
        List<Map<String, Object>> retList = new ArrayList<>();
        boolean flag = false;
        int index = 0;
        for (int i = 0; i < datas_.size(); i++) {
            @SuppressWarnings("unchecked")
            Map<String, Object> mapDatas = (Map<String, Object>) datas_.get(i);
            if (mapDatas.get("state").equals("1")) {
                retList.add(mapDatas);
                if (!flag) {
                    @SuppressWarnings("unchecked")
                    List<Map<String, String>> lsChannels = (List<Map<String, String>>) mapDatas
                            .get("channel");
                    for (Map<String, String> map : lsChannels) {
                        if (map.get("url").equals(url)) {
                            selectIndex = index;
                            flag = true;
                            break;
                        }
                        index++;
                    }
                }
            }
        }
        return retList;
    }

    private void playVideo(String url) {
        // A null or empty url only shows a toast, and no player starts.
        if (url == null || url.equals("")) {
            CommonTools.showShortToast(this, "没有获取到视频资源");
        } else {
            // Updates selectIndex to the played channel's position before the player starts.
            filterData(datas, url);
            // The url is passed to PlayerActivity as the intent's data Uri.
            startActivity(PlayerActivity.newIntent(this).setData(Uri.parse(url)));
        }
    }

    // 每个分组是一个Map: "name", "state", "openTimes", "channel"
    // "channel" 是频道列表, 每个频道是一个Map: "name", "url"
    public class ExpandableAdapter extends BaseExpandableListAdapter {
        @Override
        public int getGroupCount() {
            return datas.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            @SuppressWarnings("unchecked")
            List<Object> lsChannel = (List<Object>) ((Map<String, Object>) datas
                    .get(groupPosition)).get("channel");
            // A group without a "channel" list shows no children.
            return lsChannel == null ? 0 : lsChannel.size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            // The group object and the ids are placeholders; the row views read datas by position
            // directly, which is why hasStableIds returns false.
            return null;
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return null;
        }

        @Override
        public long getGroupId(int groupPosition) {
            return 0;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return 0;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @SuppressWarnings("unchecked")
        @Override
        public View getGroupView(int groupPosition, boolean isExpanded,
                                 View convertView, final ViewGroup parent) {
            // A new view is inflated on every call and convertView is not reused.
            View view = View.inflate(VideoActivity.this,
                    R.layout.expandable_title, null);
            Map<String, Object> mapDatas = (Map<String, Object>) datas
                    .get(groupPosition);
            TextView tvAreaName = (TextView) view.findViewById(R.id.tvAreaname);
            TextView tvOpenTime = (TextView) view.findViewById(R.id.tvOpentime);
            String strOpenTimes;
            try {
                tvAreaName.setText((String) mapDatas.get("name") + ":");
                strOpenTimes = (String) mapDatas.get("openTimes");

                String strShow = "";
                if (!StringUtils.isEmpty(strOpenTimes)) {
                    // The first character of openTimes is dropped and the rest is split on commas,
                    // one period per line. Example: ",08:00-09:00,15:00-16:00" shows "08:00-09:00"
                    // and "15:00-16:00" on two lines. When StringUtils.isEmpty reports openTimes
                    // as empty, 视频关闭 is shown instead. A failure while filling the header is
                    // logged and leaves the header partly filled.
                    String[] listTimes = strOpenTimes.substring(1,
                            strOpenTimes.length()).split(",");
                    for (int i = 0; i < listTimes.length; i++) {
                        if (i == 0) {
                            strShow = listTimes[i];
                        } else {
                            strShow = strShow + "\n" + listTimes[i];
                        }
                    }
                } else {
                    strShow = "视频关闭";
                }
                tvOpenTime.setText(strShow);
            } catch (Exception e) {
                Log.e("VideoActivity-getGroupView:", e.getMessage());
            }


            return view;
        }

        @SuppressWarnings("unchecked")
        @Override
        public View getChildView(final int groupPosition,
                                 final int childPosition, boolean isLastChild, View convertView,
                                 ViewGroup parent) {
            View view = View.inflate(VideoActivity.this,
                    R.layout.expandable_child_item, null);
            Map<String, Object> mapDatas = (Map<String, Object>) datas
                    .get(groupPosition);

            List<Map<String, String>> lsChannels = (List<Map<String, String>>) mapDatas
                    .get("channel");

            TextView tvChannelName = (TextView) view
                    .findViewById(R.id.tvChannelname);
            ImageView imgState = (ImageView) view.findViewById(R.id.imgState);
            // The icon depends on the group's state, so every channel in a group shows the same
            // icon.
            if (mapDatas.get("state").equals("1")) {
                imgState.setImageBitmap(Astate);
            } else {
                imgState.setImageBitmap(Bstate);
            }
            tvChannelName.setText(lsChannels.get(childPosition).get("name"));
            return view;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            // Children must be selectable, or onChildClick would never fire.
            return true;
        }
    }
}
