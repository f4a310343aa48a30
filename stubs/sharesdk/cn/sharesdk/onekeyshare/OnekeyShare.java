package cn.sharesdk.onekeyshare;

import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for Mob's OnekeyShare (only on Mob's own repository): instead of ShareSDK's platform grid, show() hands
 * the title, text and link to Android's own share chooser.
 */
public class OnekeyShare {

	private String title;
	private String text;
	private String url;

	public void setNotification(int icon, String title) {
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setTitleUrl(String titleUrl) {
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setImageUrl(String imageUrl) {
	}

	public void show(Context context) {
		Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain")
				.putExtra(Intent.EXTRA_SUBJECT, title)
				.putExtra(Intent.EXTRA_TEXT, url == null ? text : text + "\n" + url);
		context.startActivity(Intent.createChooser(send, title));
	}
}
