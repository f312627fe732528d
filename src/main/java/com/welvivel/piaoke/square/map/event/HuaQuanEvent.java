/*
 * Carries the list of points of a finger-drawn stroke, posted on EventBus by the drawing views.
 */
package com.welvivel.piaoke.square.map.event;

import android.graphics.Point;

import java.util.ArrayList;

public class HuaQuanEvent {
	public ArrayList<Point> points;
}
