// Stands in for the Baidu map SDK (com.baidu.mapapi.map.BitmapDescriptor), which no registry serves.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

/**
 * A marker icon: its own copy of a bitmap, or a drawable resource id that is looked up with the
 * map's context when a marker is added (fromResource has no context).
 */
public final class BitmapDescriptor {
	private final Bitmap bitmap;
	private final int resourceId;

	BitmapDescriptor(Bitmap bitmap, int resourceId) {
		this.bitmap = bitmap;
		this.resourceId = resourceId;
	}

	/** Frees the bitmap; markers added with it keep working. */
	public void recycle() {
		if (bitmap != null) {
			bitmap.recycle();
		}
	}

	/** Width and height in pixels. */
	@SuppressWarnings("deprecation")
	int[] size(Context context) {
		if (bitmap != null) {
			return new int[] { bitmap.getWidth(), bitmap.getHeight() };
		}
		Drawable drawable = context.getResources().getDrawable(resourceId);
		return new int[] { Math.max(0, drawable.getIntrinsicWidth()), Math.max(0, drawable.getIntrinsicHeight()) };
	}
}
