/*
 * Defines a two-tab message screen, inbox with FragmentOne and outbox with FragmentTwo, supplied
 * to MsgSlideActivity through supplyTabs.
 */
package com.valritia.productions.gardenworld.maas.ui.activity;

import com.valritia.productions.gardenworld.maas.ui.fragment.FragmentOne;
import com.valritia.productions.gardenworld.maas.ui.fragment.FragmentTwo;

import java.util.List;

public class MsgMainActivity extends MsgSlideActivity {
	public static final int FRAGMENT_ONE = 0;
	public static final int FRAGMENT_TWO = 1;

	@Override
	protected int supplyTabs(List<TabInfo> tabs) {
		tabs.add(new TabInfo(FRAGMENT_ONE, "收件箱", FragmentOne.class));
		tabs.add(new TabInfo(FRAGMENT_TWO, "发件箱", FragmentTwo.class));
		// Returns the outbox id as supplyTabs' result.
		return FRAGMENT_TWO;
	}
}
