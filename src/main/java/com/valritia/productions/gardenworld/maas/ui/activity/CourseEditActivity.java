/*
 * Loads the course list from the web service, shows each course as a row with image, name and
 * note, and lets a signed-in user open the add screen or delete a course after confirmation. Rows
 * live in listData, which the loader appends to, the adapter reads by position and the delete task
 * removes from once the server call succeeds. selectedPosition links the row chosen in the list to
 * the delete task, so it must be set before deleteRecruitWorkers runs. Loading and deleting both
 * go through putAsyncTask, with network work in doInBackground and list changes in onPostExecute.
 */
package com.valritia.productions.gardenworld.maas.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maas.BaseApplication;
import com.valritia.productions.gardenworld.maas.R;
import com.valritia.productions.gardenworld.maas.common.BindItem;
import com.valritia.productions.gardenworld.maas.common.BindList;
import com.valritia.productions.gardenworld.maas.common.MessageDialog;
import com.valritia.productions.gardenworld.maas.common.StatusType;
import com.valritia.productions.gardenworld.maas.common.Webservice;
import com.valritia.productions.gardenworld.maas.config.PssUrlConstants;
import com.valritia.productions.gardenworld.maas.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maas.utils.CommonTools;
import com.valritia.productions.gardenworld.maas.utils.StringUtils;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CourseEditActivity extends BaseActivity{
	private TextView tvTitle ;
	private LinearLayout layNewmail ;
	private ListView listviewCourse;   //课程列表
	private ListviewAdapter listAdapter ;
	/**
	 * Each map holds the string keys courseNote, courseImg, courseName and courseId, and its index
	 * is the row's list position.
	 */
	private List<HashMap<String, Object>> listData = new ArrayList<HashMap<String, Object>>();
	BaseApplication  baseApplication ;
	/**
	 * Stays -1 until a row is tapped; the delete task uses it directly as an index into listData.
	 */
	private int selectedPosition = -1; 
	public CourseEditActivity() {
		super(R.layout.activity_course_edit);
	}

	@Override
	protected void initViews() {
		tvTitle = (TextView)findViewById(R.id.tvTitle) ;
		listviewCourse = (ListView)findViewById(R.id.listviewCourse); 
		layNewmail = (LinearLayout)findViewById(R.id.layNewmail);
		listAdapter =  new ListviewAdapter();
		tvTitle.setText("课程维护");
		tvTitle.getPaint().setFakeBoldText(true);
		listviewCourse.setAdapter(listAdapter);
		baseApplication = (BaseApplication) getApplication();
		// Without a session id no data is loaded and no click listeners are attached, so the
		// screen stays empty and does not respond.
		if(StringUtils.isEmpty(BaseApplication.getSessionId())){
			CommonTools.showShortToast(this, "当前为未登录状态 请登陆后使用");
		}else{
			getCourseData();
			layNewmail.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					//进入课程添加页面
					Intent intent = new Intent(CourseEditActivity.this,CourseAddActivity.class);
					startActivity(intent);
					
				}
			});
			// The delete icon gets its listener only when its row is tapped, so the first tap on a
			// row arms the icon; a recycled row view keeps the listener from an earlier tap.
			listviewCourse.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						final int position, long id) {
					selectedPosition = position;
					ImageView imgDel = (ImageView)view.findViewById(R.id.imgDel);
					
					imgDel.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// Takes the icon's current list position, falling back to the position
							// captured at row tap when the view is no longer attached and
							// INVALID_POSITION comes back.
							int viewPosition = listviewCourse.getPositionForView(v);
							final int delPosition = viewPosition != AdapterView.INVALID_POSITION ? viewPosition : position;
							MessageDialog.confirmDialog(CourseEditActivity.this, "删除确认", "确认删除该条课程吗？", new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									// Set again just before deleting because other row taps may
									// have changed selectedPosition while the dialog was open.
									selectedPosition = delPosition;
									deleteRecruitWorkers() ;
									// Dismisses the shared confirmation dialog after the delete
									// task is queued, only if it is still showing.
									if (MessageDialog.dialogDel.isShowing()){
										MessageDialog.dialogDel.dismiss();
									}
								}
							}) ;

						}
					});
					
				}
			});
		}
	}
	//获取课程数据
	  private void getCourseData(){
		  // Only the fetch runs in the background; rows are built in onPostExecute on the UI
		  // thread, where the adapter also reads listData.
		  putAsyncTask(new AsyncTask<Map<String, Object>, Integer, Boolean>(){
			  BindList getlist;
				@Override
				protected Boolean doInBackground(Map<String, Object>... params) {
					
					try {
						// Any exception yields false and the retry toast; success with a null or
						// empty list yields the no-data toast instead.
						getlist= Webservice.RetrieveBindList("Course");
					} catch (Exception e) {
						return false;
					}
					return true;
				}
				@Override
				protected void onPostExecute(Boolean result) {
					super.onPostExecute(result);
					if(result){
						if(getlist != null && getlist.size()>0){
							// Each call appends to the existing rows rather than replacing them.
							for (int i = 0; i < getlist.size(); i++) {
								HashMap<String, Object> hashMap = new HashMap<String, Object>();
								hashMap.put("courseNote", getlist.get(i).get("course_note").toString());  //描述
								// A missing or empty img becomes "", so the adapter requests
								// DOWNLOAD_IMG + "" rather than DOWNLOAD_IMG + "null".
								if(getlist.get(i).get("img") == null || "".equals(getlist.get(i).get("img"))){
									hashMap.put("courseImg", "");
								}else{
									hashMap.put("courseImg",  getlist.get(i).get("img").toString());
								}
								hashMap.put("courseName",  getlist.get(i).get("course_name").toString());  //名字
								hashMap.put("courseId",  getlist.get(i).get("course_id").toString());  //编号
								listData.add(hashMap);
							}
							// listData is never empty here after at least one append, so this
							// always notifies once rows were added.
							if(listData.size()>0){ 
								listAdapter.notifyDataSetChanged();
							}
						}else{
						CommonTools.showShortToast(CourseEditActivity.this, "无课程数据");
						}
					}else{
						//错误
						CommonTools.showShortToast(CourseEditActivity.this, "请求失败，请稍后重试");
					} 
				}
				
				@Override
				protected void onPreExecute() {
					super.onPreExecute();
				}
			}, null);
	  }

	@Override
	protected void initEvents() {
	}

	public void onBackBtn(View v)
	{
		finish() ;
	}

	private void deleteRecruitWorkers(){
		putAsyncTask(new AsyncTask<Map<String, Object>, Integer, Boolean>() {
			@Override
			protected Boolean doInBackground(Map<String, Object>... params) {
				try {
					if(params == null || params.length ==0)
					{return false;}	

					BindItem bindItem = new BindItem() ;
					// Only the course id from the row at selectedPosition is sent, together with
					// the Delete status.
					bindItem.put("course_id",listData.get(selectedPosition).get("courseId"));
					bindItem.setStatus(StatusType.Delete);
					Webservice.SaveData("Course", bindItem) ;

				} catch (Exception e) {
					return false;
				}
				return true;
			}
			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				if (result) {
					CommonTools.showShortToast(CourseEditActivity.this, "删除成功") ;
					// The local row is removed only after the server call succeeded, at the same
					// index that was sent, keeping list and server in step.
					listData.remove(selectedPosition);
					listAdapter.notifyDataSetChanged();
				} else {
					CommonTools.showLongToast(CourseEditActivity.this, "删除失败") ;
				}
			}

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}
		}, null);
	}
	
	/**
	 * Reads listData directly, so any change to it needs notifyDataSetChanged before the list
	 * shows it; item ids are just positions.
	 */
	public class ListviewAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return listData.size() ;
		}

		@Override
		public Object getItem(int position) {
			return null ;
		}

		@Override
		public long getItemId(int position) {
			return position ;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder ;
			// A new row view is inflated only when none is recycled; its child views are looked up
			// once and kept in the tag.
			if(convertView == null){
				convertView = View.inflate(CourseEditActivity.this, R.layout.list_item_course, null) ;//课程的ListView
				holder = new ViewHolder() ;
				
				holder.imgHead = (ImageView)convertView.findViewById(R.id.imgHead) ;
				holder.txtName = (TextView)convertView.findViewById(R.id.txtName) ;
				holder.txtNote = (TextView)convertView.findViewById(R.id.txtNote) ;

				convertView.setTag(holder) ;
			}else{
				holder = (ViewHolder)convertView.getTag() ;
			}

			final ViewHolder holder1 = holder;
			// The URL is DOWNLOAD_IMG followed by courseImg; the default drawable is shown while
			// loading and on failure, the loaded bitmap on completion, and cancellation leaves the
			// image as it is.
			imageLoader.displayImage(PssUrlConstants.DOWNLOAD_IMG+listData.get(position).get("courseImg"), holder.imgHead, new ImageLoadingListener() {

				Bitmap head_ = null;
				@Override
				public void onLoadingStarted(String imageUri, View view) {
					head_ = BitmapFactory.decodeResource(getResources(), R.drawable.defaulting);
					holder1.imgHead.setImageBitmap(head_);
				}
				@Override
				public void onLoadingFailed(String imageUri, View view,
											FailReason failReason) {
					head_ = BitmapFactory.decodeResource(getResources(), R.drawable.defaulting);
					holder1.imgHead.setImageBitmap(head_);
				}
				@Override
				public void onLoadingComplete(String imageUri, View view,
											  Bitmap loadedImage) {
					holder1.imgHead.setImageBitmap(loadedImage);
				}
				@Override
				public void onLoadingCancelled(String imageUri, View view) {
				}
			});

			// toString works here because the loader stores courseName and courseNote as strings
			// in every row.
			holder.txtName.setText(listData.get(position).get("courseName").toString()) ;//课名
			holder.txtNote.setText(listData.get(position).get("courseNote").toString()) ;//备注
		

			return convertView ;

		}
	}
	
	/**
	 * Caches one row view's image and two text views so recycled rows skip repeated findViewById
	 * calls.
	 */
	public static class ViewHolder{
		ImageView imgHead ;
		TextView txtName ;
		TextView txtNote ;
	}
}
