package sampler;

/** Stops the session profiler when the JVM shuts down. */
final class ShutdownHookThread extends Thread {
    private SamplerMod mod;

    ShutdownHookThread(SamplerMod mod) {
        this.mod = mod;
    }

    /**
     * Registered only when SamplerMod started the session profiler, so this stop pairs with that
     * start.
     */
    @Override
    public final void run() {
        SessionProfiler.stop();
    }
}
