/*
 * Lets the user pick story labels from a server-supplied grid and/or type a keyword, then opens
 * StoryListActivity with those choices. Setup runs from initViews, which binds the views and then
 * initView, which sets the hint, wires the listeners, creates the adapter and state, and finally
 * posts the label query. Network callbacks hand results to mHandler as Messages, and the handler
 * fills dataList and gives it to the adapter. selectLabelMap (label name to id) is shared by the
 * adapter's convert, the grid click listener and onSearch.
 */
package com.valritia.productions.gardenworld.maas.ui.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.GridView;
import android.widget.ImageView;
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
import com.valritia.productions.gardenworld.maas.common.io.PssGenericResponse;
import com.valritia.productions.gardenworld.maas.config.PssUrlConstants;
import com.valritia.productions.gardenworld.maas.ui.adapter.StoryLabelAdapter;
import com.valritia.productions.gardenworld.maas.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maas.utils.CommonTools;
import com.valritia.productions.gardenworld.maas.utils.StringUtils;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class StoryLabelActivity extends BaseActivity {

	private GridView gvSearchLabel;
	private ImageView imgbSearch;
	private AutoCompleteTextView atvSearch;
	private LinearLayout layNewmail;
	private StoryLabelAdapter adapterLabel;
	private List<HashMap<String, Object>> dataList;
	/**
	 * Keyed by label name with the id as value, so two labels with the same name share one entry.
	 */
	private HashMap<String, String> selectLabelMap;
	/**
	 * Read from the "tag" extra; it picks the hint, filters the server query and is forwarded to
	 * the list screen.
	 */
	private String tagString;

	@Override
	protected void initViews() {
		// Must run first, because initView uses every view bound here.
		findViewById();
		initView();
	}

	@Override
	protected void initEvents() {
	}

	public StoryLabelActivity() {
		super(R.layout.activity_storylabel);
	}

	public void findViewById() {
		gvSearchLabel = (GridView) findViewById(R.id.gvSearchLabel);
		imgbSearch = (ImageView) findViewById(R.id.imgbSearch);
		atvSearch = (AutoCompleteTextView) findViewById(R.id.atvSearch);
		layNewmail = (LinearLayout) findViewById(R.id.layNewmail);

	}

	public void initView() {
		tagString = getIntent().getStringExtra("tag");
		// "jdeg" selects the first hint; any other tag gets the second.
		if (tagString.equals("jdeg")) {
			atvSearch.setHint("输入宝宝喜欢的儿歌");
		}else{
			atvSearch.setHint("输入您感兴趣的话题");
		}
		
		layNewmail.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onSearch();
			}
		});
		// convert repaints each cell from selectLabelMap, so recycled grid cells keep the right
		// highlight after scrolling.
		adapterLabel = new StoryLabelAdapter(this) {
			@Override
			public void convert(com.valritia.productions.gardenworld.maas.ui.adapter.ViewHolder holder, HashMap<String, Object> item) {
				super.convert(holder, item);
				holder.getView(R.id.tvLabel).setBackgroundResource(selectLabelMap.containsKey(item.get("name"))
						? R.drawable.orange_bg : R.drawable.bt_public_normal);
			}
		};
		dataList = new ArrayList<HashMap<String, Object>>();
		// Created before the adapter is attached, because convert reads it for every cell drawn.
		selectLabelMap = new HashMap<String, String>();
		gvSearchLabel.setAdapter(adapterLabel);
		gvSearchLabel.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@SuppressWarnings("rawtypes")
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						TextView tvName = (TextView) view.findViewById(R.id.tvLabel);
						// Toggles selection: a name already in the map is removed and
						// unhighlighted; otherwise that row's name and id are added from the
						// adapter's data at this position.
						if (tvName.getText() != null && selectLabelMap.containsKey(tvName.getText().toString())) {
							selectLabelMap.remove(tvName.getText().toString());
							tvName.setBackgroundResource(R.drawable.bt_public_normal);
						} else {
							selectLabelMap.put((String) ((HashMap) adapterLabel.getDataList()
									.get(position)).get("name"),
									(String) ((HashMap) adapterLabel.getDataList().get(position))
											.get("id"));
							tvName.setBackgroundResource(R.drawable.orange_bg);
						}
					}
				});
		// Sent last, so the adapter and map exist by the time a response is handled.
		requestPssForLabel();

	}

	/**
	 * 获得标签的pss请求
	 */
	public void requestPssForLabel() {
		SqlQuery sqlquery = new SqlQuery();
		sqlquery.setTable("StoryLabel");
		SqlConds conds = new SqlConds();
		conds.add("tag", tagString);
		sqlquery.addCond(conds);
		RequestParams params = new RequestParams();
		params.add("searchcontent", sqlquery.toJsonString());
		// Both callbacks post to mHandler, with arg1 1 for success carrying the data and 0 for
		// failure carrying the message text.
		GenericResponseHandler responseHandler = new GenericResponseHandler(StoryLabelActivity.this, new LoadDatahandler() {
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
		HttpClientUtil.asyncPost(PssUrlConstants.STORY_FINDSTORYLABEL, params, responseHandler);
	}

	/**
	 * Created with no Looper, so it runs on the thread that builds the activity, which keeps
	 * adapter updates on that thread.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.arg1) {
			case 1:
				if (msg.obj != null) {
					msg.obj.toString();
					dataList.clear();
					HashMap<String, Object> itemMap = null;
					// Each element needs "id" and "name"; for example [{"id":"3","name":"A"}]
					// becomes one map with both keys.
					JSONArray jsonArray = JSONArray.parseArray(msg.obj.toString());
					for (int i = 0; i < jsonArray.size(); i++) {
						itemMap = new HashMap<String, Object>();
						itemMap.put("id", jsonArray.getJSONObject(i).getString("id"));
						itemMap.put("name", jsonArray.getJSONObject(i).getString("name"));
						dataList.add(itemMap);
					}
					// The same list instance is passed on every success, after being cleared
					// above.
					adapterLabel.setDataList(dataList);

				}
				break;

			case 0:
				CommonTools.showShortToast(StoryLabelActivity.this, (String) msg.obj);
				break;
			}
		}
	};

	/**
	 * 返回键
	 * 
	 * @param v
	 */
	public void onBackBtn(View v) {
		// Closes this screen through AppManager rather than finish directly.
		AppManager.getInstance().killActivity(this);
	}

	/**
	 * 看搜索
	 */
	@SuppressWarnings("rawtypes")
	public void onSearch() {
		// && binds tighter than ||, so the search goes ahead when at least one label is selected
		// or the keyword box is not empty.
		if (selectLabelMap != null && selectLabelMap.size() != 0 || !StringUtils.isEmpty(atvSearch.getText().toString())) {
			Intent intent = new Intent(this, StoryListActivity.class);
			intent.putExtra("activity", "StoryLabelActivity");
			// 拿到labelids
			String labelIds = "";
			String labelName = "";
			// Each pass prepends a separator, e.g. A->1 and B->2 give ",1,2" and "   A   B"; the
			// substrings below strip the first comma and three spaces to give "1,2" and "A   B".
			// Order follows HashMap iteration, not click order.
			Iterator iter = selectLabelMap.keySet().iterator();
			while (iter.hasNext()) {
				String key = iter.next().toString();
				labelIds += "," + selectLabelMap.get(key);
				labelName += "   " + key;
			}
			intent.putExtra("labelIds", StringUtils.isEmpty(labelIds) ? ""
					: labelIds.substring(1, labelIds.length()));
			// With no label selected, only the fixed prefix is sent.
			intent.putExtra("labelName", "标签：" + (StringUtils.isEmpty(labelName) ? ""
					: labelName.substring(3, labelName.length())));
			// The keyword may be empty when labels alone drive the search.
			intent.putExtra("name", atvSearch.getText().toString());
			intent.putExtra("tag", tagString);
			startActivity(intent);
		} else {
			// Shown when there are no selected labels and no keyword.
			CommonTools.showShortToast(StoryLabelActivity.this, "没有条件进行查询，请选择一个标签或者输入关键字");
		}


	}

}
