/*
 * Lets the user draw a stroke on a plain View. Touch events extend a MyPath drawn 40 pixels above
 * the finger and collect points relative to the view's top-left corner on screen. On lift the view
 * posts a HuaQuanEvent with the point list through EventBus, unless a lift came within the
 * previous second. onDraw renders the current stroke, and doPointClean resets the stroke and the
 * points.
 */
package com.welvivel.piaoke.square.map.surfaceview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.jack.utils.Trace;
import com.welvivel.piaoke.square.map.event.HuaQuanEvent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class DrawingBoardView extends View {
	private static int statusBarHeight;
	private float xInView;
	private float yInView;
	private float xInScreen;
	private float yInScreen;
	private float xDownInScreen;
	private float yDownInScreen;
	private MyPath curAction = null;

	public DrawingBoardView(Context context) {
		this(context, null);
	}

	/**
	 * Static, so the one-second lift check spans every instance of this view.
	 */
	private static long firstTime = 0;

	public DrawingBoardView(Context context, AttributeSet arr) {
		super(context, arr);
		Trace.d("DrawingBoardView 构造");
		setFocusable(true);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	@SuppressLint("NewApi")
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		xInView = event.getX();
		yInView = event.getY();
		xInScreen = event.getRawX();
		// getStatusBarHeight returns 0, so the screen y is the raw y unchanged.
		yInScreen = event.getRawY() - getStatusBarHeight();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			Trace.d("ACTION_DOWN");
			xDownInScreen = event.getRawX();
			yDownInScreen = event.getRawY() - getStatusBarHeight();
			// The list is cleared in place, and an event posted on the previous lift holds this
			// same list object.
			points.clear();
			// 笔迹画在手指上方40像素处
			curAction = new MyPath(xInView, yInView - 40,
					3, Color.RED);
			invalidate();
			break;
		case MotionEvent.ACTION_MOVE:
			Trace.d("ACTION_MOVE");
			curAction.move(xInView, yInView
					- 40);
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
			Trace.d("ACTION_UP");
			if (xDownInScreen == xInScreen) {
			}
			curAction.move(xInView, yInView
					- 40);
			// 一秒内的重复抬起不再发送事件
			if (firstTime + 1000 < System.currentTimeMillis()) {
				HuaQuanEvent huaQuanEvent = new HuaQuanEvent();
				huaQuanEvent.points = points;
				EventBus.getDefault().post(huaQuanEvent);
			}
			// Updated on every lift, even a suppressed one. A post at 0 ms suppresses a lift at
			// 800 ms, which moves the mark, so a lift at 1500 ms is suppressed too.
			firstTime = System.currentTimeMillis();
			// Returning here means the lift position extends the stroke but is not added to
			// points.
			return true;
		}
		// DOWN, MOVE and any other action record a point, shifted 40 up like the stroke. Raw (300,
		// 900) with the view at (0, 200) on screen gives (300, 660).
		Point point = new Point();
		int[] location = new int[2];
		getLocationOnScreen(location);
		int x = location[0];
		int y = location[1];
		point.x = (int) (xInScreen - x);
		point.y = (int) (((yInScreen - y) - 40));
		points.add(point);
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (curAction != null && canvas != null) {
			curAction.draw(canvas);
		}
	}

	/**
	 * There is no invalidate here, so the old stroke stays visible until the next redraw.
	 */
	public void doPointClean() {
		curAction = new MyPath();
		points.clear();
	}

	/**
	 * 状态栏高度，固定为0。
	 */
	private int getStatusBarHeight() {
		return 0;
	}

	private ArrayList<Point> points = new ArrayList<Point>();

	public ArrayList<Point> getPoints() {
		return points;
	}

	public void setPoints(ArrayList<Point> points) {
		this.points = points;
	}

}
