package com.welvivel.piaoke;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;

import backend.Backend;

/** Runs the backend stand-in on a free port and points the app's requests at it. */
public abstract class BackendTestCase {
	protected static Backend backend;

	@BeforeClass
	public static void startBackend() throws Exception {
		System.setProperty("backend.httpPort", "0");
		System.setProperty("backend.chatPort", "0");
		backend = Backend.start();
		System.setProperty("piaoke.server", "http://127.0.0.1:" + backend.httpPort());
	}

	@AfterClass
	public static void stopBackend() {
		backend.stop();
		System.clearProperty("piaoke.server");
		System.clearProperty("backend.httpPort");
		System.clearProperty("backend.chatPort");
	}

	/** Each test is a new boot, whose clock starts again: clicks of an earlier test don't count. */
	@Before
	public void newClickWindow() throws Exception {
		java.lang.reflect.Field last = com.jack.utils.BtnClickUtils.class.getDeclaredField("lastClickTime");
		last.setAccessible(true);
		last.setLong(null, Long.MIN_VALUE / 2);
	}

	/** Runs main-looper posts until the condition holds (at most 5 s). */
	protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 5000;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue("timed out", condition.getAsBoolean());
	}
}
