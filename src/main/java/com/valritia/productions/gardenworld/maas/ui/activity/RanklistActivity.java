/*
 * Shows a class activity ranking in a list that refreshes on pull-down and pages on pull-up.
 * initViews sets up the list and adapter, then starts the first refresh. OnRefreshInteraction and
 * OnLoadInteraction post the same request and differ only in the start page. Both parse the
 * returned JSON into InteractionInfo rows for the shared adapter, and both use pageCount to know
 * which page comes next.
 */
package com.valritia.productions.gardenworld.maas.ui.activity;

import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.valritia.productions.gardenworld.maas.BaseApplication;
import com.valritia.productions.gardenworld.maas.R;
import com.valritia.productions.gardenworld.maas.common.GenericResponseHandler;
import com.valritia.productions.gardenworld.maas.common.HttpClientUtil;
import com.valritia.productions.gardenworld.maas.common.LoadDatahandler;
import com.valritia.productions.gardenworld.maas.common.ToastUtil;
import com.valritia.productions.gardenworld.maas.common.io.PssGenericResponse;
import com.valritia.productions.gardenworld.maas.config.PssUrlConstants;
import com.valritia.productions.gardenworld.maas.entity.InteractionInfo;
import com.valritia.productions.gardenworld.maas.ui.adapter.CommonAdapter;
import com.valritia.productions.gardenworld.maas.ui.adapter.ViewHolder;
import com.valritia.productions.gardenworld.maas.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maas.ui.view.XListView;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 班级活跃排行榜界面。
 */
public class RanklistActivity extends BaseActivity implements XListView.IXListViewListener {

	private XListView listview;
	private TextView tvTitle;
	private CommonAdapter<InteractionInfo> adapter;
	private List<InteractionInfo> datas;
	/**
	 * Index of the next page to request on pull-up. A successful refresh sets it to 1, because
	 * page 0 has just been loaded, and each successful load-more adds one.
	 */
	private int pageCount = 1;

	public RanklistActivity() {
		// BaseActivity takes the layout resource to inflate.
		super(R.layout.ranklist_activity);
	}

	public void onBackBtn(View view) {
		finish();
	}

	@Override
	protected void initViews() {
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText("班级活跃榜");
		listview = (XListView) findViewById(R.id.listview);
		initview();
		// Runs after initview so the adapter already exists when the success callback fills it.
		OnRefreshInteraction();
	}

	@Override
	protected void initEvents() {
	}

	/**
	 * 初始化listview
	 */
	public void initview() {
		listview.setXListViewListener(this);
		listview.setPullLoadEnable(true);
		listview.setPullRefreshEnable(true);
		// With both flags false, image loading carries on during scrolling and flinging.
		listview.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), false, false));
		datas = new ArrayList<InteractionInfo>();
		adapter = new CommonAdapter<InteractionInfo>(this, datas, R.layout.item_interaction) {

			@Override
			public void convert(ViewHolder holder, InteractionInfo t) {
				holder.setImagereurl(R.id.img, t.getAccimg());
				holder.setText(R.id.name, t.getAccname());
				holder.setText(R.id.number, t.getTotalintergral() + "");
				holder.setText(R.id.tv_name, t.getNo());

				TextView text = (TextView) holder.getView(R.id.tv_name);
				// The top three positions (0, 1 and 2) get the red, two and three colors for their
				// rank text. Every other row is reset to black, which also clears any color left
				// on a recycled view.
				int position = holder.getposition();
				if (position == 0) {
					text.setTextColor(getResources().getColor(R.color.red));
				} else if (position == 1) {
					text.setTextColor(getResources().getColor(R.color.two));
				} else if (position == 2) {
					text.setTextColor(getResources().getColor(R.color.three));
				} else {
					text.setTextColor(getResources().getColor(R.color.black));
				}
			}

		};
		listview.setAdapter(adapter);
	}

	@Override
	public void onRefresh() {
		OnRefreshInteraction();
	}

	@Override
	public void onLoadMore() {
		OnLoadInteraction();
	}

	/**
	 * 下拉刷新
	 */
	public void OnRefreshInteraction() {
		RequestParams params = new RequestParams();
		params.add("s_id", BaseApplication.getSessionId());
		// A refresh always asks again for page 0 with 10 rows, whatever has been paged in before.
		params.add("startpage", "0");
		params.add("count", "10");
		params.add("acctype", "nk");
		params.add("ouid", BaseApplication.getOuId());
		GenericResponseHandler responseHandler = new GenericResponseHandler(this, new LoadDatahandler() {

			@Override
			public void onSuccess(PssGenericResponse data) {
				// Reassigns the field to the parsed list and passes it to the adapter as the
				// complete data set.
				datas = JSONArray.parseArray(data.getDataContent(), InteractionInfo.class);
				adapter.initDatas(datas);
				// Paging restarts after the first page. For example, two later pull-ups request
				// pages 1 and 2 and leave pageCount at 3.
				pageCount = 1;
				listview.stopRefresh();
			}

			@Override
			public void onFailure(String error, String message) {
				ToastUtil.showShortToast(RanklistActivity.this, message);
				// Stops the refresh indicator even on failure so the header does not stay in the
				// refreshing state.
				listview.stopRefresh();
			}

		}, true);
		HttpClientUtil.asyncPost(PssUrlConstants.TOTALORDER, params, responseHandler);
	}

	/**
	 * 上拉加载
	 */
	public void OnLoadInteraction() {
		RequestParams params = new RequestParams();
		params.add("s_id", BaseApplication.getSessionId());
		// Uses pageCount as it is now. It changes only on success, so a failed load-more asks for
		// the same page next time.
		params.add("startpage", pageCount + "");
		params.add("count", "10");
		params.add("acctype", "nk");
		params.add("ouid", BaseApplication.getOuId());
		GenericResponseHandler responseHandler = new GenericResponseHandler(this, new LoadDatahandler() {

			@Override
			public void onSuccess(PssGenericResponse data) {
				List<InteractionInfo> newdatas = JSONArray.parseArray(data.getDataContent(), InteractionInfo.class);
				adapter.addDatas(newdatas);
				// Advances only after the new rows have been appended.
				pageCount++;
				listview.stopLoadMore();
			}

			@Override
			public void onFailure(String error, String message) {
				ToastUtil.showShortToast(RanklistActivity.this, message);
				// Ends the load-more state without appending rows or changing pageCount.
				listview.stopLoadMore();
			}

		}, true);
		HttpClientUtil.asyncPost(PssUrlConstants.TOTALORDER, params, responseHandler);
	}

}
