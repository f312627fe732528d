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
import java.util.HashMap;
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
		routes.put("/user/login", this::login);
		routes.put("/user/register", this::register);
		routes.put("/user/modify", this::modify);
		chat = new ChatServer(this, address, chatPort);
		http = HttpServer.create(new InetSocketAddress(address, httpPort), 0);
		http.createContext("/", this::serve);
		MapRoutes.install(this);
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
}
