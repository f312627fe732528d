// Stands in for the Baidu map SDK (com.baidu.mapapi.search.route.TransitRouteLine), which no registry serves.
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.RouteLine;
import com.baidu.mapapi.search.core.RouteStep;

import java.util.List;

/**
 * A transit route made of typed steps.
 */
public final class TransitRouteLine extends RouteLine<TransitRouteLine.TransitStep> {

	TransitRouteLine(List<TransitStep> steps) {
		super(steps);
	}

	public static final class TransitStep extends RouteStep {
		private final TransitRouteStepType stepType;

		TransitStep(TransitRouteStepType stepType, List<LatLng> wayPoints) {
			super(wayPoints);
			this.stepType = stepType;
		}

		public TransitRouteStepType getStepType() {
			return stepType;
		}

		public enum TransitRouteStepType {
			SUBWAY
		}
	}
}
