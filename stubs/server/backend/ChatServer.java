// Stand-in for the app's chat server, part of the backend stand-in (Backend starts and stops it): a TCP
// socket speaking one JSON object per line (UTF-8) both ways. The first line of a client is its login
// (the app's LoginUserEntity); then it relays private messages ("priv") and read receipts, keeps the
// messages for the HTTP sync, and answers heartbeats. Its HTTP endpoints (/chat/..., /push/...) join
// the Backend's routes; its console commands (kickout, visit) send what only another party would cause.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static java.nio.charset.StandardCharsets.UTF_8;

class ChatServer {
	private final Backend backend; // the lock of all data below
	private final ServerSocket server;
	private final Map<Integer, Conn> online = new HashMap<>(); // uid -> its newest connection
	private final Set<Conn> conns = new HashSet<>();
	private final List<JsonObject> messages = new ArrayList<>(); // stored priv messages, as the receiver gets them, oldest first
	// ids go on from the start time x 1000: the app keeps them (dedup by id and conversation) across restarts of this
	// in-memory server, and they never meet its own ids (send times in ms)
	private long lastId = System.currentTimeMillis() * 1000, lastTime;

	ChatServer(Backend backend, String address, int port) throws IOException {
		this.backend = backend;
		server = new ServerSocket();
		server.bind(new InetSocketAddress(address, port));
		backend.routes.put("/chat/sync", this::sync);
		backend.routes.put("/chat/del_conversation", this::delConversation);
		backend.routes.put("/chat/clean", this::clean);
		backend.routes.put("/push/upload_channel", this::uploadChannel);
	}

	int port() {
		return server.getLocalPort();
	}

	void start() {
		Thread t = new Thread(this::accept, "chat-accept");
		t.setDaemon(true);
		t.start();
	}

	void stop() {
		try {
			server.close();
		} catch (IOException ignored) {
		}
		synchronized (backend) {
			for (Conn c : conns)
				c.close();
		}
	}

	private void accept() {
		while (!server.isClosed()) {
			try {
				Conn c = new Conn(server.accept());
				synchronized (backend) {
					conns.add(c);
				}
				Thread t = new Thread(c, "chat-conn");
				t.setDaemon(true);
				t.start();
			} catch (IOException e) {
				// closed by stop(), or one failed accept
			}
		}
	}

	/** One client: its reader thread and its writer. */
	private class Conn implements Runnable {
		final Socket socket;
		final Writer out;
		int uid = -1; // set by the login

		Conn(Socket socket) throws IOException {
			this.socket = socket;
			out = new BufferedWriter(new OutputStreamWriter(socket.getOutputStream(), UTF_8));
		}

		synchronized void send(JsonObject o) {
			try {
				out.write(Backend.GSON.toJson(o) + "\n");
				out.flush();
			} catch (IOException e) {
				close();
			}
		}

		void close() {
			try {
				socket.close();
			} catch (IOException ignored) {
			}
		}

		public void run() {
			try (BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), UTF_8))) {
				for (String line; (line = in.readLine()) != null;) {
					JsonObject m;
					try {
						m = JsonParser.parseString(line).getAsJsonObject();
					} catch (RuntimeException e) {
						continue; // not one JSON object: skipped
					}
					synchronized (backend) {
						handle(this, m);
					}
				}
			} catch (IOException e) {
				// dropped
			} finally {
				close();
				synchronized (backend) {
					conns.remove(this);
					if (online.get(uid) == this)
						online.remove(uid);
				}
			}
		}
	}

	private static JsonObject message(String type) {
		JsonObject o = new JsonObject();
		o.addProperty("type", type);
		return o;
	}

	private static JsonObject error(String msg) {
		JsonObject o = message("error");
		o.addProperty("msg", msg);
		return o;
	}

	/** The field as text, or null when absent. */
	private static String text(JsonObject o, String field) {
		JsonElement e = o.get(field);
		return e == null || !e.isJsonPrimitive() ? null : e.getAsString();
	}

	private void handle(Conn c, JsonObject m) {
		if (c.uid < 0) {
			login(c, m);
			return;
		}
		String type = text(m, "type");
		if ("heart".equals(type))
			c.send(message("heart"));
		else if ("priv".equals(type))
			priv(c, m);
		else if ("read".equals(type)) {
			String peer = text(m, "recv");
			Conn to = peer != null && peer.matches("\\d{1,9}") ? online.get(Integer.parseInt(peer)) : null;
			if (to != null)
				to.send(m);
		}
		// synctime and other types: nothing to do
	}

	private void login(Conn c, JsonObject m) {
		String uid = text(m, "uid");
		if (uid == null || !uid.matches("\\d{1,9}") || backend.find("users", "uid", uid) == null) {
			c.send(error("用户不存在"));
			c.close();
			return;
		}
		c.uid = Integer.parseInt(uid);
		Conn older = online.put(c.uid, c);
		JsonObject answer = message("login");
		answer.addProperty("uid", c.uid);
		c.send(answer);
		if (older != null && older != c) {
			JsonObject reconn = message("reconn");
			reconn.addProperty("uid", c.uid);
			older.send(reconn);
		}
	}

	private void priv(Conn c, JsonObject m) {
		JsonObject receiver = backend.find("users", "uid", text(m, "recv"));
		if (receiver == null) {
			c.send(error("对方不存在"));
			return;
		}
		JsonObject sender = backend.find("users", "uid", String.valueOf(c.uid));
		lastTime = Math.max(System.currentTimeMillis(), lastTime + 1); // strictly increasing, so sync by time misses none
		JsonObject p = message("priv");
		p.addProperty("id", String.valueOf(++lastId));
		p.addProperty("uid", c.uid);
		p.addProperty("recv", receiver.get("uid").getAsInt());
		p.add("msg_type", m.get("msg_type"));
		p.add("data", m.has("data") ? m.get("data").deepCopy() : null);
		p.addProperty("time", String.valueOf(lastTime));
		p.add("face", sender.get("face"));
		p.add("nickname", sender.get("nickname"));
		messages.add(p);
		Conn to = online.get(p.get("recv").getAsInt());
		if (to != null)
			to.send(p);
		JsonObject echo = p.deepCopy();
		echo.add("lid", m.get("lid"));
		c.send(echo);
	}

	/** Sends a console command's message: "kickout <uid> <message>" or "visit <uid>". */
	String command(String line) {
		String[] w = line.trim().split("\\s+", 3);
		JsonObject o;
		if (w[0].equals("kickout") && w.length == 3 && w[1].matches("\\d{1,9}")) {
			o = message("kickout");
			o.addProperty("uid", Integer.parseInt(w[1]));
			o.addProperty("msg", w[2]);
		} else if (w[0].equals("visit") && w.length == 2 && w[1].matches("\\d{1,9}")) {
			o = message("visit");
			o.addProperty("recv", Integer.parseInt(w[1]));
		} else
			return "commands: kickout <uid> <message> | visit <uid>";
		synchronized (backend) {
			Conn c = online.get(Integer.parseInt(w[1]));
			if (c == null)
				return w[1] + " is not online";
			c.send(o);
		}
		return "sent " + Backend.GSON.toJson(o);
	}

	/** The app's conversation id of two uids. */
	private static String mid(JsonObject p) {
		int a = p.get("uid").getAsInt(), b = p.get("recv").getAsInt();
		return Math.min(a, b) + "_" + Math.max(a, b);
	}

	private static boolean involves(JsonObject p, int uid) {
		return p.get("uid").getAsInt() == uid || p.get("recv").getAsInt() == uid;
	}

	private static int uid(Backend.Call c) {
		return c.user().get("uid").getAsInt();
	}

	/** The caller's messages after stime (all when empty), oldest first. */
	private JsonObject sync(Backend.Call c) {
		int me = uid(c);
		String stime = c.param("stime").trim();
		if (!stime.matches("\\d*"))
			throw new Backend.Refusal(400, "时间格式不对");
		long since = stime.isEmpty() ? -1 : Long.parseLong(stime);
		JsonArray list = new JsonArray();
		for (JsonObject p : messages)
			if (p.get("recv").getAsInt() == me && Long.parseLong(p.get("time").getAsString()) > since)
				list.add(p.deepCopy());
		JsonObject o = new JsonObject();
		o.addProperty("stat", 200);
		o.add("list", list);
		return o;
	}

	private JsonObject delConversation(Backend.Call c) {
		int me = uid(c);
		String mid = c.need("mid", "缺少会话");
		messages.removeIf(p -> involves(p, me) && mid(p).equals(mid));
		return Backend.result(200, "删除成功");
	}

	private JsonObject clean(Backend.Call c) {
		int me = uid(c);
		messages.removeIf(p -> involves(p, me));
		return Backend.result(200, "清空成功");
	}

	/** Keeps the push channel id as the user's device_token (LoginUserEntity.getDevice_token). */
	private JsonObject uploadChannel(Backend.Call c) {
		JsonObject u = c.user();
		u.addProperty("device_token", c.need("channel_id", "缺少channel_id"));
		return Backend.result(200, "上传成功");
	}
}
