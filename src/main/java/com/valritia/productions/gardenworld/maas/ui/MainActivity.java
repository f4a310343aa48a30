/*
 * Hosts three tab fragments in one container, swaps them as the radio group selection changes, and
 * asks for a second back press before sending the task to the background. initViews reuses any
 * fragments the fragment manager already holds under their class-name tags, hides the non-default
 * ones and shows the fairyland one. The radio listener creates each other fragment on first
 * selection. Every switch goes through addOrShowFragment, which shares currentFragment with the
 * listener as the visible fragment to hide on the next switch.
 */
package com.valritia.productions.gardenworld.maas.ui;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;

import com.valritia.productions.gardenworld.maas.R;
import com.valritia.productions.gardenworld.maas.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maas.ui.fragment.ClassFragment;
import com.valritia.productions.gardenworld.maas.ui.fragment.FairylandFragment;
import com.valritia.productions.gardenworld.maas.ui.fragment.ResourceFragment;
import com.valritia.productions.gardenworld.maas.utils.CommonTools;

/**
 * @module 首页
 */
public class MainActivity extends BaseActivity{
	private Fragment currentFragment = new Fragment(); // 假片段，无意义
	private Fragment fairylandFragment; // 天地
	private Fragment resourceFragment; // 资源
	private Fragment classFragment; // 校园
	private long firstTime = 0;

	public MainActivity() {
		super(R.layout.activity_main);
	}

	@Override
	protected void initViews() {
		FragmentManager mFragmentManager = getSupportFragmentManager();
		// These lookups use the simple class name, the same tag addOrShowFragment gives when
		// adding, so fragments restored by the manager are reused rather than added again.
		fairylandFragment = mFragmentManager.findFragmentByTag(FairylandFragment.class.getSimpleName());
		resourceFragment = mFragmentManager.findFragmentByTag(ResourceFragment.class.getSimpleName());
		classFragment = mFragmentManager.findFragmentByTag(ClassFragment.class.getSimpleName());
		if (fairylandFragment == null) {
			fairylandFragment = new FairylandFragment();
		}
		// 开启Fragment事务
		FragmentTransaction transaction = mFragmentManager
				.beginTransaction();
		// Restored tabs may still be visible; hiding them leaves only the default tab shown.
		if (resourceFragment != null) {
			transaction.hide(resourceFragment);
		}
		if (classFragment != null) {
			transaction.hide(classFragment);
		}
		addOrShowFragment(transaction, fairylandFragment);
		RadioGroup rg = (RadioGroup) findViewById(R.id.rg);
		// Each branch opens a fresh transaction, because addOrShowFragment commits the one it
		// receives.
		rg.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == R.id.rb0) {
					if (fairylandFragment == null) {
						fairylandFragment = new FairylandFragment();
					}
					FragmentManager mFragmentManager = getSupportFragmentManager();
					// 开启Fragment事务
					FragmentTransaction transaction = mFragmentManager
							.beginTransaction();
					addOrShowFragment(transaction, fairylandFragment);
				} else if (checkedId == R.id.rb1) {
					if (resourceFragment == null) {
						resourceFragment = new ResourceFragment();
					}
					FragmentManager mFragmentManager = getSupportFragmentManager();
					// 开启Fragment事务
					FragmentTransaction transaction = mFragmentManager
							.beginTransaction();
					addOrShowFragment(transaction, resourceFragment);
				} else if (checkedId == R.id.rb2) {
					if (classFragment == null) {
						classFragment = new ClassFragment();
					}
					FragmentManager mFragmentManager = getSupportFragmentManager();
					// 开启Fragment事务
					FragmentTransaction transaction = mFragmentManager
							.beginTransaction();
					addOrShowFragment(transaction, classFragment);
				}
			}
		});
	}

	private void addOrShowFragment(FragmentTransaction transaction,
			Fragment fragment) {
		// Returning here leaves the transaction uncommitted, so reselecting the current tab
		// changes nothing.
		if (currentFragment == fragment)
			return;

		// A fragment is added only once; after that it is only shown, so it keeps its views and
		// state across tab switches.
		if (!fragment.isAdded()) {
			// 如果当前fragment未被添加，则添加到Fragment管理器中
			transaction.hide(currentFragment)
					.add(R.id.fl_content, fragment, fragment.getClass().getSimpleName()).commit();
		} else {
			transaction.hide(currentFragment).show(fragment)
					.commit();
		}
		// The next switch hides this fragment.
		currentFragment = fragment;
	}

	@Override
	protected void initEvents() {
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			long secondTime = System.currentTimeMillis();
			// Example: presses at 10000 ms and 11500 ms differ by 1500, so the second press moves
			// the task back. A press more than 2000 ms after firstTime only shows the toast and
			// resets firstTime.
			if (secondTime - firstTime > 2000) {
				CommonTools.showShortToast(this, "再按一次退出程序");
				firstTime = secondTime;
				// The break leaves flag true, so the first back press is consumed.
				break;
			}
			// With no break, control falls through to default, and the result of that call becomes
			// the return value.
			this.moveTaskToBack(false);
			// 继续交给默认处理
		default:
			flag = super.onKeyUp(keyCode, event);
			break;
		}
		return flag;
	}
}
