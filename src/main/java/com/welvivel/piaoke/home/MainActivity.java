/*
 * Launcher activity that runs one-time setup and then hands over to the home screen. It copies old
 * chat records once, guarded by a preference flag, starts the chat service if a user is logged in,
 * opens the home screen and finishes itself.
 */
package com.welvivel.piaoke.home;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.welvivel.piaoke.PiaoKeApplication;
import com.welvivel.piaoke.msg.dbhelper.CopyChatMsgManager;
import com.welvivel.piaoke.msg.socket.service.ChatService;
import com.welvivel.piaoke.msg.tool.SharedPreferenceTool;

/**
 * 启动界面: 复制一次旧版聊天记录, 已登录时开始聊天服务, 打开首页后关闭
 */
public class MainActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The flag is saved only after the copy returns, so if the copy throws, the copy runs
		// again at the next launch.
		if (!SharedPreferenceTool.getInstance().getBoolean("PIAOKE_OVER_MSG_DETAIL", false)) {
			new CopyChatMsgManager().copyOldChatMsgData();
			SharedPreferenceTool.getInstance().saveBoolean("PIAOKE_OVER_MSG_DETAIL", true);
		}
		if (PiaoKeApplication.isLogin()) {
			// Started only when logged in; LoginActivity.onLogin starts it for a later login.
			startService(new Intent(this, ChatService.class));
		}
		startActivity(new Intent(this, PiaoKeHomeActivity.class));
		// Finishing removes this activity from the back stack, so Back on the home screen does not
		// return to it.
		finish();
	}
}
