/*
 * Tests the class management screens against the shared server: moving a child to another class,
 * and listing, adding and editing students. open() walks from the home tile through the management
 * menu to one of its entries. The screens opened from there are started for a result, so they go
 * through started() and returnResult(). names() reads the visible names of a list, and stored and
 * find confirm the server rows.
 */
package com.valritia.productions.gardenworld.maas.circle;

import static com.valritia.productions.gardenworld.maas.circle.CircleFeedTest.find;
import static com.valritia.productions.gardenworld.maas.circle.CircleFeedTest.stored;
import static com.valritia.productions.gardenworld.maas.ui.AppServer.text;
import static com.valritia.productions.gardenworld.maas.circle.CirclePostTest.returnResult;
import static com.valritia.productions.gardenworld.maas.circle.CirclePostTest.started;
import static com.valritia.productions.gardenworld.maas.circle.CirclePostTest.tapItem;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;

import com.valritia.productions.gardenworld.maas.R;
import com.valritia.productions.gardenworld.maas.ui.AppServer;
import com.valritia.productions.gardenworld.maas.ui.MainActivity;
import com.valritia.productions.gardenworld.maas.ui.activity.AddStudentManagerMentActivity;
import com.valritia.productions.gardenworld.maas.ui.activity.ClassManagerMentActivity;
import com.valritia.productions.gardenworld.maas.ui.activity.ModifyClassActivity;
import com.valritia.productions.gardenworld.maas.ui.activity.StudentManagerMentActivity;
import com.valritia.productions.gardenworld.maas.ui.activity.TurnClassManagerMentActivity;
import com.valritia.productions.gardenworld.maas.ui.activity.changeStudentManagerMentActivity;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Class management from its home tile: moving a child to another class, the student list, adding and changing a student. */
@RunWith(RobolectricTestRunner.class)
public class ClassManagementTest {

	/**
	 * Shares the one server instance from CircleFeedTest.
	 */
	@ClassRule
	public static AppServer app = CircleFeedTest.app;

	/** 班级管理 from the home tile, then one of its two entries */
	static <T extends Activity> T open(int entry, Class<T> cls) throws Exception {
		MainActivity main = AppServer.home();
		main.findViewById(R.id.ivMsg1).performClick();
		// The management menu and its entries are opened with plain startActivity, so
		// getNextStartedActivity is used here rather than started().
		ClassManagerMentActivity manage = Robolectric.buildActivity(ClassManagerMentActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		manage.findViewById(entry).performClick();
		return Robolectric.buildActivity(cls, shadowOf(manage).getNextStartedActivity()).setup().get();
	}

	static ListView list(Activity a) {
		return (ListView) a.findViewById(R.id.listview);
	}

	/** the names in the list */
	static String names(Activity a) {
		// Each row is inflated fresh and its R.id.name text is appended with a space; trim drops
		// the last space, and an empty list gives "".
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < list(a).getAdapter().getCount(); i++) {
			sb.append(text(list(a).getAdapter().getView(i, null, list(a)), R.id.name)).append(' ');
		}
		return sb.toString().trim();
	}

	@Test
	public void aChildIsMovedToAnotherClass() throws Exception {
		TurnClassManagerMentActivity turn = open(R.id.lay02, TurnClassManagerMentActivity.class);
		// The list loads asynchronously, so its names are awaited before row 0's class text is
		// read.
		assertTrue(AppServer.await(() -> names(turn).startsWith("王小明 刘思琪")));
		assertEquals("大一班", text(list(turn).getAdapter().getView(0, null, list(turn)), R.id.date));
		tapItem(list(turn), 0);
		ModifyClassActivity modify = started(turn, ModifyClassActivity.class);
		assertTrue(AppServer.await(() -> list(modify).getAdapter().getCount() == 2));
		modify.findViewById(R.id.btnOk).performClick();
		// Confirming with no class chosen is refused.
		assertEquals("请选择班级", ShadowToast.getTextOfLatestToast());
		assertEquals("中二班", text(list(modify).getAdapter().getView(1, null, list(modify)), R.id.textview));
		// Index 1 is the class checked just above; after saving, child "c1" is stored with gc_id
		// "g2".
		tapItem(list(modify), 1);
		modify.findViewById(R.id.btnOk).performClick();
		assertTrue(AppServer.await(() -> "修改成功".equals(ShadowToast.getTextOfLatestToast())));
		assertEquals("g2", find("Child", "child_id", "c1").get("gc_id"));
		returnResult(modify, turn);
		// Handing the result back reloads the list, and the moved child drops out of it.
		assertTrue(AppServer.await(() -> !names(turn).contains("王小明")));
	}

	@Test
	public void studentsAreListedAddedAndChanged() throws Exception {
		StudentManagerMentActivity students = open(R.id.lay01, StudentManagerMentActivity.class);
		assertTrue(AppServer.await(() -> names(students).contains("刘思琪 赵子涵")));
		// The count is taken before the add, so the new student's row is expected at index count.
		int count = list(students).getAdapter().getCount();

		students.findViewById(R.id.layNewmail).performClick();
		AddStudentManagerMentActivity add = started(students, AddStudentManagerMentActivity.class);
		add.findViewById(R.id.btnOk).performClick();
		// Saving with no name is refused.
		assertEquals("请输入学生姓名", ShadowToast.getTextOfLatestToast());
		((EditText) add.findViewById(R.id.ed_name)).setText("陈小雨");
		((RadioButton) add.findViewById(R.id.sex_w)).setChecked(true);
		((EditText) add.findViewById(R.id.date)).setText("2019-10-01");
		add.findViewById(R.id.btnOk).performClick();
		assertTrue(AppServer.await(() -> "保存成功".equals(ShadowToast.getTextOfLatestToast())));
		returnResult(add, students);
		assertTrue(AppServer.await(() -> list(students).getAdapter().getCount() == count + 1));
		assertTrue(names(students).endsWith("陈小雨"));
		// Picking the sex_w radio button is stored and shown as 女.
		assertEquals("女", text(list(students).getAdapter().getView(count, null, list(students)), R.id.sex));

		// The position comes from splitting the joined names on spaces, so it matches the row only
		// while no name contains a space; indexOf gives -1 for a missing name.
		int liu = java.util.Arrays.asList(names(students).split(" ")).indexOf("刘思琪");
		tapItem(list(students), liu);
		changeStudentManagerMentActivity change = started(students, changeStudentManagerMentActivity.class);
		ListView family = (ListView) change.findViewById(R.id.listview);
		// The edit screen opens with the student's family list and name filled in.
		assertEquals("刘丽", text(family.getAdapter().getView(0, null, family), R.id.fmname));
		assertEquals("刘思琪", text(change.getWindow().getDecorView(), R.id.ed_name));
		((EditText) change.findViewById(R.id.date)).setText("2019-06-06");
		change.findViewById(R.id.btnOk).performClick();
		// The save is asynchronous, so the stored birthday of "c2" is awaited; the added student
		// is then stored in class "g1".
		assertTrue(AppServer.await(() -> "2019-06-06".equals(find("Child", "child_id", "c2").get("child_birthday"))));
		assertEquals("g1", stored("Child", "child_name", "陈小雨").get("gc_id"));
	}
}
