package com.baidu.mapapi.map;

import android.graphics.Point;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.baidu.mapapi.model.LatLng;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** Tests' view of the map stand-in: what is on a map, and a finger tap at a point. */
public final class MapProbe {

	@SuppressWarnings("unchecked")
	public static List<Overlay> overlays(BaiduMap map) {
		try {
			Field f = BaiduMap.class.getDeclaredField("overlays");
			f.setAccessible(true);
			return new ArrayList<>((List<Overlay>) f.get(map));
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** The markers' extra values under key, in drawing order. */
	public static List<Object> markers(BaiduMap map, String key) {
		List<Object> found = new ArrayList<>();
		for (Overlay o : overlays(map))
			if (o instanceof Marker && ((Marker) o).getExtraInfo() != null && ((Marker) o).getExtraInfo().get(key) != null)
				found.add(((Marker) o).getExtraInfo().get(key));
		return found;
	}

	/** How many overlays came from options of this kind. */
	public static int count(BaiduMap map, Class<? extends OverlayOptions> kind) {
		int n = 0;
		for (Overlay o : overlays(map))
			n += kind.isInstance(o.options) ? 1 : 0;
		return n;
	}

	/** A finger down and up on the map at the point. */
	public static void tap(MapView view, LatLng at) {
		Point p = view.getMap().getProjection().toScreenLocation(at);
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, p.x, p.y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, p.x, p.y, 0));
	}
}
