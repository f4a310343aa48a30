/*
 * Shows a list of evaluation item names, each with a rating bar, and saves the user's ratings for
 * one or more children. On start, getHttpResponse fetches the item names from the "DocEvaluate"
 * bind list into childEvaluationRecordList, and the adapter draws one rated row per name. Each
 * rating change is stored in evaluationListData under that row's name. Pressing save sends the
 * child ids, the rating map and the employee id through request "1105". When the reply code is 1,
 * the child id list goes back to the caller with RESULT_OK. The intent extra isEditChild chooses
 * between editing several chosen children and viewing a single child with the save button hidden.
 */
package com.valritia.productions.gardenworld.maas.ui.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maas.BaseApplication;
import com.valritia.productions.gardenworld.maas.R;
import com.valritia.productions.gardenworld.maas.common.BindList;
import com.valritia.productions.gardenworld.maas.common.Webservice;
import com.valritia.productions.gardenworld.maas.common.io.WebserviceResponse;
import com.valritia.productions.gardenworld.maas.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maas.utils.CommonTools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DailyEvaluationRecordChildActivity extends BaseActivity {
	private TextView tvTitle;
	private Button btnOk;
	private ListView listViewEvaluation;
	private EvaluationRecordListViewAdapter evaluationRecordListViewAdapter;
	/**
	 * Item names in server order; a row's position indexes this list, and the name at that
	 * position is also the row's key in evaluationListData.
	 */
	private List<String> childEvaluationRecordList = new ArrayList<String>();// 评价标题集合
	private String childId = ""; // 宝贝id
	private ArrayList<String> childIdList = new ArrayList<String>();//id集合 //子女id集合
	/**
	 * Holds an entry only for items whose rating changed, so an empty map means nothing was rated
	 * yet; ratings are whole stars.
	 */
	private HashMap<String, Integer> evaluationListData = new HashMap<String, Integer>();// 存放评价项目的评分
	public DailyEvaluationRecordChildActivity() {
		super(R.layout.activity_dailyevaluation_childrecord);
	}
	// 初始化View
	@Override
	protected void initViews() {

		tvTitle = (TextView) findViewById(R.id.tvTitle);
		btnOk = (Button) findViewById(R.id.btnOk);
		
		tvTitle.setText("一天评价");
		btnOk.setText("保存");

		btnOk.setOnClickListener(new clickListener());

		listViewEvaluation = (ListView) findViewById(R.id.listViewEvaluation);
		evaluationRecordListViewAdapter = new EvaluationRecordListViewAdapter();

		listViewEvaluation.setAdapter(evaluationRecordListViewAdapter);

		// The load only fills the name list, so it does not depend on childIdList being read from
		// the intent below.
		getHttpResponse();
		Intent intent = this.getIntent();
		//获取从列表传过来的加载   isEditChild为false表示此页面不编辑
		if (intent.getBooleanExtra("isEditChild", true)) {
			btnOk.setVisibility(View.VISIBLE);
			//获取选中的多个子女数据                               
			childIdList = intent.getStringArrayListExtra("childIdChooseList");
		}else{
			btnOk.setVisibility(View.INVISIBLE);
			// In view mode the single child id is put into childIdList, so the result intent has
			// the same shape in both modes.
			childId = intent.getStringExtra("childid");
			childIdList.add(childId);
		}
		
	}

	// 初始化Events
	@Override
	protected void initEvents() {

	}

	/**
	 * One row per item name; the row's rating comes from evaluationListData and changes go back
	 * into it.
	 */
	public class EvaluationRecordListViewAdapter extends BaseAdapter {
		private LayoutInflater layoutInflater;
		private int resource = R.layout.list_item_daily_evalustion_record;

		@Override
		public int getCount() {

			return childEvaluationRecordList.size();
		}

		@Override
		public Object getItem(int position) {

			return childEvaluationRecordList.get(position);
		}

		@Override
		public long getItemId(int position) {

			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			layoutInflater = LayoutInflater.from(DailyEvaluationRecordChildActivity.this);
			ViewHolder holder = null;

			if (convertView == null) {
				holder = new ViewHolder();

				convertView = layoutInflater.inflate(resource, null);
				holder.txtEvaluation = (TextView) convertView.findViewById(R.id.txtEvaluation);
				holder.ratingbar = (RatingBar) convertView.findViewById(R.id.ratingbar);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.txtEvaluation.setText(childEvaluationRecordList.get(position));
			// The old listener is removed before setRating, so restoring the value on a recycled
			// row does not fire the previous row's listener and write a rating under the wrong
			// name.
			holder.ratingbar.setOnRatingBarChangeListener(null);
			Integer storedRating = evaluationListData.get(childEvaluationRecordList.get(position));
			// An item the user has not rated shows 0 stars; a stored 4 shows 4.
			holder.ratingbar.setRating(storedRating == null ? 0 : storedRating);
			holder.ratingbar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
				@Override
				public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {

					// The float rating is cut to an int, so 3.5 is stored as 3; two rows with the
					// same name share one entry.
					evaluationListData.put(childEvaluationRecordList.get(position).toString(), (int) rating);
				}
			});

			return convertView;
		}
	}
	public static class ViewHolder {
		TextView txtEvaluation;
		RatingBar ratingbar;
	}

	public void onBackBtn(View v) {
		DailyEvaluationRecordChildActivity.this.finish();
	}

	/**
	 * 根据控件的ID添加监听
	 */
	private class clickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btnOk:
				
				// An empty map shows a toast and sends nothing.
				if (evaluationListData.size() > 0) {
					saveEvaluationData();
				}else{
					CommonTools.showShortToast(DailyEvaluationRecordChildActivity.this, "请先评价再保存");
				}
				break;

			default:
				break;
			}
		}

	}
	// 保存评价数据
	private void saveEvaluationData(){
		Map<String, Object> map = new HashMap<String, Object>();
		// The list and map are passed as values; turning them into the request body is up to
		// Webservice.request.
		map.put("child_id", childIdList);
		map.put("contents", evaluationListData);
		map.put("emp_id", BaseApplication.getInstance().getUserId_2());
				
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
					result = Webservice.request("1105", map);
					// A reply that is not an Integer throws here; the catch turns it into a failed
					// save.
					int code = (Integer) result.getConcreteDataObject();
					
					// Only code 1 counts as success; any other code returns false.
					if (code == 1) {
						return true;
					}

				} catch (Exception e) {
					return false;
				}

				return false;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				dismissLoadingDialog();				
				if (result) {
					CommonTools.showShortToast(DailyEvaluationRecordChildActivity.this, "保存成功");
					// On success the caller gets the saved child ids in "childIdList", and this
					// screen closes.
					Intent intent = new Intent();
					// 把返回数据存入Intent
					intent.putStringArrayListExtra("childIdList", childIdList);
					// 设置返回数据
					DailyEvaluationRecordChildActivity.this.setResult(RESULT_OK, intent);
					finish();
				} else {
					// On failure the screen stays open, so the ratings remain for another try.
					CommonTools.showShortToast(DailyEvaluationRecordChildActivity.this, "保存失败");
				}
			}
		};
		putAsyncTask(task, map);
	}
	
	public void getHttpResponse() {

		AsyncTask<Map<String, Object>, Integer, Boolean> task = new AsyncTask<Map<String, Object>, Integer, Boolean>() {
			// Written in doInBackground and read in onPostExecute.
			BindList getlist;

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
				try {
					getlist = Webservice.RetrieveBindList("DocEvaluate");
				} catch (Exception e) {
					return false;
				}
				return true;
			}

			@Override
			protected void onPostExecute(Boolean result) {
					dismissLoadingDialog();
				// Success is judged by what getlist holds, not by the task's result; if it is null
				// or empty, the user gets a toast. Each entry's "name" value is appended, so the
				// adapter shows one row per entry.
				if (getlist != null && getlist.size() > 0) {
					for (int i = 0; i < getlist.size(); i++) {
						childEvaluationRecordList.add(getlist.get(i).get("name").toString());
					}
					evaluationRecordListViewAdapter.notifyDataSetChanged();
				} else {
					CommonTools.showShortToast(DailyEvaluationRecordChildActivity.this, "未取到评价标题");
				}

			}
		};
		putAsyncTask(task,null);

	}
}
