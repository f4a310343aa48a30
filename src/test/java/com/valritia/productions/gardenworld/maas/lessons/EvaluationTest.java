/*
 * Tests the daily evaluation screens under Robolectric against the class rule's stub server:
 * choosing children, rating them together, the rows saved, the list of evaluated children and one
 * child's history. A second test covers the questionnaire, which is built straight from an Intent.
 * Ui.open steps from a screen through a view click to the activity it starts, and AppServer.await
 * waits for lists that are filled after server replies. The rows saved are read back from
 * app.server.db to check what was stored.
 */
package com.valritia.productions.gardenworld.maas.lessons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RatingBar;

import com.valritia.productions.gardenworld.maas.R;
import com.valritia.productions.gardenworld.maas.ui.AppServer;
import com.valritia.productions.gardenworld.maas.ui.activity.ChildDailyRecordActivity;
import com.valritia.productions.gardenworld.maas.ui.activity.DailyEvaluationChildListActivity;
import com.valritia.productions.gardenworld.maas.ui.activity.DailyEvaluationEditChildActivity;
import com.valritia.productions.gardenworld.maas.ui.activity.DailyEvaluationRecordChildActivity;
import com.valritia.productions.gardenworld.maas.ui.activity.DailyEvaluationRecordHaveActivity;
import com.valritia.productions.gardenworld.maas.ui.activity.EvaluationChooseActivity;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/** The day's evaluations: several children rated at once and their history; the questionnaire that no screen starts. */
@RunWith(RobolectricTestRunner.class)
public class EvaluationTest {

	@ClassRule
	public static AppServer app = new AppServer();

	@Test
	public void childrenRatedTogetherShowAsEvaluatedWithTheirHistory() throws Exception {
		EvaluationChooseActivity hub = Ui.open(AppServer.home(), R.id.ivPer, EvaluationChooseActivity.class);
		DailyEvaluationEditChildActivity kids = Ui.open(hub, R.id.phoneTeacher, DailyEvaluationEditChildActivity.class);
		GridView grid = (GridView) kids.findViewById(R.id.list_childedit);
		assertTrue(AppServer.await(() -> grid.getAdapter().getCount() == 3)); // 大一班
		// Each child card shows whether the child has been evaluated.
		assertEquals("未评价", AppServer.text(AppServer.row(grid, 0), R.id.left_child_isevalu));
		kids.findViewById(R.id.btnOk).performClick();
		// Saving with no child chosen is refused with a toast.
		assertTrue(AppServer.toast("请先选择学生"));
		// Tapping a card selects it, so the first two children are chosen.
		AppServer.row(grid, 0).findViewById(R.id.left_child).performClick();
		AppServer.row(grid, 1).findViewById(R.id.left_child).performClick();
		DailyEvaluationRecordChildActivity rate = Ui.open(kids, R.id.btnOk, DailyEvaluationRecordChildActivity.class);
		ListView items = (ListView) rate.findViewById(R.id.listViewEvaluation);
		assertTrue(AppServer.await(() -> items.getAdapter().getCount() == 3));
		rate.findViewById(R.id.btnOk).performClick();
		// Nothing is rated yet, so the save is refused.
		assertTrue(AppServer.toast("请先评价再保存"));
		((RatingBar) AppServer.row(items, 0).findViewById(R.id.ratingbar)).setRating(4);
		((RatingBar) AppServer.row(items, 1).findViewById(R.id.ratingbar)).setRating(5);
		// Only rated items are saved: 2 children times the 2 rated items make the 4 DailyEvaluate
		// rows, and the third, unrated item adds none.
		rate.findViewById(R.id.btnOk).performClick();
		assertTrue(AppServer.toast("保存成功"));
		// A successful save finishes the rating screen.
		assertTrue(rate.isFinishing());
		List<Map<String, Object>> rows = app.server.db.table("DailyEvaluate");
		assertEquals(4, rows.size());
		assertEquals(Arrays.asList("c1", "c2"), rows.stream().map(r -> r.get("child_id")).distinct().sorted().collect(Collectors.toList()));
		// Hands the rating screen's result back to the grid screen, which then reloads and marks
		// the second child as evaluated.
		Ui.returnTo(kids, rate);
		assertTrue(AppServer.await(() -> "已评价".equals(AppServer.text(AppServer.row(grid, 1), R.id.left_child_isevalu))));

		DailyEvaluationChildListActivity done = Ui.open(hub, R.id.phoneParent, DailyEvaluationChildListActivity.class);
		GridView evaluated = (GridView) done.findViewById(R.id.list_childlist);
		// The evaluated list holds the two children just rated.
		assertTrue(AppServer.await(() -> evaluated.getAdapter().getCount() == 2));
		assertEquals("王小明", AppServer.text(AppServer.row(evaluated, 0), R.id.left_child_name_list));
		AppServer.row(evaluated, 0).findViewById(R.id.left_child_list).performClick();
		DailyEvaluationRecordHaveActivity history = AppServer.started(done, DailyEvaluationRecordHaveActivity.class);
		ListView days = (ListView) history.findViewById(R.id.listViewEvaluation);
		assertTrue(AppServer.await(() -> days.getAdapter().getCount() == 3)); // header, one day, footer
		View day = AppServer.row(days, 1);
		// The day row carries the date of the stored ratings and lists that child's 2 rated items.
		assertEquals(rows.get(0).get("date"), AppServer.text(day, R.id.txtEvaluationTime));
		ListView ratings = (ListView) day.findViewById(R.id.listDailyEvaluation);
		assertEquals(2, ratings.getAdapter().getCount());
		View first = AppServer.row(ratings, 0);
		assertEquals(String.valueOf(rows.get(0).get("evaluate_name")), AppServer.text(first, R.id.txtEvaluation));
		// The first rating matches the first stored row's item name and its level read as a float,
		// with delta 0.
		assertEquals(Float.parseFloat(String.valueOf(rows.get(0).get("level"))), ((RatingBar) first.findViewById(R.id.ratingbar)).getRating(), 0);

		Intent edit = new Intent(RuntimeEnvironment.getApplication(), DailyEvaluationRecordHaveActivity.class) // opened to edit, for the chosen child
				.putExtra("isEditChild", true).putStringArrayListExtra("childIdChooseList", new ArrayList<String>(Arrays.asList("c1")));
		// Opened in edit mode for a chosen child, the history shows the same header, day and
		// footer.
		ListView chosen = (ListView) Robolectric.buildActivity(DailyEvaluationRecordHaveActivity.class, edit).setup().get().findViewById(R.id.listViewEvaluation);
		assertTrue(AppServer.await(() -> chosen.getAdapter().getCount() == 3));
	}

	@Test
	public void questionnaireAnswersAreSavedForTheChildrenAndShownAgain() throws Exception {
		AppServer.home();
		ChildDailyRecordActivity form = questionnaire(true);
		ExpandableListView questions = (ExpandableListView) form.findViewById(R.id.listview_comment);
		assertTrue(AppServer.await(() -> questions.getChildCount() == 3)); // 生活: 吃饭, 午睡
		form.findViewById(R.id.btnOk).performClick();
		assertTrue(AppServer.toast("请选择数据后再保存!"));
		// Child view 0 is the group header, so child 1 is the first question, and its first radio
		// button is the first option.
		RadioGroup eating = (RadioGroup) questions.getChildAt(1).findViewById(R.id.optionsGroup);
		((RadioButton) eating.getChildAt(0)).setChecked(true);
		((EditText) form.findViewById(R.id.content)).setText("今天表现很好");
		form.findViewById(R.id.btnOk).performClick();
		assertTrue(AppServer.toast("保存成功"));
		// One DailyRecordInstance row per chosen child carries the picked option, for c1 and then
		// c2.
		assertEquals(Arrays.asList("c1", "c2"), app.server.db.table("DailyRecordInstance").stream()
				.filter(r -> "吃得好".equals(r.get("optionsname"))).map(r -> r.get("childid")).collect(Collectors.toList()));

		// Opened again in view mode, the screen reloads the saved comment and the checked option.
		ChildDailyRecordActivity again = questionnaire(false);
		ExpandableListView shown = (ExpandableListView) again.findViewById(R.id.listview_comment);
		assertTrue(AppServer.await(() -> shown.getChildCount() == 3));
		assertEquals("今天表现很好", ((EditText) again.findViewById(R.id.content)).getText().toString());
		RadioGroup answer = (RadioGroup) shown.getChildAt(1).findViewById(R.id.optionsGroup);
		assertTrue(((RadioButton) answer.getChildAt(0)).isChecked());
	}

	/** The questionnaire from the manifest with the extras it reads: 王小明 and 刘思琪 to edit, or 王小明 to look at. */
	private static ChildDailyRecordActivity questionnaire(boolean edit) {
		// childIdChooseList lists the children an edit saves for, and childid the one child that
		// is viewed.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChildDailyRecordActivity.class).putExtra("gcid", "g1")
				.putExtra("isEditChild", edit).putExtra("childid", "c1")
				.putStringArrayListExtra("childIdChooseList", new ArrayList<String>(Arrays.asList("c1", "c2")));
		return Robolectric.buildActivity(ChildDailyRecordActivity.class, intent).setup().get();
	}
}
