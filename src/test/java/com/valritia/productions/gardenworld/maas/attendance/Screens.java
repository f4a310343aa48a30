package com.valritia.productions.gardenworld.maas.attendance;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maas.Datepicker.WheelView;
import com.valritia.productions.gardenworld.maas.ui.AppServer;

import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

/** Steps the attendance tests share: a home tile's screen, a list row, a date from DateWindow. */
final class Screens {

	private Screens() {
	}

	/** the home tile's screen, teacher1 signed in */
	static <T extends Activity> T fromHome(int tile) throws Exception {
		Activity main = AppServer.home();
		main.findViewById(tile).performClick();
		return AppServer.started(main);
	}

	/** the texts of the row's views, joined by spaces */
	static String texts(View row, int... ids) {
		StringBuilder sb = new StringBuilder();
		for (int id : ids) {
			// The separator goes only between texts.
			sb.append(sb.length() == 0 ? "" : " ").append(((TextView) row.findViewById(id)).getText());
		}
		return sb.toString();
	}

	/** the shown row of the list that holds the text, once the list shows it */
	static View row(ListView list, String text) {
		// populateItems runs inside the wait, so rows from a late response get laid out. If the
		// wait times out, the lookup below returns null.
		AppServer.await(() -> {
			shadowOf(list).populateItems();
			return shadowOf(list).findItemContainingText(text) != null;
		});
		return shadowOf(list).findItemContainingText(text);
	}

	/** picks year, month (1-12), day in the DateWindow on screen and confirms */
	static void pick(int year, int month, int day) {
		ViewGroup root = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		// Wheels are year, month and day. The year wheel starts 10 years before the current year,
		// so 2026 picked in 2025 is index 11. The second button of the second child confirms.
		ViewGroup wheels = (ViewGroup) root.getChildAt(0);
		((WheelView) wheels.getChildAt(0)).setCurrentItem(year - Calendar.getInstance().get(Calendar.YEAR) + 10);
		((WheelView) wheels.getChildAt(1)).setCurrentItem(month - 1);
		((WheelView) wheels.getChildAt(2)).setCurrentItem(day - 1);
		((ViewGroup) root.getChildAt(1)).getChildAt(1).performClick();
	}
}
