/*
 * Builds a day's lesson plan against the AppServer backend. With an empty catalogue the picker
 * refuses to continue, so two courses are added through the course form. Both are then picked,
 * listed in order with their periods, and a ParentReminder with func_id 1004 is written. The
 * second lesson is dragged to the top with a long press plus move and up touch events, given a
 * note and saved, which is checked in DocCourseplan. One lesson is then deleted, and switching
 * with tvTitlePM shows an empty list.
 */
package com.valritia.productions.gardenworld.maas.lessons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.valritia.productions.gardenworld.maas.R;
import com.valritia.productions.gardenworld.maas.ui.AppServer;
import com.valritia.productions.gardenworld.maas.ui.activity.CourseAddActivity;
import com.valritia.productions.gardenworld.maas.ui.activity.CourseEditActivity;
import com.valritia.productions.gardenworld.maas.ui.activity.CoursemanageActivity;
import com.valritia.productions.gardenworld.maas.ui.activity.LessonActivity;
import com.valritia.productions.gardenworld.maas.ui.activity.LessonSelectActivity;
import com.valritia.productions.gardenworld.maas.ui.adapter.LessonSelectAdapter;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

/** The day's lesson plan: courses added from the catalogue, reordered by dragging, a note, a deletion. */
@RunWith(RobolectricTestRunner.class)
public class LessonTest {

	@ClassRule
	public static AppServer app = new AppServer();

	@Test
	public void coursesArePlannedReorderedNotedAndDeleted() throws Exception {
		CoursemanageActivity hub = Ui.open(AppServer.home(), R.id.ivCur, CoursemanageActivity.class);
		LessonActivity plan = Ui.open(hub, R.id.scheduling, LessonActivity.class);
		// The button is kept because its label changes after a drag and changes back after the
		// save, both checked below.
		Button ok = (Button) plan.findViewById(R.id.btnOk);
		LessonSelectActivity pick = Ui.open(plan, R.id.btnOk, LessonSelectActivity.class);
		ListView catalogue = (ListView) pick.findViewById(R.id.lsMain);
		// A non-null data list means the catalogue load has finished, even though it is empty.
		assertTrue(AppServer.await(() -> ((LessonSelectAdapter) catalogue.getAdapter()).getDatas() != null));
		pick.findViewById(R.id.btnOk).performClick();
		// Confirming with no course available raises a prompt.
		assertTrue(AppServer.toast("没有课程"));
		for (String name : new String[] { "语文", "音乐" }) {
			// Each course goes through a fresh list activity and a fresh add form, both opened
			// from the hub.
			CourseAddActivity form = Ui.open(Ui.open(hub, R.id.courseEdit, CourseEditActivity.class), R.id.layNewmail, CourseAddActivity.class);
			((EditText) form.findViewById(R.id.etTitle)).setText(name);
			((EditText) form.findViewById(R.id.etContent)).setText(name + "课");
			form.findViewById(R.id.btnOk).performClick();
			assertTrue(AppServer.toast("添加成功"));
		}

		LessonSelectActivity pick2 = Ui.open(plan, R.id.btnOk, LessonSelectActivity.class);
		ListView courses = (ListView) pick2.findViewById(R.id.lsMain);
		assertTrue(AppServer.await(() -> courses.getAdapter().getCount() == 2));
		// Clicking positions 0 and 1 selects both courses; a null view is enough for the
		// selection.
		courses.performItemClick(null, 0, 0);
		courses.performItemClick(null, 1, 0);
		pick2.findViewById(R.id.btnOk).performClick();
		assertTrue(AppServer.await(pick2::isFinishing));
		Ui.returnTo(plan, pick2);
		ListView lessons = (ListView) plan.findViewById(R.id.lvCourse);
		// getChildCount above zero waits for rows to be laid out, because row lookups and the drag
		// need real child views.
		assertTrue(AppServer.await(() -> lessons.getAdapter().getCount() == 2 && lessons.getChildCount() > 0));
		assertEquals("语文", AppServer.text(AppServer.row(lessons, 0), R.id.tvCoursename));
		// The period text follows position, so the second lesson is period 2.
		assertEquals("授课时间：第2节", AppServer.text(AppServer.row(lessons, 1), R.id.tvCoursetime));
		assertTrue(AppServer.await(() -> app.server.db.table("ParentReminder").stream().anyMatch(r -> "1004".equals(r.get("func_id")))));

		// drag 音乐 above 语文, give it a note, save
		lessons.getOnItemLongClickListener().onItemLongClick(lessons, null, 1, 0);
		// One pixel inside the first visible row's top; the move and up events at this y drop the
		// dragged lesson there.
		float y = lessons.getChildAt(0).getTop() + 1;
		lessons.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 5, y, 0));
		lessons.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, y, 0));
		// The result of this wait is not asserted; the row check below fails if the drag did not
		// take.
		AppServer.await(() -> "保存".equals(ok.getText().toString()));
		assertEquals("音乐", AppServer.text(AppServer.row(lessons, 0), R.id.tvCoursename));
		// Tapping tvNote on a row opens the comment input bar.
		AppServer.row(lessons, 0).findViewById(R.id.tvNote).performClick();
		assertEquals(View.VISIBLE, plan.findViewById(R.id.rl_input).getVisibility());
		((EditText) plan.findViewById(R.id.etComment)).setText("带上小鼓");
		plan.findViewById(R.id.btnSendComment).performClick();
		ok.performClick();
		assertTrue(AppServer.toast("修改成功"));
		// After saving, the button goes back to the label it had before the drag.
		assertEquals("添加", ok.getText().toString());
		List<Map<String, Object>> rows = app.server.db.table("DocCourseplan");
		Map<String, Object> music = rows.stream().filter(r -> "音乐".equals(r.get("name"))).findFirst().get();
		// The dragged lesson is saved with orderno 1, so the new order is stored starting at 1.
		assertEquals("1", String.valueOf(music.get("orderno")));
		assertEquals("带上小鼓", music.get("note"));

		AppServer.row(lessons, 1).findViewById(R.id.ivDelete).performClick();
		Ui.confirm();
		assertTrue(AppServer.toast("已删除"));
		assertEquals(1, lessons.getAdapter().getCount());
		// rows is the list fetched before the delete, and it shrinks too, so it reflects the
		// table's current rows without another fetch.
		assertEquals(1, rows.size());
		plan.findViewById(R.id.tvTitlePM).performClick();
		// After switching with tvTitlePM, the list holds no lessons.
		assertEquals(0, lessons.getAdapter().getCount());
	}
}
