// Stands in for the Baidu map SDK (com.baidu.mapapi.search.route.TransitRouteResult), which no registry serves.
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.SearchResult;

import java.util.List;

public final class TransitRouteResult extends SearchResult {
	private final List<TransitRouteLine> routeLines;

	TransitRouteResult(List<TransitRouteLine> routeLines) {
		this.routeLines = routeLines;
		error = ERRORNO.NO_ERROR;
	}

	public List<TransitRouteLine> getRouteLines() {
		return routeLines;
	}
}
