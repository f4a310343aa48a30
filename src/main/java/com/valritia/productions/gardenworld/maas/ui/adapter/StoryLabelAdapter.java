package com.valritia.productions.gardenworld.maas.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.valritia.productions.gardenworld.maas.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/** 故事标签网格 */
public class StoryLabelAdapter extends BaseAdapter {
	private Context context;
	private List<HashMap<String, Object>> dataList = new ArrayList<HashMap<String, Object>>();

	public StoryLabelAdapter(Context context) {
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
		ViewHolder holder = ViewHolder.get(context, parent, position, R.layout.grid_item_storylabel, convertView);
		holder.setText(R.id.tvLabel, (String) dataList.get(position).get("name"));
		return holder.getConvertView();
	}

	public List<HashMap<String, Object>> getDataList() {
		return dataList;
	}

	public void setDataList(List<HashMap<String, Object>> dataList) {
		this.dataList.clear();
		this.dataList.addAll(dataList);
		notifyDataSetChanged();
	}
}
