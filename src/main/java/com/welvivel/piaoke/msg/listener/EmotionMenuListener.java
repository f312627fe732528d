/*
 * Callback that hands back an int emotion drawable id.
 */
package com.welvivel.piaoke.msg.listener;

public abstract interface EmotionMenuListener {
	public void onEmotionDrawableId(int id);
}
