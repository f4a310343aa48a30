/*
 * Finds the controls in a window that a user could not use, and returns one readable line per
 * fault, prefixed with the screen name. faults walks the tree depth first and checks every visible
 * view that takes taps, shows text, or is a non-empty list. Each view gets at most one fault,
 * taken in this order: no size, off the window, blank, text in the background's colour, a check
 * box that takes its parent's taps, covered. The helpers scroll views into sight and send a real
 * touch down through the tree, so checks change scroll positions and are run on a laid-out window.
 */
package com.valritia.productions.gardenworld.maas.ui;

import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * What a user meets on a window: each control (a view that takes a tap, or shows text) that is 0 px, lies off the
 * window where no scrolling brings it, or that a tap at its centre does not reach because another view takes it.
 */
public class Reach {

	public static List<String> faults(String screen, View root) {
		List<String> faults = new ArrayList<>();
		check(screen, root, root, faults);
		return faults;
	}

	private static void check(String screen, View root, View v, List<String> faults) {
		// A hidden view and everything under it is skipped, since the user cannot meet any of it.
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		// Check boxes count only when clickable, and edit texts always count, even with no
		// listener of their own.
		boolean tap = v.isEnabled() && (v.hasOnClickListeners() || v instanceof CompoundButton && v.isClickable() || v instanceof EditText);
		if (tap || v instanceof TextView && ((TextView) v).getText().length() > 0
				|| v instanceof AdapterView && ((AdapterView<?>) v).getCount() > 0) {
			String name = screen + ": " + name(v);
			Rect r = new Rect();
			if (v.getWidth() == 0 || v.getHeight() == 0) {
				faults.add(name + " is 0 px");
			} else if (!inView(v, r) || (r.width() < v.getWidth() || r.height() < v.getHeight()) && !scrolled(v)) {
				// A view in a list, scroll view or pager is not reported as off the window,
				// because scrolling brings it in.
				if (!scrolled(v)) {
					faults.add(name + " is off the screen " + r);
				}
			} else if (tap && !shows(v)) {
				faults.add(name + " has no word or picture");
			} else if (v instanceof TextView && ((TextView) v).getCurrentTextColor() == background(v)) {
				faults.add(name + " is in the colour of its background");
			} else if (v instanceof CompoundButton && v.isClickable() && !v.hasOnClickListeners() && listened(v) != null
					&& !toggles((CompoundButton) v)) {
				faults.add(name + " takes the taps of " + name(listened(v)));
			} else if (tap) {
				// The tap lands at the centre of the visible part, which inView has just set in r.
				View taker = taker(root, r.exactCenterX(), r.exactCenterY());
				// A tap that reaches v, or one of its children, counts as reaching v.
				if (taker != v && !isAncestor(v, taker)) {
					faults.add(name + " is covered by " + (taker == null ? "nothing" : name(taker)));
				}
			}
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				check(screen, root, g.getChildAt(i), faults);
			}
		}
	}

	/** Whether the view shows a word or a picture: its own, or one of its children's. */
	private static boolean shows(View v) {
		if (v instanceof TextView) {
			TextView t = (TextView) v;
			// Check boxes count as showing something because they always draw their box.
			return t.getText().length() > 0 || t.getHint() != null && t.getHint().length() > 0 || v instanceof CompoundButton;
		}
		if (v instanceof ImageView && (((ImageView) v).getDrawable() != null || v.getBackground() != null)) {
			return true;
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				if (g.getChildAt(i).getVisibility() == View.VISIBLE && shows(g.getChildAt(i))) {
					return true;
				}
			}
			// A group with no visible content shows something only if it is empty and has its own
			// background; lists never qualify this way.
			return v.getBackground() != null && !(v instanceof AdapterView) && g.getChildCount() == 0;
		}
		return false;
	}

	/** The colour that the nearest plain-coloured background behind the view shows, or 1 where there is none. */
	private static int background(View v) {
		// Parents are searched before the view's own background.
		for (ViewParent p = v.getParent(); p instanceof View; p = p.getParent()) {
			if (((View) p).getBackground() instanceof ColorDrawable) {
				return ((ColorDrawable) ((View) p).getBackground()).getColor();
			}
		}
		return v.getBackground() instanceof ColorDrawable ? ((ColorDrawable) v.getBackground()).getColor() : 1;
	}

	/** The nearest ancestor that the code listens to for taps. */
	private static View listened(View v) {
		for (ViewParent p = v.getParent(); p instanceof View; p = p.getParent()) {
			if (((View) p).hasOnClickListeners()) {
				return (View) p;
			}
		}
		return null;
	}

	/** Whether the code listens to the box's own ticking. */
	private static boolean toggles(CompoundButton box) {
		try {
			// A private framework field: the test fails outright if it is missing, rather than
			// passing by mistake.
			Field listener = CompoundButton.class.getDeclaredField("mOnCheckedChangeListener");
			listener.setAccessible(true);
			return listener.get(box) != null;
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** Scrolls the scroll views around v so that it shows, as a user would; r is then the part of v in the window. */
	private static boolean inView(View v, Rect r) {
		// With immediate set to true, scroll parents jump at once, so r below reflects the new
		// position.
		v.requestRectangleOnScreen(new Rect(0, 0, v.getWidth(), v.getHeight()), true);
		return v.getGlobalVisibleRect(r);
	}

	/** Inside a list or pager, a view out of its parent's bounds is brought in by scrolling or paging. */
	private static boolean scrolled(View v) {
		for (ViewParent p = v.getParent(); p instanceof View; p = p.getParent()) {
			if (p instanceof AbsListView || p instanceof ScrollView || p instanceof HorizontalScrollView
					|| p.getClass().getName().endsWith("ViewPager")) {
				return true;
			}
		}
		return false;
	}

	private static boolean isAncestor(View a, View v) {
		// A null view has no ancestors, so the result is false.
		for (ViewParent p = v == null ? null : v.getParent(); p instanceof View; p = p.getParent()) {
			if (p == a) {
				return true;
			}
		}
		return false;
	}

	/** The view that a tap at (x, y) of the window goes to: the touch targets the real dispatch chooses on a down. */
	static View taker(View root, float x, float y) {
		long now = SystemClock.uptimeMillis();
		MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0);
		// A real down event goes through the tree, so each group records which child took it.
		root.dispatchTouchEvent(down);
		View taker = null;
		try {
			Field first = ViewGroup.class.getDeclaredField("mFirstTouchTarget");
			first.setAccessible(true);
			for (Object g = root; g instanceof ViewGroup;) {
				Object target = first.get(g);
				if (target == null) {
					// taker already points at g from the step before, so this only sets the result
					// when the root itself has no touch target.
					if (((View) g).isClickable() || g == root) {
						taker = (View) g;
					}
					break;
				}
				Field child = target.getClass().getDeclaredField("child");
				child.setAccessible(true);
				// Walks the chain one level at a time; when the child is not a group, the loop
				// ends with that child as the taker.
				g = taker = (View) child.get(target);
			}
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
		MotionEvent cancel = MotionEvent.obtain(now, now, MotionEvent.ACTION_CANCEL, x, y, 0);
		// The cancel clears the touch state left by the down, so later taps on this window start
		// fresh.
		root.dispatchTouchEvent(cancel);
		return taker;
	}

	static String name(View v) {
		String id = "";
		try {
			// Ids without a resource entry throw, so the raw number is used instead.
			id = v.getId() > 0 ? v.getResources().getResourceEntryName(v.getId()) : "";
		} catch (RuntimeException e) {
			id = String.valueOf(v.getId());
		}
		String text = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "";
		return v.getClass().getSimpleName() + (id.isEmpty() ? "" : "#" + id) + text;
	}
}
