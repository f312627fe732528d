/*
 * Checks how Debugs gates output by its enable flag, its tag and the log level, using ShadowLog,
 * then checks an ExceptionHandler subclass that writes crash reports into a temporary folder. The
 * tests change the process-wide default uncaught handler and the static settings of Debugs, so the
 * @After method puts back the handler captured at construction and resets Debugs.
 */
package cn.edu.gartadex.cm.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.util.Log;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** Debugs logging and the ExceptionHandler crash reports. */
@RunWith(RobolectricTestRunner.class)
public class DiagnosticsTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private final Context ctx = RuntimeEnvironment.getApplication();
	/**
	 * Captured when the test instance is created, before any test body installs its own handler.
	 */
	private final Thread.UncaughtExceptionHandler oldDefault = Thread.getDefaultUncaughtExceptionHandler();

	@After
	public void restore() {
		Thread.setDefaultUncaughtExceptionHandler(oldDefault);
		Debugs.enable(true);
		// Puts the tag back to tinyUtils, the tag the first logging test expects at its start.
		Debugs.setLogTag("tinyUtils");
	}

	/** The kind of subclass an app writes: reports go to a local folder; IllegalArgumentException is skipped. */
	static class CrashHandler extends ExceptionHandler {
		CrashHandler(Context ctx, File dir) {
			// Only the files written under dir are checked in these tests; the report URL plays no
			// part in the assertions.
			super(ctx, dir.getPath(), "http://127.0.0.1/report");
			setDebug(false);
		}

		@Override
		protected boolean needHandle(Throwable ex) {
			return !(ex instanceof IllegalArgumentException);
		}
	}

	@Test
	public void debugsLogsOnlyWhenEnabledAndTheTagIsLoggable() {
		ShadowLog.setLoggable("tinyUtils", Log.INFO);
		// INFO is the lowest loggable level for this tag here, so this DEBUG call records nothing.
		Debugs.d("hidden"); // the tag is not loggable at DEBUG
		assertTrue(ShadowLog.getLogsForTag("tinyUtils").isEmpty());

		Debugs.setLogTag("myTag");
		ShadowLog.setLoggable("myTag", Log.DEBUG);
		Exception tr = new Exception("t");
		Debugs.v("v1");
		Debugs.d("d1");
		Debugs.w("w1");
		Debugs.w("w2", tr);
		Debugs.e("e1");
		Debugs.e("e2", tr);
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("myTag");
		// All six calls are recorded in call order, including the VERBOSE one.
		assertEquals(6, logs.size());
		int[] types = {Log.VERBOSE, Log.DEBUG, Log.WARN, Log.WARN, Log.ERROR, Log.ERROR};
		for (int i = 0; i < types.length; i++) {
			assertEquals(types[i], logs.get(i).type);
		}
		// The one-argument forms prefix thread and caller; the ones with a throwable do not.
		assertTrue(logs.get(1).msg.startsWith("[ " + Thread.currentThread().getName() + ": "));
		// The one-argument d wraps d1 as "[ thread: ... caller() ] _____ d1".
		assertTrue(logs.get(1).msg.endsWith("() ] _____ d1"));
		assertEquals("w2", logs.get(3).msg);
		assertSame(tr, logs.get(5).throwable);

		// With logging disabled even ERROR is suppressed, so the count stays at six.
		Debugs.enable(false);
		assertFalse(Debugs.logEnabled());
		Debugs.e("off");
		assertEquals(6, ShadowLog.getLogsForTag("myTag").size());
	}

	@Test
	public void crashHandlerWritesTheTraceOnlyOnceRegistered() throws Exception {
		// The parent logs folder does not exist either, so writing the report must create both
		// levels.
		File dir = new File(tmp.getRoot(), "logs/crash"); // its parent folder isn't there yet either
		CrashHandler handler = new CrashHandler(ctx, dir);

		// Before registration caughtException writes nothing, and no folder appears.
		ExceptionHandler.caughtException(new IllegalStateException("early"));
		assertFalse(dir.exists());

		ExceptionHandler.registerHandler(handler);
		assertSame(handler, Thread.getDefaultUncaughtExceptionHandler());
		// A second handler is ignored while one is installed.
		ExceptionHandler.registerHandler(new CrashHandler(ctx, tmp.newFolder("other")));
		assertSame(handler, Thread.getDefaultUncaughtExceptionHandler());

		ExceptionHandler.caughtException(new IllegalStateException("boom"));
		File[] reports = dir.listFiles();
		assertEquals(1, reports.length);
		// Report names are digits, an underscore, the simple class name, an underscore and more
		// digits.
		assertTrue(reports[0].getName().matches("\\d+_IllegalStateException_\\d+"));
		String report = new String(Files.readAllBytes(reports[0].toPath()), StandardCharsets.UTF_8);
		// The first line must match character for character, with the class in its "class ..."
		// toString form.
		assertTrue(report.startsWith(
				"got an excpetion: [class=class java.lang.IllegalStateException,message=boom]\n"));
		assertTrue(report.contains("java.lang.IllegalStateException: boom"));
		assertTrue(report.contains("at " + DiagnosticsTest.class.getName() + ".crashHandlerWritesTheTraceOnlyOnceRegistered("));

		// needHandle filters: no report for a skipped class.
		ExceptionHandler.caughtException(new IllegalArgumentException("skipped"));
		assertEquals(1, dir.listFiles().length);
	}

	@Test
	public void uncaughtExceptionsArePassedOnToThePreviousHandler() {
		List<Throwable> passedOn = new ArrayList<>();
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> passedOn.add(e));
		File dir = new File(tmp.getRoot(), "crash");
		CrashHandler handler = new CrashHandler(ctx, dir);

		RuntimeException handled = new RuntimeException("handled");
		IllegalArgumentException skipped = new IllegalArgumentException("skipped");
		// Called directly, the handler writes one report for the RuntimeException, skips the
		// IllegalArgumentException through needHandle, and passes both, in order, to the default
		// handler set before it was built.
		handler.uncaughtException(Thread.currentThread(), handled);
		handler.uncaughtException(Thread.currentThread(), skipped);

		assertEquals(1, dir.listFiles().length);
		assertEquals(2, passedOn.size());
		assertSame(handled, passedOn.get(0));
		assertSame(skipped, passedOn.get(1));
	}
}
