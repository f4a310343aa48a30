/*
 * Shows a grid of story categories filtered by the "tag" extra received in the launching intent,
 * and starts the category list or label search screens from it. Setup runs in order: views are
 * bound, the title and listeners are set, then two asynchronous posts are sent. The category
 * query's callback forwards its result through mHandler, which fills dataList and hands it to the
 * adapter. Clicking a grid cell reads that cell's entry back from the adapter to build the next
 * intent.
 */
package com.valritia.productions.gardenworld.maas.ui.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.valritia.productions.gardenworld.maas.AppManager;
import com.valritia.productions.gardenworld.maas.BaseApplication;
import com.valritia.productions.gardenworld.maas.R;
import com.valritia.productions.gardenworld.maas.common.GenericResponseHandler;
import com.valritia.productions.gardenworld.maas.common.HttpClientUtil;
import com.valritia.productions.gardenworld.maas.common.LoadDatahandler;
import com.valritia.productions.gardenworld.maas.common.SqlConds;
import com.valritia.productions.gardenworld.maas.common.SqlQuery;
import com.valritia.productions.gardenworld.maas.common.io.PssGenericResponse;
import com.valritia.productions.gardenworld.maas.config.PssUrlConstants;
import com.valritia.productions.gardenworld.maas.ui.adapter.StorycateAdapter;
import com.valritia.productions.gardenworld.maas.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maas.utils.CommonTools;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class StoryCateActivity extends BaseActivity {
	private LinearLayout layNewmail;
	private ImageView mail_new;
	private GridView gvStorycate;
	private TextView tvTitle;
	private StorycateAdapter adapter;
	private List<HashMap<String, String>> dataList;
	private String tagString;

	@Override
	protected void initViews() {
		// Must run before initView, which dereferences every view field bound here.
		findViewById();
		initView();
	}

	@Override
	protected void initEvents() {
	}

	public StoryCateActivity() {
		super(R.layout.activity_storycate);
	}

	public void findViewById() {
		layNewmail = (LinearLayout) findViewById(R.id.layNewmail);
		mail_new = (ImageView) findViewById(R.id.mail_new);
		gvStorycate = (GridView) findViewById(R.id.gvStorycate);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
	}

	public void initView() {
		// The "tag" extra must be present: equals is called on it directly. Any value other than
		// the three checked ones gets an empty title but is still used as the query filter.
		tagString = getIntent().getStringExtra("tag");
		if (tagString.equals("jdgs")) {
			tvTitle.setText("经典故事");
		} else if (tagString.equals("jdeg")) {
			tvTitle.setText("经典儿歌");
		} else if (tagString.equals("zscb")) {
			tvTitle.setText("知识储备");
		} else {
			tvTitle.setText("");
		}

		mail_new.setImageResource(R.drawable.search);
		layNewmail.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onSearch();
			}
		});
		// The adapter and dataList are created before requestPss sends its request, because the
		// response handler writes into both.
		adapter = new StorycateAdapter(this);
		dataList = new ArrayList<HashMap<String, String>>();
		gvStorycate.setAdapter(adapter);
		gvStorycate.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						Intent intent = new Intent(StoryCateActivity.this,StoryListActivity.class);
						// The position indexes the adapter's own list, not dataList, so the extras
						// match exactly what the grid cell displays.
						intent.putExtra("name", adapter.getDataList().get(position).get("name"));
						intent.putExtra("cate_id", adapter.getDataList().get(position).get("cate_id"));
						intent.putExtra("activity", "StoryCateActivity");
						intent.putExtra("tag", tagString);
						startActivity(intent);
					}
				});
		requestPss();
		// 消除小红点，发请求
		deleteDot();

	}

	/**
	 * 消除小红点，发请求
	 */
	public void deleteDot() {
		LoadDatahandler loadHandler = new LoadDatahandler() {

			@Override
			public void onSuccess(PssGenericResponse data) {
			}

			@Override
			public void onFailure(String code, String message) {
				CommonTools.showShortToast(StoryCateActivity.this,
						message);
			}
		};
		// The tag sent here is fixed to "jxzy", whatever tagString holds. Success is ignored and
		// only a failure message is shown.
		RequestParams params = new RequestParams();
		params.add("sid", BaseApplication.getSessionId());
		params.add("tag", "jxzy");
		// The third argument is false here but true for the category query; its effect depends on
		// GenericResponseHandler.
		GenericResponseHandler responseHandler = new GenericResponseHandler(StoryCateActivity.this, loadHandler, false);
		HttpClientUtil.asyncPost(PssUrlConstants.CATELIST2, params, responseHandler);
	}

	/**
	 * 返回键
	 * 
	 * @param v
	 */
	public void onBackBtn(View v) {
		AppManager.getInstance().killActivity(this);
	}

	/**
	 * 获得分类的pss请求
	 */
	public void requestPss() {
		SqlQuery sqlquery = new SqlQuery();
		sqlquery.setTable("StoryCate");
		SqlConds sqlConds = new SqlConds();
		// Filters StoryCate rows whose tag column equals tagString. The whole query is serialized
		// to JSON and sent as the single "searchcontent" parameter.
		sqlConds.add("tag", tagString);
		sqlquery.addCond(sqlConds);
		RequestParams params = new RequestParams();
		params.add("searchcontent", sqlquery.toJsonString());
		GenericResponseHandler responseHandler = new GenericResponseHandler(StoryCateActivity.this, new LoadDatahandler() {

			@Override
			public void onSuccess(PssGenericResponse data) {
				Message msg = new Message();
				// arg1 acts as the status flag that mHandler switches on: 1 carries the data
				// content and 0 carries the error message.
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
		HttpClientUtil.asyncPost(PssUrlConstants.STORY_FINDCATE, params, responseHandler);
	}

	/**
	 * Created with no explicit Looper, so it uses the looper of the thread constructing the
	 * activity. It receives callbacks from both branches of requestPss.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.arg1) {
			case 1:
				if (msg.obj != null) {
					msg.obj.toString();
					// Clearing first makes each response replace the grid rather than append to
					// it.
					dataList.clear();
					HashMap<String, String> itemMap = null;
					// The payload must be a JSON array of objects. For example,
					// [{"id":"5","name":"A","img":"a.png"}] yields one map: cate_id "5", name "A",
					// img "a.png". The server's "id" key is renamed to cate_id, the key the click
					// handler reads.
					JSONArray jsonArray = JSONArray.parseArray(msg.obj.toString());
					for (int i = 0; i < jsonArray.size(); i++) {
						itemMap = new HashMap<String, String>();
						itemMap.put("cate_id", jsonArray.getJSONObject(i).getString("id"));
						itemMap.put("name", jsonArray.getJSONObject(i).getString("name"));
						itemMap.put("img", jsonArray.getJSONObject(i).getString("img"));
						dataList.add(itemMap);
					}
					adapter.setDataList(dataList);

				}
				break;

			case 0:
				// The failure branch puts a String in obj, so this cast matches what requestPss
				// sends.
				CommonTools.showShortToast(StoryCateActivity.this, (String) msg.obj);
				break;
			}
		}
	};

	/**
	 * 看搜索
	 */
	public void onSearch() {
		Intent intent = new Intent(this, StoryLabelActivity.class);
		// Passes the same tag on, so the label search stays within the current category group.
		intent.putExtra("tag", tagString);
		startActivity(intent);
	}

}
