package cn.edu.gartadex.cm.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.widget.Toast;
import cn.edu.gartadex.cm.common.app.WidgetUtils;
import cn.edu.gartadex.cm.common.geo.Directions;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** WidgetUtils.toast and the Directions distance and angle. */
@RunWith(RobolectricTestRunner.class)
public class ToastAndDirectionsTest {

	@Test
	public void toastShowsTheMessage() {
		Toast toast = WidgetUtils.toast(RuntimeEnvironment.getApplication(), "saved");
		assertSame(toast, ShadowToast.getLatestToast());
		assertEquals("saved", ShadowToast.getTextOfLatestToast());
		assertEquals(Toast.LENGTH_SHORT, toast.getDuration());
	}

	@Test
	public void distIsTheEllipsoidDistanceInMeters() {
		// One degree of longitude on the equator of the WGS84 ellipsoid.
		assertEquals(111319.49f, Directions.dist(0, 0, 0, 1), 0.5f);
		assertEquals(0f, Directions.dist(39.9, 116.4, 39.9, 116.4), 0f);
	}

	@Test
	public void angleIsCountedCounterClockwiseFromEast() {
		// Same meridian: north 90, south 270, the same point -1.
		assertEquals(90, Directions.GetJiaoDu(30, 120, 31, 120), 0);
		assertEquals(270, Directions.GetJiaoDu(31, 120, 30, 120), 0);
		assertEquals(-1, Directions.GetJiaoDu(30, 120, 30, 120), 0);
		// East and west along the equator, then one diagonal per quadrant.
		assertEquals(0, Directions.GetJiaoDu(0, 0, 0, 1), 1e-9);
		assertEquals(180, Directions.GetJiaoDu(0, 1, 0, 0), 1e-9);
		assertEquals(45, Directions.GetJiaoDu(0, 0, 1, 1), 0.01);
		assertEquals(135, Directions.GetJiaoDu(0, 1, 1, 0), 0.01);
		assertEquals(225, Directions.GetJiaoDu(1, 1, 0, 0), 0.01);
		assertEquals(315, Directions.GetJiaoDu(1, 0, 0, 1), 0.01);
	}
}
