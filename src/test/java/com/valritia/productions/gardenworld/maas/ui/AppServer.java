package com.valritia.productions.gardenworld.maas.ui;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.rules.ExternalResource;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import pssserver.PssServer;

/** Runs stubs/pss-server for a test class, and waits for the app's network replies on the main looper. */
public class AppServer extends ExternalResource {

	public PssServer server;

	@Override
	protected void before() throws Throwable {
		server = PssServer.start(PssServer.PORT);
	}

	@Override
	protected void after() {
		server.stop();
	}

	/** Idles the main looper (clock included) until the condition holds, at most 15 s. */
	public static boolean await(BooleanSupplier done) {
		long end = System.nanoTime() + 15_000_000_000L;
		while (!done.getAsBoolean()) {
			if (System.nanoTime() > end) {
				return false;
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return false;
			}
		}
		return true;
	}
}
