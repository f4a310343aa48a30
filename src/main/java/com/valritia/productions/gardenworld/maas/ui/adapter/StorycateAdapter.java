/*
 * Grid of story categories in which each map supplies the name text and an img path. Universal
 * Image Loader fetches the image from the download base. setDataList replaces the contents in
 * place.
 */
package com.valritia.productions.gardenworld.maas.ui.adapter;

import android.content.Context;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.valritia.productions.gardenworld.maas.R;
import com.valritia.productions.gardenworld.maas.config.PssUrlConstants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/** 故事分类网格(cate_id, name, img) */
public class StorycateAdapter extends CommonAdapter<HashMap<String, String>> {

	public StorycateAdapter(Context context) {
		super(context, new ArrayList<HashMap<String, String>>(), R.layout.list_item_infomationcate);
	}

	@Override
	public void convert(ViewHolder holder, HashMap<String, String> item) {
		holder.setText(R.id.cate_name, item.get("name"));
		ImageView img = holder.getView(R.id.img_cate);
		// This uses the ImageLoader singleton, which must already be initialised, as
		// BaseActivity.onCreate does.
		ImageLoader.getInstance().displayImage(PssUrlConstants.DOWNLOAD_IMG + item.get("img"), img);
	}

	public List<HashMap<String, String>> getDataList() {
		return datas;
	}

	public void setDataList(List<HashMap<String, String>> dataList) {
		// The list is cleared first, so the list from getDataList must not be passed back in.
		datas.clear();
		addDatas(dataList);
	}
}
