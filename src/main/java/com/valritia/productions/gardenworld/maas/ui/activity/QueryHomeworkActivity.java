/*
 * Shows the homework of the current grade class in a paged list with pull-to-refresh and pull-up
 * loading. getHomeworks queries the Homework table on a background AsyncTask and posts the rows or
 * a tip to mHandler. The handler merges the rows into six parallel LinkedLists that
 * ListRefreshAdapter holds by reference, then notifies the adapter. Direction 0 replaces the list,
 * -1 prepends unseen rows and 1 appends them; mapHomeWork filters repeats by homework_id. Tapping
 * a row opens HomeWorkDetailActivity with that row's fields.
 */
package com.valritia.productions.gardenworld.maas.ui.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maas.BaseApplication;
import com.valritia.productions.gardenworld.maas.R;
import com.valritia.productions.gardenworld.maas.common.BindList;
import com.valritia.productions.gardenworld.maas.common.SqlConds;
import com.valritia.productions.gardenworld.maas.common.SqlQuery;
import com.valritia.productions.gardenworld.maas.common.SqlSorts;
import com.valritia.productions.gardenworld.maas.common.Webservice;
import com.valritia.productions.gardenworld.maas.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maas.ui.view.XListView;
import com.valritia.productions.gardenworld.maas.utils.CommonTools;
import com.valritia.productions.gardenworld.maas.utils.StringUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class QueryHomeworkActivity extends BaseActivity implements
		XListView.IXListViewListener {
	private TextView tvTitle;
	private XListView listView;
	private ListRefreshAdapter listAdapter;
	BaseApplication baseApplication;
	/**
	 * The six lists are parallel, so index i in each describes the same homework. The adapter
	 * keeps these exact list objects, so every change must touch all six or getItem will mix rows
	 * or go out of range.
	 */
	private LinkedList<String> l_titles = new LinkedList<String>();
	private LinkedList<String> l_empNames = new LinkedList<String>();
	private LinkedList<String> l_dateTimes = new LinkedList<String>();
	private LinkedList<String> l_contents = new LinkedList<String>();
	private LinkedList<String> l_imgs = new LinkedList<String>();
	private LinkedList<String> l_voice = new LinkedList<String>();
	/**
	 * Holds the homework_id values already loaded. Entries are only added, so an ID seen once is
	 * skipped by later refreshes and page loads.
	 */
	private Map<String, Boolean> mapHomeWork = new HashMap<String, Boolean>();// 用来存储唯一ID
	/**
	 * 1-based index of the last page requested. onLoadMore raises it before fetching, and
	 * onRefresh always asks for page 1 without changing it.
	 */
	private int startPage = 1;
	private int count = 20;
	/**
	 * Formats the refresh-time label set on each pull-up load.
	 */
	@SuppressLint("SimpleDateFormat")
	SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");

	public QueryHomeworkActivity() {
		super(R.layout.activity_query_homework);// 访问父类构造函数，传递activity视图资源
	}

	/**
	 * 初始化控件
	 */
	@Override
	protected void initViews() {
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		listView = (XListView) findViewById(R.id.list_homeworks);
		listAdapter = new ListRefreshAdapter(QueryHomeworkActivity.this,
				l_titles, l_dateTimes, l_contents, l_empNames, l_imgs, l_voice);
		tvTitle.setText("功课查询");
		tvTitle.getPaint().setFakeBoldText(true);
		listView.setAdapter(listAdapter);
		baseApplication = (BaseApplication) getApplication();
		// Without a session id nothing is fetched and the list stays empty. Otherwise page 1 loads
		// with direction 0, which replaces the list contents.
		if (StringUtils.isEmpty(BaseApplication.getSessionId()))
			CommonTools.showShortToast(this, "当前为未登录状态 请登陆后使用");
		else
			getHomeworks(startPage + "", count + "", 0, TIP_NULLRESULT);
	}

	/**
	 * 初始化事件
	 */
	@Override
	protected void initEvents() {
		listView.setXListViewListener(this);
		// 设置能够刷新
		listView.setPullLoadEnable(true);
		listView.setPullRefreshEnable(true);
		// The cast depends on the adapter's getItem returning a map with the six string keys read
		// below, each passed on as an intent extra.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterview, View view,
					int position, long id) {
				Map<String, String> map = (Map<String, String>) listView
						.getItemAtPosition(position);
				Intent intent = new Intent(QueryHomeworkActivity.this,
						HomeWorkDetailActivity.class);
				intent.putExtra("subject", map.get("subject").toString());
				intent.putExtra("datetime", map.get("datetime").toString());
				intent.putExtra("content", map.get("content").toString());
				intent.putExtra("empname", map.get("empname").toString());
				intent.putExtra("image", map.get("image").toString());
				intent.putExtra("voice", map.get("voice").toString());
				startActivityForResult(intent, 1);

			}
		});
	}

	/**
	 * 界面逻辑按钮事件。例如控件点击
	 * 
	 * @param v
	 */
	public void onBackBtn(View v) {
		this.finish();
	}

	/**
	 * XListView列表 需要使用的字段
	 */
	public class ListRefreshAdapter extends BaseAdapter {
		/**
		 * Row layout inflated for each new list item.
		 */
		private int resource = R.layout.list_item_homework;
		private List<String> subjects;
		private List<String> datetimes;
		private List<String> contens;
		private List<String> empnames;
		private List<String> images;
		private List<String> voices;
		private Context context;
		private LayoutInflater layoutInflater;

		/**
		 * The caller passes the lists in the order titles, dateTimes, contents, empNames, imgs,
		 * voices, so startTimes receives the date strings.
		 */
		public ListRefreshAdapter(Context context, List<String> subjects,
				List<String> startTimes, List<String> contents,
				List<String> empNames, List<String> imgs, List<String> voices) {
			super();
			this.subjects = subjects;
			this.datetimes = startTimes;
			this.contens = contents;
			this.empnames = empNames;
			this.images = imgs;
			this.context = context;
			this.voices = voices;
		}

		@Override
		public int getCount() {
			// The row count comes from subjects alone and assumes the other five lists have the
			// same length.
			return subjects.size();
		}

		@Override
		public Object getItem(int position) {
			// Builds a new map on each call, keyed with the names the item-click handler reads.
			Map<String, String> retmap = new HashMap<String, String>();
			retmap.put("subject", subjects.get(position));
			retmap.put("datetime", datetimes.get(position));
			retmap.put("content", contens.get(position));
			retmap.put("empname", empnames.get(position));
			retmap.put("image", images.get(position));
			retmap.put("voice", voices.get(position));
			return retmap;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A fresh holder is replaced by the tagged one when a row is recycled, so the child
			// views are looked up only once per inflated row.
			ViewHolder holder = new ViewHolder();
			layoutInflater = LayoutInflater.from(context);
			if (convertView == null) {
				convertView = layoutInflater.inflate(this.resource, null);
				holder.itemImageView = (ImageView) convertView
						.findViewById(R.id.list_img);
				holder.subjectView = (TextView) convertView
						.findViewById(R.id.item_subject);
				holder.timeView = (TextView) convertView
						.findViewById(R.id.item_sendtime);
				holder.senderView = (TextView) convertView
						.findViewById(R.id.item_sender);
				convertView.setTag(holder);
			} else
				holder = (ViewHolder) convertView.getTag();
			LinearLayout.LayoutParams imgPs = new LinearLayout.LayoutParams(
					mScreenWidth / 11, mScreenWidth / 10);
			// 填充数据

			holder.subjectView.setText(subjects.get(position));
			// Prefixes the publisher label to the employee name.
			holder.senderView.setText("发布人:" + empnames.get(position));
			holder.timeView.setText(datetimes.get(position));
			return convertView;
		}
	}

	public static class ViewHolder {
		ImageView itemImageView;
		TextView subjectView;
		TextView timeView;
		TextView senderView;
	}

	/**
	 * Tip strings shown as toasts when a fetch brings no usable rows.
	 */
	private final String TIP_NULLRESULT = "作业信息不存在";
	private final String TIP_ALREADY_NEWEST = "已经是最新数据";
	private final String TIP_ALREADY_LAST = "已经到达最底部";

	/**
	 * 获取班级作业信息
	 */
	private void getHomeworks(final String pageIndex, final String count,
			final Integer direction, final String tip) {
		showLoadingDialog();
		Map<String, Object> paraMap = new HashMap<String, Object>();
		// Reads the grade-class id on the UI thread before the task starts.
		paraMap.put("gcId", baseApplication.getGradeClass().getGcId());
		paraMap.put("pageIndex", pageIndex);
		paraMap.put("count", count);

		AsyncTask<Map<String, Object>, Integer, Boolean> task = new AsyncTask<Map<String, Object>, Integer, Boolean>() {
			// Written in doInBackground and read in onPostExecute. AsyncTask makes the background
			// write visible on the UI thread.
			BindList getlist;

			@Override
			protected Boolean doInBackground(Map<String, Object>... params) {
				try {
					// Any exception, such as a parse or network failure, returns false.
					// onPostExecute ignores that flag and checks getlist, which is then null and
					// leads to the tip message.
					if (params == null || params.length == 0)
						return false;
					Map<String, Object> tempMap = params[0];// 取传递的参数
					Integer pageIndex = Integer.parseInt(tempMap.get("pageIndex")
							.toString());
					Integer count = Integer
							.parseInt(tempMap.get("count").toString());
					SqlQuery sqlquery = new SqlQuery();
					sqlquery.setTable("Homework");
					// For example, page 3 with count 20 asks for the third block of 20 rows.
					sqlquery.setPager(pageIndex, count);
					SqlConds sqlConds = new SqlConds();
					sqlConds.add("gc_id", tempMap.get("gcId").toString());

					sqlquery.addCond(sqlConds);
					SqlSorts sqlsort = new SqlSorts();
					// Sorts newest first by homework_date, which is why refresh results are
					// inserted at the head.
					sqlsort.addDesc("homework_date");
					sqlquery.addOrder(sqlsort);
					getlist = Webservice.RetrieveQueryData(sqlquery).PAGE_CONTENT;
				} catch (Exception e) {
					return false;
				}
				return true;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				Map<String, Object> retData = new HashMap<String, Object>();
				// A non-empty list goes to the handler as arg1 1 with its direction. A null or
				// empty list goes as arg1 2 with the tip text.
				if (getlist != null && getlist.size() > 0) {
					retData.put("direction", direction);
					retData.put("dataContent", getlist);
					Message msg = new Message();
					msg.obj = retData;
					msg.arg1 = 1;
					mHandler.sendMessage(msg);
				} else {
					Message msg = new Message();
					msg.arg1 = 2;
					msg.obj = tip;
					mHandler.sendMessage(msg);
				}
			}

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}
		};

		// Hands the task and its single parameter map to the base activity to run.
		putAsyncTask(task, paraMap);
	}

	/**
	 * 列表辅助方法
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// arg1 1 carries data to merge, and arg1 2 carries only a message to toast.
			switch (msg.arg1) {
			case 1:
				dismissLoadingDialog();
				Map<String, Object> getData = (Map<String, Object>) msg.obj;
				// The BindList page content is treated as a list of row maps.
				List<Map<String, Object>> dataObj = (List<Map<String, Object>>) getData
						.get("dataContent");
				LinkedList<String> titles = new LinkedList<String>();
				LinkedList<String> dateTimes = new LinkedList<String>();
				LinkedList<String> contents = new LinkedList<String>();
				LinkedList<String> empNames = new LinkedList<String>();
				LinkedList<String> imgs = new LinkedList<String>();
				LinkedList<String> voices = new LinkedList<String>();
				Integer direction = Integer
						.parseInt(getData.get("direction").toString());
				switch (direction) {
				case -1:
					// Becomes true once at least one row has an unseen id.
					boolean isNewest = false;
					for (Map<String, Object> tempMap : dataObj) {
						String OID = CommonTools.getStringByMap(tempMap,
								"homework_id");
						if (!mapHomeWork.containsKey(OID)) {
							mapHomeWork.put(OID, true);
							titles.add(CommonTools.getStringByMap(tempMap,
									"homework_subject"));
							dateTimes.add(CommonTools.getStringByMap(tempMap,
									"homework_date"));
							contents.add(CommonTools.getStringByMap(tempMap,
									"homework_content"));
							empNames.add(CommonTools.getStringByMap(tempMap,
									"emp_name"));
							imgs.add(CommonTools.getStringByMap(tempMap,
									"homework_image"));
							voices.add(CommonTools.getStringByMap(tempMap,
									"homework_voices"));
							isNewest = true;
						}
					}
					// addAll at index 0 keeps the batch order at the top. Existing [C,D] plus new
					// [A,B] gives [A,B,C,D].
					if (isNewest) {
						l_imgs.addAll(0, imgs);
						l_titles.addAll(0, titles);
						l_dateTimes.addAll(0, dateTimes);
						l_empNames.addAll(0, empNames);
						l_contents.addAll(0, contents);
						l_voice.addAll(0, voices);
					} else {
						// When no new rows arrive, a type-2 message is posted so the tip is
						// toasted. This case still continues to the notify and stop calls below.
						Message msg01 = new Message();
						msg01.arg1 = 2;
						msg01.obj = TIP_ALREADY_NEWEST;
						mHandler.sendMessage(msg01);
					}
					break;
				case 0:

					// The first load records every id without checking it, then replaces all six
					// lists.
					for (Map<String, Object> tempMap : dataObj) {
						String OID = CommonTools.getStringByMap(tempMap,
								"homework_id");
						mapHomeWork.put(OID, true);
						titles.add(CommonTools.getStringByMap(tempMap,
								"homework_subject"));
						dateTimes.add(CommonTools.getStringByMap(tempMap,
								"homework_date"));
						contents.add(CommonTools.getStringByMap(tempMap,
								"homework_content"));
						empNames.add(CommonTools.getStringByMap(tempMap,
								"emp_name"));
						imgs.add(CommonTools.getStringByMap(tempMap,
								"homework_image"));
						voices.add(CommonTools.getStringByMap(tempMap,
								"homework_voices"));
					}
					// Clears and refills the lists instead of reassigning them, because the
					// adapter keeps these same objects.
					l_titles.clear();
					l_imgs.clear();
					l_dateTimes.clear();
					l_empNames.clear();
					l_contents.clear();
					l_voice.clear();
					l_imgs.addAll(imgs);
					l_voice.addAll(voices);
					l_titles.addAll(titles);
					l_dateTimes.addAll(dateTimes);
					l_empNames.addAll(empNames);
					l_contents.addAll(contents);
					break;
				case 1:
					// Load-more appends unseen rows straight onto the shared lists, after the rows
					// already shown.
					for (Map<String, Object> tempMap : dataObj) {
						String OID = CommonTools.getStringByMap(tempMap,
								"homework_id");
						if (!mapHomeWork.containsKey(OID)) {
							mapHomeWork.put(OID, true);
							l_titles.add(CommonTools.getStringByMap(tempMap,
									"homework_subject"));
							l_dateTimes.add(CommonTools.getStringByMap(tempMap,
									"homework_date"));
							l_contents.add(CommonTools.getStringByMap(tempMap,
									"homework_content"));
							l_empNames.add(CommonTools.getStringByMap(tempMap,
									"emp_name"));
							l_imgs.add(CommonTools.getStringByMap(tempMap,
									"homework_image"));
							l_voice.add(CommonTools.getStringByMap(tempMap,
									"homework_voices"));
						}
					}
					break;
				}
				// Runs after every merge mode, then ends both the pull-up and pull-down
				// indicators.
				listAdapter.notifyDataSetChanged();
				listView.stopLoadMore();
				listView.stopRefresh();
				break;
			// Closes the loading dialog, shows the tip and stops both indicators. No list data
			// changes.
			case 2:
				dismissLoadingDialog();
				CommonTools.showShortToast(QueryHomeworkActivity.this,
						msg.obj.toString());
				listView.stopLoadMore();
				listView.stopRefresh();
				break;
			}
		}
	};

	/**
	 * 下拉刷新
	 */
	@Override
	public void onRefresh() {
		// Labels the refresh as having just happened.
		listView.setRefreshTime("刚刚");
		// Refresh always fetches page 1 with direction -1, so only rows with unseen ids are added
		// at the top.
		getHomeworks("1", count + "", -1, TIP_ALREADY_NEWEST);
	}

	/**
	 * 上拉加载更多
	 */
	@Override
	public void onLoadMore() {
		listView.setRefreshTime(timeFormat.format(new Date(System
				.currentTimeMillis())));
		// Raised before the request. After the first load, the first pull-up asks for page 2 and
		// the next for page 3, even if a page comes back empty.
		startPage = startPage + 1;
		getHomeworks(startPage + "", count + "", 1, TIP_ALREADY_LAST);
	}
}
