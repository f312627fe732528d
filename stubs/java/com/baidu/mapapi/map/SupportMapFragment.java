// Stands in for the Baidu map SDK (com.baidu.mapapi.map.SupportMapFragment), which no registry serves.
package com.baidu.mapapi.map;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * A support Fragment around a MapView. onCreateView makes a new MapView and returns it without
 * attaching it to the container, so a subclass may put it into its own layout.
 */
public class SupportMapFragment extends Fragment {
	private MapView mapView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mapView = new MapView(getActivity());
		return mapView;
	}

	public MapView getMapView() {
		return mapView;
	}

	/** A destroyed fragment's map calls nothing back. */
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mapView != null) {
			mapView.onDestroy();
		}
	}
}
