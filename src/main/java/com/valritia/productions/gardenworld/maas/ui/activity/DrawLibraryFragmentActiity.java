/*
 * Shows a pull-to-refresh list of child entries fetched from web service request "1801", filtered
 * by the "state" and "gcid" arguments given to newInstance. Each fetch runs on a new background
 * thread, Base64-decodes the reply and posts the JSON text to a main-thread Handler. Message 1
 * replaces the list contents and resets paging; message 2 appends a page and advances paging.
 * Load-more and refresh only start after the first load has built the adapter, and tapping a row
 * opens a detail screen only when that child has at least one book.
 */
package com.valritia.productions.gardenworld.maas.ui.activity;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.alibaba.fastjson.JSONArray;
import com.valritia.productions.gardenworld.maas.R;
import com.valritia.productions.gardenworld.maas.common.Base64Util;
import com.valritia.productions.gardenworld.maas.common.ToastUtil;
import com.valritia.productions.gardenworld.maas.common.Webservice;
import com.valritia.productions.gardenworld.maas.entity.DrawLibraryChildInfo;
import com.valritia.productions.gardenworld.maas.ui.adapter.CommonAdapter;
import com.valritia.productions.gardenworld.maas.ui.adapter.ViewHolder;
import com.valritia.productions.gardenworld.maas.ui.dialog.FlippingLoadingDialog;
import com.valritia.productions.gardenworld.maas.ui.view.XListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DrawLibraryFragmentActiity extends Fragment implements XListView.IXListViewListener {
	/**
	 * Holds the instance most recently made by newInstance; each call overwrites it.
	 */
	private static DrawLibraryFragmentActiity frag;
	private XListView listview;
	private CommonAdapter<DrawLibraryChildInfo> adapter;
	private List<DrawLibraryChildInfo> datas;
	private FlippingLoadingDialog mLoadingDialog;
	private Handler handler;
	private String state;
	private String gcid;
	/**
	 * Next "startpage" sent by load-more: set to 1 after every refresh and incremented after each
	 * appended page, so the first load-more sends 1 and then the counter becomes 2.
	 */
	private int pageCount = 1;

	public static DrawLibraryFragmentActiity newInstance(String state, String gcid) {
		frag = new DrawLibraryFragmentActiity();
		Bundle args = new Bundle();
		args.putString("state", state);
		args.putString("gcid", gcid);
		frag.setArguments(args);
		return frag;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Arguments exist only when the fragment was built through newInstance; otherwise bundle
		// is null here.
		Bundle bundle = getArguments();
		state = bundle.getString("state");
		gcid = bundle.getString("gcid");
		return inflater.inflate(R.layout.activity_drawlaibrary, null);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initview(view);
		// Created on the main thread, so handleMessage runs there and may touch the list view; it
		// must exist before childlist starts a worker that sends to it.
		handler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					List<DrawLibraryChildInfo> fresh = new ArrayList<DrawLibraryChildInfo>(JSONArray.parseArray((String) msg.obj,
							DrawLibraryChildInfo.class));
					// The first result becomes the list itself; later results refill the same list
					// object, so an adapter already holding that reference sees the new rows.
					if (datas == null) {
						datas = fresh;
					} else {
						datas.clear();
						datas.addAll(fresh);
					}
					// The adapter is built once, on the first refresh, and is reused afterwards.
					if (adapter == null) {
						adapter = new CommonAdapter<DrawLibraryChildInfo>(getActivity(), datas, R.layout.item_drawlibrary) {
							@Override
							public void convert(com.valritia.productions.gardenworld.maas.ui.adapter.ViewHolder holder,
									DrawLibraryChildInfo t) {
								holder.setText(R.id.name, t.getChildname());
								holder.setImagereurl(R.id.img, t.getChildimg());
							}
						};
					}
					listview.setAdapter(adapter);
					pageCount = 1;
					listview.stopRefresh();
					mLoadingDialog.dismiss();
					break;
				case 2:
					List<DrawLibraryChildInfo> data = new ArrayList<DrawLibraryChildInfo>(JSONArray.parseArray(
							(String) msg.obj, DrawLibraryChildInfo.class));
					System.out.println((String) msg.obj);
					// Appends the new page in order; datas is non-null here because load-more only
					// runs once the adapter, and so the list, exists.
					for (int i = 0; i <= data.size() - 1; i++) {
						datas.add(data.get(i));
					}
					adapter.notifyDataSetChanged();
					pageCount++;
					listview.stopLoadMore();
					mLoadingDialog.dismiss();
					break;

				}
			};
		};
		childlist(state, gcid); // once the handler that its thread answers is there

	}

	/**
	 * Loads the first page (startpage "0", ten rows) and posts it as message 1; if the request or
	 * decoding throws, it only closes the dialog and the list keeps its old rows.
	 */
	public void childlist(final String state, final String gcid) {
		mLoadingDialog = new FlippingLoadingDialog(getActivity(), "数据处理中.\t.\t.");
		mLoadingDialog.show();
		new Thread() {
			public void run() {
				HashMap<String, Object> params = new HashMap<>();
				params.put("gcid", gcid);
				params.put("state", state);
				params.put("startpage", "0");
				params.put("count", "10");
				try {
					String strInfo = Base64Util.decode(Webservice.request("1801", params).getDataContent());
					Message msg = new Message();
					msg.what = 1;
					msg.obj = strInfo;
					handler.sendMessage(msg);
				} catch (Exception e) {
					mLoadingDialog.dismiss();
				}

			}
		}.start();
	}

	/**
	 * Loads the page at pageCount, read when the worker runs and sent as a number, and posts it as
	 * message 2; a failure only closes the dialog.
	 */
	public void Loadchildlist(final String state, final String gcid) {
		mLoadingDialog = new FlippingLoadingDialog(getActivity(), "数据处理中.\t.\t.");
		mLoadingDialog.show();
		new Thread() {
			public void run() {
				HashMap<String, Object> params = new HashMap<>();
				params.put("gcid", gcid);
				params.put("state", state);
				params.put("startpage", pageCount);
				params.put("count", "10");
				try {
					String strInfo = Base64Util.decode(Webservice.request("1801", params).getDataContent());
					Message msg = new Message();
					msg.what = 2;
					msg.obj = strInfo;
					handler.sendMessage(msg);
				} catch (Exception e) {
					mLoadingDialog.dismiss();
				}

			}
		}.start();
	}

	public void initview(View view) {
		listview = (XListView) view.findViewById(R.id.listview);
		listview.setXListViewListener(this);
		listview.setPullLoadEnable(true);
		listview.setPullRefreshEnable(true);
		// Both flags are false, so images keep loading while the list scrolls or flings.
		listview.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), false, false));
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// List positions are one ahead of datas, so the row at position 1 reads datas
				// index 0.
				if (datas.get(arg2 - 1).getBook().size() > 0) {
					Intent intent = new Intent(getActivity(), DrawLibraryDetailActivity.class);
					Bundle bundle = new Bundle();
					// Passes the whole entry to the detail screen under the key "child".
					bundle.putSerializable("child", (Serializable) datas.get(arg2 - 1));
					intent.putExtras(bundle);
					startActivity(intent);
				} else {
					ToastUtil.showShortToast(getActivity(), "这个孩子没有绘本");
				}

			}
		});
	}

	@Override
	public void onRefresh() {
		// Before the first load has finished there is no adapter, so pulls are ignored.
		if (adapter != null) {
			childlist(state, gcid);
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onLoadMore() {
		if (adapter != null) {
			Loadchildlist(state, gcid);
			adapter.notifyDataSetChanged();
		}
	}
}
