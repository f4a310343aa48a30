package com.igexin.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.util.UUID;

/**
 * Stand-in for Getui's PushManager (only on Getui's own repository): the push service is not rebuilt. initialize()
 * hands the app its client id as the Getui service does, in a broadcast "com.igexin.sdk.action.&lt;PUSH_APPID&gt;"
 * (the manifest's meta-data) with action 10002 and clientid; payloads (action 10001) come the same way from the service.
 */
public class PushManager {

	private static final PushManager instance = new PushManager();
	private final String clientId = UUID.randomUUID().toString().replace("-", "");

	public static PushManager getInstance() {
		return instance;
	}

	public void initialize(Context context) {
		try {
			Bundle meta = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
			Intent cid = new Intent("com.igexin.sdk.action." + meta.getString("PUSH_APPID"));
			cid.setPackage(context.getPackageName());
			cid.putExtra("action", 10002);
			cid.putExtra("clientid", clientId);
			// Sent at once, within this call; Getui's service sends the client id later, after it
			// registers.
			context.sendBroadcast(cid);
		} catch (PackageManager.NameNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}
}
