/*
 * Tests how the coremod's LoadingPlugin reads config/sampler.ini when it is constructed. A missing
 * file gets the bundled defaults written. Given values are kept, unknown keys are dropped and
 * missing keys are added back. A value that cannot be parsed makes the constructor throw, with a
 * ConfigException naming the key as the cause. A controller exists only when sampleStartup is on.
 */
package sampler.asm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Test;

import sampler.ConfigException;
import sampler.IniFiles;
import sampler.TestGame;

public class LoadingPluginTest {
    @Test
    public void firstStartWritesTheDefaults() throws Exception {
        final Path ini = TestGame.gameDir().resolve("config/sampler.ini");
        final LoadingPlugin plugin = new LoadingPlugin();
        assertEquals(IniFiles.loadResource(getClass().getClassLoader(), "sampler/config.ini"), IniFiles.load(ini));
        assertTrue(plugin.config.showDebugGraph && plugin.config.baseEdits.enableGameObjectInstrumentation);
        assertFalse(plugin.config.sampleStartup);
        // sampleStartup is off by default, so no controller is made.
        assertEquals(null, plugin.controller);
    }

    @Test
    public void userValuesStayAndTheFileIsCompleted() throws Exception {
        // "[base edits]" opens a section, so enableNetworkInstrumentation lands in
        // config.baseEdits.
        final Path ini = TestGame.gameDir("sampleStartup = true", "unknownKey = 1", "[base edits]", "enableNetworkInstrumentation = false").resolve("config/sampler.ini");
        final LoadingPlugin plugin = new LoadingPlugin();
        try {
            assertTrue(plugin.config.sampleStartup);
            assertFalse(plugin.config.baseEdits.enableNetworkInstrumentation);
            assertNotNull(plugin.controller);
            final String text = new String(Files.readAllBytes(ini), "UTF-8");
            assertTrue(text, text.contains("sampleStartup = true") && text.contains("enableNetworkInstrumentation = false"));
            assertTrue(text, text.contains("profileSession = false") && !text.contains("unknownKey"));
        } finally {
            // sampleStartup made a controller here; stopping and clearing it keeps its sampling
            // out of other tests.
            plugin.controller.stop();
            plugin.controller.clear();
        }
    }

    @Test
    public void aBadValueStopsTheCoremod() throws Exception {
        TestGame.gameDir("sampleStartup = maybe");
        try {
            new LoadingPlugin();
            fail();
        } catch (RuntimeException e) {
            assertTrue(e.getCause() instanceof ConfigException);
            assertTrue(e.getCause().getMessage(), e.getCause().getMessage().contains("sampleStartup"));
        }
    }
}
