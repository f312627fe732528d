/*
 * Opens the rental-request detail screen for listings from the backend's seed and checks comment
 * paging, the video prompt by network type, opening a chat, sharing and dialing. Each listing is
 * read from seed.json and passed as a serializable extra, with uid 10001 set as the viewer before
 * the activity is built.
 */
package com.welvivel.piaoke.qiuzu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.TextView;

import java.io.Reader;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.jack.utils.JsonParser;
import com.welvivel.piaoke.BackendTestCase;
import com.welvivel.piaoke.PiaoKeApplication;
import com.welvivel.piaoke.R;
import com.welvivel.piaoke.entity.LoginUserEntity;
import com.welvivel.piaoke.msg.tool.SharedPreferenceTool;
import com.welvivel.piaoke.pull.widget.PullToRefreshView;
import com.welvivel.piaoke.qiuzu.entity.QiuZuEntity;
import com.welvivel.piaoke.video.WebViewActivity;
import com.welvivel.piaoke.wxapi.ShareHelper;

/** 求租记录 of listing 7 (user 10002, 7 comments, 5 a page), seen by user 10001. */
@RunWith(RobolectricTestRunner.class)
public class QiuZuDetailTest extends BackendTestCase {
	private QiuZuDetailActivity activity;
	private PullToRefreshView list;

	/** A listing of the backend's seed. */
	public static QiuZuEntity listing(String id) throws Exception {
		// Reads the seed from the working directory and parses the first listing whose id matches;
		// if none matches, it throws IllegalArgumentException.
		try (Reader r = Files.newBufferedReader(Paths.get("stubs/server/seed.json"))) {
			for (JsonElement e : com.google.gson.JsonParser.parseReader(r).getAsJsonObject().getAsJsonArray("listings"))
				if (e.getAsJsonObject().get("id").getAsString().equals(id))
					return new Gson().fromJson(e, QiuZuEntity.class);
		}
		throw new IllegalArgumentException(id);
	}

	private void open(String id) throws Exception {
		open(listing(id));
	}

	private void open(QiuZuEntity listing) throws Exception {
		// The viewer uid is set before the build so the screen can tell 10001 from the listing's
		// owner.
		PiaoKeApplication.setUserInfo(JsonParser.deserializeByJson("{\"uid\":\"10001\"}", LoginUserEntity.class));
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), QiuZuDetailActivity.class)
				.putExtra("QIUZHU_ENTITY", listing);
		activity = Robolectric.buildActivity(QiuZuDetailActivity.class, intent).setup().get();
		list = (PullToRefreshView) activity.findViewById(R.id.pull_to_refresh_listview);
	}

	private int comments() {
		// Subtracts header and footer views from the adapter count, leaving only comment rows.
		return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	private Intent nextStarted() {
		return shadowOf(activity).getNextStartedActivity();
	}

	private void network(NetworkInfo info) {
		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(info);
	}

	@Test
	public void listsAndPagesComments() throws Exception {
		open("7");
		// The first page holds 5 of the 7 comments.
		waitFor(() -> comments() == 5);
		assertEquals("房子还在吗？想周末去看看",
				((QiuZuReplyItemEntity) list.getItemAtPosition(list.getHeaderViewsCount())).getContent());
		tapFooter(list);
		waitFor(() -> comments() == 7);
		tapFooterOffline(list, activity.findViewById(R.id.msgInfoTv)); // the loaded comments stay
		assertEquals(7, comments());
		tapFooter(list); // page 3 is empty: the footer hides
		waitFor(() -> !footerShown(list));
		assertEquals(7, comments());

		// Round-trips the entity through a JsonObject to drop url, which gives a request without a
		// video.
		JsonObject noVideo = new Gson().toJsonTree(listing("7")).getAsJsonObject();
		noVideo.remove("url"); // a request without a video lists its comments too
		open(new Gson().fromJson(noVideo, QiuZuEntity.class));
		waitFor(() -> comments() == 5);
	}

	@Test
	public void videoAsksFirstOffWifi() throws Exception {
		open("7");
		activity.findViewById(R.id.xiaoqu_photo).performClick(); // mobile data
		Dialog ask = ShadowDialog.getLatestDialog();
		assertEquals("当前不是wifi状态下，是否继续观看视频", ((TextView) ask.findViewById(R.id.msgTv)).getText().toString());
		ask.findViewById(R.id.button_yes).performClick();
		Intent web = nextStarted();
		assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
		assertEquals("7", ((QiuZuEntity) web.getSerializableExtra("QIUZHU_ENTITY")).getId());

		// On wifi the video opens with no question asked.
		network(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
				true, NetworkInfo.State.CONNECTED));
		activity.findViewById(R.id.xiaoqu_photo).performClick();
		assertFalse(ask.isShowing());
		assertEquals(WebViewActivity.class.getName(), nextStarted().getComponent().getClassName());

		// With no network, only a toast is shown and nothing starts.
		network(null);
		activity.findViewById(R.id.xiaoqu_photo).performClick();
		assertEquals("目前没有网络链接", ShadowToast.getTextOfLatestToast());
		assertNull(nextStarted());
	}

	@Test
	public void chatOpensButNotWithOneself() throws Exception {
		open("7");
		activity.findViewById(R.id.msg_layout).performClick();
		Intent chat = nextStarted();
		assertEquals("com.welvivel.piaoke.msg.ChatMsgActivity", chat.getComponent().getClassName());
		assertEquals("10001_10002", chat.getStringExtra("INTENT_MSG_ID_KEY"));
		// Opening the chat stores listing text under qixi plus the mid, and that text includes the
		// estate name.
		assertTrue(SharedPreferenceTool.getInstance().getString("qixi10001_10002", "").contains("中远两湾城"));

		open("1"); // 10001's own
		activity.findViewById(R.id.msg_layout).performClick();
		assertEquals("不能跟自己聊天", ShadowToast.getTextOfLatestToast());
		assertNull(nextStarted());
	}

	@Test
	public void shareSendsThroughTheChooserAndPhoneDials() throws Exception {
		open("7");
		activity.findViewById(R.id.share_layout).performClick();
		// The share dialog is a ShareHelper, whose buttons close it and start the send.
		ShareHelper share = (ShareHelper) ShadowDialog.getLatestDialog();
		assertTrue(share.isShowing());
		share.findViewById(R.id.share_wxcircle).performClick();
		assertFalse(share.isShowing());
		Intent chooser = nextStarted();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("飘客", send.getStringExtra(Intent.EXTRA_SUBJECT));
		String text = send.getStringExtra(Intent.EXTRA_TEXT);
		// The shared text holds the listing summary and ends with a link carrying the URL-encoded
		// video address, the poster's phone and the encoded title.
		assertTrue(text, text.contains("中远两湾城|二室一厅        月租:4800元      2015-06-05可入住"));
		assertTrue(text, text.endsWith("http://www.vendor-a.example/android_wx.php?youku_id="
				+ "http%3A%2F%2Fv.video.example%2Fv_show%2Fid_XMTAwMDA7.html&mobile=13800000002&title="
				+ URLEncoder.encode("中远两湾城|二室一厅", "utf-8")));

		activity.findViewById(R.id.phone_layout).performClick();
		// The phone button opens the dialer on the poster's number instead of calling directly.
		Intent dial = nextStarted();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:13800000002", dial.getDataString());
	}
}
