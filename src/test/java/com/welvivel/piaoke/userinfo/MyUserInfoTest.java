/*
 * Checks the 我的 tab of PiaoKeHomeActivity without a backend: the user is set directly on
 * PiaoKeApplication, the home activity is built, and the tab is tapped with the main looper idled
 * so its fragment shows. Texts are read through the fragment in home_content, and each row tap is
 * checked by the next intent Robolectric records as started. One test covers a signed-in user's
 * header and rows, the other the blank signed-out tab whose face opens sign-in.
 */
package com.welvivel.piaoke.userinfo;

import static com.welvivel.piaoke.userinfo.UserTestSupport.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.jack.utils.JsonParser;
import com.welvivel.piaoke.PiaoKeApplication;
import com.welvivel.piaoke.R;
import com.welvivel.piaoke.entity.LoginUserEntity;
import com.welvivel.piaoke.home.PiaoKeHomeActivity;
import com.welvivel.piaoke.login.LoginActivity;
import com.welvivel.piaoke.register.RegisterActivity;
import com.welvivel.piaoke.userinfo.addcompany.AddCompanyActivity;
import com.welvivel.piaoke.userinfo.setting.SettingActivity;

@RunWith(RobolectricTestRunner.class)
public class MyUserInfoTest {

	private PiaoKeHomeActivity myTab() {
		PiaoKeHomeActivity home = Robolectric.buildActivity(PiaoKeHomeActivity.class).setup().get();
		home.findViewById(R.id.tab_my).performClick();
		// Idling lets the fragment transaction posted by the tab tap run before any view is read.
		shadowOf(Looper.getMainLooper()).idle();
		return home;
	}

	/** A text of the 我的 tab (the tab shown last; the 首页 tab has a title too). */
	private static String text(PiaoKeHomeActivity home, int id) {
		return ((TextView) home.getSupportFragmentManager().findFragmentById(R.id.home_content).getView().findViewById(id))
				.getText().toString();
	}

	private static String next(PiaoKeHomeActivity home) {
		// getNextStartedActivity removes the intent it returns, so successive calls match the taps
		// in order.
		return shadowOf(home).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void myTabShowsTheUserAndEachRowOpensItsScreen() throws Exception {
		// Only uid and nickname are set; the tab shows the nickname and ID: followed by the uid.
		PiaoKeApplication.setUserInfo(JsonParser.deserializeByJson("{\"uid\":\"10001\",\"nickname\":\"小王\"}",
				LoginUserEntity.class));
		PiaoKeHomeActivity home = myTab();
		assertEquals("我的", text(home, R.id.title));
		assertEquals("小王", text(home, R.id.id_name));
		assertEquals("ID:10001", text(home, R.id.id_value));
		// The company row has its own item_value label, found inside mycompanyLayout.
		assertEquals("我的公司", ((TextView) home.findViewById(R.id.mycompanyLayout).findViewById(R.id.item_value))
				.getText().toString());
		home.onShowVisotr(); // a visitor: the tab is told (it only logs)

		click(home.findViewById(R.id.imageLayout));
		// When signed in, the face opens RegisterActivity in edit mode, with INFO_MODIFY_KEY set
		// to true.
		Intent edit = shadowOf(home).getNextStartedActivity();
		assertEquals(RegisterActivity.class.getName(), edit.getComponent().getClassName());
		assertTrue(edit.getBooleanExtra("INFO_MODIFY_KEY", false));
		click(home.findViewById(R.id.mycompanyLayout));
		assertEquals(AddCompanyActivity.class.getName(), next(home));
		click(home.findViewById(R.id.my_video));
		assertEquals("com.welvivel.piaoke.userinfo.myvideo.MyVideoActivity", next(home));
		click(home.findViewById(R.id.setting));
		assertEquals(SettingActivity.class.getName(), next(home));
		// 房东认证 and 租金管理 lead nowhere yet
		click(home.findViewById(R.id.fangdongrenzhen_layout));
		click(home.findViewById(R.id.zhujingguanli));
		assertEquals(null, shadowOf(home).getNextStartedActivity());
	}

	@Test
	public void signedOutTheTabIsBlankAndTheFaceOpensSignIn() throws Exception {
		// No user is set, so the name is empty and the ID label has nothing after its prefix.
		PiaoKeHomeActivity home = myTab();
		assertEquals("", text(home, R.id.id_name));
		assertEquals("ID:", text(home, R.id.id_value));
		click(home.findViewById(R.id.imageLayout));
		Intent login = shadowOf(home).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		// Here sign-in is opened with back_home_key true, while the company list's sign-in passes
		// false.
		assertTrue(login.getBooleanExtra(LoginActivity.back_home_key, false));
	}
}
