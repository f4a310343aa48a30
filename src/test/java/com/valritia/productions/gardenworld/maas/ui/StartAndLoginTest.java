/*
 * Robolectric tests of the launch path: the splash screen routes to login or to home, login
 * validates input and shows server errors, the remember-password choice controls what is saved,
 * and the kindergarten picker walks four lists. Activity launches are observed through the
 * activity shadow's next started intent rather than by running the next screen. Server replies
 * arrive asynchronously, so the tests wrap conditions in AppServer.await.
 */
package com.valritia.productions.gardenworld.maas.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maas.R;
import com.valritia.productions.gardenworld.maas.utils.SharedPreferencesUtil;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The start, sign in and the home screen, against stubs/pss-server. */
@RunWith(RobolectricTestRunner.class)
public class StartAndLoginTest {

	/**
	 * All tests in the class share one server rule instance.
	 */
	@ClassRule
	public static AppServer app = new AppServer();

	@Test
	public void startReachesTheLoginScreen() {
		Context context = RuntimeEnvironment.getApplication();
		// The launch intent comes from the package manager, so the test also proves that
		// SplashActivity is the declared launcher.
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Activity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
		assertEquals(launch.getComponent().getClassName(), splash.getClass().getName());
		// The splash screen forwards only after some delay or background work, hence the await.
		assertTrue(AppServer.await(() -> shadowOf(splash).peekNextStartedActivity() != null));
		Intent next = shadowOf(splash).getNextStartedActivity();
		System.out.println("The app started and reached " + next.getComponent().getShortClassName());
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(splash.isFinishing());
	}

	@Test
	public void signingInReachesHomeWithTheTeacherAndClassAndTheNextStartGoesHome() throws InterruptedException {
		LoginActivity login = AppServer.signIn("teacher1", "123456");
		assertTrue(AppServer.await(() -> shadowOf(login).peekNextStartedActivity() != null));
		Intent next = shadowOf(login).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

		// MainActivity is built with the exact intent that login started, so any extras it carries
		// reach the home screen.
		MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		TextView duty = (TextView) main.findViewById(R.id.tvDuty);
		// The duty text fills asynchronously; the test waits on it before reading the name and
		// nursery fields.
		assertTrue(AppServer.await(() -> duty.getText().toString().contains("大一班")));
		assertEquals("李老师", ((TextView) main.findViewById(R.id.tvName)).getText().toString());
		assertEquals("阳光幼儿园", ((TextView) main.findViewById(R.id.tvNurseryName)).getText().toString());

		Activity restart = Robolectric.buildActivity(SplashActivity.class).setup().get(); // signed in: the start goes home
		assertTrue(AppServer.await(() -> shadowOf(restart).peekNextStartedActivity() != null));
		assertEquals(MainActivity.class.getName(), shadowOf(restart).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void wrongPasswordOrEmptyFieldKeepsTheLoginScreenWithItsMessage() throws InterruptedException {
		LoginActivity empty = AppServer.signIn("", "123456");
		// A blank user name is caught locally with a toast, so no await is needed and no activity
		// is started.
		assertEquals("请输入用户名！", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(empty).getNextStartedActivity());

		LoginActivity wrong = AppServer.signIn("teacher1", "wrong");
		// A wrong password is only rejected by the server, so the test waits for the error toast.
		assertTrue(AppServer.await(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast())));
		assertNull(shadowOf(wrong).getNextStartedActivity());
	}

	@Test
	public void withRememberPasswordOffTheSignInKeepsNoPassword() throws InterruptedException {
		// Unticks remember-password on a separate login screen; the test expects that choice to
		// carry over to the screen signIn creates, as checked below.
		Robolectric.buildActivity(LoginActivity.class).setup().get().findViewById(R.id.chkIsRemember).performClick();
		LoginActivity login = AppServer.signIn("teacher1", "123456");
		assertFalse(((CheckBox) login.findViewById(R.id.chkIsRemember)).isChecked());
		assertTrue(AppServer.await(() -> shadowOf(login).peekNextStartedActivity() != null));
		SharedPreferencesUtil saved = new SharedPreferencesUtil(RuntimeEnvironment.getApplication());
		assertEquals("teacher1", saved.getValue("user_no", ""));
		// The user number is saved even with remember off, but the password is saved as an empty
		// string.
		assertEquals("", saved.getValue("user_pass", ""));
	}

	@Test
	public void kindergartenIsChosenThroughTheFourLists() throws InterruptedException {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		AppServer.firstTap();
		login.selectNursery(login.findViewById(R.id.evNursery));
		AlertDialog form = ShadowAlertDialog.getLatestAlertDialog();
		int[] lists = { R.id.et_sheng, R.id.et_shi, R.id.et_qu, R.id.et_yuan };
		// Opens the lists in the array's order, waiting each time for a new dialog to replace the
		// previous one, then picks its first item.
		for (int list : lists) {
			AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
			form.findViewById(list).performClick();
			assertTrue(AppServer.await(() -> ShadowAlertDialog.getLatestAlertDialog() != before));
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		}
		assertEquals("湖南省", ((TextView) form.findViewById(R.id.et_sheng)).getText().toString());
		form.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Runs the main looper's posted work, so the positive button's effects reach the login
		// fields before they are read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("阳光幼儿园", ((TextView) login.findViewById(R.id.evNursery)).getText().toString());
		// tvOuid receives the id of the chosen kindergarten.
		assertEquals("nk1001", ((TextView) login.findViewById(R.id.tvOuid)).getText().toString());
	}
}
