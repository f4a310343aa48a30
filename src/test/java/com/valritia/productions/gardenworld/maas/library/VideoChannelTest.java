/*
 * Opens the live video screen from the home screen's resource tab and checks the class's areas and
 * channels in an ExpandableListView. The open classroom shows its hours, while the yard shows that
 * it is closed. Tapping a channel of the closed area only toasts, whereas a channel of the open
 * area starts PlayerActivity with the channel's HLS address as its data.
 */
package com.valritia.productions.gardenworld.maas.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.RadioButton;

import com.valritia.productions.gardenworld.maas.R;
import com.valritia.productions.gardenworld.maas.ui.AppServer;
import com.valritia.productions.gardenworld.maas.ui.MainActivity;
import com.valritia.productions.gardenworld.maas.ui.activity.VideoActivity;
import com.valritia.productions.gardenworld.maas.ui.exo.PlayerActivity;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The class's live video channels (VIDEO_CHANNEL): an open area's channel plays its stream, a closed one says so. */
@RunWith(RobolectricTestRunner.class)
public class VideoChannelTest {

	@ClassRule
	public static AppServer app = new AppServer();

	@Test
	public void openChannelPlaysItsStreamAndAClosedOneIsRefused() throws Exception {
		MainActivity main = AppServer.home();
		((RadioButton) main.findViewById(R.id.rb1)).setChecked(true);
		shadowOf(Looper.getMainLooper()).idle();
		VideoActivity video = Screens.tap(main, R.id.layVideo, VideoActivity.class);
		ExpandableListView areas = (ExpandableListView) video.findViewById(R.id.evVideo);
		// The adapter is set once the channel list has loaded.
		assertTrue(AppServer.await(() -> areas.getExpandableListAdapter() != null));
		ExpandableListAdapter a = areas.getExpandableListAdapter();
		assertEquals(2, a.getGroupCount());
		// Group views are built directly with isExpanded set to true, outside the list's own
		// layout.
		View classroom = a.getGroupView(0, true, null, areas), yard = a.getGroupView(1, true, null, areas);
		assertEquals("大一班教室:", AppServer.text(classroom, R.id.tvAreaname));
		assertEquals("00:00-24:00", AppServer.text(classroom, R.id.tvOpentime));
		assertEquals("视频关闭", AppServer.text(yard, R.id.tvOpentime));
		assertEquals("教室后方", AppServer.text(a.getChildView(0, 1, false, null, areas), R.id.tvChannelname));

		// Flat positions count groups and children together. With both groups expanded, 0 is the
		// classroom, 1 and 2 are its channels, 3 is the yard and 4 is its channel.
		areas.performItemClick(null, 4, 0); // 户外操场 › 操场
		assertEquals("未到视频开放时间", ShadowToast.getTextOfLatestToast());
		areas.performItemClick(null, 2, 0); // 大一班教室 › 教室后方
		PlayerActivity player = AppServer.started(video, PlayerActivity.class);
		assertEquals("http://127.0.0.1:18086/static/live/g1-back.m3u8", player.getIntent().getDataString());
	}
}
