// Stands in for the Baidu map SDK (com.baidu.mapapi.model.LatLngBounds), which no registry serves.
package com.baidu.mapapi.model;

/**
 * A latitude/longitude box. The builder takes the extent of the included points, in any order.
 */
public class LatLngBounds {
	private final double south, west, north, east;

	LatLngBounds(double south, double west, double north, double east) {
		this.south = south;
		this.west = west;
		this.north = north;
		this.east = east;
	}

	/** True when the point lies in the box, edges included. */
	public boolean contains(LatLng point) {
		return point.latitude >= south && point.latitude <= north
				&& point.longitude >= west && point.longitude <= east;
	}

	/** The midpoint of the box. */
	public LatLng getCenter() {
		return new LatLng((south + north) / 2, (west + east) / 2);
	}

	public static final class Builder {
		private double south = Double.MAX_VALUE, west = Double.MAX_VALUE;
		private double north = -Double.MAX_VALUE, east = -Double.MAX_VALUE;

		public Builder include(LatLng point) {
			south = Math.min(south, point.latitude);
			north = Math.max(north, point.latitude);
			west = Math.min(west, point.longitude);
			east = Math.max(east, point.longitude);
			return this;
		}

		public LatLngBounds build() {
			return new LatLngBounds(south, west, north, east);
		}
	}
}
