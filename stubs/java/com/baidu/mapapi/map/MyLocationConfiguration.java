// Stands in for the Baidu map SDK (com.baidu.mapapi.map.MyLocationConfiguration), which no registry serves.
package com.baidu.mapapi.map;

/**
 * How the device location is shown: mode, whether its direction shows, and an icon (null: the
 * default one).
 */
public final class MyLocationConfiguration {
	final LocationMode locationMode;
	final boolean enableDirection;
	final BitmapDescriptor customMarker;

	public MyLocationConfiguration(LocationMode locationMode, boolean enableDirection, BitmapDescriptor customMarker) {
		this.locationMode = locationMode;
		this.enableDirection = enableDirection;
		this.customMarker = customMarker;
	}

	public enum LocationMode {
		NORMAL
	}
}
