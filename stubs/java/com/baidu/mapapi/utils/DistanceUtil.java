// Stands in for the Baidu map SDK (com.baidu.mapapi.utils.DistanceUtil), which no registry serves.
package com.baidu.mapapi.utils;

import com.baidu.mapapi.model.LatLng;

/**
 * Great-circle distance (haversine) on a sphere of the earth's equatorial radius, so a degree of
 * latitude is about 111.3 km, matching the Projection's scale.
 */
public class DistanceUtil {
	static final double EARTH_RADIUS = 6378137.0;

	/** The distance between the two points in metres. */
	public static double getDistance(LatLng a, LatLng b) {
		double lat1 = Math.toRadians(a.latitude), lat2 = Math.toRadians(b.latitude);
		double dLat = lat2 - lat1;
		double dLng = Math.toRadians(b.longitude - a.longitude);
		double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 2 * EARTH_RADIUS * Math.asin(Math.min(1, Math.sqrt(h)));
	}
}
