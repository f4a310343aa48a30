/*
 * Base for the app's screens. onCreate registers the activity with AppManager, records screen size
 * and density, and prepares the shared Universal Image Loader and three display presets. It then
 * sets the layout and calls initActivity, initViews and initEvents in that order. Tasks started
 * through putAsyncTask and the loading dialog are tracked, so onDestroy can cancel and dismiss
 * them before unregistering.
 */
package com.valritia.productions.gardenworld.maas.ui.base;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.TabHost;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.valritia.productions.gardenworld.maas.AppManager;
import com.valritia.productions.gardenworld.maas.BaseApplication;
import com.valritia.productions.gardenworld.maas.R;
import com.valritia.productions.gardenworld.maas.config.Constants;
import com.valritia.productions.gardenworld.maas.ui.dialog.FlippingLoadingDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 所有页面的基类：加载布局、登记到AppManager、屏幕尺寸、加载对话框、异步任务、图片加载
 */
public abstract class BaseActivity extends FragmentActivity {
	/** 默认加载提示 */
	private static final String DEFAULT_LOADING_TEXT = "数据处理中.\t.\t.";

	private final int layoutResId;
	protected BaseApplication baseApplication;
	protected Context context;
	/** 屏幕宽高(像素) */
	protected int mScreenWidth;
	protected int mScreenHeight;
	protected FlippingLoadingDialog mLoadingDialog;
	protected ImageLoader imageLoader;
	protected DisplayImageOptions options;
	protected DisplayImageOptions foodOptions;
	protected DisplayImageOptions headOptions;
	/** 页面中运行的异步任务，退出时取消 */
	protected List<AsyncTask<Map<String, Object>, Integer, Boolean>> mAsyncTasks = new ArrayList<AsyncTask<Map<String, Object>, Integer, Boolean>>();

	public BaseActivity(int layoutResId) {
		this.layoutResId = layoutResId;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The activity is registered here and removed last in onDestroy, so AppManager lists it
		// for its whole lifetime.
		AppManager.getInstance().addActivity(this);
		context = this;
		baseApplication = (BaseApplication) getApplication();
		DisplayMetrics metric = getResources().getDisplayMetrics();
		mScreenWidth = metric.widthPixels;
		mScreenHeight = metric.heightPixels;
		// This writes a static shared by the whole app, so it holds the density seen by the most
		// recently created screen.
		Constants.SCREEN_DENSITY = metric.density;
		imageLoader = ImageLoader.getInstance();
		// The loader is a process-wide singleton, so it is initialised only once, by whichever
		// screen is created first.
		if (!imageLoader.isInited()) {
			imageLoader.init(ImageLoaderConfiguration.createDefault(getApplicationContext()));
		}
		options = buildOptions(R.drawable.defaulting, R.drawable.ic_empty, R.drawable.ic_error);
		foodOptions = buildOptions(R.drawable.food_loading, R.drawable.food_loading, R.drawable.food_loading);
		headOptions = buildOptions(R.drawable.defult_head, R.drawable.defult_head, R.drawable.defult_head);
		// The hooks run after the layout is set, so findViewById and the image options already
		// work inside them.
		setContentView(layoutResId);
		initActivity();
		initViews();
		initEvents();
	}

	/**
	 * Every preset caches in memory and on disk, honours EXIF orientation, and decodes to RGB_565,
	 * which uses two bytes per pixel and no alpha. The three arguments set the placeholder for the
	 * loading, empty-URI and failed states.
	 */
	private DisplayImageOptions buildOptions(int loading, int empty, int fail) {
		return new DisplayImageOptions.Builder().showImageOnLoading(loading)
				.showImageForEmptyUri(empty).showImageOnFail(fail)
				.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	/** 绑定控件前的初始化，子类覆盖时先调用super */
	protected void initActivity() {
	}

	/** 初始化视图 */
	protected abstract void initViews();

	/** 初始化事件 */
	protected abstract void initEvents();

	public int getmScreenWidth() {
		return mScreenWidth;
	}

	public int getmScreenHeight() {
		return mScreenHeight;
	}

	public ImageLoader getImageLoader() {
		return imageLoader;
	}

	/** 页面布局中独立的TabHost */
	protected TabHost getTabHost() {
		return (TabHost) findViewById(android.R.id.tabhost);
	}

	/** 执行异步任务，参数为map，页面销毁时取消 */
	public void putAsyncTask(AsyncTask<Map<String, Object>, Integer, Boolean> asyncTask, Map<String, Object> map) {
		// AsyncTask.execute returns the task itself, so the list holds the running task. Passing a
		// task that was already executed makes execute throw.
		mAsyncTasks.add(asyncTask.execute(map));
	}

	protected void clearAsyncTask() {
		for (AsyncTask<Map<String, Object>, Integer, Boolean> task : mAsyncTasks) {
			if (task != null && !task.isCancelled()) {
				// true interrupts the worker thread if the task is running; tasks already
				// cancelled are skipped.
				task.cancel(true);
			}
		}
		mAsyncTasks.clear();
	}

	public void showLoadingDialog() {
		showLoadingDialog(null);
	}

	/**
	 * One dialog is reused per activity, with only its text changed. Unlike dismissLoadingDialog,
	 * this runs on the calling thread.
	 */
	public void showLoadingDialog(String text) {
		if (text == null) {
			text = DEFAULT_LOADING_TEXT;
		}
		if (mLoadingDialog == null) {
			mLoadingDialog = new FlippingLoadingDialog(this, text);
		} else {
			mLoadingDialog.setText(text);
		}
		// A finishing activity's window may no longer accept a dialog, so the show is skipped
		// then.
		if (!isFinishing()) {
			mLoadingDialog.show();
		}
	}

	/** 可在非UI线程调用 */
	public void dismissLoadingDialog() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// This runs later on the UI thread, when the dialog may already be gone, hence
				// both checks.
				if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
					mLoadingDialog.dismiss();
				}
			}
		});
	}

	public boolean isShowingLoadingDialog() {
		return mLoadingDialog != null && mLoadingDialog.isShowing();
	}

	/** 打开页面 */
	public void startActivity(Class<?> cls) {
		startActivity(new Intent(this, cls));
	}

	/** 布局中返回按钮(android:onClick="onBackBtn")的默认处理 */
	public void onBackBtn(View v) {
		finish();
	}

	@Override
	protected void onDestroy() {
		clearAsyncTask();
		// The dialog is dismissed before the activity goes away so that its window is not leaked.
		if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
			mLoadingDialog.dismiss();
		}
		AppManager.getInstance().removeActivity(this);
		super.onDestroy();
	}
}
