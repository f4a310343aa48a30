/*
 * Shows the children of the current grade class and lets the user start a leave request for one of
 * them. studentList fetches the class roster on a worker thread and posts the decoded JSON text to
 * the handler built in initViews. The handler parses it into the shared list and binds it to the
 * ListView. Row clicks then read that same list by position.
 */
package com.valritia.productions.gardenworld.maas.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.valritia.productions.gardenworld.maas.R;
import com.valritia.productions.gardenworld.maas.common.Base64Util;
import com.valritia.productions.gardenworld.maas.common.ToastUtil;
import com.valritia.productions.gardenworld.maas.common.Webservice;
import com.valritia.productions.gardenworld.maas.common.io.WebserviceResponse;
import com.valritia.productions.gardenworld.maas.entity.ChildInfo;
import com.valritia.productions.gardenworld.maas.ui.adapter.CommonAdapter;
import com.valritia.productions.gardenworld.maas.ui.adapter.ViewHolder;
import com.valritia.productions.gardenworld.maas.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maas.utils.CommonTools;
import com.valritia.productions.gardenworld.maas.utils.NetworkUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class StudentLeave extends BaseActivity {

	private ListView listview;
	/**
	 * Assigned only when the handler parses a response. Row positions index into it directly
	 * because the adapter is built from this same list.
	 */
	private List<ChildInfo> list;
	private String strInfo = "";
	private Handler handle;

	private TextView tvTitle;

	public StudentLeave() {
		super(R.layout.acivity_studentleave);
	}

	@Override
	protected void initViews() {
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText("宝宝请假");
		listview = (ListView) findViewById(R.id.listview);
		// Without a network connection only the fetch is skipped; the click listener and handler
		// are still set up, and the list stays empty.
		if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
			studentList();
		} else {
			CommonTools.showShortToast(this, "网络不给力,请稍候重试!");
		}

		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {

				// A leave value of "1" means the child is already on leave, so a toast is shown
				// instead of opening the next screen.
				if (list.get(position).getLeave().equals("1")) {
					ToastUtil.showShortToast(StudentLeave.this, "这个孩子请假了");
				} else {
					Intent intent = new Intent(StudentLeave.this, ChoseLeval.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("child", (Serializable) list.get(position));
					intent.putExtras(bundle);
					startActivity(intent);

				}
			}
		});
		// A no-argument Handler delivers to the looper of the thread running initViews, so
		// handleMessage can touch the views that the worker thread must not.
		handle = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				dismissLoadingDialog();
				// msg.obj holds the decoded JSON array text. Each response replaces the list and
				// the adapter wholesale.
				list = new ArrayList<ChildInfo>(JSONArray.parseArray((String) msg.obj, ChildInfo.class));
				listview.setAdapter(new CommonAdapter<ChildInfo>(StudentLeave.this, list, R.layout.item_studentleave) {
					@Override
					public void convert(ViewHolder helper, ChildInfo item) {
						helper.setText(R.id.name, item.getChild_name());
						helper.setImagereurl(R.id.studentimage, item.getChild_img() + "");
						// Leave values other than "0" or "1" set no icon at all.
						if (item.getLeave().equals("0")) {
							helper.setImagereSource(R.id.image_leave, R.drawable.studentleave);
						} else if (item.getLeave().equals("1")) {
							helper.setImagereSource(R.id.image_leave, R.drawable.image_leave_);
						}
					}

				});
			}

		};

	}

	@Override
	protected void initEvents() {

	}

	public void studentList() {

		// The dialog is dismissed on both paths: by the handler on success and by the
		// runOnUiThread block on failure.
		showLoadingDialog();

		new Thread() {
			@Override
			public void run() {

				HashMap<String, Object> params = new HashMap<String, Object>();
				params.put("gc_id", baseApplication.getGradeClass().getGcId());

				try {
					WebserviceResponse info = Webservice.request("421", params);
					// The payload arrives Base64-encoded and is decoded to the JSON text the
					// handler parses.
					strInfo = Base64Util.decode(info.getDataContent());
					System.out.println(strInfo);
					Message msg = new Message();
					msg.obj = strInfo;
					handle.sendMessage(msg);

				} catch (Exception e) {
					runOnUiThread(new Runnable() {
						public void run() {
							dismissLoadingDialog();
							CommonTools.showShortToast(StudentLeave.this, "网络不给力,请稍候重试!");
						}
					});
				}
			}
		}.start();

	}

	public void onBackBtn(View v) {
		finish();
	}

}
