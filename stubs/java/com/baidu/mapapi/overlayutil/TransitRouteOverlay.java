// Stands in for the Baidu map SDK's overlayutil helpers (com.baidu.mapapi.overlayutil.TransitRouteOverlay), which no registry serves.
package com.baidu.mapapi.overlayutil;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.search.route.TransitRouteLine;

import java.util.List;

/**
 * Shows a transit route: a line per step (the steps the route has when addToMap runs), and start
 * and terminal markers with the icons getStartMarker and getTerminalMarker give (null: no icon).
 */
public class TransitRouteOverlay extends OverlayManager {
	private TransitRouteLine route;

	public TransitRouteOverlay(BaiduMap baiduMap) {
		super(baiduMap);
	}

	public void setData(TransitRouteLine route) {
		this.route = route;
	}

	@Override
	public List<OverlayOptions> getOverlayOptions() {
		return routeOptions(route, getStartMarker(), getTerminalMarker());
	}

	public BitmapDescriptor getStartMarker() {
		return null;
	}

	public BitmapDescriptor getTerminalMarker() {
		return null;
	}

	/** Taps on the route's markers are not handled here. */
	@Override
	public boolean onMarkerClick(Marker marker) {
		return false;
	}
}
