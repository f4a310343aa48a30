/*
 * Walks the course catalogue under Robolectric, with the AppServer rule supplying a home screen
 * and a backend whose db tables the test reads directly. Starting from an empty catalogue, it
 * checks the add form's validation toasts in order and adds two courses with a picture. It then
 * lists them, taps rows and deletes one, checking both the screen and the Course table after each
 * step.
 */
package com.valritia.productions.gardenworld.maas.lessons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.valritia.productions.gardenworld.maas.R;
import com.valritia.productions.gardenworld.maas.ui.AppServer;
import com.valritia.productions.gardenworld.maas.ui.activity.CourseAddActivity;
import com.valritia.productions.gardenworld.maas.ui.activity.CourseEditActivity;
import com.valritia.productions.gardenworld.maas.ui.activity.CoursemanageActivity;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

/** The course catalogue: a new course with its picture, the list, deleting one. */
@RunWith(RobolectricTestRunner.class)
public class CourseTest {

	@ClassRule
	public static AppServer app = new AppServer();

	@Test
	public void aCourseWithItsPictureIsListedAndDeleted() throws Exception {
		CoursemanageActivity hub = Ui.open(AppServer.home(), R.id.ivCur, CoursemanageActivity.class);
		CourseEditActivity courses = Ui.open(hub, R.id.courseEdit, CourseEditActivity.class);
		// This toast before anything is added confirms the empty starting table.
		assertTrue(AppServer.toast("无课程数据"));
		CourseAddActivity form = Ui.open(courses, R.id.layNewmail, CourseAddActivity.class);
		// On an empty form the description is checked before the name, so these toasts follow the
		// form's own validation order.
		form.findViewById(R.id.btnOk).performClick();
		assertTrue(AppServer.toast("课程描述不许为空"));
		((EditText) form.findViewById(R.id.etContent)).setText("用彩笔画春天");
		form.findViewById(R.id.btnOk).performClick();
		assertTrue(AppServer.toast("请填写课程名！"));
		((EditText) form.findViewById(R.id.etTitle)).setText("美术");
		Ui.addPhoto(form);
		form.findViewById(R.id.btnOk).performClick();
		assertTrue(AppServer.toast("添加成功"));
		// After a successful add the form stays open with its title cleared, which is why the same
		// form is reused for the second course.
		assertEquals("", ((EditText) form.findViewById(R.id.etTitle)).getText().toString());
		Map<String, Object> course = app.server.db.table("Course").get(0);
		assertEquals("美术", course.get("course_name"));
		// The stored img ends in .jpg, so the photo from Ui.addPhoto was uploaded and its path
		// saved with the row.
		assertTrue(String.valueOf(course.get("img")).endsWith(".jpg"));
		((EditText) form.findViewById(R.id.etContent)).setText("唱一首春天的歌");
		((EditText) form.findViewById(R.id.etTitle)).setText("音乐");
		Ui.addPhoto(form);
		form.findViewById(R.id.btnOk).performClick();
		// The second add is confirmed by polling the table size instead of a toast.
		assertTrue(AppServer.await(() -> app.server.db.table("Course").size() == 2));

		// Reopening the list activity makes it load both saved courses.
		courses = Ui.open(hub, R.id.courseEdit, CourseEditActivity.class);
		ListView list = (ListView) courses.findViewById(R.id.listviewCourse);
		assertTrue(AppServer.await(() -> list.getAdapter().getCount() == 2));
		View row = AppServer.row(list, 0);
		View other = AppServer.row(list, 1);
		// The second row's name is noted so the check after the delete can name the survivor.
		String kept = AppServer.text(other, R.id.txtName);
		assertEquals("美术", AppServer.text(row, R.id.txtName));
		assertEquals("用彩笔画春天", AppServer.text(row, R.id.txtNote));
		// the delete icon of a row tapped earlier deletes that row, not the row tapped last
		list.performItemClick(row, 0, 0);
		list.performItemClick(other, 1, 1);
		row.findViewById(R.id.imgDel).performClick();
		Ui.confirm();
		assertTrue(AppServer.toast("删除成功"));
		// After the delete, both the adapter and the table hold one course, and it must be the one
		// from the other row.
		assertEquals(1, list.getAdapter().getCount());
		assertEquals(1, app.server.db.table("Course").size());
		assertEquals(kept, app.server.db.table("Course").get(0).get("course_name"));
	}
}
