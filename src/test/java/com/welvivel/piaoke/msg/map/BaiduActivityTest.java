/*
 * Builds the location screen from latitude, longitude and address extras and checks that the map
 * centers on that point at zoom 16 with one marker and one text overlay, both counted through
 * MapProbe. Tapping the top-right button sets the static isSendBaiduMap flag and finishes the
 * activity.
 */
package com.welvivel.piaoke.msg.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapProbe;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.TextOptions;
import com.welvivel.piaoke.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BaiduActivityTest {

	@Test
	public void showsTheSentPointAndItsSendButtonSetsTheFlag() {
		// The flag is static and outlives a single test, so it is reset first to make the final
		// assertion prove something.
		BaiduActivity.isSendBaiduMap = false;
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), BaiduActivity.class)
				.putExtra(BaiduActivity.INTENT_LAT_KEY, "31.2304").putExtra(BaiduActivity.INTENT_LON_KEY, "121.4737")
				.putExtra(BaiduActivity.INTENT_ADDRESS_KEY, "上海市黄浦区人民大道200号");
		BaiduActivity activity = Robolectric.buildActivity(BaiduActivity.class, intent).setup().get();
		assertEquals("位置", ((TextView) activity.findViewById(R.id.title)).getText().toString());
		BaiduMap map = ((MapView) activity.findViewById(R.id.bmapView)).getMap();
		assertEquals(31.2304, map.getMapStatus().target.latitude, 0);
		assertEquals(121.4737, map.getMapStatus().target.longitude, 0);
		assertEquals(16f, map.getMapStatus().zoom, 0);
		assertEquals(1, MapProbe.count(map, MarkerOptions.class));
		assertEquals(1, MapProbe.count(map, TextOptions.class));

		TextView send = (TextView) activity.findViewById(R.id.topRightBtn);
		assertEquals("发 送", send.getText().toString());
		send.performClick();
		assertTrue(BaiduActivity.isSendBaiduMap);
		assertTrue(activity.isFinishing());
	}
}
