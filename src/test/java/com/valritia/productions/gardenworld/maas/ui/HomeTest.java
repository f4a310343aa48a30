/*
 * Drives the home screen against the server that AppServer runs, each test first signing in
 * through AppServer.home(). One test taps every tile and resource entry through opens, building
 * and checking whichever screen each tap starts, then waits for the 校园 page's two-slide carousel
 * to show an image. Another taps the notice popup's image and checks the popup closing, the screen
 * started and the record the server stored. The third switches class through the chooser dialog.
 */
package com.valritia.productions.gardenworld.maas.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maas.R;
import com.valritia.productions.gardenworld.maas.ui.activity.FoodBookActivity;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The home screen: its header and counts, and every feature tile opening its screen. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

	/**
	 * One server serves all tests of the class, so rows one test writes stay in its tables for the
	 * next.
	 */
	@ClassRule
	public static AppServer app = new AppServer();

	@Test
	public void everyTileAndResourceEntryOpensItsScreen() throws Exception {
		MainActivity main = AppServer.home();
		TextView pending = (TextView) main.findViewById(R.id.pending);
		// The count is set by a reply, so the test waits for it before asserting the exact text.
		AppServer.await(() -> pending.getText().toString().contains("0"));
		assertEquals("[0]", pending.getText().toString());
		int[] tiles = { R.id.ivMsg, R.id.ivCle, R.id.ivAtt, R.id.ivPh, R.id.ivCur, R.id.ivOne, R.id.ivPer, R.id.ivSet,
				R.id.ivMsg1, R.id.ivOne1, R.id.ivCur1 };
		for (int tile : tiles) {
			opens(main, tile);
		}
		((RadioButton) main.findViewById(R.id.rb1)).setChecked(true);
		// Idling runs the page switch so the resource entries are in place before their taps.
		shadowOf(Looper.getMainLooper()).idle();
		int[] resources = { R.id.imgStory, R.id.layMusic, R.id.lay_zy, R.id.lay_ye, R.id.lay_pm, R.id.layVideo };
		for (int entry : resources) {
			opens(main, entry);
		}
		main.findViewById(R.id.rb2).performClick(); // 校园: the operator's carousel (its tiles are the notices', talk's and announcer's tests')
		shadowOf(Looper.getMainLooper()).idle();
		ViewPager slides = (ViewPager) ((ViewGroup) main.findViewById(R.id.slideshowView)).getChildAt(0);
		// await returns false on timeout instead of throwing, so its result is asserted; a
		// drawable on the first slide means an image loaded.
		assertTrue(AppServer.await(() -> slides.getAdapter().getCount() == 2 && slides.getChildCount() > 0
				&& ((ImageView) slides.getChildAt(0)).getDrawable() != null));
	}

	@Test
	public void noticePopsUpAndItsImageOpensItsScreen() throws Exception {
		MainActivity main = AppServer.home();
		assertTrue(AppServer.await(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null));
		PopupWindow notice = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		notice.getContentView().findViewById(R.id.image).performClick();
		assertFalse(notice.isShowing());
		// Read at once, as the start happens inside the click.
		assertEquals(FoodBookActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		// The record is written by a later request, so its arrival is awaited.
		assertTrue(AppServer.await(() -> app.server.db.table("AppNoticeRecord").size() == 1));
		assertEquals("1", String.valueOf(app.server.db.table("AppNoticeRecord").get(0).get("notice_id")));
	}

	@Test
	public void switchingTheClassShowsTheChosenOne() throws Exception {
		MainActivity main = AppServer.home();
		TextView duty = (TextView) main.findViewById(R.id.tvDuty);
		assertEquals("大一班\t班主任", duty.getText().toString());
		main.findViewById(R.id.tvReplace).performClick();
		ListView classes = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lvChilds);
		assertEquals(2, classes.getAdapter().getCount());
		// Position 1 picks the second class; the idle lets the choice update tvDuty.
		shadowOf(classes).performItemClick(1);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("中二班\t配班老师", duty.getText().toString());
	}

	/** Taps the view and runs the screen it starts. */
	private static void opens(MainActivity main, int view) throws ClassNotFoundException {
		main.findViewById(view).performClick();
		if ("请重试".equals(ShadowToast.getTextOfLatestToast())) { // 与家长沟通 before the IM token arrived: tap again
			AppServer.settle(1000);
			main.findViewById(view).performClick();
		}
		// getNextStartedActivity removes the intent, so the next tile's check cannot see this
		// screen.
		Intent screen = shadowOf(main).getNextStartedActivity();
		// The message is the tile's resource name, so a failure names the tile.
		assertNotNull(main.getResources().getResourceEntryName(view), screen);
		Activity opened = Robolectric.buildActivity(Class.forName(screen.getComponent().getClassName())
				.asSubclass(Activity.class), screen).setup().get();
		// Gives the new screen a second of looper and replies before the next tap.
		AppServer.settle(1000);
		assertEquals(screen.getComponent().getClassName(), opened.getClass().getName());
	}
}
