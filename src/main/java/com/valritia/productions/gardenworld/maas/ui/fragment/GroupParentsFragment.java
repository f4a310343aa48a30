/*
 * Lists the parents of the current grade class, opens a RongIM private chat when a row is tapped,
 * and supplies RongIM with those parents' names and avatars. onViewCreated registers the fragment
 * as the user info provider and calls initView. initView creates the handler and click listener
 * and then starts getTeacherList. That method shows a loading dialog and runs Webservice request
 * "2000" with the class id on a new thread, which posts what 1 with the JSON result or what 2 with
 * an error message. The handler dismisses the dialog, parses the parents into datas and sets an
 * adapter whose rows also push each parent into RongIM's user cache.
 */
package com.valritia.productions.gardenworld.maas.ui.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.alibaba.fastjson.JSONArray;
import com.valritia.productions.gardenworld.maas.BaseApplication;
import com.valritia.productions.gardenworld.maas.R;
import com.valritia.productions.gardenworld.maas.common.Webservice;
import com.valritia.productions.gardenworld.maas.common.io.WebserviceResponse;
import com.valritia.productions.gardenworld.maas.config.PssUrlConstants;
import com.valritia.productions.gardenworld.maas.entity.GroupParentInfo;
import com.valritia.productions.gardenworld.maas.ui.adapter.CommonAdapter;
import com.valritia.productions.gardenworld.maas.ui.adapter.ViewHolder;
import com.valritia.productions.gardenworld.maas.ui.dialog.FlippingLoadingDialog;
import com.valritia.productions.gardenworld.maas.utils.CommonTools;
import com.valritia.productions.gardenworld.maas.utils.StringUtils;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.UserInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GroupParentsFragment extends Fragment implements
		RongIM.UserInfoProvider {
	private ListView listview;
	/**
	 * Null until the first non-empty response; getUserInfo and the click listener both read it.
	 */
	private List<GroupParentInfo> datas;
	private Handler handler;
	private FlippingLoadingDialog mLoadingDialog;

	/** 创建该Fragment **/

	public static GroupParentsFragment getInstance() {
		// Creates the fragment with an empty arguments bundle.
		GroupParentsFragment newfragment = new GroupParentsFragment();
		Bundle bundle = new Bundle();
		newfragment.setArguments(bundle);
		return newfragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_groupparents, null);
		return rootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		listview = (ListView) view.findViewById(R.id.listview);
		// Lets RongIM look up users through getUserInfo, which answers from datas.
		RongIM.setUserInfoProvider(this, true);
		initView();
	}

	public void initView() {
		// Created on the main thread before getTeacherList starts its thread, because that thread
		// posts its result here.
		handler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);
				// Dismissed for both outcomes, before the message type is checked.
				mLoadingDialog.dismiss();
				if (msg.what == 1) {
					// An empty or null result keeps the previous list and adapter.
					if (!StringUtils.isEmpty((String) msg.obj)) {
						datas = new ArrayList<GroupParentInfo>(JSONArray
								.parseArray((String) msg.obj,
										GroupParentInfo.class));
						listview.setAdapter(new CommonAdapter<GroupParentInfo>(
								getActivity(), datas,
								R.layout.item_homeschoollinkman) {
							@Override
							public void convert(ViewHolder holder,
									final GroupParentInfo t) {
								// The label shows the parent's name followed by the child's name,
								// e.g. name "A" and child "B" give "A(B的家长)".
								holder.setText(R.id.name, new StringBuilder(
										String.valueOf(t.getName())).append("(")
										.append(t.getChildname()).append("的家长)")
										.toString());
								holder.setImagereurl(R.id.img, t.getImg());
								// Each bound row refreshes RongIM's cache with the appnum as id,
								// the name, and DOWNLOAD_IMG followed by the img value as the
								// portrait URL.
								RongIM.getInstance()
										.refreshUserInfoCache(
												new UserInfo(
														new StringBuilder(
																String.valueOf(t
																		.getAppnum()))
																.toString(), t
																.getName(),
														Uri.parse(new StringBuilder(
																String.valueOf(PssUrlConstants.DOWNLOAD_IMG))
																.append(t.getImg())
																.toString())));
							}
						});
					}
				} else if (msg.what == 2) {
					// what 2 shows the exception message taken on the request thread.
					CommonTools.showShortToast(getActivity(), (String) msg.obj);
				}
			};
		};
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					final int position, long arg3) {
				// The plain ListView has no header, so position indexes datas directly; appnum as
				// a string is the chat target id.
				RongIM.getInstance().startPrivateChat(
						getActivity(),
						new StringBuilder(
								String.valueOf(datas.get(position).getAppnum()))
								.toString(), datas.get(position).getName());
			}

		});
		// The class id comes from the application's current grade class.
		getTeacherList(BaseApplication.getInstance().getGradeClass().getGcId());
	}

	public void getTeacherList(final String gcid) {
		// A new dialog is made on each call; the handler dismisses it when the result arrives.
		mLoadingDialog = new FlippingLoadingDialog(getActivity(), "数据处理中.\t.\t.");
		mLoadingDialog.show();
		// The request runs on a separate thread, and its result reaches the main thread only
		// through handler.
		new Thread() {
			String result = "";
			WebserviceResponse response = null;

			public void run() {
				try {
					Map<String, Object> paraMap = new HashMap<String, Object>();
					paraMap.put("gcid", gcid);
					response = Webservice.request("2000", paraMap);
					result = response.getConcreteOtherDataObject();
					Message msg = new Message();
					msg.what = 1;
					msg.obj = result;
					handler.sendMessage(msg);
				} catch (final Exception e) {
					// Any exception thrown while requesting or reading the response is reported as
					// what 2 with its message.
					mLoadingDialog.dismiss();
					Message msg = new Message();
					msg.what = 2;
					msg.obj = e.getMessage();
					handler.sendMessage(msg);
				}

			}
		}.start();

	}

	@Override
	public UserInfo getUserInfo(String userId) {
		// Scans datas for a parent whose appnum string equals userId, building a UserInfo the same
		// way the adapter does; returns null if nothing is loaded or nothing matches.
		if (datas != null && datas.size() > 0) {
			for (GroupParentInfo user : datas) {
				if (new StringBuilder(String.valueOf(user.getAppnum()))
						.toString().equals(userId)) {
					return new UserInfo(new StringBuilder(
							String.valueOf(user.getAppnum())).toString(),
							user.getName(), Uri
									.parse(new StringBuilder(
											String.valueOf(PssUrlConstants.DOWNLOAD_IMG))
											.append(user.getImg()).toString()));
				}
			}
		}
		return null;
	}

}
