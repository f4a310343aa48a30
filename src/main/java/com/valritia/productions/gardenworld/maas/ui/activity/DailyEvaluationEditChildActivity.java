/*
 * Shows the children of the current class in a grid so the teacher can pick which ones to
 * evaluate. initViews wires the buttons and starts getHttpResponse, which fetches today's children
 * for the class in the background and merges them into childList. ListRefreshAdapter renders
 * childList directly. The select-all, clear and per-row handlers rewrite the isChecked flag in
 * childList. The OK button collects the checked ids and starts DailyEvaluationRecordChildActivity
 * for a result. When that returns RESULT_OK, every returned id is marked "已评价" and unchecked in
 * the grid.
 */
package com.valritia.productions.gardenworld.maas.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.valritia.productions.gardenworld.maas.BaseApplication;
import com.valritia.productions.gardenworld.maas.R;
import com.valritia.productions.gardenworld.maas.common.Webservice;
import com.valritia.productions.gardenworld.maas.common.io.WebserviceResponse;
import com.valritia.productions.gardenworld.maas.config.PssUrlConstants;
import com.valritia.productions.gardenworld.maas.entity.DownLoadImageEntity;
import com.valritia.productions.gardenworld.maas.image.ImageTool;
import com.valritia.productions.gardenworld.maas.sqlite.DBManager;
import com.valritia.productions.gardenworld.maas.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maas.utils.CommonTools;
import com.valritia.productions.gardenworld.maas.utils.ImageLoaderUtil;
import com.valritia.productions.gardenworld.maas.utils.StringUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DailyEvaluationEditChildActivity extends BaseActivity {
	private TextView tvTitle;
	private Button btnOk;// 确定选择
	private TextView chooseTotal;// 全选
	private TextView chooseNo;// 清空

	private GridView mPullRefreshListView;
	/**
	 * The adapter reads childList directly, so every change to childList must be followed by
	 * notifyDataSetChanged on the UI thread for the grid to refresh.
	 */
	private ListRefreshAdapter adapter = new ListRefreshAdapter();
	/**
	 * Each map holds child_id, child_name, child_img ("" when absent), child_firstname (the
	 * evaluation status label) and isChecked; ImageByUrl may also add img.
	 */
	private List<Map<String, Object>> childList = new ArrayList<Map<String, Object>>();// 要显示的所有数据源
	/**
	 * Set by the row click handlers to the tapped row's evaluation label view.
	 */
	private TextView tv;
	/**
	 * Rebuilt from the checked rows when OK is pressed, and replaced by the list returned in
	 * onActivityResult.
	 */
	private ArrayList<String> childIdChooseList = new ArrayList<String>();// 选择的学生id

	/**
	 * Shared by all rows; it is reassigned each time a new row view is inflated.
	 */
	private RelativeLayout.LayoutParams params;

	private DownLoadImageEntity entity;
	private DBManager dbManager;

	/**
	 * Decoded once here and used as the fallback avatar, cropped to a circle, whenever a row image
	 * is loading, fails or is cancelled.
	 */
	private Bitmap bpDefault;
	private DisplayImageOptions childImgOptions;// 显示图片的设置

	/**
	 * Hands the layout resource to BaseActivity.
	 */
	public DailyEvaluationEditChildActivity() {
		super(R.layout.activity_dailyevaluation_childedit);
	}

	@Override
	protected void initViews() {
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		btnOk = (Button) findViewById(R.id.btnOk);
		tvTitle.setText("老师点评");
		btnOk.setVisibility(View.VISIBLE);
		tvTitle.getPaint().setFakeBoldText(true);

		chooseTotal = (TextView) findViewById(R.id.chooseTotal);
		chooseNo = (TextView) findViewById(R.id.chooseNo);
		chooseTotal.setOnClickListener(new clickListener());
		chooseNo.setOnClickListener(new clickListener());
		btnOk.setOnClickListener(new clickListener());

		bpDefault = BitmapFactory.decodeResource(getResources(), R.drawable.dfchild);
		childImgOptions = new DisplayImageOptions.Builder() // 显示图片的设置
		        .showImageOnLoading(R.drawable.dfchild) // 在ImageView加载过程中显示图片
		        .showImageForEmptyUri(R.drawable.dfchild) // image连接地址为空时
		        .showImageOnFail(R.drawable.dfchild) // image加载失败
		        .cacheInMemory(true) // 加载图片时会在内存中加载缓存
		        .cacheOnDisk(true) // 加载图片时会在磁盘中加载缓存
		        .considerExifParams(true)
		        .bitmapConfig(Bitmap.Config.RGB_565)
		        .build();

		// Must be assigned before getHttpResponse, which reads the grade class from it.
		baseApplication = (BaseApplication) getApplication();
		mPullRefreshListView = (GridView) findViewById(R.id.list_childedit);
		mPullRefreshListView.setAdapter(adapter);
		getHttpResponse();
	}

	@Override
	protected void initEvents() {

	}

	/**
	 * 返回按钮监听
	 * @param v
	 */
	public void onBackBtn(View v) {
		finish();
	}

	/**
	 * 获取服务器上返回的json数据
	 */
	public void getHttpResponse() {
		// Calendar.MONTH is zero-based, so 1 is added, and %02d pads to two digits: month index 2
		// becomes "03" and day 7 becomes "07". The time part is always midnight.
		Calendar cal = Calendar.getInstance();
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("gcid", baseApplication.getGradeClass().getGcId());
		map.put("date", new StringBuilder().append(cal.get(Calendar.YEAR))
				.append("-").append(String.format("%02d",cal.get(Calendar.MONTH) + 1))
				.append("-").append(String.format("%02d",cal.get(Calendar.DATE) )).append(" 00:00:00").toString());

		// Filled on the background thread and merged into childList only in onPostExecute, so the
		// adapter never sees the list while it is being built.
		final List<Map<String, Object>> loaded = new ArrayList<Map<String, Object>>();
		putAsyncTask(new AsyncTask<Map<String, Object>, Integer, Boolean>() {
			@Override
			protected void onPreExecute() {
				showLoadingDialog(null);
				super.onPreExecute();
			}

			@Override
			protected Boolean doInBackground(Map<String, Object>... params) {
				if (params != null && params.length > 0) {
					// 根据班级获取子女
					Map<String, Object> param = params[0];
					try {
						// Calls service "1104" with gcid and date and casts the data to a
						// JSONArray. Any exception, such as a missing field, returns false, but
						// rows already added to loaded are still shown.
						WebserviceResponse result = Webservice.request("1104",param);
						JSONArray jsonArray = (JSONArray)result.getConcreteDataObject();
						for(int i=0; i<jsonArray.size(); i++) {
							JSONObject object = jsonArray.getJSONObject(i);
							Map<String, Object> map = new HashMap<String, Object>();
							map.put("child_id",object.get("child_id").toString());
							// A null or blank image name is stored as "", so later code can test
							// for emptiness instead of null.
							if(object.get("child_img") == null || "".equals(object.get("child_img").toString().trim()))
								map.put("child_img","");
							else
								map.put("child_img",object.get("child_img").toString());
							map.put("child_name",object.get("child_name").toString());
							map.put("isChecked",false);
							// An empty child_firstname shows the "未评价" (not yet evaluated) label
							// in the row.
							if("".equals(object.get("child_firstname").toString().trim()))
								map.put("child_firstname", "未评价");
							else
								map.put("child_firstname", object.get("child_firstname").toString());
							loaded.add(map);
						}
					} catch (Exception e) {
						return false;
					}
					return true;
				}

				return false;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				// The Boolean result is not checked here. Whatever was loaded is appended, and
				// only a list that is still empty produces the "no data" toast.
				childList.addAll(loaded);
				if (childList.size() <= 0) {
					CommonTools.showShortToast(DailyEvaluationEditChildActivity.this, "未查询到数据");
				}else {
					adapter.notifyDataSetChanged();
				}
				dismissLoadingDialog();
			}
		}, map);
	}

	/**
	 * Opens a DBManager, resolves an image for each child with a non-empty child_img, then closes
	 * the DB. ImageByUrl relies on dbManager staying open during the loop.
	 */
	class UpChildImgThread extends Thread {
		@Override
		public void run() {
			dbManager = new DBManager(DailyEvaluationEditChildActivity.this);
			for(int i=0; i<childList.size(); i++){
				if(!StringUtils.isEmpty((String)childList.get(i).get("child_img"))){
					ImageByUrl((String)childList.get(i).get("child_img"),i);
				}
			}
			dbManager.closeDB();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any request code is accepted. The matching is a nested loop over children and returned
		// ids. Each matched row is rebuilt with the "已评价" label and isChecked false, so evaluated
		// children are deselected.
		if(resultCode==RESULT_OK) {
			childIdChooseList.clear();
			childIdChooseList = data.getStringArrayListExtra("childIdList");
			for(int i=0; i<childList.size(); i++) {
				for(int j=0; j<childIdChooseList.size(); j++) {
					Map<String, Object> map = new HashMap<String, Object>();
					if(childIdChooseList.get(j).equals(childList.get(i).get("child_id").toString())) {
						map.put("child_firstname", "已评价");
						map.put("child_id",childList.get(i).get("child_id").toString());
						if(childList.get(i).get("child_img") == null) {
							map.put("child_img", "");
						} else {
							map.put("child_img", childList.get(i).get("child_img").toString());
						}
						map.put("child_name", childList.get(i).get("child_name").toString());
						map.put("isChecked",false);
						childList.set(i,map);
					}
				}
			}
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Binds each childList entry to one grid cell, using ViewHolder to reuse inflated views.
	 */
	public class ListRefreshAdapter extends BaseAdapter {
		private LayoutInflater layoutInflater;
		private int resource = R.layout.activity_list_dailyevaluation_childedit_item;  // 设置样式
		@Override
		public int getCount() {
			return childList.size();
		}

		@Override
		public Object getItem(int position) {
			return childList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressWarnings("deprecation")
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			layoutInflater = LayoutInflater.from(DailyEvaluationEditChildActivity.this);
			ViewHolder holder;
			// Listeners are attached only when a cell is first inflated. They read the child id
			// from the cell's left_child_id text rather than from position, so they still act on
			// the right child after the view is recycled.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = layoutInflater.inflate(resource, null);
				holder.left_layout = (RelativeLayout) convertView.findViewById(R.id.left_child);
				holder.checkLeft = (CheckBox) convertView.findViewById(R.id.checkLeft);
				holder.checkLeft.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// By the time this runs the CheckBox has already toggled itself, so
						// isChecked() is the new state written into childList.
						tv = (TextView) holder.left_layout.findViewById(R.id.left_child_isevalu);
						setChooseChild(((TextView) holder.left_layout.findViewById(R.id.left_child_id))
								.getText().toString(), holder.checkLeft.isChecked());
					}
				});
				holder.left_layout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// A tap on the cell body toggles the CheckBox by hand and then records the
						// new state the same way the checkbox tap does.
						if(holder.checkLeft.isChecked()) {
							holder.checkLeft.setChecked(false);
						} else {
							holder.checkLeft.setChecked(true);
							tv = (TextView) v.findViewById(R.id.left_child_isevalu);
						}
						// childList is updated without notifyDataSetChanged, because the visible
						// CheckBox already shows the new state.
						setChooseChild(((TextView) v.findViewById(R.id.left_child_id))
								.getText().toString(), holder.checkLeft.isChecked());
					}
				});

				holder.left_child_id = (TextView) convertView.findViewById(R.id.left_child_id);
				holder.left_child_img = (ImageView) convertView.findViewById(R.id.left_child_img);
				params = (RelativeLayout.LayoutParams) holder.left_child_img.getLayoutParams();
				// Avatars are square with a side of one fifth of the screen width, e.g. a 1080 px
				// screen gives 216 px.
				params.width =  mScreenWidth/5;
				params.height = mScreenWidth/5;
				holder.left_child_name = (TextView) convertView.findViewById(R.id.left_child_name);
				holder.left_child_isevalu = (TextView) convertView.findViewById(R.id.left_child_isevalu);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			Map<String,Object> leftItem = childList.get(position);
			holder.left_child_id.setText(leftItem.get("child_id").toString());
			holder.left_child_name.setText(leftItem.get("child_name").toString());
			holder.left_child_isevalu.setText(leftItem.get("child_firstname").toString());
			// The checked state is restored from the model on every bind, so a recycled cell does
			// not keep the previous child's tick.
			holder.checkLeft.setChecked((Boolean)leftItem.get("isChecked"));
			if(leftItem.get("child_img") != null || "".equals(leftItem.get("child_img").toString().trim())) {
				final ViewHolder holder1 = holder;
				// Loads the avatar from DOWNLOAD_IMG plus the stored file name. Every callback
				// replaces the image with a circular bitmap, using the loaded one on success and
				// bpDefault otherwise.
				ImageLoaderUtil.getImageLoader().displayImage(
						PssUrlConstants.DOWNLOAD_IMG+leftItem.get("child_img"),
						holder.left_child_img,
						childImgOptions,
						new ImageLoadingListener() {
							@Override
							public void onLoadingStarted(String imageUri, View view) {
								holder1.left_child_img.setImageBitmap(ImageTool.transformCircle(bpDefault));
							}

							@Override
							public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
								holder1.left_child_img.setImageBitmap(ImageTool.transformCircle(bpDefault));
							}

							@Override
							public void onLoadingComplete(String imageUri, View view, Bitmap loadedBitmap) {
								holder1.left_child_img.setImageBitmap(ImageTool.transformCircle(loadedBitmap));
							}

							@Override
							public void onLoadingCancelled(String imageUri, View view) {
								holder1.left_child_img.setImageBitmap(ImageTool.transformCircle(bpDefault));
							}
						}
				);
			}
			return convertView;
		}
	}

	/**
	 * Caches the cell's subviews so getView avoids repeated findViewById calls on recycled cells.
	 */
	public static class ViewHolder {
		RelativeLayout left_layout;
		CheckBox checkLeft;
		TextView left_child_id;
		ImageView left_child_img;
		TextView left_child_name;
		TextView left_child_isevalu;
	}

	/*点击事件*/
	private class clickListener implements View.OnClickListener {
		@Override
		public void onClick(View view) {
			switch(view.getId()) {
				// Rebuilds every map with isChecked true and keeps the other fields; a null image
				// becomes "".
				case R.id.chooseTotal://全选
					for(int i=0; i<childList.size(); i++){
						Map<String,Object> map = new HashMap<String, Object>();
						map.put("child_firstname", childList.get(i).get("child_firstname").toString());
						map.put("child_id", childList.get(i).get("child_id").toString());
						if(childList.get(i).get("child_img") == null) {
							map.put("child_img", "");
						} else {
							map.put("child_img", childList.get(i).get("child_img").toString());
						}
						map.put("child_name",childList.get(i).get("child_name").toString());
						map.put("isChecked",true);
						childList.set(i,map);
					}
					adapter.notifyDataSetChanged();
					break;
				// The same rebuild as select-all, but with isChecked false.
				case R.id.chooseNo://清空
					for(int i=0; i<childList.size(); i++){
						Map<String,Object> map = new HashMap<String, Object>();
						map.put("child_firstname", childList.get(i).get("child_firstname").toString());
						map.put("child_id",childList.get(i).get("child_id").toString());
						if(childList.get(i).get("child_img") == null) {
							map.put("child_img", "");
						} else {
							map.put("child_img", childList.get(i).get("child_img").toString());
						}
						map.put("child_name",childList.get(i).get("child_name").toString());
						map.put("isChecked",false);
						childList.set(i,map);
					}
					adapter.notifyDataSetChanged();
					break;
				// Collects the checked ids in list order. With none checked, a toast asks for a
				// selection. Otherwise the record screen starts with request code 1, the ids, the
				// gcid and isEditChild true.
				case R.id.btnOk://确定
					childIdChooseList.clear();
					for(int i=0; i<childList.size(); i++){
						if((Boolean)childList.get(i).get("isChecked")) {
							childIdChooseList.add(childList.get(i).get("child_id").toString());
						}
					}
					if(childIdChooseList.size() == 0) {
						CommonTools.showShortToast(DailyEvaluationEditChildActivity.this, "请先选择学生");
					}else{
						Intent intent = new Intent();
						intent.setClass(DailyEvaluationEditChildActivity.this, DailyEvaluationRecordChildActivity.class);
						intent.putStringArrayListExtra("childIdChooseList", childIdChooseList);
						intent.putExtra("gcid", baseApplication.getGradeClass().getGcId());
						intent.putExtra("isEditChild",true);
						startActivityForResult(intent,1);
					}
					break;
				default:
					break;
			}
		}
	}

	/**
	 * Finds the first row with a matching child_id and replaces it with a copy whose isChecked is
	 * the given value. An unknown id changes nothing.
	 */
	private void setChooseChild(final String childId,boolean isChecked){
		Map<String,Object> map = new HashMap<String, Object>();
		for(int i=0; i<childList.size(); i++){
			if(childId.equals(childList.get(i).get("child_id").toString())){
				map.put("child_firstname", childList.get(i).get("child_firstname").toString());
				map.put("child_id",childList.get(i).get("child_id").toString());
				if(childList.get(i).get("child_img") == null || "".equals(childList.get(i).get("child_img").toString().trim())) {
					map.put("child_img", "");
				} else {
					map.put("child_img", childList.get(i).get("child_img").toString());
				}
				map.put("child_name",childList.get(i).get("child_name").toString());
				map.put("isChecked",isChecked);
				childList.set(i,map);
				break;
			}
		}
	}

	/**
	 * 根据imgUrl获取图片
	 *
	 * @param imgUrl
	 */
	public void ImageByUrl(String imgUrl,int i) {
		// A cached entity is recognised by a non-null id and its stored bytes are used. Otherwise
		// the image is downloaded, re-encoded as PNG at quality 100 and saved. Download errors are
		// swallowed, leaving no bytes, so the default avatar is used.
		entity = new DownLoadImageEntity();
		entity = dbManager.queryDownLoadimg(imgUrl);
		if (entity.getId() != null) {
		} else{// 如果数据库里没有，则从网络或者本地获取图片
			try {
				Drawable drawable = Drawable.createFromStream(
						new URL(PssUrlConstants.DOWNLOAD_IMG + imgUrl)
								.openStream(), "img");
				entity.setPath(imgUrl);
				BitmapDrawable bDrawable = (BitmapDrawable) drawable;
				bDrawable.getBitmap();
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				bDrawable.getBitmap().compress(Bitmap.CompressFormat.PNG, 100,
						baos);
				entity.setResource(baos.toByteArray());
				dbManager.addDownLoasImage(entity);
			} catch (MalformedURLException e) {
				e.getMessage();
			} catch (IOException e) {
				e.getMessage();
			}
		}

		// The bytes pass through a Bundle unchanged. When they are null the default drawable
		// stays; otherwise they are decoded with sampling toward 400 by 400.
		Bundle b = new Bundle();
		b.putByteArray("btImg", entity.getResource());
		byte[] bt02 = b.getByteArray("btImg");
		Bitmap bmp = BitmapFactory.decodeResource(getResources(),R.drawable.dfchild);
		if (bt02 != null) {
			bmp = ImageTool.decodeSampledBitmapFromResource(bt02, 400, 400);
		}
		// Stores the bitmap under "img" in the row map. This runs on the worker thread and does
		// not notify the adapter.
		childList.get(i).put("img",bmp);
	}

}
