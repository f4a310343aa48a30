/*
 * Shows local image files in a grid, loading each one by absolute path with Glide. Items are
 * looked up in the map by their row position, so the map must hold keys 0 to size minus one, or
 * getView gets a null model.
 */
package com.valritia.productions.gardenworld.maas.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.valritia.productions.gardenworld.maas.R;
import com.valritia.productions.gardenworld.maas.entity.ImgCheckModel;

import java.io.File;
import java.util.HashMap;

/**
 * 本地相册图片网格，选中的图片显示勾选标记(image2)
 */
public class ImgGridViewCheckAdapter extends BaseAdapter {
	private Context context;
	private HashMap<Integer, ImgCheckModel> mediaImage;

	public ImgGridViewCheckAdapter(Context context, HashMap<Integer, ImgCheckModel> mediaImage) {
		this.context = context;
		this.mediaImage = mediaImage;
	}

	@Override
	public int getCount() {
		return mediaImage.size();
	}

	@Override
	public Object getItem(int position) {
		return mediaImage.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = ViewHolder.get(context, parent, position, R.layout.img_gridview_item, convertView);
		ImgCheckModel model = mediaImage.get(position);
		ImageView image = holder.getView(R.id.image);
		// The image is centre-cropped into the cell, with a flat colour placeholder shown while
		// the file decodes. Glide replaces any earlier request on a recycled ImageView.
		Glide.with(context).load(new File(model.absolutePath)).centerCrop().placeholder(R.color.gainsboro).into(image);
		// Visibility is set in both directions because a recycled cell keeps the previous item's
		// mark.
		holder.getView(R.id.image2).setVisibility(model.isChecked ? View.VISIBLE : View.GONE);
		return holder.getConvertView();
	}
}
