/*
 * Shows a list of dishes, each row with a rounded Glide-loaded image and the dish name. Tapping
 * the image opens ShowImageViewTwo with the whole image URL list and the tapped index. The delete
 * icon asks for confirmation, then deletes the dish on the server. Rows come from datas, string
 * maps read by the keys "cb_img", "cb_name" and "id", which is set together with imgdatas through
 * setDatas. Deletion stores the row in selectedPosition and runs a web-service call in an
 * AsyncTask handed to the hosting BaseActivity. On success it removes that index from both lists
 * and refreshes.
 */
package com.valritia.productions.gardenworld.maas.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.valritia.productions.gardenworld.maas.R;
import com.valritia.productions.gardenworld.maas.common.BindItem;
import com.valritia.productions.gardenworld.maas.common.MessageDialog;
import com.valritia.productions.gardenworld.maas.common.StatusType;
import com.valritia.productions.gardenworld.maas.common.Webservice;
import com.valritia.productions.gardenworld.maas.config.PssUrlConstants;
import com.valritia.productions.gardenworld.maas.ui.activity.ShowImageViewTwo;
import com.valritia.productions.gardenworld.maas.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maas.utils.CommonTools;
import com.valritia.productions.gardenworld.maas.utils.GlideRoundTransform;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FoodAdapter extends BaseAdapter{
	List<HashMap<String, String>> datas = null;
	/**
	 * Stays at -1 until a delete is confirmed. It is written by the confirm listener and later
	 * read by the background task and onPostExecute, so it carries the row index between them.
	 */
	private int selectedPosition = -1;
	private Context context;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	/**
	 * Decoded once from food_default when the adapter is built.
	 */
	private Bitmap bpDefaultHead;
	private int type;
	private ArrayList<String> imgdatas;

	public FoodAdapter(Context context, ImageLoader imageLoader, DisplayImageOptions options, int type) {
		this.context = context;
		this.imageLoader = imageLoader;
		this.options = options;
		this.bpDefaultHead = BitmapFactory.decodeResource(context.getResources(), R.drawable.food_default);
		 this.type=type;
	}
	@Override
	public int getCount() {
		// Guards the null datas that exists before setDatas, reporting zero rows.
		return datas == null ? 0 : datas.size();
	}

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
			convertView = LayoutInflater.from(context).inflate(R.layout.list_item_food, null);
			viewHolder.tvFood = (TextView) convertView.findViewById(R.id.tvFood);
			viewHolder.ivFood = (ImageView) convertView.findViewById(R.id.ivFood);
			viewHolder.imgHead = (ImageView) convertView.findViewById(R.id.imgHead);
			viewHolder.delete_img = (ImageView) convertView.findViewById(R.id.delete_img);
			viewHolder.test = (LinearLayout) convertView.findViewById(R.id.test);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder)convertView.getTag();
		}
		// Loads the DOWNLOAD_IMG prefix plus cb_img with a GlideRoundTransform of 5. food_default
		// shows while loading and on error.
		Glide.with(context).load(PssUrlConstants.DOWNLOAD_IMG+datas.get(position).get("cb_img")).transform(new BitmapTransformation[]{new GlideRoundTransform(context,5)}).placeholder(R.drawable.food_default).error(R.drawable.food_default).into(viewHolder.imgHead);
		viewHolder.tvFood.setText(datas.get(position).get("cb_name"));
		// Listeners are set again on every bind because a recycled row now stands for a different
		// position, which the final parameter captures.
		viewHolder.imgHead.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Sends the row position as "index" and imgdatas as "lsUrl". The index points at
				// the right image only while imgdatas stays in the same order as datas.
				Intent intent = new Intent(context,ShowImageViewTwo.class);
				intent.putExtra("index", position);
				Bundle bu = new Bundle();
				// An IndexOutOfBoundsException or NullPointerException here is caught, and the
				// click then does nothing.
				try{
					bu.putStringArrayList("lsUrl", imgdatas);
					intent.putExtras(bu);
					context.startActivity(intent);
				}catch (IndexOutOfBoundsException e) {
				}catch (NullPointerException e) {
				}
				 
			}
		});
		viewHolder.delete_img.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The inner listener runs only when the user confirms the dialog.
				MessageDialog.confirmDialog(context, "删除确认", "确认删除这道菜吗？", new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Must be set before deleteRecruitWorkers, because the task reads
						// selectedPosition instead of taking the index as a parameter.
						selectedPosition = position;
						deleteRecruitWorkers();
						// Closes the shared static dialog only if it is still showing.
						if (MessageDialog.dialogDel.isShowing()) {
							MessageDialog.dialogDel.dismiss();
						}
					}
				});
				
			}
		});

		return convertView;
	}
	public List<HashMap<String, String>> getDatas() {
		return datas;
	}
	/**
	 * Both lists are kept by reference. They must have the same length and order, since a delete
	 * removes the same index from each.
	 */
	public void setDatas(List<HashMap<String, String>> datas, ArrayList<String> imgdatas) {
		this.datas = datas;
		this.imgdatas = imgdatas;
	}

	/**
	 * Deletes the dish at selectedPosition on the server and removes it from the list.
	 */
	private void deleteRecruitWorkers() {
		((BaseActivity)context).putAsyncTask(new AsyncTask<Map<String, Object>, Integer, Boolean>() {
			
			@Override
			protected Boolean doInBackground(Map<String, Object>... params) {
				try {
					// A call with null or no params returns false without contacting the server,
					// which onPostExecute reports as a failed delete.
					if (params == null || params.length == 0) {
						return false;
					}
					// Sends only the row's id, marked with the Delete status, to the
					// "FoodSimpleFood" save call. Any exception from it yields false.
					BindItem bindItem = new BindItem();
					bindItem.put("id", datas.get(selectedPosition).get("id"));
					bindItem.setStatus(StatusType.Delete);
					Webservice.SaveData("FoodSimpleFood", bindItem);
				} catch (Exception e) {
					return false;
				}
				return true;
			}
			
			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				// Runs on the UI thread. On success the same index leaves both lists, then
				// notifyDataSetChanged rebinds the rows with shifted positions. For example,
				// deleting position 2 of 5 leaves 4 rows, and the former row 3 becomes row 2.
				if (result) {
					CommonTools.showShortToast(context, "删除成功");
					datas.remove(selectedPosition);
					imgdatas.remove(selectedPosition);
					notifyDataSetChanged();
				}else{
					CommonTools.showLongToast(context, "删除失败");
				}
			}
			
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}
		}, null);
	}

	/**
	 * Caches the row's child views, including ivFood and test, which getView looks up but does not
	 * fill.
	 */
	class ViewHolder{
		TextView tvFood;
		ImageView ivFood;
		ImageView imgHead ;
		ImageView delete_img;
		LinearLayout test;
	}
}
