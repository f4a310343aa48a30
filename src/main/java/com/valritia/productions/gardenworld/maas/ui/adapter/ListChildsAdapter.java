/*
 * Lists children as rows with a round photo, a name and a checkbox, built from maps keyed "url",
 * "name" and "cbFlag". Row sizes are worked out in pixels from the display density. Photos come
 * from the activity's Universal Image Loader and, once loaded, are scaled and made round with
 * ImageTool. Tapping a row does not change the checkbox itself: it passes the view, the position
 * and the row's checkbox to the OnItemClickClass callback. initData and clear change the data
 * without refreshing, so the caller must call notifyDataSetChanged.
 */
package com.valritia.productions.gardenworld.maas.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maas.R;
import com.valritia.productions.gardenworld.maas.config.PssUrlConstants;
import com.valritia.productions.gardenworld.maas.image.ImageTool;
import com.valritia.productions.gardenworld.maas.ui.activity.SelecteNotificePersonActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.HashMap;

public class ListChildsAdapter extends BaseAdapter {

	private Context context;
	private  ArrayList<HashMap<String, Object>> datas;
	/**
	 * Display density used to turn dp into pixels; for example, 2.0 on an xhdpi screen.
	 */
	private float scale = 0;
	private int width;
	private int height;
	OnItemClickClass onItemClickClass;
	protected ImageLoader imageLoader;
	private DisplayImageOptions headOptions;
       /**
        * Density is read from context, while the screen size and the image loader come from the
        * activity.
        */
       public ListChildsAdapter(Context context, OnItemClickClass onItemClickClass, SelecteNotificePersonActivity activity) {
		super();
		this.context = context;
		datas=new ArrayList<HashMap<String,Object>>();
		this.onItemClickClass = onItemClickClass;
		this.width=activity.getmScreenWidth();
		this.height=activity.getmScreenHeight();
		
		scale = context.getResources().getDisplayMetrics().density;
		imageLoader = activity.getImageLoader();
		// The dfchild drawable stands in while loading, for an empty URI and on failure; images
		// are cached in memory and on disk.
		headOptions = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.dfchild) // 设置图片下载期间显示的图片
		.showImageForEmptyUri(R.drawable.dfchild) // 设置图片Uri为空或是错误的时候显示的图片
		.showImageOnFail(R.drawable.dfchild)// 设置图片加载或解码过程中发生错误显示的图片
		.cacheInMemory(true) // 设置下载的图片是否缓存在内存中
		.cacheOnDisk(true) // 设置下载的图片是否缓存在SD卡中
		.considerExifParams(true) // 是否考虑JPEG图像EXIF参数（旋转，翻转）
		.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)// 设置图片以如何的编码方式显示
		.bitmapConfig(Bitmap.Config.RGB_565)// 设置图片的解码类型
		.build();// 构建完成
		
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
		// The position doubles as the row id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup arg2) {
		Holder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.list_notification_selectchild, null);
			holder = new Holder();
			holder.imageView1 = (ImageView) convertView.findViewById(R.id.imageView1);
			
			holder.checkBox1 = (CheckBox) convertView.findViewById(R.id.checkBox1);
			holder.tvchildName = (TextView) convertView.findViewById(R.id.tvChildName);
			//根据手机分辨率来定义控件大小
			LinearLayout.LayoutParams layoutParams1= new LinearLayout.LayoutParams((int) (25 * scale + 0.5f),(int) (25 * scale + 0.5f));
			// Converts dp to pixels, with +0.5 rounding to nearest: the checkbox is 25dp square
			// with 18dp margins, so at scale 2.0 it is (int)50.5 = 50 px wide.
			layoutParams1.leftMargin = (int) (18 * scale + 0.5f);
			layoutParams1.rightMargin=(int) (18 * scale + 0.5f);
			layoutParams1.topMargin =(int) (18 * scale + 0.5f);
			layoutParams1.bottomMargin =(int) (18 * scale + 0.5f);
		    holder.checkBox1.setLayoutParams(layoutParams1);
		    // The photo is 46dp square with 15dp side and 7dp top and bottom margins; at scale 1.5
		    // the side is (int)69.5 = 69 px.
		    LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams((int) (46 * scale + 0.5f),(int) (46 * scale + 0.5f));
	        layoutParams2.leftMargin = (int) (15 * scale + 0.5f);
	        layoutParams2.rightMargin=(int) (15 * scale + 0.5f);
	        layoutParams2.topMargin =(int) (7 * scale + 0.5f);
	        layoutParams2.bottomMargin =(int) (7 * scale + 0.5f);
	        holder.imageView1.setLayoutParams(layoutParams2);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		// A final copy is needed so the anonymous loading listener below can reach this row's
		// views.
		final Holder holder1 = holder;
		// The loader first shows the bitmap as delivered; onLoadingComplete then replaces it with
		// the round version.
		imageLoader.displayImage( PssUrlConstants.DOWNLOAD_IMG +datas.get(position).get("url"), holder.imageView1, headOptions, new ImageLoadingListener() {
			
			@Override
			public void onLoadingStarted(String imageUri, View view) {
			}
			
			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
			}
			
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				// Scales the bitmap to the same 46dp square as the image view before ImageTool
				// makes it round.
				holder1.imageView1.setImageBitmap(ImageTool.transformCircle(Bitmap.createScaledBitmap(loadedImage, (int)(46*scale+0.5f), (int)(46*scale+0.5f), true)));
			}
			
			@Override
			public void onLoadingCancelled(String imageUri, View view) {
			}
		});
		
		// Only a value equal to the String "true" checks the box; anything else, including a
		// Boolean true, leaves it unchecked.
		if(datas.get(position).get("cbFlag").equals("true")){
			holder.checkBox1.setChecked(true);
		}else{
			holder.checkBox1.setChecked(false);
		}
		holder.tvchildName.setText((String)datas.get(position).get("name"));
		// A new listener on each bind captures this row's current position and checkbox.
		convertView.setOnClickListener(new OnPhotoClick(position,holder.checkBox1));
		return convertView;
	}
	
	public void clear(){
		datas.clear();
	}
	
	/**
	 * Copies the map references into the adapter's own list, so later changes to newData's list do
	 * not reach the adapter, while the maps themselves stay shared.
	 */
	public void initData(ArrayList<HashMap<String, Object>> newData){
		clear();
		for(HashMap<String, Object> obj : newData)
			datas.add(obj);
	}
	
	
	/**
	 * Returns the live list, so edits to it show in the rows after the next refresh.
	 */
	public ArrayList<HashMap<String, Object>> getDatas() {
		return datas;
	}
	/**
	 * Whoever supplies this callback decides what a tap does to the checkbox and to the row's
	 * "cbFlag".
	 */
	public static interface OnItemClickClass {
		public void OnItemClick(View v, int Position,CheckBox checkBox);
	}
	
	class Holder {
		ImageView imageView1;
		CheckBox checkBox1;
		TextView tvchildName;
	}
	
	class OnPhotoClick implements View.OnClickListener {
		int position;
		CheckBox checkBox;

		public OnPhotoClick(int position,CheckBox checkBox) {
			this.position = position;
			this.checkBox=checkBox;
		}

		@Override
		public void onClick(View v) {
			if (datas != null && onItemClickClass != null) {
				onItemClickClass.OnItemClick(v,position,checkBox);
			}
		}
	}
}
