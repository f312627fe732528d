// Stands in for the Baidu map SDK (com.baidu.mapapi.map.TextOptions), which no registry serves.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

/**
 * A text label at a point; colours are ARGB.
 */
public final class TextOptions extends OverlayOptions {
	LatLng position;
	int bgColor;
	int fontColor;
	int fontSize;
	String text;

	public TextOptions position(LatLng position) {
		this.position = position;
		return this;
	}

	public TextOptions bgColor(int bgColor) {
		this.bgColor = bgColor;
		return this;
	}

	public TextOptions fontColor(int fontColor) {
		this.fontColor = fontColor;
		return this;
	}

	public TextOptions fontSize(int fontSize) {
		this.fontSize = fontSize;
		return this;
	}

	public TextOptions text(String text) {
		this.text = text;
		return this;
	}
}
