/*
 * Draws a finger stroke on a transparent SurfaceView placed above other content. Each touch event
 * locks the canvas, clears it and updates the MyPath 40 pixels above the finger. It then redraws
 * the whole stroke and posts the frame. Points are collected as in DrawingBoardView. Every lift
 * posts a HuaQuanEvent through EventBus with the point list.
 */
package com.welvivel.piaoke.square.map.surfaceview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.jack.utils.Trace;
import com.welvivel.piaoke.square.map.event.HuaQuanEvent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class DrawingBoardView1 extends SurfaceView implements
		SurfaceHolder.Callback {
	private static int statusBarHeight;
	private float xInView;
	private float yInView;
	private float xInScreen;
	private float yInScreen;
	private float xDownInScreen;
	private float yDownInScreen;
	private MyPath curAction = null;

	SurfaceHolder mSurfaceHolder = null;

	public DrawingBoardView1(Context context, AttributeSet arr) {
		super(context, arr);
		Trace.d("DrawingBoardView 构造");
		mSurfaceHolder = getHolder();
		mSurfaceHolder.addCallback(this);
		setFocusable(true);
		// With the surface on top and a translucent format, the cleared pixels show the content
		// beneath, so only the stroke is visible.
		setZOrderOnTop(true);
		getHolder().setFormat(PixelFormat.TRANSLUCENT);
	}

	public DrawingBoardView1(Context context) {
		this(context, null);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	@SuppressLint("NewApi")
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		Canvas canvas = mSurfaceHolder.lockCanvas();
		// With no canvas, for example before the surface exists, the event is consumed without
		// moving the stroke or recording a point.
		if (mSurfaceHolder == null || canvas == null) {
			return true;
		}
		// The whole surface is cleared to transparent, then the full path is redrawn each time.
		canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
		xInView = event.getX();
		yInView = event.getY();
		xInScreen = event.getRawX();
		yInScreen = event.getRawY() - getStatusBarHeight();
		// DOWN and MOVE only update state here; drawing is done after the switch.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			xDownInScreen = event.getRawX();
			yDownInScreen = event.getRawY() - getStatusBarHeight();
			points.clear();
			// 笔迹画在手指上方40像素处
			curAction = new MyPath(xInView, yInView - 40,
					3, Color.RED);
			break;
		case MotionEvent.ACTION_MOVE:
			Trace.d("ACTION_MOVE");
			curAction.move(xInView, yInView
					- 40);
			break;
		case MotionEvent.ACTION_UP:
			if (xDownInScreen == xInScreen) {
			}
			curAction.move(xInView, yInView
					- 40);
			// Unlike DrawingBoardView, every lift posts an event, with no one-second check.
			HuaQuanEvent huaQuanEvent = new HuaQuanEvent();
			huaQuanEvent.points = points;
			EventBus.getDefault().post(huaQuanEvent);
			curAction.draw(canvas);
			mSurfaceHolder.unlockCanvasAndPost(canvas);
			// Returns false after posting the final frame; the canvas is already unlocked.
			return false;
		}
		// Same conversion as DrawingBoardView: screen position minus the view's on-screen origin,
		// then 40 up.
		Point point = new Point();
		int[] location = new int[2];
		getLocationOnScreen(location);
		int x = location[0];
		int y = location[1];
		point.x = (int) (xInScreen - x);
		point.y = (int) (((yInScreen - y) - 40));
		points.add(point);

		// Each locked canvas is unlocked exactly once: here for DOWN, MOVE and other actions, or
		// in the UP branch above.
		curAction.draw(canvas);
		mSurfaceHolder.unlockCanvasAndPost(canvas);

		return true;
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

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		Trace.d("surfaceCreated");
		// Repeats the constructor's holder setup.
		mSurfaceHolder = getHolder();
		mSurfaceHolder.addCallback(this);
		setFocusable(true);
		setZOrderOnTop(true);
		getHolder().setFormat(PixelFormat.TRANSLUCENT);
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		Trace.d("surfaceChanged");
		invalidate();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		Trace.d("surfaceDestroyed");
	}

}
