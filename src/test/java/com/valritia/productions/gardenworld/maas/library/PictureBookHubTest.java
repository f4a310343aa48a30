/*
 * Goes through the picture-book hub reached from the home screen's ivCur1. Its ll opens the
 * requests list and its rl the loans list, both shown by DrawLibraryDetailOtherActivity, where
 * each row's btn confirms a request or a return. The test checks each list's rows against the
 * server's DrawBorrow rows, whose state becomes 2 on confirmation and 3 on return. It ends with a
 * return whose row was deleted on the server, which must leave the list as it was.
 */
package com.valritia.productions.gardenworld.maas.library;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maas.R;
import com.valritia.productions.gardenworld.maas.ui.MainActivity;
import com.valritia.productions.gardenworld.maas.ui.AppServer;
import com.valritia.productions.gardenworld.maas.ui.activity.DrawLibraryDetailOtherActivity;
import com.valritia.productions.gardenworld.maas.ui.activity.DrawLibraryOtherActivity;
import com.valritia.productions.gardenworld.maas.ui.activity.DrawLibraryParticularsActivity;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The picture-book hub: the class's borrow requests and loans (SOAP 1803), confirming them (1802), a book's detail. */
@RunWith(RobolectricTestRunner.class)
public class PictureBookHubTest {

	@ClassRule
	public static AppServer app = new AppServer();

	@Test
	public void requestIsConfirmedThenShownAsLoanAndReturned() throws Exception {
		MainActivity main = AppServer.home();
		DrawLibraryOtherActivity hub = Screens.tap(main, R.id.ivCur1, DrawLibraryOtherActivity.class);
		DrawLibraryDetailOtherActivity requests = Screens.tap(hub, R.id.ll, DrawLibraryDetailOtherActivity.class);
		// The same activity serves both lists, and the title tells which one ll opened.
		assertEquals("借阅申请", ((TextView) requests.findViewById(R.id.tvTitle)).getText().toString());
		ListView list = (ListView) requests.findViewById(R.id.listview);
		AppServer.await(() -> Screens.count(list) == 3); // header, b1, footer
		// Row 1 is the single request, because the header is row 0.
		assertEquals("好饿的毛毛虫", AppServer.text(AppServer.row(list, 1), R.id.tvDate_name));
		assertEquals("王小明", AppServer.text(AppServer.row(list, 1), R.id.topic_name));
		assertEquals("确认申请", AppServer.text(AppServer.row(list, 1), R.id.btn));

		shadowOf(list).performItemClick(1);
		DrawLibraryParticularsActivity book = AppServer.started(requests, DrawLibraryParticularsActivity.class);
		assertEquals("好饿的毛毛虫", ((TextView) book.findViewById(R.id.inform_title)).getText().toString());
		assertEquals("一条毛毛虫吃了很多东西，变成了美丽的蝴蝶。", ((TextView) book.findViewById(R.id.inform_content)).getText().toString());
		// The book detail's own list shows two rows.
		assertEquals(2, Screens.count((ListView) book.findViewById(R.id.UnSlideListView)));

		// Tapping the row's button confirms the request, while tapping the row itself opened the
		// detail above.
		AppServer.row(list, 1).findViewById(R.id.btn).performClick();
		AppServer.await(() -> "操作成功".equals(ShadowToast.getTextOfLatestToast()));
		// Only the header and footer remain, because the confirmed request left the list.
		assertEquals(2, Screens.count(list));
		assertEquals("2", app.rows("DrawBorrow", "borrowid", "b1").get(0).get("state"));

		DrawLibraryDetailOtherActivity loans = Screens.tap(hub, R.id.rl, DrawLibraryDetailOtherActivity.class);
		ListView loanList = (ListView) loans.findViewById(R.id.listview);
		AppServer.await(() -> Screens.count(loanList) == 4); // b1 and b2 of 刘思琪
		assertEquals("确认归还", AppServer.text(AppServer.row(loanList, 1), R.id.btn));
		// Row 1 is b1, the loan just confirmed.
		AppServer.row(loanList, 1).findViewById(R.id.btn).performClick();
		AppServer.await(() -> Screens.count(loanList) == 3);
		assertEquals("3", app.rows("DrawBorrow", "borrowid", "b1").get(0).get("state"));

		// a loan that is gone meanwhile: the stand-in replies 0
		app.server.db.table("DrawBorrow").remove(app.rows("DrawBorrow", "borrowid", "b2").get(0));
		// Row 1 is now b2, whose server row is gone, so this return fails.
		AppServer.row(loanList, 1).findViewById(R.id.btn).performClick();
		AppServer.await(() -> "操作失败".equals(ShadowToast.getTextOfLatestToast()));
		// On failure the row stays, so the list still holds header, b2 and footer.
		assertEquals(3, Screens.count(loanList));
	}
}
