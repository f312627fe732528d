// Stands in for the Baidu map SDK (com.baidu.mapapi.map.Marker), which no registry serves.
package com.baidu.mapapi.map;

import android.graphics.Point;
import android.os.Bundle;

/**
 * A marker: its icon's size is taken when it is added (the icon may be recycled right after), and
 * a tap inside the icon, placed by its anchor, goes to the map's OnMarkerClickListener.
 */
public final class Marker extends Overlay {
	private final int width, height;

	Marker(int width, int height) {
		this.width = width;
		this.height = height;
	}

	/** The very Bundle given to MarkerOptions.extraInfo. */
	public Bundle getExtraInfo() {
		return ((MarkerOptions) options).extraInfo;
	}

	boolean contains(Point tap) {
		MarkerOptions o = (MarkerOptions) options;
		Point p = map.getProjection().toScreenLocation(o.position);
		float left = p.x - o.anchorX * width, top = p.y - o.anchorY * height;
		return tap.x >= left && tap.x <= left + width && tap.y >= top && tap.y <= top + height;
	}
}
