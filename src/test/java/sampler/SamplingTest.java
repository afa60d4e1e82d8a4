/*
 * Tests the sampler's recording in this JVM. The first test starts a server mod with startup
 * sampling on and lets it record the test thread for a while. It then fires the server-started
 * event and reads startup.nps from the working directory. The second drives a SamplingController
 * through export before start, start, a second start and stop. During it, SamplerMod's main thread
 * is swapped for a sleeping thread, so only that thread is recorded.
 */
package sampler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import net.minecraftforge.fml.common.Loader;
import net.minecraftforge.fml.common.event.FMLServerStartedEvent;
import net.minecraftforge.fml.relauncher.Side;

import org.junit.Test;

public class SamplingTest {
    @Test
    public void startupSampleIsWrittenWhenTheServerHasStarted() throws Exception {
        TestGame.startMod(Side.SERVER, "sampleStartup = true");
        // During the sleep, the test method is on this thread's stack, which is the frame asserted
        // below.
        Thread.sleep(100);
        Loader.fire(new FMLServerStartedEvent());

        // A relative path: startup.nps is looked for in the working directory, not in the game
        // directory.
        final Path sample = Paths.get("startup.nps");
        final List<List<String>> stacks = TestGame.readSample(sample).get(Thread.currentThread().getName());
        Files.delete(sample);
        assertTrue(stacks.stream().anyMatch(frames -> frames.contains(getClass().getName() + ".startupSampleIsWrittenWhenTheServerHasStarted")));
    }

    @Test
    public void controllerRules() throws Exception {
        final File file = new File("rules.nps");
        final SamplingController controller = SamplingController.create();
        try {
            // Exporting before anything was sampled must throw ExportException and write no file.
            controller.export(file);
            fail();
        } catch (ExportException expected) {
            assertFalse(file.exists());
        }

        final Thread recorded = new Thread(() -> {
            try {
                Thread.sleep(10000);
            } catch (InterruptedException e) {
                // ended by the test
            }
        }, "recorded");
        recorded.start();
        final Thread mainThread = SamplerMod.mainThread;
        final Thread serverThread = SamplerMod.serverThread;
        // Pointing mainThread at the sleeping thread and clearing serverThread leaves only
        // "recorded" in the export, as the last assertion requires.
        SamplerMod.mainThread = recorded;
        SamplerMod.serverThread = null;
        try {
            assertTrue(controller.start(false));
            // A second start while the controller is running returns false.
            assertFalse(controller.start(true));
            Thread.sleep(100);
        } finally {
            // Restoring the statics in finally keeps the swap from leaking into other tests.
            controller.stop();
            SamplerMod.mainThread = mainThread;
            SamplerMod.serverThread = serverThread;
            recorded.interrupt();
        }
        controller.export(file);
        final Map<String, List<List<String>>> threads = TestGame.readSample(file.toPath());
        file.delete();
        assertEquals(Collections.singleton("recorded"), threads.keySet());
    }
}
