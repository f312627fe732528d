// Stands in for the Baidu map SDK (com.baidu.mapapi.map.PolylineOptions), which no registry serves.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * A line through points; the route overlays of overlayutil draw each route step with one.
 */
public final class PolylineOptions extends OverlayOptions {
	List<LatLng> points;

	public PolylineOptions points(List<LatLng> points) {
		this.points = new ArrayList<LatLng>(points);
		return this;
	}
}
