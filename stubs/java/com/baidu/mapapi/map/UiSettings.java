// Stands in for the Baidu map SDK (com.baidu.mapapi.map.UiSettings), which no registry serves.
package com.baidu.mapapi.map;

/**
 * Gesture switches. The stand-in map has no rotation or tilt at all, so these are only kept.
 */
public final class UiSettings {
	boolean rotateGesturesEnabled = true;
	boolean overlookingGesturesEnabled = true;

	UiSettings() {
	}

	public void setRotateGesturesEnabled(boolean enabled) {
		rotateGesturesEnabled = enabled;
	}

	public void setOverlookingGesturesEnabled(boolean enabled) {
		overlookingGesturesEnabled = enabled;
	}
}
