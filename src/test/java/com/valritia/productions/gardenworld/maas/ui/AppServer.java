package com.valritia.productions.gardenworld.maas.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maas.R;
import com.valritia.productions.gardenworld.maas.utils.CommonTools;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import pssserver.PssServer;

/** Runs stubs/pss-server for a test class, and waits for the app's network replies on the main looper. */
public class AppServer extends ExternalResource {

	/**
	 * Null until before() runs, and new for each test class.
	 */
	public PssServer server;

	@Override
	protected void before() throws Throwable {
		// The port is fixed, so two classes run at the same time would clash on it.
		server = PssServer.start(PssServer.PORT);
	}

	@Override
	protected void after() {
		server.stop();
	}

	/** The stand-in's stored rows (as its tables hold them) of the table whose columns equal the values, compared as text. */
	public List<Map<String, Object>> rows(String table, Object... colVals) {
		List<Map<String, Object>> l = new ArrayList<>();
		// The db is locked while reading because the server writes to it on its own threads. The
		// returned rows are the table's own maps.
		synchronized (server.db) {
			for (Map<String, Object> r : server.db.table(table)) {
				boolean all = true;
				// colVals is column, value, column, value. An odd count throws, and none matches
				// every row. Both sides are compared as text, so 1 matches "1" and a missing
				// column matches only "null".
				for (int i = 0; i < colVals.length; i += 2) {
					all &= String.valueOf(colVals[i + 1]).equals(String.valueOf(r.get((String) colVals[i])));
				}
				if (all) {
					l.add(r);
				}
			}
		}
		return l;
	}

	/** Fills in the login screen of 阳光幼儿园 (nk1001) and taps 登录. */
	public static LoginActivity signIn(String account, String password) throws InterruptedException {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((TextView) login.findViewById(R.id.evNursery)).setText("阳光幼儿园");
		((TextView) login.findViewById(R.id.tvOuid)).setText("nk1001");
		((EditText) login.findViewById(R.id.evName)).setText(account);
		((EditText) login.findViewById(R.id.evPass)).setText(password);
		// Without this, a tap from a fresh Robolectric clock could fall within 800 ms of a tap
		// from an earlier test and be ignored.
		firstTap();
		shadowOf(login).clearNextStartedActivities(); // the screen the tap starts comes next, not one an earlier screen started
		login.findViewById(R.id.btnLogin).performClick();
		return login;
	}

	/**
	 * The app ignores a tap within 800 ms of the last one (CommonTools.isFastDoubleClick, on the clock that Robolectric
	 * winds back for each test, while the app's statics stay): the tap that follows is the first of a new run of the app.
	 */
	public static void firstTap() {
		try {
			Field last = CommonTools.class.getDeclaredField("lastClickTime");
			last.setAccessible(true);
			// With zero, the next tap is always taken as a single tap.
			last.setLong(null, 0);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** Signs teacher1 in and opens the home screen it leads to, with the class list loaded. */
	public static MainActivity home() throws InterruptedException {
		LoginActivity login = signIn("teacher1", "123456");
		// Not asserted: if login starts nothing, the next line returns null and building the home
		// screen fails.
		await(() -> shadowOf(login).peekNextStartedActivity() != null);
		Intent next = shadowOf(login).getNextStartedActivity();
		MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		TextView duty = (TextView) main.findViewById(R.id.tvDuty);
		// A filled duty field marks the class list as loaded.
		await(() -> duty.getText().length() > 0);
		return main;
	}

	/** Builds the screen that the activity started (waiting for one that a reply starts), which must be cls. */
	public static <T extends Activity> T started(Activity from, Class<T> cls) {
		assertTrue(await(() -> shadowOf(from).peekNextStartedActivity() != null));
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(cls, next).setup().get();
	}

	/** Taps the home screen's 校园 page (ClassFragment), then its tile, and builds the screen that the tile starts. */
	public static <T extends Activity> T campus(MainActivity main, int tile, Class<T> cls) {
		main.findViewById(R.id.rb2).performClick();
		// Idling lets the fragment attach, so its tile exists before the tap.
		shadowOf(Looper.getMainLooper()).idle();
		main.findViewById(tile).performClick();
		return started(main, cls);
	}

	/** Builds the screen that the activity started, of the class its intent names. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T started(Activity from) throws ClassNotFoundException {
		assertTrue(await(() -> shadowOf(from).peekNextStartedActivity() != null));
		// peek leaves the intent in place for the typed started() to take and check.
		String name = shadowOf(from).peekNextStartedActivity().getComponent().getClassName();
		return (T) started(from, Class.forName(name).asSubclass(Activity.class));
	}

	/** The text of the view with that id below v. */
	public static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	public static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	/** The view of the list's item at that position (headers counted as the list counts them). */
	public static View row(AdapterView<?> list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	/** Waits for the toast with that text. */
	public static boolean toast(String text) {
		return await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Lets the app run (main looper and network replies) for the given wall-clock time. */
	public static void settle(long millis) {
		// This is wall time, not the looper's clock.
		long end = System.nanoTime() + millis * 1_000_000L;
		await(() -> System.nanoTime() > end);
	}

	/** Idles the main looper (clock included) until the condition holds, at most 15 s. */
	public static boolean await(BooleanSupplier done) {
		// Gives up after 15 s of wall time and returns false, so callers that don't assert carry
		// on.
		long end = System.nanoTime() + 15_000_000_000L;
		while (!done.getAsBoolean()) {
			if (System.nanoTime() > end) {
				return false;
			}
			// 50 ms of looper time per round runs the delayed tasks that are due; the sleep gives
			// the server and network threads time to answer.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				// An interrupt ends the wait as not met.
				return false;
			}
		}
		return true;
	}
}
