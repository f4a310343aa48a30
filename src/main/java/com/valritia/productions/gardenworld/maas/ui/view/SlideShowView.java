/*
 * Shows image URLs as pages of a ViewPager, with Universal Image Loader loading each page. While
 * attached to a window, it advances one page every five seconds and wraps from the last page back
 * to the first. setListImages replaces the list and rebuilds every page.
 */
package com.valritia.productions.gardenworld.maas.ui.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 自动轮播的广告图片
 */
public class SlideShowView extends FrameLayout {
	/** 轮播间隔(毫秒) */
	private static final int INTERVAL = 5000;
	private final List<String> listImages = new ArrayList<String>();
	private final ViewPager viewPager;
	/**
	 * The task reposts itself after each run, so one post on attach keeps it going until detach
	 * removes it. With three images and page 2 showing, (2 + 1) % 3 moves to page 0; with one
	 * image or none it only reschedules.
	 */
	private final Runnable slideTask = new Runnable() {
		@Override
		public void run() {
			if (listImages.size() > 1) {
				viewPager.setCurrentItem((viewPager.getCurrentItem() + 1) % listImages.size());
			}
			postDelayed(this, INTERVAL);
		}
	};

	public SlideShowView(Context context) {
		this(context, null);
	}

	public SlideShowView(Context context, AttributeSet attrs) {
		super(context, attrs);
		viewPager = new ViewPager(context);
		addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		viewPager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return listImages.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// instantiateItem returns the page view itself as the key, so identity is the
				// match.
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				ImageView imageView = new ImageView(getContext());
				imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				container.addView(imageView);
				ImageLoader.getInstance().displayImage(listImages.get(position), imageView);
				return imageView;
			}

			@Override
			public int getItemPosition(Object object) {
				// POSITION_NONE makes notifyDataSetChanged drop and recreate every page, so no
				// page keeps an old image.
				return POSITION_NONE; // 图片更换后重建页面
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
	}

	/** 设置要轮播的图片地址 */
	public void setListImages(List<String> images) {
		listImages.clear();
		// The URLs are copied into the view's own list, so later changes to images do not reach
		// the pager.
		listImages.addAll(images);
		viewPager.getAdapter().notifyDataSetChanged();
		viewPager.setCurrentItem(0);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		postDelayed(slideTask, INTERVAL);
	}

	@Override
	protected void onDetachedFromWindow() {
		removeCallbacks(slideTask);
		super.onDetachedFromWindow();
	}
}
