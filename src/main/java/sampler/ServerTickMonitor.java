package sampler;

/** Counts a running server's ticks and logs the average tick rate when it stops. */
final class ServerTickMonitor {
    private static long startNanos;
    private static long ticks;

    static void onServerStarted() {
        startNanos = System.nanoTime();
        ticks = 0;
    }

    static void onServerTick() {
        ++ticks;
    }

    static void onServerStopping() {
        final double seconds = (System.nanoTime() - startNanos) / 1e9;
        SamplerMod.logger.info(String.format("server ran %d ticks in %.1f s, %.2f ticks per second on average", ticks, seconds, ticks / seconds));
    }
}
