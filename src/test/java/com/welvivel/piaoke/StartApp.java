package com.welvivel.piaoke;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import com.welvivel.piaoke.home.MainActivity;
import com.welvivel.piaoke.home.PiaoKeHomeActivity;
import com.welvivel.piaoke.login.LoginActivity;
import com.welvivel.piaoke.msg.ChatMsgActivity;
import com.welvivel.piaoke.msg.ChatPeer;
import com.welvivel.piaoke.msg.socket.service.ChatService;
import com.welvivel.piaoke.msg.tool.Utils;
import com.welvivel.piaoke.pull.widget.PullToRefreshView;
import com.welvivel.piaoke.square.map.ZhaoFangActivity;
import com.welvivel.piaoke.square.xiaoqu.XiaoQuDetailActivity;
import com.welvivel.piaoke.userinfo.addcompany.AddCompanyActivity;

/**
 * The start command (README): runs the app in its host, Robolectric, against the backend stand-in,
 * signs in as a seeded user, receives a chat message from another and replies, and saves a screenshot of each screen it passes under target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = CityGeocoder.class)
public class StartApp extends BackendTestCase {
	/**
	 * Screenshots written so far in this run. At zero the next call clears the folder, and it
	 * gives each PNG its prefix: home is 01 and estate is 10.
	 */
	private int shot;

	/** The device is at 人民广场, Shanghai. */
	@Before
	public void locate() {
		// simulateLocation hands this fix to the shadowed LocationManager. Latitude 31.2304 is
		// below 35, so CityGeocoder resolves it to 上海市.
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(31.2304);
		here.setLongitude(121.4737);
		here.setAccuracy(30);
		shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
				.simulateLocation(here);
	}

	@Test
	public void start() throws Exception {
		// MainActivity hands off to the home screen by an intent, and that recorded intent is used
		// to build PiaoKeHomeActivity, so home gets whatever MainActivity put in it.
		Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Intent next = shadowOf(main).getNextStartedActivity();
		PiaoKeHomeActivity home = Robolectric.buildActivity(PiaoKeHomeActivity.class, next).setup().get();
		screenshot(home, "home");

		// 消息 needs a signed-in user, so the click starts LoginActivity, and its intent builds the
		// login screen. The system properties phone and password can replace the seeded
		// 13800000001 and 123456.
		home.findViewById(R.id.tab_msg).performClick();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, shadowOf(home).getNextStartedActivity())
				.setup().get();
		((EditText) login.findViewById(R.id.phone_et)).setText(System.getProperty("phone", "13800000001"));
		((EditText) login.findViewById(R.id.password_et)).setText(System.getProperty("password", "123456"));
		screenshot(login, "login");
		login.findViewById(R.id.login_bt).performClick();
		// Sign-in goes through the backend asynchronously. The login screen finishing marks
		// success, and only then does PiaoKeApplication hold the user printed below.
		waitFor(login::isFinishing);
		System.out.println("signed in as " + PiaoKeApplication.getUserInfo().getNickname());

		// the chat: the sign-in started ChatService, which connects to the chat socket
		Robolectric.buildService(ChatService.class, shadowOf(login).getNextStartedService()).create().startCommand(0, 1);
		// The backend can only relay the peer's message once the app's socket has logged in, so
		// this waits for that before the peer is opened.
		waitFor(() -> Utils.isSocketLogin);
		// The peer logs in as 10002 and sends a private text with msg_type 0 to 10001, the uid of
		// the default seeded phone. Closing the try block closes its socket.
		try (ChatPeer peer = new ChatPeer(backend.chatPort(), "10002")) {
			peer.send("{\"type\":\"priv\",\"uid\":10002,\"recv\":10001,\"msg_type\":0,\"data\":\"你好, 房子还在吗?\"}");
			// Clicked again, now signed in, 消息 shows the conversation list, and idling lets the
			// tab switch take effect.
			home.findViewById(R.id.tab_msg).performClick();
			shadowOf(android.os.Looper.getMainLooper()).idle();
			PullToRefreshView list = (PullToRefreshView) home.findViewById(R.id.mConversationMsgLst);
			waitFor(() -> list.getAdapter().getCount() > 2);
			screenshot(home, "messages");

			// Opens the row at position 1. The click starts ChatMsgActivity, and that intent is
			// used to build the chat screen.
			list.performItemClick(list.getChildAt(1), 1, 0);
			ChatMsgActivity chat = Robolectric.buildActivity(ChatMsgActivity.class,
					shadowOf(home).getNextStartedActivity()).setup().get();
			((EditText) chat.findViewById(R.id.chat_input)).setText("在的, 欢迎来看");
			chat.findViewById(R.id.chat_send).performClick();
			// Reads priv lines until one carries uid 10001, which is the app's own reply, and
			// skips priv lines from anyone else. next() fails after 5 s if no such line comes.
			String reply;
			do {
				reply = peer.next("priv");
			} while (!reply.contains("\"uid\":10001"));
			System.out.println("reply reached the peer: " + reply);
			Thread.sleep(300); // the echo that marks it sent
			screenshot(chat, "chat");
		}

		// the user area: the 我的 tab and its company screen
		home.findViewById(R.id.tab_my).performClick();
		screenshot(home, "my");
		// The company row starts AddCompanyActivity, whose list loads from the backend. More than
		// two rows is taken as the sign that it has loaded.
		home.findViewById(R.id.mycompanyLayout).performClick();
		Activity company = Robolectric.buildActivity(AddCompanyActivity.class, shadowOf(home).getNextStartedActivity())
				.setup().get();
		waitFor(() -> ((ListView) company.findViewById(R.id.pull_to_refresh_listview)).getCount() > 2);
		screenshot(company, "my_company");

		home.findViewById(R.id.tab_square).performClick();
		screenshot(home, "square_tab");

		// the map search from the 首页 tab's 找房 tile: the estates near here, and one of them opened
		home.findViewById(R.id.tab_home).performClick();
		// Idling lets the 首页 content be built before its first child is searched for the 找房 tile.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		screenshot(home, "home_tab");
		((android.view.ViewGroup) home.findViewById(R.id.home_content)).getChildAt(0).findViewById(R.id.zhaofang_ly).performClick();
		ActivityController<ZhaoFangActivity> map = Robolectric.buildActivity(ZhaoFangActivity.class,
				shadowOf(home).getNextStartedActivity()).setup();
		// right_menu opens the map screen's estate list. Its item click, made with a null view at
		// position 1, starts the estate detail screen.
		map.get().findViewById(R.id.right_menu).performClick();
		PullToRefreshView estates = (PullToRefreshView) map.get().findViewById(R.id.pull_to_refresh_listview);
		waitFor(() -> estates.getAdapter().getCount() > 2);
		screenshot(map.get(), "map_search_list");
		estates.performItemClick(null, 1, 0);
		Activity estate = Robolectric.buildActivity(XiaoQuDetailActivity.class,
				shadowOf(map.get()).getNextStartedActivity()).setup().get();
		screenshot(estate, "estate");
	}

	/**
	 * The decor view must already have a nonzero size, because Bitmap.createBitmap rejects a zero
	 * width or height. The NATIVE graphics mode makes draw produce real pixels.
	 */
	private void screenshot(Activity activity, String name) throws Exception {
		shadowOf(android.os.Looper.getMainLooper()).idle();
		View root = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File dir = new File("target/screens");
		// Only the first call of a run empties the folder, so screens from an earlier run don't
		// mix with these. listFiles returns null while the folder doesn't exist yet.
		if (shot == 0 && dir.listFiles() != null) {
			for (File old : dir.listFiles()) {
				old.delete();
			}
		}
		dir.mkdirs();
		// The zero-padded number keeps name order equal to passing order; for example the fourth
		// call writes 04_chat.png.
		File file = new File(dir, String.format("%02d_%s.png", ++shot, name));
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screen: " + file);
	}
}
