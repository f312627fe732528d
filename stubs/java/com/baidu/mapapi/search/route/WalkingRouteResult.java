// Stands in for the Baidu map SDK (com.baidu.mapapi.search.route.WalkingRouteResult), which no registry serves.
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.SearchResult;

/**
 * The answer to a walking search (which the app never starts).
 */
public final class WalkingRouteResult extends SearchResult {

	WalkingRouteResult() {
	}
}
