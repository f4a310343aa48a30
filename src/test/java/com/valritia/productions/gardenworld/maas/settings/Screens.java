package com.valritia.productions.gardenworld.maas.settings;


import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maas.R;
import com.valritia.productions.gardenworld.maas.ui.AppServer;
import com.valritia.productions.gardenworld.maas.ui.activity.SystemSetActivity;


/** Opens the settings screens the way the app does. */
final class Screens {

	/** the intent of the screen built last */
	static Intent last;

	private Screens() {
	}

	/** Signs teacher1 in and taps the home screen's avatar. */
	static SystemSetActivity settings() throws Exception {
		// home() signs in again, so every call starts from a fresh login and home screen.
		return open(AppServer.home(), R.id.ivHead);
	}

	/** Taps the view and builds the screen it starts. */
	@SuppressWarnings("unchecked")
	static <T extends Activity> T open(Activity from, int view) throws Exception {
		from.findViewById(view).performClick();
		return started(from);
	}

	/** Builds the screen the activity started, keeping its intent for a result. */
	static <T extends Activity> T started(Activity from) throws Exception {
		T screen = AppServer.started(from);
		// receiveResult needs the request intent of the screen it answers. Every open overwrites
		// this, so use it before opening another screen.
		last = screen.getIntent();
		return screen;
	}

	/**
	 * Sets the text directly, with no key events.
	 */
	static void type(Activity a, int view, String text) {
		((TextView) a.findViewById(view)).setText(text);
	}
}
