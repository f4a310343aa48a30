/*
 * Lists the device's media images in a grid and lets the user pick up to 30 of them, returning
 * their absolute paths. init loads a map of ImgCheckModel keyed by position, marks entries whose
 * paths match the "selectedList" extra, and seeds filelist with those paths. onItemClick toggles
 * one item, keeping filelist and the map entry in step, and then refreshes the adapter. sendfiles
 * returns filelist as the "files" extra with RESULT_OK, while the back button and the Back key
 * return RESULT_CANCELED.
 */
package com.valritia.productions.gardenworld.maas.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maas.R;
import com.valritia.productions.gardenworld.maas.entity.ImgCheckModel;
import com.valritia.productions.gardenworld.maas.image.ImageUtils;
import com.valritia.productions.gardenworld.maas.ui.adapter.ImgGridViewCheckAdapter;
import com.valritia.productions.gardenworld.maas.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maas.utils.CommonTools;
import com.valritia.productions.gardenworld.maas.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 完整显示本地相册图片界面
 *
 */
public class ImgGridViewCheckActivity extends BaseActivity implements AdapterView.OnItemClickListener, AdapterView.OnItemSelectedListener {

	private GridView gridView;
	private TextView tvTitle;

	public ImgGridViewCheckActivity() {
		super(R.layout.activity_system_photogrally);
	}

	/**
	 * Keyed by grid position, because onItemClick looks items up by the clicked position.
	 */
	private HashMap<Integer, ImgCheckModel> mediaImage = null; // 本地相册图片
	private ArrayList<String> filelist; // 存放实体的绝对路径
	private ImgGridViewCheckAdapter adapter;
	private final int IMGMAXSIZE = 30;

	private void init() {
		gridView = (GridView) findViewById(R.id.gridview);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText("本地相册");

		filelist = new ArrayList<String>();
		mediaImage = ImageUtils.getMediaImage(this);
		ArrayList<String> selectedList = new ArrayList<String>(); 
		if (getIntent().getStringArrayListExtra("selectedList") != null) {
			selectedList = getIntent().getStringArrayListExtra("selectedList");
			for (String oldPath : selectedList) {
				// Each incoming path is added to filelist even when no media image matches it.
				filelist.add(oldPath);
				for (ImgCheckModel imgCheckModel : mediaImage.values()) {
					// An empty path stops the inner scan, so it marks nothing, though it was
					// already added above.
					if (!StringUtils.isEmpty(oldPath)) {
						// Paths are matched regardless of letter case.
						if (oldPath.equalsIgnoreCase(imgCheckModel.absolutePath)) {
							imgCheckModel.isChecked = true;
						}
					} else {
						break;
					}
				}
			}
		}
		adapter = new ImgGridViewCheckAdapter(this, mediaImage);
		gridView.setAdapter(adapter);

		gridView.setOnItemClickListener(this);
	}

	// 选择图片点击事件
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		try {
			ImageView img = (ImageView) view.findViewById(R.id.image2);
			// Treats a GONE overlay as "not selected" and any other visibility as "selected".
			if (img.getVisibility() == View.GONE) {
				// filelist already holds the preselected paths, so with 28 preselected only two
				// more picks are allowed.
				if (filelist.size() == IMGMAXSIZE) {
					CommonTools.showShortToast(this, "最多只能选择"	+ IMGMAXSIZE + "张图片");
				} else {
					filelist.add(mediaImage.get(position).absolutePath);
					// Puts a new model in place of the old one rather than changing it, keeping
					// url and path.
					mediaImage.put(position, new ImgCheckModel(
							mediaImage.get(position).url,
							mediaImage.get(position).absolutePath, true));
				}
			} else {
				// Removes the first entry in filelist that equals this path exactly.
				filelist.remove(mediaImage.get(position).absolutePath);
				mediaImage.put(position, new ImgCheckModel(mediaImage.get(
						position).url, mediaImage.get(position).absolutePath,
						false));
			}
			adapter.notifyDataSetChanged();
		} catch (Exception e) {
			CommonTools.showShortToast(this, "图片加载错误!");
		}
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}
	/** 完成按钮事件处理 */
	public void sendfiles(View view) {
		Intent intent = getIntent();
		Bundle bundle = new Bundle();
		// Returns paths in the order they were added, preselected ones first.
		bundle.putStringArrayList("files", filelist);
		intent.putExtras(bundle);
		setResult(Activity.RESULT_OK, intent);
		finish();
	}
	/** 返回按钮事件处理 */
	public void onBackBtn(View v) {
		setResult(Activity.RESULT_CANCELED, null);
		finish();
	}
	/**
	 * 监听按键
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			setResult(Activity.RESULT_CANCELED, null);
			finish();
			break;
		default:
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void initViews() {
		init();
	}

	@Override
	protected void initEvents() {

	}
}
