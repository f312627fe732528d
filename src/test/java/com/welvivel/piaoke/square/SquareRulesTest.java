package com.welvivel.piaoke.square;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.baidu.mapapi.model.LatLng;
import com.jack.utils.JsonParser;
import com.welvivel.piaoke.R;
import com.welvivel.piaoke.square.entity.MapEntity;
import com.welvivel.piaoke.square.map.NewZhaoFangFragment;
import com.welvivel.piaoke.square.search.BrandSelectAdapter;

@RunWith(RobolectricTestRunner.class)
public class SquareRulesTest {
	static final LatLng HOME = new LatLng(31.2304, 121.4737);

	@Test
	public void estateRowsShowTheDistanceFromTheMapsPointInMetresOrKilometres() {
		BrandSelectAdapter adapter = new BrandSelectAdapter(RuntimeEnvironment.getApplication());
		ArrayList<MapEntity> rows = new ArrayList<>();
		for (String json : new String[] { "{\"name\":\"A\",\"lat\":\"31.2308\",\"lng\":\"121.4741\",\"address\":\"a\"}",
				"{\"name\":\"B\",\"lat\":\"31.2050\",\"lng\":\"121.5900\"}" })
			rows.add(JsonParser.deserializeByJson(json, MapEntity.class));
		adapter.setEntities(rows);
		NewZhaoFangFragment.globle_lat = HOME.latitude;
		NewZhaoFangFragment.globle_lon = HOME.longitude;
		View near = adapter.getView(0, null, null);
		assertEquals("58米", ((TextView) near.findViewById(R.id.distance_tv)).getText().toString());
		assertEquals("a", ((TextView) near.findViewById(R.id.address_tv)).getText().toString());
		String far = ((TextView) adapter.getView(1, null, null).findViewById(R.id.distance_tv)).getText().toString();
		assertTrue(far, far.matches("11\\.\\d+公里"));
		NewZhaoFangFragment.globle_lat = NewZhaoFangFragment.globle_lon = 0;
	}
}
