/*
 * Android service that runs the chat socket and syncs chat messages. onCreate registers a
 * connectivity receiver and a socket-state receiver before it starts the socket, so the first
 * connect broadcast is caught. Network loss and socket interruption shut the socket down and
 * restart it, coordinated by the isNetError flag and the shared Utils connection flags. On a
 * connect that follows a disconnected state, it fetches messages since the stored server time and
 * replays each one through a SocketMsgFilter on a background thread. A binder gives bound clients
 * the service instance.
 */
package com.welvivel.piaoke.msg.socket.service;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.jack.lib.AppException;
import com.jack.lib.net.RequestInformation;
import com.jack.lib.net.callback.JsonCallback;
import com.jack.utils.JsonParser;
import com.jack.utils.Trace;
import com.jack.utils.UrlHelper;
import com.welvivel.piaoke.PiaoKeApplication;
import com.welvivel.piaoke.msg.DealSocketMsg;
import com.welvivel.piaoke.msg.dbhelper.DBChatLstManager;
import com.welvivel.piaoke.msg.entity.ChatAllMsgEntity;
import com.welvivel.piaoke.msg.receiver.NetWorkReceiver;
import com.welvivel.piaoke.msg.socket.SocketConnectReceiver;
import com.welvivel.piaoke.msg.socket.SocketListener;
import com.welvivel.piaoke.msg.socket.SocketManager;
import com.welvivel.piaoke.msg.socket.SocketMsgFilter;
import com.welvivel.piaoke.msg.tool.Utils;

import java.util.Timer;
import java.util.TimerTask;

public class ChatService extends Service implements NetWorkReceiver.NetWorkListener,
		SocketListener {
	/**
	 * Created in onCreate with this service as its notify context, and used again to restart the
	 * socket on network recovery or after an interruption.
	 */
	private DealSocketMsg dealSocketMsg;

	private MyBinder myBinder = new MyBinder();;

	private Timer loginTimer = null;
	private TimerTask loginSchedule = null;
	/**
	 * Set by onNetWorkError and cleared on reconnect; while it is true, socket interruptions do
	 * not restart the socket, and repeated error callbacks are ignored.
	 */
	private boolean isNetError = false;
	private NetWorkReceiver mReceiver;
	private SocketConnectReceiver socketReceiver;
	private static final int START_RECONNECT = 101;
	private static final int UPDATE_FRAGMENT = 102;
	private static final int TIME = 60000; // 60秒钟

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// START_RECONNECT clears the network error flag and sends the shutdown action that
			// socketReceiver is registered for; UPDATE_FRAGMENT only broadcasts the UI refresh
			// action.
			switch (msg.what) {
			case START_RECONNECT:
				isNetError = false;
				sendBroadcast(new Intent("com.welvivel.piaoke.socket.shutdown"));
				break;
			case UPDATE_FRAGMENT:
				// 刷新UI层
				Intent refresh_ui = new Intent("com.welvivel.piaoke.refresh_ui");
				sendBroadcast(refresh_ui);
				break;
			}
		}
	};

	public void MyMethod() {
		Trace.d("ChatService-->MyMethod()");
	}

	@Override
	public IBinder onBind(Intent intent) {
		Trace.d("ChatService-->onBind()");
		// Every client gets the same binder instance.
		return myBinder;
	}

	@Override
	public void onCreate() {
		Trace.d("ChatService-->onCreate()");
		super.onCreate();
		dealSocketMsg = new DealSocketMsg();
		dealSocketMsg.setNotifyContext(this);

		// 注册网络监听
		mReceiver = new NetWorkReceiver();
		mReceiver.setListener(this);
		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		// Connectivity changes reach NetWorkReceiver, which calls back into onNetWorkReconn or
		// onNetWorkError on this service.
		registerReceiver(mReceiver, mFilter);

		// 注册socket状态监听
		socketReceiver = new SocketConnectReceiver();
		socketReceiver.setListener(this);
		IntentFilter socketFilter = new IntentFilter();
		socketFilter.addAction("com.welvivel.piaoke.socket.shutdown");
		socketFilter.addAction("com.welvivel.piaoke.socket.connect");
		registerReceiver(socketReceiver, socketFilter);
		// 先注册监听, 连接成功的广播才收得到
		dealSocketMsg.startSocket();
	}

	@Override
	public void onNetWorkReconn() {
		// The socket restarts only after a recorded error, so repeated connectivity callbacks
		// start it at most once for each error.
		if (isNetError) {
			isNetError = false;
			if (dealSocketMsg != null) {
				dealSocketMsg.startSocket();
			}
		}
	}

	@Override
	public void onNetWorkError() {
		// The guard makes repeated error callbacks shut the socket down only once; clearing
		// Utils.isSocketConnected makes the next onSocketConnected run a sync.
		if (!isNetError) {
			isNetError = true;
			Utils.isSocketConnected = false;
			SocketManager.getInstance(this).shutdown();
		}
	}

	@Override
	public void onSocketConnected() {
		// The sync runs only on the change from disconnected to connected; a second connect
		// callback while the flag is already true skips loadSyncData.
		if (!Utils.isSocketConnected) {
			loadSyncData();
		}
		Utils.isSocketConnected = true;
		Utils.isSocketLogin = false;
	}

	@Override
	public void onSocketInterruptConnected() {
		// 当服务非致命中断之后触发
		if (!Utils.isAgainLogin) {
			Utils.isSocketConnected = false;
			if (!isNetError) {
				SocketManager.getInstance(this).shutdown();
				// 重新连接服务器
				if (dealSocketMsg != null) {
					dealSocketMsg.startSocket();
				}
			}
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Trace.d("ChatService-->onStartCommand()");
		return super.onStartCommand(intent, START_STICKY, startId);
	}

	@Override
	public void onStart(Intent intent, int startId) {
		Trace.d("ChatService-->onStart()");
		super.onStart(intent, startId);
	}

	@Override
	public boolean onUnbind(Intent intent) {
		Trace.d("ChatService-->onUnbind()");
		return super.onUnbind(intent);
	}

	@Override
	public void onDestroy() {
		Trace.d("ChatService-->onDestroy()");
		super.onDestroy();
		// The receivers registered in onCreate are unregistered here, and then the SocketManager
		// singleton is shut down.
		stopForeground(true);
		unregisterReceiver(mReceiver);
		unregisterReceiver(socketReceiver);
		SocketManager.getInstance(this).shutdown();
	}

	/**
	 * Returned from onBind; getService1 gives bound components direct access to the running
	 * service.
	 */
	public class MyBinder extends Binder {
		public ChatService getService1() {
			return ChatService.this;
		}
	}

	/**
	 * Keeps one sync in flight at a time: it is set before the request and cleared on failure or
	 * after the worker thread finishes.
	 */
	private boolean isLoadSyncData = false;

	private void loadSyncData() {
		if (!isLoadSyncData) {

			isLoadSyncData = true;
			// Looks up the stored chat server time for the current user's uid; a uid that is not
			// numeric makes parseInt throw NumberFormatException.
			String stime = DBChatLstManager.getInstance().getChatServerTime(
					Integer.parseInt(PiaoKeApplication.getUserInfo().getUid()));

			RequestInformation mRequest = new RequestInformation(
					UrlHelper.getSyncChatMsg(stime), "GET");
			mRequest.setCallback(new JsonCallback<ChatAllMsgEntity>() {

				@Override
				public void onCallback(ChatAllMsgEntity callback) {
					dealSyncData(callback);
				}

				@Override
				public void onFailure(AppException e) {
					isLoadSyncData = false;
				}
			}.setReturnType(ChatAllMsgEntity.class));
			mRequest.execute();
		}
	}

	/**
	 * Processing runs on a new thread. Only a response with stat 200 and a non-null list is
	 * replayed; any other response just releases the sync flag.
	 */
	private void dealSyncData(final ChatAllMsgEntity callback) {
		new Thread() {
			@Override
			public void run() {
				// 处理同步到的聊天消息
				if (callback != null && callback.getStat() == 200
						&& callback.getList() != null) {
					DealSocketMsg dealMsg = new DealSocketMsg();
					dealMsg.setNotifyContext(ChatService.this);
					SocketMsgFilter msgFilter = new SocketMsgFilter(null,
							dealMsg);
					// 设置消息提醒
					dealMsg.setNotification(false, callback.getList().size());
					for (int i = 0; i < callback.getList().size(); i++) {
						// Each item is turned back into JSON, because filterMsg takes a string.
						msgFilter.filterMsg(JsonParser.serializeToJson(callback
								.getList().get(i)));
					}
				}
				// Cleared whether or not the response was usable, so the next connect can sync
				// again.
				isLoadSyncData = false;
			};
		}.start();
	}
}
