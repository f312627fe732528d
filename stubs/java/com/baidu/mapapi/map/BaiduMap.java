// Stands in for the Baidu map SDK (com.baidu.mapapi.map.BaiduMap), which no registry serves.
package com.baidu.mapapi.map;

import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * The map of one MapView: its overlays, its status (target and zoom, the zoom kept within the
 * min/max levels) and its listeners. Nothing is drawn.
 * <ul>
 * <li>animateMapStatus posts the change to the main looper; there the listener gets
 * onMapStatusChangeStart with the old status (getMapStatus still returns it), then the update is
 * applied, then onMapStatusChange and onMapStatusChangeFinish with the new one. Updates apply in
 * order, each to the status left by the one before. setMapStatus applies at once and posts the
 * three calls.</li>
 * <li>onMapLoaded: posted once the MapView has been laid out (or, when that has happened already,
 * right after the callback is set); each callback is called once.</li>
 * <li>A tap on the MapView (ACTION_UP) inside a marker's icon goes to the OnMarkerClickListener,
 * topmost marker first.</li>
 * </ul>
 */
public class BaiduMap {
	public static final int MAP_TYPE_NORMAL = 1;

	final MapView view;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<Overlay> overlays = new ArrayList<Overlay>();
	private final UiSettings uiSettings = new UiSettings();
	private final Projection projection = new Projection(this);
	private MapStatus status = new MapStatus(new LatLng(39.915, 116.404), 12f);
	private float maxZoom = 21f, minZoom = 3f;
	private int mapType = MAP_TYPE_NORMAL;
	private boolean myLocationEnabled;
	private MyLocationData myLocationData;
	private MyLocationConfiguration myLocationConfiguration;
	private OnMapStatusChangeListener statusListener;
	private OnMapLoadedCallback loadedCallback;
	private OnMarkerClickListener markerListener;
	private boolean laidOut;

	BaiduMap(MapView view) {
		this.view = view;
	}

	public void setMapType(int mapType) {
		this.mapType = mapType;
	}

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	public MapStatus getMapStatus() {
		return status;
	}

	/** Always there; it follows the current status and MapView size. */
	public Projection getProjection() {
		return projection;
	}

	public void setMaxAndMinZoomLevel(float max, float min) {
		maxZoom = max;
		minZoom = min;
		status = new MapStatus(status.target, clamp(status.zoom));
	}

	public void setMapStatus(MapStatusUpdate update) {
		final MapStatus old = status;
		apply(update);
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (statusListener != null) {
					statusListener.onMapStatusChangeStart(old);
					statusListener.onMapStatusChange(status);
					statusListener.onMapStatusChangeFinish(status);
				}
			}
		});
	}

	public void animateMapStatus(final MapStatusUpdate update) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (statusListener != null) {
					statusListener.onMapStatusChangeStart(status);
				}
				apply(update);
				if (statusListener != null) {
					statusListener.onMapStatusChange(status);
					statusListener.onMapStatusChangeFinish(status);
				}
			}
		});
	}

	private void apply(MapStatusUpdate update) {
		status = new MapStatus(update.target != null ? update.target : status.target,
				clamp(Float.isNaN(update.zoom) ? status.zoom : update.zoom));
	}

	private float clamp(float zoom) {
		return Math.max(minZoom, Math.min(maxZoom, zoom));
	}

	/** A Marker for MarkerOptions, a Polygon for PolygonOptions, a plain Overlay otherwise. */
	public Overlay addOverlay(OverlayOptions options) {
		Overlay overlay = options.newOverlay(this);
		overlay.map = this;
		overlay.options = options;
		overlays.add(overlay);
		return overlay;
	}

	void removeOverlay(Overlay overlay) {
		overlays.remove(overlay);
	}

	/** Removes every overlay. */
	public void clear() {
		overlays.clear();
	}

	public void setMyLocationEnabled(boolean enabled) {
		myLocationEnabled = enabled;
	}

	public void setMyLocationData(MyLocationData data) {
		myLocationData = data;
	}

	public void setMyLocationConfigeration(MyLocationConfiguration configuration) {
		myLocationConfiguration = configuration;
	}

	public void setOnMapStatusChangeListener(OnMapStatusChangeListener listener) {
		statusListener = listener;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		markerListener = listener;
	}

	public void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
		loadedCallback = callback;
		if (laidOut) {
			handler.post(fireLoaded);
		}
	}

	/** Called by MapView.onDestroy: the listeners are dropped, so nothing is called back. */
	void destroy() {
		statusListener = null;
		loadedCallback = null;
		markerListener = null;
	}

	/** Called by the MapView on each layout; the first one loads the map. */
	void laidOut() {
		if (!laidOut) {
			laidOut = true;
			handler.post(fireLoaded);
		}
	}

	private final Runnable fireLoaded = new Runnable() {
		@Override
		public void run() {
			OnMapLoadedCallback callback = loadedCallback;
			loadedCallback = null;
			if (callback != null) {
				callback.onMapLoaded();
			}
		}
	};

	/** A tap at a MapView pixel: the topmost marker whose icon holds it gets clicked. */
	void tap(Point point) {
		for (int i = overlays.size() - 1; i >= 0; i--) {
			Overlay overlay = overlays.get(i);
			if (overlay instanceof Marker && ((Marker) overlay).contains(point)) {
				if (markerListener != null) {
					markerListener.onMarkerClick((Marker) overlay);
				}
				return;
			}
		}
	}

	public interface OnMapStatusChangeListener {
		void onMapStatusChangeStart(MapStatus status);

		void onMapStatusChange(MapStatus status);

		void onMapStatusChangeFinish(MapStatus status);
	}

	public interface OnMapLoadedCallback {
		void onMapLoaded();
	}

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}
}
