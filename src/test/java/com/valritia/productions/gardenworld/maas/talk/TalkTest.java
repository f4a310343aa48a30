/*
 * Drives the teacher's messaging screens against one fake server that JUnit keeps for the whole
 * class. They are the topic list with category filter and reply, parent chat reached through home
 * notices, the IM parent list, the two phone books, and the call-or-text screen for one child.
 * Lists are read by rendering rows through their adapters: rows() leaves out headers and footers,
 * while text() works in raw adapter positions. Sends are checked through server tables via row().
 * Notices closed in one test stay closed for later ones, which is why the parent-chat test loops
 * through them.
 */
package com.valritia.productions.gardenworld.maas.talk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maas.R;
import com.valritia.productions.gardenworld.maas.ui.MainActivity;
import com.valritia.productions.gardenworld.maas.ui.activity.CallOrMessageParentActivity;
import com.valritia.productions.gardenworld.maas.ui.activity.ChatParentActivity;
import com.valritia.productions.gardenworld.maas.ui.activity.CommunicationActivity;
import com.valritia.productions.gardenworld.maas.ui.AppServer;
import com.valritia.productions.gardenworld.maas.ui.base.BaseActivity;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/** Home-school talk: topics and replies, chat with parents, IM chat, phone books, calling a child's family. */
@RunWith(RobolectricTestRunner.class)
public class TalkTest {

	@ClassRule
	public static AppServer app = new AppServer();

	@Test
	public void topicsOfACategoryAndTheTeachersReply() throws Exception {
		CommunicationActivity topics = AppServer.campus(AppServer.home(), R.id.hs_class_communi_t, CommunicationActivity.class);
		ListView list = (ListView) topics.findViewById(R.id.list_communication);
		assertTrue(AppServer.await(() -> rows(list) == 2)); // the two topics sent to 李芳
		assertEquals("午睡情况", text(list, 1, R.id.item_subject));
		topics.onLoadMore(); // scrolled to the end: a query after it starts again from the first page
		assertTrue(AppServer.await(() -> "已经到达最底部".equals(ShadowToast.getTextOfLatestToast())));
		Spinner cate = (Spinner) topics.findViewById(R.id.topic_cate);
		// The category spinner is filled by a later request, so the wait needs its adapter set and
		// holding four entries before one is chosen.
		assertTrue(AppServer.await(() -> cate.getAdapter() != null && cate.getAdapter().getCount() == 4));
		cate.setSelection(1); // 建议: none sent to 李芳
		// Idling the main looper runs the selection callback the spinner posts, so the query below
		// sees the new category.
		shadowOf(Looper.getMainLooper()).idle();
		topics.findViewById(R.id.query).performClick();
		assertTrue(AppServer.await(() -> "满足条件的结果不存在".equals(ShadowToast.getTextOfLatestToast())));
		// After an empty result, the list must hold no rows rather than keep those of the earlier
		// query.
		assertEquals(0, rows(list));
		cate.setSelection(2); // 安全
		shadowOf(Looper.getMainLooper()).idle();
		topics.findViewById(R.id.query).performClick();
		// Waits for both the count and the subject, so the check passes only once the filtered
		// rows have replaced the old ones.
		assertTrue(AppServer.await(() -> rows(list) == 1 && "接送安全".equals(text(list, 1, R.id.item_subject))));
		assertEquals("发送人: 王建国", text(list, 1, R.id.item_recerver));

		shadowOf(list).performItemClick(1);
		Activity reply = AppServer.started(topics);
		ListView chat = (ListView) reply.findViewById(R.id.chatlistview);
		assertEquals("接送安全", ((TextView) reply.findViewById(R.id.tvTitle)).getText().toString());
		assertTrue(AppServer.await(() -> rows(chat) == 2)); // the topic, the parent's reply
		assertEquals("放学时门口车太多，能否错峰接送？", text(chat, 1, R.id.tvLeftContent)); // the parent's topic on the parent's side
		assertEquals("补充一下：下午四点半最堵。", text(chat, 2, R.id.tvLeftContent));
		// An empty reply is refused locally, so the toast is read at once.
		reply.findViewById(R.id.sendchatBtn).performClick();
		assertEquals("内容为空", ShadowToast.getTextOfLatestToast());
		((EditText) reply.findViewById(R.id.chatcontent)).setText("已和门卫商量错峰放学");
		reply.findViewById(R.id.sendchatBtn).performClick();
		// Waits for topic t1's sender state in Communicate to become 1; String.valueOf lets the
		// stored value be a number or a string.
		assertTrue(AppServer.await(() -> "1".equals(String.valueOf(row("Communicate", "communicate_id", "t1").get("communicate_senderstate")))));
		// Index 1 assumes the table held exactly one detail row before this send, so the new reply
		// comes second.
		Map<String, Object> saved = app.server.db.table("CommunicateDtl").get(1);
		assertEquals("已和门卫商量错峰放学", saved.get("communicatedtl_content"));
		assertEquals("e1", saved.get("communicatedtl_sender"));
		assertTrue(AppServer.await(() -> rows(chat) == 3));
		// The teacher's own reply appears on the right side, as row 3 after the topic and the
		// parent's reply.
		assertEquals("已和门卫商量错峰放学", text(chat, 3, R.id.tvRightContent));
		assertEquals("发送成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void chatWithAParentFromTheHomeNotice() throws Exception {
		Activity parents;
		do { // the operator's earlier notices (菜谱, 排行) are closed one by one: then one opens 与家长沟通
			MainActivity main = AppServer.home();
			tapNotice(main);
			// Each pass signs in again, closes the current notice and takes the screen it started;
			// the loop ends only when that screen is the parent chat.
			parents = AppServer.started(main);
		} while (!(parents instanceof ChatParentActivity));
		ListView lvEmp = (ListView) parents.findViewById(R.id.lvEmp);
		assertTrue(AppServer.await(() -> rows(lvEmp) == 3));
		assertEquals("王建国（王小明）", text(lvEmp, 0, R.id.tvName));
		// The first parent shows one unread message, the one the READ check below expects to be
		// marked read once the chat has been opened.
		assertEquals("1", text(lvEmp, 0, R.id.tvUncount));

		shadowOf(lvEmp).performItemClick(0);
		Activity chat = AppServer.started(parents);
		ListView lvChat = (ListView) chat.findViewById(R.id.lvChat);
		assertEquals("与王建国对话", ((TextView) chat.findViewById(R.id.tvTitle)).getText().toString());
		// One message is loaded from the server before the teacher writes anything.
		assertTrue(AppServer.await(() -> rows(lvChat) == 1));
		assertEquals("老师好，小明今天有点咳嗽。", text(lvChat, 1, R.id.tv_content));
		chat.findViewById(R.id.btnSend).performClick();
		// An empty message is refused locally, so the toast is read at once.
		assertEquals("不能发空内容", ShadowToast.getTextOfLatestToast());
		((EditText) chat.findViewById(R.id.etContent)).setText("好的，我会留意");
		chat.findViewById(R.id.btnSend).performClick();
		assertTrue(AppServer.await(() -> "发送成功".equals(ShadowToast.getTextOfLatestToast())));
		// The sent row is found by its text; if nothing matches, row() returns an empty map and
		// the next checks fail on null values.
		Map<String, Object> sent = row("ImChat", "CONTENT", "好的，我会留意");
		assertEquals("0", sent.get("TAG"));
		assertEquals("200001", sent.get("PARENT_ID"));
		// Message m1, the parent's earlier one, must now be marked read.
		assertEquals("1", row("ImChat", "ID", "m1").get("READ"));

		// the parent's answer comes by push (Getui's payload broadcast) and is shown at once
		String payload = "{\"notification\":false,\"action\":\"\",\"message\":\"\",\"title\":\"\",\"time\":0,\"msgType\":1,"
				+ "\"refmessage\":\"谢谢老师,1765000000000,200001\"}";
		// The payload is sent as UTF-8 bytes in an application broadcast; refmessage holds
		// comma-separated fields ending with the parent id 200001 used above.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.igexin.sdk.action.gzqzys").putExtra("action", 10001)
				.putExtra("payload", payload.getBytes(StandardCharsets.UTF_8)));
		// Three rows: the earlier message, the teacher's reply and the pushed answer.
		assertTrue(AppServer.await(() -> rows(lvChat) == 3));
		assertEquals("谢谢老师", text(lvChat, 3, R.id.tv_content));
	}

	@Test
	public void imChatOpensAPrivateChatWithAClassParent() throws Exception {
		MainActivity main = AppServer.home();
		main.findViewById(R.id.ivAtt).performClick();
		if ("请重试".equals(ShadowToast.getTextOfLatestToast())) { // before the IM token arrived
			AppServer.settle(1000);
			main.findViewById(R.id.ivAtt).performClick();
		}
		// Whichever click succeeded, the IM screen is read as the activity main started.
		Activity im = AppServer.started(main);
		ListView parents = (ListView) im.findViewById(R.id.listview);
		// The adapter is checked for null first, since it is set only after the parent list loads.
		assertTrue(AppServer.await(() -> parents.getAdapter() != null && parents.getAdapter().getCount() == 3));
		assertEquals("刘强(刘思琪的家长)", text(parents, 2, R.id.name));
		shadowOf(parents).performItemClick(0);
		// The private chat is opened by an ACTION_VIEW intent whose URI query names the target id
		// and the title.
		Intent privateChat = shadowOf(im).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, privateChat.getAction());
		assertEquals("200001", privateChat.getData().getQueryParameter("targetId"));
		assertEquals("王建国", privateChat.getData().getQueryParameter("title"));
	}

	@Test
	public void phoneBooksOfParentsAndTeachersDial() throws Exception {
		MainActivity main = AppServer.home();
		main.findViewById(R.id.ivSet).performClick();
		Activity books = AppServer.started(main);
		books.findViewById(R.id.tvParent).performClick();
		Activity parents = AppServer.started(books);
		ExpandableListView families = (ExpandableListView) parents.findViewById(R.id.listviewatt);
		// A closed loading dialog marks the family request as done, so the group count is read
		// only after it.
		assertTrue(AppServer.await(() -> !((BaseActivity) parents).isShowingLoadingDialog()));
		assertEquals(3, families.getExpandableListAdapter().getGroupCount());
		assertEquals("王小明", group(families, 0, R.id.childname));
		// Group 0, child 0 gives the first family's number, read from the dial intent's URI.
		assertEquals("13900000011", dial(parents, families, 0, 0));
		assertEquals("", dial(parents, families, 2, 0)); // 赵奶奶 left no number
		assertEquals("该家长未预留电话", ShadowToast.getTextOfLatestToast());

		books.findViewById(R.id.tvTeacher).performClick();
		Activity teachers = AppServer.started(books);
		ExpandableListView depts = (ExpandableListView) teachers.findViewById(R.id.expandlist_contact);
		assertTrue(AppServer.await(() -> !((BaseActivity) teachers).isShowingLoadingDialog()));
		// Two departments are expected once the teacher book's loading dialog has closed.
		assertEquals(2, depts.getExpandableListAdapter().getGroupCount());
		assertEquals("教学部", group(depts, 0, R.id.gradeclassname));
		assertEquals("13800000002", dial(teachers, depts, 0, 1));
	}

	@Test
	public void callOrTextAChildsFamily() throws Exception {
		// Signs in first; the call screen is then built directly from an intent with the child's
		// id and name.
		AppServer.home();
		// the phone's SMS service (Robolectric's SmsManager shadow records the texts sent)
		Class<? extends IInterface> isms = Class.forName("com.android.internal.telephony.ISms").asSubclass(IInterface.class);
		// Registers a dynamic proxy as the isms binder service, so SmsManager has a service to
		// call. The proxy answers int methods with 1, IBinder methods with a new Binder, boolean
		// methods with false and all others with null, while the shadow SmsManager records the
		// sent text.
		ShadowServiceManager.addBinderService("isms", isms, (IInterface) Proxy.newProxyInstance(isms.getClassLoader(),
				new Class<?>[] { isms }, (proxy, m, args) -> m.getReturnType() == int.class ? 1 : m.getReturnType() == IBinder.class ? new Binder()
						: m.getReturnType() == boolean.class ? (Object) false : null));
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CallOrMessageParentActivity.class)
				.putExtra("child_id", "c1").putExtra("child_name", "王小明");
		Activity call = Robolectric.buildActivity(CallOrMessageParentActivity.class, intent).setup().get();
		TextView phone = (TextView) call.findViewById(R.id.tvphone);
		// The phone field is filled once the family request answers.
		assertTrue(AppServer.await(() -> phone.getText().length() > 0));
		assertEquals("13900000001(王小明家长)", phone.getText().toString());
		call.findViewById(R.id.btnCallParent).performClick();
		Intent dial = shadowOf(call).getNextStartedActivity();
		// Calling starts ACTION_CALL with a tel URI holding the family phone.
		assertEquals(Intent.ACTION_CALL + " tel:13900000001", dial.getAction() + " " + dial.getData());
		call.findViewById(R.id.btnMessageParent).performClick();
		assertEquals("不能发送空消息", ShadowToast.getTextOfLatestToast());
		((EditText) call.findViewById(R.id.edMessage)).setText("请明早带药来园");
		call.findViewById(R.id.btnMessageParent).performClick();
		// The shadow of the default SmsManager keeps the parameters of the last text sent.
		ShadowSmsManager.TextSmsParams sms = shadowOf(android.telephony.SmsManager.getDefault()).getLastSentTextMessageParams();
		assertEquals("13900000001 请明早带药来园", sms.getDestinationAddress() + " " + sms.getText());
		assertEquals("发送成功", ShadowToast.getTextOfLatestToast());

		// Built with no extras at all, the screen must report that the child's information is
		// wrong.
		Robolectric.buildActivity(CallOrMessageParentActivity.class).setup();
		assertEquals("错误,系统内该儿童信息不正确", ShadowToast.getTextOfLatestToast());
	}

	/** waits for the home notice and taps its image */
	private static void tapNotice(MainActivity main) {
		// Accepts only a showing pop-up whose content belongs to this main activity, so a window
		// left over from an earlier home screen is not tapped.
		assertTrue(AppServer.await(() -> {
			PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
			return p != null && p.isShowing() && p.getContentView().getContext() == main;
		}));
		// Counts the dismissal records before tapping, so the wait below can tell when this tap's
		// record arrives.
		int closed = app.server.db.table("AppNoticeRecord").size();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.image).performClick();
		// The result is not asserted, so a record that never comes only ends the wait without
		// failing the test.
		AppServer.await(() -> app.server.db.table("AppNoticeRecord").size() > closed);
	}

	/** taps a group (loading its rows) and then one of its rows; returns the number dialled ("" when none was) */
	private static String dial(Activity screen, ExpandableListView list, int group, int child) {
		// ExpandableListView clicks take flat positions, so the group's packed position is turned
		// into one; the click expands the group and asks for its rows.
		list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(group)), 0);
		// Children arrive by a request, so the wait is for the requested child index to exist.
		assertTrue(AppServer.await(() -> list.getExpandableListAdapter().getChildrenCount(group) > child));
		View row = list.getExpandableListAdapter().getChildView(group, child, false, null, list);
		// The child row is rendered and clicked at its own flat position, which should start a
		// call.
		list.performItemClick(row, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child)), 0);
		Intent call = shadowOf(screen).getNextStartedActivity();
		// No started intent counts as no number; otherwise the scheme-specific part of the tel URI
		// is the number.
		return call == null ? "" : call.getData().getSchemeSpecificPart();
	}

	private static String group(ExpandableListView list, int group, int id) {
		// Renders the group header with no recycled view and reads one text view from it.
		View v = list.getExpandableListAdapter().getGroupView(group, false, null, list);
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** the text of a view in the row the list shows at position */
	private static String text(ListView list, int position, int id) {
		// The position counts header rows too, because the adapter the list returns includes them.
		View row = list.getAdapter().getView(position, null, list);
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** the rows a list shows (its header and footer left out) */
	private static int rows(ListView list) {
		// The adapter's count includes header and footer views, so both are subtracted to leave
		// only data rows.
		return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	private static Map<String, Object> row(String table, String col, Object val) {
		// app.rows returns every match; the first is used, or an empty map, so that get returns
		// null instead of throwing.
		return app.rows(table, col, val).stream().findFirst().orElse(Map.of());
	}
}
