/*
 * Shows the children of the current grade class in a list and lets the user open an edit screen
 * for one child or an add screen. initEvents builds the adapter and listeners, creates the
 * Handler, then starts the first load. getStudentManagerMent fetches on a worker thread and posts
 * the result to the Handler, which swaps the list data on the main thread. Returning with
 * RESULT_OK from either child screen triggers the same reload.
 */
package com.valritia.productions.gardenworld.maas.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maas.R;
import com.valritia.productions.gardenworld.maas.common.ToastUtil;
import com.valritia.productions.gardenworld.maas.common.Webservice;
import com.valritia.productions.gardenworld.maas.common.io.WebserviceResponse;
import com.valritia.productions.gardenworld.maas.config.PssUrlConstants;
import com.valritia.productions.gardenworld.maas.entity.StudentManagerFamily;
import com.valritia.productions.gardenworld.maas.entity.StudentManagerInfo;
import com.valritia.productions.gardenworld.maas.ui.adapter.CircleTransform;
import com.valritia.productions.gardenworld.maas.ui.adapter.CommonAdapter;
import com.valritia.productions.gardenworld.maas.ui.adapter.ViewHolder;
import com.valritia.productions.gardenworld.maas.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maas.utils.CommonTools;
import com.valritia.productions.gardenworld.maas.utils.NetworkUtils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StudentManagerMentActivity extends BaseActivity
{
	private TextView tvTitle;
	private ListView listview;
	private CommonAdapter<StudentManagerInfo> adapter;
	/**
	 * Backing list shared by the adapter and the item-click listener; the Handler replaces it with
	 * each fetched list, so clicks index the same rows the adapter shows.
	 */
	private List<StudentManagerInfo> datas;
	private LinearLayout layNewmail; 
	private Handler handler;
	/**
	 * Public static, set to the tapped child's family list just before the edit screen starts;
	 * only the child itself travels in the Intent Bundle.
	 */
	public static List<StudentManagerFamily> family;
	public StudentManagerMentActivity()
	{
		super(R.layout.activity_studentmanagerment);
	}
	public void onBackBtn(View view) {
		this.finish();
	}
	@Override
	protected void initViews()
	{
		tvTitle=(TextView)findViewById(R.id.tvTitle);
		listview=(ListView)findViewById(R.id.listview);
		layNewmail=(LinearLayout)findViewById(R.id.layNewmail);
		
	}

	@Override
	protected void initEvents()
	{
		tvTitle.setText("学生管理");
		datas=new ArrayList<StudentManagerInfo>();
		// Each row binds one StudentManagerInfo: a circle-cropped photo loaded from DOWNLOAD_IMG
		// plus the child's image path, then the name, a sex label and the birthday text.
		adapter=new CommonAdapter<StudentManagerInfo>
		(StudentManagerMentActivity.this, datas,R.layout.item_studentmanagerment)
		{
			@Override
			public void convert(ViewHolder holder, StudentManagerInfo t)
			{
				ImageView image=(ImageView)holder.getView(R.id.image);
				Picasso.with(context).load(PssUrlConstants.DOWNLOAD_IMG+t.getChild().getChild_img()).transform(new CircleTransform())
				.placeholder(R.drawable.name)
				.error(R.drawable.name)
				.into(image);
				holder.setText(R.id.name,t.getChild().getChild_name());
				// Any sex value other than "1", including null, gets the second label.
				if("1".equals(t.getChild().getChild_sex())){
					holder.setText(R.id.sex,"男");
				}else{
					holder.setText(R.id.sex,"女");
				}
				holder.setText(R.id.date,t.getChild().getChild_birthday());
				
			}
		};
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			public void onItemClick(AdapterView<?> arg0, View arg1 , int position, long arg3) {
				family = datas.get(position).getFamily();
				Intent intent = new Intent(StudentManagerMentActivity.this, changeStudentManagerMentActivity.class);
			    Bundle bundle = new Bundle();
			    bundle.putSerializable("StudentManagerChild", datas.get(position).getChild());
			    intent.putExtras(bundle);
				// Request code 100 marks the edit screen so onActivityResult can reload when it
				// returns RESULT_OK.
				startActivityForResult(intent,100);
			}
		});
		// Created before getStudentManagerMent runs below, because the worker thread posts to this
		// field; what 1 carries the new list and what 2 carries an error text.
		handler = new Handler()
		{
			public void handleMessage(android.os.Message msg)
			{
				if(msg.what==1)
				{
					datas=(List<StudentManagerInfo>)msg.obj;
					// The field and the adapter get the same list, which keeps onItemClick's
					// datas.get(position) aligned with the visible rows.
					adapter.initDatas(datas);
				}
				else if(msg.what==2)
				{
					ToastUtil.showShortToast(StudentManagerMentActivity.this,msg.obj.toString());
				}
			};
		};
		layNewmail.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(StudentManagerMentActivity.this, AddStudentManagerMentActivity.class);
				// Request code 1000 marks the add screen.
				startActivityForResult(intent,1000);
			}
		});
		// Without a network only a toast is shown, and the list stays empty until a later reload.
		if(NetworkUtils.isNetworkAvailable(getApplicationContext())){
			getStudentManagerMent();
		}else{
			CommonTools.showShortToast(this, "网络不给力,请稍候重试!");
		}
	}

	/**
	 * Runs the request off the main thread, keyed by the current grade-class id, and reports only
	 * through handler messages; each call starts a new thread.
	 */
	public void getStudentManagerMent()
	{
		new Thread()
		{
			@Override
			public void run() {
				Map<String, Object> map = new HashMap<>();
				map.put("gcid", baseApplication.getGradeClass().getGcId());
				try
				{
					WebserviceResponse rs = Webservice.request("1603",map);
					List<StudentManagerInfo> list = rs.getConcreteArrayDataObject(StudentManagerInfo.class);
					// A null or empty result posts nothing, so the list keeps its previous rows
					// rather than being cleared.
					if (list!=null&&list.size()>0)
					{
						Message msg=new Message();
						msg.what=1;
						msg.obj=list;
						handler.sendMessage(msg);
					}
				} catch (Exception e)
				{
					e.printStackTrace();
					Message msg=new Message();
					msg.what=2;
					// Falls back to toString when the exception has no message, so the toast
					// always gets some text.
					msg.obj=e.getMessage()!=null?e.getMessage():e.toString();
					handler.sendMessage(msg);
				}
			};
		}.start();
	};
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The add (1000) and edit (100) screens both lead to the same full reload when they finish
		// with RESULT_OK; other results are ignored.
		if(requestCode==1000&&resultCode==Activity.RESULT_OK){
			getStudentManagerMent();
		}
		if (requestCode==100&&resultCode==Activity.RESULT_OK) {
			getStudentManagerMent();
		}
	}
}
