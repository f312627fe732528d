/*
 * Draws MapEntity items as Baidu map markers. Each icon is built by inflating a layout, filling in
 * price and name text, and snapshotting the view into a bitmap. drawMarker and drawSimgleMarker
 * both go through getBitMap, put the entity in a Bundle under EXTRA_INFO_BUNDEL_NAME, and add the
 * marker to the map. Options, overlays and drawn entities are tracked in three lists, and mapList
 * lets repeated batches skip entities already drawn. clearAll wipes the lists and the whole map,
 * while removeAllOverlay removes only the tracked overlays.
 */
package com.welvivel.piaoke.square.map;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Point;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.overlayutil.OverlayManager;
import com.jack.utils.Trace;
import com.welvivel.piaoke.R;
import com.welvivel.piaoke.square.entity.MapEntity;

import java.util.ArrayList;
import java.util.List;

public final class MyOverlayManager extends OverlayManager implements BaiduMap.OnMarkerClickListener{
	public static final String EXTRA_INFO_BUNDEL_NAME = "MarkAdditionInfo";
	private BaiduMap baiduMap = null;
	/**
	 * Gets an entry for every built MarkerOptions, including ones whose addOverlay later failed,
	 * so it can be longer than mOverlayList.
	 */
	private List<OverlayOptions> mOverLayOptionList = new ArrayList<OverlayOptions>();
	private List<Overlay> mOverlayList=new ArrayList<Overlay>();
	private Marker mTargetMarker;
	private Context context;
	private BaiduMap.OnMarkerClickListener markerClickListener;
	/**
	 * Entities already on the map; the contains check in drawMarker relies on MapEntity's equals.
	 */
	private ArrayList<MapEntity> mapList = new ArrayList<MapEntity>();
	
	public MyOverlayManager(BaiduMap baiduMap,Context context ,BaiduMap.OnMarkerClickListener markerClickListener) {
		super(baiduMap);
		this.markerClickListener = markerClickListener;
		this.baiduMap = baiduMap;
		this.context = context;
	}

	/**
	 * Markers here are added directly by the draw methods, not through this list.
	 */
	@Override
	public List<OverlayOptions> getOverlayOptions() {
		return null;
	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		// Reports every click as handled and does nothing else.
		return true;
	}

	/**
	 * 画筛选图标 店名--价格
	 * @param entities
	 */
	public void drawMarker(List<MapEntity> entities){
		// Once more than 500 entities are drawn, clearAll empties the whole map before this batch.
		// That also removes the target marker, because baiduMap.clear is used.
		if(mapList.size() > 500){
			clearAll();
		}
		int i = 0;
		Bundle bundle = null;
		for(MapEntity mapEntity : entities){
			if (mapList.contains(mapEntity)) {
				continue;
			}
			
			// Lat and lng are parsed from strings; a non-numeric value throws
			// NumberFormatException out of the loop and aborts the rest of the batch.
			LatLng latLng = new LatLng(Double.parseDouble(mapEntity.getLat()), Double.parseDouble(mapEntity.getLng()));
			Bitmap bitmap = getBitMap(mapEntity, false,false);
			if(bitmap == null){
				continue;
			}
			
			BitmapDescriptor bitmapDescriptor = null;
			// If the descriptor can't be built, a GC is requested and the entity is skipped; it is
			// not added to mapList, so a later call retries it.
			try {
				bitmapDescriptor = BitmapDescriptorFactory.fromBitmap(bitmap);
			} catch (Exception e) {
				System.gc();
				continue;
			}
			
			
			// i counts icons built since the last GC request; every 20th one requests another.
			i++;
			// The source bitmap is recycled right after the descriptor is made and is not used
			// again.
			if (bitmap != null && !bitmap.isRecycled()) {  
				bitmap.recycle();
			}
			
			bundle = new Bundle();
			bundle.putSerializable(EXTRA_INFO_BUNDEL_NAME, mapEntity);
			MarkerOptions markerOptions=null;
			try {
				markerOptions = new MarkerOptions().position(latLng).icon(bitmapDescriptor).extraInfo(bundle).draggable(false).anchor(0.5f, 0.3f);
			} catch (Exception e) {
			}
			if (markerOptions == null) {
				continue;
			}
			
			mOverLayOptionList.add(markerOptions);
			Marker marker;
			try {
				marker = (Marker)baiduMap.addOverlay(markerOptions);
				mOverlayList.add(marker);
				// The entity is recorded only after addOverlay succeeds, so a failed add is
				// retried on the next call.
				mapList.add(mapEntity);
				bitmapDescriptor.recycle();
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			if(i >= 20){
				System.gc();
				i=0;
			}
		}
		System.gc();
	}
	
	/**
	 * 画单个图标
	 * @param mapEntity
	 */
	public Marker drawSimgleMarker(MapEntity mapEntity){
		Marker marker = null;
			// Same steps as drawMarker for one entity, but with no duplicate check and no 500
			// limit. A fromBitmap failure propagates to the caller. Returns null when the bitmap
			// or options can't be built, and also when addOverlay throws.
			LatLng latLng = new LatLng(Double.parseDouble(mapEntity.getLat()), Double.parseDouble(mapEntity.getLng()));
			Bitmap bitmap = getBitMap(mapEntity, false,false);
			if(bitmap == null){
				return null;
			}
			BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory.fromBitmap(bitmap);
			if (bitmap != null && !bitmap.isRecycled()) {  
				bitmap.recycle();
			}
			
			Bundle bundle = new Bundle();
			bundle.putSerializable(EXTRA_INFO_BUNDEL_NAME, mapEntity);
			MarkerOptions markerOptions=null;
			try {
				markerOptions = new MarkerOptions().position(latLng).icon(bitmapDescriptor).extraInfo(bundle).draggable(false).anchor(0.5f, 0.3f);
			} catch (Exception e) {
			}
			if (markerOptions == null) {
				return null;
			}
			mOverLayOptionList.add(markerOptions);
			
			try {
				marker = (Marker)baiduMap.addOverlay(markerOptions);
				mOverlayList.add(marker);
				mapList.add(mapEntity);
				bitmapDescriptor.recycle();
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			System.gc();
		return marker;
	}
	
	/**
	 * The two boolean parameters are not read. The result is the view's drawing cache, and both
	 * draw methods skip the entity when it is null.
	 */
	public Bitmap getBitMap(MapEntity mapEntity, boolean paramBoolean1,boolean paramBoolean2){
		View view = LayoutInflater.from(context).inflate(R.layout.map_bitmap_layout, null);
		TextView ponit_view = (TextView) view.findViewById(R.id.map_point);
		
		if (mapEntity.getWorkmate() == null) {
			String price = mapEntity.getAvgprice();
			
			// Long prices are cut to five characters, e.g. "12345.67" shows as "12345".
			if (price.length() >= 5) {
				price = price.substring(0, 5);
			}
			
			ponit_view.setText(price);
			if (mapEntity.isIs_press()) {
				ponit_view.setPressed(true);
				ponit_view.setTextColor(0xff63a8e0);
			}else {
				ponit_view.setTextColor(Color.WHITE);
			}
			
		}else {
			ponit_view.setText("");
			ponit_view.setBackgroundResource(R.drawable.icon_workmate);
		}
		
		TextView name_view = (TextView) view.findViewById(R.id.mark_content);
		name_view.getPaint().setFakeBoldText(true);
		
		name_view.setText(mapEntity.getName());
		
		// Grades "1" and "2" show the full name. Other grades show the text from the first space
		// on, space included ("Park A" gives " A"), or hide the name when there is no space.
		if (mapEntity.getGrade().equals("1") || mapEntity.getGrade().equals("2")) {
			name_view.setVisibility(View.VISIBLE);
		}else {
			if (mapEntity.getName().contains(" ")) {
				int index = mapEntity.getName().indexOf(" ");
				String new_name = mapEntity.getName().substring(index);
				Trace.d("new_name:"+new_name);
				name_view.setText(new_name);
				name_view.setVisibility(View.VISIBLE);
			}else {
				name_view.setVisibility(View.GONE);
			}
		}
		
		view.setDrawingCacheEnabled(true);
		// UNSPECIFIED specs let the view take its natural size, and the layout call gives it that
		// size so the drawing cache has real dimensions.
		view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
		view.buildDrawingCache();

		return view.getDrawingCache();
	}

	

	/**
	 * Also removes every overlay on the map, including ones not in these lists.
	 */
	public void clearAll() {
		mOverLayOptionList.clear();
		mOverlayList.clear();
		mapList.clear();
		baiduMap.clear();
	}
	
	/**
	 * Removes only the tracked overlays one by one, so the target marker stays; a failing remove
	 * is logged and the rest continue.
	 */
	public void removeAllOverlay() {
		mOverLayOptionList.clear();
		mapList.clear();
		for (Overlay marker : mOverlayList) {
			if (marker != null) {
				try {
					marker.remove();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		mOverlayList.clear();
		System.gc();
	}
	
	
	/**
	 * The user-location marker is kept in mTargetMarker rather than the lists, so only clearAll's
	 * map-wide clear takes it away.
	 */
	public void drawTargetMarker(LatLng latLng) {
		BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory.fromResource(R.drawable.map_location_user);
		MarkerOptions markerOptions = new MarkerOptions().position(latLng).icon(bitmapDescriptor).draggable(false);
		mTargetMarker = (Marker)this.baiduMap.addOverlay(markerOptions);
	}

	@SuppressWarnings("unused")
	private LatLng getMovePiont(LatLng paramLatLng1, LatLng paramLatLng2) {
		DisplayMetrics displayMetrics = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay()
				.getMetrics(displayMetrics);

		Point point = new Point(displayMetrics.widthPixels / 4,
				displayMetrics.heightPixels / 4);
		LatLng latLng = this.baiduMap.getProjection().fromScreenLocation(
				point);
		LatLng mapTargetLatLng = new LatLng(paramLatLng2.latitude
				- (latLng.latitude - paramLatLng1.latitude),
				paramLatLng1.longitude);
		return mapTargetLatLng;
	}

	/**
	 * Scales by the x/y factors (100x40 at 0.5, 0.5 gives 50x20) and recycles the input unless it
	 * is returned. The caller must not use bitmap afterwards.
	 */
	public static Bitmap zoomImg(Bitmap bitmap, float scaleX,
			float scaleY) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		Matrix matrix = new Matrix();
		matrix.postScale(scaleX, scaleY);

		Bitmap scaledBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height,
				matrix, true);
		if (bitmap != null && !bitmap.isRecycled() && scaledBitmap != bitmap) {
			bitmap.recycle();
		}

		return scaledBitmap;
	}

}
