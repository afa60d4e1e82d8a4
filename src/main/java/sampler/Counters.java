package sampler;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/** Named counters that the instrumented game code adds to. */
public final class Counters {
    private static final Map<String, AtomicLong> COUNTERS = new ConcurrentHashMap<>();

    /** The one counter of that name, made on first use. */
    public static AtomicLong get(String name) {
        return COUNTERS.computeIfAbsent(name, k -> new AtomicLong());
    }
}
