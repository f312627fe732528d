package com.welvivel.piaoke.square;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.jack.lib.net.RequestInformation;
import com.jack.utils.JsonParser;
import com.welvivel.piaoke.BackendTestCase;
import com.welvivel.piaoke.BaseEntity;
import com.welvivel.piaoke.R;
import com.welvivel.piaoke.square.entity.MapEntity;
import com.welvivel.piaoke.square.entity.MapListEntity;
import com.welvivel.piaoke.square.map.NewZhaoFangFragment;
import com.welvivel.piaoke.square.search.BrandSelectAdapter;
import com.welvivel.piaoke.views.viewpager.entity.ProductEntity;
import com.welvivel.piaoke.views.viewpager.entity.ProductListEntity;

@RunWith(RobolectricTestRunner.class)
public class SquareRulesTest extends BackendTestCase {
	static final LatLng HOME = new LatLng(31.2304, 121.4737);

	/** Sends the GET through the app's client and waits for its parsed answer. */
	private static <T extends BaseEntity> T get(String url, Class<T> type) throws Exception {
		return answer(new RequestInformation(url, "GET"), type);
	}

	private static MapListEntity search(String query) throws Exception {
		return get("http://phone.example/index/estate_search?" + query, MapListEntity.class);
	}

	@Test
	public void estateSearchPagesTheCitysMatchesNearestFirst() throws Exception {
		String near = "lat=31.2304&lng=121.4737&city=上海&search_name=";
		double last = 0;
		for (int page = 1; page <= 3; page++) {
			ArrayList<MapEntity> list = search(near + "&page=" + page).getList();
			assertEquals(page < 3 ? 10 : 7, list.size()); // 27 estates
			for (MapEntity e : list) {
				double d = DistanceUtil.getDistance(HOME, new LatLng(Double.parseDouble(e.getLat()), Double.parseDouble(e.getLng())));
				assertTrue(e.getName(), d >= last);
				last = d;
			}
		}
		assertEquals(0, search(near + "&page=4").getList().size());
		assertEquals(2, search(near + "%E5%BC%A0%E6%B1%9F&page=1").getList().size()); // 张江
		assertEquals(0, search("lat=31.2&lng=121.4&city=北京&search_name=&page=1").getList().size());
		MapListEntity refused = search("lng=121.4&city=上海&page=1");
		assertEquals(400, refused.getStat());
		assertEquals("没有位置", refused.getMsg());
	}

	@Test
	public void feedListsRentRequestsLatestFirstThenEstates() throws Exception {
		ArrayList<ProductEntity> first = get("http://phone.example/index/info_list?page=1", ProductListEntity.class).getList();
		String previous = "9";
		for (int i = 0; i < 8; i++) {
			assertEquals("2", first.get(i).getFlag());
			assertTrue(first.get(i).getAdd_time().compareTo(previous) < 0);
			previous = first.get(i).getAdd_time();
		}
		assertEquals("1", first.get(8).getFlag());
		assertEquals("黄浦区-人民广场 黄浦区福州路666号", first.get(8).getDesc());
		for (ProductEntity p : first)
			if ("张江汤臣豪园".equals(p.getEstate_name()) && "2".equals(p.getFlag()))
				assertEquals("18/31.205/121.59", p.getEstate_id() + "/" + p.getLat() + "/" + p.getLng());
			else if ("古北新城".equals(p.getEstate_name()))
				assertNull(p.getEstate_id()); // not an estate of the seed
		assertEquals(5, get("http://phone.example/index/info_list?page=4", ProductListEntity.class).getList().size());
		assertEquals(0, get("http://phone.example/index/info_list?page=5", ProductListEntity.class).getList().size());
	}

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
