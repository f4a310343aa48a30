/*
 * A vertical LinearLayout that shows a window of rows around the current item, taken from a
 * WheelViewAdapter, and rebuilds that window on every change. setCurrentItem is the one path for
 * moving: it wraps or clamps the index, notifies change listeners and then rebuilds. The wheel
 * takes every touch itself. Drags step the index by whole row heights and taps select the tapped
 * row, with scroll and click listeners told around those moves.
 */
package com.valritia.productions.gardenworld.maas.Datepicker;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮：显示当前项及上下相邻项；上下拖动切换当前项，点击某项选中该项
 */
public class WheelView extends LinearLayout {
	private WheelViewAdapter viewAdapter;
	private int currentItem;
	/**
	 * The default of 3 gives one row above and one row below the current item.
	 */
	private int visibleItems = 3;
	private boolean cyclic;
	/**
	 * downY is where the touch began and is used for the slop test; lastY is the point at which
	 * the last whole-row step was applied.
	 */
	private float downY, lastY;
	private boolean scrolling;
	private final int touchSlop;
	private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
	private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();
	private final List<OnWheelClickedListener> clickingListeners = new ArrayList<OnWheelClickedListener>();
	/**
	 * When adapter data changes, re-applying the current index re-clamps it to the new count and
	 * redraws.
	 */
	private final DataSetObserver dataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			setCurrentItem(currentItem);
		}
	};

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setViewAdapter(WheelViewAdapter adapter) {
		if (viewAdapter != null) {
			viewAdapter.unregisterDataSetObserver(dataObserver);
		}
		viewAdapter = adapter;
		if (viewAdapter != null) {
			viewAdapter.registerDataSetObserver(dataObserver);
		}
		// Re-applies the index so it fits the new adapter's count and the rows are rebuilt from
		// it.
		setCurrentItem(currentItem);
	}

	public WheelViewAdapter getViewAdapter() {
		return viewAdapter;
	}

	/** 显示的行数(奇数) */
	public void setVisibleItems(int count) {
		visibleItems = count;
		rebuild();
	}

	/** 是否首尾相接 */
	public void setCyclic(boolean isCyclic) {
		cyclic = isCyclic;
		rebuild();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void setCurrentItem(int index) {
		int count = viewAdapter == null ? 0 : viewAdapter.getItemsCount();
		if (count > 0) {
			// Cyclic example with count 12: index -1 gives ((-1 % 12) + 12) % 12 = 11, and 12
			// gives 0. A non-cyclic wheel clamps to 0..count-1. With no adapter or zero items, the
			// stored index is left as it is.
			index = cyclic ? ((index % count) + count) % count : Math.max(0, Math.min(index, count - 1));
			// Listeners fire only on a real change and before rebuild, so they see the new index
			// while the old rows are still on screen.
			if (index != currentItem) {
				int old = currentItem;
				currentItem = index;
				for (OnWheelChangedListener l : changingListeners) {
					l.onChanged(this, old, index);
				}
			}
		}
		rebuild();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	public void addClickingListener(OnWheelClickedListener listener) {
		clickingListeners.add(listener);
	}

	/** 重新生成可见的行，当前项居中且不透明 */
	private void rebuild() {
		removeAllViews();
		if (viewAdapter == null) {
			return;
		}
		int count = viewAdapter.getItemsCount();
		int half = visibleItems / 2;
		// With visibleItems 3 and current item 5, rows for 4, 5 and 6 are built; an even count
		// still yields an odd number of rows, since half is rounded down on both sides.
		for (int i = currentItem - half; i <= currentItem + half; i++) {
			int index = cyclic && count > 0 ? ((i % count) + count) % count : i;
			// Out-of-range positions on a non-cyclic wheel get a blank row, so the current item
			// stays in the middle.
			View item = index >= 0 && index < count ? viewAdapter.getItem(index, null, this)
					: viewAdapter.getEmptyItem(null, this);
			if (item == null) {
				item = new View(getContext());
			}
			item.setAlpha(i == currentItem ? 1f : 0.4f);
			addView(item, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Returning true routes every gesture to onTouchEvent instead of to the row views.
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Rows share the height evenly, so 300 px over 3 rows gives 100. With no rows it is 0, and
		// both moves and taps are ignored.
		int itemHeight = getChildCount() == 0 ? 0 : getHeight() / getChildCount();
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downY = lastY = ev.getY();
			scrolling = false;
			// Keeps an enclosing scrolling parent from taking over the vertical drag.
			getParent().requestDisallowInterceptTouchEvent(true);
			break;
		case MotionEvent.ACTION_MOVE:
			if (!scrolling && Math.abs(ev.getY() - downY) > touchSlop) {
				scrolling = true;
				for (OnWheelScrollListener l : scrollingListeners) {
					l.onScrollingStarted(this);
				}
			}
			if (scrolling && itemHeight > 0) {
				// 手指上移一行，切换到下一项
				int steps = (int) ((lastY - ev.getY()) / itemHeight);
				if (steps != 0) {
					lastY -= steps * itemHeight;
					setCurrentItem(currentItem + steps);
				}
			}
			break;
		case MotionEvent.ACTION_UP:
			if (!scrolling && itemHeight > 0) {
				// Maps the tap to a row and offsets it by the centre. A tap at y 250 is row 2,
				// minus 1, so the item after the current one is chosen; click listeners then get
				// the new current index.
				setCurrentItem(currentItem + (int) (ev.getY() / itemHeight) - visibleItems / 2);
				for (OnWheelClickedListener l : clickingListeners) {
					l.onItemClicked(this, currentItem);
				}
			}
			// fall through
		case MotionEvent.ACTION_CANCEL:
			// Reached by both UP and CANCEL, so the scroll-finished callback is sent once however
			// the gesture ends.
			if (scrolling) {
				scrolling = false;
				for (OnWheelScrollListener l : scrollingListeners) {
					l.onScrollingFinished(this);
				}
			}
			break;
		}
		return true;
	}
}
