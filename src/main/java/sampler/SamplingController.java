package sampler;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Takes the stacks of threads at a fixed interval on a daemon thread and counts the samples per
 * thread and distinct stack.
 */
public final class SamplingController {
    private static final long INTERVAL_MILLIS = 10;

    private static SamplingController instance;

    /** Thread name to stack to sample count. */
    private final Map<String, Map<List<StackTraceElement>, Integer>> samples = new LinkedHashMap<>();
    private Thread thread;

    public static SamplingController create() {
        return new SamplingController();
    }

    /** The controller shared with the coremod, made on first use. */
    public static synchronized SamplingController getInstance() {
        if (instance == null) {
            instance = create();
        }
        return instance;
    }

    /**
     * Samples every live thread but the sampler's own when allThreads is set, else the threads that
     * SamplerMod recorded as main and server thread, those set so far.
     *
     * @return false when already running.
     */
    public synchronized boolean start(final boolean allThreads) {
        if (thread != null) {
            return false;
        }
        thread = new Thread(() -> {
            try {
                while (!Thread.interrupted()) {
                    sample(allThreads);
                    Thread.sleep(INTERVAL_MILLIS);
                }
            } catch (InterruptedException e) {
                // stopped
            }
        }, "sampler");
        thread.setDaemon(true);
        thread.start();
        return true;
    }

    private void sample(boolean allThreads) {
        final Map<Thread, StackTraceElement[]> stacks;
        if (allThreads) {
            stacks = Thread.getAllStackTraces();
            stacks.remove(Thread.currentThread());
        } else {
            stacks = new HashMap<>();
            for (Thread gameThread : new Thread[] { SamplerMod.mainThread, SamplerMod.serverThread }) {
                if (gameThread != null && gameThread.isAlive()) {
                    stacks.put(gameThread, gameThread.getStackTrace());
                }
            }
        }
        synchronized (samples) {
            for (Map.Entry<Thread, StackTraceElement[]> entry : stacks.entrySet()) {
                if (entry.getValue().length > 0) {
                    samples.computeIfAbsent(entry.getKey().getName(), k -> new HashMap<>())
                            .merge(Arrays.asList(entry.getValue()), 1, Integer::sum);
                }
            }
        }
    }

    /** Ends the sampling thread and waits for it. */
    public void stop() {
        final Thread sampler;
        synchronized (this) {
            sampler = thread;
            thread = null;
        }
        if (sampler == null) {
            return;
        }
        sampler.interrupt();
        try {
            sampler.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Writes the samples, deflated: the string count and each string (length, UTF-8 bytes), then the
     * thread count and per thread its name, its stack count and per stack the sample count, the frame
     * count and per frame, innermost first, class, method and file as string indexes and the line
     * (zigzag; negative for native and unknown). Counts and indexes are varints.
     */
    public void export(File file) throws IOException, ExportException {
        final List<String> strings = new ArrayList<>();
        final Map<String, Integer> indexes = new HashMap<>();
        final ByteArrayOutputStream body = new ByteArrayOutputStream();
        synchronized (samples) {
            if (samples.isEmpty()) {
                throw new ExportException("No sample was taken.");
            }
            IoUtil.writeVarInt(body, samples.size());
            for (Map.Entry<String, Map<List<StackTraceElement>, Integer>> thread : samples.entrySet()) {
                writeString(body, thread.getKey(), strings, indexes);
                IoUtil.writeVarInt(body, thread.getValue().size());
                for (Map.Entry<List<StackTraceElement>, Integer> stack : thread.getValue().entrySet()) {
                    IoUtil.writeVarInt(body, stack.getValue());
                    IoUtil.writeVarInt(body, stack.getKey().size());
                    for (StackTraceElement frame : stack.getKey()) {
                        writeString(body, frame.getClassName(), strings, indexes);
                        writeString(body, frame.getMethodName(), strings, indexes);
                        writeString(body, frame.getFileName() == null ? "" : frame.getFileName(), strings, indexes);
                        IoUtil.writeZigZagInt(body, frame.getLineNumber());
                    }
                }
            }
        }
        final ByteArrayOutputStream raw = new ByteArrayOutputStream();
        IoUtil.writeVarInt(raw, strings.size());
        for (String string : strings) {
            final byte[] bytes = string.getBytes(StandardCharsets.UTF_8);
            IoUtil.writeVarInt(raw, bytes.length);
            raw.write(bytes);
        }
        body.writeTo(raw);
        try (OutputStream out = new FileOutputStream(file)) {
            IoUtil.deflate(raw.toByteArray()).writeTo(out);
        }
    }

    private static void writeString(OutputStream out, String string, List<String> strings, Map<String, Integer> indexes) throws IOException {
        Integer index = indexes.get(string);
        if (index == null) {
            index = strings.size();
            strings.add(string);
            indexes.put(string, index);
        }
        IoUtil.writeVarInt(out, index);
    }

    /** Drops the samples. */
    public void clear() {
        synchronized (samples) {
            samples.clear();
        }
    }
}
