package com.welvivel.piaoke.xiaozhushou;

/**
 * 小助手悬浮窗
 */
public class MyWindowManager {

	/** 找房页面打开后为 true: 小助手可以用了 */
	public static boolean useble = false;
}
