/*
 * Plain JUnit checks, with no Robolectric runner, of two static helpers of NewZhaoFangFragment:
 * point-in-polygon and seconds formatting.
 */
package com.welvivel.piaoke.square.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;

public class MapRulesTest {

	/**
	 * The vertices trace a square from 31.0 to 31.2 by 121.0 to 121.2, with a V cut from its whole
	 * top edge down to a tip at (31.1, 121.1).
	 */
	@Test
	public void pointInPolygonByRayCasting() {
		// a triangle, with a concave bite taken out of a square below
		ArrayList<LatLng> shape = new ArrayList<>(Arrays.asList(new LatLng(31.0, 121.0), new LatLng(31.0, 121.2),
				new LatLng(31.2, 121.2), new LatLng(31.1, 121.1), new LatLng(31.2, 121.0)));
		// Below the tip of the V, so inside.
		assertTrue(NewZhaoFangFragment.IsPointInPolygon(shape, new LatLng(31.05, 121.1)));
		// In the left arm beside the V; at latitude 31.15 the V's left edge is at 121.05.
		assertTrue(NewZhaoFangFragment.IsPointInPolygon(shape, new LatLng(31.15, 121.03)));
		assertFalse(NewZhaoFangFragment.IsPointInPolygon(shape, new LatLng(31.15, 121.1))); // in the bite
		assertFalse(NewZhaoFangFragment.IsPointInPolygon(shape, new LatLng(31.3, 121.1)));
		// An empty vertex list contains no point.
		assertFalse(NewZhaoFangFragment.IsPointInPolygon(new ArrayList<LatLng>(), new LatLng(31.1, 121.1)));
	}

	@Test
	public void secondsAsHoursAndMinutes() {
		// 3900 s is 65 minutes, so 1 hour and 5 minutes.
		assertEquals("1时5分钟", NewZhaoFangFragment.formatSecond(3900f));
		// 2100 s is 35 minutes, shown with no hour part.
		assertEquals("35分钟", NewZhaoFangFragment.formatSecond(1200f + 900f));
		// Under a minute gives an empty string, while null gives 0秒.
		assertEquals("", NewZhaoFangFragment.formatSecond(59f));
		assertEquals("0秒", NewZhaoFangFragment.formatSecond(null));
	}
}
