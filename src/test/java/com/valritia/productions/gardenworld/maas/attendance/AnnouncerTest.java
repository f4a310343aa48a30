/*
 * Robolectric test that opens the announcer screen from the home activity while a fake attendance
 * machine is running. It checks that the screen connects once and toasts success, and that of two
 * swipes only the one from the shown class is displayed and spoken. Then it empties the machine
 * table, opens the screen again, and expects a toast saying no machine was found.
 */
package com.valritia.productions.gardenworld.maas.attendance;

import static com.valritia.productions.gardenworld.maas.ui.AppServer.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.speech.tts.TextToSpeech;

import com.valritia.productions.gardenworld.maas.R;
import com.valritia.productions.gardenworld.maas.ui.AppServer;
import com.valritia.productions.gardenworld.maas.ui.MainActivity;
import com.valritia.productions.gardenworld.maas.ui.activity.LangueTestActivity;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import attmachine.AttendanceMachine;

/** The attendance announcer (LangueTestActivity, the 校园 page's imgFoa) and stubs/attendance-machine. */
@RunWith(RobolectricTestRunner.class)
public class AnnouncerTest {

	@ClassRule
	public static AppServer app = new AppServer();

	@Test
	public void theClassesSwipesAreSpokenByNameAndWithoutAMachineItSaysSo() throws Exception {
		MainActivity main = AppServer.home(); // 大一班
		AttendanceMachine machine = new AttendanceMachine(18087); // the address seeded in AttendanceMachineSet
		try {
			LangueTestActivity announcer = AppServer.campus(main, R.id.imgFoa, LangueTestActivity.class);
			// Exactly one connection is expected.
			assertTrue(AppServer.await(() -> machine.connected() == 1));
			assertTrue(AppServer.await(() -> "连接\t127.0.0.1\t成功".equals(ShadowToast.getTextOfLatestToast())));
			// This swipe belongs to another class. The later assertion that only one name was
			// spoken shows it was filtered out.
			machine.swipe("g2", "孙悦"); // 中二班: not this class
			machine.swipe("g1", "王小明");
			assertTrue(AppServer.await(() -> "王小明".equals(text(announcer, R.id.tvName))));
			TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
			assertTrue(AppServer.await(() -> !shadowOf(tts).getSpokenTextList().isEmpty()));
			List<String> spoken = shadowOf(tts).getSpokenTextList();
			assertEquals("[王小明]", spoken.toString());
			// The finally block stops the machine even when an assertion fails, so it does not
			// outlive this part of the test.
			announcer.onBackBtn(null);
		} finally {
			machine.stop();
		}

		// With the machine table empty, the second opening has no machine to connect to.
		app.server.db.table("AttendanceMachineSet").clear();
		AppServer.campus(main, R.id.imgFoa, LangueTestActivity.class);
		assertTrue(AppServer.await(() -> "未找到大屏考勤机！".equals(ShadowToast.getTextOfLatestToast())));
	}
}
