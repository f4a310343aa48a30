/*
 * Lets the user pick notification recipients (teachers, children or leaders, chosen by the "flag"
 * intent extra) and passes the chosen ids to SendNotificationActivity. initActivity binds the
 * views, creates the row and selection lists and reads the flag, and initViews uses that flag to
 * start one of three loaders. Children come from an asynchronous HTTP post as a JSON string, while
 * teachers and leaders come from a background webservice query as a BindList. Every loader reports
 * to mHandler, which turns the rows into maps with common keys and installs a new
 * ListChildsAdapter. Row clicks and the select-all and cancel handlers keep the selected-id list
 * and each row's cbFlag in step.
 */
package com.valritia.productions.gardenworld.maas.ui.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.valritia.productions.gardenworld.maas.BaseApplication;
import com.valritia.productions.gardenworld.maas.R;
import com.valritia.productions.gardenworld.maas.common.BindList;
import com.valritia.productions.gardenworld.maas.common.GenericResponseHandler;
import com.valritia.productions.gardenworld.maas.common.HttpClientUtil;
import com.valritia.productions.gardenworld.maas.common.LoadDatahandler;
import com.valritia.productions.gardenworld.maas.common.SqlConds;
import com.valritia.productions.gardenworld.maas.common.Webservice;
import com.valritia.productions.gardenworld.maas.common.io.PssGenericResponse;
import com.valritia.productions.gardenworld.maas.config.PssUrlConstants;
import com.valritia.productions.gardenworld.maas.ui.adapter.ListChildsAdapter;
import com.valritia.productions.gardenworld.maas.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maas.utils.CommonTools;
import com.valritia.productions.gardenworld.maas.utils.NetworkUtils;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SelecteNotificePersonActivity extends BaseActivity {

	private Button btnOk;
	private TextView tvTitle;
	private ListView listChilds;

	/**
	 * Recipient kind taken from the intent. The shown code handles "teacher", "child" and
	 * "leader", and it is also forwarded to the next screen.
	 */
	private String flag;
	/**
	 * Ids of the checked rows in the order they were checked. They are sent as "child_ids" even
	 * when the rows are teachers or leaders.
	 */
	private ArrayList<String> lsChilds;

	public SelecteNotificePersonActivity() {
		super(R.layout.activity_selectenotificeperson);

	}

	@Override
	protected void initActivity() {
		super.initActivity();

		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText("发送通知");
		tvTitle.getPaint().setFakeBoldText(true);

		btnOk = (Button) findViewById(R.id.btnOk);
		btnOk.setVisibility(View.VISIBLE);
		btnOk.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Moves on only when at least one id is selected. Otherwise it shows a prompt that
				// matches the recipient kind.
				if (lsChilds != null && lsChilds.size() != 0) {
					Intent intent = new Intent(SelecteNotificePersonActivity.this, SendNotificationActivity.class);
					intent.putStringArrayListExtra("child_ids", lsChilds);
					intent.putExtra("flag", flag);
					startActivity(intent);
				} else if (flag.equals("teacher")) {
					CommonTools.showShortToast(SelecteNotificePersonActivity.this, "请选择老师");
				} else if (flag.equals("child")) {
					CommonTools.showShortToast(SelecteNotificePersonActivity.this, "请选择孩子");
				} else if (flag.equals("leader")) {
					CommonTools.showShortToast(SelecteNotificePersonActivity.this, "请选择园长");
				}

			}
		});

		listChilds = (ListView) findViewById(R.id.lsChilds);

		// Both lists are created before any load starts, because the handler appends to datas and
		// the click listener edits lsChilds.
		datas = new ArrayList<HashMap<String, Object>>();
		lsChilds = new ArrayList<String>();

		flag = getIntent().getStringExtra("flag");
	}

	@Override
	protected void initViews() {

		// initViews reads flag, so it relies on initActivity having already set it. A flag outside
		// the three handled values loads nothing.
		if (flag.equals("teacher")) {
			getHttpResponse2();
		} else if (flag.equals("child")) {
			getHttpResponse();
		} else if (flag.equals("leader")) {
			getHttpResponse3();
		}

	}

	@Override
	protected void initEvents() {

	}

	public void onBackBtn(View v) {
		finish();
	}

	public void getHttpResponse() {

		if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {

			RequestParams params = new RequestParams();
			// The child query is scoped by the session id and the current grade-class id.
			params.add("s_id", BaseApplication.getSessionId());
			params.add("gc_id", baseApplication.getGradeClass().getGcId());
			GenericResponseHandler responseHandler = new GenericResponseHandler(this, new LoadDatahandler() {

				@Override
				public void onSuccess(PssGenericResponse data) {
					Message msg = new Message();
					msg.obj = data.getDataContent();
					// arg1 2 tells mHandler that obj is a JSON string of child rows rather than a
					// BindList.
					msg.arg1 = 2;
					mHandler.sendMessage(msg);
				}

				@Override
				public void onFailure(String error, String message) {

					CommonTools.showShortToast(SelecteNotificePersonActivity.this, message);
				}
			}, true);
			HttpClientUtil.asyncPost(PssUrlConstants.QUERYBYGCID, params, responseHandler);

		} else {

			CommonTools.showShortToast(this, "未打开网络链接");

		}

	}

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			if (msg.arg1 == 1) {
				dismissLoadingDialog();
				if (msg.obj == null) {
					CommonTools.showShortToast(SelecteNotificePersonActivity.this, "没有找到老师");
				} else {
					BindList bindList = (BindList) msg.obj;

					for (int i = 0; i < bindList.size(); i++) {
						HashMap<String, Object> map = new HashMap<String, Object>();
						map.put("id", bindList.get(i).get("emp_id"));
						map.put("name", bindList.get(i).get("emp_name"));
						map.put("sex", bindList.get(i).get("emp_sex"));
						map.put("url", bindList.get(i).get("emp_img"));
						// Employees have no family id, so their own id fills the family key.
						map.put("family", bindList.get(i).get("emp_id"));
						// Every row starts unchecked, and its checked state is kept as the string
						// "true" or "false".
						map.put("cbFlag", "false");
						datas.add(map);
					}

					adpater = new ListChildsAdapter(SelecteNotificePersonActivity.this, onItemClickClass, SelecteNotificePersonActivity.this);
					adpater.initData(datas);
					listChilds.setAdapter(adpater);
				}

			}
			if (msg.arg1 == 2) {
				// The child path never shows the loading dialog, so this branch does not dismiss
				// one.
				List<Map<String, String>> lsDatas = (List<Map<String, String>>) JSON.parse((String) msg.obj);

				for (int i = 0; i < lsDatas.size(); i++) {
					HashMap<String, Object> map = new HashMap<String, Object>();
					map.put("id", lsDatas.get(i).get("child_id"));
					map.put("name", lsDatas.get(i).get("child_name"));
					map.put("sex", lsDatas.get(i).get("child_sex"));
					map.put("url", lsDatas.get(i).get("child_img"));
					map.put("family", lsDatas.get(i).get("family_id"));
					map.put("cbFlag", "false");
					datas.add(map);
				}

				adpater = new ListChildsAdapter(SelecteNotificePersonActivity.this, onItemClickClass, SelecteNotificePersonActivity.this);
				adpater.initData(datas);
				listChilds.setAdapter(adpater);
			}

			// Sent only by the employee loaders when their query throws, which is why the text
			// refers to teachers.
			if (msg.arg1 == 0) {
				dismissLoadingDialog();
				CommonTools.showShortToast(SelecteNotificePersonActivity.this, "获取老师失败，请重新获取");
			}
		}
	};

	/** 教师模块 **/

	public void getHttpResponse2() {

		if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
			// The dialog is dismissed by mHandler on arg1 1 or 0.
			showLoadingDialog();
			putAsyncTask(new AsyncTask<Map<String, Object>, Integer, Boolean>() {

				@Override
				protected void onPreExecute() {
					super.onPreExecute();
				}

				@Override
				protected Boolean doInBackground(Map<String, Object>... params) {

					BindList bindList;
					try {

						SqlConds sqlConds = new SqlConds();
						// Keeps employees whose state is neither 2 nor 3 and whose dept_id passes
						// the "null" test. It leaves out post 200501, the post the leader query
						// selects, and leaves out the current user.
						sqlConds.add("state", "!=", "2");
						sqlConds.add("state", "!=", "3");
						sqlConds.add("dept_id", "!=", "null");
						sqlConds.add("emp_post", "!=", "200501");
						sqlConds.add("id", "!=", baseApplication.getUserId_2());
						bindList = Webservice.RetrieveBindList("Employee", sqlConds);

					} catch (Exception e) {
						// False makes onPostExecute send arg1 0, so the failure is reported on the
						// main thread.
						return false;
					}

					Message msg = new Message();
					msg.obj = bindList;
					msg.arg1 = 1;
					// The result is posted from the background thread, and mHandler applies it on
					// the thread that created it.
					mHandler.sendMessage(msg);
					return true;
				}

				@Override
				protected void onPostExecute(Boolean result) {

					if (!result) {
						Message msg = new Message();
						msg.arg1 = 0;
						mHandler.sendMessage(msg);
					}
				}

			}, null);
		} else {
			dismissLoadingDialog();
			CommonTools.showShortToast(this, "未打开网络链接");
		}

	}

	// 获取园长信息
	public void getHttpResponse3() {

		if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
			showLoadingDialog();
			putAsyncTask(new AsyncTask<Map<String, Object>, Integer, Boolean>() {

				@Override
				protected void onPreExecute() {
					super.onPreExecute();
				}

				@Override
				protected Boolean doInBackground(Map<String, Object>... params) {

					BindList bindList;
					try {

						SqlConds sqlConds = new SqlConds();
						// Selects only employees with post 200501, leaving out the current user.
						sqlConds.add("emp_post", "=", "200501");
						sqlConds.add("id", "!=", baseApplication.getUserId_2());
						bindList = Webservice.RetrieveBindList("Employee", sqlConds);

					} catch (Exception e) {
						return false;
					}

					Message msg = new Message();
					msg.obj = bindList;
					msg.arg1 = 1;
					mHandler.sendMessage(msg);
					return true;
				}

				@Override
				protected void onPostExecute(Boolean result) {

					if (!result) {
						Message msg = new Message();
						msg.arg1 = 0;
						mHandler.sendMessage(msg);
					}
				}

			}, null);
		} else {
			dismissLoadingDialog();
			CommonTools.showShortToast(this, "未打开网络链接");
		}

	}

	/** 列表子项 **/

	private ListChildsAdapter adpater;

	private ArrayList<HashMap<String, Object>> datas;

	/**
	 * Toggles the checkbox by hand and mirrors the change in both lsChilds and the row's cbFlag.
	 * On uncheck, remove drops the first matching id.
	 */
	ListChildsAdapter.OnItemClickClass onItemClickClass = new ListChildsAdapter.OnItemClickClass() {

		@Override
		public void OnItemClick(View v, int Position, CheckBox checkBox) {

			String childId = (String) datas.get(Position).get("id");

			if (checkBox.isChecked()) {

				checkBox.setChecked(false);
				lsChilds.remove(childId);
				adpater.getDatas().get(Position).put("cbFlag", "false");

			} else {

				checkBox.setChecked(true);
				lsChilds.add(childId);
				adpater.getDatas().get(Position).put("cbFlag", "true");

			}

		}
	};

	/** 全选 **/

	private boolean isAllSelected = false;

	/**
	 * Clears the selection only after a select-all. Single-row clicks do not change isAllSelected.
	 */
	public void onCancel(View v) {
		if (isAllSelected) {
			allSelectDatas("false");
			isAllSelected = false;
		}
	}

	/**
	 * Runs only when select-all is not already active, and sets it active afterwards.
	 */
	public void onSelectAll(View v) {
		if (!isAllSelected) {
			allSelectDatas("true");
			isAllSelected = true;
		}
	}

	/**
	 * The parameter hides the field flag and is "true" or "false". lsChilds is cleared first, so
	 * with three rows a, b and c, "true" leaves exactly [a, b, c] and "false" leaves it empty.
	 */
	public void allSelectDatas(String flag) {
		if (adpater == null || adpater.getDatas() == null || adpater.getDatas().size() == 0) {
			CommonTools.showShortToast(this, "没有可全选的数据");
			return;
		}

		ArrayList<HashMap<String, Object>> newData02 = adpater.getDatas();
		lsChilds.clear();
		for (int j = 0; j < newData02.size(); j++) {
			newData02.get(j).put("cbFlag", flag);
			if (!flag.equals("false")) {
				lsChilds.add((String) newData02.get(j).get("id"));
			}
		}
		// Tells the list to redraw its rows from the updated maps.
		adpater.notifyDataSetChanged();
	}

}
