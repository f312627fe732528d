// Stands in for the Baidu map SDK (com.baidu.mapapi.search.route.DrivingRouteResult), which no registry serves.
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.SearchResult;

import java.util.List;

/**
 * The answer to a driving search (which the app never starts).
 */
public final class DrivingRouteResult extends SearchResult {
	private final List<DrivingRouteLine> routeLines;

	DrivingRouteResult(List<DrivingRouteLine> routeLines) {
		this.routeLines = routeLines;
		error = ERRORNO.NO_ERROR;
	}

	public List<DrivingRouteLine> getRouteLines() {
		return routeLines;
	}
}
