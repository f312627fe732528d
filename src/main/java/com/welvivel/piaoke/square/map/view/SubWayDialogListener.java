package com.welvivel.piaoke.square.map.view;

/**
 * Receives the line number of the row the user tapped.
 */
public interface SubWayDialogListener {

	/**
	 * 点击事件
	 * @param line 号线
	 */
	void onItemClick(int line);

}
