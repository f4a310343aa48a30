/*
 * Publishes a video post: Robolectric's shadows provide the decoder metadata for the recording,
 * RecordVideoActivity is driven through start and stop, and the composer posts the result.
 * publishVideo is public and static so other tests can publish a video the same way. It returns
 * the composer after its publish tap but does not pass the composer's result to the feed; the
 * caller does that.
 */
package com.valritia.productions.gardenworld.maas.circle;

import static com.valritia.productions.gardenworld.maas.circle.CircleFeedTest.find;
import static com.valritia.productions.gardenworld.maas.circle.CircleFeedTest.row;
import static com.valritia.productions.gardenworld.maas.ui.AppServer.text;
import static com.valritia.productions.gardenworld.maas.circle.CirclePostTest.popupButton;
import static com.valritia.productions.gardenworld.maas.circle.CirclePostTest.returnResult;
import static com.valritia.productions.gardenworld.maas.circle.CirclePostTest.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.view.View;
import android.widget.EditText;

import com.valritia.productions.gardenworld.maas.R;
import com.valritia.productions.gardenworld.maas.config.Constants;
import com.valritia.productions.gardenworld.maas.ui.AppServer;
import com.valritia.productions.gardenworld.maas.ui.activity.AddRecordActivity;
import com.valritia.productions.gardenworld.maas.ui.activity.FriendCircleActivity;
import com.valritia.productions.gardenworld.maas.ui.activity.RecordVideoActivity;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

/** A short video post: recorded with the camera (Robolectric's camera and recorder), then published to the feed. */
@RunWith(RobolectricTestRunner.class)
public class CircleVideoTest {

	/**
	 * Shares the one server instance from CircleFeedTest.
	 */
	@ClassRule
	public static AppServer app = CircleFeedTest.app;

	@Test
	public void recordedVideoIsPublishedToTheFeed() throws Exception {
		FriendCircleActivity feed = CircleFeedTest.feed();
		// The composer's result reaches the feed only through returnResult, after which row 1
		// shows the new video post.
		returnResult(publishVideo(feed, "我们的早操"), feed);
		assertEquals(View.VISIBLE, row(feed, 1).findViewById(R.id.fraVideo).getVisibility());
		assertTrue(AppServer.await(() -> "发布说说成功".equals(ShadowToast.getTextOfLatestToast())));
		Map<String, Object> post = find("circle_exchange", "exchange_content", "我们的早操");
		// The post's resource row holds the uploaded clip (.mp4) and its cover image (.jpg).
		Map<String, Object> file = find("circle_resource", "exchange_id", post.get("exchange_id"));
		assertTrue(file.get("resouce_url").toString().endsWith(".mp4"));
		assertTrue(file.get("resouce_img").toString().endsWith(".jpg"));
		feed.onRefresh();
		// After the refresh, row 1 must come from the server with the video's download layer
		// shown.
		assertTrue(AppServer.await(() -> CircleFeedTest.posts(feed).getCount() > 1 && text(row(feed, 1), R.id.tvContent).equals("我们的早操")
				&& row(feed, 1).findViewById(R.id.laydownload).getVisibility() == View.VISIBLE));
	}

	/** 发布视频 from the feed's menu: the text, a 4 s recording (what the camera and the decoder give), 发布; returns the composer */
	public static AddRecordActivity publishVideo(FriendCircleActivity feed, String content) throws Exception {
		// The path the recorder writes to. The metadata is registered under this same string, so a
		// MediaMetadataRetriever set to it reports 320x240 and 4000 ms.
		String video = Constants.RECORDPATH + "/record.mp4";
		// what the device's decoder reads from the recording: its size, length and middle frame
		ShadowMediaMetadataRetriever.addMetadata(video, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "320");
		ShadowMediaMetadataRetriever.addMetadata(video, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "240");
		ShadowMediaMetadataRetriever.addMetadata(video, MediaMetadataRetriever.METADATA_KEY_DURATION, "4000");
		// Frame times are in microseconds: 2,000,000 µs is 2 s, the middle of the 4000 ms clip.
		ShadowMediaMetadataRetriever.addFrame(video, 2_000_000, Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888));
		feed.findViewById(R.id.layNewmail).performClick();
		feed.findViewById(R.id.layVideo).performClick();
		AddRecordActivity add = started(feed, AddRecordActivity.class);
		((EditText) add.findViewById(R.id.tvcontent)).setText(content);
		add.findViewById(R.id.btnOk).performClick();
		// Publishing without a video is refused, with the text already set.
		assertEquals("请录制或上传视频后发布", ShadowToast.getTextOfLatestToast());

		add.findViewById(R.id.ivAdd).performClick();
		popupButton(R.id.btn_video).performClick();
		RecordVideoActivity record = started(add, RecordVideoActivity.class);
		// btnOk stays hidden until a recording has been stopped.
		assertEquals(View.GONE, record.findViewById(R.id.btnOk).getVisibility());
		record.findViewById(R.id.ivStartRecord).performClick();
		record.findViewById(R.id.ivStartRecord).performClick(); // a stop within 2 s: the recording and its button go on
		// The too-early stop leaves the record button on screen.
		assertEquals(View.VISIBLE, record.findViewById(R.id.ivStartRecord).getVisibility());
		// The bytes are written after recording starts and before the stop that counts, as the
		// camera would leave them.
		Files.write(new File(video).toPath(), new byte[4096]); // what the camera recorded
		// 2100 ms is 100 ms past the 2 s threshold, so the next tap is a real stop.
		AppServer.settle(2100); // the screen ignores a stop within 2 s of the start
		record.findViewById(R.id.ivStartRecord).performClick();
		// After a real stop, tvTime reads 确定 and btnOk returns the clip to the composer.
		assertEquals("确定", text(record.getWindow().getDecorView(), R.id.tvTime));
		record.findViewById(R.id.btnOk).performClick();
		returnResult(record, add);
		assertEquals(View.VISIBLE, add.findViewById(R.id.fraVideo).getVisibility());
		// Publishing now passes the check that refused it before, because the composer holds a
		// video.
		add.findViewById(R.id.btnOk).performClick();
		return add;
	}
}
