/*
 * Paged list of comments and replies about the user's class-circle posts. getAboutme posts the
 * session id, page number and COUNT to the about-me endpoint. Page 0 replaces the adapter data and
 * any higher page appends to it. Pull-to-refresh always reloads page 0, and load-more asks for
 * currentPage + 1. Every response, success or failure, ends with onLoad so the list's loading
 * indicators stop.
 */
package com.valritia.productions.gardenworld.maas.ui.activity;

import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.loopj.android.http.RequestParams;
import com.valritia.productions.gardenworld.maas.BaseApplication;
import com.valritia.productions.gardenworld.maas.R;
import com.valritia.productions.gardenworld.maas.common.GenericResponseHandler;
import com.valritia.productions.gardenworld.maas.common.HttpClientUtil;
import com.valritia.productions.gardenworld.maas.common.LoadDatahandler;
import com.valritia.productions.gardenworld.maas.common.io.PssGenericResponse;
import com.valritia.productions.gardenworld.maas.config.PssUrlConstants;
import com.valritia.productions.gardenworld.maas.ui.adapter.FriendCircleAboutmeListViewAdapter;
import com.valritia.productions.gardenworld.maas.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maas.ui.view.XListView;
import com.valritia.productions.gardenworld.maas.utils.CommonTools;

/**
 * 班级圈"与我相关"：别人对我的说说的评论和回复，分页加载
 */
public class FriendCircleAboutmeActivity extends BaseActivity implements XListView.IXListViewListener {
	/**
	 * Page size sent as "count" for each request.
	 */
	private static final int COUNT = 10;
	private XListView listview;
	private FriendCircleAboutmeListViewAdapter adapter;
	/**
	 * Last page loaded successfully; it starts at 0 and moves only in onSuccess.
	 */
	private int currentPage = 0;

	public FriendCircleAboutmeActivity() {
		super(R.layout.activity_friendcircle_aboutme);
	}

	@Override
	protected void initViews() {
		((TextView) findViewById(R.id.tvTitle)).setText("与我相关");
		listview = (XListView) findViewById(R.id.listview);
		adapter = new FriendCircleAboutmeListViewAdapter(this);
		listview.setAdapter(adapter);
		listview.setXListViewListener(this);
		listview.setPullRefreshEnable(true);
		listview.setPullLoadEnable(true);
	}

	@Override
	protected void initEvents() {
		getAboutme(0);
	}

	@Override
	public void onRefresh() {
		getAboutme(0);
	}

	@Override
	public void onLoadMore() {
		// E.g. after pages 0 and 1 have loaded, currentPage is 1 and this requests startpage 2.
		getAboutme(currentPage + 1);
	}

	private void getAboutme(final int page) {
		RequestParams params = new RequestParams();
		params.add("s_id", BaseApplication.getSessionId());
		params.add("startpage", page + "");
		params.add("count", COUNT + "");
		GenericResponseHandler responseHandler = new GenericResponseHandler(this, new LoadDatahandler() {
			@Override
			public void onSuccess(PssGenericResponse data) {
				JSONArray datas = JSONArray.parseArray(data.getDataContent());
				if (page == 0) {
					adapter.setDatas(datas);
				} else {
					// Appends to the adapter's own list, so no copy is made before
					// notifyDataSetChanged.
					adapter.getDatas().addAll(datas);
				}
				// Updated only on success, so a failed load-more asks for the same page again next
				// time.
				currentPage = page;
				adapter.notifyDataSetChanged();
				onLoad();
			}

			@Override
			public void onFailure(String error, String message) {
				CommonTools.showShortToast(FriendCircleAboutmeActivity.this, message);
				onLoad();
			}
		}, true);
		HttpClientUtil.asyncPost(PssUrlConstants.QUERY_CIRCLECOMMENT_ABOUTME, params, responseHandler);
	}

	/**
	 * Both indicators are stopped because this method serves refresh and load-more alike.
	 */
	private void onLoad() {
		listview.stopRefresh();
		listview.stopLoadMore();
		listview.setRefreshTime("刚刚");
	}

	public void onBackBtn(View v) {
		finish();
	}
}
