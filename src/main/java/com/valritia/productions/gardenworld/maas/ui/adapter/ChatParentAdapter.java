/*
 * Binds a list of ChatParent records to rows of a chat list. Each row shows an unread-count badge,
 * a sex icon, a display name followed by the child's name, and a circular head image. getView
 * inflates the row layout only when no recycled view is supplied and caches the child views in a
 * ViewHolder stored as the view's tag. It then fills those views from the datas entry at that
 * position. setDatas only swaps the list reference and does not call notifyDataSetChanged itself.
 */
package com.valritia.productions.gardenworld.maas.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maas.R;
import com.valritia.productions.gardenworld.maas.config.PssUrlConstants;
import com.valritia.productions.gardenworld.maas.entity.ChatParent;
import com.valritia.productions.gardenworld.maas.image.ImageTool;
import com.valritia.productions.gardenworld.maas.utils.StringUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

public class ChatParentAdapter extends BaseAdapter{
	/**
	 * Starts as an empty list, so getCount returns 0 before setDatas is called. A null passed to
	 * setDatas would make getCount fail.
	 */
	private List<ChatParent> datas = new ArrayList<ChatParent>();
	private Context context;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	public ChatParentAdapter(Context context, ImageLoader imageLoader, DisplayImageOptions options) {
		this.context = context;
		this.imageLoader = imageLoader;
		this.options = options;
	}
	@Override
	public int getCount() {
		return datas.size();
	}
	/**
	 * Returns null for every position, and getItemId returns 0, so callers read rows through
	 * getDatas instead.
	 */
	@Override
	public Object getItem(int position) {
		return null;
	}
	@Override
	public long getItemId(int position) {
		return 0;
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.list_item_chatemp, null);
			viewHolder.ivSex = (ImageView) convertView.findViewById(R.id.ivSex);
			viewHolder.tvName = (TextView)convertView.findViewById(R.id.tvName);
			viewHolder.ivHead = (ImageView)convertView.findViewById(R.id.ivHead);
			viewHolder.tvUncount = (TextView)convertView.findViewById(R.id.tvUncount);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder)convertView.getTag();
		}
		// The badge shows only for a count that is non-empty and not the string "0". For example,
		// "3" shows "3", while "" or "0" hides the badge with GONE so it takes no space.
		if (!StringUtils.isEmpty(datas.get(position).getCount())&&!datas.get(position).getCount().equals("0")) {
			viewHolder.tvUncount.setVisibility(View.VISIBLE);
			viewHolder.tvUncount.setText(datas.get(position).getCount());
		}else{
			viewHolder.tvUncount.setVisibility(View.GONE);
		}
		// Every branch sets the visibility, because a recycled row keeps the state of the row it
		// last showed. Any value other than "MALE" or "FEMALE" uses INVISIBLE, which keeps the
		// icon's space in the layout.
		if (datas.get(position).getSex().equals("MALE")) {
			viewHolder.ivSex.setVisibility(View.VISIBLE);
			viewHolder.ivSex.setImageResource(R.drawable.sex_boy);
		}else if (datas.get(position).getSex().equals("FEMALE")) {
			viewHolder.ivSex.setVisibility(View.VISIBLE);
			viewHolder.ivSex.setImageResource(R.drawable.sex_girl);
		}else {
			viewHolder.ivSex.setVisibility(View.INVISIBLE);
		}
		// Prefers the name and falls back to the nickname, wrapping the child name in full-width
		// parentheses. For example, name "Li" and child "Tom" give "Li（Tom）".
		if (!StringUtils.isEmpty(datas.get(position).getName())) {
			viewHolder.tvName.setText(datas.get(position).getName()+"（"+datas.get(position).getChildName()+"）");
		}else if(!StringUtils.isEmpty(datas.get(position).getNickname())){
			viewHolder.tvName.setText(datas.get(position).getNickname()+"（"+datas.get(position).getChildName()+"）");
		}
		if (!StringUtils.isEmpty(datas.get(position).getImg())) {
			// The URL is the DOWNLOAD_IMG prefix joined directly to the img value. Only the
			// completion callback does any work.
			imageLoader.displayImage(PssUrlConstants.DOWNLOAD_IMG+datas.get(position).getImg(), viewHolder.ivHead, options,
					new ImageLoadingListener() {
    					@Override
    					public void onLoadingStarted(String imageUri, View view) {
    						//开始下载图片
    					}
    					@Override
    					public void onLoadingFailed(String imageUri, View view,
    							FailReason failReason) {
    						//下载图片失败
    					}
    					@Override
    					public void onLoadingComplete(String imageUri, View view,
    							Bitmap loadedImage) {
    						//下载图片成功
    						if(loadedImage!=null){
    							try {
    								viewHolder.ivHead.setImageBitmap(ImageTool.transformCircle(loadedImage));
    							} catch (java.lang.OutOfMemoryError e) {
    							}
    						}
    					}
    					@Override
    					public void onLoadingCancelled(String imageUri, View view) {
    						//下载图片取消
    					}
    		});
		}else{
			// Without an img value the default head drawable is set, which also clears any image
			// left from a recycled row.
			viewHolder.ivHead.setImageResource(R.drawable.defult_head);
		}
		
		return convertView;
	}
	public List<ChatParent> getDatas() {
		return datas;
	}
	public void setDatas(List<ChatParent> datas) {
		this.datas = datas;
	}
	/**
	 * Holds the four child views so findViewById runs once per inflated row rather than on every
	 * bind.
	 */
	class ViewHolder{
		ImageView ivSex;
		TextView tvName;
		ImageView ivHead;
		TextView tvUncount;
	}
}
