/*
 * Tests the teacher's own attendance screens under Robolectric against the stub server of the
 * class rule: a day's swipes, the month grid, a leave request with its history, and the day count
 * of a leave. Screens are reached from the home tile through Screens.fromHome and the menu methods
 * of PersonAttActivity, and each started screen is taken with AppServer.started. Server loads are
 * waited for with AppServer.await. One test changes a stored row directly, under the db's lock, to
 * stand for an approval made outside the app.
 */
package com.valritia.productions.gardenworld.maas.attendance;

import static com.valritia.productions.gardenworld.maas.ui.AppServer.started;
import static com.valritia.productions.gardenworld.maas.attendance.Screens.row;
import static com.valritia.productions.gardenworld.maas.ui.AppServer.text;
import static com.valritia.productions.gardenworld.maas.attendance.Screens.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maas.R;
import com.valritia.productions.gardenworld.maas.ui.AppServer;
import com.valritia.productions.gardenworld.maas.ui.activity.AttendanceMonthActivity;
import com.valritia.productions.gardenworld.maas.ui.activity.LeaveActivity;
import com.valritia.productions.gardenworld.maas.ui.activity.PersonAttActivity;
import com.valritia.productions.gardenworld.maas.ui.activity.QueryTeacherLeaveActivity;
import com.valritia.productions.gardenworld.maas.ui.activity.TeacherDayattendanceActivity;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;

/** The teacher's own attendance and leave from the home tile 老师日常 (PersonAttActivity) against stubs/pss-server. */
@RunWith(RobolectricTestRunner.class)
public class TeacherAttendanceTest {

	@ClassRule
	public static AppServer app = new AppServer();

	@Test
	public void theTeachersSwipesOfADayAndOfAMonth() throws Exception {
		PersonAttActivity menu = Screens.fromHome(R.id.ivOne1);
		menu.teach_day(null);
		TeacherDayattendanceActivity day = started(menu);
		day.findViewById(R.id.rlayCenter).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// Zero-based month: 2 is March, so the day shown is 2026-03-02.
		picker.updateDate(2026, 2, 2);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ListView swipes = (ListView) day.findViewById(R.id.listview);
		// That day's four swipes are listed by their full timestamps.
		row(swipes, "2026-03-02 17:30:00");
		assertEquals(4, swipes.getAdapter().getCount());
		// One day on, March 3 has a single swipe; the await covers the reload.
		day.turnright(null);
		assertTrue(AppServer.await(() -> swipes.getAdapter().getCount() == 1));
		assertEquals("2026年03月03", text(day, R.id.tvtd));
		row(swipes, "2026-03-03 07:45:00");

		AppServer.await(() -> { // the attendance mode has come
			// The toast is reset before each try, so the loop stops at the first call to
			// onMonthAtt that shows no toast.
			ShadowToast.reset();
			menu.onMonthAtt(null);
			return ShadowToast.shownToastCount() == 0;
		});
		AttendanceMonthActivity month = started(menu);
		month.findViewById(R.id.rlayCenter).performClick();
		// Screens.pick takes the calendar month: 3 is March 2026.
		Screens.pick(2026, 3, 1);
		ListView days = (ListView) month.findViewById(R.id.lvMain);
		// Each day's row is found by one of its swipe times.
		View second = row(days, "07:40");
		// texts joins the fields with spaces, and each slot field holds its label and its time on
		// two lines, so March 2 has all four slots filled.
		assertEquals("02日 早起签到\n07:40 上午签退\n11:45 下午签到\n13:50 下午签退\n17:30", texts(second, R.id.tvDate, R.id.tv01, R.id.tv02, R.id.tv03, R.id.tv04));
		View third = row(days, "07:45");
		// March 3 had only the morning swipe, so the next slot reads 未刷卡, and the assert after
		// this one checks that it is shown in red.
		assertEquals("03日 早起签到\n07:45 上午签退\n未刷卡", texts(third, R.id.tvDate, R.id.tv01, R.id.tv02));
		assertEquals(Color.RED, ((TextView) third.findViewById(R.id.tv02)).getCurrentTextColor());
	}

	@Test
	public void theTeachersLeaveRequestStandsInHerLeaveHistory() throws Exception {
		PersonAttActivity menu = Screens.fromHome(R.id.ivOne1);
		menu.onLeave(null);
		LeaveActivity leave = started(menu);
		// The form shows the teacher's name once her details load.
		assertTrue(AppServer.await(() -> "李芳".equals(text(leave, R.id.name))));
		leave.findViewById(R.id.leave_state).performClick();
		PopupMenu types = ShadowPopupMenu.getLatestPopupMenu();
		assertEquals("病假", types.getMenu().getItem(1).getTitle().toString());
		// The type is chosen by calling the popup's listener with menu item 1, the one titled 病假.
		shadowOf(types).getOnMenuItemClickListener().onMenuItemClick(types.getMenu().getItem(1));
		leave.findViewById(R.id.leaveBtn).performClick();
		assertEquals("请假原因不许为空！", ShadowToast.getTextOfLatestToast());
		((EditText) leave.findViewById(R.id.reason)).setText("看牙医");
		leave.findViewById(R.id.leaveBtn).performClick();
		assertTrue(AppServer.await(() -> "请假申请已提交".equals(ShadowToast.getTextOfLatestToast())));
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		// The request is the first row of the table; item 1 of the menu is stored as leavetype
		// qj2, and the default single day as 1.0.
		Map<String, Object> stored = app.server.db.table("EmployeeLeaveRecord").get(0);
		assertEquals("e1 qj2 " + today + " 08:00:00 " + today + " 17:00:00 1.0 看牙医", stored.get("emp_id") + " " + stored.get("leavetype") + " "
				+ stored.get("bgdate") + " " + stored.get("enddate") + " " + stored.get("daynum") + " " + stored.get("cause"));

		menu.onFindleave(null);
		QueryTeacherLeaveActivity history = started(menu);
		ListView list = (ListView) history.findViewById(R.id.list_leave);
		View asked = row(list, "看牙医");
		assertEquals(today + " 1.0天 病假", texts(asked, R.id.dateLeave, R.id.leavedays, R.id.leave_type));
		history.findViewById(R.id.imgTurnleft).performClick();
		assertEquals(0, list.getCount()); // the list is told at once that the rows it shows are gone
		// The previous month has no leave, so the app toasts and the list stays empty.
		assertTrue(AppServer.await(() -> "没有查询到该月的请假信息".equals(ShadowToast.getTextOfLatestToast())));
		assertEquals(0, list.getAdapter().getCount());
		// approved (not done from this app) late on the month's last day, it stands in the month's list
		Calendar end = Calendar.getInstance();
		// last is the current month's final day; in a 30-day month, for example, it ends in -30.
		String last = new SimpleDateFormat("yyyy-MM-").format(end.getTime()) + end.getActualMaximum(Calendar.DAY_OF_MONTH);
		// The row is changed under the db's lock, which the server also takes, so the approval
		// time is set without racing a request.
		synchronized (app.server.db) {
			stored.put("billdate", last + " 23:59:59");
		}
		// Back in the current month, the request is listed under its approval date even at
		// 23:59:59 of the last day, so the month's query takes in that whole day.
		history.findViewById(R.id.imgTurnright).performClick();
		assertEquals(last, texts(row(list, "看牙医"), R.id.dateLeave));
	}

	@Test
	public void aLeaveOverNewYearCountsEachOfItsDays() throws Exception {
		PersonAttActivity menu = Screens.fromHome(R.id.ivOne1);
		menu.onLeave(null);
		LeaveActivity leave = started(menu);
		leave.findViewById(R.id.layStartDate).performClick();
		// Screens.pick takes calendar months: December 30, 2026 to January 2, 2027.
		Screens.pick(2026, 12, 30);
		leave.findViewById(R.id.layEndDate).performClick();
		Screens.pick(2027, 1, 2);
		// Both ends count: December 30 and 31 plus January 1 and 2 make 4 days, shown as 4.0.
		assertEquals("4.0", text(leave, R.id.leaveDays));
	}
}
