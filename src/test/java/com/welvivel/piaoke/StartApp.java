package com.welvivel.piaoke;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.EditText;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import com.welvivel.piaoke.home.MainActivity;
import com.welvivel.piaoke.home.PiaoKeHomeActivity;
import com.welvivel.piaoke.login.LoginActivity;

/**
 * The start command (README): runs the app in its host, Robolectric, against the backend stand-in,
 * signs in as a seeded user and saves a screenshot of each screen it passes under target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends BackendTestCase {
	private int shot;

	@Test
	public void start() throws Exception {
		Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Intent next = shadowOf(main).getNextStartedActivity();
		PiaoKeHomeActivity home = Robolectric.buildActivity(PiaoKeHomeActivity.class, next).setup().get();
		screenshot(home, "home");

		home.findViewById(R.id.tab_msg).performClick();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, shadowOf(home).getNextStartedActivity())
				.setup().get();
		((EditText) login.findViewById(R.id.phone_et)).setText(System.getProperty("phone", "13800000001"));
		((EditText) login.findViewById(R.id.password_et)).setText(System.getProperty("password", "123456"));
		screenshot(login, "login");
		login.findViewById(R.id.login_bt).performClick();
		waitFor(login::isFinishing);
		System.out.println("signed in as " + PiaoKeApplication.getUserInfo().getNickname());

		home.findViewById(R.id.tab_msg).performClick();
		screenshot(home, "home_signed_in");
	}

	private void screenshot(Activity activity, String name) throws Exception {
		shadowOf(android.os.Looper.getMainLooper()).idle();
		View root = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File dir = new File("target/screens");
		dir.mkdirs();
		File file = new File(dir, String.format("%02d_%s.png", ++shot, name));
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screen: " + file);
	}
}
