// Stand-in for the app's server and for the two Baidu web services the map search calls (place search,
// route matrix), which can't be had: the map search's endpoints over the seed's estates, subways and
// bus_stops. The own server answers stat/msg with the app's field names; the Baidu paths and the
// commute path answer status (0 = OK)/message as those services do.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class MapRoutes {
	static final int PAGE_SIZE = 10;
	/** Roads are longer than the straight line. */
	static final double ROAD_FACTOR = 1.3;
	/** Metres per second: commuting by transit, and Baidu's default mode (driving) in town. */
	static final double TRANSIT_SPEED = 5.0, DRIVING_SPEED = 8.0;
	static final double EARTH_RADIUS = 6378137.0;

	private final Backend b;

	private MapRoutes(Backend b) {
		this.b = b;
	}

	static void install(Backend b) {
		MapRoutes m = new MapRoutes(b);
		b.routes.put("/index/nearby", m::nearby);
		b.routes.put("/index/seek", m::seek);
		b.routes.put("/index/distance", m::distance);
		b.routes.put("/index/lines", m::lines);
		b.routes.put("/index/metro", m::metro);
		b.routes.put("/company/company_to_estate", m::companyToEstate);
		b.routes.put("/place/v2/search", m::placeSearch);
		b.routes.put("/direction/v1/routematrix", m::routeMatrix);
	}

	/** A Baidu-style failure (status, message) that ends the call. */
	static final class Status extends RuntimeException {
		final JsonObject answer = new JsonObject();

		Status(int status, String message) {
			super(message);
			answer.addProperty("status", status);
			answer.addProperty("message", message);
		}
	}

	/** Runs a handler that answers Baidu-style: a Status ends it with that answer. */
	private static JsonObject baidu(java.util.function.Supplier<JsonObject> h) {
		try {
			JsonObject o = h.get();
			o.addProperty("status", 0);
			o.addProperty("message", "ok");
			return o;
		} catch (Status s) {
			return s.answer;
		}
	}

	static double num(String v, String msg) {
		try {
			return Double.parseDouble(v.trim());
		} catch (NumberFormatException e) {
			throw new Backend.Refusal(400, msg);
		}
	}

	static double dbl(JsonObject o, String f) {
		return o.get(f).getAsDouble();
	}

	static String str(JsonObject o, String f) {
		JsonElement e = o.get(f);
		return e == null || e.isJsonNull() ? null : e.getAsString();
	}

	/** Great-circle distance in metres. */
	static double metres(double lat1, double lng1, double lat2, double lng2) {
		double p1 = Math.toRadians(lat1), p2 = Math.toRadians(lat2);
		double dp = p2 - p1, dl = Math.toRadians(lng2 - lng1);
		double h = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
		return 2 * EARTH_RADIUS * Math.asin(Math.min(1, Math.sqrt(h)));
	}

	/** The box given by two corners (lngF/latF and lngT/latT, in any order): {south, west, north, east}. */
	static double[] box(Backend.Call c) {
		double lngF = num(c.param("lngF"), "参数错误"), latF = num(c.param("latF"), "参数错误");
		double lngT = num(c.param("lngT"), "参数错误"), latT = num(c.param("latT"), "参数错误");
		return new double[] { Math.min(latF, latT), Math.min(lngF, lngT), Math.max(latF, latT), Math.max(lngF, lngT) };
	}

	static boolean in(double[] box, double lat, double lng) {
		return lat >= box[0] && lat <= box[2] && lng >= box[1] && lng <= box[3];
	}

	/** An estate as the app reads it (MapEntity): coordinates as decimal text, grade "3". */
	static JsonObject estate(JsonObject e) {
		JsonObject o = new JsonObject();
		for (String f : new String[] { "id", "name", "avgprice", "pic", "qu", "town", "address", "workmate" })
			if (e.has(f))
				o.add(f, e.get(f).deepCopy());
		o.addProperty("lat", String.valueOf(dbl(e, "lat")));
		o.addProperty("lng", String.valueOf(dbl(e, "lng")));
		o.addProperty("grade", "3");
		return o;
	}

	static JsonObject listAnswer(List<JsonObject> items) {
		JsonArray list = new JsonArray();
		for (JsonObject o : items)
			list.add(o);
		JsonObject o = Backend.result(200, "成功");
		o.add("list", list);
		return o;
	}

	List<JsonObject> estates() {
		List<JsonObject> all = new ArrayList<>();
		for (JsonElement e : b.list("estates"))
			all.add(e.getAsJsonObject());
		return all;
	}

	/**
	 * What the map shows in a box: below level 14 a marker per district (grade 1), below 17 one per
	 * town (grade 2), each at its estates' mean position with their mean price and a count, and from
	 * 17 on the estates themselves; with type=company always the estates, whose commute times the app
	 * asks for next.
	 */
	JsonObject nearby(Backend.Call c) {
		double[] box = box(c);
		double level = num(c.param("level"), "参数错误");
		List<JsonObject> shown = new ArrayList<>();
		if ("company".equals(c.param("type")) || level >= 17) {
			for (JsonObject e : estates())
				if (in(box, dbl(e, "lat"), dbl(e, "lng")))
					shown.add(estate(e));
			return listAnswer(shown);
		}
		boolean districts = level < 14;
		Map<String, List<JsonObject>> areas = new LinkedHashMap<>();
		for (JsonObject e : estates())
			areas.computeIfAbsent(districts ? str(e, "qu") : str(e, "qu") + "/" + str(e, "town"), k -> new ArrayList<>()).add(e);
		for (Map.Entry<String, List<JsonObject>> a : areas.entrySet()) {
			double lat = 0, lng = 0, price = 0;
			for (JsonObject e : a.getValue()) {
				lat += dbl(e, "lat");
				lng += dbl(e, "lng");
				price += Double.parseDouble(str(e, "avgprice"));
			}
			int n = a.getValue().size();
			if (!in(box, lat / n, lng / n))
				continue;
			JsonObject first = a.getValue().get(0);
			JsonObject o = new JsonObject();
			o.addProperty("id", a.getKey());
			o.addProperty("name", (districts ? str(first, "qu") : str(first, "town")) + " " + n + "个小区");
			o.addProperty("lat", String.format("%.6f", lat / n));
			o.addProperty("lng", String.format("%.6f", lng / n));
			o.addProperty("avgprice", String.valueOf(Math.round(price / n)));
			o.addProperty("qu", str(first, "qu"));
			if (!districts)
				o.addProperty("town", str(first, "town"));
			o.addProperty("grade", districts ? "1" : "2");
			shown.add(o);
		}
		return listAnswer(shown);
	}

	/** The signed-in user asks for help with the chosen estates (id: ids joined by "|"); kept in "seeks". */
	JsonObject seek(Backend.Call c) {
		JsonObject user = c.user();
		JsonArray ids = new JsonArray();
		for (String id : c.need("id", "请选择小区").split("\\|")) {
			if (b.find("estates", "id", id.trim()) == null)
				throw new Backend.Refusal(400, "小区不存在");
			ids.add(id.trim());
		}
		JsonObject s = new JsonObject();
		s.add("uid", user.get("uid").deepCopy());
		s.add("estates", ids);
		s.addProperty("lat", num(c.param("lat"), "参数错误"));
		s.addProperty("lon", num(c.param("lon"), "参数错误"));
		s.addProperty("time", System.currentTimeMillis() / 1000);
		if (!b.data.has("seeks"))
			b.data.add("seeks", new JsonArray());
		b.data.getAsJsonArray("seeks").add(s);
		return Backend.result(200, "求助已发出");
	}

	/** The estates of a city, nearest to lat/lng first, a page (1-based) at a time. */
	JsonObject distance(Backend.Call c) {
		final double lat = num(c.param("lat"), "参数错误"), lng = num(c.param("lng"), "参数错误");
		int page = (int) num(c.param("page").isEmpty() ? "1" : c.param("page"), "页码不对");
		if (page < 1)
			throw new Backend.Refusal(400, "页码不对");
		List<JsonObject> city = new ArrayList<>();
		for (JsonObject e : estates())
			if (c.param("city").equals(str(e, "city")))
				city.add(e);
		city.sort(Comparator.comparingDouble(e -> metres(lat, lng, dbl(e, "lat"), dbl(e, "lng"))));
		List<JsonObject> shown = new ArrayList<>();
		for (int i = (page - 1) * PAGE_SIZE; i < Math.min(city.size(), page * PAGE_SIZE); i++)
			shown.add(estate(city.get(i)));
		return listAnswer(shown);
	}

	/** The metro line numbers of a city. */
	JsonObject lines(Backend.Call c) {
		String city = c.need("city", "请选择城市");
		List<Integer> numbers = new ArrayList<>();
		for (JsonElement e : b.list("subways"))
			if (city.equals(str(e.getAsJsonObject(), "city")))
				numbers.add(e.getAsJsonObject().get("line").getAsInt());
		if (numbers.isEmpty())
			throw new Backend.Refusal(400, city + "暂无地铁数据");
		numbers.sort(null);
		JsonArray lines = new JsonArray();
		for (int n : numbers)
			lines.add(n);
		JsonObject o = Backend.result(200, "成功");
		o.add("lines", lines);
		return o;
	}

	/** A line's stations inside the box, in line order; a station's price is the mean of the estates within 1.5 km ("--" when none). */
	JsonObject metro(Backend.Call c) {
		double[] box = box(c);
		String city = c.need("city", "请选择城市"), line = c.need("line", "请选择线路");
		JsonObject found = null;
		for (JsonElement e : b.list("subways"))
			if (city.equals(str(e.getAsJsonObject(), "city")) && line.equals(str(e.getAsJsonObject(), "line")))
				found = e.getAsJsonObject();
		if (found == null)
			throw new Backend.Refusal(400, "没有这条线路");
		List<JsonObject> shown = new ArrayList<>();
		for (JsonElement e : found.getAsJsonArray("stations")) {
			JsonObject st = e.getAsJsonObject();
			double lat = dbl(st, "lat"), lng = dbl(st, "lng");
			if (!in(box, lat, lng))
				continue;
			double sum = 0;
			int n = 0;
			for (JsonObject es : estates())
				if (metres(lat, lng, dbl(es, "lat"), dbl(es, "lng")) <= 1500) {
					sum += Double.parseDouble(str(es, "avgprice"));
					n++;
				}
			JsonObject o = new JsonObject();
			o.addProperty("id", line + "-" + str(st, "name"));
			o.addProperty("name", str(st, "name") + "站");
			o.addProperty("lat", String.valueOf(lat));
			o.addProperty("lng", String.valueOf(lng));
			o.addProperty("avgprice", n == 0 ? "--" : String.valueOf(Math.round(sum / n)));
			o.addProperty("grade", "2");
			shown.add(o);
		}
		return listAnswer(shown);
	}

	/** "lat,lng|lat,lng..." as points. */
	static List<double[]> points(String text) {
		List<double[]> points = new ArrayList<>();
		for (String p : text.split("\\|")) {
			String[] ll = p.split(",");
			if (ll.length != 2)
				throw new Status(2, "参数错误");
			try {
				points.add(new double[] { Double.parseDouble(ll[0].trim()), Double.parseDouble(ll[1].trim()) });
			} catch (NumberFormatException e) {
				throw new Status(2, "参数错误");
			}
		}
		return points;
	}

	/**
	 * Route-matrix style answer: result.elements, one per origin and destination (origins first), a
	 * trip along the roads (the straight line times ROAD_FACTOR) at the given speed.
	 */
	static JsonObject matrix(Backend.Call c, double speed) {
		List<double[]> origins = points(c.param("origins")), destinations = points(c.param("destinations"));
		JsonArray elements = new JsonArray();
		for (double[] o : origins)
			for (double[] d : destinations) {
				long metres = Math.round(metres(o[0], o[1], d[0], d[1]) * ROAD_FACTOR);
				long seconds = Math.round(metres / speed);
				JsonObject distance = new JsonObject();
				distance.addProperty("text", String.format("%.1f公里", metres / 1000.0));
				distance.addProperty("value", metres);
				JsonObject duration = new JsonObject();
				duration.addProperty("text", (seconds + 59) / 60 + "分钟");
				duration.addProperty("value", seconds);
				JsonObject e = new JsonObject();
				e.add("distance", distance);
				e.add("duration", duration);
				elements.add(e);
			}
		JsonObject result = new JsonObject();
		result.add("elements", elements);
		JsonObject o = new JsonObject();
		o.add("result", result);
		return o;
	}

	/** Commute times by transit from the company (c_id, one of the seed's companies) to each destination. */
	JsonObject companyToEstate(Backend.Call c) {
		return baidu(() -> {
			if (company(c.param("c_id")) == null)
				throw new Status(1, "公司不存在");
			return matrix(c, TRANSIT_SPEED);
		});
	}

	/** The company with this id: from "companies" when the seed has them, else a user's company. */
	JsonObject company(String id) {
		if (b.data.has("companies") && b.find("companies", "id", id) != null)
			return b.find("companies", "id", id);
		for (JsonElement u : b.list("users")) {
			JsonElement co = u.getAsJsonObject().get("company");
			if (co != null && co.isJsonObject() && id.equals(str(co.getAsJsonObject(), "id")))
				return co.getAsJsonObject();
		}
		return null;
	}

	/** Baidu route matrix: driving times; needs an ak. */
	JsonObject routeMatrix(Backend.Call c) {
		return baidu(() -> {
			if (c.param("ak").trim().isEmpty())
				throw new Status(101, "AK参数不存在");
			return matrix(c, DRIVING_SPEED);
		});
	}

	/**
	 * Baidu place search: the seed's bus stops within radius of location, nearest first, for a query
	 * about buses (公交); a stop's address lists its lines, ';'-separated. Needs an ak.
	 */
	JsonObject placeSearch(Backend.Call c) {
		return baidu(() -> {
			if (c.param("ak").trim().isEmpty())
				throw new Status(101, "AK参数不存在");
			if (c.param("query").trim().isEmpty())
				throw new Status(2, "query参数不存在");
			final double[] at = points(c.param("location")).get(0);
			double radius = c.param("radius").isEmpty() ? 1000 : num(c.param("radius"), "参数错误");
			List<JsonObject> stops = new ArrayList<>();
			if (c.param("query").contains("公交"))
				for (JsonElement e : b.list("bus_stops"))
					if (metres(at[0], at[1], dbl(e.getAsJsonObject(), "lat"), dbl(e.getAsJsonObject(), "lng")) <= radius)
						stops.add(e.getAsJsonObject());
			stops.sort(Comparator.comparingDouble(s -> metres(at[0], at[1], dbl(s, "lat"), dbl(s, "lng"))));
			JsonArray results = new JsonArray();
			for (JsonObject s : stops) {
				JsonObject location = new JsonObject();
				location.add("lat", s.get("lat").deepCopy());
				location.add("lng", s.get("lng").deepCopy());
				JsonObject r = new JsonObject();
				r.add("name", s.get("name").deepCopy());
				r.add("location", location);
				r.add("address", s.get("lines").deepCopy());
				results.add(r);
			}
			JsonObject o = new JsonObject();
			o.add("results", results);
			return o;
		});
	}
}
