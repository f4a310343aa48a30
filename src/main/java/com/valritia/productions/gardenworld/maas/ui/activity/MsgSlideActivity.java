/*
 * Shows a row of text tabs above a ViewPager whose pages are Fragment classes supplied by a
 * subclass through supplyTabs. initViews fills the shared tabs list and builds one equal-width
 * TextView per entry. It opens the page whose TabInfo id matches the returned id, or the first
 * page when none matches. Tab clicks move the pager, and page changes recolour the tabs. The
 * adapter stores each instantiated fragment back into its TabInfo so finishUpdate can switch
 * user-visible hints once the views exist.
 */
package com.valritia.productions.gardenworld.maas.ui.activity;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maas.R;
import com.valritia.productions.gardenworld.maas.ui.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 顶部标签 + 可左右滑动的 Fragment 页面。子类在 supplyTabs 中添加标签并返回初始标签的 id
 */
public abstract class MsgSlideActivity extends BaseActivity {
	private final List<TabInfo> tabs = new ArrayList<TabInfo>();
	private final List<TextView> tabViews = new ArrayList<TextView>();
	private ViewPager pager;

	public MsgSlideActivity() {
		super(R.layout.titled_fragment_tab_activity);
	}

	/** 添加标签，返回初始显示的标签 id */
	protected abstract int supplyTabs(List<TabInfo> tabs);

	@Override
	protected void initViews() {
		pager = (ViewPager) findViewById(R.id.pager);
		LinearLayout indicator = (LinearLayout) findViewById(R.id.pagerindicator);
		// supplyTabs must run before the loop and the adapter, since both read tabs. Its result is
		// compared with TabInfo ids, not list positions.
		int current = supplyTabs(tabs);
		int currentIndex = 0;
		for (int i = 0; i < tabs.size(); i++) {
			// The listener captures this final copy of the loop index.
			final int index = i;
			TextView tab = new TextView(this);
			tab.setText(tabs.get(i).name);
			tab.setGravity(Gravity.CENTER);
			tab.setPadding(0, 20, 0, 20);
			tab.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					pager.setCurrentItem(index);
				}
			});
			// Width 0 with weight 1 splits the indicator's width equally among the tabs.
			indicator.addView(tab, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
			tabViews.add(tab);
			if (tabs.get(i).id == current) {
				currentIndex = i;
			}
		}
		pager.setAdapter(new TabPagerAdapter());
		pager.setCurrentItem(currentIndex);
		// Colours the initial tab directly, so the first highlight does not depend on the
		// page-change callback.
		selectTab(currentIndex);
	}

	@Override
	protected void initEvents() {
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				selectTab(position);
			}
		});
	}

	private void selectTab(int position) {
		for (int i = 0; i < tabViews.size(); i++) {
			// The selected tab is drawn opaque orange and all others opaque grey (ARGB values).
			tabViews.get(i).setTextColor(i == position ? 0xffff8f00 : 0xff666666);
		}
	}

	/**
	 * 页面适配器：页面的视图建好(finishUpdate 执行完事务)之后才通知当前页可见，
	 * 因为页面在 setUserVisibleHint(true) 时就要查找自己的控件
	 */
	private class TabPagerAdapter extends FragmentPagerAdapter {
		private Fragment primary;

		TabPagerAdapter() {
			super(getSupportFragmentManager());
		}

		@Override
		public Fragment getItem(int position) {
			// FragmentPagerAdapter calls getItem only when its manager has no fragment for the
			// position. newFragment also records the new instance in the TabInfo.
			return tabs.get(position).newFragment();
		}

		@Override
		public int getCount() {
			return tabs.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The base adapter may return a fragment the manager already holds instead of calling
			// getItem, so the TabInfo reference is refreshed here on every instantiation.
			Fragment f = (Fragment) super.instantiateItem(container, position);
			tabs.get(position).fragment = f;
			return f;
		}

		@Override
		public void setPrimaryItem(ViewGroup container, int position, Object object) {
			// super is not called, so the base adapter's own visibility handling for the primary
			// page is replaced by the pass in finishUpdate.
			primary = (Fragment) object;
		}

		@Override
		public void finishUpdate(ViewGroup container) {
			super.finishUpdate(container);
			for (TabInfo tab : tabs) {
				// Skips fragments with no view yet. It calls setUserVisibleHint only when the hint
				// differs from whether the fragment is the primary page, so each change is
				// delivered once.
				if (tab.fragment != null && tab.fragment.getView() != null
						&& tab.fragment.getUserVisibleHint() != (tab.fragment == primary)) {
					tab.fragment.setUserVisibleHint(tab.fragment == primary);
				}
			}
		}
	}

	/** 一个标签：id、标题、页面类 */
	public static class TabInfo {
		private final int id;
		private final String name;
		private final Class<? extends Fragment> fragmentClass;
		private Fragment fragment;

		public TabInfo(int id, String name, Class<? extends Fragment> fragmentClass) {
			this.id = id;
			this.name = name;
			this.fragmentClass = fragmentClass;
		}

		/**
		 * Needs a public no-argument constructor. Reflection failures are rethrown unchecked, and
		 * each call replaces the stored fragment.
		 */
		Fragment newFragment() {
			try {
				fragment = fragmentClass.newInstance();
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
			return fragment;
		}
	}
}
