package com.igexin.sdk;

import android.content.Context;

/**
 * Stand-in for Getui's PushManager (only on Getui's own repository): the push service is not rebuilt, so
 * initialize() starts nothing and no client id or message ever reaches GetuiPushReceiver.
 */
public class PushManager {

	private static final PushManager instance = new PushManager();

	public static PushManager getInstance() {
		return instance;
	}

	public void initialize(Context context) {
	}
}
