/*
 * Lists courses from a fastjson JSONArray, each row showing course_name and an image built from
 * the download base plus the img field. setDatas only stages new data, and notifyDataSetChanged
 * swaps it in just before the redraw. That way the count the list sees changes in the same step as
 * its refresh.
 */
package com.valritia.productions.gardenworld.maas.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.valritia.productions.gardenworld.maas.R;
import com.valritia.productions.gardenworld.maas.config.PssUrlConstants;

/**
 * 选择课程列表：flag 为 "1" 的课程显示选中标记
 */
public class LessonSelectAdapter extends BaseAdapter {
	private Context context;
	private JSONArray datas;
	/** 后台线程取到的新数据，刷新时才换上，避免列表在刷新前看到数量变化 */
	private JSONArray newDatas;

	public LessonSelectAdapter(Context context) {
		this.context = context;
	}

	@Override
	public int getCount() {
		// The count stays zero until the first staged array has been swapped in.
		return datas == null ? 0 : datas.size();
	}

	@Override
	public Object getItem(int position) {
		return datas.getJSONObject(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = ViewHolder.get(context, parent, position, R.layout.list_item_lessonselect, convertView);
		JSONObject item = datas.getJSONObject(position);
		holder.setText(R.id.tvCoursename, item.getString("course_name"));
		ImageView img = holder.getView(R.id.ivCourseimg);
		Glide.with(context).load(PssUrlConstants.DOWNLOAD_IMG + item.getString("img")).centerCrop()
				.placeholder(R.color.gainsboro).into(img);
		// INVISIBLE keeps the mark's space in the row. Any flag other than "1", including a
		// missing one, hides it.
		holder.getView(R.id.ivSelect).setVisibility("1".equals(item.getString("flag")) ? View.VISIBLE : View.INVISIBLE);
		return holder.getConvertView();
	}

	public JSONArray getDatas() {
		return datas;
	}

	/** 可在后台线程调用，调用 notifyDataSetChanged 后生效 */
	public void setDatas(JSONArray datas) {
		this.newDatas = datas;
	}

	@Override
	public void notifyDataSetChanged() {
		// A null value here means nothing is staged, so a plain refresh keeps the current array.
		if (newDatas != null) {
			datas = newDatas;
			newDatas = null;
		}
		super.notifyDataSetChanged();
	}
}
