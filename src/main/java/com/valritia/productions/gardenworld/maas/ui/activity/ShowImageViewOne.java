/*
 * Full-screen image pager. It shows every URL in "lsUrl", starts at "index" and keeps an "n/total"
 * indicator. Each page's ImageView is built on demand, closes the screen on tap, and when a
 * "savetag" extra is present it saves the shown bitmap to the system gallery on long press.
 */
package com.valritia.productions.gardenworld.maas.ui.activity;

import android.graphics.drawable.BitmapDrawable;
import android.provider.MediaStore;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maas.R;
import com.valritia.productions.gardenworld.maas.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maas.utils.CommonTools;

import java.util.ArrayList;

/**
 * 查看大图：左右滑动浏览 lsUrl 中的图片(完整地址)，从 index 开始，点击关闭；
 * 带 savetag 时长按可把图片保存到相册
 */
public class ShowImageViewOne extends BaseActivity {
	private ViewPager pager;
	private TextView tvIndicator;
	private ArrayList<String> urls;
	private boolean canSave;

	public ShowImageViewOne() {
		super(R.layout.activity_showimage_one);
	}

	@Override
	protected void initViews() {
		pager = (ViewPager) findViewById(R.id.pager);
		tvIndicator = (TextView) findViewById(R.id.image_indicator);
		urls = getIntent().getStringArrayListExtra("lsUrl");
		// Any "savetag" value turns on saving; only its presence is tested.
		canSave = getIntent().getStringExtra("savetag") != null;
	}

	@Override
	protected void initEvents() {
		pager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return urls.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				// A fresh view is inflated for each page, and destroyItem removes it when the
				// pager drops the page.
				final ImageView image = (ImageView) LayoutInflater.from(ShowImageViewOne.this)
						.inflate(R.layout.item_pager_image, container, false);
				imageLoader.displayImage(urls.get(position), image, options);
				image.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
				if (canSave) {
					image.setOnLongClickListener(new View.OnLongClickListener() {
						@Override
						public boolean onLongClick(View v) {
							saveImage(image);
							return true;
						}
					});
				}
				container.addView(image);
				return image;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Shown 1-based; the third of five images reads "3/5".
				tvIndicator.setText((position + 1) + "/" + urls.size());
			}
		});
		int index = getIntent().getIntExtra("index", 0);
		pager.setCurrentItem(index);
		// Set directly because onPageSelected isn't called when the pager is already on that page,
		// such as index 0.
		tvIndicator.setText((index + 1) + "/" + urls.size());
	}

	/** 把已显示的图片存入系统相册 */
	private void saveImage(ImageView image) {
		// Until the loader has finished, the view may not hold a bitmap, so nothing is saved.
		if (!(image.getDrawable() instanceof BitmapDrawable)) {
			CommonTools.showShortToast(this, "图片还没有加载完成");
			return;
		}
		String uri = MediaStore.Images.Media.insertImage(getContentResolver(),
				((BitmapDrawable) image.getDrawable()).getBitmap(), "gardenworld", null);
		// insertImage returns null when the gallery insert fails.
		CommonTools.showShortToast(this, uri != null ? "图片已保存到相册" : "保存失败");
	}
}
