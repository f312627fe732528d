/*
 * Handles broadcasts from the push service and only logs any action it does not know. A
 * pass-through message is parsed from JSON into a NotificationEntity and posted as a notification
 * that opens the home screen. A bind result yields a channel id, which is sent to the app's server
 * when it differs from the device token in the current user info. A notification click starts the
 * home screen directly. Both routes to the home screen put "1" under back_home_index_key. The
 * isUpload flag is shared by uploadUserId and its callback and keeps one upload in flight per
 * receiver instance.
 */
package com.welvivel.piaoke.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.jack.lib.AppException;
import com.jack.lib.net.RequestInformation;
import com.jack.lib.net.callback.StringCallback;
import com.jack.utils.JsonParser;
import com.jack.utils.Trace;
import com.jack.utils.UrlHelper;
import com.welvivel.piaoke.PiaoKeApplication;
import com.welvivel.piaoke.R;
import com.welvivel.piaoke.home.PiaoKeHomeActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class PushMessageReceiver extends BroadcastReceiver {
    public static String backh_home_key = "BackHome";
    public static String back_home_index_key = "back_home_index_key";
    public NotificationManager mNotificationManager;
    private NotificationCompat.Builder mBuilder;
    private int notifyId = 100;
    private boolean isUpload = false;

    /**
     * 处理百度推送的广播：透传消息、绑定结果和通知点击
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        Trace.d("onReceive");
        if (intent.getAction().equals("com.baidu.android.pushservice.action.MESSAGE")) {
            //接收透传消息
            String message = intent.getExtras().getString("message_string");
            Trace.d("message:"+message);
            NotificationEntity notificationEntity = JsonParser.deserializeByJson(message,NotificationEntity.class);

            mNotificationManager = (NotificationManager) PiaoKeApplication.mContext.getSystemService(Context.NOTIFICATION_SERVICE);
            mBuilder = new NotificationCompat.Builder(
                    PiaoKeApplication.mContext);
            mBuilder.setContentTitle(notificationEntity.getTitle())
                    .setContentText(notificationEntity.getMsg())
                    .setTicker(notificationEntity.getMsg())
                    .setWhen(System.currentTimeMillis())
                    .setAutoCancel(true)
                    .setOngoing(false)
                    .setDefaults(Notification.DEFAULT_SOUND)
                    .setSmallIcon(R.drawable.app_icon);
            Intent resultIntent = new Intent(PiaoKeApplication.mContext, PiaoKeHomeActivity.class);
            resultIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            resultIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            resultIntent.putExtra(back_home_index_key,"1");
            // The current time, narrowed to int, is both the PendingIntent request code and the
            // notification id, so each message gets its own entry rather than replacing the
            // previous one; FLAG_UPDATE_CURRENT only matters if two messages share the same
            // millisecond value.
            int id_i = (int) System.currentTimeMillis();
            PendingIntent pendingIntent = PendingIntent.getActivity(PiaoKeApplication.mContext, id_i,
                    resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            mBuilder.setContentIntent(pendingIntent);
            mNotificationManager.notify(id_i,mBuilder.getNotification());

        } else if (intent.getAction().equals("com.baidu.android.pushservice.action.RECEIVE")) {
            Trace.d("PUSH ACTION_RECEIVE");
            //处理绑定等方法的返回数据

            //获取方法
            final String method =
                    intent.getStringExtra("method");
            final int errorCode = intent.getIntExtra("error_msg", 0);
            //返回内容
            String content = "";
            // content stays empty when the extra is absent; for a bind result an empty string
            // makes new JSONObject throw, and the catch below only prints the trace.
            if (intent.getByteArrayExtra("content") != null) {
                content = new String(intent.getByteArrayExtra("content"));

            }

            try {
                if ("method_bind".equals(method)) {
                    JSONObject json = new JSONObject(content);
                    Trace.d("百度推送  content:" + content);
                    String userId = json.getJSONObject("response_params").optString("channel_id");
                    // Uploads only a non-blank channel id, and only when there is no user info, no
                    // stored token, or a different stored token; e.g. stored "a1" and new "a2"
                    // uploads, while "a1" again falls to the log-only branch.
                    if (userId != null && userId.trim().length() > 0
                            && (PiaoKeApplication.getUserInfo() == null
                            || PiaoKeApplication.getUserInfo().getDevice_token() == null
                            || PiaoKeApplication.getUserInfo().getDevice_token() != null && !userId.equals(PiaoKeApplication.getUserInfo().getDevice_token()))) {
                        Trace.d("上传百度token citylove token:" + userId);
                        if (PiaoKeApplication.getUserInfo() != null) {
                            Trace.d("FangChanApplication.getUserInfo():null");
                        }
                        if (PiaoKeApplication.getUserInfo() != null && PiaoKeApplication.getUserInfo().getDevice_token() != null) {
                            Trace.d("citylove token:" + PiaoKeApplication.getUserInfo().getDevice_token());
                        }
                        //把Id上传到自己的服务器
                        uploadUserId(userId);
                    } else if (userId != null) {
                        Trace.d("不上传百度token:" + userId);

                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (intent.getAction().equals("com.baidu.android.pushservice.action.notification.CLICK")) {
            //处理点击事件

            Trace.d("intent getaction");
            Trace.d("intent=" + intent.toUri(0));
            Trace.d("EXTRA_EXTRA = " + intent.getStringExtra("extra_extra_custom_content"));
            // Builds the same home intent as the message branch but starts it at once with the
            // receiving context; FLAG_ACTIVITY_NEW_TASK is required because a receiver context has
            // no activity task.
            Intent aIntent = new Intent(PiaoKeApplication.mContext, PiaoKeHomeActivity.class);
            aIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            aIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            aIntent.putExtra(back_home_index_key,"1");
            context.startActivity(aIntent);
        } else {
            Trace.d("intent getaction:" + intent.getAction());
        }

    }

    /**
     * Sends the id in a GET request built by UrlHelper; the flag is set before execute and cleared
     * in both callbacks, so a call made while a request is pending on this instance is dropped,
     * not queued.
     */
    private void uploadUserId(String userId) {
        if (!isUpload) {
            isUpload = true;
            RequestInformation request = new RequestInformation(UrlHelper.getUploadBaiduUser_Id(userId),
                    "GET");
            Trace.d("upload baidu token url:" + UrlHelper.getUploadBaiduUser_Id(userId));
            request.setCallback(new StringCallback() {
                @Override
                public void onFailure(AppException error) {
                    isUpload = false;
                }

                @Override
                public void onCallback(String content) {
                    isUpload = false;
                    // Success is judged by the reply text containing "200" anywhere; any other
                    // reply is only logged.
                    if (content.indexOf("200") >= 0) {
                        Trace.d("上传token成功");
                    } else {
                        Trace.d(content);
                    }
                }
            });
            request.execute();
        }
    }

}
