// Stands in for the Baidu map SDK (com.baidu.mapapi.map.Projection), which no registry serves.
package com.baidu.mapapi.map;

import android.graphics.Point;

import com.baidu.mapapi.model.LatLng;

/**
 * Maps MapView pixels to points and back, north up and flat: the centre of the MapView shows the
 * status target, x grows east and y south, linearly at the status zoom's scale,
 * 156543.03 * cos(latitude) / 2^zoom metres per pixel (the Web Mercator scale around the target).
 * It follows the map's current status and size.
 */
public final class Projection {
	private static final double METRES_PER_DEGREE = 111319.49;
	private final BaiduMap map;

	Projection(BaiduMap map) {
		this.map = map;
	}

	public LatLng fromScreenLocation(Point point) {
		MapStatus status = map.getMapStatus();
		double degLat = degreesPerPixelLat(status);
		double dx = point.x - map.view.getWidth() / 2.0;
		double dy = point.y - map.view.getHeight() / 2.0;
		return new LatLng(status.target.latitude - dy * degLat,
				status.target.longitude + dx * degLat / Math.cos(Math.toRadians(status.target.latitude)));
	}

	public Point toScreenLocation(LatLng latLng) {
		MapStatus status = map.getMapStatus();
		double degLat = degreesPerPixelLat(status);
		double dx = (latLng.longitude - status.target.longitude) * Math.cos(Math.toRadians(status.target.latitude)) / degLat;
		double dy = (status.target.latitude - latLng.latitude) / degLat;
		return new Point((int) Math.round(map.view.getWidth() / 2.0 + dx),
				(int) Math.round(map.view.getHeight() / 2.0 + dy));
	}

	private static double degreesPerPixelLat(MapStatus status) {
		double metresPerPixel = 156543.03 * Math.cos(Math.toRadians(status.target.latitude)) / Math.pow(2, status.zoom);
		return metresPerPixel / METRES_PER_DEGREE;
	}
}
