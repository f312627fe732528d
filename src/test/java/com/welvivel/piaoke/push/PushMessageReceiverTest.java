/*
 * Sends push broadcasts to the app's receiver and checks the results. A MESSAGE extra holding a
 * title and msg becomes one notification whose content intent opens the home on tab 1. A
 * notification CLICK starts that same screen. A bind RECEIVE uploads its channel id only when the
 * stored one differs.
 */
package com.welvivel.piaoke.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;
import android.os.Looper;

import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import com.welvivel.piaoke.PiaoKeApplication;
import com.welvivel.piaoke.home.PiaoKeHomeActivity;
import com.welvivel.piaoke.msg.ChatTestCase;

@RunWith(RobolectricTestRunner.class)
public class PushMessageReceiverTest extends ChatTestCase {
	/**
	 * Each broadcast action is this prefix plus a suffix such as MESSAGE, RECEIVE or
	 * notification.CLICK.
	 */
	private static final String ACTION = "com.baidu.android.pushservice.action.";

	@Test
	public void pushMessageIsNotifiedAndOpensTheSquareTab() {
		app.sendBroadcast(new Intent(ACTION + "MESSAGE").putExtra("message_string", "{\"title\":\"新房源\",\"msg\":\"张江有新房\"}"));
		shadowOf(Looper.getMainLooper()).idle();
		List<Notification> posted = notifications().getAllNotifications();
		assertEquals(1, posted.size());
		assertEquals("新房源", posted.get(0).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("张江有新房", posted.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		opensSquareTab(shadowOf(posted.get(0).contentIntent).getSavedIntent());

		app.sendBroadcast(new Intent(ACTION + "notification.CLICK"));
		shadowOf(Looper.getMainLooper()).idle();
		opensSquareTab(shadowOf(app).getNextStartedActivity());
	}

	private static void opensSquareTab(Intent intent) {
		assertEquals(PiaoKeHomeActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("1", intent.getStringExtra(PiaoKeHomeActivity.back_home_index_key));
	}

	@Test
	public void bindUploadsANewChannelIdOnly() throws Exception {
		signIn("13800000001");
		bind("ch-1");
		// The upload's success can be seen only in the receiver's log.
		waitFor(() -> logged("上传token成功"));
		// Signing in again reloads the user info, which now holds the uploaded channel id.
		signIn("13800000001");
		assertEquals("ch-1", PiaoKeApplication.getUserInfo().getDevice_token());

		// Binding the same channel again is only logged, with no upload.
		bind("ch-1");
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(logged("不上传百度token:ch-1"));
	}

	private void bind(String channel) {
		String content = "{\"response_params\":{\"channel_id\":\"" + channel + "\"}}";
		app.sendBroadcast(new Intent(ACTION + "RECEIVE").putExtra("method", "method_bind")
				.putExtra("content", content.getBytes(StandardCharsets.UTF_8)));
	}

	private static boolean logged(String msg) {
		return ShadowLog.getLogs().stream().anyMatch(l -> msg.equals(l.msg));
	}
}
