package com.valritia.productions.gardenworld.maas.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.valritia.productions.gardenworld.maas.R;
import com.valritia.productions.gardenworld.maas.config.PssUrlConstants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/** 故事分类网格(cate_id, name, img) */
public class StorycateAdapter extends BaseAdapter {
	private Context context;
	private List<HashMap<String, String>> dataList = new ArrayList<HashMap<String, String>>();

	public StorycateAdapter(Context context) {
		this.context = context;
	}

	@Override
	public int getCount() {
		return dataList.size();
	}

	@Override
	public Object getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = ViewHolder.get(context, parent, position, R.layout.list_item_infomationcate, convertView);
		holder.setText(R.id.cate_name, dataList.get(position).get("name"));
		ImageView img = holder.getView(R.id.img_cate);
		ImageLoader.getInstance().displayImage(PssUrlConstants.DOWNLOAD_IMG + dataList.get(position).get("img"), img);
		return holder.getConvertView();
	}

	public List<HashMap<String, String>> getDataList() {
		return dataList;
	}

	public void setDataList(List<HashMap<String, String>> dataList) {
		this.dataList.clear();
		this.dataList.addAll(dataList);
		notifyDataSetChanged();
	}
}
