// Stand-in for the app's server, which can't be had: the endpoints of the home tabs (首页, 广场) and of
// the estate picker: estates searched by name near a point, and the home feed of rent requests and
// estates, over the seed's estates and listings. Answers stat/msg with the app's field names.
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

final class SquareRoutes {
	private final Backend b;

	private SquareRoutes(Backend b) {
		this.b = b;
	}

	static void install(Backend b) {
		SquareRoutes s = new SquareRoutes(b);
		b.routes.put("/index/estate_search", s::estateSearch);
		b.routes.put("/index/info_list", s::infoList);
	}

	/** The estates of the city whose name holds search_name (blank: all), nearest to lat/lng first, a page (1-based) at a time. */
	JsonObject estateSearch(Backend.Call c) {
		final double lat = MapRoutes.num(c.need("lat", "没有位置"), "位置不对");
		final double lng = MapRoutes.num(c.need("lng", "没有位置"), "位置不对");
		String city = c.need("city", "请选择城市");
		String name = c.param("search_name").trim().toLowerCase();
		List<JsonObject> found = new ArrayList<>();
		for (JsonElement e : b.list("estates")) {
			JsonObject es = e.getAsJsonObject();
			if (city.equals(MapRoutes.str(es, "city")) && MapRoutes.str(es, "name").toLowerCase().contains(name))
				found.add(es);
		}
		found.sort(Comparator.comparingDouble(es -> MapRoutes.metres(lat, lng, MapRoutes.dbl(es, "lat"), MapRoutes.dbl(es, "lng"))));
		found.replaceAll(MapRoutes::estate);
		return Backend.page(c, found);
	}

	/**
	 * The home feed (ProductEntity), a page (1-based) at a time: the rent requests (flag "2", the
	 * listing's fields, the latest first; with their estate's id and position when the seed has it),
	 * then the estates (flag "1": name, picture, area and address, price, position).
	 */
	JsonObject infoList(Backend.Call c) {
		List<JsonObject> requests = new ArrayList<>();
		for (JsonElement e : b.list("listings"))
			requests.add(e.getAsJsonObject());
		requests.sort(Comparator.comparing((JsonObject l) -> MapRoutes.str(l, "add_time")).reversed());
		List<JsonObject> feed = new ArrayList<>();
		for (JsonObject l : requests) {
			JsonObject o = l.deepCopy();
			o.addProperty("flag", "2");
			o.addProperty("desc", MapRoutes.str(l, "estate_name") + " " + MapRoutes.str(l, "house_style"));
			JsonObject es = b.find("estates", "name", MapRoutes.str(l, "estate_name"));
			if (es != null)
				at(o, es);
			feed.add(o);
		}
		for (JsonElement e : b.list("estates")) {
			JsonObject es = e.getAsJsonObject(), o = new JsonObject();
			o.addProperty("flag", "1");
			o.add("id", es.get("id"));
			o.add("uname", es.get("name"));
			o.add("estate_name", es.get("name"));
			o.add("face", es.get("pic"));
			o.add("img", es.get("pic"));
			o.addProperty("desc", MapRoutes.str(es, "qu") + "-" + MapRoutes.str(es, "town") + " " + MapRoutes.str(es, "address"));
			o.add("monthly_price", es.get("avgprice"));
			at(o, es);
			feed.add(o);
		}
		return Backend.page(c, feed);
	}

	/** The estate's id and position (decimal text) on a feed item. */
	private static void at(JsonObject o, JsonObject es) {
		o.add("estate_id", es.get("id"));
		o.addProperty("lat", String.valueOf(MapRoutes.dbl(es, "lat")));
		o.addProperty("lng", String.valueOf(MapRoutes.dbl(es, "lng")));
	}
}
