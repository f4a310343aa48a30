/*
 * Backs a list or grid from a List of items: getView fetches a recycled or new ViewHolder for the
 * layout, lets the subclass's convert fill it with the item at that position, and returns its root
 * view. Each mutator changes the shared list and then calls notifyDataSetChanged so the view
 * redraws.
 */
package com.valritia.productions.gardenworld.maas.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * 通用列表适配器：子类只需实现 convert，把一条数据填到 ViewHolder 中
 */
public abstract class CommonAdapter<T> extends BaseAdapter {
	protected Context context;
	/**
	 * This is the caller's own list, kept without copying, and it must be mutable for addDatas and
	 * remove to work.
	 */
	protected List<T> datas;
	private int layoutId;

	public CommonAdapter(Context context, List<T> datas, int layoutId) {
		this.context = context;
		this.datas = datas;
		this.layoutId = layoutId;
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public T getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = ViewHolder.get(context, parent, position, layoutId, convertView);
		convert(holder, getItem(position));
		return holder.getConvertView();
	}

	/** 填充一行 */
	public abstract void convert(ViewHolder holder, T t);

	/** 换成新的数据列表并刷新 */
	public void initDatas(List<T> datas) {
		this.datas = datas;
		notifyDataSetChanged();
	}

	/** 追加数据(加载更多) */
	public void addDatas(List<T> datas) {
		this.datas.addAll(datas);
		notifyDataSetChanged();
	}

	public void remove(int position) {
		datas.remove(position);
		notifyDataSetChanged();
	}
}
