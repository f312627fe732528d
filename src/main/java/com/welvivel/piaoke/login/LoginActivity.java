/*
 * Login screen that posts the phone number and password, then handles the JSON reply. A reply with
 * stat 200 goes to the static onLogin, which saves the user, resets the chat socket flags and
 * starts the chat service. The back_home_key extra decides whether the home screen is opened
 * afterwards, and it is passed on to registration.
 */
package com.welvivel.piaoke.login;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.jack.lib.AppException;
import com.jack.lib.net.RequestInformation;
import com.jack.lib.net.callback.JsonCallback;
import com.jack.utils.Utils;
import com.welvivel.piaoke.BaseActivity;
import com.welvivel.piaoke.PiaoKeApplication;
import com.welvivel.piaoke.R;
import com.welvivel.piaoke.entity.LoginUserEntity;
import com.welvivel.piaoke.home.PiaoKeHomeActivity;
import com.welvivel.piaoke.home.TitleNavView;
import com.welvivel.piaoke.msg.socket.service.ChatService;
import com.welvivel.piaoke.register.RegisterActivity;
import com.welvivel.piaoke.views.CustomProgressDialog;

/**
 * 登录: 手机号与密码; back_home_key 为 true 时登录后回到首页
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener, TitleNavView.TitleListener {
	/**
	 * When true, a successful login opens the home screen; when false, it only finishes and
	 * returns to the caller.
	 */
	public static final String back_home_key = "back_home_key";
	/**
	 * Target of the POST built in login() with the phone and password parameters.
	 */
	private static final String LOGIN_URL = "http://api.backend.example/user/login";

	private EditText phoneEt;
	private EditText passwordEt;
	private CustomProgressDialog progressDialog;

	@Override
	protected void setContentView() {
		setContentView(R.layout.activity_login);
	}

	@Override
	protected void initializeViews() {
		new TitleNavView(findViewById(R.id.topLayout), "登录", this, true);
		phoneEt = (EditText) findViewById(R.id.phone_et);
		passwordEt = (EditText) findViewById(R.id.password_et);
		findViewById(R.id.login_bt).setOnClickListener(this);
		findViewById(R.id.register_tv).setOnClickListener(this);
	}

	@Override
	protected void initializeData() {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_bt:
			login();
			break;
		case R.id.register_tv:
			Intent intent = new Intent(this, RegisterActivity.class);
			// The flag is passed on so registration returns to the same place login would have.
			intent.putExtra(back_home_key, getIntent().getBooleanExtra(back_home_key, false));
			startActivity(intent);
			// Login closes itself, so registration replaces it in the back stack.
			finish();
			break;
		default:
			break;
		}
	}

	private void login() {
		// The phone number is trimmed but the password is not, so spaces in a password are kept.
		String phone = phoneEt.getText().toString().trim();
		String password = passwordEt.getText().toString();
		if (TextUtils.isEmpty(phone) || TextUtils.isEmpty(password)) {
			Utils.showMessage("请输入手机号和密码");
			return;
		}
		// A new dialog is built for each attempt, and both callbacks dismiss it.
		progressDialog = CustomProgressDialog.createDialog(this);
		progressDialog.setMessage("正在登录...");
		progressDialog.show();
		RequestInformation request = new RequestInformation(LOGIN_URL, "POST");
		request.addPostParams("phone", phone);
		request.addPostParams("password", password);
		request.setCallback(new JsonCallback<LoginUserEntity>() {
			@Override
			public void onCallback(LoginUserEntity callback) {
				progressDialog.dismiss();
				// A null result means the reply produced no entity, and it is reported as a plain
				// failure.
				if (callback == null) {
					Utils.showMessage("登录失败");
				} else if (callback.getStat() == 200) {
					onLogin(LoginActivity.this, callback, getIntent().getBooleanExtra(back_home_key, false));
				} else {
					// Any stat other than 200 shows the server's own message.
					Utils.showMessage(callback.getMsg());
				}
			}

			@Override
			public void onFailure(AppException exception) {
				progressDialog.dismiss();
				Utils.showMessage("获取网络数据失败");
			}
		}.setReturnType(LoginUserEntity.class));
		request.execute();
	}

	/**
	 * 保存登录用户, 不留上次登录的 socket 状态, 开始聊天服务; backHome 为 true 时打开首页
	 */
	public static void onLogin(android.app.Activity activity, LoginUserEntity user, boolean backHome) {
		// Saved first so that isLogin() is already true when the chat service starts below.
		PiaoKeApplication.setUserInfo(user);
		// The three socket flags are reset so the newly started service connects and logs in again
		// for the new user.
		com.welvivel.piaoke.msg.tool.Utils.isSocketConnected = false;
		com.welvivel.piaoke.msg.tool.Utils.isSocketLogin = false;
		com.welvivel.piaoke.msg.tool.Utils.isAgainLogin = false;
		activity.startService(new Intent(activity, ChatService.class));
		if (backHome) {
			Intent intent = new Intent(activity, PiaoKeHomeActivity.class);
			// CLEAR_TOP together with SINGLE_TOP reuses an existing home activity through
			// onNewIntent and closes the screens above it.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			activity.startActivity(intent);
		}
		// The calling activity always finishes, whether or not home is opened.
		activity.finish();
	}

	@Override
	public void onBack() {
		finish();
	}

	@Override
	public void onTopRightEvent() {
	}
}
