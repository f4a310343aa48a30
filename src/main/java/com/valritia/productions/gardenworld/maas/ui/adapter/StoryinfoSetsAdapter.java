package com.valritia.productions.gardenworld.maas.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.valritia.productions.gardenworld.maas.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/** 故事的集数列表(name, duration, res...)，type "sp" 为视频，否则为音频 */
public class StoryinfoSetsAdapter extends BaseAdapter {
	private Context context;
	private String type;
	private List<HashMap<String, Object>> dataList = new ArrayList<HashMap<String, Object>>();

	public StoryinfoSetsAdapter(Context context, String type) {
		this.context = context;
		this.type = type;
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
		ViewHolder holder = ViewHolder.get(context, parent, position, R.layout.list_item_storysets, convertView);
		holder.setText(R.id.tvSetsname, "" + dataList.get(position).get("name"));
		holder.setText(R.id.tvDuration, "" + dataList.get(position).get("duration"));
		holder.setImagereSource(R.id.imgType, "sp".equals(type) ? R.drawable.story_video : R.drawable.story_music);
		return holder.getConvertView();
	}

	public List<HashMap<String, Object>> getDataList() {
		return dataList;
	}

	/** refresh 为 true 时替换(刷新)，否则追加(加载更多) */
	public void setDataList(List<HashMap<String, Object>> dataList, boolean refresh) {
		if (refresh) {
			this.dataList.clear();
		}
		this.dataList.addAll(dataList);
		notifyDataSetChanged();
	}
}
