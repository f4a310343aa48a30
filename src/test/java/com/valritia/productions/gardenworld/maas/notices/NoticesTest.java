/*
 * Runs the notice flows under Robolectric against the stub server held by the class rule, then
 * checks the Notice, NoticeDetail, TaskList and circle tables that the app writes. The helpers at
 * the end are the path through the screens: pick opens a recipient list from the campus page,
 * tapRows ticks names and confirms, submit types, sends and waits for the success toast, and
 * centre with list reach the message centre's inbox and sent tabs. The server and its db are
 * shared by every test in the class, so notices sent by one test are still there in the next, and
 * rows that stand for actions outside the app are added to the db under its lock. Push payloads
 * are sent as broadcasts, and the main looper is run so the receiver handles them before the
 * asserts.
 */
package com.valritia.productions.gardenworld.maas.notices;

import static com.valritia.productions.gardenworld.maas.ui.AppServer.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.valritia.productions.gardenworld.maas.R;
import com.valritia.productions.gardenworld.maas.circle.CirclePostTest;
import com.valritia.productions.gardenworld.maas.circle.CircleVideoTest;
import com.valritia.productions.gardenworld.maas.common.AudioManager;
import com.valritia.productions.gardenworld.maas.ui.AppServer;
import com.valritia.productions.gardenworld.maas.ui.MainActivity;
import com.valritia.productions.gardenworld.maas.ui.activity.AddCircleInfoActivity;
import com.valritia.productions.gardenworld.maas.ui.activity.FriendCircleActivity;
import com.valritia.productions.gardenworld.maas.ui.activity.ImageSingleEditActivity;
import com.valritia.productions.gardenworld.maas.ui.activity.ManagerSendMsgActivity;
import com.valritia.productions.gardenworld.maas.ui.activity.MsgDetailActivity;
import com.valritia.productions.gardenworld.maas.ui.activity.MsgMainActivity;
import com.valritia.productions.gardenworld.maas.ui.activity.NotificationShowActivity;
import com.valritia.productions.gardenworld.maas.ui.activity.SelecteNotificePersonActivity;
import com.valritia.productions.gardenworld.maas.ui.activity.SendNotificationActivity;
import com.valritia.productions.gardenworld.maas.ui.activity.ToDoTaskActivity;
import com.valritia.productions.gardenworld.maas.ui.activity.ToDoTaskFriendsActivity;
import com.valritia.productions.gardenworld.maas.ui.activity.ToDoTaskFriendsVideoActivity;
import com.valritia.productions.gardenworld.maas.ui.activity.ToDoTaskMessageActivity;
import com.valritia.productions.gardenworld.maas.ui.fragment.FragmentOne;
import com.valritia.productions.gardenworld.maas.ui.fragment.FragmentTwo;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Notices: sending, the message centre's inbox and sent box, a sent notice's readers, reading and forwarding, the to-do list's resend, push. */
@RunWith(RobolectricTestRunner.class)
public class NoticesTest {

	/**
	 * Shared by all tests; app.rows selects a table's stored rows by column and value pairs.
	 */
	@ClassRule
	public static AppServer app = new AppServer();

	@Test
	public void sendingToTeachersParentsAndPrincipalsStoresTheNotice() throws Exception {
		MainActivity main = AppServer.home();
		SelecteNotificePersonActivity pick = pick(main, "teacher");
		pick.findViewById(R.id.btnOk).performClick();
		// With no teacher ticked, confirm is refused with a toast.
		assertEquals("请选择老师", ShadowToast.getTextOfLatestToast());
		pick.onSelectAll(null); // 全选 ticks every row, 取消 clears them
		// ticks returns one flag per row, so List.of(true) also pins the teacher list to a single
		// row.
		assertEquals(List.of(true), ticks(pick));
		pick.onCancel(null);
		assertEquals(List.of(false), ticks(pick));
		tapRows(pick, "张敏");
		SendNotificationActivity send = AppServer.started(pick, SendNotificationActivity.class);
		send.findViewById(R.id.btnOk).performClick();
		// An empty title is refused before anything is sent.
		assertEquals("标题不可以为空", ShadowToast.getTextOfLatestToast());
		submit(send, "春游通知", "周五去植物园");
		Map<String, Object> n = notice("春游通知");
		// The sender is the logged-in teacher, e1, and exactly one NoticeDetail names the chosen
		// teacher.
		assertEquals("e1", n.get("sender"));
		assertEquals(List.of("张敏"), receivers(n));

		send = AppServer.started(tapRows(pick(main, "child"), "王小明", "刘思琪"), SendNotificationActivity.class);
		// Sending to parents shows an extra copy option.
		assertEquals(View.VISIBLE, send.findViewById(R.id.layCopysend).getVisibility());
		GridView grid = (GridView) send.findViewById(R.id.gridView1);
		add(grid, R.id.btn_sound); // a voice note: record, stop (the test writes what the recorder would have), keep it
		// The recorder opens as a popup window; its save button is tapped once to start and once
		// to stop.
		View recorder = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		recorder.findViewById(R.id.imgSave).performClick();
		recorder.findViewById(R.id.imgSave).performClick();
		// The audio path has to hold a file before the voice note is kept, so a few bytes are
		// written there.
		try (FileOutputStream out = new FileOutputStream(AudioManager.audioPathString)) {
			out.write(new byte[] { 'I', 'D', '3', 4 });
		}
		recorder.findViewById(R.id.btnConfirm).performClick();
		attachPictures(send, "garden.jpg");
		submit(send, "家长会", "周六上午九点");
		n = notice("家长会");
		// containsAll checks these four receivers without fixing how many there are.
		assertTrue(receivers(n).containsAll(List.of("13900000001", "13900000002", "李芳", "赵园长")));
		// Uploads are stored as server paths: pictures under client/maas/message/ and the voice
		// note as an .mp3.
		assertTrue(String.valueOf(n.get("imgs")).startsWith("client/maas/message/"));
		assertTrue(String.valueOf(n.get("voice")).endsWith(".mp3"));

		// A notice to principals goes only to the principal picked.
		submit(AppServer.started(tapRows(pick(main, "leader"), "赵园长"), SendNotificationActivity.class), "请假", "明天请假一天");
		assertEquals(List.of("赵园长"), receivers(notice("请假")));
	}

	@Test
	public void messageCentreListsTheSentAndReceivedNoticesAndDeletesThem() throws Exception {
		MainActivity main = AppServer.home();
		SendNotificationActivity send = AppServer.started(tapRows(pick(main, "child"), "王小明"), SendNotificationActivity.class);
		// 11 notices in all, the last one newest, so the sent tab's first page of 10 begins with
		// it.
		for (int i = 1; i <= 10; i++) {
			submit(send, "作业" + i, "");
		}
		submit(send, "运动会", "下周一运动会");
		MsgMainActivity centre = centre(main);
		ListView sent = list(centre, FragmentTwo.class, R.id.listView);
		assertTrue(AppServer.await(() -> sent.getCount() > 2 && "运动会".equals(text(row(sent, 0), R.id.tvTitle))));
		assertEquals(10, sent.getAdapter().getCount() - 2); // a page of 10 between the list's header and footer
		// The footer at the last adapter position is the load-more item.
		sent.getAdapter().getView(sent.getAdapter().getCount() - 1, null, sent).performClick(); // load more
		// Every notice by e1 from this class's tests, since the db is shared, has to be listed
		// after loading more.
		int all = app.rows("Notice", "sender", "e1").size();
		assertTrue(AppServer.await(() -> sent.getAdapter().getCount() - 2 == all));
		// The newest notice's receiver count, for a single child, shows as 3.
		assertEquals("\t3\t", text(row(sent, 0), R.id.tvAllcount));
		ListView inbox = list(centre, FragmentOne.class, R.id.msg_listview);
		assertTrue(AppServer.await(() -> inbox.getCount() > 2 && "运动会".equals(text(row(inbox, 0), R.id.msgitem_title))));

		// Keeps the id of the teacher's own inbox copy of the notice, to check later that it is
		// deleted.
		String detail = (String) app.rows("NoticeDetail", "receiver", "e1", "main_id", notice("运动会").get("id")).get(0).get("id");
		// Position 1 is the first notice after the list header; the long press opens a confirm
		// dialog fragment tagged dialog.
		inbox.getOnItemLongClickListener().onItemLongClick(inbox, null, 1, 0);
		confirm(centre);
		// the inbox closes its dialog once the delete is done (from its worker thread): the sent box's comes after it
		assertTrue(AppServer.await(() -> app.rows("NoticeDetail", "id", detail).isEmpty() && centre.getSupportFragmentManager().findFragmentByTag("dialog") == null));
		// Reset so that the awaited toast comes from the sent-box delete.
		ShadowToast.reset();
		sent.getOnItemLongClickListener().onItemLongClick(sent, null, 1, 0);
		confirm(centre);
		// Deleting the sent notice removes its Notice row and leaves the one sent before it, 作业10,
		// at the top.
		assertTrue(AppServer.await(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()) && "作业10".equals(text(row(sent, 0), R.id.tvTitle))));
		assertTrue(app.rows("Notice", "SUBJECT", "运动会").isEmpty());
	}

	@Test
	public void aSentNoticeShowsWhoHasReadIt() throws Exception {
		MainActivity main = AppServer.home();
		submit(AppServer.started(tapRows(pick(main, "teacher"), "张敏"), SendNotificationActivity.class), "教研会", "三点开会");
		MsgMainActivity centre = centre(main);
		ListView sent = list(centre, FragmentTwo.class, R.id.listView);
		assertTrue(AppServer.await(() -> sent.getCount() > 2 && "教研会".equals(text(row(sent, 0), R.id.tvTitle))));
		// Position 1 is the first notice after the header.
		sent.performItemClick(row(sent, 0), 1, 0);
		MsgDetailActivity detail = AppServer.started(centre, MsgDetailActivity.class);
		ListView readers = (ListView) detail.findViewById(R.id.msg_listview);
		// The readers load after the screen starts, so the await waits until there are enough rows
		// to check the reader row at position 2.
		assertTrue(AppServer.await(() -> readers.getAdapter() != null && readers.getAdapter().getCount() > 3));
		assertEquals("张敏", text(readers.getAdapter().getView(2, null, readers), R.id.tvReceive));
		// The teacher has not opened the notice yet, so the state reads unread.
		assertEquals("未阅读", text(readers.getAdapter().getView(2, null, readers), R.id.tvState));
	}

	@Test
	public void readingAReceivedNoticeMarksItReadAndForwardsIt() throws Exception {
		MainActivity main = AppServer.home();
		SendNotificationActivity send = AppServer.started(tapRows(pick(main, "child"), "刘思琪"), SendNotificationActivity.class);
		attachPictures(send, "garden.jpg");
		submit(send, "体检", "带好体检表");
		// The opened notice shows its subject in tvSender and its body in tvContent.
		NotificationShowActivity show = openFromInbox(main, "体检");
		assertEquals("体检", ((TextView) show.findViewById(R.id.tvSender)).getText().toString());
		assertEquals("带好体检表", ((TextView) show.findViewById(R.id.tvContent)).getText().toString());
		Map<String, Object> mine = app.rows("NoticeDetail", "receiver", "e1", "main_id", notice("体检").get("id")).get(0);
		// Opening it sets SENDSIGN SENT on the teacher's own detail row; awaited because the
		// update comes after the screen opens.
		assertTrue(AppServer.await(() -> "SENT".equals(mine.get("SENDSIGN"))));

		SendNotificationActivity forward = forwardToZhangMin(show);
		// The forward form starts with the notice's title.
		assertEquals("体检", ((EditText) forward.findViewById(R.id.etTitle)).getText().toString());
		forward.findViewById(R.id.btnOk).performClick();
		assertTrue(AppServer.await(() -> "发送成功".equals(ShadowToast.getTextOfLatestToast())));
		// The forward is a second Notice with the same subject, and it carries the same imgs value
		// as the first.
		assertTrue(AppServer.await(() -> app.rows("Notice", "SUBJECT", "体检").size() == 2));
		List<Map<String, Object>> both = app.rows("Notice", "SUBJECT", "体检");
		assertEquals(both.get(0).get("imgs"), both.get(1).get("imgs"));
		show.onBackBtn(null);
	}

	@Test
	public void aPictureTakenOffAForwardedNoticeIsLeftOut() throws Exception {
		MainActivity main = AppServer.home();
		SendNotificationActivity send = AppServer.started(tapRows(pick(main, "child"), "刘思琪"), SendNotificationActivity.class);
		attachPictures(send, "garden.jpg", "second.jpg");
		submit(send, "画展", "带两幅画");
		// imgs holds the stored picture paths separated by commas, 2 here.
		String[] pictures = String.valueOf(notice("画展").get("imgs")).split(",");
		assertEquals(2, pictures.length);
		NotificationShowActivity show = openFromInbox(main, "画展");
		assertTrue(AppServer.await(() -> "画展".equals(((TextView) show.findViewById(R.id.tvSender)).getText().toString())));
		SendNotificationActivity forward = forwardToZhangMin(show);
		GridView grid = (GridView) forward.findViewById(R.id.gridView1);
		grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0); // the last picture stands first
		ImageSingleEditActivity review = AppServer.started(forward, ImageSingleEditActivity.class);
		((CheckBox) review.findViewById(R.id.cBox)).setChecked(false);
		review.confirm(null);
		shadowOf(forward).receiveResult(review.getIntent(), shadowOf(review).getResultCode(), shadowOf(review).getResultIntent());
		forward.findViewById(R.id.btnOk).performClick();
		assertTrue(AppServer.await(() -> "发送成功".equals(ShadowToast.getTextOfLatestToast())));
		assertTrue(AppServer.await(() -> app.rows("Notice", "SUBJECT", "画展").size() == 2));
		// The forward keeps only the first picture, as the one removed was the last one attached.
		assertEquals(pictures[0], app.rows("Notice", "SUBJECT", "画展").get(1).get("imgs"));
	}

	@Test
	public void aWithdrawnNoticeIsChangedAndSentAgainFromTheToDoList() throws Exception {
		MainActivity main = AppServer.home();
		submit(AppServer.started(tapRows(pick(main, "teacher"), "张敏"), SendNotificationActivity.class), "秋游", "周三秋游");
		Map<String, Object> n = notice("秋游");
		// the principal withdraws it (not done from this app): a to-do row for teacher1's account
		synchronized (app.server.db) {
			// The row points at the notice through itemid and stays pending with state 0 until the
			// resend.
			app.server.db.table("TaskList").add(new LinkedHashMap<>(Map.of("id", "t1", "accid", "a1", "itemid", n.get("id"), "funcId", "1001",
					"title", "秋游", "content", "周三秋游", "sendtime", System.currentTimeMillis(), "sendername", "赵园长", "state", "0")));
		}
		main.findViewById(R.id.pending).performClick();
		ToDoTaskActivity todo = AppServer.started(main, ToDoTaskActivity.class);
		ListView list = (ListView) todo.findViewById(R.id.listview);
		// More than 2 rows means at least one task between the header and the footer.
		assertTrue(AppServer.await(() -> list.getCount() > 2));
		assertEquals("秋游", text(row(list, 0), R.id.title));
		// Position 1 is the first task after the header; the screen it opens starts after a load,
		// hence the await.
		list.performItemClick(row(list, 0), 1, 0);
		assertTrue(AppServer.await(() -> shadowOf(todo).peekNextStartedActivity() != null));
		ToDoTaskMessageActivity again = AppServer.started(todo, ToDoTaskMessageActivity.class);
		EditText title = (EditText) again.findViewById(R.id.etTitle);
		assertEquals("秋游", title.getText().toString());
		title.setText("秋游改期");
		again.findViewById(R.id.btnOk).performClick();
		// The resend changes the stored notice's subject and sets the task's state to 1.
		assertTrue(AppServer.await(() -> "重新发送通知成功".equals(ShadowToast.getTextOfLatestToast())));
		assertTrue(again.isFinishing());
		assertEquals("秋游改期", notice("秋游改期").get("SUBJECT"));
		assertEquals("1", app.rows("TaskList", "id", "t1").get(0).get("state"));

	}

	@Test
	public void withdrawnClassCirclePostsAreChangedAndSentAgain() throws Exception {
		MainActivity main = AppServer.home();
		// teacher1 posts on the class circle (home tile 班级圈: a text, then a video), and the principal withdraws both
		main.findViewById(R.id.ivCle).performClick();
		FriendCircleActivity feed = AppServer.started(main, FriendCircleActivity.class);
		feed.findViewById(R.id.layNewmail).performClick();
		feed.findViewById(R.id.layMessage).performClick();
		AddCircleInfoActivity add = CirclePostTest.started(feed, AddCircleInfoActivity.class);
		((EditText) add.findViewById(R.id.tvcontent)).setText("今天画画");
		add.findViewById(R.id.btnOk).performClick();
		CirclePostTest.returnResult(add, feed);
		assertTrue(AppServer.await(() -> !app.rows("circle_exchange", "exchange_content", "今天画画").isEmpty()));
		CirclePostTest.returnResult(CircleVideoTest.publishVideo(feed, "做早操"), feed);
		assertTrue(AppServer.await(() -> !app.rows("circle_exchange", "exchange_content", "做早操").isEmpty()));
		// The withdraw rows get send times 1000 and 2000, and the list shows the later video task
		// first and the drawing second.
		Object drawing = withdraw("今天画画", "t2", 1000L), exercise = withdraw("做早操", "t3", 2000L);
		// Keeps the video's cover to check that a resend leaves it as it was.
		Object cover = app.rows("circle_resource", "exchange_id", exercise).get(0).get("resouce_img");
		// Clears the starts that the feed flow queued on main, so the next AppServer.started on
		// main takes the to-do screen.
		shadowOf(main).clearNextStartedActivities();

		main.findViewById(R.id.pending).performClick();
		ToDoTaskActivity todo = AppServer.started(main, ToDoTaskActivity.class);
		ListView list = (ListView) todo.findViewById(R.id.listview);
		assertTrue(AppServer.await(() -> list.getCount() > 3));
		// Row 1 is the drawing task, at adapter position 2 after the header.
		list.performItemClick(row(list, 1), 2, 0);
		assertTrue(AppServer.await(() -> shadowOf(todo).peekNextStartedActivity() != null));
		ToDoTaskFriendsActivity post = AppServer.started(todo, ToDoTaskFriendsActivity.class);
		EditText text = (EditText) post.findViewById(R.id.tvcontent);
		assertEquals("今天画画", text.getText().toString());
		text.setText("");
		post.findViewById(R.id.btnOk).performClick();
		// An empty text is refused with the same toast as an empty notice title.
		assertEquals("标题不可以为空", ShadowToast.getTextOfLatestToast());
		text.setText("今天画了小树");
		post.findViewById(R.id.btnOk).performClick();
		assertTrue(AppServer.await(() -> "重新发送班级圈成功".equals(ShadowToast.getTextOfLatestToast())));
		assertEquals("今天画了小树", app.rows("circle_exchange", "exchange_id", drawing).get(0).get("exchange_content"));
		assertEquals("1", app.rows("TaskList", "id", "t2").get(0).get("state"));

		list.performItemClick(row(list, 0), 1, 0);
		assertTrue(AppServer.await(() -> shadowOf(todo).peekNextStartedActivity() != null));
		ToDoTaskFriendsVideoActivity video = AppServer.started(todo, ToDoTaskFriendsVideoActivity.class);
		((EditText) video.findViewById(R.id.tvcontent)).setText("早操视频");
		// Reset so that the awaited toast is the video's, not the drawing's.
		ShadowToast.reset();
		video.findViewById(R.id.btnOk).performClick();
		assertTrue(AppServer.await(() -> "重新发送班级圈成功".equals(ShadowToast.getTextOfLatestToast())));
		// The task's state is updated after the toast, hence the await.
		assertTrue(AppServer.await(() -> "1".equals(app.rows("TaskList", "id", "t3").get(0).get("state"))));
		assertEquals("早操视频", app.rows("circle_exchange", "exchange_id", exercise).get(0).get("exchange_content"));
		assertEquals(cover, app.rows("circle_resource", "exchange_id", exercise).get(0).get("resouce_img"));
	}

	/** the principal withdraws teacher1's post (not done from this app): a to-do row for teacher1's account; returns the post's id */
	private static Object withdraw(String content, String task, long time) {
		// Finds the post by its text; its exchange_id becomes the task's itemid.
		Object id = app.rows("circle_exchange", "exchange_content", content).get(0).get("exchange_id");
		synchronized (app.server.db) {
			app.server.db.table("TaskList").add(new LinkedHashMap<>(Map.of("id", task, "accid", "a1", "itemid", id, "funcId", "1006",
					"title", content, "content", content, "sendtime", time, "sendername", "赵园长", "state", "0")));
		}
		return id;
	}

	@Test
	public void pushRegistersTheClientIdAndShowsAPushedNoticeAndRelaysChat() throws Exception {
		MainActivity main = AppServer.home();
		// Once home opens, the app registers its push client id, stored as account a1's device
		// token.
		assertTrue(AppServer.await(() -> !app.rows("AccountDevice", "acc_id", "a1").isEmpty()));
		assertTrue(String.valueOf(app.rows("AccountDevice", "acc_id", "a1").get(0).get("device_token")).length() > 8);

		submit(AppServer.started(tapRows(pick(main, "child"), "王小明"), SendNotificationActivity.class), "停水", "明天停水");
		Object detail = app.rows("NoticeDetail", "receiver", "e1", "main_id", notice("停水").get("id")).get(0).get("id");
		Context ctx = RuntimeEnvironment.getApplication();
		// refmessage is one comma-separated string, and its last field is the detail id of the
		// teacher's own copy of the notice.
		push(ctx, Map.of("notification", true, "action", "", "message", "停水", "title", "停水", "time", 1L,
				"refmessage", "n," + System.currentTimeMillis() + ",tz,明天停水," + detail));
		NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
		// A payload with notification true posts one system notification titled 通知, and its
		// content intent opens the notice.
		assertEquals(1, shadowOf(nm).getAllNotifications().size());
		Notification shown = shadowOf(nm).getAllNotifications().get(0);
		assertEquals("通知", shadowOf(shown).getContentTitle().toString());
		Intent open = shadowOf(shown.contentIntent).getSavedIntent();
		NotificationShowActivity show = Robolectric.buildActivity(NotificationShowActivity.class, open).setup().get();
		TextView subject = (TextView) show.findViewById(R.id.tvSender);
		assertTrue(AppServer.await(() -> "停水".equals(subject.getText().toString())));
		assertEquals("明天停水", ((TextView) show.findViewById(R.id.tvContent)).getText().toString());

		// With notification false and msgType 1 the payload is relayed as a chatmaas broadcast:
		// from '你好,1700000000000,p1' the content is the first field and accEmpId the third.
		push(ctx, Map.of("notification", false, "action", "", "message", "", "title", "", "time", 1L, "msgType", 1, "refmessage", "你好,1700000000000,p1"));
		Intent chat = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
				.filter(i -> "chatmaas".equals(i.getAction())).findFirst().get();
		assertEquals("你好", chat.getStringExtra("content"));
		assertEquals("p1", chat.getStringExtra("accEmpId"));
	}

	/** a payload as the Getui service hands it to the app (action 10001) */
	private static void push(Context ctx, Map<String, Object> payload) {
		Intent i = new Intent("com.igexin.sdk.action.gzqzys").setPackage(ctx.getPackageName());
		i.putExtra("action", 10001);
		// The payload goes as the UTF-8 bytes of its JSON text.
		i.putExtra("payload", JSON.toJSONString(payload).getBytes(StandardCharsets.UTF_8));
		ctx.sendBroadcast(i);
		// Idling the main looper runs the receiver before the caller's asserts.
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	// ------------------------------------------------------------------ the way there

	/** 校园 page's 班级通知, then 通知老师 / 家长 / 园长 */
	static SelecteNotificePersonActivity pick(MainActivity main, String who) throws Exception {
		// Any value other than teacher or child opens the principals' list.
		ManagerSendMsgActivity choose = AppServer.campus(main, R.id.hs_class_notice_t, ManagerSendMsgActivity.class);
		if ("teacher".equals(who)) {
			choose.phoneTeacher(null);
		} else if ("child".equals(who)) {
			choose.phoneParent(null);
		} else {
			choose.onLeader(null);
		}
		SelecteNotificePersonActivity pick = AppServer.started(choose, SelecteNotificePersonActivity.class);
		ListView l = (ListView) pick.findViewById(R.id.lsChilds);
		// Waits until the recipients have loaded, so callers can tap rows at once.
		assertTrue(AppServer.await(() -> l.getAdapter() != null && l.getAdapter().getCount() > 0));
		return pick;
	}

	/** taps the rows of these names, then 确定 */
	static SelecteNotificePersonActivity tapRows(SelecteNotificePersonActivity pick, String... names) {
		ListView l = (ListView) pick.findViewById(R.id.lsChilds);
		for (int i = 0; i < l.getAdapter().getCount(); i++) {
			// A fresh view is built from the adapter for each position, and positions here count
			// any header rows, unlike row below.
			View row = l.getAdapter().getView(i, null, l);
			// Gathers all the texts in the row and clicks it only when one of them equals a given
			// name.
			if (List.of(names).contains(texts(row).stream().filter(t -> List.of(names).contains(t)).findFirst().orElse(""))) {
				row.performClick();
			}
		}
		pick.findViewById(R.id.btnOk).performClick();
		return pick;
	}

	static List<Boolean> ticks(SelecteNotificePersonActivity pick) {
		ListView l = (ListView) pick.findViewById(R.id.lsChilds);
		List<Boolean> ticked = new ArrayList<>();
		for (int i = 0; i < l.getAdapter().getCount(); i++) {
			// Uses row, so indices skip the header; one flag per row's checkbox.
			ticked.add(((CheckBox) row(l, i).findViewById(R.id.checkBox1)).isChecked());
		}
		return ticked;
	}

	/** taps the grid's add cell (the last) and the popup's button */
	static void add(GridView grid, int button) {
		// The add cell is the last grid item, after the files already attached.
		int last = grid.getAdapter().getCount() - 1;
		grid.performItemClick(grid.getAdapter().getView(last, null, grid), last, 0);
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(button).performClick();
	}

	/** 添加图片: picks the pictures (file names) that the gallery screen returns */
	static void attachPictures(SendNotificationActivity send, String... names) throws Exception {
		ArrayList<String> files = new ArrayList<>();
		for (String name : names) {
			File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
			try (FileOutputStream out = new FileOutputStream(picture)) {
				// Each picture is a small 40×30 JPEG written to the cache dir, so the file exists
				// for the upload.
				Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
			}
			files.add(picture.getPath());
		}
		add((GridView) send.findViewById(R.id.gridView1), R.id.btn_photo);
		// The gallery screen is not run: its result, with the files extra, is handed to the send
		// screen directly.
		shadowOf(send).receiveResult(shadowOf(send).getNextStartedActivity(), Activity.RESULT_OK, new Intent().putStringArrayListExtra("files", files));
	}

	/** opens the newest notice of the inbox, which must be titled subject */
	static NotificationShowActivity openFromInbox(MainActivity main, String subject) {
		MsgMainActivity centre = centre(main);
		ListView inbox = list(centre, FragmentOne.class, R.id.msg_listview);
		// The inbox lists newest first, so row 0 has to be this subject already.
		assertTrue(AppServer.await(() -> inbox.getCount() > 2 && subject.equals(text(row(inbox, 0), R.id.msgitem_title))));
		inbox.performItemClick(row(inbox, 0), 1, 0);
		return AppServer.started(centre, NotificationShowActivity.class);
	}

	/** 转发 the notice on screen to the teacher 张敏 */
	static SendNotificationActivity forwardToZhangMin(NotificationShowActivity show) {
		// The show screen's OK button starts the forward at the choice of recipient type.
		show.findViewById(R.id.btnOk).performClick();
		ManagerSendMsgActivity choose = AppServer.started(show, ManagerSendMsgActivity.class);
		choose.phoneTeacher(null);
		return AppServer.started(tapRows(AppServer.started(choose, SelecteNotificePersonActivity.class), "张敏"), SendNotificationActivity.class);
	}

	/** types the title and content, taps 发送 and waits for 发送成功 */
	static void submit(SendNotificationActivity send, String title, String content) throws Exception {
		((EditText) send.findViewById(R.id.etTitle)).setText(title);
		((EditText) send.findViewById(R.id.etContent)).setText(content);
		send.findViewById(R.id.btnOk).performClick();
		assertTrue(AppServer.await(() -> "发送成功".equals(ShadowToast.getTextOfLatestToast())));
		// Reset so that the next submit or assert sees only its own toasts.
		ShadowToast.reset();
	}

	/** the home tile 德育成长 opens the message centre */
	static MsgMainActivity centre(MainActivity main) {
		main.findViewById(R.id.ivMsg).performClick();
		return AppServer.started(main, MsgMainActivity.class);
	}

	/** the list of the tab's page (FragmentPagerAdapter tags its pages android:switcher:pager:index) */
	static ListView list(MsgMainActivity centre, Class<? extends Fragment> tab, int id) {
		int index = tab == FragmentOne.class ? 0 : 1;
		// The pager's fragments are found by the tag its adapter gives them: index 0 for the inbox
		// tab, 1 for the sent tab.
		Fragment f = centre.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + index);
		// Waits until the fragment's view and its list exist.
		assertTrue(AppServer.await(() -> f.getView() != null && f.getView().findViewById(id) != null));
		return (ListView) f.getView().findViewById(id);
	}

	static void confirm(MsgMainActivity centre) {
		android.support.v4.app.FragmentManager fm = centre.getSupportFragmentManager();
		// Waits for the dialog fragment and its dialog before confirming with the positive button.
		assertTrue(AppServer.await(() -> fm.findFragmentByTag("dialog") != null && ((DialogFragment) fm.findFragmentByTag("dialog")).getDialog() != null));
		((AlertDialog) ((DialogFragment) fm.findFragmentByTag("dialog")).getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}

	static View row(ListView l, int i) {
		// Adds the header count, so i of 0 is the first data row.
		return l.getAdapter().getView(i + l.getHeaderViewsCount(), null, l);
	}

	static List<String> texts(View v) {
		// Depth-first, each view's own text coming before its children's.
		List<String> l = new ArrayList<>();
		if (v instanceof TextView) {
			l.add(((TextView) v).getText().toString());
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			l.addAll(texts(((ViewGroup) v).getChildAt(i)));
		}
		return l;
	}

	static Map<String, Object> notice(String subject) {
		// The first stored notice with this subject; get(0) throws if there is none.
		return app.rows("Notice", "SUBJECT", subject).get(0);
	}

	static List<String> receivers(Map<String, Object> n) {
		List<String> l = new ArrayList<>();
		for (Map<String, Object> d : app.rows("NoticeDetail", "main_id", n.get("id"))) {
			// One name per NoticeDetail of the notice, in stored order.
			l.add((String) d.get("RECEIVERNAME"));
		}
		return l;
	}
}
