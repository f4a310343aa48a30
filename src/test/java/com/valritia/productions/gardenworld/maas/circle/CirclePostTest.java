/*
 * A full publish round trip: a fake MediaStore provider supplies gallery pictures, the composer
 * collects pictures and a voice note from screens started for a result, and the feed receives the
 * new post and later deletes it. started() and returnResult() stand in for the system's
 * activity-result round trip: one builds the screen from the recorded for-result intent, the other
 * hands that screen's result back. They must be called in that order for each screen. gallery(),
 * tapItem(), popupButton(), started() and returnResult() are reused by the other test classes in
 * this package.
 */
package com.valritia.productions.gardenworld.maas.circle;

import static com.valritia.productions.gardenworld.maas.circle.CircleFeedTest.find;
import static com.valritia.productions.gardenworld.maas.circle.CircleFeedTest.posts;
import static com.valritia.productions.gardenworld.maas.circle.CircleFeedTest.row;
import static com.valritia.productions.gardenworld.maas.ui.AppServer.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;

import com.valritia.productions.gardenworld.maas.R;
import com.valritia.productions.gardenworld.maas.common.AudioManager;
import com.valritia.productions.gardenworld.maas.ui.AppServer;
import com.valritia.productions.gardenworld.maas.ui.activity.AddCircleInfoActivity;
import com.valritia.productions.gardenworld.maas.ui.activity.FriendCircleActivity;
import com.valritia.productions.gardenworld.maas.ui.activity.ImageSingleEditActivity;
import com.valritia.productions.gardenworld.maas.ui.activity.ImgGridViewCheckActivity;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** Publishing a post with pictures from the gallery and a voice note; it stands first in the feed and can be deleted. */
@RunWith(RobolectricTestRunner.class)
public class CirclePostTest {

	/**
	 * The same AppServer object as CircleFeedTest.app, which the imported find/posts helpers also
	 * read.
	 */
	@ClassRule
	public static AppServer app = CircleFeedTest.app;

	/** Two pictures in the device's gallery (MediaStore), as files. */
	static String[] gallery() throws Exception {
		// Each picture is a real 40x30 JPEG in a temp file, so code that opens the path finds a
		// decodable image.
		String[] paths = new String[2];
		Object[][] rows = new Object[2][];
		for (int i = 0; i < 2; i++) {
			File f = File.createTempFile("photo", ".jpg");
			try (FileOutputStream out = new FileOutputStream(f)) {
				Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
			}
			paths[i] = f.getPath();
			// One value per row, the file path, matching the single DATA column the provider's
			// cursor declares.
			rows[i] = new Object[] { paths[i] };
		}
		// rows must be set before any query, because query iterates it and would throw on null.
		// The provider is registered under MediaStore.AUTHORITY so that media store queries reach
		// Gallery.
		Gallery.rows = rows;
		Robolectric.buildContentProvider(Gallery.class).create(MediaStore.AUTHORITY);
		return paths;
	}

	/** the device's media store: its pictures */
	public static class Gallery extends ContentProvider {
		static Object[][] rows;

		@Override
		public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
			// The uri, projection, selection and order are all ignored: every query returns every
			// row in one DATA column.
			MatrixCursor c = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			for (Object[] r : rows) {
				c.addRow(r);
			}
			return c;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String where, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String where, String[] args) {
			return 0;
		}
	}

	static void tapItem(AdapterView<?> grid, int position) {
		// The position is passed as both position and id, and the view is built fresh from the
		// adapter, so the grid's OnItemClickListener runs as it would for a real tap.
		grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
	}

	static View popupButton(int id) {
		// Only the most recently shown popup is searched, so this must follow the tap that opened
		// the popup wanted.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id);
	}

	/** Runs the screen the activity started for a result and hands its result back. */
	public static <T extends Activity> T started(Activity from, Class<T> cls) {
		// This removes the intent from the queue, so each for-result start can be taken once. The
		// class check makes a wrong screen fail here rather than later.
		Intent i = shadowOf(from).getNextStartedActivityForResult().intent;
		assertEquals(cls.getName(), i.getComponent().getClassName());
		return Robolectric.buildActivity(cls, i).setup().get();
	}

	public static void returnResult(Activity from, Activity to) {
		// receiveResult finds the request code by matching the intent passed in, so `from` must
		// have been built from the very intent `to` started, as started() does.
		shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
	}

	@Test
	public void postWithPicturesAndVoiceStandsFirstAndIsDeleted() throws Exception {
		String[] photos = gallery();
		FriendCircleActivity feed = CircleFeedTest.feed();
		feed.findViewById(R.id.layNewmail).performClick();
		assertEquals(View.VISIBLE, feed.findViewById(R.id.layAddChoice).getVisibility());
		feed.findViewById(R.id.layMessage).performClick();
		// peek leaves the intent queued for started() to take, while keeping it so the composer's
		// result can be handed to the feed by hand later.
		Intent compose = shadowOf(feed).peekNextStartedActivityForResult().intent;
		AddCircleInfoActivity add = started(feed, AddCircleInfoActivity.class);
		GridView res = (GridView) add.findViewById(R.id.gvResource);

		// Publishing with no text is refused first, before any text or media is set.
		add.findViewById(R.id.btnOk).performClick();
		assertEquals("不可以发布空内容", ShadowToast.getTextOfLatestToast());
		((EditText) add.findViewById(R.id.tvcontent)).setText("今天我们学画画");

		// the gallery: both pictures picked
		tapItem(res, 0);
		// The photo button in the popup starts the picker for a result; both gallery pictures are
		// then ticked.
		popupButton(R.id.btn_photo).performClick();
		ImgGridViewCheckActivity pick = started(add, ImgGridViewCheckActivity.class);
		GridView photosGrid = (GridView) pick.findViewById(R.id.gridview);
		tapItem(photosGrid, 0);
		tapItem(photosGrid, 1);
		// sendfiles is the picker's click handler, called directly with null for the view.
		pick.sendfiles(null);
		returnResult(pick, add);
		// After the two picks the resource grid holds three items.
		assertEquals(3, res.getAdapter().getCount());

		// the first picture reviewed and kept (its box starts ticked), then reviewed and taken out again
		tapItem(res, 0);
		ImageSingleEditActivity review = started(add, ImageSingleEditActivity.class);
		review.confirm(null);
		returnResult(review, add);
		assertEquals(3, res.getAdapter().getCount());
		tapItem(res, 0);
		review = started(add, ImageSingleEditActivity.class);
		((CheckBox) review.findViewById(R.id.cBox)).setChecked(false);
		review.confirm(null);
		returnResult(review, add);
		assertEquals(2, res.getAdapter().getCount());

		// a voice note: record, stop, keep
		tapItem(res, 1);
		// The first imgSave tap starts recording and the second stops it. The file written between
		// the two gives the stop a non-empty recording at the path AudioManager uses.
		popupButton(R.id.btn_sound).performClick();
		popupButton(R.id.imgSave).performClick();
		Files.write(new File(AudioManager.audioPathString).toPath(), new byte[2048]); // what the microphone recorded
		popupButton(R.id.imgSave).performClick();
		popupButton(R.id.btnConfirm).performClick();
		// Adding the voice note brings the grid back to three items.
		assertEquals(3, res.getAdapter().getCount());

		add.findViewById(R.id.btnOk).performClick();
		// The composer's result is handed to the feed through the intent kept earlier. The feed
		// shows the post in row 1 at once, while the server upload finishes later, signalled by
		// the awaited toast.
		shadowOf(feed).receiveResult(compose, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
		assertEquals("今天我们学画画", text(row(feed, 1), R.id.tvContent));
		assertTrue(AppServer.await(() -> "发布说说成功".equals(ShadowToast.getTextOfLatestToast())));
		Map<String, Object> post = find("circle_exchange", "exchange_content", "今天我们学画画");
		// The post is stored for class "g1".
		assertEquals("g1", post.get("gc_id"));
		List<String> kinds = Arrays.asList("jpg", "mp3");
		for (Map<String, Object> r : app.server.db.table("circle_resource")) {
			if (r.get("exchange_id").equals(post.get("exchange_id"))) {
				// replaceAll keeps only what follows the last dot, so "…/x.jpg" becomes "jpg";
				// each resource of this post must be a picture or a voice file.
				assertTrue(kinds.contains(r.get("resouce_url").toString().replaceAll(".*\\.", "")));
			}
		}

		// pulled again: the post comes from the server, first, with its picture and voice, and it is mine to delete
		feed.onRefresh();
		// Six items means the header entry, the earlier posts and the new one. Item 1 must come
		// back from the server marked as the user's own post.
		assertTrue(AppServer.await(() -> posts(feed).getCount() == 6 && posts(feed).getItem(1) != null
				&& ((com.valritia.productions.gardenworld.maas.entity.FriendCircleEntity) posts(feed).getItem(1)).isMyself()));
		View mine = row(feed, 1);
		assertEquals("今天我们学画画", text(mine, R.id.tvContent));
		assertEquals(View.VISIBLE, mine.findViewById(R.id.imgSingle).getVisibility());
		assertEquals(View.VISIBLE, mine.findViewById(R.id.layAudio).getVisibility());
		// The delete icon is hidden on a post by someone else, and shown only on the user's own
		// post.
		assertEquals(View.GONE, row(feed, 2).findViewById(R.id.imgDelete).getVisibility());
		mine.findViewById(R.id.imgDelete).performClick();
		// Deleting needs the confirm button of the dialog; afterwards the server row is gone and
		// the list is back to five items.
		ShadowDialog.getLatestDialog().findViewById(R.id.btnConfirm).performClick();
		assertTrue(AppServer.await(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast())));
		assertNull(find("circle_exchange", "exchange_content", "今天我们学画画"));
		assertEquals(5, posts(feed).getCount());
	}
}
