/*
 * Records one finger stroke as an Android Path and draws it with its own stroke paint. Construct
 * it at the touch-down point, call move for each later point, then call draw onto a canvas.
 */
package com.welvivel.piaoke.square.map.surfaceview;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

/**
 * 手指划过的一笔: 从起点连到每个经过的点
 */
public class MyPath {
	private Path path = new Path();
	private Paint paint = new Paint();

	/** 空的一笔, 画出来什么也没有 */
	public MyPath() {
	}

	public MyPath(float x, float y, int size, int color) {
		path.moveTo(x, y);
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(size);
		paint.setColor(color);
	}

	public void move(float x, float y) {
		// Each point adds a straight segment from the previous point, so the stroke forms a
		// polyline.
		path.lineTo(x, y);
	}

	public void draw(Canvas canvas) {
		canvas.drawPath(path, paint);
	}
}
