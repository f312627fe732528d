/*
 * Shows one location on a Baidu map. Coordinates and an address label arrive as intent extras, and
 * the map centers on that point with a marker and a text overlay. An optional right title button
 * marks the location as chosen and closes the screen. The map view's lifecycle follows the
 * activity's onResume, onPause and onDestroy.
 */
package com.welvivel.piaoke.msg.map;

import android.os.Bundle;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.TextOptions;
import com.baidu.mapapi.model.LatLng;
import com.jack.utils.Trace;
import com.jack.utils.Utils;
import com.welvivel.piaoke.BaseActivity;
import com.welvivel.piaoke.R;
import com.welvivel.piaoke.home.TitleNavView;

public class BaiduActivity extends BaseActivity implements TitleNavView.TitleListener {
	public static final String INTENT_ADDRESS_KEY = "INTENT_ADDRESS_KEY";
	public static final String INTENT_LAT_KEY = "INTENT_LAT_KEY";
	public static final String INTENT_LON_KEY = "INTENT_LON_KEY";
	/***是否显示右键 true:显示，false：不显示*/
	public static final String INTENT_IS_SHOW_RIGHT_KEY = "INTENT_IS_SHOW_RIGHT_KEY";
	private MapView mMapView = null;
	private BaiduMap mBaiduMap;
	private String address;
	/**
	 * Static, so it outlives this activity; only onTopRightEvent sets it here, and nothing in this
	 * class clears it.
	 */
	public static boolean isSendBaiduMap = false;
	@Override
	protected void setContentView() {

	}

	@Override
	protected void initializeViews() {
		String lat = getIntent().getStringExtra(INTENT_LAT_KEY);
		String lon = getIntent().getStringExtra(INTENT_LON_KEY);
		address = getIntent().getStringExtra(INTENT_ADDRESS_KEY);
		// The send button is shown unless the extra is passed as false.
		boolean isShowRight = getIntent().getBooleanExtra(INTENT_IS_SHOW_RIGHT_KEY, true);
		setContentView(R.layout.baidu_map_view);
		TitleNavView titleView = new TitleNavView(findViewById(R.id.topLayout), "位置", this, true);
		titleView.setShowLeft(true);
		if(isShowRight) {
			titleView.setRightBtnText("发 送");
		}
		

		// Both coordinate extras are required: a null or non-numeric string makes parseDouble
		// throw before the map is built.
		double cLat = Double.parseDouble(lat);
		double cLon = Double.parseDouble(lon);

		Trace.d("clat:" + cLat + " clon:" + cLon);
		mMapView = (MapView) findViewById(R.id.bmapView);
		mBaiduMap = mMapView.getMap();
		mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
		// Removes the map view's child at index 1, which needs the view to have at least two
		// children.
		mMapView.removeViewAt(1);

		// 构建地图状态
		LatLng point = new LatLng(cLat, cLon);
		MapStatus mMapStatus = new MapStatus.Builder().target(point).zoom(16f).build();
		// 设置地图状态
		MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mMapStatus);
		mBaiduMap.setMapStatus(mMapStatusUpdate);
		mBaiduMap.addOverlay(new MarkerOptions().position(point).icon(BitmapDescriptorFactory.fromResource(R.drawable.bubble_wrongpoi)));
		// Prefixing with an empty string makes a missing address show as the text "null".
		mBaiduMap.addOverlay(new TextOptions().position(point).bgColor(0xAAFFFF00).fontColor(0xFFFF00FF).fontSize(24).text(""+address));

	}

	@Override
	protected void initializeData() {

	}

	@Override
	protected void onPause() {
		// The null check guards lifecycle calls made while the map view is still unassigned.
		if (mMapView != null) {
			mMapView.onPause();
		}
		super.onPause();
	}

	@Override
	public void onBack() {
		finish();
	}

	@Override
	public void onTopRightEvent() {
		// Set before finish so the flag is already true once this screen closes.
		isSendBaiduMap = true;
		finish();
	}

	@Override
	protected void onResume() {
		if (mMapView != null) {
			mMapView.onResume();
		}
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		if (mMapView != null) {
			mMapView.onDestroy();
		}
		super.onDestroy();
		// Runs after super.onDestroy, unbinding the root layout once the map has been destroyed.
		Utils.unbindLayout(findViewById(R.id.rootLayout));
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

}
