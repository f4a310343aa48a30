/*
 * Shows a child's evaluation records, fetched page by page from a web service into a
 * pull-to-refresh list, with each row holding one date and a nested list of evaluation names and
 * read-only ratings. initViews reads the child ids from the intent and requests page "0".
 * onRefresh clears the rows and reloads page 0, and onLoadMore asks for the next page; both do
 * nothing while flag marks a request in flight. The date field starts as "0", takes the response's
 * maxDate on the first reply and is sent with every later request. The outer adapter hands each
 * row's entries to a new inner adapter through the shared dateList field.
 */
package com.valritia.productions.gardenworld.maas.ui.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.valritia.productions.gardenworld.maas.R;
import com.valritia.productions.gardenworld.maas.common.Webservice;
import com.valritia.productions.gardenworld.maas.common.io.WebserviceResponse;
import com.valritia.productions.gardenworld.maas.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maas.ui.view.XListView;
import com.valritia.productions.gardenworld.maas.utils.CommonTools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.UiThread;

public class DailyEvaluationRecordHaveActivity extends BaseActivity implements XListView.IXListViewListener {
	private TextView tvTitle;
	private Button btnOk;
	private XListView listViewEvaluation;
	private EvaluationRecordListViewAdapter evaluationRecordListViewAdapter;
	/**
	 * Set to true in getHttpResponse and back to false in onPostExecute; refresh and load more
	 * skip their request while it is true.
	 */
	private boolean flag;
	/**
	 * Page number: reset to 0 on refresh and incremented before each load more.
	 */
	private int index = 0;

	private String count = "10";
	private String childId = "";
	private ArrayList<String> childIdList = new ArrayList<String>();//id集合 //子女id集合
	/**
	 * Each entry is a map with a "date" string and a "list" of maps holding "name" and "level"; it
	 * is created in initViews, so it stays null until then.
	 */
	private List<HashMap<String, Object>> totalList = null;
	/**
	 * Set by the outer getView just before it builds a NameListViewAdapter, which reads this field
	 * when constructed.
	 */
	private List<HashMap<String, Object>> dateList = new ArrayList<HashMap<String, Object>>();

	private String date = "0";// 日期

	public DailyEvaluationRecordHaveActivity() {
		super(R.layout.activity_dailyevaluation_haverecord);
	}

	// 初始化View
	@Override
	protected void initViews() {

		tvTitle = (TextView) findViewById(R.id.tvTitle);
		btnOk = (Button) findViewById(R.id.btnOk);
		
		tvTitle.setText("评价详情");
		btnOk.setText("保存");

		totalList = new ArrayList<HashMap<String, Object>>();

		listViewEvaluation = (XListView) findViewById(R.id.listViewEvaluation);
		evaluationRecordListViewAdapter = new EvaluationRecordListViewAdapter();

		listViewEvaluation.setAdapter(evaluationRecordListViewAdapter);
		
		listViewEvaluation.setXListViewListener(this);
		listViewEvaluation.setPullLoadEnable(true);
		listViewEvaluation.setPullRefreshEnable(true);
				
		Intent intent = this.getIntent();
		//获取从列表传过来的加载   isEditChild为false表示此页面不编辑
		if (intent.getBooleanExtra("isEditChild", true)) {
			btnOk.setVisibility(View.VISIBLE);
			//获取选中的多个子女数据                               
			childIdList = intent.getStringArrayListExtra("childIdChooseList");
		}else{
			btnOk.setVisibility(View.INVISIBLE);
			childId = intent.getStringExtra("childid");
			childIdList.add(childId);
		}

		getHttpResponse("0");
	}

	/**
	 * 分页获取宝贝的评价记录，按日期分组后加入 totalList
	 * @param index 页码
	 */
	public void getHttpResponse(String index) {
		flag = true;
		Map<String, Object> map = new HashMap<String, Object>();
		// Only the first id is sent; an empty list throws IndexOutOfBoundsException, and a missing
		// extra leaves childIdList null.
		map.put("child_id", childIdList.get(0));
		map.put("index", index);
		map.put("count", count);
		map.put("date", date);
		
		AsyncTask<Map<String, Object>, Integer, Boolean> task = new AsyncTask<Map<String, Object>, Integer, Boolean>() {

			@Override
			protected void onPreExecute() {
				showLoadingDialog(null);
				super.onPreExecute();
			}

			@Override
			protected Boolean doInBackground(Map<String, Object>... params) {
				if (params == null || params.length <= 0) {
					return false;
				}

				Map<String, Object> map = params[0];
				WebserviceResponse result;
				try {
					result = Webservice.request("1106", map);
					JSONObject jsonObject =(JSONObject)result.getConcreteDataObject();

					// Only the first successful reply sets date; every later request sends that
					// maxDate instead of "0".
					if ("0".equals(date)) {
						date = jsonObject.get("maxDate").toString();
					}
					
					JSONArray jsonArray = JSONArray.parseArray(jsonObject.get("contents").toString());
					LinkedHashMap<String, Object> dateMap = null;// 评论的时间节点
					List<HashMap<String, Object>> dateNameList = null;
					for (int i = 0; i < jsonArray.size(); i++) {	
						JSONObject object = jsonArray.getJSONObject(i);
						 HashMap<String, Object> nameMap = new HashMap<String, Object>();
						 
						// Only consecutive entries with the same date join the current group, and
						// groups restart with each page, because dateMap is local to this call.
						// For example, dates A, A, B, A give three rows: A with two entries, B
						// with one and A with one.
						if(dateMap!= null && dateMap.containsValue(object.get("date"))){
							 nameMap.put("name", object.get("evaluate_name"));
							 nameMap.put("level", object.get("level"));
							 dateNameList.add(nameMap);
						}else{
							 dateMap = new LinkedHashMap<String, Object>();
							 dateNameList = new ArrayList<HashMap<String, Object>>();
							 
							 nameMap.put("name", object.get("evaluate_name"));
							 nameMap.put("level", object.get("level"));
							 dateNameList.add(nameMap);
							 
							 dateMap.put("date", object.get("date").toString());
							 dateMap.put("list", dateNameList);
							 totalList.add(dateMap);
						}
					}
				} catch (Exception e) {
					return false;
				}

				return true;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				dismissLoadingDialog();
				flag = false;
				
				// The refresh header and load-more footer are stopped whether the request
				// succeeded or failed.
				onLoad();
				if (result) {
					// An empty successful page leaves the list as it is, without a toast.
					if (totalList.size() > 0) {
						evaluationRecordListViewAdapter.notifyDataSetChanged();
					}
					
				} else {
					CommonTools.showShortToast(DailyEvaluationRecordHaveActivity.this, "未取到评价内容");
				}
			}
		};
		putAsyncTask(task, map);
	}

	// 初始化Events
	@Override
	protected void initEvents() {

	}

	/**
	 * One row per date group in totalList, and each row nests a ListView of that date's entries.
	 */
	public class EvaluationRecordListViewAdapter extends BaseAdapter {
		private LayoutInflater layoutInflater;
		private int resource = R.layout.list_item_daily_evalustion_record_have;

		@Override
		public int getCount() {

			return totalList.size();
		}

		@Override
		public Object getItem(int position) {

			return totalList.get(position);
		}

		@Override
		public long getItemId(int position) {

			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			layoutInflater = LayoutInflater.from(DailyEvaluationRecordHaveActivity.this);
			ViewHolder holder = null;

			if (convertView == null) {
				holder = new ViewHolder();

				convertView = layoutInflater.inflate(resource, null);
				holder.txtEvaluationTime = (TextView) convertView.findViewById(R.id.txtEvaluationTime);
				holder.listTotal = (ListView) convertView.findViewById(R.id.listDailyEvaluation);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			//生成日期数据
			holder.txtEvaluationTime.setText(totalList.get(position).get("date").toString());

			// This must be set before the inner adapter is created, because that adapter copies
			// the reference in its field initializer.
			dateList = (List<HashMap<String, Object>>) totalList.get(position).get("list");

			NameListViewAdapter nameListViewAdapter = new NameListViewAdapter();
			holder.listTotal.setAdapter(nameListViewAdapter);
			// Called after setAdapter, because the height is measured from the new adapter's
			// items.
			setListViewHeightBasedOnChildren(holder.listTotal);
			return convertView;
		}
	}

	public static class ViewHolder {
		TextView txtEvaluationTime;
		ListView listTotal;
		TextView txtEvaluation;
		RatingBar ratingbar;
	}
	public static class ViewHolder2 {

		TextView txtEvaluation;
		RatingBar ratingbar;
	}

	public class NameListViewAdapter extends BaseAdapter {
		private LayoutInflater layoutInflater;
		private int resource = R.layout.list_item_daily_evalustion_record;
		/**
		 * Holds the list that was current when this adapter was built, so later changes to the
		 * outer field do not affect it.
		 */
		private List<HashMap<String, Object>> dateList = DailyEvaluationRecordHaveActivity.this.dateList;

		@Override
		public int getCount() {

			return dateList.size();
		}

		@Override
		public Object getItem(int position) {

			return dateList.get(position);
		}

		@Override
		public long getItemId(int position) {

			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			layoutInflater = LayoutInflater.from(DailyEvaluationRecordHaveActivity.this);
			ViewHolder2 viewHolder = null;

			if (convertView == null) {
				viewHolder = new ViewHolder2();

				convertView = layoutInflater.inflate(resource, null);
				viewHolder.txtEvaluation = (TextView) convertView.findViewById(R.id.txtEvaluation);
				viewHolder.ratingbar = (RatingBar) convertView.findViewById(R.id.ratingbar);

				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder2) convertView.getTag();
			}
			viewHolder.txtEvaluation.setText(dateList.get(position).get("name").toString());
			// The level is parsed as a float, so a non-numeric value throws NumberFormatException.
			viewHolder.ratingbar.setRating(Float.parseFloat(dateList.get(position).get("level").toString()));

			// 只读显示，屏蔽触摸修改评分
			viewHolder.ratingbar.setOnTouchListener(new View.OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					
					// Consuming every touch keeps the rating from changing, while setRating above
					// still sets its value.
					return true;
				}
			});
			
			return convertView;
		}
	}
	/**
	 * Closes the screen without saving anything.
	 */
	public void onBackBtn(View v) {
		DailyEvaluationRecordHaveActivity.this.finish();
	}

	/**
	 * 刷新最新滚动
	 */
	@Override
	public void onRefresh() {
		// The rows are cleared even while a request is in flight, and in that case the call below
		// starts no new request.
		if (totalList.size() > 0) {
			totalList.clear();
		}

		refreshListViewInBackground();
	}

	@UiThread
	void refreshListViewInBackground() {
		if (!flag) {
			index = 0;
			// Page 0 is requested, but date keeps the maxDate from the first reply.
			getHttpResponse("0");
		}
	}

	@Override
	public void onLoadMore() {
		loadMoreInBackground();

	}

	@UiThread
	void loadMoreInBackground() {
		if (!flag) {
			index++;

			// The page number is sent as a string, matching the "index" key used for page "0".
			getHttpResponse(index + "");
		}
	}

	private void onLoad() {
		listViewEvaluation.stopRefresh();
		listViewEvaluation.stopLoadMore();
		// The label is set to the fixed text "刚刚" (just now) rather than to a timestamp.
		listViewEvaluation.setRefreshTime("刚刚");
	}

	/**
	 * list在scrollview中显示不完整的问题
	 * @param listView
	 */
	public void setListViewHeightBasedOnChildren(ListView listView) {
		// 获取ListView对应的Adapter
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter != null) {
			int totalHeight = 0;
			// Each item is inflated and measured with unspecified width and height, so the sum is
			// each item's natural height.
			for (int i = 0, len = listAdapter.getCount(); i < len; i++) { // listAdapter.getCount()返回数据项的数目
				View listItem = listAdapter.getView(i, null, listView);
				listItem.measure(0, 0); // 计算子项View 的宽高
				totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度

			}

			ViewGroup.LayoutParams params = listView.getLayoutParams();
			// Example: three items of 50 px with a 2 px divider give 150 + 2 × 2 = 154 px; with no
			// items the count minus one is −1, so the height becomes minus one divider.
			params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
			// listView.getDividerHeight()获取子项间分隔符占用的高度
			// params.height最后得到整个ListView完整显示需要的高度
			listView.setLayoutParams(params);
		}
	}
}
