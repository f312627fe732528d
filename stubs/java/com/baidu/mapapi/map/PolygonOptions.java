// Stands in for the Baidu map SDK (com.baidu.mapapi.map.PolygonOptions), which no registry serves.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public final class PolygonOptions extends OverlayOptions {
	List<LatLng> points;
	Stroke stroke;
	int fillColor;

	/** Keeps a copy of the vertices. */
	public PolygonOptions points(List<LatLng> points) {
		this.points = new ArrayList<LatLng>(points);
		return this;
	}

	public PolygonOptions stroke(Stroke stroke) {
		this.stroke = stroke;
		return this;
	}

	public PolygonOptions fillColor(int fillColor) {
		this.fillColor = fillColor;
		return this;
	}

	@Override
	Overlay newOverlay(BaiduMap map) {
		return new Polygon();
	}
}
