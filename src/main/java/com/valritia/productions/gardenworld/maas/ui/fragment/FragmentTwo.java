/*
 * Shows a paged, pull-to-refresh list of sent history messages from the server, opens a detail
 * screen when a row is tapped, and deletes a row after a confirmation dialog on long press. Setup
 * runs the first time the fragment becomes visible: initViews wires the listeners, attaches the
 * adapter and requests page 0. getHttpRequest posts the session id, page and count, and its
 * callback passes the result to mHandler as arg1 1 (data) or 4 (failure). mHandler parses the JSON
 * through initData into msgDatas, clearing the list first on page 0, and stops the list
 * indicators. The shared flag marks a request in flight, so refresh and load-more gestures made
 * meanwhile are dropped.
 */
package com.valritia.productions.gardenworld.maas.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.valritia.productions.gardenworld.maas.BaseApplication;
import com.valritia.productions.gardenworld.maas.R;
import com.valritia.productions.gardenworld.maas.common.CommonEnumConstants;
import com.valritia.productions.gardenworld.maas.common.GenericResponseHandler;
import com.valritia.productions.gardenworld.maas.common.HttpClientUtil;
import com.valritia.productions.gardenworld.maas.common.LoadDatahandler;
import com.valritia.productions.gardenworld.maas.common.ToastUtil;
import com.valritia.productions.gardenworld.maas.common.io.PssGenericResponse;
import com.valritia.productions.gardenworld.maas.config.PssUrlConstants;
import com.valritia.productions.gardenworld.maas.ui.activity.MsgDetailActivity;
import com.valritia.productions.gardenworld.maas.ui.base.BaseFragment;
import com.valritia.productions.gardenworld.maas.ui.dialog.DeleteDialog;
import com.valritia.productions.gardenworld.maas.ui.dialog.DeleteDialogInterface;
import com.valritia.productions.gardenworld.maas.ui.view.XListView;
import com.valritia.productions.gardenworld.maas.utils.DateFormatUtil;
import com.valritia.productions.gardenworld.maas.utils.StringUtils;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.androidannotations.annotations.UiThread;

/**
 * 发送历史
 * 
 */
public class FragmentTwo extends BaseFragment implements XListView.IXListViewListener {

	/**
	 * Renders msgDatas; created in initViews and refreshed by mHandler and delete.
	 */
	CatergorAdapter catergorAdapter;
	/**
	 * One confirmation dialog shared by every long press; its delete callback is registered again
	 * on each press.
	 */
	DeleteDialog dialog;
	/*
	 * 每一页的条数
	 */
	private static final int COUNT = 10;
	/*
	 * 当前页数
	 */
	private int currentPage = 0;
	/**
	 * Set true when getHttpRequest starts and false in either callback; refresh and load-more do
	 * nothing while it is true.
	 */
	private boolean flag;// 防止重复刷新
	private XListView listView;
	/**
	 * Rows as maps with keys ID, SUBJECT, CONTENT, SENTTIME, RECEIVENUMBER, READNUMBER, IMTYPE
	 * and, when sent, RES; a row's index is its list position minus one because of the header
	 * view.
	 */
	List<HashMap<String, Object>> msgDatas = new ArrayList<HashMap<String, Object>>();

	/**
	 * Makes initViews run only on the first visible call of setUserVisibleHint.
	 */
	private boolean isInit = false;
	/**
	 * Index of the last long-pressed row; delete's success callback removes the row at this index,
	 * not the row found by id.
	 */
	private int pos;

	public FragmentTwo() {
		super(R.layout.activity_sendhistory);
	}

	/**
	 * Left empty; views and the first request are set up from setUserVisibleHint instead.
	 */
	@Override
	protected void loadFragment() {

	}

	/**
	 * Must run before any response reaches mHandler, because the handler uses listView and
	 * catergorAdapter created here.
	 */
	private void initViews() {
		dialog = DeleteDialog.newInstance();
		listView = (XListView) findViewById(R.id.listView);
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					final int position, long id) {
				// 列表含头部视图，位置需减一
				pos = position - 1;
				// The dialog is shown first and its result callback attached afterwards.
				dialog.show(getActivity().getSupportFragmentManager(), "dialog");
				dialog.delete(new DeleteDialogInterface() {
					@Override
					public void success(Boolean t) {
						// t is true only when the user confirms; otherwise nothing is sent.
						if (t) {
							String id = (String) msgDatas.get(position - 1)
									.get("ID");
							delete(id);
						}
					}
				});
				// Returning true consumes the long press, so the item click listener is not fired
				// as well.
				return true;
			}
		});
		// This fragment receives the pull gestures through onRefresh and onLoadMore.
		listView.setXListViewListener(this);
		listView.setPullLoadEnable(true);
		listView.setPullRefreshEnable(true);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterview, View view,
					int position, long l) {
				// Passes the tapped row's fields to the detail screen; the position is shifted by
				// one to skip the header view.
				Intent intent = new Intent(getActivity(),
						MsgDetailActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("main_id",
						(String) msgDatas.get(position - 1).get("ID"));
				bundle.putString("title",
						(String) msgDatas.get(position - 1).get("SUBJECT"));
				bundle.putString("content",
						(String) msgDatas.get(position - 1).get("CONTENT"));
				bundle.putLong("sendTime",
						(Long) msgDatas.get(position - 1).get("SENTTIME"));
				// RES is set only when the server sent a "res" array, so this extra can be null.
				bundle.putStringArrayList(
						"res",
						(ArrayList<String>) msgDatas.get(position - 1).get(
								"RES"));
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
		// 初始化listviewdata
		currentPage = 0;

		catergorAdapter = new CatergorAdapter();
		listView.setAdapter(catergorAdapter);

		// Requests page 0 with COUNT rows, both sent as strings, e.g. "0" and "10".
		getHttpRequest(currentPage + "", COUNT + "");
	}
	/**
	 * Posts the session id and message id; on success drops the row at pos, redraws and closes the
	 * dialog, while on failure only a toast is shown and the dialog stays open.
	 */
	public void delete(String id) {
		LoadDatahandler loadHandler = new LoadDatahandler() {
			@Override
			public void onSuccess(PssGenericResponse data) {
				msgDatas.remove(pos);
				catergorAdapter.notifyDataSetChanged();
				ToastUtil.showShortToast(getActivity(), "删除成功");
				dialog.dismiss();
			}

			@Override
			public void onFailure(String error, String messageStr) {
				ToastUtil.showShortToast(getActivity(), "删除失败");
			}
		};

		RequestParams params = new RequestParams();
		// The session key is sent as s_id here, whereas the list request sends it as sid.
		params.add("s_id", BaseApplication.getSessionId());
		params.add("main_id", id);

		GenericResponseHandler responseHandler = new GenericResponseHandler(
				getActivity(), loadHandler, true);

		HttpClientUtil.asyncPost(PssUrlConstants.DELETEDATA, params,
				responseHandler);
	}

	/**
	 * 请求历史消息列表
	 */
	private void getHttpRequest(String startpage, String count) {
		// Set before the request so that gestures made while it is running are ignored until a
		// callback clears it.
		flag = true;
		RequestParams params = new RequestParams();

		params.add("sid", BaseApplication.getSessionId());
		params.add("startpage", startpage);
		params.add("count", count);

		LoadDatahandler loadHandler = new LoadDatahandler() {

			@Override
			public void onSuccess(PssGenericResponse data) {
				// arg1 1 carries the response payload, which mHandler parses with initData.
				Message msg = new Message();
				msg.arg1 = 1;
				msg.obj = data.getDataContent();
				mHandler.sendMessage(msg);
				flag = false;

			}

			@Override
			public void onFailure(String error, String messageStr) {
				Message msg = new Message();
				// arg1 4 tells mHandler to undo a load-more page step.
				msg.arg1 = 4;
				mHandler.sendMessage(msg);
				flag = false;

			}
		};

		GenericResponseHandler responseHandler = new GenericResponseHandler(
				getActivity(), loadHandler, true);

		HttpClientUtil.asyncPost(PssUrlConstants.HISTORYMSG, params,
				responseHandler);
	}

	/**
	 * 初始化列表数据
	 * 
	 * @param obj
	 *            JSON 数组数据，为 null 时返回 null
	 **/
	private List<HashMap<String, Object>> initData(Object obj) {
		// Parses obj.toString() as a JSON array, giving one map per element; a null obj returns
		// null and an empty array an empty list. Example: [{"ID":"7","res":[{"file":"a.jpg"}]}]
		// gives a map with ID "7" and RES ["a.jpg"], with the other keys set to null.
		List<HashMap<String, Object>> _msgDatas = null;
		if (obj != null) {
			JSONArray jsonArray = JSONArray.parseArray(obj.toString());
			List<HashMap<String, Object>> datas = new ArrayList<HashMap<String, Object>>();
			for (int i = 0; i < jsonArray.size(); i++) {
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				HashMap<String, Object> entity = new HashMap<String, Object>();
				entity.put("ID", jsonObject.getString("ID"));
				entity.put("SUBJECT", jsonObject.getString("SUBJECT"));
				entity.put("CONTENT", jsonObject.getString("CONTENT"));
				entity.put("SENTTIME", jsonObject.getLong("SENTTIME"));
				entity.put("RECEIVENUMBER",
						jsonObject.getInteger("RECEIVENUMBER"));
				entity.put("READNUMBER", jsonObject.getInteger("READNUMBER"));
				entity.put("IMTYPE", jsonObject.getString("IMTYPE"));
				// The server key is lowercase "res", but the list of file names is stored under
				// "RES", the key the detail screen reads.
				if (jsonObject.containsKey("res")) {
					ArrayList<String> list = new ArrayList<String>();
					JSONArray array = jsonObject.getJSONArray("res");
					for (int j = 0; j < array.size(); j++) {
						list.add(array.getJSONObject(j).getString("file"));
					}
					entity.put("RES", list);
				}
				datas.add(entity);
			}
			_msgDatas = datas;
		}
		return _msgDatas;
	}

	@Override
	public void onRefresh() {
		refreshListViewInBackground();
	}

	/**
	 * A refresh resets the page to 0, so mHandler clears the old rows before adding the new ones.
	 */
	@UiThread
	void refreshListViewInBackground() {
		if (!flag) {
			currentPage = 0;
			getHttpRequest(currentPage + "", COUNT + "");
		}
	}

	@Override
	public void onLoadMore() {
		loadMoreInBackground();
	}

	/**
	 * Advances the page before requesting it; a failure moves it back, e.g. page 2 becomes 3, then
	 * returns to 2 when arg1 4 arrives.
	 */
	@UiThread
	void loadMoreInBackground() {
		if (!flag) {
			currentPage += 1;
			getHttpRequest(currentPage + "", COUNT + "");
		}
	}

	/**
	 * Called after every response and stops both indicators, whichever gesture started the
	 * request.
	 */
	private void onLoad() {
		listView.stopRefresh();
		listView.stopLoadMore();
		listView.setRefreshTime("刚刚");
	}

	/**
	 * ListView 子项
	 * 
	 * 
	 */
	public class CatergorAdapter extends BaseAdapter {

		/**
		 * Caches a row's child views in the row's tag, so a recycled row is not searched again.
		 */
		class ViewHolder {
			TextView title;
			TextView time;
			TextView tvAllcount;
			TextView tvReadCount;
			ImageView ivVoice;
			ImageView ivImg;

		}

		public int getCount() {
			return msgDatas.size();
		}

		/**
		 * Every position gives 0 here; the click listeners read msgDatas directly instead.
		 */
		public Object getItem(int i) {
			return 0;
		}

		public long getItemId(int i) {
			return 0;
		}

		@Override
		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();
		}

		/**
		 * Inflates a row only when convertView is null and otherwise reuses its holder, then fills
		 * the title, send date, counts and type icon from msgDatas.
		 */
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = layoutInflater.inflate(
						R.layout.activity_historymsg_item, null);
				holder.title = (TextView) convertView
						.findViewById(R.id.tvTitle);
				holder.time = (TextView) convertView
						.findViewById(R.id.tvDate);
				holder.tvAllcount = (TextView) convertView
						.findViewById(R.id.tvAllcount);
				holder.tvReadCount = (TextView) convertView
						.findViewById(R.id.tvReadCount);
				holder.ivVoice = (ImageView) convertView
						.findViewById(R.id.ivVoice);
				holder.ivImg = (ImageView) convertView.findViewById(R.id.ivImg);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.title
					.setText(msgDatas.get(position).get("SUBJECT") != null ? msgDatas
							.get(position).get("SUBJECT").toString() : "");
			// SENTTIME is taken as epoch milliseconds and formatted with the CHINA_TIME pattern.
			holder.time.setText(DateFormatUtil.formatDate(new Date(((Long) msgDatas
					.get(position).get("SENTTIME")).longValue()),
					CommonEnumConstants.DateFormatEnum.CHINA_TIME));
			// The counts are wrapped in tabs; a missing value shows as just the two tabs.
			holder.tvAllcount
					.setText("\t"
							+ (msgDatas.get(position).get("RECEIVENUMBER") != null ? msgDatas
									.get(position).get("RECEIVENUMBER")
									.toString() : "") + "\t");
			holder.tvReadCount
					.setText("\t"
							+ (msgDatas.get(position).get("READNUMBER") != null ? msgDatas
									.get(position).get("READNUMBER").toString()
									: "") + "\t");
			// IMTYPE picks the icon; an empty or unrecognized code falls back to jxth_aq.
			String imgName = msgDatas.get(position).get("IMTYPE") != null ? msgDatas
					.get(position).get("IMTYPE").toString()
					: "";
			if (StringUtils.isEmpty(imgName)) {
				holder.ivImg.setImageResource(R.drawable.jxth_aq);
			} else {
				if (imgName.equals("tz")) {
					holder.ivImg.setImageResource(R.drawable.xx_tz);
				} else if (imgName.equals("sr")) {
					holder.ivImg.setImageResource(R.drawable.jxht_jk);
				} else if (imgName.equals("zy")) {
					holder.ivImg.setImageResource(R.drawable.xx_zy);
				} else if (imgName.equals("dx")) {
					holder.ivImg.setImageResource(R.drawable.xx_dx);
				} else if (imgName.equals("lx")) {
					holder.ivImg.setImageResource(R.drawable.xx_lx);
				} else if (imgName.equals("fy")) {
					holder.ivImg.setImageResource(R.drawable.xx_fy);
				} else {
					holder.ivImg.setImageResource(R.drawable.jxth_aq);
				}
			}
			return convertView;
		}
	}

	/**
	 * UI更新Handle
	 */

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// arg1 1 is a successful load and arg1 4 a failed one; any other value is ignored.
			switch (msg.arg1) {
			case 1:
				List<HashMap<String, Object>> data = null;
				// Page 0 comes from the first load or a refresh, so the old rows are replaced;
				// later pages are appended.
				if (currentPage == 0) {
					msgDatas.clear();
				}
				// A null result adds nothing, but the adapter is still notified, so a cleared page
				// 0 shows an empty list.
				data = initData(msg.obj);
				if (data != null) {
					msgDatas.addAll(data);
				}
				catergorAdapter.notifyDataSetChanged();
				onLoad();
				break;
			case 4:
				// Rolls back the increment from loadMoreInBackground; the check keeps the page
				// from going below 0 when page 0 itself fails.
				if (currentPage > 0) {
					currentPage--;
				}
				onLoad();
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Only the first visible call builds the views and loads data; later visibility changes do
		// not reload.
		if (isVisibleToUser && !isInit) {
			initViews();
			isInit = true;
		}
	}
}
