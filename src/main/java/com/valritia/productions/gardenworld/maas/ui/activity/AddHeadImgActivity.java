/*
 * Lets the user pick one of the device's images from a grid, preview it at full size and as a
 * round thumbnail, and set it as their head image. Everything runs through mHandler, keyed by
 * arg1. A value of 1 is a grid tap with the position in obj, and 0 is an upload failure. A value
 * of 2 carries an image URL in obj and triggers a profile update, whose success posts 3. Message 3
 * returns the chosen local path to the caller and closes the activity. The text of tvSelectImgPath
 * serves as the current selection: it is set only after a successful preview, and setHead refuses
 * to upload while it is empty.
 */
package com.valritia.productions.gardenworld.maas.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maas.AppManager;
import com.valritia.productions.gardenworld.maas.BaseApplication;
import com.valritia.productions.gardenworld.maas.R;
import com.valritia.productions.gardenworld.maas.common.GenericResponseHandler;
import com.valritia.productions.gardenworld.maas.common.HttpClientUtil;
import com.valritia.productions.gardenworld.maas.common.LoadDatahandler;
import com.valritia.productions.gardenworld.maas.common.MessageDialog;
import com.valritia.productions.gardenworld.maas.common.io.PssGenericResponse;
import com.valritia.productions.gardenworld.maas.components.HeadMultiPost;
import com.valritia.productions.gardenworld.maas.config.PssUrlConstants;
import com.valritia.productions.gardenworld.maas.entity.ImgCheckModel;
import com.valritia.productions.gardenworld.maas.image.ImageTool;
import com.valritia.productions.gardenworld.maas.image.ImageUtils;
import com.valritia.productions.gardenworld.maas.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maas.utils.CommonTools;
import com.valritia.productions.gardenworld.maas.utils.NetworkUtils;
import com.valritia.productions.gardenworld.maas.utils.StringUtils;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.UserInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.Executors;

/**
 * @Module 添加自定义头像
 * 
 * 
 */
public class AddHeadImgActivity extends BaseActivity {
	/**
	 * Sent as name, nickname, qq and mail in the profile update that carries the new image.
	 */
	private static final String DEFAULTSTR = "noset"; // 设置默认显示值
	private HashMap<Integer, ImgCheckModel> mediaImage; // 手机图片相关数据
	/**
	 * Built from mediaImage by ImageUtils. The handler splits each entry on ':' and uses the
	 * second part as a file path, while the adapter passes the whole entry to the image loader.
	 */
	private ArrayList<String> locallist; // 手机图片相关数据
	private TextView tvTitle;
	private GridView headgrally; // 图片列表
	private ImageView img01;
	private ImageView img02;
	private FrameLayout frame1; // 隐藏区域
	/**
	 * Set true on the first tap and never reset in this class, so later taps only refresh the
	 * preview.
	 */
	private boolean isShowFrage = false; // 区域是否显示
	private TextView tvSelectImgPath; // 显示头像路径
	/**
	 * Copied from tvSelectImgPath in setHead and read by the confirm dialog's click listener when
	 * it builds the upload list.
	 */
	private String globlePath; // 上传图片路径
	// 监听消息
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.arg1 == 0) {
				dismissLoadingDialog();
				CommonTools.showShortToast(AddHeadImgActivity.this, "上传头像失败！");
			}
			// 点击图片
			if (msg.arg1 == 1) {
				if (!isShowFrage) {
					frame1.setVisibility(View.VISIBLE);
				}
				isShowFrage = true;
				// Cleared first so that a failed decode leaves no path, which then makes setHead
				// show a toast instead of uploading.
				tvSelectImgPath.setText("");
				try {
					// An entry without ':' throws here and is caught below, leaving the preview
					// unchanged and the path empty.
					String path = locallist.get((Integer) msg.obj).split(":")[1];
					Bitmap bitmap = ImageTool.decodeSampledBitmapFromResource(
							path, 600, 600);
					img01.setImageBitmap(bitmap);
					// img02 gets a 100x100 scaled copy of the decoded bitmap, made round by
					// ImageTool.transformCircle.
					img02.setImageBitmap(ImageTool.transformCircle(Bitmap
							.createScaledBitmap(bitmap, 100, 100, true)));
					tvSelectImgPath.setText(path);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
			// The URL is stored on the application straight away, then sent as img in a profile
			// update along with the placeholder fields and a sex of "-1".
			if (msg.arg1 == 2) {
				final String imgUrl = (String) msg.obj;
				baseApplication.setUserHeadImg(imgUrl);
				LoadDatahandler ld = new LoadDatahandler() {
					@Override
					public void onSuccess(PssGenericResponse data) {
						Message msg = new Message();
						msg.arg1 = 3;
						msg.obj = imgUrl;
						mHandler.sendMessage(msg);
						RongIM.getInstance().refreshUserInfoCache(
								new UserInfo(baseApplication.getAppNum() + "",
										baseApplication.getUserName(),
										Uri.parse(PssUrlConstants.DOWNLOAD_IMG
												+ imgUrl)));
					}

					@Override
					public void onFailure(String statusCode, String msg) {
						// Failure reuses message 0, which hides the loading dialog and shows the
						// upload-failed toast.
						Message msg1 = new Message();
						msg1.arg1 = 0;
						mHandler.sendMessage(msg1);
					}
				};
				RequestParams params = new RequestParams();
				params.add("sid", BaseApplication.getSessionId());
				params.add("name", DEFAULTSTR);
				params.add("nickname", DEFAULTSTR);
				params.add("sex", "-1");
				params.add("qq", DEFAULTSTR);
				params.add("mail", DEFAULTSTR);
				params.add("img", imgUrl);
				GenericResponseHandler handler = new GenericResponseHandler(
						AddHeadImgActivity.this, ld, false);
				HttpClientUtil.asyncPost(PssUrlConstants.SEEION_SET, params,
						handler);
			}
			// Final step: the selected local path goes into the launching intent as selectImgPath
			// and is returned with RESULT_OK before the activity finishes.
			if (msg.arg1 == 3) {
				dismissLoadingDialog();
				CommonTools.showShortToast(AddHeadImgActivity.this, "上传头像成功");
				baseApplication.setUserHeadImg((String) msg.obj);
				Intent data = getIntent();
				data.putExtra("selectImgPath",
						tvSelectImgPath.getText().toString());
				setResult(Activity.RESULT_OK, data);
				finish();
			}
		};
	};

	public AddHeadImgActivity() {
		super(R.layout.activity_addheadimg);

	}

	@Override
	protected void initViews() {
		frame1 = (FrameLayout) findViewById(R.id.frage1);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText("自定头像");
		tvTitle.getPaint().setFakeBoldText(true);
		headgrally = (GridView) findViewById(R.id.gridView1);
		img01 = (ImageView) findViewById(R.id.imageView1);
		img02 = (ImageView) findViewById(R.id.imageView2);
		tvSelectImgPath = (TextView) findViewById(R.id.tvSelectImgPath);
		mediaImage = ImageUtils.getMediaImage(this);
		locallist = new ArrayList<String>();
		// Replaces the empty list created on the line above. The grid's item count and each tap's
		// path lookup both read this list.
		locallist = ImageUtils.toListStringImagePath(mediaImage);
		headgrally.setAdapter(new MyGridViewAdapter());
	}

	@Override
	protected void initEvents() {
	}

	/**
	 * 返回
	 * 
	 * @param v
	 */
	public void onBackBtn(View v) {
		// Closes through AppManager rather than finish().
		AppManager.getInstance().killActivity(this);
	}

	/**
	 * 设置图片
	 * 
	 * @param v
	 */
	public void setHead(View v) {
		// Without a network connection only a toast is shown, and any loading dialog that is
		// showing is dismissed.
		if (!NetworkUtils.isNetworkAvailable(BaseApplication.getInstance())) {
			CommonTools.showShortToast(BaseApplication.getInstance(), "未打开网络链接");
			dismissLoadingDialog();
		} else {
			if (StringUtils.isEmpty(tvSelectImgPath.getText().toString())) {
				CommonTools.showShortToast(BaseApplication.getInstance(),
						"选择图片出现问题，请重新选择");
			} else {
				globlePath = tvSelectImgPath.getText().toString();
				MessageDialog.confirmDialog(AddHeadImgActivity.this, "设置头像",
						"确定把该图片设置为您的头像吗？", new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// Uploads the single chosen file, with s_id as a form field,
								// through HeadMultiPost run on a new cached thread pool. mHandler
								// is handed to the task.
								showLoadingDialog("数据处理中.\t.\t.");
								HashMap<String, Object> map = new HashMap<String, Object>();
								ArrayList<String> reslist = new ArrayList<String>();
								map.put("s_id", BaseApplication.getSessionId());
								reslist.add(globlePath);
								HeadMultiPost HeadMultiPost = new HeadMultiPost(
										reslist, map, mHandler);
								HeadMultiPost.executeOnExecutor(Executors
										.newCachedThreadPool());
								if (MessageDialog.dialogDel.isShowing()) {
									MessageDialog.dialogDel.dismiss();
								}
							}
						});

			}
		}
	}

	/**
	 * 自定义GridView的适配器
	 * 
	 */
	class MyGridViewAdapter extends BaseAdapter {
		DisplayImageOptions options;
		ImageLoader imageLoader = ImageLoader.getInstance();

		/**
		 * Initialises the shared ImageLoader with a default configuration each time an adapter is
		 * created. The display options use loading, empty and error placeholder drawables, memory
		 * and disk caching, and RGB_565 bitmaps.
		 */
		public MyGridViewAdapter() {
			imageLoader.init(ImageLoaderConfiguration
					.createDefault(AddHeadImgActivity.this));
			options = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.defaulting) // resource
					.showImageForEmptyUri(R.drawable.ic_empty)
					.showImageOnFail(R.drawable.ic_error).cacheInMemory(true)
					.cacheOnDisk(true).considerExifParams(true)
					.bitmapConfig(Bitmap.Config.RGB_565).build();
		}

		@Override
		public int getCount() {
			// A null list yields an empty grid rather than an exception.
			return locallist == null ? 0 : locallist.size();
		}

		@Override
		public Object getItem(int position) {
			return locallist == null ? null : locallist.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder;
			// Standard view-holder reuse: a view is inflated and its children are looked up only
			// when nothing is recycled. The checkbox is hidden because only one image is picked.
			if (convertView == null) {
				convertView = LayoutInflater.from(AddHeadImgActivity.this)
						.inflate(R.layout.imgsitem, parent, false);
				holder = new Holder();
				holder.imageView = (ImageView) convertView
						.findViewById(R.id.imageView1);
				holder.checkBox = (CheckBox) convertView
						.findViewById(R.id.checkBox1);
				convertView.setTag(holder);
				holder.checkBox.setVisibility(View.GONE);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			try {
				// A new listener is attached on every bind, so a recycled view reports its current
				// position and not the one it was created for.
				convertView.setOnClickListener(new OnPhotoClick(position));
				imageLoader.displayImage(locallist.get(position),
						holder.imageView, options);

			} catch (Exception e) {
				e.printStackTrace();
			}

			return convertView;
		}

		class Holder {
			ImageView imageView;
			CheckBox checkBox;

		}

		/**
		 * 选中图片
		 * 
		 */
		class OnPhotoClick implements View.OnClickListener {
			/**
			 * Captured at bind time and sent to mHandler as obj with arg1 1 when the cell is
			 * tapped.
			 */
			int position;

			public OnPhotoClick(int position) {
				this.position = position;
			}

			@Override
			public void onClick(View v) {
				Message msg = new Message();
				msg.arg1 = 1;
				msg.obj = position;
				mHandler.sendMessage(msg);
			}

		}
	}

}
