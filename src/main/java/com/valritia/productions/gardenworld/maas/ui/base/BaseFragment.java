/*
 * Base for fragments. onCreateView inflates the layout without attaching it, captures the host
 * activity, application and screen size, then runs initFragment and loadFragment before returning
 * the view. Both hooks run again each time the system recreates the view, for example when the
 * fragment comes back from the back stack.
 */
package com.valritia.productions.gardenworld.maas.ui.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valritia.productions.gardenworld.maas.BaseApplication;

/**
 * Fragment基类：加载布局后调用 initFragment() 与 loadFragment()
 */
public abstract class BaseFragment extends Fragment {
	private final int layoutResId;
	/** 布局根视图 */
	protected View view;
	protected Context context;
	protected BaseApplication baseApplication;
	protected int mScreenWidth;
	protected int mScreenHeight;

	public BaseFragment(int layoutResId) {
		this.layoutResId = layoutResId;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// false is passed because the fragment manager attaches the returned view to the container
		// itself.
		view = inflater.inflate(layoutResId, container, false);
		context = getActivity();
		baseApplication = (BaseApplication) getActivity().getApplication();
		DisplayMetrics metric = getResources().getDisplayMetrics();
		mScreenWidth = metric.widthPixels;
		mScreenHeight = metric.heightPixels;
		initFragment();
		loadFragment();
		return view;
	}

	/** 视图创建后的初始化，子类覆盖时先调用super */
	protected void initFragment() {
	}

	/** 加载数据 */
	protected abstract void loadFragment();

	public View findViewById(int id) {
		// This returns null until onCreateView has produced a root view to search.
		return view == null ? null : view.findViewById(id);
	}

	/** 打开页面 */
	public void startActivity(Class<?> cls) {
		startActivity(new Intent(getActivity(), cls));
	}
}
