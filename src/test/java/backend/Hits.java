package backend;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;

/** Counts the calls a running backend gets on one path, or keeps a parameter of each. */
public final class Hits {

	public static AtomicInteger count(Backend backend, String path) {
		final AtomicInteger n = new AtomicInteger();
		watch(backend, path, c -> n.incrementAndGet());
		return n;
	}

	public static List<String> params(Backend backend, String path, String name) {
		final List<String> seen = new CopyOnWriteArrayList<>();
		watch(backend, path, c -> seen.add(c.param(name)));
		return seen;
	}

	/** Lets seen look at each call on the path before its handler answers it. */
	private static void watch(Backend backend, String path, Consumer<Backend.Call> seen) {
		final Backend.Handler handler = backend.routes.get(path);
		backend.routes.put(path, c -> {
			seen.accept(c);
			return handler.handle(c);
		});
	}
}
