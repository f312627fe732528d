// Stands in for the Baidu map SDK (com.baidu.mapapi.map.BitmapDescriptorFactory), which no registry serves.
package com.baidu.mapapi.map;

import android.graphics.Bitmap;

public final class BitmapDescriptorFactory {

	/** A drawable resource as icon. */
	public static BitmapDescriptor fromResource(int resourceId) {
		return new BitmapDescriptor(null, resourceId);
	}

	/** Copies the bitmap, so the caller may recycle it right away. */
	public static BitmapDescriptor fromBitmap(Bitmap bitmap) {
		return new BitmapDescriptor(bitmap.copy(Bitmap.Config.ARGB_8888, false), 0);
	}
}
