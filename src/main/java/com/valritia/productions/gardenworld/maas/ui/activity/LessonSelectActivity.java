/*
 * Lets the user pick courses from a fetched list and saves each picked course as a new course-plan
 * record for one date. initViews reads the date, tag and maxorderno extras, starts getLesson to
 * load the "Course" list into the adapter in the background, and makes row taps toggle a "flag"
 * value of "1" or "0" on each JSON row. The OK button turns the flagged rows into new BindItems
 * with rising order numbers and hands them to saveLesson. saveLesson stores them as
 * "DocCourseplan" and closes with RESULT_OK on success. addReminder separately posts a
 * course-reminder request carrying the session, ouid and class id.
 */
package com.valritia.productions.gardenworld.maas.ui.activity;

import android.os.AsyncTask;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.valritia.productions.gardenworld.maas.BaseApplication;
import com.valritia.productions.gardenworld.maas.R;
import com.valritia.productions.gardenworld.maas.common.BindItem;
import com.valritia.productions.gardenworld.maas.common.BindList;
import com.valritia.productions.gardenworld.maas.common.GenericResponseHandler;
import com.valritia.productions.gardenworld.maas.common.HttpClientUtil;
import com.valritia.productions.gardenworld.maas.common.LoadDatahandler;
import com.valritia.productions.gardenworld.maas.common.StatusType;
import com.valritia.productions.gardenworld.maas.common.Webservice;
import com.valritia.productions.gardenworld.maas.common.io.PssGenericResponse;
import com.valritia.productions.gardenworld.maas.config.PssUrlConstants;
import com.valritia.productions.gardenworld.maas.ui.adapter.LessonSelectAdapter;
import com.valritia.productions.gardenworld.maas.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maas.utils.CommonTools;
import com.loopj.android.http.RequestParams;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Map;
import java.util.UUID;

/**
 * 选择课程
 */
public class LessonSelectActivity extends BaseActivity {
	private TextView tvTitle;
	private Button btnOk;
	private ListView lsMain;
	private LessonSelectAdapter adapter;
	/**
	 * All three come from intent extras; tag and maxorderno must parse as integers, or building
	 * items in the OK handler throws NumberFormatException.
	 */
	private String dateStr, tag, maxorderno;
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

	public LessonSelectActivity() {
		super(R.layout.activity_lessonselect);
	}

	@Override
	protected void initViews() {
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		btnOk = (Button) findViewById(R.id.btnOk);
		lsMain = (ListView) findViewById(R.id.lsMain);
		tvTitle.setText("选择课程");
		adapter = new LessonSelectAdapter(this);
		lsMain.setAdapter(adapter);
		dateStr = getIntent().getStringExtra("date");
		tag = getIntent().getStringExtra("tag");
		maxorderno = getIntent().getStringExtra("maxorderno");
		// The load is asynchronous, so the list stays empty until the task's onPostExecute
		// notifies the adapter.
		getLesson();
		lsMain.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Selection lives in the adapter's own JSON rows: a row whose flag is "1" becomes
				// "0", and a row with no flag or any other value becomes "1".
				if (adapter.getDatas().getJSONObject(position).containsKey("flag")
						&& adapter.getDatas().getJSONObject(position).getString("flag").equals("1"))
					adapter.getDatas().getJSONObject(position).put("flag", "0");
				else
					adapter.getDatas().getJSONObject(position).put("flag", "1");
				adapter.notifyDataSetChanged();
			}
		});
		btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (adapter.getDatas() == null || adapter.getDatas().size() == 0) {
					CommonTools.showShortToast(LessonSelectActivity.this, "没有课程");
					return;
				}
				BindList returnDatas = new BindList();
				// Order numbers continue after maxorderno in list order, e.g. maxorderno "5" with
				// two flagged rows gives 6 and 7.
				int orderno = 1;
				for (int i = 0; i < adapter.getDatas().size(); i++) {
					if (adapter.getDatas().getJSONObject(i).containsKey("flag")
							&& adapter.getDatas().getJSONObject(i).getString("flag").equals("1")) {
						BindItem bitem = new BindItem();
						// Each item gets a fresh random id and is marked StatusType.New below, so
						// the save inserts new records.
						bitem.put("id", UUID.randomUUID().toString());
						bitem.put("gc_id", baseApplication.getGradeClass().getGcId());
						bitem.put("emp_id", baseApplication.getUserId_2());
						try {
							// If dateStr does not parse, the exception is swallowed and the item
							// has no date key.
							bitem.put("date", dateFormat.parse(dateStr));
						} catch (ParseException e) {
						}
						bitem.put("name", adapter.getDatas().getJSONObject(i).getString("course_name"));
						bitem.put("img", adapter.getDatas().getJSONObject(i).getString("img"));
						bitem.put("tag", Integer.parseInt(tag));
						bitem.put("note", "");
						bitem.put("flag", "0");
						bitem.put("orderno", Integer.parseInt(maxorderno) + orderno);
						orderno++;
						bitem.setStatus(StatusType.New);
						returnDatas.add(bitem);
					}
				}
				// With rows present but none flagged, nothing is saved and no message is shown.
				if (returnDatas.size() > 0)
					saveLesson(returnDatas);
			}
		});
	}

	@Override
	protected void initEvents() {
	}

	/**
	 * 获取课程列表
	 */
	public void getLesson() {
		// The result flag is not read in onPostExecute, so a failed fetch just leaves the
		// adapter's previous data in place.
		putAsyncTask(new AsyncTask<Map<String, Object>, Integer, Boolean>() {
			@Override
			protected Boolean doInBackground(Map<String, Object>... params) {
				try {
					// The BindList is turned into a string and reparsed as a fastjson JSONArray so
					// rows can be read and edited as JSONObjects.
					adapter.setDatas(JSONArray.parseArray(
							Webservice.RetrieveBindList("Course").toString()));
				} catch (Exception e) {
					return false;
				}
				return true;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				adapter.notifyDataSetChanged();
			}

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}
		}, null);
	}

	/**
	 * 保存课程计划
	 */
	public void saveLesson(final BindList saveData) {
		// The dialog shown here is dismissed in onPostExecute on both success and failure.
		showLoadingDialog();
		putAsyncTask(new AsyncTask<Map<String, Object>, Integer, Boolean>() {
			@Override
			protected Boolean doInBackground(Map<String, Object>... params) {
				try {
					Webservice.SaveData("DocCourseplan", saveData);
				} catch (Exception e) {
					return false;
				}
				return true;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				dismissLoadingDialog();
				// RESULT_OK tells the calling screen that plans were added before this screen
				// closes.
				if (result) {
					setResult(RESULT_OK);
					finish();
					CommonTools.showShortToast(LessonSelectActivity.this, "添加成功");
				} else
					CommonTools.showShortToast(LessonSelectActivity.this, "添加失败！");
			}

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}
		}, null);
	}

	/** 添加提醒消息 **/
	public void addReminder() {
		// Both callbacks are empty, so the reminder response and any error are ignored.
		LoadDatahandler handler = new LoadDatahandler() {

			@Override
			public void onSuccess(PssGenericResponse data) {

			}

			@Override
			public void onFailure(String error, String error_description) {
			}
		};
		// 设置请求参数
		RequestParams params = new RequestParams();
		// Session id and ouid come from static BaseApplication getters, while gc_id comes from the
		// current grade class of the application instance.
		params.add("s_id", BaseApplication.getSessionId());
		params.add("ouid", BaseApplication.getOuId());
		params.add("gc_id", baseApplication.getGradeClass().getGcId());
		GenericResponseHandler responseHandler = new GenericResponseHandler(
				LessonSelectActivity.this, handler, false);
		// 执行请求
		HttpClientUtil.asyncPost(PssUrlConstants.ADD_COURSE_REMINDER, params,
				responseHandler);
	}

	public void onBackBtn(View v) {
		finish();
	}
}
