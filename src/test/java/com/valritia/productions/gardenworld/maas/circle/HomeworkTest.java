/*
 * Runs homework from start to end: publishing it with one gallery picture, seeing it in the list,
 * and opening it. gallery() must run first so the picker has pictures. The course screen's
 * handlers ArrangementHomeword and queryHomework are called directly with null views, and the
 * screens they start are built from the recorded intents. The stored Homework row is checked
 * between publishing and reading.
 */
package com.valritia.productions.gardenworld.maas.circle;

import static com.valritia.productions.gardenworld.maas.circle.CircleFeedTest.stored;
import static com.valritia.productions.gardenworld.maas.ui.AppServer.text;
import static com.valritia.productions.gardenworld.maas.circle.CirclePostTest.gallery;
import static com.valritia.productions.gardenworld.maas.circle.CirclePostTest.popupButton;
import static com.valritia.productions.gardenworld.maas.circle.CirclePostTest.returnResult;
import static com.valritia.productions.gardenworld.maas.circle.CirclePostTest.started;
import static com.valritia.productions.gardenworld.maas.circle.CirclePostTest.tapItem;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.valritia.productions.gardenworld.maas.R;
import com.valritia.productions.gardenworld.maas.ui.AppServer;
import com.valritia.productions.gardenworld.maas.ui.MainActivity;
import com.valritia.productions.gardenworld.maas.ui.activity.CoursemanageActivity;
import com.valritia.productions.gardenworld.maas.ui.activity.HomeWorkActivity;
import com.valritia.productions.gardenworld.maas.ui.activity.HomeWorkDetailActivity;
import com.valritia.productions.gardenworld.maas.ui.activity.ImgGridViewCheckActivity;
import com.valritia.productions.gardenworld.maas.ui.activity.QueryHomeworkActivity;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

/** Homework from the course tile: publishing it with a picture, the class's list and one homework read. */
@RunWith(RobolectricTestRunner.class)
public class HomeworkTest {

	@ClassRule
	public static AppServer app = CircleFeedTest.app;

	@Test
	public void homeworkIsPublishedListedAndRead() throws Exception {
		// Registers the fake media store with two pictures for the picker opened below.
		gallery();
		MainActivity main = AppServer.home();
		main.findViewById(R.id.ivCur).performClick();
		CoursemanageActivity course = Robolectric.buildActivity(CoursemanageActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		// Called directly as the course screen's click handler; the form is then built from the
		// intent it started.
		course.ArrangementHomeword(null);
		HomeWorkActivity work = Robolectric.buildActivity(HomeWorkActivity.class, shadowOf(course).getNextStartedActivity()).setup().get();

		work.findViewById(R.id.btnOk).performClick();
		// With both fields empty, the content check comes first.
		assertEquals("作业内容不许为空", ShadowToast.getTextOfLatestToast());
		((EditText) work.findViewById(R.id.etContent)).setText("和宝宝一起收集三种树叶");
		work.findViewById(R.id.btnOk).performClick();
		assertEquals("请填写标题！", ShadowToast.getTextOfLatestToast());
		// Once the content is filled, the title check refuses the form before any progress dialog
		// is shown.
		assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing)); // no "正在发布作业" over the form
		((EditText) work.findViewById(R.id.etTitle)).setText("认识秋天的树叶");
		GridView grid = (GridView) work.findViewById(R.id.gridView1);
		tapItem(grid, 0);
		popupButton(R.id.btn_photo).performClick();
		ImgGridViewCheckActivity pick = started(work, ImgGridViewCheckActivity.class);
		// Only the second gallery picture is picked, which takes the grid to two items.
		tapItem((GridView) pick.findViewById(R.id.gridview), 1);
		pick.sendfiles(null);
		returnResult(pick, work);
		assertEquals(2, grid.getAdapter().getCount());
		work.findViewById(R.id.btnOk).performClick();
		assertTrue(AppServer.await(() -> "发送成功".equals(ShadowToast.getTextOfLatestToast())));
		Map<String, Object> sent = stored("Homework", "homework_subject", "认识秋天的树叶");
		// The homework is stored for class "g1" and staff "e1", with the picture uploaded under
		// client/maas/message/ as a .jpg.
		assertEquals("g1", sent.get("gc_id"));
		assertEquals("e1", sent.get("emp_id"));
		assertTrue(sent.get("homework_image").toString().matches("client/maas/message/.*\\.jpg"));
		// A successful send clears the content field.
		assertEquals("", text(work.getWindow().getDecorView(), R.id.etContent));

		course.queryHomework(null);
		QueryHomeworkActivity list = Robolectric.buildActivity(QueryHomeworkActivity.class, shadowOf(course).getNextStartedActivity()).setup().get();
		ListView homeworks = (ListView) list.findViewById(R.id.list_homeworks);
		// The homework sits at position 1, between the header and the footer.
		assertTrue(AppServer.await(() -> homeworks.getAdapter().getCount() > 2)); // header, the homework, footer
		View item = homeworks.getAdapter().getView(1, null, homeworks);
		assertEquals("认识秋天的树叶", text(item, R.id.item_subject));
		assertEquals("发布人:李芳", text(item, R.id.item_sender));
		// Clicking the item starts the detail screen for a result; building it from that intent
		// shows the same title, content and sender, and the image area is visible because a
		// picture was sent.
		homeworks.performItemClick(item, 1, 1);
		Intent read = shadowOf(list).getNextStartedActivityForResult().intent;
		View page = Robolectric.buildActivity(HomeWorkDetailActivity.class, read).setup().get().getWindow().getDecorView();
		assertEquals("认识秋天的树叶", text(page, R.id.homework_title));
		assertEquals("和宝宝一起收集三种树叶", text(page, R.id.homework_content));
		assertEquals("发布人:李芳", text(page, R.id.homework_sender));
		assertEquals(View.VISIBLE, page.findViewById(R.id.homework_imgs).getVisibility());
	}
}
