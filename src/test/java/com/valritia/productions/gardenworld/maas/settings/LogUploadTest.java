/*
 * Crashes a separate thread so the app writes one log file under external storage, then launches
 * the splash screen twice. On the first launch no Wi-Fi network is active, and the file must
 * remain. On the second, the shadow connectivity manager reports a connected Wi-Fi network, and
 * the file must vanish and reach the fake server's file store. The start helper builds the launch
 * activity and waits until it starts its next screen.
 */
package com.valritia.productions.gardenworld.maas.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import com.valritia.productions.gardenworld.maas.ui.AppServer;
import com.valritia.productions.gardenworld.maas.ui.SplashActivity;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/** A crash is logged to the device, and the next start uploads the log over Wi-Fi (only). */
@RunWith(RobolectricTestRunner.class)
public class LogUploadTest {

	@ClassRule
	public static AppServer app = new AppServer();

	@Test
	public void crashLogIsUploadedAtTheNextStartOnWifiOnly() throws Exception {
		// The exception is left uncaught on its own thread, so it reaches the default handler
		// without failing the test thread; join waits until that thread, handler included, has
		// ended.
		Thread crash = new Thread(() -> {
			throw new IllegalStateException("页面崩溃");
		});
		crash.start();
		crash.join();
		File logs = new File(Environment.getExternalStorageDirectory(), "Dubugerror/maas");
		// Exactly one file is expected; list() returns null if the directory was never made, so
		// that case throws here.
		assertEquals(1, logs.list().length);

		start(); // on the mobile network: kept
		// A fixed pause rather than a wait, since the expected outcome is that nothing changes;
		// without it, an upload still under way could go unseen.
		AppServer.settle(500);
		assertEquals(1, logs.list().length);

		Context context = RuntimeEnvironment.getApplication();
		// From here on, the active network reports type Wi-Fi and connected, the condition under
		// which the next start uploads.
		shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		start();
		assertTrue(AppServer.await(() -> logs.list().length == 0));
		// Takes the first stored file, so this relies on the log being the only file this class's
		// server has received.
		Map.Entry<String, byte[]> uploaded = app.server.files.entrySet().iterator().next();
		assertTrue(uploaded.getKey().startsWith("log/maas/"));
		assertTrue(new String(uploaded.getValue(), StandardCharsets.UTF_8).contains("页面崩溃"));
	}

	/** Launches the app and lets the splash screen run to its next screen. */
	private static void start() {
		Context context = RuntimeEnvironment.getApplication();
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		// setup() takes the activity through create, start and resume before the wait begins.
		Activity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
		assertTrue(AppServer.await(() -> shadowOf(splash).peekNextStartedActivity() != null));
		// Clears the recorded intent so that a later start has to record a fresh one before its
		// wait can succeed.
		shadowOf(splash).clearNextStartedActivities();
	}
}
