// Stands in for the Baidu map SDK (com.baidu.mapapi.search.route.DrivingRouteLine), which no registry serves.
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.RouteLine;
import com.baidu.mapapi.search.core.RouteStep;

import java.util.List;

/**
 * A driving route. The app starts no driving search, so no stand-in code makes one.
 */
public final class DrivingRouteLine extends RouteLine<RouteStep> {

	DrivingRouteLine(List<RouteStep> steps) {
		super(steps);
	}
}
