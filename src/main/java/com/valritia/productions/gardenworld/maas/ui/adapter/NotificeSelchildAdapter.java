/*
 * Shows a list of children, each row with a default head image, a checkbox and the name taken from
 * the map key "child_name". Every row view it inflates is kept in holderlist by position and
 * returned again for that position instead of Android's convertView, so each row keeps its own
 * checkbox. Row clicks go to the OnItemClickClass callback with the position and that row's
 * checkbox.
 */
package com.valritia.productions.gardenworld.maas.ui.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maas.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class NotificeSelchildAdapter extends BaseAdapter {

	/**
	 * Highest position inflated so far; starting at -1 means no position counts as cached at
	 * first.
	 */
	private int index = -1;
	Context context;
	OnItemClickClass onItemClickClass;
	ArrayList<HashMap<String, Object>> lsDatas;
	/**
	 * Row views indexed by position, with null in slots not yet inflated.
	 */
	List<View> holderlist;
       public NotificeSelchildAdapter(Context context, OnItemClickClass onItemClickClass, ArrayList<HashMap<String, Object>> datas) {
		super();
		this.context = context;
		this.onItemClickClass = onItemClickClass;
		this.lsDatas = datas;
		holderlist = new ArrayList<View>();
	}

	@Override
	public int getCount() {
		return lsDatas.size();
	}

	@Override
	public Object getItem(int position) {
		return lsDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		 return position; 
	}
	
	public void setIndex(int index) {  
        this.index = index; 
    } 

	@Override
	public View getView(int position, View convertView, ViewGroup arg2) {
		Holder holder;
		// views already created are kept in holderlist and reused by position
		if (((position == index) || (position <= index)) && position < holderlist.size() && holderlist.get(position) != null) {  
			holder = (Holder) holderlist.get(position).getTag();
			convertView = holderlist.get(position);  
        }else{
        	// Raising index lets the next call for this position take the reuse branch.
        	index = Math.max(index, position);
	        convertView = LayoutInflater.from(context).inflate(R.layout.list_notification_selectchild, null);
			holder = new Holder();
			holder.imageView = (ImageView) convertView.findViewById(R.id.imageView1);
			holder.checkBox = (CheckBox) convertView.findViewById(R.id.checkBox1);
			holder.tvChildName = (TextView) convertView.findViewById(R.id.tvChildName);
			convertView.setTag(holder);
			// Pads with nulls so set() has a slot; with size 2 and position 4, three nulls are
			// added before slot 4 is set.
			while (holderlist.size() <= position) {
				holderlist.add(null);
			}
			holderlist.set(position, convertView);
        }
		Resources resources = context.getResources();  
	    // Decoded and scaled to 200 by 200 on every call, reused rows included.
	    Bitmap bmp= BitmapFactory.decodeResource(resources,R.drawable.img_attendance_defalut_head);  
	    bmp = Bitmap.createScaledBitmap(bmp,200, 200, false); 
		holder.imageView.setImageBitmap(bmp);
		holder.tvChildName.setText((String)lsDatas.get(position).get("child_name"));
		// A new listener per bind captures this position and this row's checkbox.
		convertView.setOnClickListener(new OnPhotoClick(position,holder.checkBox));
		return convertView;
	}
	public static interface OnItemClickClass {
		public void OnItemClick(View v, int Position,CheckBox checkBox);
	}
	
	class Holder {
		ImageView imageView;
		CheckBox checkBox;
		TextView tvChildName;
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
			// Clicks do nothing without data or a callback.
			if (lsDatas != null && onItemClickClass != null) {
				onItemClickClass.OnItemClick(v,position,checkBox);
			}
		}
	}
}
