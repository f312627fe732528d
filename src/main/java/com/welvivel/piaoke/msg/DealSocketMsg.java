/*
 * Reacts to messages delivered by the socket layer, dispatching on the message type. It sets login
 * flags, stores private chat messages in the local chat-list and message databases, marks chats as
 * read and flags new visitors, then sends app broadcasts so screens can refresh. A private message
 * is either the server's echo of the user's own send (it carries a lid) or a message from another
 * user; an incoming one creates or updates a chat-list row, stores the message, and then either
 * goes to the open chat screen or raises a status-bar notification. Stored private messages are
 * counted, and once the count reaches the size given to setNotification a sync-time reply goes
 * back to the server. notifyContext is used unchecked on several paths, so it must be set before
 * startSocket and before messages arrive.
 */
package com.welvivel.piaoke.msg;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.RemoteViews;

import com.jack.utils.JsonParser;
import com.jack.utils.MobileConfig;
import com.jack.utils.Trace;
import com.welvivel.piaoke.ActivityStackManager;
import com.welvivel.piaoke.PiaoKeApplication;
import com.welvivel.piaoke.R;
import com.welvivel.piaoke.entity.LoginUserEntity;
import com.welvivel.piaoke.home.MainActivity;
import com.welvivel.piaoke.home.PiaoKeHomeActivity;
import com.welvivel.piaoke.msg.dbhelper.DBChatLstManager;
import com.welvivel.piaoke.msg.dbhelper.MsgDetailDBManager;
import com.welvivel.piaoke.msg.entity.DBChatLstEntity;
import com.welvivel.piaoke.msg.entity.DBChatMsgEntity;
import com.welvivel.piaoke.msg.socket.EnumMsgType;
import com.welvivel.piaoke.msg.socket.OnMsgReceiveListener;
import com.welvivel.piaoke.msg.socket.SocketManager;
import com.welvivel.piaoke.msg.socket.entity.BaseSocketEntity;
import com.welvivel.piaoke.msg.socket.entity.SocketKickoutEntity;
import com.welvivel.piaoke.msg.socket.entity.SocketPrivEntity;
import com.welvivel.piaoke.msg.socket.entity.SocketReadEntity;
import com.welvivel.piaoke.msg.socket.entity.SocketSyncTimeEntity;
import com.welvivel.piaoke.msg.tool.EmoticonManager;
import com.welvivel.piaoke.msg.tool.SharedPreferenceTool;
import com.welvivel.piaoke.msg.tool.Utils;
import com.welvivel.piaoke.views.CustomDialog;
import com.welvivel.piaoke.views.CustomDialogListener;

/**
 * @Description:  处理消息类
 */
public class DealSocketMsg implements OnMsgReceiveListener {
	/**
	 * Upper bound on the persisted notice counter, compared in startNotification.
	 */
	private static final int NOTICE_COUNT = 5;
	/**
	 * Priv messages handled since the last sync-time reply; it advances even when dealPrivChat
	 * then discards the message as foreign or duplicate.
	 */
	private int count;
	/**
	 * When false, incoming messages are still stored, but no status-bar notification and no
	 * fragment_ui broadcast are produced.
	 */
	private boolean isNotification = true;
	private Context notifyContext;
	/**
	 * Target for count; when count equals it, a sync-time message is sent and a refresh broadcast
	 * goes out.
	 */
	private int syncMsgSize;
	
	
	/**
	 * count is not reset here, so if it already exceeds the new size, the equality check in
	 * onMsgReceived will not match again.
	 */
	public void setNotification(boolean isNotification,int size){
		this.isNotification = isNotification;
		this.syncMsgSize = size;
	}
	
	/**
	 * This context is used for broadcasts, system services, notifications and the SocketManager
	 * lookup.
	 */
	public void setNotifyContext(Context context){
		this.notifyContext  = context;
	}
	

	@Override
	public void onMsgReceived(BaseSocketEntity entity, String content) {
		switch (entity.getType()) {
			case login:{
				Utils.isSocketConnected = true;
				Utils.isSocketLogin  = true;
				Trace.d("登录 content:" + content);
				}
				break;
			case quit:
				Trace.d("退出  content:" + content);
				break;
			case enter:
				Trace.d("进入  content:" + content);
				break;
			case out:
				Trace.d("退出  content:" + content);
				break;
			case reconn:
				// The flag is set even if no dialog can be shown because no activity is in front.
				Utils.isAgainLogin = true;
				showAgainLoginDialog();
				Trace.d("多点登录  content:" + content);
				break;
			case priv: {
				// When NO_MSG_RECIEVED_KEY is true or no user is signed in, priv messages are dropped
				// before storage, so they also do not advance count toward syncMsgSize.
				if (!SharedPreferenceTool.getInstance().getBoolean(SharedPreferenceTool.NO_MSG_RECIEVED_KEY, false)
						&& PiaoKeApplication.getUserInfo().getUid() != null) {
					Trace.d("priv content:" + content);
					dealPrivChat(entity);
					count ++;
					// Example: with syncMsgSize 3, the third counted message sends the stored
					// server time, broadcasts refresh_ui and restarts count at 0; with syncMsgSize
					// 0 the check never matches, because count is already 1 when first compared.
					if(count == syncMsgSize){
						Trace.d("同步到 count:"+syncMsgSize+" 同步时间：" + DBChatLstManager.getInstance().getChatServerTime(Integer.parseInt(PiaoKeApplication.getUserInfo().getUid())));
						count = 0;
						sendSyncTime();
						Intent intent = new Intent("com.welvivel.piaoke.refresh_ui");
						notifyContext.sendBroadcast(intent);
					}else{
						Trace.d("count:"+count +" syncMsgSize:"+syncMsgSize);
					}
				}
				break;
			}
			case read:{
				Trace.d("read content:" + content);
				SocketReadEntity readEntity = (SocketReadEntity)entity;
				// Uses the same chat-id helper as dealPrivChat, so both address the same chat-list
				// row.
				String chatId = Utils.getChatMid(readEntity.getRecv()+"", readEntity.getUid()+"");
				// The read state is written to the database first; the cached row is then adjusted
				// only in memory and sent with the broadcast, not written back here.
				DBChatLstManager.getInstance().updateReadState(chatId,PiaoKeApplication.getUserInfo().getUid());
				DBChatLstEntity chatRoomEntity = DBChatLstManager.getInstance().getCacheEntity(chatId, PiaoKeApplication.getUserInfo().getUid());
				if(chatRoomEntity != null){
					chatRoomEntity.setMid(chatId);
					chatRoomEntity.setSendState(MsgDetailDBManager.SEND_SUCC);
					chatRoomEntity.setIs_read(MsgDetailDBManager.ALREADY_READ);
					chatRoomEntity.setSendUid(readEntity.getRecv());
					Trace.d("用户 已经读取了 sendstate  sdfsf send succ");
					Intent intent = new Intent("com.welvivel.piaoke.update.read_state_fragment");
					intent.putExtra("RECEIVER_UPDATE_READ_ENTITY",chatRoomEntity);
					if(notifyContext != null){
						intent.setPackage(notifyContext.getPackageName());
						notifyContext.sendBroadcast(intent);
					}
				}
				/** 更新从发送 状态变为更新读取的状态 **/
				MsgDetailDBManager.getInstance().updatePartReadState(chatId);
				/** 刷新界面 **/
				if(notifyContext != null){
					notifyContext.sendBroadcast(new Intent("com.welvivel.piaoke.update.read_state"));
				}
				break;
			}
			case visit:
				// The flag is set even without a context, so screens opened later can still show
				// the visitor mark.
				Utils.isShowNewVistor = true;
				/**  通知有新的访客 **/
				if(notifyContext != null){
					notifyContext.sendBroadcast(new Intent("com.welvivel.piaoke.new.vistor"));
				}
				break;
			case kickout:{
				// The cast relies on the socket layer producing a SocketKickoutEntity for the
				// kickout type.
				SocketKickoutEntity kickoutEntity = (SocketKickoutEntity)entity;
				/** 用户被踢了 **/
				showKickoutDialog(kickoutEntity.getMsg());
			}
				break;
		}
	}

	/**
	 * Builds a synctime message from the newest server time stored for the current user's chat
	 * list and that user's uid, serialises it to JSON and sends it; the uid must be numeric or
	 * parseInt throws.
	 */
	private void sendSyncTime() {
		SocketSyncTimeEntity entity = new SocketSyncTimeEntity();
		entity.setTime(DBChatLstManager.getInstance().getChatServerTime(Integer.parseInt(PiaoKeApplication.getUserInfo().getUid())));
		entity.setUid(Integer.parseInt(PiaoKeApplication.getUserInfo().getUid()));
		entity.setType(EnumMsgType.synctime);
		SocketManager.getInstance(notifyContext).sendMsg(JsonParser.serializeToJson(entity));
	}
	
	
	/**
	 * @Description: 开启通知
	 */
	private void startNotification(DBChatLstEntity entity,String mid) {
		// A missing preference counts as enabled, because the default is true.
		if (SharedPreferenceTool.getInstance().getBoolean(SharedPreferenceTool.NEW_MSG_NOTICE_KEY,true)) {
			NotificationManager mNotifMan;
			Trace.d("socket isapponforeground:"+Utils.isAppOnForeground(notifyContext) +" activity:");
			mNotifMan = (NotificationManager) notifyContext.getSystemService(Context.NOTIFICATION_SERVICE);
			Notification notification = new Notification();
			Intent intent = null;
			// With no activity in front, the home screen is opened with the chat id under
			// INTENT_CHAT_MID_KEY; otherwise the chat screen is opened directly, with the id under
			// INTENT_MSG_ID_KEY.
			if(ActivityStackManager.getInstance().getCurrentActivity() == null){
				 intent = new Intent(notifyContext,PiaoKeHomeActivity.class);
				 intent.putExtra("INTENT_CHAT_MID_KEY",mid);
				 intent.putExtra("INTENT_FRIEND_USERINFO_KEY",entity);
			}else{
				 intent = new Intent(notifyContext, ChatMsgActivity.class);
				 intent.putExtra("INTENT_MSG_ID_KEY",mid);
				 intent.putExtra("INTENT_FRIEND_USERINFO_KEY",entity);
			}
			// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces its
			// extras, so tapping opens the chat of the latest message.
			final PendingIntent pendingIntent = PendingIntent.getActivity(notifyContext, 0,intent, PendingIntent.FLAG_UPDATE_CURRENT);
			notification.flags = notification.flags | Notification.FLAG_SHOW_LIGHTS;
			notification.flags |= Notification.FLAG_AUTO_CANCEL;
			// The stored counter allows values 0 through 5, so the first six notifications may
			// vibrate or play sound and later ones stay silent until the user reads a chat
			// (ChatMsgActivity sets the counter back to 0).
			if(SharedPreferenceTool.getInstance().getInt("PIAOKE_msg_notice_count_key", 0) <= NOTICE_COUNT){
				SharedPreferenceTool.getInstance().saveInt("PIAOKE_msg_notice_count_key", SharedPreferenceTool.getInstance().getInt("PIAOKE_msg_notice_count_key", 0)+1);
				if(SharedPreferenceTool.getInstance().getBoolean("VIBRATE_NOTIFY_KEY", true)){
					notification.defaults |= Notification.DEFAULT_VIBRATE;
				}
				if(SharedPreferenceTool.getInstance().getBoolean("VOICE_NOTIFY_KEY", true)){
					// The sound is addressed as an android.resource URI built from the package
					// name and the raw resource id.
					notification.sound = Uri.parse("android.resource://"+ MobileConfig.getMobileConfig(notifyContext).getPackageName() + "/" + R.raw.msg_notice);
				}
			}
			// Messages from this one sender uid get the custom layout with the app name as title
			// and the raw message text; all others use the standard event info with emoticons
			// converted.
			if("10000".equals(String.valueOf(entity.getSendUid()))){
				notification.icon = R.drawable.app_icon;
				notification.when = System.currentTimeMillis();
				RemoteViews remoteView = new RemoteViews(notifyContext.getPackageName(), R.layout.city_love_nofication);
				remoteView.setImageViewResource(R.id.notificationIcon,R.drawable.app_icon);
				remoteView.setTextViewText(R.id.systemTitleTv, Utils.trans(R.string.app_name));
			    remoteView.setTextViewText(R.id.systemContentNotifiTv,entity.getMsg());
			    notification.contentView= remoteView;
			    notification.contentIntent = pendingIntent;
			}else{
				notification.icon = R.drawable.app_icon;
				notification.when = System.currentTimeMillis();
				notification.tickerText = EmoticonManager.getInstance(notifyContext).convertMsg(entity.getNickname()+"发来消息："+entity.getMsg());
				// The title depends on the total of new messages across all chats: with a total of
				// 3 it reads as the app name followed by "(3条新消息)", and with 1 or less it is the
				// sender's nickname.
				notification.setLatestEventInfo(notifyContext, DBChatLstManager.getInstance().getChatRoomAllMsgTotal(PiaoKeApplication.getUserInfo().getUid())>1?Utils.trans(R.string.app_name)+"("+DBChatLstManager.getInstance().getChatRoomAllMsgTotal(PiaoKeApplication.getUserInfo().getUid())+"条新消息)":entity.getNickname(), EmoticonManager.getInstance(notifyContext).convertMsg(entity.getNickname()+"发来消息："+entity.getMsg()) , pendingIntent);
			}
			// The fixed id 100 makes each notification replace the previous one instead of
			// stacking.
			mNotifMan.notify(100, notification);
		}
	}


	/**
	 * Needs a logged-in user; the whole user entity is serialised as the login payload, and this
	 * object is registered as the listener, so replies reach onMsgReceived.
	 */
	public void startSocket() {
		LoginUserEntity entity = PiaoKeApplication.getUserInfo();
		if (entity != null) {
	    	String loginValidate = JsonParser.serializeToJson(entity);
	    	Trace.d("loginValidate:"+loginValidate);
	    	// The server address from the user entity is used only when both ip and port are
	    	// present; the port must parse as an int.
	    	if(entity.getSport() != null && entity.getSip() != null){
	    		SocketManager.getInstance(notifyContext).startSocket(this,entity.getSip(),Integer.parseInt(entity.getSport()),loginValidate);
	    	}else{
	    		/** 默认服务器 **/
	    		SocketManager.getInstance(notifyContext).startSocket(this,"203.0.113.1",8008,loginValidate);
	    	}
	    }
	}
	/**
	 * @Description:  用户被踢了
	 */
	private void showKickoutDialog(String msg){
		// The dialog is shown only when an activity is in front and not finishing; otherwise the
		// kickout is dropped and not retried.
		if(ActivityStackManager.getInstance().getCurrentActivity()!=null && !ActivityStackManager.getInstance().getCurrentActivity().isFinishing()){	
			CustomDialog customDialog = new CustomDialog(ActivityStackManager.getInstance().getCurrentActivity(), new CustomDialogListener() {
				@Override 
				public void onDialogClosed(int closeType) {
					switch (closeType) {
					case CustomDialogListener.BUTTON_POSITIVE:
						// Clears cookies and the saved string, schedules MainActivity through
						// AlarmManager for the current time, then closes every activity, so the
						// app relaunches after the stack is gone.
						PiaoKeApplication.removeAllCookie();
						SharedPreferenceTool.getInstance().saveString("PIAOKE_phone.app100646015.twsapp.com", "");
						Intent intent = new Intent(notifyContext, MainActivity.class);
			            PendingIntent restartIntent = PendingIntent.getActivity(notifyContext, 0,intent,PendingIntent.FLAG_CANCEL_CURRENT); 
			            AlarmManager mgr = (AlarmManager)notifyContext.getSystemService(Context.ALARM_SERVICE); 
			            mgr.set(AlarmManager.RTC, System.currentTimeMillis(), restartIntent); 
			            ActivityStackManager.getInstance().exitActivity();
						break;
					default:
						break;
					}
				}
			});

			customDialog.setCustomMessage(msg);
			// Not cancelable and single-button, so the dialog can only be closed through the
			// positive-button path.
			customDialog.setCancelable(false);
			customDialog.setType(CustomDialog.SINGLE_BTN);
			customDialog.show();
		}
	}
	
	private void showAgainLoginDialog(){
		if(ActivityStackManager.getInstance().getCurrentActivity()!=null && !ActivityStackManager.getInstance().getCurrentActivity().isFinishing()){	
			CustomDialog customDialog = new CustomDialog(ActivityStackManager.getInstance().getCurrentActivity(), new CustomDialogListener() {
				@Override 
				public void onDialogClosed(int closeType) {
					switch (closeType) {
					case CustomDialogListener.BUTTON_POSITIVE:
						// Shutting the socket down first is the only step this button path has
						// beyond the kickout dialog's.
						SocketManager.getInstance(notifyContext).shutdown();
						PiaoKeApplication.removeAllCookie();
						SharedPreferenceTool.getInstance().saveString("PIAOKE_phone.app100646015.twsapp.com", "");
						Intent intent = new Intent(notifyContext, MainActivity.class);
			            PendingIntent restartIntent = PendingIntent.getActivity(notifyContext, 0,intent,PendingIntent.FLAG_CANCEL_CURRENT); 
			            AlarmManager mgr = (AlarmManager)notifyContext.getSystemService(Context.ALARM_SERVICE); 
			            mgr.set(AlarmManager.RTC, System.currentTimeMillis(), restartIntent); 
			            ActivityStackManager.getInstance().exitActivity();
						break;
					default:
						break;
					}
				}
			});

			customDialog.setCustomMessage("您帐号在其它地方登录");
			customDialog.setCancelable(false);
			customDialog.setType(CustomDialog.SINGLE_BTN);
			customDialog.show();
		}
	}
	
	
	/**
	 * @Description:  自己发送  或者是别人发送过来的
	 * @param entity
	 */
	private void dealPrivChat(BaseSocketEntity entity){
		// All three must be present; the uid is parsed as an int just below.
		if(PiaoKeApplication.getUserInfo() == null || PiaoKeApplication.getUserInfo().getUid() ==  null || entity==null){
			Trace.d("del priv chat user is null");
			return;
		}
		SocketPrivEntity privEntity = (SocketPrivEntity)entity;
		int mySlefUid = Integer.parseInt(PiaoKeApplication.getUserInfo().getUid());
		DBChatMsgEntity chatMsgEntity = new DBChatMsgEntity();
		// A lid marks the server's echo of a message this user sent; without one the message is
		// treated as incoming.
		if(privEntity.getLid() != null){
			//自己主动发送消息
			privEntity.setUid(Integer.parseInt(PiaoKeApplication.getUserInfo().getUid()));
		}else{
			//收到别人的消息 有可能是主动发送的消息
			if(mySlefUid != privEntity.getRecv() && mySlefUid != privEntity.getUid()){
				Trace.d("不是属于当前用户的消息");
				return;
			}
		}
		String mid = Utils.getChatMid(privEntity.getRecv()+"", privEntity.getUid()+"");
		Trace.d("msg mid:"+mid);
		if(privEntity.getLid() == null){  
			//用户发送消息 或者接收别人消息
			if(mySlefUid == privEntity.getUid()){
				Trace.d("消息重复了");
				return;
			}
			/**  别人发送过来的消息 **/
			else if(!MsgDetailDBManager.getInstance().checkIsChatMsg(privEntity.getId(),mid)){
				DBChatLstEntity chatRoomEntity = DBChatLstManager.getInstance().getCacheEntity(mid, mySlefUid+"");
				String msg = JsonParser.serializeToJson(privEntity.getData());
				if(chatRoomEntity != null){
					Trace.d("已有列表聊天记录：");
					chatRoomEntity.setMid(mid);
					chatRoomEntity.setOwnerUid(mySlefUid);
					chatRoomEntity.setMsgType(privEntity.getMsg_type());
					// The unread total is the stored count plus one, so a chat with 2 unread
					// becomes 3.
					chatRoomEntity.setNewMsgTotal(DBChatLstManager.getInstance().getChatRoomNewMsgTotal(mid,mySlefUid)+1);
					chatRoomEntity.setSendState(MsgDetailDBManager.SEND_SUCC);
					// The last argument is true here, because self-sent messages have already
					// returned above.
					chatRoomEntity.setMsg(Utils.getShowConversationMsg(privEntity.getMsg_type(),privEntity.getData(),privEntity.getUid()!=mySlefUid));
					chatRoomEntity.setSendUid(privEntity.getUid());
					chatRoomEntity.setLstTime(privEntity.getTime());
					chatRoomEntity.setSyncNetTime(privEntity.getTime());
					//获取新的头像
					chatRoomEntity.setFace(privEntity.getFace());
				}else{
					Trace.d("没有列表聊天记录：");
					chatRoomEntity = new DBChatLstEntity();
					chatRoomEntity.setMid(mid);
					// A new row starts with 1 unread and takes its nickname from the message; an
					// existing row keeps its stored nickname but takes the new face.
					chatRoomEntity.setNewMsgTotal(1);
					chatRoomEntity.setNickname(privEntity.getNickname());
					chatRoomEntity.setMsgType(privEntity.getMsg_type());
					chatRoomEntity.setOwnerUid(mySlefUid);
					chatRoomEntity.setSendState(MsgDetailDBManager.SEND_SUCC);
					chatRoomEntity.setMsg(Utils.getShowConversationMsg(privEntity.getMsg_type(),privEntity.getData(),privEntity.getUid()!=mySlefUid));
					chatRoomEntity.setSendUid(privEntity.getUid());
					chatRoomEntity.setLstTime(privEntity.getTime());
					chatRoomEntity.setSyncNetTime(privEntity.getTime());
					chatRoomEntity.setFace(privEntity.getFace());
				}
				// The same insert call is used for both new and updated rows.
				DBChatLstManager.getInstance().insertDBLstEntity(chatRoomEntity);
				chatMsgEntity.setLid(privEntity.getId());
				chatMsgEntity.setType(privEntity.getMsg_type());
				chatMsgEntity.setSend_uid(privEntity.getUid()+"");
				chatMsgEntity.setAdd_time(privEntity.getTime());
				chatMsgEntity.setSendState(MsgDetailDBManager.SEND_SUCC);
				chatMsgEntity.setMsg(msg);
				Trace.d("currMid:"+PiaoKeApplication.currChatMid +" mid:"+mid);
				// When this chat is open, the message goes straight to the screen and the unread
				// count is zeroed in memory and in the database, so no notification is raised.
				if(PiaoKeApplication.currChatMid != null && PiaoKeApplication.currChatMid.equals(mid)){
					Trace.d("别人发过来");
		    		Intent intent = new Intent("com.welvivel.piaoke.update.chatmsg");
		    		intent.putExtra("chat_entity", chatMsgEntity);
		    		if(notifyContext != null){
		    			intent.setPackage(notifyContext.getPackageName());
		    			notifyContext.sendBroadcast(intent);
		    		}
		    		chatRoomEntity.setNewMsgTotal(0);
		    		DBChatLstManager.getInstance().updateNewMsgTotal(mid,mySlefUid);
				}else if(SharedPreferenceTool.getInstance().getBoolean("RECIVER_MSG_NOTICE_KEY", true) && isNotification){ 	// 不在当前对话界面
					startNotification(chatRoomEntity,mid);
				}
				// The message is stored in every branch, after the broadcast or notification.
				MsgDetailDBManager.getInstance().insertChatMsgToDb(chatMsgEntity,mid);
				if(isNotification){
					Trace.d("通知 newmsgTotal："+chatRoomEntity.getNewMsgTotal());
					Intent intent = new Intent("com.welvivel.piaoke.update.fragment_ui");
					intent.putExtra("RECEIVER_CHAT_ROOM_ENTITY", chatRoomEntity);
					if(notifyContext != null){
						intent.setPackage(notifyContext.getPackageName());
						notifyContext.sendBroadcast(intent);
					}
				}
				if(notifyContext != null){
					// This total broadcast goes out even when isNotification is false.
					notifyContext.sendBroadcast(new Intent("com.welvivel.piaoke.update.chatmsg.total.msg"));
				}
			}
		}else{ 
			//socket连接成功 发送消息成功
			Trace.d("自己发送消息成功 mid:"+mid);
			// The lid from the echo is used to find the local row; that row is then reloaded from
			// the database, so the broadcast carries the stored entity.
			chatMsgEntity.setLid(privEntity.getLid());
			chatMsgEntity.setAdd_time(privEntity.getTime());
			MsgDetailDBManager.getInstance().updateSendState(chatMsgEntity.getLid(), mid);
			chatMsgEntity = MsgDetailDBManager.getInstance().getCurrChatEntity(privEntity.getLid(), mid);
			/** 更新最后一条发送消息的为成功 **/
			DBChatLstManager.getInstance().updateSendingChangeSuccState(mid,PiaoKeApplication.getUserInfo().getUid());
			PiaoKeApplication.isRequestConverationNetData = true;
			/** 刷新界面 **/
    		Intent intent = new Intent("com.welvivel.piaoke.update.chatmsg");
    		intent.putExtra("chat_entity", chatMsgEntity);
    		if(notifyContext != null){
    			intent.setPackage(notifyContext.getPackageName());
    			notifyContext.sendBroadcast(intent);
    		} 
			/** 更新服务器端返回的时间 并且更新状态 服务器端时间 **/
			DBChatLstManager.getInstance().updateChatServerTime(privEntity.getTime()+"", mid, PiaoKeApplication.getUserInfo().getUid());
			DBChatLstManager.getInstance().updateSendingChangeSuccState(mid,PiaoKeApplication.getUserInfo().getUid());
			DBChatLstEntity chatRoomEntity = DBChatLstManager.getInstance().getCacheEntity(mid, PiaoKeApplication.getUserInfo().getUid());
			if(chatRoomEntity!=null){
				chatRoomEntity.setMid(mid);
				chatRoomEntity.setSendState(MsgDetailDBManager.SEND_SUCC);
				// Own sent messages stay marked unread until a read receipt arrives, which sets
				// ALREADY_READ in the read case.
				chatRoomEntity.setIs_read(MsgDetailDBManager.NO_READ);
				chatRoomEntity.setSendUid(Integer.parseInt(PiaoKeApplication.getUserInfo().getUid()));
			}
			Trace.d("用户 发送成功 sendstate  sdfsf send succ but no read");
			Intent intent2 = new Intent("com.welvivel.piaoke.update.read_state_fragment");
			// If no cached row exists, the extra carries null.
			intent2.putExtra("RECEIVER_UPDATE_READ_ENTITY",chatRoomEntity);
			if(notifyContext != null){
				intent2.setPackage(notifyContext.getPackageName());
				notifyContext.sendBroadcast(intent2);
			}
		}
	}

}
