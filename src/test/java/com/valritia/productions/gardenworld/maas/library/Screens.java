package com.valritia.productions.gardenworld.maas.library;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.TextView;

import org.robolectric.Robolectric;

import java.util.Map;

import pssserver.PssServer;

/** Steps of this area's tests: the screen a tap starts, a list row as the user sees it. */
final class Screens {

	private Screens() {
	}

	/** Runs the screen that the activity started last. */
	static <T extends Activity> T next(Activity from, Class<T> cls) {
		Intent i;
		do { // the screen of that class, past any that the app started on its own before it
			i = shadowOf(from).getNextStartedActivity();
			assertNotNull(i);
		} while (!cls.getName().equals(i.getComponent().getClassName()));
		return Robolectric.buildActivity(cls, i).setup().get();
	}

	/** Taps the view and runs the screen it starts. */
	static <T extends Activity> T tap(Activity from, int view, Class<T> cls) {
		from.findViewById(view).performClick();
		return next(from, cls);
	}

	/** The row view of a list item (headers counted as the list counts them). */
	static View row(AdapterView<?> list, int position) {
		Adapter a = list.getAdapter();
		return a.getView(position, null, list);
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** The stand-in's stored row of the table whose column holds the value. */
	static Map<String, Object> stored(PssServer server, String table, String col, String value) {
		return server.db.table(table).stream().filter(r -> value.equals(String.valueOf(r.get(col)))).findFirst().orElse(null);
	}

	static int count(AdapterView<?> list) {
		return list.getAdapter() == null ? -1 : list.getAdapter().getCount();
	}
}
