package backend;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/** Counts the calls a running backend gets on one path, or keeps a parameter of each. */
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

	public static List<String> params(Backend backend, String path, String name) {
		final Backend.Handler handler = backend.routes.get(path);
		final List<String> seen = new CopyOnWriteArrayList<>();
		backend.routes.put(path, c -> {
			seen.add(c.param(name));
			return handler.handle(c);
		});
		return seen;
	}
}
