/*
 * Grid of story labels, each cell showing the name entry of its map. It starts with its own empty
 * list, whose contents setDataList replaces in place.
 */
package com.valritia.productions.gardenworld.maas.ui.adapter;

import android.content.Context;

import com.valritia.productions.gardenworld.maas.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/** 故事标签网格 */
public class StoryLabelAdapter extends CommonAdapter<HashMap<String, Object>> {

	public StoryLabelAdapter(Context context) {
		super(context, new ArrayList<HashMap<String, Object>>(), R.layout.grid_item_storylabel);
	}

	@Override
	public void convert(ViewHolder holder, HashMap<String, Object> item) {
		holder.setText(R.id.tvLabel, (String) item.get("name"));
	}

	public List<HashMap<String, Object>> getDataList() {
		return datas;
	}

	public void setDataList(List<HashMap<String, Object>> dataList) {
		// The list is cleared in place, then addDatas appends and refreshes once. dataList must
		// not be this same list, or it is emptied before being copied.
		datas.clear();
		addDatas(dataList);
	}
}
