/*
 * Callback receiving one of three constants telling how CustomDialog closed.
 */
package com.welvivel.piaoke.views;

public interface CustomDialogListener {
	int BUTTON_POSITIVE = 1;
	int BUTTON_NEGATIVE = 2;
	int BUTTON_NEUTRAL = 3;
	public void onDialogClosed(int closeType);
}
