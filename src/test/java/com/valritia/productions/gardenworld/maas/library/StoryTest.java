/*
 * Covers the stories screens reached from the home screen's resource tab: the category grid, a
 * category's story list with its keyword search, the label search screen, and a story's info
 * screen with its episodes. Audio and video play through Robolectric's ShadowMediaPlayer, which
 * needs a MediaInfo registered for each episode URL before the app sets it as a data source. The
 * audio test follows the elapsed-time label up to the episode's end. The video test checks that
 * choosing an episode raises the story's playtimes on the server and that the video screen keeps
 * playing past a metadata event.
 */
package com.valritia.productions.gardenworld.maas.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.view.SurfaceView;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maas.R;
import com.valritia.productions.gardenworld.maas.ui.AppServer;
import com.valritia.productions.gardenworld.maas.ui.MainActivity;
import com.valritia.productions.gardenworld.maas.ui.activity.StoryCateActivity;
import com.valritia.productions.gardenworld.maas.ui.activity.StoryLabelActivity;
import com.valritia.productions.gardenworld.maas.ui.activity.StoryListActivity;
import com.valritia.productions.gardenworld.maas.ui.activity.StoryinfoActivity;
import com.valritia.productions.gardenworld.maas.ui.activity.VideoNetworkActivity;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

/** Stories and songs: categories, stories of one, keyword and label search, episodes, the audio player, a video and its play count. */
@RunWith(RobolectricTestRunner.class)
public class StoryTest {

	@ClassRule
	public static AppServer app = new AppServer();

	@Test
	public void storyOfACategoryIsFoundByKeywordAndItsEpisodePlaysUntilItsLength() throws Exception {
		StoryCateActivity cates = stories();
		GridView grid = (GridView) cates.findViewById(R.id.gvStorycate);
		// Screens.count is -1 until an adapter is set, so this waits for the two categories to
		// load.
		assertTrue(AppServer.await(() -> Screens.count(grid) == 2));
		assertEquals("童话故事", AppServer.text(AppServer.row(grid, 0), R.id.cate_name));
		shadowOf(grid).performItemClick(0);
		StoryListActivity list = AppServer.started(cates, StoryListActivity.class);
		ListView stories = (ListView) list.findViewById(R.id.lvStory);
		assertTrue(AppServer.await(() -> Screens.count(stories) == 4)); // header, 三只小猪 (newest), 小红帽, footer
		assertEquals("三只小猪", AppServer.text(AppServer.row(stories, 1), R.id.tvStoryname));

		list.findViewById(R.id.layNewmail).performClick();
		// Searching with an empty box is refused with a toast, and the list stays as it is.
		assertEquals("请输入搜索关键字", ShadowToast.getTextOfLatestToast());
		((TextView) list.findViewById(R.id.atvSearch)).setText("小红");
		list.findViewById(R.id.layNewmail).performClick();
		// The list now holds header, 小红帽 and footer, because the keyword narrows it to one story.
		assertTrue(AppServer.await(() -> Screens.count(stories) == 3));
		assertEquals("小红帽", AppServer.text(AppServer.row(stories, 1), R.id.tvStoryname));
		assertEquals("适合3-6岁观看", AppServer.text(AppServer.row(stories, 1), R.id.tvWatchAge));
		shadowOf(stories).performItemClick(1);
		StoryinfoActivity info = AppServer.started(list, StoryinfoActivity.class);
		assertEquals("12次播放", ((TextView) info.findViewById(R.id.tvWatchtimes)).getText().toString());
		assertEquals("适合3-6岁观看", ((TextView) info.findViewById(R.id.tvWatchAge)).getText().toString());
		ListView sets = (ListView) info.findViewById(R.id.xlvSets);
		// The list holds header, the two episodes (上) and (下), and footer.
		assertTrue(AppServer.await(() -> Screens.count(sets) == 4));
		assertEquals("小红帽（下）", AppServer.text(AppServer.row(sets, 2), R.id.tvSetsname));
		assertEquals("睡前", ((TextView) info.findViewById(R.id.tvLabel)).getText().toString());

		// Registers the first episode's URL with a 2000 ms duration and no preparation delay;
		// without it, ShadowMediaPlayer has no media for that source.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(info, Uri.parse("http://127.0.0.1:18086/static/story/se1.mp3")),
				new ShadowMediaPlayer.MediaInfo(2000, 0));
		// The play button starts the first episode.
		info.findViewById(R.id.btnPlayer).performClick();
		assertEquals("小红帽（上）", ((TextView) info.findViewById(R.id.tvSetting)).getText().toString());
		// The 2000 ms duration shows as the total /00:00:02.
		assertEquals("/00:00:02", ((TextView) info.findViewById(R.id.tvAlltime)).getText().toString());
		TextView playing = (TextView) info.findViewById(R.id.tvPlaying);
		// The elapsed label reaches 00:00:01 as playback runs on.
		assertTrue(AppServer.await(() -> "00:00:01".equals(playing.getText().toString())));
		assertTrue(AppServer.await(() -> "00:00:00".equals(playing.getText().toString()))); // stopped at its length
	}

	@Test
	public void labelSearchFindsAVideoStoryThatPlaysAndCountsThePlay() throws Exception {
		StoryCateActivity cates = stories();
		StoryLabelActivity labels = Screens.tap(cates, R.id.layNewmail, StoryLabelActivity.class);
		GridView grid = (GridView) labels.findViewById(R.id.gvSearchLabel);
		// Two labels load into the grid.
		assertTrue(AppServer.await(() -> Screens.count(grid) == 2));
		labels.findViewById(R.id.layNewmail).performClick();
		// With no label picked and no keyword, the search is refused.
		assertEquals("没有条件进行查询，请选择一个标签或者输入关键字", ShadowToast.getTextOfLatestToast());
		// populateItems builds the grid's item views, so performItemClick has a view to pass.
		shadowOf(grid).populateItems();
		shadowOf(grid).performItemClick(1); // 勇敢
		StoryListActivity list = Screens.tap(labels, R.id.layNewmail, StoryListActivity.class);
		// The result screen states the chosen label as its search condition.
		assertEquals("标签：勇敢", ((TextView) list.findViewById(R.id.tvSearchCond)).getText().toString());
		ListView stories = (ListView) list.findViewById(R.id.lvStory);
		assertTrue(AppServer.await(() -> Screens.count(stories) == 4)); // 三只小猪, 龟兔赛跑
		shadowOf(stories).performItemClick(1);
		StoryinfoActivity info = AppServer.started(list, StoryinfoActivity.class);
		ListView sets = (ListView) info.findViewById(R.id.xlvSets);
		// The list holds header, one episode and footer.
		assertTrue(AppServer.await(() -> Screens.count(sets) == 3));

		shadowOf(sets).performItemClick(1); // not on Wi-Fi: the app asks first
		// Confirming the dialog goes on to the video, and the server's playtimes for si2 rises to
		// 8.
		ShadowDialog.getLatestDialog().findViewById(R.id.btnConfirm).performClick();
		assertTrue(AppServer.await(() -> "8".equals(String.valueOf(app.rows("StoryInfo", "id", "si2").get(0).get("playtimes")))));
		String url = "http://127.0.0.1:18086/static/story/se3.mp4";
		// This is an 8000 ms stream with an info event at 1000 ms, registered before the video
		// screen's player sets its source.
		ShadowMediaPlayer.MediaInfo stream = new ShadowMediaPlayer.MediaInfo(8000, 0);
		stream.scheduleInfoAtOffset(1000, MediaPlayer.MEDIA_INFO_METADATA_UPDATE, 0);
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(info, Uri.parse(url)), stream);
		VideoNetworkActivity video = AppServer.started(info, VideoNetworkActivity.class);
		assertEquals(url, video.getIntent().getStringExtra("url"));
		// The test calls surfaceCreated itself so the player gets its surface; idling the looper
		// then runs the preparation, after which the progress bar is hidden.
		video.surfaceCreated(((SurfaceView) video.findViewById(R.id.svPlayer)).getHolder());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.GONE, video.findViewById(R.id.progressBar1).getVisibility());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); // the stream's metadata changes: playing goes on
		// Two seconds pass the 1000 ms event, and the screen is still open.
		assertFalse(video.isFinishing());
	}

	/** 经典故事 on the home screen's resource tab. */
	private static StoryCateActivity stories() throws Exception {
		MainActivity main = AppServer.home();
		((RadioButton) main.findViewById(R.id.rb1)).setChecked(true);
		shadowOf(Looper.getMainLooper()).idle();
		return Screens.tap(main, R.id.imgStory, StoryCateActivity.class);
	}
}
