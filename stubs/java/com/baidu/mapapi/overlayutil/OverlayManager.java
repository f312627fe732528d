// Stands in for the Baidu map SDK's overlayutil helpers (com.baidu.mapapi.overlayutil.OverlayManager), which no registry serves.
package com.baidu.mapapi.overlayutil;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.RouteLine;
import com.baidu.mapapi.search.core.RouteStep;

import java.util.ArrayList;
import java.util.List;

/**
 * A group of overlays on one map: addToMap puts the items of getOverlayOptions() on the map (after
 * taking off the ones it put there before), removeFromMap takes them off.
 */
public abstract class OverlayManager implements BaiduMap.OnMarkerClickListener {
	private final BaiduMap baiduMap;
	private final List<Overlay> overlays = new ArrayList<Overlay>();

	public OverlayManager(BaiduMap baiduMap) {
		this.baiduMap = baiduMap;
	}

	public abstract List<OverlayOptions> getOverlayOptions();

	@Override
	public abstract boolean onMarkerClick(Marker marker);

	public final void addToMap() {
		removeFromMap();
		for (OverlayOptions options : getOverlayOptions()) {
			overlays.add(baiduMap.addOverlay(options));
		}
	}

	public final void removeFromMap() {
		for (Overlay overlay : overlays) {
			overlay.remove();
		}
		overlays.clear();
	}

	/** A line per step of the route as it is now, a start marker and a terminal marker. */
	static List<OverlayOptions> routeOptions(RouteLine<?> route, BitmapDescriptor start, BitmapDescriptor terminal) {
		List<OverlayOptions> options = new ArrayList<OverlayOptions>();
		List<? extends RouteStep> steps = route.getAllStep();
		if (steps.isEmpty()) {
			return options;
		}
		for (RouteStep step : steps) {
			options.add(new PolylineOptions().points(step.getWayPoints()));
		}
		List<LatLng> first = steps.get(0).getWayPoints();
		List<LatLng> last = steps.get(steps.size() - 1).getWayPoints();
		options.add(new MarkerOptions().position(first.get(0)).icon(start));
		options.add(new MarkerOptions().position(last.get(last.size() - 1)).icon(terminal));
		return options;
	}
}
