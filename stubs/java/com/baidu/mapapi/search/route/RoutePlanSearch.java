// Stands in for the Baidu map SDK (com.baidu.mapapi.search.route.RoutePlanSearch), which no registry serves.
package com.baidu.mapapi.search.route;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Route searches without a transit network: the answer, posted to the main looper, is one route
 * whose single subway step runs straight from the start node to the end node.
 */
public final class RoutePlanSearch {
	private final Handler handler = new Handler(Looper.getMainLooper());
	private OnGetRoutePlanResultListener listener;

	private RoutePlanSearch() {
	}

	public static RoutePlanSearch newInstance() {
		return new RoutePlanSearch();
	}

	public void setOnGetRoutePlanResultListener(OnGetRoutePlanResultListener listener) {
		this.listener = listener;
	}

	/** Starts the search; the listener gets the answer later. */
	public boolean transitSearch(TransitRoutePlanOption option) {
		List<TransitRouteLine.TransitStep> steps = new ArrayList<TransitRouteLine.TransitStep>();
		steps.add(new TransitRouteLine.TransitStep(TransitRouteLine.TransitStep.TransitRouteStepType.SUBWAY,
				Arrays.<LatLng> asList(option.from.location, option.to.location)));
		List<TransitRouteLine> lines = new ArrayList<TransitRouteLine>();
		lines.add(new TransitRouteLine(steps));
		final TransitRouteResult result = new TransitRouteResult(lines);
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onGetTransitRouteResult(result);
				}
			}
		});
		return true;
	}
}
