/*
 * Robolectric tests that drive the class circle feed through the app's own activities and check
 * what the shared AppServer stores. The helpers here are static, and the other test classes in
 * this package reuse them. feed() opens the feed, posts() and row() read its adapter, and stored()
 * and find() look up server tables. Each test follows the same order: open a screen by building
 * the intent the previous screen started, wait for its asynchronous data with AppServer.await,
 * click views, then check the stored rows or the refreshed list.
 */
package com.valritia.productions.gardenworld.maas.circle;

import static com.valritia.productions.gardenworld.maas.ui.AppServer.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.valritia.productions.gardenworld.maas.R;
import com.valritia.productions.gardenworld.maas.ui.AppServer;
import com.valritia.productions.gardenworld.maas.ui.MainActivity;
import com.valritia.productions.gardenworld.maas.config.Constants;
import com.valritia.productions.gardenworld.maas.config.PssUrlConstants;
import com.valritia.productions.gardenworld.maas.ui.activity.FriendCircleAboutmeActivity;
import com.valritia.productions.gardenworld.maas.ui.activity.FriendCircleActivity;
import com.valritia.productions.gardenworld.maas.ui.activity.FriendCircleItemActivity;
import com.valritia.productions.gardenworld.maas.ui.activity.IReleaseFriendCircleActivity;
import com.valritia.productions.gardenworld.maas.ui.activity.ShowImageViewOne;
import com.valritia.productions.gardenworld.maas.ui.exo.PlayerActivity;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** The class circle feed from the home tile: posts of the class, like, comment, reply, delete one's own post. */
@RunWith(RobolectricTestRunner.class)
public class CircleFeedTest {

	@ClassRule
	public static AppServer app = new AppServer();

	/** Opens 班级圈 from the home tile and waits for its first page. */
	static FriendCircleActivity feed() throws Exception {
		MainActivity main = AppServer.home();
		main.findViewById(R.id.ivCle).performClick();
		// Robolectric does not launch started activities by itself, so the intent is taken from
		// the shadow and built with setup(), which runs create, start and resume.
		Intent i = shadowOf(main).getNextStartedActivity();
		FriendCircleActivity feed = Robolectric.buildActivity(FriendCircleActivity.class, i).setup().get();
		// The check is for more than one item, not more than zero, because position 0 of the
		// adapter is the header entry (see row); a count of 2 means at least one post has arrived.
		assertTrue(AppServer.await(() -> posts(feed).getCount() > 1));
		return feed;
	}

	static ListAdapter posts(Activity a) {
		return posts(a, R.id.listView);
	}

	static ListAdapter posts(Activity a, int list) {
		// Unwraps the HeaderViewListAdapter so that counts and positions are those of the app's
		// adapter, header entry included. The cast fails if the ListView was given no header or
		// footer views.
		return ((HeaderViewListAdapter) ((ListView) a.findViewById(list)).getAdapter()).getWrappedAdapter();
	}

	/** the view of post n (1 = newest; 0 is the header) */
	static View row(Activity a, int n) {
		return row(a, R.id.listView, n);
	}

	static View row(Activity a, int list, int n) {
		// Each call inflates a new row with no convertView, so it shows the adapter's current
		// data. Clicking views inside it runs the same listeners the adapter sets on rows that are
		// on screen.
		return posts(a, list).getView(n, null, (ListView) a.findViewById(list));
	}

	/** the stored row of the table with these column values, waited for */
	static Map<String, Object> stored(String table, Object... colVals) {
		// The result of await is not checked here; if no match appears in time, the second find
		// returns null and the caller fails on get.
		AppServer.await(() -> find(table, colVals) != null);
		return find(table, colVals);
	}

	static Map<String, Object> find(String table, Object... colVals) {
		// colVals alternates column name and value, as in ("exchange_comment_content", content,
		// "exchange_comment_sender", "a1"); only the first matching row is returned, or null if
		// none matches.
		return app.rows(table, colVals).stream().findFirst().orElse(null);
	}

	/** the comment the teacher (a1) sent */
	static Map<String, Object> stored(String content) {
		// Likes, comments and replies all land in this table, so a like is found by the content
		// the app stores for it, as the like step shows.
		return stored("circle_exchangecomment", "exchange_comment_content", content, "exchange_comment_sender", "a1");
	}

	@Test
	public void feedShowsTheClassPostsAndTakesLikesCommentsAndReplies() throws Exception {
		FriendCircleActivity feed = feed();
		// Five items: the header entry at position 0, then the posts, so row(feed, 1) is the
		// newest post.
		assertEquals(5, posts(feed).getCount()); // header + the 4 posts of 大一班, newest first
		View video = row(feed, 1), voice = row(feed, 2), pictures = row(feed, 3);
		assertEquals("王爸爸", text(video, R.id.tvName));
		assertEquals("(王小明的家长)", text(video, R.id.tvChildname));
		assertEquals("周末去公园", text(video, R.id.tvContent));
		assertEquals(View.VISIBLE, video.findViewById(R.id.fraVideo).getVisibility());
		assertEquals(View.VISIBLE, voice.findViewById(R.id.layAudio).getVisibility());
		assertEquals(1, ((ListView) voice.findViewById(R.id.lsComments)).getAdapter().getCount());
		assertEquals("刘妈妈", text(pictures, R.id.tvAgreeShow));
		assertEquals(2, ((GridView) pictures.findViewById(R.id.gvMuchimg)).getAdapter().getCount());
		// Asking for the next page returns nothing, so the only effect is the toast; the count
		// staying 5 shows that no rows were added or cleared.
		feed.onLoadMore(); // page 2 is past the end
		assertTrue(AppServer.await(() -> "已经加载最多".equals(ShadowToast.getTextOfLatestToast())));
		assertEquals(5, posts(feed).getCount());

		// The like targets the second post, so its stored row carries that post's id "x2", and its
		// receiver fields name that post's sender.
		voice.findViewById(R.id.layAgree).performClick();
		Map<String, Object> like = stored("点赞");
		assertEquals("x2", like.get("exchange_id"));
		assertEquals("fa2", like.get("exchange_comment_receiver"));
		assertEquals("刘妈妈(刘思琪的家长)", like.get("exchange_comment_receivername"));

		// The comment button only opens the input bar; the comment is stored when btnSendComment
		// is clicked, with type "1" on the newest post "x3".
		video.findViewById(R.id.layComment).performClick();
		assertEquals(View.VISIBLE, feed.findViewById(R.id.layInput).getVisibility());
		((EditText) feed.findViewById(R.id.etComment)).setText("公园真漂亮");
		feed.findViewById(R.id.btnSendComment).performClick();
		Map<String, Object> comment = stored("公园真漂亮");
		assertEquals("x3", comment.get("exchange_id"));
		assertEquals("1", comment.get("exchange_comment_type"));

		// Row 2 is fetched again, and its first comment's button is clicked. This turns the next
		// send into a reply: type "2", parent_id is the comment's id "k2", and the receiver is the
		// comment's author.
		ListView comments = (ListView) row(feed, 2).findViewById(R.id.lsComments);
		comments.getAdapter().getView(0, null, comments).findViewById(R.id.btnComment).performClick();
		((EditText) feed.findViewById(R.id.etComment)).setText("谢谢夸奖");
		feed.findViewById(R.id.btnSendComment).performClick();
		Map<String, Object> reply = stored("谢谢夸奖");
		assertEquals("k2", reply.get("parent_id"));
		assertEquals("2", reply.get("exchange_comment_type"));
		assertEquals("fa1", reply.get("exchange_comment_receiver"));

		// pulled again, the feed shows what was sent
		feed.onRefresh();
		// The refresh reloads from the server asynchronously. The count must be back to 5 and the
		// second post's like line must include the sender of the like, which proves the like was
		// read back from the server.
		assertTrue(AppServer.await(() -> posts(feed).getCount() == 5 && text(row(feed, 2), R.id.tvAgreeShow).contains("李老师")));
	}

	@Test
	public void aPostsVoiceVideoAndPicturesPlay() throws Exception {
		List<DataSource> played = new ArrayList<>();
		// The provider is called for each data source a ShadowMediaPlayer is given. Recording it
		// shows which URL playback opened. MediaInfo(1000, 0) means a 1000 ms clip that prepares
		// with no delay.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> {
			played.add(ds);
			return new ShadowMediaPlayer.MediaInfo(1000, 0);
		});
		FriendCircleActivity feed = feed();
		row(feed, 2).findViewById(R.id.layAudio).performClick();
		assertTrue(AppServer.await(() -> !played.isEmpty()));
		// The voice URL is DOWNLOAD_IMG plus the resource path of post "x2" with an .mp3
		// extension.
		assertEquals(DataSource.toDataSource(feed, Uri.parse(PssUrlConstants.DOWNLOAD_IMG + "client/maas/cirleexchange/x2.mp3")), played.get(0));

		// Tapping the video frame starts PlayerActivity with the clip URL as its data; building it
		// afterwards shows the player can start from that intent.
		row(feed, 1).findViewById(R.id.fraVideo).performClick();
		Intent video = shadowOf(feed).getNextStartedActivity();
		assertEquals(PlayerActivity.class.getName(), video.getComponent().getClassName());
		assertEquals(Constants.DOWNLOAD_VIDEO + "client/maas/cirleexchange/x3.mp4", video.getDataString());
		Robolectric.buildActivity(PlayerActivity.class, video).setup();

		GridView pictures = (GridView) row(feed, 3).findViewById(R.id.gvMuchimg);
		// Picture index 1 is the second of the two, so the viewer's indicator reads "2/2".
		pictures.getAdapter().getView(1, null, pictures).findViewById(R.id.imageView1).performClick();
		Intent picture = shadowOf(feed).getNextStartedActivity();
		ShowImageViewOne viewer = Robolectric.buildActivity(ShowImageViewOne.class, picture).setup().get();
		assertEquals("2/2", text(viewer.getWindow().getDecorView(), R.id.image_indicator));
	}

	@Test
	public void aSendersPostsAndThePostOfACommentAboutMe() throws Exception {
		FriendCircleActivity feed = feed();
		// Tapping the avatar on the newest post opens that sender's own posts. A count of 3 is the
		// header entry plus that sender's two posts.
		row(feed, 1).findViewById(R.id.imgHead).performClick();
		IReleaseFriendCircleActivity sender = Robolectric.buildActivity(IReleaseFriendCircleActivity.class,
				shadowOf(feed).getNextStartedActivity()).setup().get();
		assertEquals("王爸爸", text(sender.getWindow().getDecorView(), R.id.tvTitle));
		assertTrue(AppServer.await(() -> posts(sender).getCount() == 3));
		assertEquals("周末去公园", text(row(sender, 1), R.id.tvContent));
		assertEquals("今天孩子回家唱了新学的儿歌", text(row(sender, 2), R.id.tvContent));

		// The about-me link sits in the header row at position 0. Its list uses R.id.listview, so
		// the two-argument posts/row helpers are used, and there position 0 is already the first
		// comment.
		row(feed, 0).findViewById(R.id.tvAboutme).performClick();
		FriendCircleAboutmeActivity aboutme = Robolectric.buildActivity(FriendCircleAboutmeActivity.class,
				shadowOf(feed).getNextStartedActivity()).setup().get();
		assertTrue(AppServer.await(() -> posts(aboutme, R.id.listview).getCount() == 1));
		View comment = row(aboutme, R.id.listview, 0);
		assertEquals("刘妈妈", text(comment, R.id.tvName));
		assertEquals("收到，谢谢老师", text(comment, R.id.tvComment));
		// tvDetail opens the commented post; its content loads asynchronously, so the page text is
		// awaited before the comment list is read.
		comment.findViewById(R.id.tvDetail).performClick();
		FriendCircleItemActivity detail = Robolectric.buildActivity(FriendCircleItemActivity.class,
				shadowOf(aboutme).getNextStartedActivity()).setup().get();
		View page = detail.getWindow().getDecorView();
		assertTrue(AppServer.await(() -> text(page, R.id.tvContent).equals("下周一春游，请家长准备好水壶")));
		ListView comments = (ListView) detail.findViewById(R.id.lsComments);
		assertEquals("刘妈妈:收到，谢谢老师", text(comments.getAdapter().getView(0, null, comments), R.id.btnComment));
		// a reply to 刘妈妈 first: 评论 then sends a comment of the post again, not a reply
		comments.getAdapter().getView(0, null, comments).findViewById(R.id.btnComment).performClick();
		((EditText) detail.findViewById(R.id.etComment)).setText("好的");
		// The reply is stored with type "2" before the next step checks that the comment button
		// resets this.
		detail.findViewById(R.id.btnSendComment).performClick();
		assertEquals("2", stored("好的").get("exchange_comment_type"));
		detail.findViewById(R.id.layComment).performClick();
		((EditText) detail.findViewById(R.id.etComment)).setText("请带好帽子");
		detail.findViewById(R.id.btnSendComment).performClick();
		// "x4" is the post opened from the about-me list, so the plain comment is stored on it
		// with type "1".
		assertEquals("x4", stored("请带好帽子").get("exchange_id"));
		assertEquals("1", stored("请带好帽子").get("exchange_comment_type"));
	}
}
