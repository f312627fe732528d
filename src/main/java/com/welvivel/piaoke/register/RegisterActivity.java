/*
 * Sends either a registration (phone, password, nickname) or a nickname change for the logged-in
 * user, chosen by the INFO_MODIFY_KEY boolean extra. isModify is set in initializeViews, so that
 * step must run before initializeData and before any click, because both depend on it. The submit
 * button posts a form through RequestInformation. A JsonCallback parses the reply as
 * LoginUserEntity and branches on its stat code.
 */
package com.welvivel.piaoke.register;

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
import com.welvivel.piaoke.home.TitleNavView;
import com.welvivel.piaoke.login.LoginActivity;
import com.welvivel.piaoke.views.CustomProgressDialog;

/**
 * 注册(手机号, 密码, 昵称); INFO_MODIFY_KEY 为 true 时修改登录用户的昵称
 */
public class RegisterActivity extends BaseActivity implements View.OnClickListener, TitleNavView.TitleListener {
	/**
	 * Boolean extra key; callers set it to true to open the screen in nickname-edit mode.
	 */
	public static final String INFO_MODIFY_KEY = "INFO_MODIFY_KEY";
	private static final String REGISTER_URL = "http://api.backend.example/user/register";
	private static final String MODIFY_URL = "http://api.backend.example/user/modify";

	/**
	 * True in edit mode: phone and password are hidden and not sent, and the request goes to the
	 * modify endpoint instead of the register endpoint.
	 */
	private boolean isModify;
	private EditText phoneEt;
	private EditText passwordEt;
	private EditText nicknameEt;
	/**
	 * Created fresh on every submit and dismissed in every callback outcome.
	 */
	private CustomProgressDialog progressDialog;

	@Override
	protected void setContentView() {
		setContentView(R.layout.activity_register);
	}

	@Override
	protected void initializeViews() {
		isModify = getIntent().getBooleanExtra(INFO_MODIFY_KEY, false);
		new TitleNavView(findViewById(R.id.topLayout), isModify ? "修改资料" : "注册", this, true);
		phoneEt = (EditText) findViewById(R.id.phone_et);
		passwordEt = (EditText) findViewById(R.id.password_et);
		nicknameEt = (EditText) findViewById(R.id.nickname_et);
		findViewById(R.id.submit_bt).setOnClickListener(this);
	}

	@Override
	protected void initializeData() {
		if (isModify) {
			phoneEt.setVisibility(View.GONE);
			passwordEt.setVisibility(View.GONE);
			// Prefills the field with the current nickname so the user edits it rather than
			// retyping it.
			nicknameEt.setText(PiaoKeApplication.getUserInfo().getNickname());
		}
	}

	@Override
	public void onClick(View v) {
		// Only the nickname is checked here; phone and password are sent as typed.
		String nickname = nicknameEt.getText().toString().trim();
		if (TextUtils.isEmpty(nickname)) {
			Utils.showMessage("请输入昵称");
			return;
		}
		RequestInformation request = new RequestInformation(isModify ? MODIFY_URL : REGISTER_URL, "POST");
		if (!isModify) {
			request.addPostParams("phone", phoneEt.getText().toString().trim());
			// Unlike the phone number and nickname, the password is not trimmed, so surrounding
			// spaces are kept.
			request.addPostParams("password", passwordEt.getText().toString());
		}
		request.addPostParams("nickname", nickname);
		progressDialog = CustomProgressDialog.createDialog(this);
		progressDialog.setMessage("正在提交...");
		progressDialog.show();
		request.setCallback(new JsonCallback<LoginUserEntity>() {
			@Override
			public void onCallback(LoginUserEntity callback) {
				// The dialog is dismissed before any branch, so none of the outcomes leaves it on
				// screen.
				progressDialog.dismiss();
				// A null result is reported as a generic submit failure.
				if (callback == null) {
					Utils.showMessage("提交失败");
				} else if (callback.getStat() == 200) {
					// Stat 200 hands the returned user to LoginActivity.onLogin, passing on the
					// back_home_key extra this screen was started with, or false if it is absent.
					LoginActivity.onLogin(RegisterActivity.this, callback,
							getIntent().getBooleanExtra(LoginActivity.back_home_key, false));
				} else if (callback.getStat() == 500) {
					// Stat 500 opens LoginActivity and does not finish this screen.
					startActivity(new Intent(RegisterActivity.this, LoginActivity.class));
				} else {
					// Any other stat shows the server's own message.
					Utils.showMessage(callback.getMsg());
				}
			}

			@Override
			public void onFailure(AppException exception) {
				// A network failure takes the same dismiss-then-message path as a bad reply.
				progressDialog.dismiss();
				Utils.showMessage("获取网络数据失败");
			}
		}.setReturnType(LoginUserEntity.class));
		// Sends the request; the result arrives only through the callback above.
		request.execute();
	}

	@Override
	public void onBack() {
		finish();
	}

	@Override
	public void onTopRightEvent() {
	}
}
