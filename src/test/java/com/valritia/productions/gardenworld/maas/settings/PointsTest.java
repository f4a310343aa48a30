/*
 * Two checks of the points screens, both using the one fake server JUnit keeps for the whole
 * class. The first reaches the points screen from two settings entries and waits for the totals.
 * It then renders the task list through its adapter and clicks the first task to see which screen
 * it starts. The second opens the home screen twice: the first time it closes the first notice
 * pop-up, which the server records. The second home screen then shows another notice, whose image
 * leads to the ranking list.
 */
package com.valritia.productions.gardenworld.maas.settings;

import static com.valritia.productions.gardenworld.maas.ui.AppServer.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.valritia.productions.gardenworld.maas.R;
import com.valritia.productions.gardenworld.maas.ui.AppServer;
import com.valritia.productions.gardenworld.maas.ui.MainActivity;
import com.valritia.productions.gardenworld.maas.ui.activity.FriendCircleActivity;
import com.valritia.productions.gardenworld.maas.ui.activity.IntergralManagerActivity;
import com.valritia.productions.gardenworld.maas.ui.activity.RanklistActivity;
import com.valritia.productions.gardenworld.maas.ui.activity.SystemSetActivity;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** My points and tasks (both entries of the settings screen), and the ranking opened by the home notice. */
@RunWith(RobolectricTestRunner.class)
public class PointsTest {

	@ClassRule
	public static AppServer app = new AppServer();

	@Test
	public void myPointsShowTheTotalAndTheTeachersTasksWhichOpenTheirScreen() throws Exception {
		SystemSetActivity hub = Screens.settings();
		// pointintegral only has to build the same screen type; that screen is dropped, and
		// mypoint opens the one that is checked.
		assertEquals(IntergralManagerActivity.class, Screens.open(hub, R.id.pointintegral).getClass());
		IntergralManagerActivity points = Screens.open(hub, R.id.mypoint);
		assertTrue(AppServer.await(() -> AppServer.text(points, R.id.jf_totalscore).length() > 0));
		// Total and daily score are joined with a space so that one assertion covers both values,
		// 8 and 0.
		assertEquals("8分 0分", AppServer.text(points, R.id.jf_totalscore) + " " + AppServer.text(points, R.id.jf_dayscore));
		ListView tasks = (ListView) points.findViewById(R.id.list_task);
		// Two tasks are expected; getView with a null recycled view renders row 0 without the list
		// laying it out.
		assertEquals(2, tasks.getAdapter().getCount());
		View first = tasks.getAdapter().getView(0, null, tasks);
		assertEquals("发布班级圈 +5积分 0/5积分", text(first, R.id.taskname) + " " + text(first, R.id.max_intergral) + " " + text(first, R.id.cur_intergral));
		shadowOf(tasks).performItemClick(0);
		Intent task = shadowOf(points).getNextStartedActivity();
		// Target class and intent data are checked in one string: the first task must start
		// FriendCircleActivity with data INTERGRAL.
		assertEquals(FriendCircleActivity.class.getName() + " INTERGRAL", task.getComponent().getClassName() + " " + task.getData());
	}

	@Test
	public void rankingFromTheHomeNoticeListsTheTeachersByPoints() throws Exception {
		MainActivity main = AppServer.home();
		// The await result is asserted, so the test fails if the home screen never shows a pop-up
		// window.
		assertTrue(AppServer.await(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null));
		PopupWindow food = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		food.getContentView().findViewById(R.id.image).performClick(); // the first notice, closed for good
		// One AppNoticeRecord row shows the dismissal reached the server, which is why the next
		// home screen shows a different notice.
		assertTrue(AppServer.await(() -> app.server.db.table("AppNoticeRecord").size() == 1));
		// Drops the intent recorded for the first home screen, so the screen started from the
		// second notice is the one read next.
		shadowOf(main).clearNextStartedActivities();

		MainActivity again = AppServer.home();
		// Compares by identity with the first pop-up, so the wait ends only once a new window has
		// replaced it.
		assertTrue(AppServer.await(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != food));
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.image).performClick();
		RanklistActivity rank = Screens.started(again);
		ListView list = (ListView) rank.findViewById(R.id.listview);
		// Counts rows of the wrapped adapter, so header rows of the list are not counted.
		assertTrue(AppServer.await(() -> adapter(list).getCount() == 2));
		View first = adapter(list).getView(0, null, list), second = adapter(list).getView(1, null, list);
		// Each row joins rank, name and points; the teacher with 10 points ranks above the one
		// with 8.
		assertEquals("1 张老师 10", text(first, R.id.tv_name) + " " + text(first, R.id.name) + " " + text(first, R.id.number));
		assertEquals("2 李老师 8", text(second, R.id.tv_name) + " " + text(second, R.id.name) + " " + text(second, R.id.number));
	}

	private static ListAdapter adapter(ListView list) {
		// The cast needs the list to hold a header or footer, because only then does ListView wrap
		// its adapter in a HeaderViewListAdapter.
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}
}
