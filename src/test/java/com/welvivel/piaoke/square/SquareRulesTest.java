/*
 * Checks two square-screen rules without a backend: how BrandSelectAdapter writes an estate's
 * distance from the point held in NewZhaoFangFragment's statics, and what a search does on the
 * square tab and in the estate picker when no location fix has been given.
 */
package com.welvivel.piaoke.square;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.baidu.mapapi.model.LatLng;
import com.jack.utils.JsonParser;
import com.welvivel.piaoke.R;
import com.welvivel.piaoke.home.PiaoKeHomeActivity;
import com.welvivel.piaoke.pull.widget.PullToRefreshView;
import com.welvivel.piaoke.square.entity.MapEntity;
import com.welvivel.piaoke.square.map.NewZhaoFangFragment;
import com.welvivel.piaoke.square.search.BrandSelectAdapter;
import com.welvivel.piaoke.square.zhuanyongjing.BrandSelectActivity;

@RunWith(RobolectricTestRunner.class)
public class SquareRulesTest {
	/**
	 * The point that rows are measured from; it reaches the adapter through the fragment's
	 * statics, not through the adapter itself.
	 */
	static final LatLng HOME = new LatLng(31.2304, 121.4737);

	@Test
	public void estateRowsShowTheDistanceFromTheMapsPointInMetresOrKilometres() {
		BrandSelectAdapter adapter = new BrandSelectAdapter(RuntimeEnvironment.getApplication());
		ArrayList<MapEntity> rows = new ArrayList<>();
		for (String json : new String[] { "{\"name\":\"A\",\"lat\":\"31.2308\",\"lng\":\"121.4741\",\"address\":\"a\"}",
				"{\"name\":\"B\",\"lat\":\"31.2050\",\"lng\":\"121.5900\"}" })
			rows.add(JsonParser.deserializeByJson(json, MapEntity.class));
		adapter.setEntities(rows);
		// The adapter reads these statics when it binds a row, so they must be set before getView.
		NewZhaoFangFragment.globle_lat = HOME.latitude;
		NewZhaoFangFragment.globle_lon = HOME.longitude;
		View near = adapter.getView(0, null, null);
		// Row A lies about 58 m from the point and is written in whole metres.
		assertEquals("58米", ((TextView) near.findViewById(R.id.distance_tv)).getText().toString());
		assertEquals("a", ((TextView) near.findViewById(R.id.address_tv)).getText().toString());
		String far = ((TextView) adapter.getView(1, null, null).findViewById(R.id.distance_tv)).getText().toString();
		// Row B lies over 11 km away and is written in kilometres with a decimal part, so only
		// that form is checked.
		assertTrue(far, far.matches("11\\.\\d+公里"));
		// Zeroed so that later tests in the same run do not measure from this point.
		NewZhaoFangFragment.globle_lat = NewZhaoFangFragment.globle_lon = 0;
	}

	/** With no located city (no fix yet) a search says so and its list stops showing the refresh. */
	@Test
	public void searchWithNoLocatedCityEndsItsRefresh() {
		// Unlike HomeTabsTest, no fix is given before the activity is built, so no city has been
		// located.
		PiaoKeHomeActivity home = Robolectric.buildActivity(PiaoKeHomeActivity.class).setup().get();
		home.findViewById(R.id.tab_square).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		View square = home.getSupportFragmentManager().findFragmentById(R.id.home_content).getView();
		View picker = Robolectric.buildActivity(BrandSelectActivity.class).setup().get().getWindow().getDecorView();
		// The square tab and the picker use the same ids for the search box and the list, so one
		// loop checks both.
		for (View screen : new View[] { square, picker }) {
			((EditText) screen.findViewById(R.id.tv_serach)).setText("花园");
			assertEquals("定位失败,请打开定位权限后再尝试 ", ShadowToast.getTextOfLatestToast());
			PullToRefreshView list = (PullToRefreshView) screen.findViewById(R.id.brand_listView);
			// The list's header sits at position 0, and its first child is expected to be GONE.
			assertEquals(View.GONE, ((ViewGroup) list.getAdapter().getView(0, null, list)).getChildAt(0).getVisibility());
		}
	}
}
