// Stands in for the Baidu map SDK (com.baidu.mapapi.map.Stroke), which no registry serves.
package com.baidu.mapapi.map;

/**
 * An outline: width in pixels and ARGB colour.
 */
public final class Stroke {
	final int strokeWidth;
	final int color;

	public Stroke(int strokeWidth, int color) {
		this.strokeWidth = strokeWidth;
		this.color = color;
	}
}
