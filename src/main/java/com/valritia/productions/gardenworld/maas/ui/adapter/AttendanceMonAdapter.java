/*
 * Lists one row per day of a month's attendance from a BindList, showing the day number and either
 * four check times or two, as chosen by attmode. Each time is cut from its stored value as hours
 * and minutes. A missing or too-short value shows the not-swiped placeholder in red, and any time
 * that is found is shown in black. setBindlist replaces the contents of the single internal
 * BindList, and the caller must refresh the list afterwards.
 */
package com.valritia.productions.gardenworld.maas.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maas.R;
import com.valritia.productions.gardenworld.maas.common.BindItem;
import com.valritia.productions.gardenworld.maas.common.BindList;

public class AttendanceMonAdapter extends BaseAdapter{
	
	private Context context;
	private String attmode;
	
	/**
	 * Created empty by the two-argument constructor and never replaced, only cleared and refilled.
	 * The no-argument constructor leaves it, context and attmode null, so getCount reports 0.
	 */
	private BindList bindlist = null;
	
	
	public AttendanceMonAdapter(){}
	
	public AttendanceMonAdapter(Context context, String attmode){
		this.context = context;
		this.attmode = attmode;
		bindlist = new BindList();
	}
	
	@Override
	public int getCount() {
		return bindlist == null ? 0:bindlist.size();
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
		
		final Holder holder;
		if (null == convertView) {
			
			holder = new Holder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.activity_list_attendancemon_item, null);
			holder.tvDate = (TextView) convertView.findViewById(R.id.tvDate);
			holder.tv01 = (TextView) convertView.findViewById(R.id.tv01);
			holder.tv02 = (TextView) convertView.findViewById(R.id.tv02);
			holder.tv03 = (TextView) convertView.findViewById(R.id.tv03);
			holder.tv04 = (TextView) convertView.findViewById(R.id.tv04);
			convertView.setTag(holder);
			
		}else{
			holder = (Holder) convertView.getTag();
		}
		BindItem item = bindlist.get(position);
		String recDate = "--";
		if(item.containsKey("recDate") && item.get("recDate") != null){
			try{
				// Characters 8 and 9 give the day of month for a value laid out with a
				// ten-character date first; a shorter value keeps "--".
				recDate = item.get("recDate").toString().substring(8, 10);
			}catch(Exception e){}
		}
		holder.tvDate.setText(recDate+"日");
		
		// Only the exact string "1" selects four slots, and any other value shows two. attmode
		// must not be null here.
		if(attmode.equals("1")){		//一天4次考勤
			String str01 = "未刷卡";
			String str02 = "未刷卡";
			String str03 = "未刷卡";
			String str04 = "未刷卡";
			
			if(item.containsKey("arrivedTime") && item.get("arrivedTime") != null){
				try{
					// Characters 11 to 15 hold the time as HH:mm after the date and separator; a
					// shorter value throws and the placeholder stays.
					str01 = item.get("arrivedTime").toString().substring(11, 16);
				}catch(Exception e){}
			}
			if(item.containsKey("leaveTime") && item.get("leaveTime") != null){
				try{
					str02 = item.get("leaveTime").toString().substring(11, 16);
				}catch(Exception e){}
			}
			if(item.containsKey("afternoonarrivetime") && item.get("afternoonarrivetime") != null){
				try{
					str03 = item.get("afternoonarrivetime").toString().substring(11, 16);
				}catch(Exception e){}
			}
			if(item.containsKey("afternoonlevetime") && item.get("afternoonlevetime") != null){
				try{
					str04 = item.get("afternoonlevetime").toString().substring(11, 16);
				}catch(Exception e){}
			}
			// Colour is decided by comparing against the placeholder text, so it always matches
			// whether a time was found.
			if(str01.equals("未刷卡")){
				holder.tv01.setTextColor(context.getResources().getColor(R.color.red));
			}else{
				holder.tv01.setTextColor(context.getResources().getColor(R.color.black));
			}
			if(str02.equals("未刷卡")){
				holder.tv02.setTextColor(context.getResources().getColor(R.color.red));
			}else{
				holder.tv02.setTextColor(context.getResources().getColor(R.color.black));
			}
			if(str03.equals("未刷卡")){
				holder.tv03.setTextColor(context.getResources().getColor(R.color.red));
			}else{
				holder.tv03.setTextColor(context.getResources().getColor(R.color.black));
			}
			if(str04.equals("未刷卡")){
				holder.tv04.setTextColor(context.getResources().getColor(R.color.red));
			}else{
				holder.tv04.setTextColor(context.getResources().getColor(R.color.black));
			}
			holder.tv01.setText("早起签到\n"+str01);
			holder.tv02.setText("上午签退\n"+str02);
			// Slots 3 and 4 are shown in this mode and hidden in the two-check mode, so each row
			// sets their visibility explicitly.
			holder.tv03.setVisibility(View.VISIBLE);
			holder.tv04.setVisibility(View.VISIBLE);
			holder.tv03.setText("下午签到\n"+str03);
			holder.tv04.setText("下午签退\n"+str04);
			
		}else{			//一天2次考勤
			String str01 = "未刷卡";
			String str02 = "未刷卡";
			if(item.containsKey("arrivedTime") && item.get("arrivedTime") != null){
				try{
					str01 = item.get("arrivedTime").toString().substring(11, 16);
				}catch(Exception e){}
			}
			if(item.containsKey("leaveTime") && item.get("leaveTime") != null){
				try{
					str02 = item.get("leaveTime").toString().substring(11, 16);
				}catch(Exception e){}
			}
			if(str01.equals("未刷卡")){
				holder.tv01.setTextColor(context.getResources().getColor(R.color.red));
			}else{
				holder.tv01.setTextColor(context.getResources().getColor(R.color.black));
			}
			if(str02.equals("未刷卡")){
				holder.tv02.setTextColor(context.getResources().getColor(R.color.red));
			}else{
				holder.tv02.setTextColor(context.getResources().getColor(R.color.black));
			}
			holder.tv01.setText("早起签到\n"+str01);
			// In two-check mode the leaveTime value sits under the afternoon sign-out label, not
			// the morning one used in four-check mode.
			holder.tv02.setText("下午签退\n"+str02);
			holder.tv03.setVisibility(View.GONE);
			holder.tv04.setVisibility(View.GONE);
		}
		return convertView;
	}

	class Holder {
		
		TextView tvDate;
		TextView tv01;
		TextView tv02;
		TextView tv03;
		TextView tv04;
		
	}

	public BindList getBindlist() {
		return bindlist;
	}

	/**
	 * A null argument is ignored. Otherwise the internal list is cleared and refilled element by
	 * element, so callers holding the reference from getBindlist see the new rows.
	 */
	public void setBindlist(BindList bindlist) {
		if(bindlist != null){
			this.bindlist.clear();
			for (int i = 0; i < bindlist.size(); i++) {
				this.bindlist.add(bindlist.get(i));
			}
		}
		return;
	}

}
