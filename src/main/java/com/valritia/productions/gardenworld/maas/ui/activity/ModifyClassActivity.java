/*
 * Lets the user move one child to a different class. initEvents reads the "child" extra, sets up
 * the list adapter and calls getTurnClassManagerMent, which fetches "GradeClass" rows on a plain
 * thread. Worker threads report back through the handler by message code: 1 for the loaded list, 2
 * for a saved change and 3 for a failure. Tapping a row remembers its gc_id, and OK passes it to
 * setTurnClass, which saves the child's new gc_id to "doc_child" and closes with RESULT_OK on
 * success.
 */
package com.valritia.productions.gardenworld.maas.ui.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.valritia.productions.gardenworld.maas.R;
import com.valritia.productions.gardenworld.maas.common.BindItem;
import com.valritia.productions.gardenworld.maas.common.BindList;
import com.valritia.productions.gardenworld.maas.common.SqlConds;
import com.valritia.productions.gardenworld.maas.common.StatusType;
import com.valritia.productions.gardenworld.maas.common.ToastUtil;
import com.valritia.productions.gardenworld.maas.common.Webservice;
import com.valritia.productions.gardenworld.maas.entity.ModifyClassInfo;
import com.valritia.productions.gardenworld.maas.entity.TurnClassManagerInfo;
import com.valritia.productions.gardenworld.maas.ui.adapter.CommonAdapter;
import com.valritia.productions.gardenworld.maas.ui.adapter.ViewHolder;
import com.valritia.productions.gardenworld.maas.ui.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class ModifyClassActivity extends BaseActivity {
	private TextView tvTitle;
	private ListView listview;
	private CommonAdapter<ModifyClassInfo> adapter;
	private List<ModifyClassInfo> datas;
	private Button btnOk;
	/**
	 * An empty string means no class has been chosen yet; the OK handler checks for it. A choice
	 * stays until another row is tapped, and convert does not mark the chosen row.
	 */
	private String gc_id = "";
	/**
	 * Must be present in the intent, because the OK handler calls child.getChild_id() without a
	 * null check.
	 */
	private TurnClassManagerInfo child;

	public ModifyClassActivity() {
		super(R.layout.activity_modifyclass);
	}

	public void onBackBtn(View v) {
		finish();
	}

	@Override
	protected void initViews() {
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		listview = (ListView) findViewById(R.id.listview);
		btnOk = (Button) findViewById(R.id.btnOk);
	}

	@Override
	protected void initEvents() {
		tvTitle.setText("修改班级");
		child = (TurnClassManagerInfo) getIntent().getSerializableExtra("child");
		datas = new ArrayList<>();
		adapter = new CommonAdapter<ModifyClassInfo>(this, datas, R.layout.item_modifyclass) {
			@Override
			public void convert(ViewHolder helper, ModifyClassInfo item) {
				helper.setText(R.id.textview, item.getGc_name());
			}

		};
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// arg2 is the row position, which indexes datas; datas is replaced when the list
				// loads, so it matches the rows shown.
				gc_id = datas.get(arg2).getGc_id();
			}
		});
		btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if ("".equals(gc_id))
					ToastUtil.showShortToast(ModifyClassActivity.this, "请选择班级");
				else
					setTurnClass(gc_id, child.getChild_id());
			}
		});
		getTurnClassManagerMent();
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				// msg.obj + "" uses the BindList's string form for parsing; datas is reassigned so
				// the click listener reads the new list.
				datas = JSONArray.parseArray(msg.obj + "", ModifyClassInfo.class);
				adapter.initDatas(datas);
			} else if (msg.what == 2) {
				ToastUtil.showShortToast(ModifyClassActivity.this, "修改成功");
				setResult(RESULT_OK, new Intent());
				finish();
			} else if (msg.what == 3) {
				ToastUtil.showShortToast(ModifyClassActivity.this, (String) msg.obj);
			}
		};
	};

	public void getTurnClassManagerMent() {
		Thread t = new Thread() {
			public void run() {
				SqlConds conds = new SqlConds();
				// Only classes whose gc_gradua equals "0" are requested.
				conds.add("gc_gradua", "0");
				try {
					BindList info = Webservice.RetrieveBindList("GradeClass", conds);
					Message message = new Message();
					message.what = 1;
					message.obj = info;
					handler.sendMessage(message);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		t.start();
	}

	public void setTurnClass(final String gc_id, final String child_id) {
		Thread t = new Thread() {
			public void run() {
				BindItem bindItem = new BindItem();
				bindItem.put("child_id", child_id);
				bindItem.put("gc_id", gc_id);
				// Only child_id and gc_id are sent, marked as a modification rather than a new
				// record.
				bindItem.setStatus(StatusType.Modify);
				try {
					Webservice.SaveData("doc_child", "1", bindItem);
					Message message = new Message();
					message.what = 2;
					message.obj = true;
					handler.sendMessage(message);
				} catch (Exception e) {
					e.printStackTrace();
					// A failed save sends code 3 with the exception message, which is shown as a
					// toast while the screen stays open.
					Message message = new Message();
					message.what = 3;
					message.obj = e.getMessage();
					handler.sendMessage(message);
				}
			}
		};
		t.start();
	}
}
