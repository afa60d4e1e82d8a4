/*
 * Runs the dedicated server and the client in child JVMs through the launch wrapper, feeding
 * console lines on stdin and checking what they print. run starts the process with this JVM's java
 * binary and classpath, writes the whole input and closes stdin, then drains the merged output. It
 * fails on a timeout, a nonzero exit, or any output containing "bce failed" or "Exception". Each
 * test builds a fresh game directory through TestGame first.
 */
package sampler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashSet;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/** The server and client runs as the README starts them, each in its own JVM. */
public class RunTest {
    private static String run(Path gameDir, String side, String input) throws Exception {
        // Reusing this JVM's classpath lets the child see the same mod and stub classes;
        // redirectErrorStream merges stderr into the stream read below, so stack traces reach the
        // checks.
        final Process process = new ProcessBuilder(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
                "-cp", System.getProperty("java.class.path"), "net.minecraft.launchwrapper.Launch", "--side", side, "--gameDir", gameDir.toString())
                .directory(gameDir.toFile()).redirectErrorStream(true).start();
        // Closing stdin gives the child end of input, which the client loop treats as the signal
        // to log out and exit.
        try (OutputStream in = process.getOutputStream()) {
            in.write(input.getBytes(StandardCharsets.UTF_8));
        }
        final ByteArrayOutputStream output = new ByteArrayOutputStream();
        try (InputStream out = process.getInputStream()) {
            // Reading to the end of the stream before waitFor keeps the child from blocking on a
            // full output pipe.
            for (int b; (b = out.read()) >= 0; ) {
                output.write(b);
            }
        }
        assertTrue(process.waitFor(60, TimeUnit.SECONDS));
        final String text = output.toString("UTF-8");
        // The output is the assertion message, so a failure shows the whole child log.
        assertEquals(text, 0, process.exitValue());
        assertFalse(text, text.contains("bce failed") || text.contains("Exception"));
        return text;
    }

    @Test
    public void theServerRunAnswersCommandsAndStops() throws Exception {
        // The summon at x 8, z 8 falls in chunk 0 / 0 (8 / 16 rounds down to 0), which is the
        // chunk asked about next; the check expects exactly one entity there.
        final String output = run(TestGame.gameDir(), "server", "summon 8 64 8\nsampler chunkinfo 0 0\nstop\n");
        assertTrue(output, output.contains("Chunk at 0 / 0 (0 / 0), dim 0:\n") && output.contains("Entities: 1\n"));
        assertTrue(output, output.contains("ticks per second on average"));
    }

    @Test
    public void theClientRunWritesTheSessionSampleOnExit() throws Exception {
        // With profileSession on, the test expects session.nps in this game directory once the
        // client exits.
        final Path gameDir = TestGame.gameDir("profileSession = true");
        // The first command has no coordinates and must report chunk 0 / 0, where the player
        // stands; chunk 100 / 100 was never loaded (the client loads only -2..2), so the reply
        // must be that it is empty.
        final String output = run(gameDir, "client", "/samplerc chunkinfo\n/samplerc chunkinfo 100 100\n");
        assertTrue(output, output.contains("[CHAT] Chunk at 0 / 0 (0 / 0), dim 0:\n") && output.contains("[CHAT] The specified chunk is empty.\n"));
        final HashSet<String> threads = new HashSet<>(TestGame.readSample(gameDir.resolve("session.nps")).keySet());
        // The sample must contain main and may contain only main and Server thread.
        assertTrue(threads.toString(), threads.contains("main") && new HashSet<>(Arrays.asList("main", "Server thread")).containsAll(threads));
    }
}
