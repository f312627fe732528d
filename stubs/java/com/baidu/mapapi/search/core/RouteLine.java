// Stands in for the Baidu map SDK (com.baidu.mapapi.search.core.RouteLine), which no registry serves.
package com.baidu.mapapi.search.core;

import java.util.List;

/**
 * A route: its steps in order, each starting where the one before ends.
 */
public class RouteLine<T extends RouteStep> {
	private final List<T> steps;

	protected RouteLine(List<T> steps) {
		this.steps = steps;
	}

	/** The line's own list, so removing from it changes the route. */
	public List<T> getAllStep() {
		return steps;
	}
}
