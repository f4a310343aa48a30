/*
 * Drives the class attendance screens end to end under Robolectric against the stub server held by
 * the class rule, then checks both what the screens show and the rows the server stored. Each test
 * starts from the home tile through Screens.fromHome, opens one sub-screen from the attendance
 * menu and takes each screen it starts with AppServer.started. Date pickers select the March 2026
 * days that the stub data covers, and loads that finish after a server reply are waited for with
 * AppServer.await rather than asserted at once. The server is shared by every test in the class,
 * so a leave or check-in stored by one test is still there for the next, and a test that stops the
 * server has to start it again.
 */
package com.valritia.productions.gardenworld.maas.attendance;

import static com.valritia.productions.gardenworld.maas.ui.AppServer.started;
import static com.valritia.productions.gardenworld.maas.attendance.Screens.row;
import static com.valritia.productions.gardenworld.maas.ui.AppServer.text;
import static com.valritia.productions.gardenworld.maas.attendance.Screens.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maas.R;
import com.valritia.productions.gardenworld.maas.common.MessageDialog;
import com.valritia.productions.gardenworld.maas.ui.AppServer;
import com.valritia.productions.gardenworld.maas.ui.activity.AttDayChildActivity;
import com.valritia.productions.gardenworld.maas.ui.activity.AttendanceActivity;
import com.valritia.productions.gardenworld.maas.ui.activity.AttendanceDailyActivity;
import com.valritia.productions.gardenworld.maas.ui.activity.AttendanceFindleaveActivity;
import com.valritia.productions.gardenworld.maas.ui.activity.ChoseLeval;
import com.valritia.productions.gardenworld.maas.ui.activity.MonthAttendanceActivity;
import com.valritia.productions.gardenworld.maas.ui.activity.SaveLevalActivity;
import com.valritia.productions.gardenworld.maas.ui.activity.StudentLeave;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import pssserver.PssServer;

/** Children's attendance and leave from the home tile 学生考勤 (AttendanceActivity) against stubs/pss-server. */
@RunWith(RobolectricTestRunner.class)
public class ClassAttendanceTest {

	/**
	 * One server for the whole class: tests read and change its db directly, and the
	 * unreachable-server test replaces its server field.
	 */
	@ClassRule
	public static AppServer app = new AppServer();

	@Test
	public void aDaysCountsPerSlotOtherDaysAndACheckInByHand() throws Exception {
		AttendanceActivity menu = Screens.fromHome(R.id.ivOne);
		menu.attDialy(null);
		AttDayChildActivity day = started(menu);
		// With no date picked the day screen loads today, for which the stub has no swipes, so the
		// count reads 0 of the 3 children.
		assertTrue(AppServer.await(() -> "0/3".equals(text(day, R.id.tvma)))); // today: nobody swiped yet

		day.findViewById(R.id.rlayCenter).performClick();
		// Tapping the centre date opens a DatePickerDialog, and updateDate takes a zero-based
		// month, so 2 below means March and the title becomes 2026年03月02.
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateDate(2026, 2, 2);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(AppServer.await(() -> "2/3".equals(text(day, R.id.tvma))));
		assertEquals("2026年03月02", text(day, R.id.tvtd));
		// The three slot counts read 2, 1 and 1 of 3 on that day; they are joined with spaces so
		// one assert checks all of them.
		assertEquals("2/3 1/3 1/3", text(day, R.id.tvml) + " " + text(day, R.id.tvaa) + " " + text(day, R.id.tval));
		// turnright moves one day on to March 3, where the first count rises to 3/3 and tvml drops
		// to 0/3; turnleft then returns to March 2.
		day.turnright(null);
		assertTrue(AppServer.await(() -> "3/3".equals(text(day, R.id.tvma))));
		assertEquals("0/3", text(day, R.id.tvml));
		day.turnleft(null);
		assertTrue(AppServer.await(() -> "2/3".equals(text(day, R.id.tvma))));

		day.findViewById(R.id.layaa).performClick(); // 下午点名 of 2026-03-02
		// The slot screen is the activity the day screen started, titled with the slot that was
		// tapped.
		AttendanceDailyActivity slot = started(day);
		assertEquals("下午点名", text(slot, R.id.tvTitle));
		ListView list = (ListView) slot.findViewById(R.id.listView);
		// Rows are found by child name: a child who swiped shows the last swipe time, one who did
		// not shows dashes and a manual check-in button.
		assertEquals("最新打卡时间：14:00:05", ((TextView) row(list, "王小明").findViewById(R.id.tvDate)).getText().toString());
		View liu = row(list, "刘思琪");
		assertEquals("最新打卡时间：--:--:--", ((TextView) liu.findViewById(R.id.tvDate)).getText().toString());
		// The manual button asks for confirmation through MessageDialog's shared dialogDel before
		// anything is sent.
		liu.findViewById(R.id.ivWork).performClick();
		assertEquals("确定要给【刘思琪】手动考勤吗？", ((TextView) MessageDialog.dialogDel.findViewById(R.id.tvContent)).getText().toString());
		MessageDialog.dialogDel.findViewById(R.id.btnConfirm).performClick();
		// The manual record is stored under today's date, not the date on screen, so the server
		// row is looked up by today.
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		// Once the check-in reply is applied the button is hidden, which is what the await waits
		// for.
		assertTrue(AppServer.await(() -> row(list, "刘思琪").findViewById(R.id.ivWork).getVisibility() == View.GONE));
		Map<String, Object> stored = app.server.db.table("Attendance").stream()
				.filter(a -> "c2".equals(a.get("OWNER")) && today.equals(a.get("recDate"))).findFirst().get();
		// substring(11) drops the 'yyyy-MM-dd ' prefix of the stored timestamp, so '2026-03-02
		// 14:00:05' would give '14:00:05', the form the row shows.
		assertEquals("最新打卡时间：" + stored.get("afternoonarrivetime").toString().substring(11),
				((TextView) row(list, "刘思琪").findViewById(R.id.tvDate)).getText().toString());
	}

	@Test
	public void aClassMonthWithItsRatesAndTheMonthsAround() throws Exception {
		AttendanceActivity menu = Screens.fromHome(R.id.ivOne);
		menu.attMonth(null);
		MonthAttendanceActivity month = started(menu);
		month.findViewById(R.id.rlayCenter).performClick();
		// Screens.pick takes the calendar month, so 3 selects March 2026; one step right shows
		// 04月.
		Screens.pick(2026, 3, 1);
		// The class rate appears once the month has loaded, so it is the value awaited before the
		// day rows are read.
		assertTrue(AppServer.await(() -> "83.0%".equals(text(month, R.id.atten_rate))));
		ListView days = (ListView) month.findViewById(R.id.list_month_atten);
		assertEquals(2, days.getAdapter().getCount());
		View first = row(days, "2026-03-02");
		// March 2 expects 3 children and counts 2 present, shown as 67%; March 3 has everyone
		// present at 100%.
		assertEquals("3 2 67%", ((TextView) first.findViewById(R.id.origina_atten)).getText() + " "
				+ ((TextView) first.findViewById(R.id.actual_atten)).getText() + " " + ((TextView) first.findViewById(R.id.rate)).getText());
		assertEquals("100%", ((TextView) row(days, "2026-03-03").findViewById(R.id.rate)).getText().toString());
		// The following month has no data: the app toasts and empties the list while the header
		// still moves to April.
		month.findViewById(R.id.layRight).performClick();
		assertTrue(AppServer.await(() -> "没有查到数据".equals(ShadowToast.getTextOfLatestToast())));
		assertEquals("2026年04月", text(month, R.id.tvtd));
		assertEquals(0, days.getAdapter().getCount());
		// Going back a month reloads March and its two rows.
		month.findViewById(R.id.layLeft).performClick();
		assertTrue(AppServer.await(() -> days.getAdapter().getCount() == 2));
	}

	@Test
	public void aMonthsLeaveRecordsAndAnEmptyMonth() throws Exception {
		AttendanceActivity menu = Screens.fromHome(R.id.ivOne);
		menu.attFindleave(null);
		AttendanceFindleaveActivity leave = started(menu);
		// Here the month picker opens from the title view itself.
		leave.findViewById(R.id.tvtd).performClick();
		Screens.pick(2026, 3, 1);
		ListView list = (ListView) leave.findViewById(R.id.lvfindleave);
		View zhao = row(list, "赵子涵"); // asked by the parents' app
		// texts joins the given fields with spaces: request date, start, end, day count and reason
		// of a one-day leave.
		assertEquals("2026-03-01 2026-03-02 08:00:00 2026-03-02 17:00:00 1 感冒发烧", texts(zhao, R.id.dateLeave, R.id.startdate, R.id.enddate, R.id.leavedays, R.id.reason));
		// Reset so that the awaited toast can only come from the February load below.
		ShadowToast.reset();
		leave.findViewById(R.id.imgTurnleft).performClick();
		// February has no leave, so the app toasts, steps the title back to 2026年02 and leaves the
		// list empty.
		assertTrue(AppServer.await(() -> "该月没有学生请假".equals(ShadowToast.getTextOfLatestToast())));
		assertEquals("2026年02", text(leave, R.id.tvtd));
		assertEquals(0, list.getAdapter().getCount());
	}

	@Test
	public void theChildrenListSaysSoWhenTheServerCannotBeReached() throws Exception {
		AttendanceActivity menu = Screens.fromHome(R.id.ivOne);
		app.server.stop();
		try {
			menu.studentleave(null);
			StudentLeave children = started(menu);
			// The failed load has to show the network toast and also dismiss the loading dialog it
			// opened.
			assertTrue(AppServer.toast("网络不给力,请稍候重试!"));
			assertFalse(children.isShowingLoadingDialog());
		} finally {
			// Restarted on the same port in finally so the remaining tests of this class, which
			// share the rule, find a server even if an assert above failed.
			app.server = PssServer.start(PssServer.PORT);
		}
	}

	@Test
	public void askingLeaveForAChildStandsInTheRecordsAndTheChildsState() throws Exception {
		AttendanceActivity menu = Screens.fromHome(R.id.ivOne);
		menu.studentleave(null);
		StudentLeave children = started(menu);
		ListView list = (ListView) children.findViewById(R.id.listview);
		row(list, "王小明");
		// The class list holds 3 children.
		assertEquals(3, list.getAdapter().getCount());
		shadowOf(list).performItemClick(shadowOf(list).findIndexOfItemContainingText("王小明"));
		ChoseLeval form = started(children);
		assertEquals("王小明", text(form, R.id.name));
		// The form defaults to 08:00 to 17:00 of today, shown in AM/PM form.
		assertEquals("AM 08:00 PM 05:00", text(form, R.id.tvStartTimes) + " " + text(form, R.id.tvEndTimes));
		// Submitting with no reason is refused on the device with a toast.
		form.findViewById(R.id.leaveBtn).performClick();
		assertEquals("请假原因不许为空！", ShadowToast.getTextOfLatestToast());

		// The reason is typed in a separate screen started for a result; the test builds that
		// screen from the captured intent and hands its result back with receiveResult.
		form.findViewById(R.id.reason).performClick();
		Intent asked = shadowOf(form).getNextStartedActivityForResult().intent;
		SaveLevalActivity why = Robolectric.buildActivity(SaveLevalActivity.class, asked).setup().get();
		// An empty entry is refused before any result is set.
		why.findViewById(R.id.btnOk).performClick();
		assertEquals("输入内容不能为空", ShadowToast.getTextOfLatestToast());
		((EditText) why.findViewById(R.id.neirong)).setText("去医院体检");
		why.findViewById(R.id.btnOk).performClick();
		shadowOf(form).receiveResult(asked, shadowOf(why).getResultCode(), shadowOf(why).getResultIntent());
		assertEquals("去医院体检", text(form, R.id.reason));
		form.findViewById(R.id.leaveBtn).performClick();
		assertTrue(AppServer.await(() -> "请假申请已提交".equals(ShadowToast.getTextOfLatestToast())));
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		// The request is the childleave table's second row, so the table already holds one row
		// before it.
		Map<String, Object> stored = app.server.db.table("childleave").get(1);
		// The default 08:00 to 17:00 of today is stored as a leave of 1 day.
		assertEquals("c1 " + today + " 08:00:00 " + today + " 17:00:00 1 去医院体检", stored.get("child_id") + " " + stored.get("bgdate") + " "
				+ stored.get("enddate") + " " + stored.get("daynum") + " " + stored.get("cause"));

		// Opened again, the list marks the same child as on leave, so choosing the child toasts
		// instead of opening the form.
		menu.studentleave(null);
		StudentLeave again = started(menu);
		ListView list2 = (ListView) again.findViewById(R.id.listview);
		row(list2, "王小明");
		shadowOf(list2).performItemClick(shadowOf(list2).findIndexOfItemContainingText("王小明"));
		assertEquals("这个孩子请假了", ShadowToast.getTextOfLatestToast());

		// The leave records, loaded for the current month with no date picked, now include the new
		// request.
		menu.attFindleave(null);
		AttendanceFindleaveActivity records = started(menu);
		View wang = row((ListView) records.findViewById(R.id.lvfindleave), "王小明");
		assertEquals(today + " 08:00:00 1 去医院体检", texts(wang, R.id.startdate, R.id.leavedays, R.id.reason));
	}
}
