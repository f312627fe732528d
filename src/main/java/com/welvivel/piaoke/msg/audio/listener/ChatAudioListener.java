/*
 * Callback pair that an audio player calls with the chat message whose voice clip starts or stops,
 * so the UI can start or stop its image animation.
 */
package com.welvivel.piaoke.msg.audio.listener;

import com.welvivel.piaoke.msg.entity.DBChatMsgEntity;

public interface ChatAudioListener {

	/**
	 * 开始播放录音音频
	 */
	public void onStartPlayImgAnimation(DBChatMsgEntity chatMsg);

	/**
	 * 停止播放录音音频
	 */
	public void onStopPlayImgAnimation(DBChatMsgEntity chatMsg);
}
