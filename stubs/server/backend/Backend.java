// Stand-in for the app's server, which can't be had: a small HTTP backend on this machine. The app's
// placeholder hosts are rewritten to it (path and query kept); it answers each path from seed data
// (seed.json) kept in memory, with JSON whose keys are the app's Java field names: stat 200 = OK,
// 400 = refused, 500 = needs sign-in, with a msg. Sessions go by the cookie of the sign-in answer.
// It also runs the chat server (ChatServer), whose console commands main reads from stdin.
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import static java.nio.charset.StandardCharsets.UTF_8;

public class Backend {
	static final String COOKIE = "PIAOKE_SESSION";
	static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

	/** Answers one call; throws Refusal to answer a stat other than 200. */
	interface Handler {
		JsonObject handle(Call call);
	}

	/** Ends a call with this stat and msg. */
	static class Refusal extends RuntimeException {
		final int stat;

		Refusal(int stat, String msg) {
			super(msg);
			this.stat = stat;
		}
	}

	final Map<String, Handler> routes = new HashMap<>();
	final Map<String, String> sessions = new ConcurrentHashMap<>(); // cookie value -> uid
	final JsonObject data; // the seed, changed in memory
	final String address;
	final ChatServer chat;
	private final HttpServer http;

	/** A setting: system property backend.KEY, else the default. */
	static String setting(String key, String def) {
		return System.getProperty("backend." + key, def);
	}

	/** Starts a backend with the settings backend.httpPort, chatPort, address and seed. */
	public static Backend start() throws IOException {
		Backend b = new Backend(Integer.parseInt(setting("httpPort", "8089")), setting("address", "127.0.0.1"),
				Integer.parseInt(setting("chatPort", "8008")), setting("seed", "stubs/server/seed.json"));
		b.http.start();
		b.chat.start();
		return b;
	}

	Backend(int httpPort, String address, int chatPort, String seed) throws IOException {
		this.address = address;
		try (Reader r = Files.newBufferedReader(Paths.get(seed), UTF_8)) {
			data = JsonParser.parseReader(r).getAsJsonObject();
		}
		routes.put("/company", this::myCompanies);
		routes.put("/company/add", this::addCompany);
		routes.put("/company/del", this::delCompany);
		routes.put("/company/company_search", this::searchCompany);
		routes.put("/user/login", this::login);
		routes.put("/user/register", this::register);
		routes.put("/user/modify", this::modify);
		routes.put("/rentmanage/query", this::rent);
		routes.put("/rentmanage/update", this::updateRent);
		routes.put("/pingpay/create_order", this::createOrder);
		routes.put("/index/app_banner", c -> withList(result(200, "成功"), list("banners")));
		chat = new ChatServer(this, address, chatPort);
		routes.put("/index/my_charges_list", this::myListings);
		routes.put("/index/my_charges_del", this::delListing);
		routes.put("/comment/comment_list", this::comments);
		http = HttpServer.create(new InetSocketAddress(address, httpPort), 0);
		http.createContext("/", this::serve);
		MapRoutes.install(this);
		SquareRoutes.install(this);
	}

	public int httpPort() {
		return http.getAddress().getPort();
	}

	/** The chat server's port as bound (the setting chatPort 0 takes any free one). */
	public int chatPort() {
		return chat.port();
	}

	/** Runs one console command of the chat server ("kickout <uid> <message>", "visit <uid>"); says what it did. */
	public String command(String line) {
		return chat.command(line);
	}

	public void stop() {
		http.stop(0);
		chat.stop();
	}

	/** Runs the backend until killed, reading console commands from stdin; args --key=value set backend.key. */
	public static void main(String[] args) throws IOException {
		for (String a : args) {
			int eq = a.indexOf('=');
			if (a.startsWith("--") && eq > 2)
				System.setProperty("backend." + a.substring(2, eq).replaceFirst("^backend\\.", ""), a.substring(eq + 1));
		}
		Backend b = start();
		System.out.println("backend: http port " + b.httpPort() + ", chat port " + b.chatPort() + ", address " + b.address);
		System.out.println(b.command("help"));
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, UTF_8));
		for (String line; (line = in.readLine()) != null;)
			if (!line.trim().isEmpty())
				System.out.println(b.command(line));
	}

	private void serve(HttpExchange ex) throws IOException {
		int code = 200;
		JsonObject answer;
		try {
			Handler h = routes.get(ex.getRequestURI().getPath());
			if (h == null) {
				code = 404;
				answer = result(404, "接口不存在");
			} else {
				Call call = new Call(ex);
				synchronized (this) {
					answer = h.handle(call);
				}
			}
		} catch (Refusal r) {
			answer = result(r.stat, r.getMessage());
		} catch (RuntimeException e) {
			e.printStackTrace();
			code = 500;
			answer = result(400, "服务器出错");
		}
		byte[] body = GSON.toJson(answer).getBytes(UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		ex.sendResponseHeaders(code, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	/** One request: its parameters (query and form body alike) and its session. */
	class Call {
		final Map<String, String> params = new HashMap<>();
		final HttpExchange ex;

		Call(HttpExchange ex) throws IOException {
			this.ex = ex;
			parse(ex.getRequestURI().getRawQuery());
			if ("POST".equalsIgnoreCase(ex.getRequestMethod()))
				parse(new String(ex.getRequestBody().readAllBytes(), UTF_8));
		}

		private void parse(String form) {
			if (form == null)
				return;
			for (String pair : form.split("&")) {
				int eq = pair.indexOf('=');
				if (!pair.isEmpty())
					params.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), UTF_8),
							eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), UTF_8));
			}
		}

		/** The parameter, or "" when absent. */
		String param(String name) {
			String v = params.get(name);
			return v == null ? "" : v;
		}

		/** The parameter; refuses with msg when absent or blank. */
		String need(String name, String msg) {
			String v = param(name);
			if (v.trim().isEmpty())
				throw new Refusal(400, msg);
			return v;
		}

		/** The signed-in caller; answers stat 500 without a valid session cookie. */
		JsonObject user() {
			String cookies = ex.getRequestHeaders().getFirst("Cookie");
			if (cookies != null)
				for (String c : cookies.split(";")) {
					String[] kv = c.trim().split("=", 2);
					JsonObject u = kv.length == 2 && kv[0].equals(COOKIE) ? find("users", "uid", sessions.get(kv[1])) : null;
					if (u != null)
						return u;
				}
			throw new Refusal(500, "请先登录");
		}

		/** Starts a session for the user and sets its cookie on the answer. */
		void signIn(JsonObject user) {
			String token = UUID.randomUUID().toString().replace("-", "");
			sessions.put(token, user.get("uid").getAsString());
			ex.getResponseHeaders().add("Set-Cookie", COOKIE + "=" + token + "; Path=/");
		}
	}

	static JsonObject result(int stat, String msg) {
		JsonObject o = new JsonObject();
		o.addProperty("stat", stat);
		o.addProperty("msg", msg);
		return o;
	}

	/** The seed array under key. */
	JsonArray list(String key) {
		return data.getAsJsonArray(key);
	}

	/** The first object of the list whose field has the value, or null. */
	JsonObject find(String list, String field, String value) {
		for (JsonElement e : list(list)) {
			JsonElement f = e.getAsJsonObject().get(field);
			if (value != null && f != null && value.equals(f.getAsString()))
				return e.getAsJsonObject();
		}
		return null;
	}

	/** The sign-in answer: the user without password, plus the chat server (sip, sport). */
	JsonObject userAnswer(JsonObject user, String msg) {
		JsonObject o = result(200, msg);
		for (Map.Entry<String, JsonElement> e : user.entrySet())
			if (!e.getKey().equals("password"))
				o.add(e.getKey(), e.getValue().deepCopy());
		o.addProperty("sip", address);
		o.addProperty("sport", String.valueOf(chatPort()));
		return o;
	}

	JsonObject login(Call c) {
		String phone = c.need("phone", "请输入手机号");
		String password = c.need("password", "请输入密码");
		JsonObject u = find("users", "phone", phone);
		if (u == null || !password.equals(u.get("password").getAsString()))
			throw new Refusal(400, "手机号或密码错误");
		c.signIn(u);
		return userAnswer(u, "登录成功");
	}

	JsonObject register(Call c) {
		String phone = c.need("phone", "请输入手机号");
		String password = c.need("password", "请输入密码");
		String nickname = c.need("nickname", "昵称不能为空").trim();
		if (!phone.matches("\\d{11}"))
			throw new Refusal(400, "请输入11位手机号");
		if (password.length() < 6)
			throw new Refusal(400, "密码不能少于6位");
		if (find("users", "phone", phone) != null)
			throw new Refusal(400, "该手机号已注册");
		int uid = 10000;
		for (JsonElement e : list("users"))
			uid = Math.max(uid, e.getAsJsonObject().get("uid").getAsInt());
		JsonObject u = new JsonObject();
		u.addProperty("uid", String.valueOf(uid + 1));
		u.addProperty("nickname", nickname);
		u.addProperty("face", "http://img.backend.example/face/" + (uid + 1) + ".png");
		u.addProperty("phone", phone);
		u.addProperty("password", password);
		list("users").add(u);
		c.signIn(u);
		return userAnswer(u, "注册成功");
	}

	JsonObject modify(Call c) {
		JsonObject u = c.user();
		u.addProperty("nickname", c.need("nickname", "昵称不能为空").trim());
		return userAnswer(u, "修改成功");
	}

	static final String[] RENT_FIELDS = { "owner", "rent", "style", "join_time", "rent_time", "accout_type", "accout_number", "rent_remind" };
	static final List<String> ACCOUNT_TYPES = List.of("支付宝", "微信", "银联", "百度钱包");

	static JsonObject withList(JsonObject o, JsonArray list) {
		o.add("list", list.deepCopy());
		return o;
	}

	/** The user's rent record (seed "rents", keyed by uid); an empty one (balances 0) when none is on file. */
	JsonObject rentOf(String uid) {
		JsonObject r = find("rents", "uid", uid);
		if (r == null) {
			r = new JsonObject();
			r.addProperty("uid", uid);
			for (String f : RENT_FIELDS)
				r.addProperty(f, "");
			r.addProperty("rent_yue", "0");
			r.addProperty("rent_redenvelope", "0");
		}
		return r;
	}

	/** The record as the app reads it (RentEntity), with sum_rent = rent x the months of style ("0,N"). */
	static JsonObject rentAnswer(JsonObject r, String msg) {
		JsonObject d = r.deepCopy();
		d.remove("uid");
		String rent = d.get("rent").getAsString(), style = d.get("style").getAsString();
		d.addProperty("sum_rent", rent.isEmpty() || style.isEmpty() ? "0"
				: String.valueOf(Integer.parseInt(rent) * Integer.parseInt(style.substring(2))));
		JsonObject o = result(200, msg);
		o.add("data", d);
		return o;
	}

	JsonObject rent(Call c) {
		return rentAnswer(rentOf(c.user().get("uid").getAsString()), "成功");
	}

	/** The posted rent form (RENT_FIELDS), checked as the server checks it; refuses with stat 400. */
	static JsonObject rentForm(Call c) {
		JsonObject f = new JsonObject();
		f.addProperty("owner", c.need("owner", "请输入房东名字").trim());
		if (f.get("owner").getAsString().length() > 20)
			throw new Refusal(400, "房东名字太长");
		f.addProperty("rent", c.need("rent", "请输入月租价格").trim());
		if (!f.get("rent").getAsString().matches("[1-9]\\d{0,5}"))
			throw new Refusal(400, "月租价格须为正整数");
		f.addProperty("style", c.param("style"));
		if (!c.param("style").matches("0,(1|3|6|12)"))
			throw new Refusal(400, "请选择交付方式");
		f.addProperty("join_time", c.need("join_time", "请选择入住时间"));
		try {
			java.time.LocalDate.parse(c.param("join_time"));
		} catch (java.time.format.DateTimeParseException e) {
			throw new Refusal(400, "入住时间不对");
		}
		f.addProperty("rent_time", c.need("rent_time", "请选择交租日"));
		if (!c.param("rent_time").matches("[1-9]|[12]\\d|3[01]"))
			throw new Refusal(400, "交租日须在1到31日之间");
		f.addProperty("accout_type", c.param("accout_type"));
		if (!ACCOUNT_TYPES.contains(c.param("accout_type")))
			throw new Refusal(400, "请选择账户类型");
		f.addProperty("accout_number", c.need("accout_number", "请输入房东帐号").trim());
		if (!f.get("accout_number").getAsString().matches("[0-9A-Za-z]{4,32}"))
			throw new Refusal(400, "房东帐号不对");
		f.addProperty("rent_remind", c.param("rent_remind").equals("1") ? "1" : "2");
		return f;
	}

	/** Saves the posted form as the user's rent record (balances kept). */
	JsonObject updateRent(Call c) {
		String uid = c.user().get("uid").getAsString();
		JsonObject form = rentForm(c);
		JsonObject r = find("rents", "uid", uid);
		if (r == null)
			list("rents").add(r = rentOf(uid));
		for (String f : RENT_FIELDS)
			r.add(f, form.get(f));
		r.addProperty("client_ip", c.ex.getRemoteAddress().getAddress().getHostAddress());
		return rentAnswer(r, "更新成功");
	}

	/** A payment order (seed "rent_orders") for the posted form: rent x months in yuan, unpaid until a payment says otherwise. */
	JsonObject createOrder(Call c) {
		String uid = c.user().get("uid").getAsString();
		JsonObject form = rentForm(c);
		JsonObject order = new JsonObject();
		order.addProperty("order_no", "R" + uid + System.currentTimeMillis() % 1000000000L + list("rent_orders").size());
		order.addProperty("uid", uid);
		order.addProperty("amount", Integer.parseInt(form.get("rent").getAsString())
				* Integer.parseInt(form.get("style").getAsString().substring(2)));
		order.addProperty("paid", false);
		list("rent_orders").add(order);
		JsonObject o = result(200, "下单成功");
		o.add("order_no", order.get("order_no"));
		return o;
	}

	static final int PAGE_SIZE = 10;

	/** The items of page (1-based, parameter "page") as the answer's list. */
	static JsonObject page(Call c, List<JsonObject> items) {
		int page;
		try {
			page = c.param("page").isEmpty() ? 1 : Integer.parseInt(c.param("page"));
		} catch (NumberFormatException e) {
			throw new Refusal(400, "页码不对");
		}
		JsonArray list = new JsonArray();
		for (int i = Math.max(0, (page - 1) * PAGE_SIZE); i < Math.min(items.size(), page * PAGE_SIZE); i++)
			list.add(items.get(i));
		JsonObject o = result(200, "成功");
		o.add("list", list);
		return o;
	}

	static final int LISTING_PAGE = 5;

	/** Page "page" (1-based, default 1) of the items, LISTING_PAGE long, as the answer's list. */
	static JsonObject listingPage(Call c, List<JsonObject> items) {
		int page = c.param("page").matches("\\d{1,6}") ? Integer.parseInt(c.param("page")) : 1;
		JsonArray list = new JsonArray();
		for (int i = Math.max(0, (page - 1) * LISTING_PAGE); i < Math.min(items.size(), page * LISTING_PAGE); i++)
			list.add(items.get(i));
		JsonObject o = result(200, "成功");
		o.add("list", list);
		return o;
	}

	/** A company as the app reads it (CompanyEntity): id, name, address, lat, lng. */
	static JsonObject company(JsonObject co) {
		JsonObject o = co.deepCopy();
		o.remove("city");
		return o;
	}

	/** The signed-in user's companies, the latest added first (seed "user_companies": uid, company_id). */
	JsonObject myCompanies(Call c) {
		String uid = c.user().get("uid").getAsString();
		List<JsonObject> mine = new ArrayList<>();
		for (JsonElement e : list("user_companies"))
			if (uid.equals(e.getAsJsonObject().get("uid").getAsString()))
				mine.add(0, company(find("companies", "id", e.getAsJsonObject().get("company_id").getAsString())));
		return page(c, mine);
	}

	/** Adds the picked company (id) or a new one (name, address, city; no coordinates) to the user's list; it becomes the user's company. */
	JsonObject addCompany(Call c) {
		JsonObject user = c.user();
		String name = c.need("name", "公司名不能为空").trim();
		String address = c.need("address", "地址不能为空").trim();
		String city = c.need("city", "城市不能为空").trim().replaceFirst("市$", ""); // the located "上海市" is 上海
		JsonObject co;
		if (!c.param("id").trim().isEmpty()) {
			co = find("companies", "id", c.param("id").trim());
			if (co == null)
				throw new Refusal(400, "公司不存在");
		} else {
			int id = 0;
			for (JsonElement e : list("companies"))
				id = Math.max(id, e.getAsJsonObject().get("id").getAsInt());
			co = new JsonObject();
			co.addProperty("id", id + 1);
			co.addProperty("name", name);
			co.addProperty("address", address);
			co.addProperty("city", city);
			co.addProperty("lat", 0.0);
			co.addProperty("lng", 0.0);
			list("companies").add(co);
		}
		String uid = user.get("uid").getAsString();
		for (JsonElement e : list("user_companies"))
			if (uid.equals(e.getAsJsonObject().get("uid").getAsString())
					&& co.get("id").getAsString().equals(e.getAsJsonObject().get("company_id").getAsString()))
				throw new Refusal(400, "已经添加过该公司");
		JsonObject link = new JsonObject();
		link.addProperty("uid", uid);
		link.add("company_id", co.get("id"));
		list("user_companies").add(link);
		user.add("company", company(co));
		JsonObject o = result(200, "添加成功");
		o.add("company", company(co));
		return o;
	}

	/** Takes the company off the user's list (and off the user, if it is the user's company). */
	JsonObject delCompany(Call c) {
		JsonObject user = c.user();
		String id = c.need("id", "请选择公司");
		String uid = user.get("uid").getAsString();
		for (int i = 0; i < list("user_companies").size(); i++) {
			JsonObject link = list("user_companies").get(i).getAsJsonObject();
			if (uid.equals(link.get("uid").getAsString()) && id.equals(link.get("company_id").getAsString())) {
				list("user_companies").remove(i);
				if (user.has("company") && id.equals(user.getAsJsonObject("company").get("id").getAsString()))
					user.remove("company");
				return result(200, "删除成功");
			}
		}
		throw new Refusal(400, "没有这个公司");
	}

	/** Companies of the city whose name holds search_name, nearest to (lat, lng) first. */
	JsonObject searchCompany(Call c) {
		c.user();
		String city = c.need("city", "城市不能为空");
		String name = c.param("search_name").trim().toLowerCase();
		double lat, lng;
		try {
			lat = Double.parseDouble(c.need("lat", "没有位置"));
			lng = Double.parseDouble(c.need("lng", "没有位置"));
		} catch (NumberFormatException e) {
			throw new Refusal(400, "位置不对");
		}
		List<JsonObject> found = new ArrayList<>();
		for (JsonElement e : list("companies")) {
			JsonObject co = e.getAsJsonObject();
			if (city.equals(co.get("city").getAsString()) && co.get("name").getAsString().toLowerCase().contains(name))
				found.add(co);
		}
		found.sort(Comparator.comparingDouble(co -> distance(lat, lng, co.get("lat").getAsDouble(), co.get("lng").getAsDouble())));
		found.replaceAll(Backend::company);
		return page(c, found);
	}

	/** Great-circle distance in metres. */
	static double distance(double lat1, double lng1, double lat2, double lng2) {
		double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
		double h = Math.pow(Math.sin(dLat / 2), 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
		return 2 * 6371000 * Math.asin(Math.sqrt(h));
	}

	/** The signed-in user's rent requests (seed "listings", QiuZuEntity fields), the latest first. */
	JsonObject myListings(Call c) {
		String uid = c.user().get("uid").getAsString();
		List<JsonObject> mine = new ArrayList<>();
		for (JsonElement e : list("listings"))
			if (uid.equals(e.getAsJsonObject().get("uid").getAsString()))
				mine.add(0, e.getAsJsonObject());
		return listingPage(c, mine);
	}

	/** Deletes a rent request (charges_id) of the signed-in user; others' stay. */
	JsonObject delListing(Call c) {
		String uid = c.user().get("uid").getAsString();
		JsonObject listing = find("listings", "id", c.need("charges_id", "缺少记录编号"));
		if (listing == null)
			throw new Refusal(400, "记录不存在");
		if (!uid.equals(listing.get("uid").getAsString()))
			throw new Refusal(400, "只能删除自己的记录");
		list("listings").remove(listing);
		return result(200, "删除成功");
	}

	/** The comments of a rent request (charges_id; seed "comments"), in order. */
	JsonObject comments(Call c) {
		String id = c.need("charges_id", "缺少记录编号");
		List<JsonObject> found = new ArrayList<>();
		for (JsonElement e : list("comments"))
			if (id.equals(e.getAsJsonObject().get("charges_id").getAsString()))
				found.add(e.getAsJsonObject());
		return listingPage(c, found);
	}
}
