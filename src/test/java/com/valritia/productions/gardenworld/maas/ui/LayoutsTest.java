/*
 * Inflates every layout in R.layout inside a plain activity and fails listing each one that
 * throws, with its name and exception.
 */
package com.valritia.productions.gardenworld.maas.ui;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.valritia.productions.gardenworld.maas.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** Every layout of res/ inflates with its views: a screen that can't open for want of a resource is a broken job. */
@RunWith(RobolectricTestRunner.class)
public class LayoutsTest {

	@Test
	public void everyLayoutInflates() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		LayoutInflater inflater = LayoutInflater.from(activity);
		List<String> broken = new ArrayList<String>();
		Field[] layouts = R.layout.class.getFields();
		for (Field f : layouts) {
			try {
				// A throwaway parent with attachToRoot false lets root layout params resolve
				// without attaching anything.
				inflater.inflate(f.getInt(null), new LinearLayout(activity), false);
			} catch (RuntimeException e) {
				// Failures are collected so one run reports every broken layout.
				broken.add(f.getName() + ": " + e);
			}
		}
		// Guards against reflection finding too few layouts.
		assertTrue(layouts.length > 170);
		assertTrue(broken.toString(), broken.isEmpty());
	}
}
