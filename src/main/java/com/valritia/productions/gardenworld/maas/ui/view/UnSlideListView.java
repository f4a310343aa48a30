/*
 * Measures itself to the full height of all its rows, so an enclosing scrolling parent does the
 * scrolling.
 */
package com.valritia.productions.gardenworld.maas.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 不滚动的ListView：按全部内容的高度测量，用于嵌套在ScrollView或列表项中
 */
public class UnSlideListView extends ListView {

	public UnSlideListView(Context context) {
		super(context);
	}

	public UnSlideListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public UnSlideListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The top two bits of a MeasureSpec hold the mode, so MAX_VALUE shifted right by two is
		// the largest size. AT_MOST with that size lets ListView measure every row and report
		// their total height.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
