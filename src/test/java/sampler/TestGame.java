/*
 * Shared helpers for the tests: a fresh game directory with an optional config, a mod start on a
 * chosen side, and a reader for the sample files the mod writes. startMod calls gameDir first, so
 * each start sees its own config through the launch blackboard; it then builds the coremod and
 * fires preInit. readSample turns a deflate-compressed file of varints and a string table into a
 * map from thread name to stacks.
 */
package sampler;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.InflaterInputStream;

import net.minecraft.launchwrapper.Launch;
import net.minecraftforge.fml.common.Loader;
import net.minecraftforge.fml.common.event.FMLPreInitializationEvent;
import net.minecraftforge.fml.relauncher.Side;

import sampler.asm.LoadingPlugin;

/** Game directories and mod starts for the tests; everything stays in the working directory, under target/. */
public final class TestGame {
    /** A new game directory, made the launch's --gameDir, whose config/sampler.ini holds the lines (none: no file). */
    public static Path gameDir(String... configLines) throws IOException {
        // A temp directory under the working directory gives each call an unused name; the
        // directories are not deleted afterwards.
        final Path dir = Files.createTempDirectory(Paths.get("").toAbsolutePath(), "game");
        if (configLines.length > 0) {
            Files.createDirectories(dir.resolve("config"));
            Files.write(dir.resolve("config/sampler.ini"), Arrays.asList(configLines));
        }
        // Replaces launchArgs on the blackboard on every call, so later reads of --gameDir see
        // this directory.
        Launch.blackboard.put("launchArgs", Collections.singletonMap("--gameDir", dir.toString()));
        return dir;
    }

    /** The coremod and the mod as Forge starts them on that side, up to preInit. */
    static SamplerMod startMod(Side side, String... configLines) throws Exception {
        gameDir(configLines);
        // Built before Loader.construct, once the directory is set; LoadingPluginTest shows its
        // constructor reads config/sampler.ini.
        new LoadingPlugin();
        Loader.construct(side);
        Loader.fire(new FMLPreInitializationEvent());
        return SamplerMod.getInstance();
    }

    /** Reads a sample file: thread name to its stacks, each frame as "class.method". */
    static Map<String, List<List<String>>> readSample(Path file) throws IOException {
        try (DataInputStream in = new DataInputStream(new InflaterInputStream(Files.newInputStream(file)))) {
            // The file opens with a count and that many length-prefixed UTF-8 strings; everything
            // after refers to them by index.
            final String[] strings = new String[readVarInt(in)];
            for (int i = 0; i < strings.length; i++) {
                final byte[] bytes = new byte[readVarInt(in)];
                in.readFully(bytes);
                strings[i] = new String(bytes, StandardCharsets.UTF_8);
            }
            final Map<String, List<List<String>>> threads = new HashMap<>();
            // Next comes a thread count. Each thread has a name index and a stack count; each
            // stack has one skipped varint and a frame count. Each frame has class and method
            // indexes plus two more skipped varints.
            for (int t = readVarInt(in); t > 0; t--) {
                final List<List<String>> stacks = new ArrayList<>();
                threads.put(strings[readVarInt(in)], stacks);
                for (int s = readVarInt(in); s > 0; s--) {
                    readVarInt(in);
                    final List<String> frames = new ArrayList<>();
                    for (int f = readVarInt(in); f > 0; f--) {
                        frames.add(strings[readVarInt(in)] + "." + strings[readVarInt(in)]);
                        readVarInt(in);
                        readVarInt(in);
                    }
                    stacks.add(frames);
                }
            }
            return threads;
        }
    }

    /**
     * Seven bits per byte, low group first, and a set top bit means more bytes follow; bytes 0xAC
     * 0x02 give 0x2C | 2 << 7 = 300. Running out of stream mid-value throws.
     */
    private static int readVarInt(InputStream in) throws IOException {
        int value = 0;
        for (int shift = 0; ; shift += 7) {
            final int b = in.read();
            if (b < 0) {
                throw new IOException("truncated");
            }
            value |= (b & 0x7F) << shift;
            if ((b & 0x80) == 0) {
                return value;
            }
        }
    }
}
