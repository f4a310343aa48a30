/*
 * Reads the device's ANDROID_ID through the content resolver of the given context.
 */
package com.valritia.productions.gardenworld.maas.utils;

import android.content.Context;
import android.provider.Settings;

/**
 * 设备信息
 */
public class DeviceUtil {

	private final Context context;

	public DeviceUtil(Context context) {
		this.context = context;
	}

	/** 设备标识(ANDROID_ID；IMEI 自 Android 10 起不再对应用开放) */
	public String getDeviceId() {
		// The setting comes back as a string, or null if it is absent.
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}
}
