package cn.sharesdk.framework;

import android.content.Context;

/**
 * Stand-in for Mob's ShareSDK (only on Mob's own repository): there are no share platforms to set up, see
 * OnekeyShare.
 */
public class ShareSDK {

	/**
	 * Empty here; the real ShareSDK.initSDK sets the SDK up for the context.
	 */
	public static void initSDK(Context context) {
	}
}
