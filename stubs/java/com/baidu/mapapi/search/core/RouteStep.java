// Stands in for the Baidu map SDK (com.baidu.mapapi.search.core.RouteStep), which no registry serves.
package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;

import java.util.List;

/**
 * One leg of a route: the points it passes, first to last.
 */
public class RouteStep {
	private final List<LatLng> wayPoints;

	protected RouteStep(List<LatLng> wayPoints) {
		this.wayPoints = wayPoints;
	}

	public List<LatLng> getWayPoints() {
		return wayPoints;
	}
}
