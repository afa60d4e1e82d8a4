package sampler;

import java.io.File;
import java.io.IOException;

/** Profiles the game's threads for the whole session and writes session.nps when the JVM exits. */
final class SessionProfiler {
    static void start() {
        if (SamplerMod.profiler.start(false)) {
            SamplerMod.logger.info("session profiling started");
        } else {
            SamplerMod.logger.warn("session profiling start failed: the profiler is already running");
        }
    }

    static void stop() {
        final SamplingController profiler = SamplerMod.profiler;
        profiler.stop();
        try {
            // Written relative to the working directory, as the startup sample is.
            profiler.export(new File("session.nps"));
            SamplerMod.logger.info("session sample written to session.nps");
        } catch (IOException | ExportException ex) {
            SamplerMod.logger.warn("Session sample export failed.", ex);
        }
        profiler.clear();
    }
}
