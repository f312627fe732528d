// Stands in for the Baidu map SDK (com.baidu.mapapi.map.OverlayOptions), which no registry serves.
package com.baidu.mapapi.map;

/**
 * What BaiduMap.addOverlay takes; each kind makes its own overlay.
 */
public abstract class OverlayOptions {

	OverlayOptions() {
	}

	Overlay newOverlay(BaiduMap map) {
		return new Overlay();
	}
}
