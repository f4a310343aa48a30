/*
 * Lists the episodes of a story with their name and duration. A single type icon, chosen by the
 * type given at construction, is used for every row. setDataList either replaces or appends, and
 * refreshes once either way.
 */
package com.valritia.productions.gardenworld.maas.ui.adapter;

import android.content.Context;

import com.valritia.productions.gardenworld.maas.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/** 故事的集数列表(name, duration, res...)，type "sp" 为视频，否则为音频 */
public class StoryinfoSetsAdapter extends CommonAdapter<HashMap<String, Object>> {
	private String type;

	public StoryinfoSetsAdapter(Context context, String type) {
		super(context, new ArrayList<HashMap<String, Object>>(), R.layout.list_item_storysets);
		this.type = type;
	}

	@Override
	public void convert(ViewHolder holder, HashMap<String, Object> item) {
		// Concatenating with "" turns a missing entry into the text "null" instead of failing.
		holder.setText(R.id.tvSetsname, "" + item.get("name"));
		holder.setText(R.id.tvDuration, "" + item.get("duration"));
		// Any type other than "sp", including null, gets the music icon.
		holder.setImagereSource(R.id.imgType, "sp".equals(type) ? R.drawable.story_video : R.drawable.story_music);
	}

	public List<HashMap<String, Object>> getDataList() {
		return datas;
	}

	/** refresh 为 true 时替换(刷新)，否则追加(加载更多) */
	public void setDataList(List<HashMap<String, Object>> dataList, boolean refresh) {
		if (refresh) {
			datas.clear();
		}
		addDatas(dataList);
	}
}
