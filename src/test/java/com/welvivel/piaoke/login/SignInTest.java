package com.welvivel.piaoke.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.welvivel.piaoke.BackendTestCase;
import com.welvivel.piaoke.PiaoKeApplication;
import com.welvivel.piaoke.R;
import com.welvivel.piaoke.home.PiaoKeHomeActivity;
import com.welvivel.piaoke.register.RegisterActivity;

@RunWith(RobolectricTestRunner.class)
public class SignInTest extends BackendTestCase {

	/**
	 * back_home_key is set to true, and the success test expects PiaoKeHomeActivity to be the next
	 * screen started.
	 */
	private LoginActivity login(String phone, String password) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class)
				.putExtra(LoginActivity.back_home_key, true);
		LoginActivity activity = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
		((EditText) activity.findViewById(R.id.phone_et)).setText(phone);
		((EditText) activity.findViewById(R.id.password_et)).setText(password);
		activity.findViewById(R.id.login_bt).performClick();
		return activity;
	}

	@Test
	public void signInStoresTheUserAndOpensHome() throws Exception {
		LoginActivity activity = login("13800000001", "123456");
		waitFor(activity::isFinishing);
		assertEquals("10001", PiaoKeApplication.getUserInfo().getUid());
		assertEquals("小王", PiaoKeApplication.getUserInfo().getNickname());
		assertEquals(PiaoKeHomeActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void wrongPasswordShowsTheServerMessageAndStaysSignedOut() throws Exception {
		LoginActivity activity = login("13800000001", "wrong1");
		// The answer arrives asynchronously, so the toast is polled for. Its text is the server's
		// message, and afterwards the screen stays open with no user signed in.
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("手机号或密码错误", ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());
		assertFalse(PiaoKeApplication.isLogin());
	}

	@Test
	public void failedRequestReachesOnFailure() throws Exception {
		// Nothing is expected to listen on port 1 of localhost, so the request fails in the client
		// and the app shows its generic network-failure toast. finally points piaoke.server back
		// at the backend so later tests in this class reach it.
		System.setProperty("piaoke.server", "http://127.0.0.1:1");
		try {
			login("13800000001", "123456");
			waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
			assertEquals("获取网络数据失败", ShadowToast.getTextOfLatestToast());
		} finally {
			System.setProperty("piaoke.server", "http://127.0.0.1:" + backend.httpPort());
		}
	}

	@Test
	public void registerSignsInAndNicknameCanBeEdited() throws Exception {
		RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		((EditText) register.findViewById(R.id.phone_et)).setText("13900000009");
		((EditText) register.findViewById(R.id.password_et)).setText("654321");
		((EditText) register.findViewById(R.id.nickname_et)).setText("新人");
		register.findViewById(R.id.submit_bt).performClick();
		waitFor(register::isFinishing);
		// The uid from registration is kept to show that the edit below changes the same user
		// rather than creating another.
		String uid = PiaoKeApplication.getUserInfo().getUid();
		assertEquals("新人", PiaoKeApplication.getUserInfo().getNickname());

		// INFO_MODIFY_KEY opens RegisterActivity as an edit of the stored user. The nickname field
		// is prefilled with 新人, and submitting 老人 changes only the nickname.
		Intent modify = new Intent(RuntimeEnvironment.getApplication(), RegisterActivity.class)
				.putExtra(RegisterActivity.INFO_MODIFY_KEY, true);
		RegisterActivity edit = Robolectric.buildActivity(RegisterActivity.class, modify).setup().get();
		EditText nickname = (EditText) edit.findViewById(R.id.nickname_et);
		assertEquals("新人", nickname.getText().toString());
		nickname.setText("老人");
		edit.findViewById(R.id.submit_bt).performClick();
		waitFor(edit::isFinishing);
		assertEquals(uid, PiaoKeApplication.getUserInfo().getUid());
		assertEquals("老人", PiaoKeApplication.getUserInfo().getNickname());
	}
}
