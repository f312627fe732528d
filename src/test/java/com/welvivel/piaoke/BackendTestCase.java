package com.welvivel.piaoke;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;

import backend.Backend;

import com.jack.lib.AppException;
import com.jack.lib.net.RequestInformation;
import com.jack.lib.net.callback.JsonCallback;
import com.welvivel.piaoke.login.LoginActivity;
import com.welvivel.piaoke.pull.widget.PullToRefreshView;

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

	/** Signs in through the login screen (session cookie and stored user); the seeded password is 123456. */
	protected static void signIn(String phone) throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.phone_et)).setText(phone);
		((EditText) login.findViewById(R.id.password_et)).setText("123456");
		login.findViewById(R.id.login_bt).performClick();
		waitFor(login::isFinishing);
	}

	/** The list's load-more row: its first footer. */
	private static ViewGroup footer(PullToRefreshView list) {
		return (ViewGroup) list.getAdapter().getView(list.getCount() - list.getFooterViewsCount(), null, list);
	}

	protected static boolean footerShown(PullToRefreshView list) {
		return footer(list).getChildAt(0).getVisibility() == View.VISIBLE;
	}

	/** Taps the shown load-more footer, as at the end of the list. */
	protected static void tapFooter(PullToRefreshView list) {
		assertTrue(footerShown(list));
		footer(list).performClick();
	}

	/** Taps the footer while the server can't be reached, as with the network down, until msgInfoTv shows the failure. */
	protected static void tapFooterOffline(PullToRefreshView list, View msgInfo) throws Exception {
		String server = System.getProperty("piaoke.server");
		System.setProperty("piaoke.server", "http://127.0.0.1:1");
		try {
			tapFooter(list);
			waitFor(() -> msgInfo.getVisibility() == View.VISIBLE);
		} finally {
			System.setProperty("piaoke.server", server);
		}
	}

	/** Sends the request through the app's client and waits for its parsed answer. */
	protected static <T> T answer(RequestInformation request, Class<T> type) throws Exception {
		AtomicReference<T> result = new AtomicReference<>();
		request.setCallback(new JsonCallback<T>() {
			@Override
			public void onCallback(T callback) {
				result.set(callback);
			}

			@Override
			public void onFailure(AppException e) {
				throw new AssertionError(e);
			}
		}.setReturnType(type));
		request.execute();
		waitFor(() -> result.get() != null);
		return result.get();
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
