package com.valritia.productions.gardenworld.maas.library;

import android.app.Activity;
import android.widget.AdapterView;

import com.valritia.productions.gardenworld.maas.ui.AppServer;

/** Steps of this area's tests: the screen a tap starts, a list row as the user sees it. */
final class Screens {

	private Screens() {
	}

	/** Taps the view and runs the screen it starts. */
	static <T extends Activity> T tap(Activity from, int view, Class<T> cls) {
		from.findViewById(view).performClick();
		return AppServer.started(from, cls);
	}


	/**
	 * The count includes any header and footer rows.
	 */
	static int count(AdapterView<?> list) {
		// -1 while no adapter is set, so awaits for any count, even 0, keep waiting until the list
		// has loaded.
		return list.getAdapter() == null ? -1 : list.getAdapter().getCount();
	}
}
