package com.valritia.productions.gardenworld.maas.lessons;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Parcel;
import android.widget.GridView;

import com.valritia.productions.gardenworld.maas.R;
import com.valritia.productions.gardenworld.maas.common.MessageDialog;
import com.valritia.productions.gardenworld.maas.ui.AppServer;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

/** Taps of this area's tests: a view that opens a screen, a list row, a dialog's item, a confirmation. */
final class Ui {

	private Ui() {
	}

	/** Taps the view and runs the screen it starts, which must be cls. */
	static <T extends Activity> T open(Activity from, int view, Class<T> cls) {
		// The tap must start exactly one screen of class cls, or the run of the started screen
		// fails.
		from.findViewById(view).performClick();
		return AppServer.started(from, cls);
	}

	/** Hands the finished screen's result back to the screen that started it for a result, parcelled as Android does. */
	static void returnTo(Activity from, Activity done) {
		Intent result = shadowOf(done).getResultIntent();
		// A null result skips the round trip, but the parcel is recycled either way.
		Parcel p = Parcel.obtain();
		if (result != null) {
			result.writeToParcel(p, 0);
			p.setDataPosition(0);
			// Writing and reading back gives the caller a fresh Intent, as a result crossing
			// processes would be, so nothing is shared with the finished screen's objects.
			result = Intent.CREATOR.createFromParcel(p);
		}
		p.recycle();
		// The result is matched to the request by the intent that started the finished screen.
		shadowOf(from).receiveResult(done.getIntent(), shadowOf(done).getResultCode(), result);
	}

	/** Adds a photo from the album through the form's "+" (gridView1): the album hands back a picture file. */
	static void addPhoto(Activity form) throws IOException {
		((GridView) form.findViewById(R.id.gridView1)).performItemClick(null, 0, 0);
		// The "+" cell opens a popup, and its photo button starts the album.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btn_photo).performClick();
		// This takes the album's intent off the queue, and receiveResult needs that same intent to
		// route the reply.
		Intent album = shadowOf(form).getNextStartedActivity();
		File png = new File(form.getCacheDir(), "photo.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			// An 8x8 ARGB PNG, so the form gets a real picture file it can decode.
			Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		ArrayList<String> files = new ArrayList<String>(Arrays.asList(png.getPath()));
		shadowOf(form).receiveResult(album, Activity.RESULT_OK, new Intent().putStringArrayListExtra("files", files));
	}

	/** Taps the item of the AlertDialog on screen that reads label. */
	static void pick(String label) {
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		for (int i = 0; i < d.getListView().getCount(); i++) {
			// String.valueOf compares non-string items by their text; a null item reads as "null".
			if (label.equals(String.valueOf(d.getListView().getItemAtPosition(i)))) {
				shadowOf(d.getListView()).performItemClick(i);
				return;
			}
		}
		// A label that is not in the dialog fails the test rather than tapping nothing.
		throw new AssertionError("no item " + label);
	}

	/** Confirms the MessageDialog on screen. */
	static void confirm() {
		// Only the dialog held in dialogDel is confirmed.
		MessageDialog.dialogDel.findViewById(R.id.btnConfirm).performClick();
	}

}
