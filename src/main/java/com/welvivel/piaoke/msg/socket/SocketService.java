/*
 * Keeps one line-based chat socket alive. config stores the listener, address and login line;
 * connect replaces any Connection with a new one on a daemon thread; send hands lines to that
 * connection's writer. Each Connection reads on its own thread, and writes the login, queued lines
 * and heartbeats on a single writer thread, so writes never interleave. When the link ends without
 * close(), the Connection tears itself down, waits, and broadcasts so the app can call connect
 * again. close() sets a flag that silences that broadcast.
 */
package com.welvivel.piaoke.msg.socket;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.jack.utils.Trace;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * 描述：聊天 socket. 一行一个 JSON 对象(收发都是). connect() 在工作线程上连接, 连上后先广播
 * SocketConnectReceiver.SUCC_CONNECT 再发登录(validate), 收到的每一行交给 SocketMsgFilter(主线程的
 * Handler); 定时发心跳 {"type":"heart"}; 连接断开(或连不上)时等一会再广播 INTERRUP_CONNECT.
 * shutdown() 不发广播, 之后 config()+connect() 可以再连.
 */
public class SocketService {
	/** 心跳间隔 */
	private static final long HEART_TIME = 30 * 1000;
	/** 断开后等多久再通知重连, 服务器连不上时不会一直连 */
	private static final long RECONNECT_WAIT = 5 * 1000;
	private static final int CONNECT_TIMEOUT = 15 * 1000;
	private static final String HEART = "{\"type\":\"heart\"}";

	private final Context context;
	/**
	 * Main-thread handler passed to every SocketMsgFilter; here it only logs messages whose what
	 * is 100.
	 */
	private final Handler handler;
	private OnMsgReceiveListener listener;
	private String host;
	private int port;
	private String validate;
	private Connection connection;

	public SocketService(Context context) {
		this.context = context;
		handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 100) {
					Trace.d("socket heart answered");
				}
			}
		};
	}

	public synchronized void config(OnMsgReceiveListener listener, String host, int port, String validate) {
		this.listener = listener;
		this.host = host;
		this.port = port;
		this.validate = validate;
	}

	/** 连接(先断开已有的连接) */
	public synchronized void connect() {
		// Closing first keeps one connection at a time; the old connection's closed flag stops it
		// from broadcasting a disconnect.
		shutdown();
		connection = new Connection(new SocketMsgFilter(handler, listener), host, port, validate);
		Thread thread = new Thread(connection, "chat-socket");
		thread.setDaemon(true);
		// Stored before start so that close() has a thread to interrupt.
		connection.thread = thread;
		thread.start();
	}

	public synchronized void send(String msg) {
		// With no connection, the line is dropped without notice.
		if (connection != null) {
			connection.send(msg);
		}
	}

	/** 断开, 不发广播 */
	public synchronized void shutdown() {
		if (connection != null) {
			connection.close();
			connection = null;
		}
	}

	private void broadcast(String action) {
		Intent intent = new Intent(action);
		// Limiting the intent to this package keeps the broadcast inside the app.
		intent.setPackage(context.getPackageName());
		context.sendBroadcast(intent);
	}

	/** One connection: its reading thread, and one writing thread for the lines and the heartbeat. */
	private class Connection implements Runnable {
		private final SocketMsgFilter filter;
		private final String host;
		private final int port;
		private final String validate;
		private final Socket socket = new Socket();
		private final ScheduledExecutorService writer = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
			@Override
			public Thread newThread(Runnable r) {
				Thread t = new Thread(r, "chat-socket-writer");
				t.setDaemon(true);
				return t;
			}
		});
		/**
		 * Set on the reading thread and read on the writer thread, hence volatile; it stays null
		 * until the streams are open.
		 */
		private volatile Writer out;
		private volatile boolean closed;
		private Thread thread;

		Connection(SocketMsgFilter filter, String host, int port, String validate) {
			this.filter = filter;
			this.host = host;
			this.port = port;
			this.validate = validate;
		}

		@Override
		public void run() {
			try {
				socket.connect(new InetSocketAddress(host, port), CONNECT_TIMEOUT);
				BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
				out = new OutputStreamWriter(socket.getOutputStream(), "UTF-8");
				// close() may have run while connecting; returning here avoids a connect broadcast
				// for a connection already dropped.
				if (closed) {
					return;
				}
				Trace.d("socket connected " + host + ":" + port);
				broadcast(SocketConnectReceiver.SUCC_CONNECT);
				// Queued on the writer, so the login is written after the connect broadcast. The
				// first heartbeat follows 30 seconds later, then one every 30 seconds after the
				// previous write.
				send(validate);
				writer.scheduleWithFixedDelay(new Runnable() {
					@Override
					public void run() {
						write(HEART);
					}
				}, HEART_TIME, HEART_TIME, TimeUnit.MILLISECONDS);
				String line;
				while ((line = in.readLine()) != null && !closed) {
					try {
						filter.filterMsg(line);
					} catch (RuntimeException e) {
						Trace.d("socket bad line: " + line + " " + e);
					}
				}
			} catch (IOException e) {
				Trace.d("socket error: " + e);
			}
			// A closed connection was ended by shutdown or a newer connect and must stay silent.
			if (closed) {
				return;
			}
			stop();
			try {
				// The wait spaces out reconnects while the server keeps refusing; close() during
				// it interrupts the sleep and ends the thread without a broadcast.
				Thread.sleep(RECONNECT_WAIT);
			} catch (InterruptedException e) {
				return;
			}
			if (!closed) {
				Trace.d("socket disconnected");
				broadcast(SocketConnectReceiver.INTERRUP_CONNECT);
			}
		}

		void send(final String msg) {
			try {
				writer.execute(new Runnable() {
					@Override
					public void run() {
						write(msg);
					}
				});
			} catch (RejectedExecutionException e) {
				Trace.d("socket closed, not sent: " + msg);
			}
		}

		/** Writes one line; a failed write closes the socket, so the reading thread ends. */
		private void write(String msg) {
			try {
				// Lines written before the streams are open find out still null and are dropped.
				if (out == null) {
					Trace.d("socket not connected, not sent: " + msg);
					return;
				}
				out.write(msg + "\n");
				out.flush();
			} catch (IOException e) {
				Trace.d("socket write error: " + e);
				// Closing the socket makes the blocked readLine fail, which sends the reader into
				// the disconnect path.
				closeSocket();
			}
		}

		void close() {
			closed = true;
			stop();
			// Interrupting wakes the reader from its reconnect wait; a blocked connect or read
			// ends because stop() has already closed the socket.
			thread.interrupt();
		}

		private void stop() {
			writer.shutdownNow();
			closeSocket();
		}

		private void closeSocket() {
			try {
				socket.close();
			} catch (IOException e) {
				Trace.d("socket close error: " + e);
			}
		}
	}
}
