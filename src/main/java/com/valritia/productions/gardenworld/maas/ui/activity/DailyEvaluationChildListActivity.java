/*
 * Loads today's evaluated children for the current class from web service "1104" and shows them in
 * a grid with circular avatars. getHttpResponse builds the class-and-date request, filters the
 * reply on a background task, and appends the kept rows to childList, which ListRefreshAdapter
 * reads directly. Tapping a cell stores its status label in tv and opens
 * DailyEvaluationRecordHaveActivity, and onActivityResult later rewrites that stored label.
 * UpChildImgThread and ImageByUrl form a second avatar path that caches image bytes through
 * DBManager and stores a decoded bitmap under the "img" key of each row.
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
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maas.BaseApplication;
import com.valritia.productions.gardenworld.maas.R;
import com.valritia.productions.gardenworld.maas.common.BindList;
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

public class DailyEvaluationChildListActivity extends BaseActivity {

	private GridView mPullRefreshListView;
	/**
	 * The adapter has no list of its own: getCount and getView read childList, so new rows appear
	 * only after notifyDataSetChanged.
	 */
	private ListRefreshAdapter adapter = new ListRefreshAdapter();
	private TextView tvTitle;
	private DownLoadImageEntity entity;
	private DBManager dbManager;
	private DisplayImageOptions childImgOptions;
	private Bitmap bpDefault;

	/**
	 * Holds the raw parsed reply and is replaced on each request; only its filtered copy reaches
	 * the grid.
	 */
	private BindList childlist = new BindList();
	/**
	 * Each row is a map with child_id, child_name, child_firstname and child_img (empty string
	 * when there is no image), plus "img" once ImageByUrl has run for it.
	 */
	private List<Map<String, Object>> childList = new ArrayList<Map<String, Object>>();
	/**
	 * Status label of the most recently tapped cell, assigned in the click listener and read by
	 * onActivityResult.
	 */
	private TextView tv;
	private RelativeLayout.LayoutParams params;

	public DailyEvaluationChildListActivity() {
		super(R.layout.activity_dailyevaluation_childlist);
	}

	@Override
	protected void initViews() {
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText("点评查看");
		tvTitle.getPaint().setFakeBoldText(true);

		// Decoded once and reused as the source for the circular placeholder in every loader
		// callback except success.
		bpDefault = BitmapFactory.decodeResource(getResources(), R.drawable.dfchild);
		// The same default drawable covers loading, empty URI and failure, and results are cached
		// in memory and on disk.
		childImgOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.dfchild)
				.showImageForEmptyUri(R.drawable.dfchild).showImageOnFail(R.drawable.dfchild).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build();

		baseApplication = (BaseApplication) getApplication();
		mPullRefreshListView = (GridView) findViewById(R.id.list_childlist);
		mPullRefreshListView.setAdapter(adapter);

		// Called after the adapter is attached, so the grid starts empty and fills when the task
		// finishes.
		getHttpResponse();
	}

	@Override
	protected void initEvents() {
	}

	public void onBackBtn(View v) {
		this.finish();
	}

	/**
	 * isEditChild is false and the request code is 1, but onActivityResult does not look at the
	 * request code.
	 */
	private void OpenChildDailyRecord(String childid) {
		Bundle bundle = new Bundle();
		bundle.putString("childid", childid);
		bundle.putString("gcid", baseApplication.getGradeClass().getGcId());
		bundle.putBoolean("isEditChild", false);
		Intent intent = new Intent(DailyEvaluationChildListActivity.this,
				DailyEvaluationRecordHaveActivity.class);
		intent.putExtras(bundle);
		startActivityForResult(intent, 1);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only resultCode -1 (Activity.RESULT_OK) is handled; it sets the stored label to the same
		// text the filter in doInBackground matches.
		switch (resultCode) {
		case -1:
			tv.setText("已评价");
			break;
		}
	};

	public void getHttpResponse() {
		Calendar cal = Calendar.getInstance();
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("gcid", baseApplication.getGradeClass().getGcId());
		// Month is zero-based, so for the fifth day of the third month MONTH is 2 and the padded
		// string ends in "-03-05 00:00:00".
		map.put("date", cal.get(Calendar.YEAR) + "-" + String.format("%02d", cal.get(Calendar.MONTH) + 1) + "-"
				+ String.format("%02d", cal.get(Calendar.DAY_OF_MONTH)) + " 00:00:00");

		// Filled on the background thread and merged into childList only in onPostExecute, so the
		// adapter's list changes on the UI thread.
		final List<Map<String, Object>> loaded = new ArrayList<Map<String, Object>>();
		putAsyncTask(new AsyncTask<Map<String, Object>, Integer, Boolean>() {
			@Override
			protected void onPreExecute() {
				showLoadingDialog(null);
				super.onPreExecute();
			}

			@Override
			protected Boolean doInBackground(Map<String, Object>... params) {
				// Returns false when execute was given no parameter map.
				if (params == null || params.length <= 0)
					return false;
				Map<String, Object> requestParams = params[0];
				try {
					WebserviceResponse result = Webservice.request("1104", requestParams);
					childlist = (BindList) result.getConcreteDataObject(BindList.class);
					for (int i = 0; i < childlist.size(); i++) {
						Map<String, Object> map = new HashMap<String, Object>();
						// Keeps only entries whose trimmed child_firstname equals the evaluated
						// label; all others are dropped. A missing key makes toString throw, which
						// the catch below turns into false.
						if ("已评价".equals(childlist.get(i).get("child_firstname").toString().trim())) {
							map.put("child_id", childlist.get(i).get("child_id").toString());
							map.put("child_name", childlist.get(i).get("child_name").toString());
							map.put("child_firstname", childlist.get(i).get("child_firstname").toString());
							// A null or blank image path is stored as "", which getView treats as
							// "use the default drawable".
							if (childlist.get(i).get("child_img") != null
									&& !"".equals(childlist.get(i).get("child_img").toString().trim())) {

								map.put("child_img", childlist.get(i).get("child_img").toString());
							} else {
								map.put("child_img", "");
							}
							loaded.add(map);
						}
					}
					return true;
				} catch (Exception e) {

					// Rows added to loaded before the exception are kept and still merged in
					// onPostExecute.
					return false;
				}
			}

			@Override
			protected void onPostExecute(Boolean result) {
				dismissLoadingDialog();
				super.onPostExecute(result);
				// The result flag is ignored and rows are appended, not replaced, so a second call
				// would add the same children again.
				childList.addAll(loaded);
				if (childList.size() <= 0) {
					CommonTools.showShortToast(DailyEvaluationChildListActivity.this, "未查询到数据");
				}
				adapter.notifyDataSetChanged();
				dismissLoadingDialog();
			}
		}, map);
	}

	/**
	 * 已评价孩子列表适配器
	 */
	public class ListRefreshAdapter extends BaseAdapter {

		private LayoutInflater layoutInflater;
		private int resource = R.layout.activity_list_dailyevaluation_childlist_item;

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

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			layoutInflater = LayoutInflater.from(DailyEvaluationChildListActivity.this);
			final ViewHolder holder;
			// Views and the click listener are created only for a fresh cell; recycled cells reuse
			// the ViewHolder from the tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = layoutInflater.inflate(resource, null);
				holder.left_layout = (RelativeLayout) convertView.findViewById(R.id.left_child_list);
				holder.left_layout.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						tv = (TextView) v.findViewById(R.id.left_child_isevalu_list);

						// The child ID is read from the cell's hidden ID text at click time, so a
						// recycled cell opens the child it currently shows.
						OpenChildDailyRecord(((TextView) v.findViewById(R.id.left_child_id_list)).getText().toString());
					}
				});
				holder.left_child_id = (TextView) convertView.findViewById(R.id.left_child_id_list);
				holder.left_child_img = (ImageView) convertView.findViewById(R.id.left_child_img_list);
				holder.left_child_name = (TextView) convertView.findViewById(R.id.left_child_name_list);
				holder.left_child_isevalu = (TextView) convertView.findViewById(R.id.left_child_isevalu_list);

				// Makes the avatar square with a side of one fifth of the screen width, e.g. 1080
				// px gives 216 px.
				params = (android.widget.RelativeLayout.LayoutParams) holder.left_child_img.getLayoutParams();
				params.width = mScreenWidth / 5;
				params.height = mScreenWidth / 5;

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			Map<String, Object> leftItem = childList.get(position);
			holder.left_child_id.setText(leftItem.get("child_id").toString());
			holder.left_child_name.setText(leftItem.get("child_name").toString());
			holder.left_child_isevalu.setText(leftItem.get("child_firstname").toString());

			// An empty path shows the default drawable directly, without going through the image
			// loader.
			if (leftItem.get("child_img") == null || "".equals(leftItem.get("child_img").toString().trim())) {
				holder.left_child_img.setImageResource(R.drawable.dfchild);
			} else {
				// The URL is the DOWNLOAD_IMG prefix plus the stored path. Every callback replaces
				// the view's image with a circular bitmap: the loaded one on success, bpDefault
				// otherwise.
				ImageLoaderUtil.getImageLoader().displayImage(
						PssUrlConstants.DOWNLOAD_IMG + leftItem.get("child_img"),
						holder.left_child_img,
						childImgOptions, new ImageLoadingListener() {
							@Override
							public void onLoadingStarted(String imageUri, View view) {
								holder.left_child_img
										.setImageBitmap(ImageTool.transformCircle(bpDefault));
							}

							@Override
							public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
								holder.left_child_img
										.setImageBitmap(ImageTool.transformCircle(bpDefault));
							}

							@Override
							public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
								holder.left_child_img
										.setImageBitmap(ImageTool.transformCircle(loadedImage));
							}

							@Override
							public void onLoadingCancelled(String imageUri, View view) {
								holder.left_child_img
										.setImageBitmap(ImageTool.transformCircle(bpDefault));
							}
						});
			}

			return convertView;
		}

	}

	/**
	 * 孩子列表图片
	 *
	 * @param url
	 * @param po
	 *            孩子在列表中的位置
	 */
	public void ImageByUrl(String url, int po) {
		// Requires dbManager, which UpChildImgThread creates. The cache lookup result replaces
		// this new entity, and an entity with a null id means the URL was not cached yet.
		entity = new DownLoadImageEntity();
		// 查询数据库，是否存在对应的图片，如果存在直接调用
		entity = dbManager.queryDownLoadimg(url);
		// 如果是空的就直接网络访问获取
		if (entity.getId() == null) {
			// 访问网络获取图片并存入数据库
			try {
				// Downloads the image, re-encodes it as PNG at quality 100 and saves the bytes
				// with its path. IO errors leave the entity without bytes.
				Drawable drawable = Drawable.createFromStream(
						new URL(PssUrlConstants.DOWNLOAD_IMG + url).openStream(), "img");
				entity.setPath(url);

				BitmapDrawable bDrawable = (BitmapDrawable) drawable;
				bDrawable.getBitmap();

				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				bDrawable.getBitmap().compress(Bitmap.CompressFormat.PNG, 100, baos);
				entity.setResource(baos.toByteArray());
				dbManager.addDownLoasImage(entity);
			} catch (MalformedURLException e) {
				e.getMessage();
			} catch (IOException e) {
				e.getMessage();
			}
		}
		// Passes the entity's bytes through a Bundle and reads them back as btImage.
		Bundle b = new Bundle();
		b.putByteArray("btImg", entity.getResource());
		byte[] btImage = b.getByteArray("btImg");
		// The default drawable is used unless bytes were found, in which case they are decoded
		// with 400 by 400 as the sampling target.
		Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.dfchild);
		if (btImage != null) {
			bmp = ImageTool.decodeSampledBitmapFromResource(btImage, 400, 400);
		}
		// Stores the bitmap under "img" in the row at position po, next to the keys getView reads.
		childList.get(po).put("img", bmp);
	}

	/**
	 * 更新头像图片
	 */
	class UpChildImgThread extends Thread {
		@Override
		public void run() {
			// Creates the DBManager that ImageByUrl uses and closes it after the loop, so
			// ImageByUrl works only while this run is in progress.
			dbManager = new DBManager(DailyEvaluationChildListActivity.this);
			for (int i = 0; i < childList.size(); i++) {
				// Skips rows whose child_img is empty, so only children with an image path get a
				// network or cache lookup.
				if (!StringUtils.isEmpty((String) childList.get(i).get("child_img"))) {
					ImageByUrl((String) childList.get(i).get("child_img"), i);
				}
			}
			dbManager.closeDB();
		}
	}

	/**
	 * Caches one cell's sub-views so recycled cells skip findViewById.
	 */
	public static class ViewHolder {
		TextView left_child_name;
		RelativeLayout left_layout;
		TextView left_child_id;
		ImageView left_child_img;
		TextView left_child_isevalu;
	}
}
