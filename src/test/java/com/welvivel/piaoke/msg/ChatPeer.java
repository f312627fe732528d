/*
 * Plays a second chat user over a plain socket. The constructor connects, starts a daemon thread
 * that queues every incoming UTF-8 line, sends the login line, and blocks until a login line comes
 * back. send() writes one autoflushed line. next() takes queued lines in order and drops those of
 * other types, for up to 5 s. close() shuts the socket, which ends the reader thread through its
 * caught exception.
 */
package com.welvivel.piaoke.msg;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** Another seeded user on the chat socket: logs in and sends or reads JSON lines. */
public class ChatPeer implements AutoCloseable {
	private final Socket socket;
	private final PrintWriter out;
	final BlockingQueue<String> received = new LinkedBlockingQueue<>();

	public ChatPeer(int port, String uid) throws Exception {
		socket = new Socket("127.0.0.1", port);
		out = new PrintWriter(socket.getOutputStream(), true, StandardCharsets.UTF_8);
		BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
		Thread reader = new Thread(() -> {
			try {
				for (String line; (line = in.readLine()) != null;) {
					received.add(line);
				}
			} catch (Exception e) {
				// closed
			}
		});
		reader.setDaemon(true);
		reader.start();
		send("{\"uid\":\"" + uid + "\"}");
		next("login");
	}

	public void send(String json) {
		out.println(json);
	}

	/** The next received line of this type (others are skipped), or fails after 5 s. */
	public String next(String type) throws Exception {
		long end = System.currentTimeMillis() + 5000;
		// The wait shrinks as lines are taken, so 5 s bounds the whole search. Once it is zero or
		// negative, poll returns null at once.
		for (String line; (line = received.poll(end - System.currentTimeMillis(), TimeUnit.MILLISECONDS)) != null;) {
			if (line.contains("\"type\":\"" + type + "\"")) {
				return line;
			}
		}
		throw new AssertionError("no " + type);
	}

	@Override
	public void close() throws Exception {
		socket.close();
	}
}
