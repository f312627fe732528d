// Stands in for the Baidu map SDK (com.baidu.mapapi.search.route.OnGetRoutePlanResultListener), which no registry serves.
package com.baidu.mapapi.search.route;

public interface OnGetRoutePlanResultListener {
	void onGetWalkingRouteResult(WalkingRouteResult result);

	void onGetTransitRouteResult(TransitRouteResult result);

	void onGetDrivingRouteResult(DrivingRouteResult result);
}
