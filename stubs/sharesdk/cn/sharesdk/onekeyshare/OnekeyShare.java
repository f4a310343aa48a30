package cn.sharesdk.onekeyshare;

import android.content.Context;

/**
 * Stand-in for Mob's OnekeyShare (only on Mob's own repository): the sharing service is not rebuilt. The setters take
 * what the app hands over and show() opens nothing, so the app's share buttons run without the SDK.
 */
public class OnekeyShare {

	/**
	 * Arguments are dropped here, unlike OnekeyShare, which keeps them for show().
	 */
	public void setNotification(int icon, String title) {
	}

	public void setTitle(String title) {
	}

	public void setTitleUrl(String titleUrl) {
	}

	public void setUrl(String url) {
	}

	public void setText(String text) {
	}

	public void setImageUrl(String imageUrl) {
	}

	public void show(Context context) {
	}
}
