/*
 * Runs the loan-by-child screen, built straight from its manifest entry with an empty Intent,
 * against the AppServer backend. The first tab lists children with pending borrow requests, and a
 * child's row opens their books. There, a long press raises a popup whose ok button approves the
 * request. The second tab, radio2, lists children with books out, and the same long press and ok
 * return a loan. Each step is checked in the DrawBorrow rows: state 2 after approval and 3 after
 * return.
 */
package com.valritia.productions.gardenworld.maas.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maas.R;
import com.valritia.productions.gardenworld.maas.ui.AppServer;
import com.valritia.productions.gardenworld.maas.ui.activity.DrawLibraryActivity;
import com.valritia.productions.gardenworld.maas.ui.activity.DrawLibraryDetailActivity;
import com.valritia.productions.gardenworld.maas.ui.activity.DrawLibraryFragmentActiity;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Loans by child (DrawLibraryActivity, which no screen starts: built from the manifest): SOAP 1801, then 1802 per book. */
@RunWith(RobolectricTestRunner.class)
public class LoansByChildTest {

	@ClassRule
	public static AppServer app = new AppServer();

	@Test
	public void childsRequestIsApprovedAndAnotherChildsLoanReturned() throws Exception {
		AppServer.home();
		// setup() takes the activity through create, start, resume and visible, so its list is
		// laid out before the first load.
		DrawLibraryActivity library = Robolectric.buildActivity(DrawLibraryActivity.class, new Intent()).setup().get();
		ListView children = (ListView) library.findViewById(R.id.listview);
		assertTrue(AppServer.await(() -> Screens.count(children) == 3)); // header, 王小明, footer
		assertEquals("王小明", AppServer.text(AppServer.row(children, 1), R.id.name));
		// The child is at row 1 because the header takes row 0.
		confirm(library, children, 1, "确定要同意借阅？");
		assertEquals("2", app.rows("DrawBorrow", "borrowid", "b1").get(0).get("state"));
		((DrawLibraryFragmentActiity) library.getFragmentManager().findFragmentById(R.id.frag)).onRefresh(); // pulled down
		assertTrue(AppServer.await(() -> Screens.count(children) == 2)); // the approved request has left the list

		((RadioButton) library.findViewById(R.id.radio2)).setChecked(true);
		shadowOf(Looper.getMainLooper()).idle();
		ListView loans = (ListView) library.findViewById(R.id.listview);
		assertTrue(AppServer.await(() -> Screens.count(loans) == 4)); // 王小明 and 刘思琪 have books out
		assertEquals("刘思琪", AppServer.text(AppServer.row(loans, 2), R.id.name));
		// Row 2 is the second child, since the header takes row 0 and 王小明 takes row 1.
		confirm(library, loans, 2, "确定要同意归还？");
		assertEquals("3", app.rows("DrawBorrow", "borrowid", "b2").get(0).get("state"));
	}

	/** Opens the child's books, long-presses the first and confirms the popup's question. */
	private static void confirm(DrawLibraryActivity library, ListView children, int child, String question) {
		shadowOf(children).performItemClick(child);
		DrawLibraryDetailActivity books = AppServer.started(library, DrawLibraryDetailActivity.class);
		ListView list = (ListView) books.findViewById(R.id.list_consultview);
		// This list has no header or footer, so one book means a count of 1, and its row is 0.
		assertEquals(1, Screens.count(list));
		// The listener is called directly with the row's view and position 0, acting as a long
		// press on that row.
		list.getOnItemLongClickListener().onItemLongClick(list, AppServer.row(list, 0), 0, 0);
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		// The question sits in a TextView that reuses the id listview in the popup's layout.
		assertEquals(question, ((TextView) pop.getContentView().findViewById(R.id.listview)).getText().toString());
		pop.getContentView().findViewById(R.id.ok).performClick();
		// The list empties only once the server has taken the change, so the toast is read after
		// that.
		assertTrue(AppServer.await(() -> Screens.count(list) == 0));
		assertEquals("操作成功", ShadowToast.getTextOfLatestToast());
	}
}
