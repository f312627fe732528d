// Stands in for the Baidu map SDK (com.baidu.mapapi.map.MapStatusUpdate), which no registry serves.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

/**
 * A change of the map status: a new target (null keeps it) and a new zoom (NaN keeps it).
 */
public final class MapStatusUpdate {
	final LatLng target;
	final float zoom;

	MapStatusUpdate(LatLng target, float zoom) {
		this.target = target;
		this.zoom = zoom;
	}
}
