/*
 * Chat-history adapter with two row layouts. getItemViewType maps tag 0 to the right-side layout
 * with the staff avatar, and any other tag to the left-side layout with the parent avatar; getView
 * picks the layout and avatar from the same type. Callers fill the list returned by getDatas and
 * then call notifyDataSetChanged.
 */
package com.valritia.productions.gardenworld.maas.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.valritia.productions.gardenworld.maas.R;
import com.valritia.productions.gardenworld.maas.config.PssUrlConstants;
import com.valritia.productions.gardenworld.maas.entity.ChatHomeEntity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 聊天记录：老师发送(tag 0)在右边，家长发送(tag 1)在左边
 */
public class ChatHomeAdapter extends BaseAdapter {
	private Context context;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	private List<ChatHomeEntity> datas = new ArrayList<ChatHomeEntity>();
	/**
	 * One formatter per adapter; times display like "2020-01-31 08:05" in pattern yyyy-MM-dd
	 * HH:mm.
	 */
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");

	public ChatHomeAdapter(Context context, ImageLoader imageLoader, DisplayImageOptions options) {
		this.context = context;
		this.imageLoader = imageLoader;
		this.options = options;
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public Object getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		// Must match the range of getItemViewType (0 and 1) so the ListView recycles rows by
		// layout.
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		// Any non-zero tag counts as a parent message.
		return datas.get(position).getTag() == 0 ? 0 : 1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ChatHomeEntity entity = datas.get(position);
		// Based on the view type, so a recycled row always has the layout that matches this
		// message.
		boolean mine = getItemViewType(position) == 0;
		ViewHolder holder = ViewHolder.get(context, parent, position,
				mine ? R.layout.activity_mail_chat_to : R.layout.activity_mail_chat_from, convertView);
		// A message with no time shows an empty label instead of failing to format.
		holder.setText(R.id.tv_time, entity.getTime() == null ? "" : dateFormat.format(entity.getTime()));
		holder.setText(R.id.tv_content, entity.getContent());
		ImageView head = holder.getView(mine ? R.id.ivRighthead : R.id.ivLefthead);
		// The avatar URL is the download prefix plus the sender's stored head path.
		imageLoader.displayImage(PssUrlConstants.DOWNLOAD_IMG + (mine ? entity.getEmpHead() : entity.getParentHead()), head, options);
		return holder.getConvertView();
	}

	/**
	 * Returns the live list, not a copy.
	 */
	public List<ChatHomeEntity> getDatas() {
		return datas;
	}
}
