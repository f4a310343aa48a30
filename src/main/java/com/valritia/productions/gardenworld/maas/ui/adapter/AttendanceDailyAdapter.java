/*
 * Shows one row per child for a single attendance time slot, reading each row from a JSONObject in
 * bindList. The timeslot number 1 to 4 chooses which time key a row displays: arrivedTime,
 * leaveTime, afternoonarrivetime or afternoonlevetime. A row without that value turns red and
 * shows a button. Tapping it checks the network and asks for confirmation, then sends a manual
 * attendance request through Webservice in a background task queued on the activity. On success it
 * stores the returned value under the same key and refreshes the list. Avatars load through
 * Universal Image Loader and are drawn as circles.
 */
package com.valritia.productions.gardenworld.maas.ui.adapter;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.valritia.productions.gardenworld.maas.BaseApplication;
import com.valritia.productions.gardenworld.maas.R;
import com.valritia.productions.gardenworld.maas.common.MessageDialog;
import com.valritia.productions.gardenworld.maas.common.Webservice;
import com.valritia.productions.gardenworld.maas.common.io.GenericIoDataType;
import com.valritia.productions.gardenworld.maas.common.io.WebserviceResponse;
import com.valritia.productions.gardenworld.maas.config.PssUrlConstants;
import com.valritia.productions.gardenworld.maas.image.ImageTool;
import com.valritia.productions.gardenworld.maas.ui.activity.AttendanceDailyActivity;
import com.valritia.productions.gardenworld.maas.utils.CommonTools;
import com.valritia.productions.gardenworld.maas.utils.NetworkUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.HashMap;
import java.util.Map;

public class AttendanceDailyAdapter extends BaseAdapter{
	
	private AttendanceDailyActivity activity;
	private JSONArray bindList = null;
	/**
	 * Fixed for the adapter's life; it picks the time key shown in getView and is sent as the
	 * request type by the click listener.
	 */
	private int timeslot;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;

	
	
	public AttendanceDailyAdapter(AttendanceDailyActivity activity, int timeslot, ImageLoader imageLoader){
		this.timeslot = timeslot;
		this.activity = activity;
		this.imageLoader = imageLoader;
		// Avatars are cached in memory and on disk and decoded as ARGB_8888, honouring EXIF
		// orientation.
		options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
				.considerExifParams(true).bitmapConfig(Bitmap.Config.ARGB_8888).build();
	}
	
	
	@Override
	public int getCount() {
		// Stays 0 until setBindList supplies data, so the list asks for no rows while bindList is
		// null.
		return bindList == null ? 0 : bindList.size();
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

		final Holder holderForListener;
		Holder holder; 
		if (convertView == null) {
			holder = new Holder();
			convertView = LayoutInflater.from(activity).inflate(
					R.layout.list_item_attdailyemp_detail, null);
			holder.ivHead = (ImageView) convertView.findViewById(R.id.ivHead);
			holder.tvName = (TextView) convertView.findViewById(R.id.tvName);
			holder.tvDate = (TextView) convertView.findViewById(R.id.tvDate);
			holder.ivWork = (ImageView) convertView.findViewById(R.id.ivWork);
			convertView.setTag(holder);
		}else{
			holder = (Holder) convertView.getTag();
		}
		
		// Position indexes straight into bindList, and rows are not copied, so values written by
		// the click listener appear on the next bind.
		JSONObject jsonObject = bindList.getJSONObject(position);
		
		switch (timeslot) {
		case 1:
			// Slot 1: a non-null arrivedTime shows the time in black and hides the button;
			// otherwise the row is red with the sign-in icon. Cases 2 to 4 follow the same pattern
			// with their own key and icon. Any other timeslot leaves the row's colours and date
			// text as they were last bound.
			if(jsonObject.containsKey("arrivedTime") && jsonObject.get("arrivedTime") != null){
				holder.ivWork.setVisibility(View.GONE);
				holder.tvName.setTextColor(activity.getResources().getColor(R.color.black));
				holder.tvDate.setTextColor(activity.getResources().getColor(R.color.black));
				String dateStr = "日期格式错误";
				try{
					String dateStr_ = jsonObject.get("arrivedTime").toString();
					// Keeps the text from index 11 on, which is what follows a ten-character date
					// and one separator. A value shorter than 11 characters throws, the catch
					// swallows it, and the fallback label set just above is shown.
					dateStr = dateStr_.substring(11, dateStr_.length());
				}catch (Exception e) {
				}
				holder.tvDate.setText("最新打卡时间：" + dateStr);
			}else{
				holder.tvName.setTextColor(activity.getResources().getColor(R.color.red));
				holder.tvDate.setTextColor(activity.getResources().getColor(R.color.red));
				holder.tvDate.setText("最新打卡时间：--:--:--");
				holder.ivWork.setVisibility(View.VISIBLE);
				holder.ivWork.setImageResource(R.drawable.attendance_qiandao);
				
			}
			break;
		case 2:

			if(jsonObject.containsKey("leaveTime") && jsonObject.get("leaveTime") != null){
				holder.ivWork.setVisibility(View.GONE);
				holder.tvName.setTextColor(activity.getResources().getColor(R.color.black));
				holder.tvDate.setTextColor(activity.getResources().getColor(R.color.black));
				String dateStr = "日期格式错误";
				try{
					String dateStr_ = jsonObject.get("leaveTime").toString();
					dateStr = dateStr_.substring(11, dateStr_.length());
				}catch (Exception e) {
				}
				holder.tvDate.setText("最新打卡时间：" + dateStr);
			}else{
				holder.tvName.setTextColor(activity.getResources().getColor(R.color.red));
				holder.tvDate.setTextColor(activity.getResources().getColor(R.color.red));
				holder.tvDate.setText("最新打卡时间：--:--:--");
				holder.ivWork.setVisibility(View.VISIBLE);
				holder.ivWork.setImageResource(R.drawable.goback);
			}
			break;
		case 3:
			if(jsonObject.containsKey("afternoonarrivetime") && jsonObject.get("afternoonarrivetime") != null){
				holder.ivWork.setVisibility(View.GONE);
				holder.tvName.setTextColor(activity.getResources().getColor(R.color.black));
				holder.tvDate.setTextColor(activity.getResources().getColor(R.color.black));
				String dateStr = "日期格式错误";
				try{
					String dateStr_ = jsonObject.get("afternoonarrivetime").toString();
					dateStr = dateStr_.substring(11, dateStr_.length());
				}catch (Exception e) {
				}
				holder.tvDate.setText("最新打卡时间：" + dateStr);
			}else{
				holder.tvName.setTextColor(activity.getResources().getColor(R.color.red));
				holder.tvDate.setTextColor(activity.getResources().getColor(R.color.red));
				holder.tvDate.setText("最新打卡时间：--:--:--");
				holder.ivWork.setVisibility(View.VISIBLE);
				holder.ivWork.setImageResource(R.drawable.attendance_qiandao);
			}
			break;
		case 4:
			if(jsonObject.containsKey("afternoonlevetime") && jsonObject.get("afternoonlevetime") != null){
				holder.ivWork.setVisibility(View.GONE);
				holder.tvName.setTextColor(activity.getResources().getColor(R.color.black));
				holder.tvDate.setTextColor(activity.getResources().getColor(R.color.black));
				String dateStr = "日期格式错误";
				try{
					String dateStr_ = jsonObject.get("afternoonlevetime").toString();
					dateStr = dateStr_.substring(11, dateStr_.length());
				}catch (Exception e) {
				}
				holder.tvDate.setText("最新打卡时间：" + dateStr);
			}else{
				holder.tvName.setTextColor(activity.getResources().getColor(R.color.red));
				holder.tvDate.setTextColor(activity.getResources().getColor(R.color.red));
				holder.tvDate.setText("最新打卡时间：--:--:--");
				holder.ivWork.setVisibility(View.VISIBLE);
				holder.ivWork.setImageResource(R.drawable.goback);
			}
			
			break;

		default:
			break;
		}

		if(jsonObject.containsKey("child_name") && jsonObject.get("child_name") != null){
			holder.tvName.setText(jsonObject.get("child_name").toString());
		}

		String headUrl = "";
		if(jsonObject.containsKey("child_head") && jsonObject.get("child_head") != null){
			headUrl = jsonObject.get("child_head").toString();
		}
		// A final copy is needed because the anonymous listener below cannot capture the non-final
		// holder.
		holderForListener = holder;
		// When child_head is absent, the request uses the DOWNLOAD_IMG prefix alone.
		imageLoader.displayImage(PssUrlConstants.DOWNLOAD_IMG+headUrl, holder.ivHead, options,
            new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                	// Shows the default head while loading, so a recycled row does not keep
                	// showing the previous child's avatar.
                	holderForListener.ivHead.setImageResource(R.drawable.defult_head);
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                	holderForListener.ivHead.setImageResource(R.drawable.defult_head);
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                	
                	// Successful loads are cropped to a circle before display.
                	holderForListener.ivHead.setImageBitmap(ImageTool.transformCircle(loadedImage));
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                	holderForListener.ivHead.setImageResource(R.drawable.defult_head);
                }
            });

		// A new listener is made on every bind so it captures the current slot and position.
		holder.ivWork.setOnClickListener(
				new AttendanceWorkOnClickListener(timeslot, position));
		return convertView;
	}
	

	class Holder {
		ImageView ivHead;
		TextView tvName;
		TextView tvDate;
		ImageView ivWork;
	}


	public JSONArray getBindList() {
		return bindList;
	}


	public void setBindList(JSONArray bindList) {
		
		// The first call keeps the given array itself; later calls append its elements to it.
		// Nothing here calls notifyDataSetChanged, and a null argument after the first call throws
		// on size().
		if(this.bindList == null){
			this.bindList = bindList;
		}else{
			for (int i = 0; i < bindList.size(); i++) {
				this.bindList.add(bindList.get(i));
			}
		}
		
		
	}
	
	
	
	
	class AttendanceWorkOnClickListener implements View.OnClickListener{
		
		private int type;
		private int index;
		
		/**
		 * Row snapshot taken at bind time; it supplies the name shown in the dialog and the OWNER
		 * value sent as child_id.
		 */
		JSONObject bindItem = null;
		
		public AttendanceWorkOnClickListener(int type, int index){
			this.type = type;
			this.index = index; 
			bindItem = bindList.getJSONObject(index);
		}

		@Override
		public void onClick(View v) {
			
			// Without a network connection, only a toast is shown and no dialog opens.
			if(!NetworkUtils.isNetworkAvailable(BaseApplication.getInstance())){
				CommonTools.showShortToast(BaseApplication.getInstance(), "未打开网络链接");
				return;
			}
			
			MessageDialog.confirmDialog(activity, "提示", "确定要给【"
					+bindItem.getString("child_name")+"】手动考勤吗？", new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The loading dialog opened here is closed in onPostExecute whether the
					// request succeeds or fails, since doInBackground catches every exception.
					activity.showLoadingDialog();

					Map<String, Object> paraMap = new HashMap<String, Object>();
					paraMap.put("child_id", bindItem.getString("OWNER"));

					activity
					.putAsyncTask(
							new AsyncTask<Map<String, Object>, Integer, Boolean>() {
								// Set on the background thread and read in onPostExecute to get
								// the value written back into the row.
								WebserviceResponse resoult = null;
								@Override
								protected Boolean doInBackground(
										Map<String, Object>... params) {
									
									HashMap<String, Object> params_ = new HashMap<String, Object>();
									// Reads child_id from the first task parameter, which is
									// expected to be the paraMap handed to putAsyncTask below, and
									// adds the slot number as type.
									params_.put("child_id", params[0].get("child_id"));
									params_.put("type", type);
									try {
										// 执行请求
										resoult = Webservice.request(
												"420", 
												params_);
										// Failure is reported when the response is typed
										// EXCEPTION, when its data object equals "-1", or when
										// anything throws, including a null response.
										if (resoult.getDataType() == GenericIoDataType.EXCEPTION) {
											return false;
										}
										
										if(resoult.getConcreteDataObject().equals("-1")){
											return false;
										}
										
									} catch (Exception e) {
										return false;
									}
									return true;
								}
								
								@Override
								protected void onPostExecute(Boolean result) {
									
									activity.dismissLoadingDialog();
									if (result){
										
										// Writes the returned value under the key that getView
										// reads for this slot. After the refresh the row turns
										// black, hides the button and shows the text from index 11
										// of the new value.
										switch (type) {
										case 1:
											bindList.getJSONObject(index).put("arrivedTime", resoult.getConcreteDataObject());
											notifyDataSetChanged();
											break;

										case 2:
											bindList.getJSONObject(index).put("leaveTime", resoult.getConcreteDataObject());
											notifyDataSetChanged();
											break;

										case 3:
											bindList.getJSONObject(index).put("afternoonarrivetime", resoult.getConcreteDataObject());
											notifyDataSetChanged();
											break;

										case 4:
											bindList.getJSONObject(index).put("afternoonlevetime", resoult.getConcreteDataObject());
											notifyDataSetChanged();
											break;

										default:
											break;
										}
									}else{
										
										CommonTools.showShortToast(activity, "失败！");
										
									}

								}
								
								@Override
								protected void onPreExecute() {
									super.onPreExecute();
								};
							}, paraMap);	
					// Closes MessageDialog.dialogDel if it is still showing, once the task has
					// been handed over.
					if(MessageDialog.dialogDel.isShowing()){
						MessageDialog.dialogDel.dismiss();
					}
				}
			});
			
			
		}
		
	}
	

}
