// Stands in for the Baidu map SDK (com.baidu.mapapi.map.Polygon), which no registry serves.
package com.baidu.mapapi.map;

/**
 * What BaiduMap.addOverlay returns for PolygonOptions.
 */
public final class Polygon extends Overlay {

	Polygon() {
	}
}
