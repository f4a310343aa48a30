/*
 * Robolectric tests that drive the settings, about, feedback, update and GPS screens against the
 * shared AppServer rule. Each test checks both what the user sees (toasts, view text, started
 * activities) and what the app sent, by reading rows from the server's db tables afterwards. Every
 * test first reaches a signed-in state through Screens.settings() or AppServer.home() before
 * touching any screen.
 */
package com.valritia.productions.gardenworld.maas.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.PopupWindow;
import android.widget.ProgressBar;

import com.valritia.productions.gardenworld.maas.BaseApplication;
import com.valritia.productions.gardenworld.maas.R;
import com.valritia.productions.gardenworld.maas.ui.AppServer;
import com.valritia.productions.gardenworld.maas.ui.LoginActivity;
import com.valritia.productions.gardenworld.maas.ui.MainActivity;
import com.valritia.productions.gardenworld.maas.ui.activity.AboutActivity;
import com.valritia.productions.gardenworld.maas.ui.activity.FeedbackActivity;
import com.valritia.productions.gardenworld.maas.ui.activity.GPSSettingActivity;
import com.valritia.productions.gardenworld.maas.ui.activity.SystemSetActivity;
import com.valritia.productions.gardenworld.maas.ui.activity.SystemUpdateActivity;
import com.valritia.productions.gardenworld.maas.ui.fragment.SettingFragment;
import com.valritia.productions.gardenworld.maas.ui.fragment.TeacherFragment;
import com.valritia.productions.gardenworld.maas.utils.FileUtil;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;



/** The settings screen: sign out, clear the cache, about, feedback, the update check; the GPS settings screen. */
@RunWith(RobolectricTestRunner.class)
public class SettingsHubTest {

	/**
	 * A single AppServer instance, created once for the class, serves every test here; tests reach
	 * into app.server.db to check what the app stored on the server.
	 */
	@ClassRule
	public static AppServer app = new AppServer();

	@Test
	public void clearingTheCacheAndSigningOutThroughThePopUp() throws Exception {
		SystemSetActivity hub = Screens.settings();
		hub.findViewById(R.id.clearCache).performClick();
		assertTrue(AppServer.toast("清理缓存成功"));
		hub.findViewById(R.id.personal_exit).performClick();
		// The exit button shows a PopupWindow rather than a dialog, so the test fetches it from
		// the application shadow as the latest popup window.
		PopupWindow exit = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		// Cancel must only dismiss the popup, leaving the session in place, before the real
		// sign-out below.
		exit.getContentView().findViewById(R.id.btn_cancel).performClick();
		assertFalse(exit.isShowing());
		hub.findViewById(R.id.personal_exit).performClick();
		// The second click builds a fresh popup, so it is fetched again instead of reusing the
		// dismissed one.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btn_exit).performClick();
		assertTrue(AppServer.toast("退出登录成功"));
		assertEquals(LoginActivity.class.getName(), shadowOf(hub).getNextStartedActivity().getComponent().getClassName());
		// After signing out, the session id is expected to be empty, not null.
		assertEquals("", BaseApplication.getSessionId());
	}

	@Test
	public void aboutShowsTheAgentAndFeedbackIsStored() throws Exception {
		SystemSetActivity hub = Screens.settings();
		AboutActivity about = Screens.open(hub, R.id.aboutus);
		// The about data arrives asynchronously, so the test waits until the phone field is filled
		// before comparing all three fields.
		assertTrue(AppServer.await(() -> AppServer.text(about, R.id.tvPhone).length() > 0));
		assertEquals("0731-84561234", AppServer.text(about, R.id.tvPhone));
		assertEquals("www.gardenworld.example", AppServer.text(about, R.id.tvWeb));
		assertEquals("阳光幼儿园", AppServer.text(about, R.id.tvNurseryname));

		FeedbackActivity feedback = Screens.open(hub, R.id.feedback);
		feedback.findViewById(R.id.confirm_btn).performClick();
		// An empty form is rejected at once with a toast, so no await is needed here.
		assertEquals("请填写反馈标题与详细描述", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
		Screens.type(feedback, R.id.q_title_et, "通知");
		Screens.type(feedback, R.id.q_dtl_et, "图片加载慢");
		feedback.findViewById(R.id.confirm_btn).performClick();
		assertTrue(AppServer.toast("提交成功"));
		assertTrue(feedback.isFinishing());
		Map<String, Object> advise = app.server.db.table("Advise").get(0);
		// The stored content joins title and detail with "-->", so "通知" and "图片加载慢" become
		// "通知-->图片加载慢".
		assertEquals("通知-->图片加载慢", advise.get("content"));
		assertEquals("阳光幼儿园", advise.get("nk_name"));
	}

	@Test
	public void updateCheckOpensTheNewVersionWhichIsDownloadedAndInstalled() throws Exception {
		SystemSetActivity hub = Screens.settings();
		hub.findViewById(R.id.checkupdate).performClick();
		// With only the installed version on the server, the first check finds nothing newer.
		assertTrue(AppServer.toast("您当前使用的已是最新版本，无需升级！"));
		// The apk field is the body the test expects the download to return, which is compared
		// against the saved file at the end.
		app.server.db.table("AppVersion").add(new HashMap<>(Map.of("id", "v2", "app_id", "gzqzys", "versioncode", "2", "versionname", "1.1",
				"versionurl", "http://127.0.0.1:18086/rest/update/apk/gzqzys/2", "versioninfo", "新增班级活跃榜", "createdate", "2026-02-01",
				"forced", "0", "apk", "GardenWorld maas 1.1"))); // the operator publishes a new version
		// Clicking the same button again now opens the update screen, because a newer version
		// exists.
		SystemUpdateActivity update = Screens.open(hub, R.id.checkupdate);
		assertEquals("1.1", AppServer.text(update, R.id.tvVersion));
		assertEquals("新增班级活跃榜", AppServer.text(update, R.id.tvContent));
		update.findViewById(R.id.btnConfirm).performClick();
		// The install intent is only started once the download finishes, so the test waits for it.
		assertTrue(AppServer.await(() -> shadowOf(update).peekNextStartedActivity() != null));
		Intent install = shadowOf(update).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		ProgressBar bar = (ProgressBar) update.findViewById(R.id.pbUpdate);
		// A full progress bar shows that the whole file was received.
		assertEquals(bar.getMax(), bar.getProgress());
		assertEquals("GardenWorld maas 1.1", new String(Files.readAllBytes(FileUtil.updateFile.toPath()), "UTF-8"));
	}

	@Test
	public void theSettingAndTeacherPagesOpenAndShowTheKnownLeaveLevel() throws Exception {
		MainActivity main = AppServer.home();
		// The level is set before the fragments are created, so SettingFragment can read it when
		// its view is built.
		BaseApplication.getInstance().setUserLeavel("2"); // as the points screen keeps it once the server has told it
		SettingFragment setting = new SettingFragment();
		TeacherFragment teacher = new TeacherFragment();
		main.getSupportFragmentManager().beginTransaction().add(android.R.id.content, setting).add(android.R.id.content, teacher).commit();
		// Runs the commit synchronously, so both fragments are created and resumed and getView()
		// is not null.
		main.getSupportFragmentManager().executePendingTransactions();
		assertEquals("2", AppServer.text(setting.getView(), R.id.userleavel));
		assertTrue(teacher.isResumed());
	}

	@Test
	public void gpsSettingsStoreTheTrackerIntervalAndTheBusPoint() throws Exception {
		AppServer.home();
		GPSSettingActivity gps = Robolectric.buildActivity(GPSSettingActivity.class).setup().get();
		gps.findViewById(R.id.btnspan).performClick();
		// Empty fields are rejected locally before any request is made.
		assertEquals("信息为空，请重新填写", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
		Screens.type(gps, R.id.etimei, "860000000000001");
		Screens.type(gps, R.id.etspan, "30");
		gps.findViewById(R.id.btnspan).performClick();
		assertTrue(AppServer.toast("设置成功"));
		// The interval is stored as the string "30" in the GpsDevice row.
		assertEquals("30", app.server.db.table("GpsDevice").get(0).get("timespan"));
		Screens.type(gps, R.id.etlon, "112.98");
		Screens.type(gps, R.id.etlat, "28.19");
		gps.findViewById(R.id.btnbusgps).performClick();
		// The bus point upload is asynchronous, so the test waits until exactly one row exists.
		assertTrue(AppServer.await(() -> app.server.db.table("BusGps").size() == 1));
		Map<String, Object> bus = app.server.db.table("BusGps").get(0);
		// The three fields are joined into one string, so a single assertion checks the
		// kindergarten id, longitude and latitude together.
		assertEquals("nk1001 112.98 28.19", bus.get("ou_id") + " " + bus.get("lon") + " " + bus.get("lat"));
	}
}
