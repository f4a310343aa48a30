/*
 * Tests borrowing by barcode. The hub's tl opens the capture screen, and scan feeds Robolectric's
 * camera a preview frame drawn from an EAN-13 code; the capture then starts ScanActivity with the
 * book it looked up. From there, request_button opens SelectChildActivity to pick and search
 * children, and the chosen child's loan is checked in the DrawBorrow table. The requests list's
 * btnOk uses the same scan to find and confirm a pending request. The second test walks the
 * refusals: an unknown code, no child chosen, an empty or unmatched search, and a child without
 * membership.
 */
package com.valritia.productions.gardenworld.maas.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.view.SurfaceView;
import android.widget.EditText;
import android.widget.ListView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;
import com.valritia.productions.gardenworld.maas.R;
import com.valritia.productions.gardenworld.maas.ui.AppServer;
import com.valritia.productions.gardenworld.maas.ui.MainActivity;
import com.valritia.productions.gardenworld.maas.ui.activity.DrawLibraryDetailOtherActivity;
import com.valritia.productions.gardenworld.maas.ui.activity.DrawLibraryOtherActivity;
import com.valritia.productions.gardenworld.maas.ui.activity.MipcaActivityCapture;
import com.valritia.productions.gardenworld.maas.ui.activity.ScanActivity;
import com.valritia.productions.gardenworld.maas.ui.activity.SelectChildActivity;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Borrowing and returning by scanning a book's barcode (SOAP 1801, 1803, 1802), lending to a child (Child, 1804, 1802). */
@RunWith(RobolectricTestRunner.class)
public class ScanTest {

	@ClassRule
	public static AppServer app = new AppServer();

	@Test
	public void scannedBookIsLentToTheSearchedChildAndAScannedRequestIsConfirmed() throws Exception {
		MainActivity main = AppServer.home();
		DrawLibraryOtherActivity hub = Screens.tap(main, R.id.ivCur1, DrawLibraryOtherActivity.class);
		// Capturing a code finishes the capture screen and hands the book list to ScanActivity.
		ScanActivity scan = scan(Screens.tap(hub, R.id.tl, MipcaActivityCapture.class), "9787533256029");
		ListView books = (ListView) scan.findViewById(R.id.listview);
		// This list has no header, so one book is a count of 1 at row 0.
		AppServer.await(() -> Screens.count(books) == 1);
		assertEquals("猜猜我有多爱你", AppServer.text(AppServer.row(books, 0), R.id.tvDate_name));
		assertEquals("明天出版社", AppServer.text(AppServer.row(books, 0), R.id.topic_name));

		// populateItems builds the book rows' views before the request is sent.
		shadowOf(books).populateItems();
		SelectChildActivity select = Screens.tap(scan, R.id.request_button, SelectChildActivity.class);
		ListView kids = (ListView) select.findViewById(R.id.listview);
		AppServer.await(() -> Screens.count(kids) == 3); // the children of 大一班
		((EditText) select.findViewById(R.id.et_atvSearch)).setText("思琪");
		select.findViewById(R.id.imgbSearch).performClick();
		// Searching 思琪 leaves one of the three children.
		AppServer.await(() -> Screens.count(kids) == 1);
		assertEquals("刘思琪", AppServer.text(AppServer.row(kids, 0), R.id.name));
		assertEquals("大一班", AppServer.text(AppServer.row(kids, 0), R.id.grad));
		shadowOf(kids).performItemClick(0);
		select.findViewById(R.id.request_button).performClick();
		// The selection screen finishes on success, so waiting for that shows the loan went
		// through.
		AppServer.await(select::isFinishing);
		assertEquals("借书成功", ShadowToast.getTextOfLatestToast());
		// The new row belongs to member m2, the child picked above, and carries the scanned code
		// and state 2, the same state a confirmed request gets in the hub.
		assertTrue(app.server.db.table("DrawBorrow").stream().anyMatch(b -> "m2".equals(b.get("memberid"))
				&& "9787533256029".equals(b.get("code")) && "2".equals(b.get("state"))));
		// Robolectric does not pass a result back on its own, so the selection's RESULT_OK is
		// delivered to the scan screen by hand; receiving it makes the scan screen finish.
		shadowOf(scan).receiveResult(select.getIntent(), Activity.RESULT_OK, new Intent());
		assertTrue(scan.isFinishing());

		// the class's requests: scanning a requested book confirms it
		DrawLibraryDetailOtherActivity requests = Screens.tap(hub, R.id.ll, DrawLibraryDetailOtherActivity.class);
		// Scanning from the requests list shows the pending requests for that book, rather than
		// the book alone.
		ScanActivity confirm = scan(Screens.tap(requests, R.id.btnOk, MipcaActivityCapture.class), "9787533256012");
		ListView found = (ListView) confirm.findViewById(R.id.listview);
		AppServer.await(() -> Screens.count(found) == 1);
		assertEquals("王小明", AppServer.text(AppServer.row(found, 0), R.id.topic_name));
		AppServer.row(found, 0).findViewById(R.id.btn).performClick();
		AppServer.await(() -> "操作成功".equals(ShadowToast.getTextOfLatestToast()));
		// Confirming removes the request from the result list, and b1's state becomes 2.
		assertEquals(0, Screens.count(found));
		assertEquals("2", app.rows("DrawBorrow", "borrowid", "b1").get(0).get("state"));
	}

	@Test
	public void unknownBookChildNotFoundAndChildWithoutMembershipAreToldSo() throws Exception {
		MainActivity main = AppServer.home();
		DrawLibraryOtherActivity hub = Screens.tap(main, R.id.ivCur1, DrawLibraryOtherActivity.class);
		ScanActivity unknown = scan(Screens.tap(hub, R.id.tl, MipcaActivityCapture.class), "9787533256050");
		// An unknown code still opens ScanActivity, but the toast says a book was not recognised
		// and the list gets no book, so the request button below refuses.
		AppServer.await(() -> "有未识别的绘本".equals(ShadowToast.getTextOfLatestToast()));
		unknown.findViewById(R.id.request_button).performClick();
		assertEquals("未扫描到图书", ShadowToast.getTextOfLatestToast());

		ScanActivity scan = scan(Screens.tap(hub, R.id.tl, MipcaActivityCapture.class), "9787533256036");
		ListView books = (ListView) scan.findViewById(R.id.listview);
		AppServer.await(() -> Screens.count(books) == 1);
		shadowOf(books).populateItems();
		SelectChildActivity select = Screens.tap(scan, R.id.request_button, SelectChildActivity.class);
		ListView kids = (ListView) select.findViewById(R.id.listview);
		AppServer.await(() -> Screens.count(kids) == 3);
		// request_button with no child picked is refused with a toast.
		select.findViewById(R.id.request_button).performClick();
		assertEquals("请选择孩子", ShadowToast.getTextOfLatestToast());
		// An empty search box is refused the same way.
		select.findViewById(R.id.imgbSearch).performClick();
		assertEquals("请输入孩子名称", ShadowToast.getTextOfLatestToast());
		((EditText) select.findViewById(R.id.et_atvSearch)).setText("小刚");
		select.findViewById(R.id.imgbSearch).performClick();
		// The unmatched search is reported in a toast.
		AppServer.await(() -> "没有搜索到孩子".equals(ShadowToast.getTextOfLatestToast()));
		shadowOf(kids).performItemClick(2); // 赵子涵 has no membership
		select.findViewById(R.id.request_button).performClick();
		AppServer.await(() -> "这个孩子没开会员".equals(ShadowToast.getTextOfLatestToast()));
		// No loan row exists for this code afterwards; the first test's loan used a different
		// code, so this holds whichever test runs first.
		assertTrue(app.server.db.table("DrawBorrow").stream().noneMatch(b -> "9787533256036".equals(b.get("code"))));
	}

	/** The camera (Robolectric's) shows the book's EAN-13 barcode upright on the portrait screen; the capture decodes it. */
	private static ScanActivity scan(MipcaActivityCapture capture, String code) throws Exception {
		// surfaceCreated opens the camera, and its private camera field is then read to learn the
		// preview size.
		capture.surfaceCreated(((SurfaceView) capture.findViewById(R.id.preview_view)).getHolder());
		Camera camera = ReflectionHelpers.getField(capture, "camera");
		Camera.Size size = camera.getParameters().getPreviewSize();
		int w = size.width, h = size.height;
		// The matrix is h wide and w tall, a portrait picture the size of the landscape frame.
		BitMatrix bars = new MultiFormatWriter().encode(code, BarcodeFormat.EAN_13, h, w);
		// The NV21 layout holds w*h luminance bytes and then half as many chroma bytes, which are
		// left at 0: for w=4 and h=2 that is 8 + 4 = 12 bytes.
		byte[] frame = new byte[w * h * 3 / 2];
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				// Each frame pixel takes the matrix cell at column h-1-y and row x, which turns
				// the portrait barcode a quarter turn into the landscape frame; with h=2, frame
				// pixel (x=3, y=0) reads cell (1, 3). Dark bars become luminance 0 and gaps become
				// 255.
				frame[x + y * w] = (byte) (bars.get(h - 1 - y, x) ? 0 : 255);
			}
		}
		shadowOf(camera).invokePreviewCallback(frame);
		// The test waits until the capture has decoded the frame and started the next screen.
		AppServer.await(() -> shadowOf(capture).peekNextStartedActivity() != null);
		assertTrue(capture.isFinishing());
		return AppServer.started(capture, ScanActivity.class);
	}
}
