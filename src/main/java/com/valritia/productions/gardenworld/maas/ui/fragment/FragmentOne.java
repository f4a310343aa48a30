package com.valritia.productions.gardenworld.maas.ui.fragment;

import android.app.Activity;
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
import com.valritia.productions.gardenworld.maas.common.Base64Util;
import com.valritia.productions.gardenworld.maas.common.CommonEnumConstants;
import com.valritia.productions.gardenworld.maas.common.GenericResponseHandler;
import com.valritia.productions.gardenworld.maas.common.HttpClientUtil;
import com.valritia.productions.gardenworld.maas.common.LoadDatahandler;
import com.valritia.productions.gardenworld.maas.common.ToastUtil;
import com.valritia.productions.gardenworld.maas.common.Webservice;
import com.valritia.productions.gardenworld.maas.common.io.PssGenericResponse;
import com.valritia.productions.gardenworld.maas.config.PssUrlConstants;
import com.valritia.productions.gardenworld.maas.entity.NotificationEntity;
import com.valritia.productions.gardenworld.maas.ui.activity.NotificationShowActivity;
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

@SuppressWarnings("InnerClassMayBeStatic")
public class FragmentOne extends BaseFragment implements
		XListView.IXListViewListener {
	private XListView msg_listview;// 列表控件
	private static final int COUNT = 10; // 每页请求条数
	private int currentPage = 0; // 当前刷新页面
	CatergorAdapter catergorAdapter; // 通知列表adapter
	private LayoutInflater layoutInflater; // LayoutInflater
	private boolean flag; // 当前是否处于加载状态
	List<NotificationEntity> msgDatas = new ArrayList(); // 通知消息列表
	DeleteDialog dialog; // 删除对话框

	public FragmentOne() {
		super(R.layout.fragment_msg);
	}

	/**
	 * 视图是否尚未初始化
	 */
	private boolean flag2 = true;

	@Override
	protected void loadFragment() {

	}

	@Override
	public void onStart() {
		super.onStart();
		if (flag2) {
			flag2 = false;
			initViews();
		}
	}

	/**
	 * 初始化视图
	 */
	private void initViews() {
		dialog = DeleteDialog.newInstance();
		msg_listview = (XListView) findViewById(R.id.msg_listview);
		msg_listview
				.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
					@Override
					public boolean onItemLongClick(AdapterView<?> parent,
							View view, final int position, long id) {
						dialog.show(getActivity().getSupportFragmentManager(),
								"dialog");
						dialog.delete(new DeleteDialogInterface() {
							@Override
							public void success(Boolean t) {
								ToastUtil.showShortToast(getActivity(), "删除成功");
								delete(msgDatas.get(position - 1).getId());
								msgDatas.remove(position - 1);
								catergorAdapter.notifyDataSetChanged();
							}
						});
						return true;
					}
				});
		msgDatas.clear();
		catergorAdapter = new FragmentOne.CatergorAdapter(msgDatas);
		msg_listview.setAdapter(catergorAdapter);
		initView();
	}

	/**
	 * 删除信息
	 * 
	 * @param detailids
	 */
	public void delete(String detailids) {
		final List<String> id = new ArrayList<String>();
		id.add(detailids);
		new Thread() {
			@Override
			public void run() {
				try {
					HashMap<String, Object> params = new HashMap<String, Object>();
					params.put("detailids", id);

					Base64Util.decode(Webservice.request("171", params).getDataContent());
					dialog.dismiss();
				} catch (Exception e) {
				}
			}
		}.start();
	}

	@SuppressWarnings("ConstantConditions")
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 1:
			initView();
			break;
		default:
			break;
		}
		if (requestCode == 2 && resultCode == Activity.RESULT_OK) {
			int position = data.getIntExtra("position", -1);
			if (position >= 0)
				msgDatas.get(position).setSendSign("2");

			catergorAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onRefresh() {
		refreshListViewInBackground();
	}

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

	@UiThread
	void loadMoreInBackground() {
		if (!flag) {
			currentPage++;
			getHttpRequest(currentPage + "", COUNT + "");
		}
	}

	private void onLoad() {
		msg_listview.stopRefresh();
		msg_listview.stopLoadMore();
		msg_listview.setRefreshTime("刚刚");
	}

	@SuppressWarnings("ConstantConditions")
	private List<NotificationEntity> initData(Object obj) {
		if (obj == null) {
			return null;
		} else {
			JSONArray jsonArray = JSONArray.parseArray(obj.toString());
			List<NotificationEntity> list = new ArrayList<NotificationEntity>();
			JSONObject jsonObject = null;
			for (int i = 0; i < jsonArray.size(); i++) {
				jsonObject = jsonArray.getJSONObject(i);
				NotificationEntity notificationEntity = new NotificationEntity();
				notificationEntity.setId(jsonObject.getString("ID"));
				notificationEntity.setContent(jsonObject.getString("CONTENT"));
				notificationEntity.setChildId(jsonObject.getString("CHILD_ID"));
				notificationEntity.setReceiver(jsonObject.getString("RECEIVER"));
				notificationEntity.setSender(jsonObject.getString("SENDER"));
				notificationEntity.setImType(jsonObject
						.getString("IMTYPE"));
				notificationEntity.setReceivername(jsonObject
						.getString("RECEIVERNAME"));
				notificationEntity.setMainId(jsonObject.getString("MAIN_ID"));
				if (jsonObject.getString("SENDSIGN").equals("UNSEND"))
					notificationEntity.setSendSign("0");
				else {
					if (jsonObject.getString("SENDSIGN").equals("SENDING"))
						notificationEntity.setSendSign("1");
					else
						notificationEntity.setSendSign("2");
				}

				notificationEntity.setNotificationDate(jsonObject.getDate(
						"SENTTIME").getTime());
				notificationEntity.setTitle(jsonObject.getString("SUBJECT"));
				if (jsonObject.containsKey("res")) {
					List<String> res = new ArrayList<String>();
					JSONArray child = jsonObject.getJSONArray("res");
					for (int j = 0; j < child.size(); j++) {
						res.add(child.getJSONObject(j).getString("file"));
					}
					notificationEntity.setRes((ArrayList<String>) res);
				}
				list.add(notificationEntity);
			}
			return (ArrayList<NotificationEntity>) list;
		}
	}

	public void initView() {
		msg_listview.setXListViewListener(this);
		msg_listview.setPullLoadEnable(true);
		msg_listview.setPullRefreshEnable(true);
		msg_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterview, View view,
					int position, long id) {
				Intent intent = new Intent(getActivity(),
						NotificationShowActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("title", msgDatas.get(position - 1).getTitle());
				bundle.putString("content", msgDatas.get(position - 1)
						.getContent());
				bundle.putString("notifice_id", msgDatas.get(position - 1)
						.getId() + "");
				bundle.putString("send_sign", msgDatas.get(position - 1)
						.getSendSign());
				bundle.putLong("notification_date", msgDatas.get(position - 1)
						.getNotificationDate());
				bundle.putString("sender", msgDatas.get(position - 1)
						.getSender());
				bundle.putString("receiver", msgDatas.get(position - 1)
						.getReceivername());
				bundle.putString("main_id", msgDatas.get(position - 1)
						.getMainId());
				bundle.putStringArrayList("res",
						msgDatas.get(position - 1).getRes());
				intent.putExtras(bundle);
				intent.putExtra("flag", 1);
				intent.putExtra("position", position - 1);
				startActivityForResult(intent, 2);
			}
		});
		currentPage = 0;
		getHttpRequest(currentPage + "", COUNT + "");
	}

	@SuppressWarnings("ConstantConditions")
	private void getHttpRequest(String startpage, String count) {
		flag = true;
		RequestParams params = new RequestParams();
		params.add("sid", BaseApplication.getSessionId());
		params.add("startpage", startpage);
		params.add("count", count);
		LoadDatahandler loadHandler = new LoadDatahandler() {
			@Override
			public void onSuccess(PssGenericResponse data) {
				Message msg = new Message();
				msg.arg1 = 1;
				msg.obj = data.getDataContent();
				mHandler.sendMessage(msg);
				flag = false;
			}

			@Override
			public void onFailure(String error, String messageStr) {
				Message msg = new Message();
				msg.arg1 = 4;
				mHandler.sendMessage(msg);
				flag = false;
			}
		};
		GenericResponseHandler responseHandler = new GenericResponseHandler(
				getActivity(), loadHandler, true);
		HttpClientUtil.asyncPost(PssUrlConstants.NOTIFICATION, params,
				responseHandler);
	}

	private Handler mHandler = new Handler() {
		@SuppressWarnings("ConstantConditions")
		public void handleMessage(Message msg) {
			switch (msg.arg1) {
			case 1:
				if (currentPage == 0) {
					msgDatas.clear();
				}
				List<NotificationEntity> pageDatas = initData(msg.obj);
				if (pageDatas != null)
					msgDatas.addAll(pageDatas);
				catergorAdapter.notifyDataSetChanged();
				onLoad();
			case 2:
				break;
			case 3:
				break;
			case 4:
				if (currentPage > 0)
					currentPage--;
				onLoad();
			default:
				break;
			}
		}
	};

	public class CatergorAdapter extends BaseAdapter {
		List<NotificationEntity> appdatas;

		public CatergorAdapter(List<NotificationEntity> datas) {
			this.appdatas = datas;
		}

		@Override
		public int getCount() {
			return this.appdatas.size();
		}

		@Override
		public Object getItem(int position) {
			return 0;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = new ViewHolder();
			layoutInflater = LayoutInflater.from(getActivity());
			if (convertView == null) {
				convertView = layoutInflater
						.inflate(R.layout.activity_msg_item, null);
				holder.tvState = ((TextView) convertView
						.findViewById(R.id.tvState));
				holder.title = ((TextView) convertView
						.findViewById(R.id.msgitem_title));
				holder.content = ((TextView) convertView
						.findViewById(R.id.msgitem_content));
				holder.time = ((TextView) convertView
						.findViewById(R.id.msgitem_time));
				holder.imgTitle = ((ImageView) convertView
						.findViewById(R.id.imgTitle));
				holder.tvSender = ((TextView) convertView
						.findViewById(R.id.tvSender));
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			String imgName = this.appdatas.get(position).getImType();
			if (StringUtils.isEmpty(imgName))
				holder.imgTitle.setImageResource(R.drawable.jxth_aq);
			else {
				if (imgName.equals("tz"))
					holder.imgTitle.setImageResource(R.drawable.xx_tz);
				else if (imgName.equals("sr"))
					holder.imgTitle.setImageResource(R.drawable.jxht_jk);
				else if (imgName.equals("zy"))
					holder.imgTitle.setImageResource(R.drawable.xx_zy);
				else if (imgName.equals("dx"))
					holder.imgTitle.setImageResource(R.drawable.xx_dx);
				else if (imgName.equals("lx"))
					holder.imgTitle.setImageResource(R.drawable.xx_lx);
				else if (imgName.equals("fy"))
					holder.imgTitle.setImageResource(R.drawable.xx_fy);
				else
					holder.imgTitle.setImageResource(R.drawable.jxth_aq);
			}

			if (this.appdatas.get(position).getSendSign().equals("2")) {
				holder.tvState.setTextColor(getResources()
						.getColor(R.color.gray));
				holder.title.setTextColor(getResources().getColor(R.color.gray));
				holder.content.setTextColor(getResources().getColor(
						R.color.gray));
				holder.time.setTextColor(getResources().getColor(R.color.gray));
				holder.tvSender.setTextColor(getResources().getColor(
						R.color.gray));
				holder.tvState.setText("(已读)");
			} else {
				holder.tvState.setTextColor(getResources()
						.getColor(R.color.red));
				holder.title.setTextColor(getResources()
						.getColor(R.color.black));
				holder.content.setTextColor(getResources().getColor(
						R.color.black));
				holder.time.setTextColor(getResources().getColor(R.color.black));
				holder.tvSender.setTextColor(getResources().getColor(
						R.color.blue_02));

				holder.tvState.setText("(未读)");
			}
			holder.tvSender.setText("-" + this.appdatas.get(position).getSender());
			holder.title.setText(this.appdatas.get(position).getTitle());
			holder.content.setText(this.appdatas.get(position).getContent());
			holder.time
					.setText(DateFormatUtil.formatDate(
							new Date(this.appdatas.get(position)
									.getNotificationDate()),
							CommonEnumConstants.DateFormatEnum.CHINA_TIME));
			return convertView;
		}

	}

	public static class ViewHolder {
		TextView title; // 标题
		TextView tvSender; // 发送人
		ImageView imgTitle; // 类型图标
		TextView tvState; // 已读状态
		TextView content;// 内容
		TextView time;// 发送时间
	}
}
