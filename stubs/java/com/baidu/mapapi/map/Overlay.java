// Stands in for the Baidu map SDK (com.baidu.mapapi.map.Overlay), which no registry serves.
package com.baidu.mapapi.map;

/**
 * Something BaiduMap.addOverlay put on the map; it keeps the options it was made from.
 */
public class Overlay {
	BaiduMap map;
	OverlayOptions options;

	Overlay() {
	}

	/** Takes it off its map. */
	public void remove() {
		map.removeOverlay(this);
	}
}
