/*
 * Backs a grid of attachment cells from a list of strings. Each entry becomes one of three tiles:
 * an audio tile that shows a recording length, an add-button tile for the entry "0", or a picture
 * that Glide loads from the entry as a path or URL. Cell size is fixed once in the constructor at
 * 23% of the screen width. Callers change the list through getData, addTofirst and removeItem, and
 * none of these calls notifyDataSetChanged, so the caller must refresh the grid afterwards.
 */
package com.valritia.productions.gardenworld.maas.ui.adapter;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.valritia.productions.gardenworld.maas.R;
import com.valritia.productions.gardenworld.maas.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maas.utils.StringUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class AddImgsAdapter extends BaseAdapter {
	private BaseActivity activity;
	private ArrayList<String> data;
	/**
	 * Side length in pixels of each square photo cell, set by getWidthAndHeight before any view is
	 * built.
	 */
	private int width;

	public AddImgsAdapter(BaseActivity activity) {
		this.activity = activity;
		data = new ArrayList<String>();
		getWidthAndHeight(activity);
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final Holder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(activity).inflate(
					R.layout.add_imgsitem, null);
			holder = new Holder();
			holder.ivPhoto = (ImageView) convertView.findViewById(R.id.ivPhoto);
			holder.tvResTimes = (TextView) convertView.findViewById(R.id.tvResTimes);
			// Square params are applied only when a cell is inflated; recycled cells keep the ones
			// they already have.
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, width);
			holder.ivPhoto.setLayoutParams(params);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}


		if (!StringUtils.isEmpty(data.get(position))) {

			String pathString_ [] = data.get(position).split("[.]");
			// An entry counts as audio only when the text after its last dot is exactly mp3, so
			// "x.MP3" goes to the image branch.
			if(pathString_ != null && pathString_.length > 0 && pathString_[pathString_.length-1].equals("mp3")){

				holder.tvResTimes.setVisibility(View.VISIBLE);

				// audio entries carry their length in milliseconds between the '@' markers
				String audioLengString = data.get(position).substring(data.get(position).indexOf("@")+1, data.get(position).lastIndexOf("@"));
				// Audio entries must hold digits between a first and a last '@', or substring or
				// parseLong throws here. Example: 65000 is under 3,600,000 (one hour) and takes
				// the mm:ss branch, 7,200,000 takes HH:mm:ss, and anything from 86,400,000 on
				// shows the >24h label.
				Long audioLengLong = Long.parseLong(audioLengString);
				Calendar c = Calendar.getInstance();
				c.setTimeInMillis(audioLengLong);
				if(audioLengLong >= 1000*60*60 && audioLengLong < 1000*60*60*24){
					holder.tvResTimes.setText(new SimpleDateFormat("HH:mm:ss").format(c.getTime()));
				}else if(audioLengLong < 1000*60*60){
					holder.tvResTimes.setText(new SimpleDateFormat("mm:ss").format(c.getTime()));
				}else{
					holder.tvResTimes.setText(">24h");
				}
				holder.ivPhoto.setImageResource(R.drawable.microphone_white);
			}
			else{
				
				// "0" marks the add-new tile rather than a file to load.
				if(data.get(position).equals("0")){
					holder.tvResTimes.setVisibility(View.GONE);
					Glide.with(activity)
					.load(R.drawable.addimg_new).centerCrop()
					.placeholder(R.color.gainsboro).crossFade()
					.into(holder.ivPhoto);
					
				}
				else{
					holder.tvResTimes.setVisibility(View.GONE);
					Glide.with(activity).load(data.get(position)).centerCrop()
					.placeholder(R.color.gainsboro).crossFade()
					.into(holder.ivPhoto);
				}
			}
		}
		return convertView;
	}

	class Holder {
		ImageView ivPhoto;
		TextView tvResTimes;
	}

	public ArrayList<String> getData() {
		return data;
	}

	/**
	 * New items go to the front, which shifts every existing index up by one.
	 */
	public void addTofirst(String item) {
		data.add(0, item);
	}

	public void removeItem(int indexItem) {
		data.remove(indexItem);
	}

	public void getWidthAndHeight(BaseActivity activity) {
		WindowManager manager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics outMetrics = new DisplayMetrics();
		manager.getDefaultDisplay().getMetrics(outMetrics);
		width = (int) (outMetrics.widthPixels * 0.23);
	}

}
