/*
 * Takes each raw text frame, parses it as JSON and routes it by its "type" field. With a Handler,
 * heartbeat frames only signal the handler, "error" frames become an ERROR_MSG_PROMPT broadcast,
 * and other types are deserialized through MsgTypeContainer and delivered to the
 * OnMsgReceiveListener on the Handler's thread. Without a Handler, every type goes through
 * deserialization on the calling thread, and "error", having no mapped class, is dropped.
 */
package com.welvivel.piaoke.msg.socket;

import android.content.Intent;
import android.os.Handler;

import com.jack.utils.JsonParser;
import com.jack.utils.Trace;
import com.welvivel.piaoke.PiaoKeApplication;
import com.welvivel.piaoke.msg.socket.entity.BaseSocketEntity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述：消息转换类
 */
public class SocketMsgFilter {
    private Handler mHandler;
    private OnMsgReceiveListener onMsgReceiveListener;

    public SocketMsgFilter(Handler mHandler, OnMsgReceiveListener onMsgReceiveListener) {
        this.mHandler = mHandler;
        this.onMsgReceiveListener = onMsgReceiveListener;
    }

    public void filterMsg(String jsonStr) {
        // Blank or whitespace-only input is ignored before any JSON parsing.
        if (jsonStr == null || jsonStr.trim().length() <= 0) {
            return;
        }
        Trace.d("filterMsg content:" + jsonStr);
        try {
            JSONObject json = new JSONObject(jsonStr);
            // optString gives an empty string when "type" is missing; that string has no entry in
            // MsgTypeContainer, so such frames are dropped.
            String type = json.optString("type");
            if (mHandler == null) {
                deserializeSocket(MsgTypeContainer.getInstance().getTargetClass(type), jsonStr);
            } else {
                if ("heart".equals(type)) {// 心跳包
                    Trace.d("服务器 heart data");
                    // Heartbeats are not deserialized on this path; the handler receives only
                    // message code 100.
                    mHandler.sendEmptyMessage(100);

                } else if ("error".equals(type)) {// 发送错误消息
                    Intent intent = new Intent(
                            com.welvivel.piaoke.msg.receiver.ChatMsgPromptReceiver.ERROR_MSG_PROMPT);
                    intent.putExtra(com.welvivel.piaoke.msg.receiver.ChatMsgPromptReceiver.INTENT_ERROR_MSG_KEY, json.optString("msg"));
                    // Broadcast through PiaoKeApplication.mContext, with the server's "msg" text
                    // as the extra.
                    PiaoKeApplication.mContext.sendBroadcast(intent);
                } else {
                    deserializeSocket(
                            MsgTypeContainer.getInstance().getTargetClass(type),
                            jsonStr);
                }
            }
        } catch (JSONException e) {
            // On malformed JSON the stack trace is printed and the frame is discarded.
            e.printStackTrace();
        }
    }

    private void deserializeSocket(Class<? extends BaseSocketEntity> clz, String content) {
        if (clz != null) {
            BaseSocketEntity entity = JsonParser
                    .deserializeByJson(content, clz);
            // Only a non-null parse result is delivered.
            if (entity != null) {
                postMsg(entity, content);
            }
        }
    }

    private void postMsg(final BaseSocketEntity entity, final String content) {
        if (mHandler == null) {
            onMsgReceiveListener.onMsgReceived(entity, content);
            return;
        }
        // Posting runs the listener on the Handler's looper thread instead of the caller's thread.
        mHandler.post(new Runnable() {

            @Override
            public void run() {
                onMsgReceiveListener.onMsgReceived(entity, content);
            }
        });

    }

}
