/*
 * Walks the app's screens from the splash screen and collects every reachability fault that Reach
 * finds. visit checks a screen, then taps each control it listens to, checks any new dialog or
 * popup, and visits any activity the tap starts, with one less depth. The seen set stops a screen
 * from being walked twice, and faults gathers lines across the whole walk so that one assertion at
 * the end reports all of them. Each check first waits until the window stops changing, because
 * many screens fill in from server replies.
 */
package com.valritia.productions.gardenworld.maas.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maas.R;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * On a phone of 360 by 740 dp, from the start: the login screen, the three home pages, every screen a tile opens and
 * every screen, dialog and popup that a tap there opens (three touches from the start) show each control and text
 * with a size, on the screen, with its word, and within reach of a tap.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h740dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScreenWalkTest {

	@ClassRule
	public static AppServer app = new AppServer();

	private final List<String> faults = new ArrayList<>();
	private final Set<String> seen = new HashSet<>();

	@Test
	public void everyScreenWithinThreeTouchesOfTheStartIsUsable() throws Exception {
		Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// The login screen gets depth 1: it is checked and its controls tapped, but what they open
		// is not walked further.
		visit(AppServer.started(splash, LoginActivity.class), 1, "");
		MainActivity main = AppServer.home();
		// Any popup that the home screen showed on start-up is checked and closed, so it cannot
		// cover the pages below.
		PopupWindow notice = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		if (notice != null) {
			check("notice", notice.getContentView().getRootView());
			notice.dismiss();
		}
		int[] pages = { R.id.rb0, R.id.rb1, R.id.rb2 };
		for (int page : pages) {
			main.findViewById(page).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			// The page label keeps the three home pages apart in the seen set, since they share
			// one activity class. Depth 2 reaches the tiles' screens and what those open.
			visit(main, 2, " " + AppServer.text(main, page));
		}
		// A lower bound, so the walk cannot pass by reaching only a few screens.
		assertTrue(seen.size() > 45);
		// The message lists every fault, one per line.
		assertEquals(String.join("\n", faults), 0, faults.size());
	}

	/** Checks the screen, then (depth permitting) taps each of its controls and visits what the tap opens. */
	private void visit(Activity screen, int depth, String page) throws ClassNotFoundException {
		View root = screen.getWindow().getDecorView();
		String name = screen.getClass().getSimpleName() + page;
		// Keyed by class name and page, so the same activity opened from two places is walked only
		// once.
		if (!seen.add(name)) {
			return;
		}
		check(name, root);
		List<View> controls = new ArrayList<>();
		collect(root, controls);
		for (int i = 0; depth > 0 && i < controls.size(); i++) {
			View v = controls.get(i);
			// An earlier tap may have hidden this control or closed the screen, and then the rest
			// of the list is skipped.
			if (!v.isShown() || screen.isFinishing()) {
				continue;
			}
			// Noted before the tap so that only a dialog or popup the tap itself opens is checked.
			Dialog dialog = ShadowDialog.getLatestDialog();
			PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
			AppServer.firstTap();
			if (v instanceof AdapterView) {
				AdapterView<?> list = (AdapterView<?>) v; // its first row below any header, where there is one above any footer
				int row = list instanceof ListView ? ((ListView) list).getHeaderViewsCount() : 0;
				int rows = list instanceof ListView ? list.getCount() - ((ListView) list).getFooterViewsCount() : list.getCount();
				// Child views are numbered from the first visible position, so the row's position
				// is shifted by it.
				View shown = list.getChildAt(row - list.getFirstVisiblePosition());
				// Skips lists with no data row, or whose first data row is not laid out.
				if (row >= rows || shown == null) {
					continue;
				}
				list.performItemClick(shown, row, list.getItemIdAtPosition(row));
			} else {
				v.performClick();
			}
			shadowOf(Looper.getMainLooper()).idle();
			String via = name + " › " + Reach.name(v);
			Dialog opened = ShadowDialog.getLatestDialog();
			// Closed after the check so it does not cover the controls still to be tapped.
			if (opened != null && opened != dialog && opened.isShowing()) {
				check(via, opened.getWindow().getDecorView());
				opened.dismiss();
			}
			PopupWindow shown = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
			if (shown != null && shown != popup && shown.isShowing()) {
				check(via, shown.getContentView().getRootView());
				shown.dismiss();
			}
			// Only explicit intents name a class to build; other intents are left unvisited.
			Intent next = shadowOf(screen).getNextStartedActivity();
			if (next != null && next.getComponent() != null) {
				Activity opens = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
						.asSubclass(Activity.class), next).setup().get();
				visit(opens, depth - 1, "");
				// Finished so the walk returns to this screen with nothing stacked over it.
				opens.finish();
			}
		}
	}

	private void check(String name, View root) {
		// Reach scrolls and touches the tree, so the window must be settled first or late replies
		// would move views during the check.
		settled(root);
		faults.addAll(Reach.faults(name, root));
	}

	/** The views that the code listens to: taps on views, and on the rows of lists. */
	private static void collect(View v, List<View> controls) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v.hasOnClickListeners() || v instanceof AdapterView && ((AdapterView<?>) v).getOnItemClickListener() != null) {
			controls.add(v);
		}
		// Lists are collected as a whole and tapped on a row, so their row views are not walked.
		if (v instanceof ViewGroup && !(v instanceof AdapterView)) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), controls);
			}
		}
	}

	/** Waits until the screen's replies are in: its views and texts stay the same a few polls in a row. */
	private static void settled(View root) {
		String[] last = { "" };
		int[] same = { 0 };
		AppServer.await(() -> {
			String now = text(root);
			same[0] = now.equals(last[0]) ? same[0] + 1 : 0;
			last[0] = now;
			// Five equal reads in a row are needed: the first sets the value, then the count
			// climbs from 0 to 4.
			return same[0] >= 4;
		});
	}

	/** What the window shows: each shown view's class, size and text. */
	private static String text(View v) {
		if (!v.isShown()) {
			return "";
		}
		// Sizes are part of the snapshot, so a layout pass that changes only sizes also counts as
		// not settled.
		StringBuilder b = new StringBuilder(v.getClass().getSimpleName()).append(v.getWidth()).append('x').append(v.getHeight());
		if (v instanceof TextView) {
			b.append(((TextView) v).getText());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				b.append(text(((ViewGroup) v).getChildAt(i)));
			}
		}
		return b.toString();
	}
}
