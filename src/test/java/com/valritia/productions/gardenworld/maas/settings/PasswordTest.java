/*
 * Signs teacher2 in and opens the change-password screen through ivHead and then modifypassword.
 * It checks the screen's local checks in order: an empty field, a new password equal to the old
 * one, and a confirmation that differs. It then checks the toasts for a wrong old password and for
 * a correct change. Finally, signing in with the old password must fail, while the new one reaches
 * the main screen.
 */
package com.valritia.productions.gardenworld.maas.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.valritia.productions.gardenworld.maas.R;
import com.valritia.productions.gardenworld.maas.ui.AppServer;
import com.valritia.productions.gardenworld.maas.ui.LoginActivity;
import com.valritia.productions.gardenworld.maas.ui.MainActivity;
import com.valritia.productions.gardenworld.maas.ui.activity.ChangePasswordActivity;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Changing the password (teacher2's): the new one signs in, the old one no longer. */
@RunWith(RobolectricTestRunner.class)
public class PasswordTest {

	@ClassRule
	public static AppServer app = new AppServer();

	@Test
	public void newPasswordSignsInAndTheOldOneNoLonger() throws Exception {
		// Read from the inside out: sign in, build the screen the login started, tap ivHead on it,
		// then tap modifypassword on the screen that opens.
		ChangePasswordActivity change = Screens.open(Screens.open(Screens.started(AppServer.signIn("teacher2", "123456")), R.id.ivHead), R.id.modifypassword);
		// The three local failures are read straight after the click, so the activity must show
		// them synchronously.
		assertEquals("请输入原密码、新密码及确认密码", submit(change, "", "abcdef", "abcdef"));
		assertEquals("新密码不能与原密码相同，请重新输入", submit(change, "123456", "123456", "123456"));
		assertEquals("两次新密码输入不同，请重新输入", submit(change, "123456", "abcdef", "abcdeg"));
		// A wrong old password passes the local checks, so its toast is checked through
		// AppServer.toast rather than through the value submit returns.
		submit(change, "111111", "abcdef", "abcdef");
		assertTrue(AppServer.toast("原密码错误"));
		submit(change, "123456", "abcdef", "abcdef");
		assertTrue(AppServer.toast("恭喜，修改密码成功"));

		LoginActivity old = AppServer.signIn("teacher2", "123456");
		assertTrue(AppServer.toast("用户名或密码错误"));
		LoginActivity renewed = AppServer.signIn("teacher2", "abcdef");
		assertTrue(AppServer.await(() -> shadowOf(renewed).peekNextStartedActivity() != null));
		assertEquals(MainActivity.class.getName(), shadowOf(renewed).getNextStartedActivity().getComponent().getClassName());
	}

	/** Types the three fields, taps 确定 and returns the toast shown at once. */
	private static String submit(ChangePasswordActivity change, String old, String now, String again) {
		// Resetting first means a click that shows no toast yields no message rather than an older
		// one.
		ShadowToast.reset();
		Screens.type(change, R.id.old_pw, old);
		Screens.type(change, R.id.new_pw, now);
		Screens.type(change, R.id.new_pw_s, again);
		change.findViewById(R.id.confirm).performClick();
		return ShadowToast.getTextOfLatestToast();
	}
}
