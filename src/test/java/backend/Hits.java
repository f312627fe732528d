package backend;

import java.util.concurrent.atomic.AtomicInteger;

/** Counts the calls a running backend gets on one path. */
public final class Hits {

	public static AtomicInteger count(Backend backend, String path) {
		final Backend.Handler handler = backend.routes.get(path);
		final AtomicInteger n = new AtomicInteger();
		backend.routes.put(path, c -> {
			n.incrementAndGet();
			return handler.handle(c);
		});
		return n;
	}
}
