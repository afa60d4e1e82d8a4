/*
 * Unit tests of the mod object in this JVM: how the server's reported mod version is kept, that
 * plugins listed as services load at preInit, and how LongRingBuffer wraps. joinAfter starts the
 * client mod through TestGame and offers a remote version, either through Forge's handshake check
 * or by calling checkNetwork directly. It then joins a client world and reads the version the
 * sample manager kept. State lives in statics (Plugin.loads, SamplerMod.sampleManager,
 * LongRingBuffer), so tests compare against values read before acting.
 */
package sampler;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Collections;

import net.minecraft.client.multiplayer.WorldClient;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.launchwrapper.Launch;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.fml.common.network.handshake.HandshakeMessageHandler;
import net.minecraftforge.fml.relauncher.Side;

import org.junit.Test;

import sampler.api.SamplerPlugin;

public class SamplerModTest {
    /** Listed in the test resources' META-INF/services/sampler.api.SamplerPlugin. */
    public static class Plugin implements SamplerPlugin {
        /**
         * Static so the count survives whatever instance gets made; it grows with every mod start
         * in this JVM, so tests compare before and after.
         */
        static int loads;

        @Override
        public void load() {
            ++loads;
        }
    }

    private static int[] joinAfter(boolean throughHandshake, String remoteVersion) throws Exception {
        final SamplerMod mod = TestGame.startMod(Side.CLIENT);
        if (throughHandshake) {
            HandshakeMessageHandler.checkModList(Collections.singletonMap("sampler", remoteVersion), Side.SERVER);
        } else {
            mod.checkNetwork(Collections.singletonMap("sampler", remoteVersion), Side.SERVER);
        }
        // Adding the player to a client world is the join; the expected results show the kept
        // version is read at this point.
        new WorldClient(0).func_72838_d(new EntityPlayer(null, 8, 64, 8));
        // Its overlay would otherwise take the frame times that later tests record.
        MinecraftForge.EVENT_BUS.unregister(mod.overlay);
        return new int[] { SamplerMod.sampleManager.remoteMajor, SamplerMod.sampleManager.remoteMinor };
    }

    @Test
    public void theRemoteVersionIsKeptOnceTheWorldIsJoined() throws Exception {
        // "1.80" is kept as major 1, minor 80; "0.30" and "1.26" both end as 0 / 0. The same
        // "1.80" given straight to checkNetwork also ends as 0 / 0, so the test expects only the
        // handshake path to record it.
        assertArrayEquals(new int[] { 1, 80 }, joinAfter(true, "1.80"));
        assertArrayEquals(new int[] { 0, 0 }, joinAfter(true, "0.30"));
        assertArrayEquals(new int[] { 0, 0 }, joinAfter(true, "1.26"));
        assertArrayEquals(new int[] { 0, 0 }, joinAfter(false, "1.80"));
    }

    @Test
    public void pluginsAreLoadedAtPreInit() throws Exception {
        final int loads = Plugin.loads;
        TestGame.startMod(Side.SERVER);
        assertEquals(loads + 1, Plugin.loads);
        // preInit must also put the API object on the launch blackboard under "sampler-api".
        assertTrue(Launch.blackboard.get("sampler-api") instanceof SamplerApiImpl);
    }

    @Test
    public void longRingBufferWrapsAfter100() {
        // Before any push the buffer reports disabled and has no array; the test expects push to
        // create and fill one anyway.
        assertFalse(LongRingBuffer.isEnabled());
        assertNull(LongRingBuffer.getBuffer());
        for (long value = 0; value < 105; value++) {
            LongRingBuffer.push(value);
        }
        final long[] buffer = LongRingBuffer.getBuffer();
        // Capacity 100: values 0..99 fill slots 0..99, then 100..104 overwrite slots 0..4, so slot
        // 5 still holds 5 and slot 99 holds 99.
        assertEquals(100, buffer[0]);
        assertEquals(104, buffer[4]);
        assertEquals(5, buffer[5]);
        assertEquals(99, buffer[99]);
    }
}
