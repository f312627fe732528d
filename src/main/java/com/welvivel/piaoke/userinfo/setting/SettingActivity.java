/*
 * Binds five notification check boxes to boolean preferences and offers logout. Three parallel
 * arrays pair each box id with its preference key and default value. initializeData reads each
 * stored value and tags the box with its key; the shared onCheckedChanged then writes new states
 * back under that tag. The logout button is shown only while logged in.
 */
package com.welvivel.piaoke.userinfo.setting;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.welvivel.piaoke.ActivityStackManager;
import com.welvivel.piaoke.BaseActivity;
import com.welvivel.piaoke.PiaoKeApplication;
import com.welvivel.piaoke.R;
import com.welvivel.piaoke.home.MainActivity;
import com.welvivel.piaoke.home.TitleNavView;
import com.welvivel.piaoke.msg.tool.SharedPreferenceTool;

/**
 * 设置: 消息提醒的开关与退出登录
 */
public class SettingActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener, View.OnClickListener,
		TitleNavView.TitleListener {

	/** 开关的 id 与其设置键、默认值一一对应 */
	private static final int[] SWITCH_IDS = { R.id.new_msg_notice, R.id.reciver_msg_notice, R.id.vibrate_notify,
			R.id.voice_notify, R.id.no_msg_recieved };
	/**
	 * Keep the same order and length as SWITCH_IDS and SWITCH_DEFAULTS; index i in each array
	 * describes the same box.
	 */
	private static final String[] SWITCH_KEYS = { SharedPreferenceTool.NEW_MSG_NOTICE_KEY, "RECIVER_MSG_NOTICE_KEY",
			"VIBRATE_NOTIFY_KEY", "VOICE_NOTIFY_KEY", SharedPreferenceTool.NO_MSG_RECIEVED_KEY };
	/**
	 * Only the last box, no_msg_recieved, starts unchecked when nothing has been saved.
	 */
	private static final boolean[] SWITCH_DEFAULTS = { true, true, true, true, false };

	@Override
	protected void setContentView() {
		setContentView(R.layout.activity_setting);
	}

	@Override
	protected void initializeViews() {
		new TitleNavView(findViewById(R.id.topLayout), "设置", this, true);
		findViewById(R.id.logout_bt).setOnClickListener(this);
	}

	@Override
	protected void initializeData() {
		for (int i = 0; i < SWITCH_IDS.length; i++) {
			CheckBox box = (CheckBox) findViewById(SWITCH_IDS[i]);
			// The stored state is applied before the listener is attached, so restoring it does
			// not write the preference back.
			box.setChecked(SharedPreferenceTool.getInstance().getBoolean(SWITCH_KEYS[i], SWITCH_DEFAULTS[i]));
			// The preference key is stored on the tag so that one listener can serve every box.
			box.setTag(SWITCH_KEYS[i]);
			box.setOnCheckedChangeListener(this);
		}
		findViewById(R.id.logout_bt).setVisibility(PiaoKeApplication.isLogin() ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		SharedPreferenceTool.getInstance().saveBoolean((String) buttonView.getTag(), isChecked);
	}

	/** 退出登录, 与被踢下线时相同 */
	@Override
	public void onClick(View v) {
		// Session data is cleared first; then every tracked activity is closed and MainActivity is
		// started.
		PiaoKeApplication.removeAllCookie();
		SharedPreferenceTool.getInstance().saveString(PiaoKeApplication.USER_INFO_KEY, "");
		ActivityStackManager.getInstance().exitActivity();
		Intent intent = new Intent(this, MainActivity.class);
		// NEW_TASK together with CLEAR_TASK starts MainActivity as the root of a fresh task, so
		// back cannot return to the old screens.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(intent);
	}

	@Override
	public void onBack() {
		finish();
	}

	@Override
	public void onTopRightEvent() {
	}
}
