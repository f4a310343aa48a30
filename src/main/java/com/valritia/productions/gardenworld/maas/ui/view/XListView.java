/*
 * Tracks finger movement in onTouchEvent. Dragging down at the top grows a zero-height text header
 * at a damped rate; releasing past the trigger height keeps it open and calls onRefresh until
 * stopRefresh. Dragging up at the last row accumulates distance, and releasing beyond the trigger
 * calls onLoadMore, as a footer click does, until stopLoadMore. The footer is in the list only
 * while pull-load is enabled.
 */
package com.valritia.productions.gardenworld.maas.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 下拉刷新、上拉(或点击底部)加载更多的ListView。
 * 头部视图总是位于第0行，所以列表项位置要减一。
 */
public class XListView extends ListView {
	/** 下拉距离与头部高度之比 */
	private static final float OFFSET_RADIO = 1.8f;

	/**
	 * -1 means no DOWN was seen in the current gesture, so the first MOVE measures from its own
	 * position.
	 */
	private float mLastY = -1;
	private float mPullUpDistance;
	private IXListViewListener mListViewListener;
	private TextView mHeaderView;
	private TextView mFooterView;
	/** 触发刷新/加载的距离 */
	private int mTriggerHeight;
	private boolean mEnablePullRefresh = true;
	private boolean mPullRefreshing;
	private boolean mEnablePullLoad;
	private boolean mPullLoading;
	private String mRefreshTime;

	public XListView(Context context) {
		super(context);
		initWithContext(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initWithContext(context);
	}

	public XListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initWithContext(context);
	}

	private void initWithContext(Context context) {
		// The trigger is 60dp in pixels, which is 120 px at density 2. The footer's minimum height
		// is two thirds of it.
		mTriggerHeight = (int) (60 * context.getResources().getDisplayMetrics().density);
		mHeaderView = new TextView(context);
		mHeaderView.setGravity(Gravity.CENTER);
		mHeaderView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
		// The header row is added as not selectable, so it cannot be clicked.
		addHeaderView(mHeaderView, null, false);
		mFooterView = new TextView(context);
		mFooterView.setGravity(Gravity.CENTER);
		mFooterView.setMinHeight(mTriggerHeight * 2 / 3);
		mFooterView.setText("查看更多");
		mFooterView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
	}

	public void setXListViewListener(IXListViewListener l) {
		mListViewListener = l;
	}

	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
		if (!enable) {
			setHeaderHeight(0);
		}
	}

	public void setPullLoadEnable(boolean enable) {
		// Comparing with the current flag keeps the footer from being added or removed twice.
		if (enable && !mEnablePullLoad) {
			addFooterView(mFooterView, null, false);
		} else if (!enable && mEnablePullLoad) {
			removeFooterView(mFooterView);
		}
		mEnablePullLoad = enable;
	}

	/** 设置上次刷新时间 */
	public void setRefreshTime(String time) {
		mRefreshTime = time;
		// Redrawing at the current height shows the new time straight away.
		setHeaderHeight(getHeaderHeight());
	}

	/** 刷新完成 */
	public void stopRefresh() {
		if (mPullRefreshing) {
			mPullRefreshing = false;
			setHeaderHeight(0);
		}
	}

	/** 加载更多完成 */
	public void stopLoadMore() {
		if (mPullLoading) {
			mPullLoading = false;
			mFooterView.setText("查看更多");
		}
	}

	private int getHeaderHeight() {
		return mHeaderView.getLayoutParams().height;
	}

	private void setHeaderHeight(int height) {
		ViewGroup.LayoutParams lp = mHeaderView.getLayoutParams();
		// The height is clamped at zero so that pushing the header back up cannot make it
		// negative.
		lp.height = Math.max(height, 0);
		mHeaderView.setLayoutParams(lp);
		// Refreshing takes precedence, then whether the header has reached the trigger height.
		String text = mPullRefreshing ? "正在刷新..." : lp.height >= mTriggerHeight ? "松开刷新数据" : "下拉刷新";
		if (mRefreshTime != null) {
			text += "\n上次更新时间：" + mRefreshTime;
		}
		mHeaderView.setText(text);
	}

	private void startRefresh() {
		mPullRefreshing = true;
		setHeaderHeight(mTriggerHeight);
		if (mListViewListener != null) {
			mListViewListener.onRefresh();
		}
	}

	private void startLoadMore() {
		if (mEnablePullLoad && !mPullLoading) {
			mPullLoading = true;
			mFooterView.setText("正在加载...");
			if (mListViewListener != null) {
				mListViewListener.onLoadMore();
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			mPullUpDistance = 0;
			break;
		case MotionEvent.ACTION_MOVE:
			if (mLastY == -1) {
				mLastY = ev.getRawY();
			}
			float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			if (mEnablePullRefresh && !mPullRefreshing && getFirstVisiblePosition() == 0
					&& (getHeaderHeight() > 0 || deltaY > 0)) {
				// The move is damped by OFFSET_RADIO: a 90 px downward move grows the header by 50
				// px. Once the header is open, upward moves shrink it again.
				setHeaderHeight(getHeaderHeight() + (int) (deltaY / OFFSET_RADIO));
			} else if (getLastVisiblePosition() == getCount() - 1 && deltaY < 0) {
				// deltaY is negative here, so subtracting it adds the upward distance.
				mPullUpDistance -= deltaY;
			}
			break;
		default:
			// This branch covers UP, CANCEL and every other action besides DOWN and MOVE. Any of
			// them ends the current measurement.
			mLastY = -1;
			if (!mPullRefreshing && getHeaderHeight() > 0) {
				if (mEnablePullRefresh && getHeaderHeight() >= mTriggerHeight) {
					startRefresh();
				} else {
					setHeaderHeight(0);
				}
			}
			if (mPullUpDistance > mTriggerHeight) {
				startLoadMore();
			}
			mPullUpDistance = 0;
			break;
		}
		// super runs for every event, so normal scrolling and clicks continue alongside the pull
		// tracking.
		return super.onTouchEvent(ev);
	}

	/** 刷新与加载更多的回调 */
	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}
}
