/*
 * Checks navigation on the home screen and the settings screen under Robolectric, with no backend.
 * It covers MainActivity's hand-off to PiaoKeHomeActivity and tab selection by click, by
 * doPushJump and by the back_home_index_key extra. It also covers the sign-in gate on 消息, and
 * whether the settings switches and sign-out persist in SharedPreferenceTool and
 * PiaoKeApplication. Each test builds its activities directly and reads the intents they started
 * from the shadows.
 */
package com.welvivel.piaoke.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.CheckBox;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.jack.utils.JsonParser;
import com.welvivel.piaoke.PiaoKeApplication;
import com.welvivel.piaoke.R;
import com.welvivel.piaoke.entity.LoginUserEntity;
import com.welvivel.piaoke.login.LoginActivity;
import com.welvivel.piaoke.msg.tool.SharedPreferenceTool;
import com.welvivel.piaoke.userinfo.setting.SettingActivity;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

	@Test
	public void startOpensHomeWhoseTabsSwitchAndJump() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Intent started = shadowOf(main).getNextStartedActivity();
		assertEquals(PiaoKeHomeActivity.class.getName(), started.getComponent().getClassName());
		// The launcher only hands off: it has started home and is already finishing.
		assertTrue(main.isFinishing());

		PiaoKeHomeActivity home = Robolectric.buildActivity(PiaoKeHomeActivity.class, started).setup().get();
		assertTrue(home.findViewById(R.id.tab_home).isSelected());
		home.findViewById(R.id.tab_square).performClick();
		assertTrue(home.findViewById(R.id.tab_square).isSelected());
		assertFalse(home.findViewById(R.id.tab_home).isSelected());
		// The index "3" selects tab_my, just as the extra "1" below selects tab_square on a fresh
		// home screen.
		home.doPushJump("3");
		assertTrue(home.findViewById(R.id.tab_my).isSelected());

		// 消息 needs sign-in: it opens LoginActivity and the tab stays where it was
		home.findViewById(R.id.tab_msg).performClick();
		assertEquals(LoginActivity.class.getName(),
				shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		assertTrue(home.findViewById(R.id.tab_my).isSelected());

		Intent push = new Intent(home, PiaoKeHomeActivity.class).putExtra(PiaoKeHomeActivity.back_home_index_key, "1");
		PiaoKeHomeActivity pushed = Robolectric.buildActivity(PiaoKeHomeActivity.class, push).setup().get();
		assertTrue(pushed.findViewById(R.id.tab_square).isSelected());
	}

	@Test
	public void settingSwitchPersists() {
		SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
		CheckBox vibrate = (CheckBox) setting.findViewById(R.id.vibrate_notify);
		// The vibrate switch starts checked, so one click turns it off. The stored value is read
		// with a default of true, so false can only come from the click's write. A second
		// SettingActivity must then show the stored false, and no_msg_recieved is expected
		// unchecked.
		assertTrue(vibrate.isChecked());
		vibrate.performClick();
		assertFalse(SharedPreferenceTool.getInstance().getBoolean("VIBRATE_NOTIFY_KEY", true));
		SettingActivity again = Robolectric.buildActivity(SettingActivity.class).setup().get();
		assertFalse(((CheckBox) again.findViewById(R.id.vibrate_notify)).isChecked());
		assertFalse(((CheckBox) again.findViewById(R.id.no_msg_recieved)).isChecked());
	}

	@Test
	public void signOutClearsTheUser() {
		// signed out, the user is an empty one rather than null
		assertNotNull(PiaoKeApplication.getUserInfo());
		// The user is set straight on PiaoKeApplication from JSON parsed into LoginUserEntity.
		// With uid 10001, isLogin() reports true, and no backend is needed.
		assertNull(PiaoKeApplication.getUserInfo().getUid());
		PiaoKeApplication.setUserInfo(JsonParser.deserializeByJson("{\"uid\":\"10001\",\"nickname\":\"小王\"}",
				LoginUserEntity.class));
		assertTrue(PiaoKeApplication.isLogin());

		SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
		setting.findViewById(R.id.logout_bt).performClick();
		assertFalse(PiaoKeApplication.isLogin());
		assertTrue(setting.isFinishing());
		// After sign-out, settings is finishing and MainActivity is the next started activity,
		// read from the application's shadow.
		assertEquals(MainActivity.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
	}
}
