/*
 * Checks the bytecode Transformer against the stubbed game classes. ServerTick runs inside the
 * class loader from Launch.loadCoremod, so the game classes it touches are the transformed ones.
 * It ticks a server world holding one entity and one ticking tile entity, records the counters,
 * turns the world patch off and ticks again. The other tests pass raw class bytes to transform and
 * define the result in a throwaway loader. A World whose code does not match must come back
 * loadable, with the world patch off and a "bce failed" log line. A chunk-provider tick whose
 * first frame holds a stack value must still be timed.
 */
package sampler.asm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;

import net.minecraft.entity.Entity;
import net.minecraft.launchwrapper.Launch;
import net.minecraft.tileentity.TileEntity;
import net.minecraft.util.ITickable;
import net.minecraft.world.chunk.Chunk;
import net.minecraft.world.WorldServer;

import org.junit.Test;

import sampler.Counters;
import sampler.TestGame;

public class InstrumentationTest {
    /** Loaded through the launch class loader, so it runs on the transformed game classes. */
    public static class ServerTick implements Callable<long[]> {
        /**
         * Counts its update calls, so the test sees how many world passes reached it.
         */
        static class Ticker extends TileEntity implements ITickable {
            int updates;

            @Override
            public void func_73660_a() {
                ++updates;
            }
        }

        @Override
        public long[] call() {
            // Created inside the launch loader, so this is the transformed WorldServer.
            final WorldServer world = new WorldServer(0);
            final Entity entity = new Entity(world, 8, 64, 8);
            // One entity and one ticker give the entity and tile-entity loops work to time.
            world.func_72838_d(entity);
            final Ticker ticker = new Ticker();
            world.field_175730_i.add(ticker);
            world.func_72835_b();
            world.func_72939_s();
            final Transformer transformer = LoadingPlugin.getInstance().transformer;
            // 1 in the result only when all three patch groups were applied.
            final boolean flags = transformer.networkPatchEnabled && transformer.minecraftPatchEnabled && transformer.worldPatchEnabled;
            // A snapshot of the three counters after the timed pass, plus the patch flag.
            final long[] timed = { Counters.get("entityUpdateTime").get(), Counters.get("tileEntityUpdateTime").get(), Counters.get("chunkTickTime").get(), flags ? 1 : 0 };

            // With the flag off, the game goes through its original methods, which report nothing.
            transformer.worldPatchEnabled = false;
            world.func_72835_b();
            world.func_72939_s();
            // Slots 4 and 5 are the counter growth during the untimed pass, expected 0. Slots 6
            // and 7 are the entity's field_70173_aa and the ticker's updates, both expected 2,
            // since both passes still run the game code.
            return new long[] { timed[0], timed[1], timed[2], timed[3], Counters.get("entityUpdateTime").get() - timed[0],
                    Counters.get("chunkTickTime").get() - timed[2], entity.field_70173_aa, ticker.updates };
        }
    }

    /** Its tick's first frame keeps the locals and holds one value on the stack. */
    public static class ChunkProvider {
        /**
         * A single chunk, so the loop body runs once and limit is 1.
         */
        final List<Chunk> chunks = Arrays.asList(new Chunk(null, 0, 0));
        boolean busy;

        public boolean func_73156_b() {
            // The conditional branches while chunks.size() is already on the operand stack, so the
            // frame where the branches join holds that value; this is the case the transformer
            // must handle. With one chunk, limit is 1 whatever busy is, so the method returns
            // true.
            final int limit = Math.min(chunks.size(), busy ? 1 : 16);
            for (final Iterator<Chunk> iterator = chunks.iterator(); iterator.hasNext(); ) {
                iterator.next().func_150804_b(false);
            }
            return limit > 0;
        }
    }

    /**
     * A fresh child loader lets a class be defined again beside one of the same name already
     * loaded; a null name makes defineClass take it from the bytes.
     */
    private static Class<?> define(byte[] bytes) {
        return new ClassLoader(InstrumentationTest.class.getClassLoader()) {
            Class<?> define() {
                return defineClass(null, bytes, 0, bytes.length);
            }
        }.define();
    }

    private static long[] runLaunched(Class<? extends Callable<long[]>> scenario) throws Exception {
        final ClassLoader previous = Thread.currentThread().getContextClassLoader();
        try {
            final ClassLoader loader = Launch.loadCoremod();
            // Loading the scenario by name through the launch loader, instead of using the class
            // passed in, makes its references to game classes resolve through that loader and its
            // transformer. The context loader is put back in finally in case the launch changed
            // it.
            return ((Callable<long[]>) Class.forName(scenario.getName(), true, loader).newInstance()).call();
        } finally {
            Thread.currentThread().setContextClassLoader(previous);
        }
    }

    @Test
    public void aServerTickReportsTheTimesOfEntitiesTileEntitiesAndChunks() throws Exception {
        TestGame.gameDir();
        final long[] result = runLaunched(ServerTick.class);
        // All three counters must have grown during the timed pass.
        assertTrue(result[0] > 0 && result[1] > 0 && result[2] > 0);
        assertTrue("all patch groups applied", result[3] == 1);
        assertArrayEquals(new long[] { 0, 0, 2, 2 }, new long[] { result[4], result[5], result[6], result[7] });
    }

    @Test
    public void aWorldThatDoesNotMatchIsLeftAsItIs() throws Exception {
        TestGame.gameDir();
        new LoadingPlugin();
        final Transformer transformer = new Transformer();
        // WorldServer's bytes are passed under World's names, so the transformer is given code
        // that does not match what it looks for in World.
        final byte[] bytes = Files.readAllBytes(Paths.get(WorldServer.class.getResource("WorldServer.class").toURI()));
        final PrintStream stdout = System.out;
        final ByteArrayOutputStream log = new ByteArrayOutputStream();
        // Stdout is captured to check the log, and restored in finally even if transform throws.
        System.setOut(new PrintStream(log, true));
        final byte[] result;
        try {
            result = transformer.transform("net.minecraft.world.World", "net.minecraft.world.World", bytes);
        } finally {
            System.setOut(stdout);
        }
        // A failed match turns off the world patch group instead of throwing. The bytes still
        // define a class named like WorldServer but distinct from the loaded one.
        assertFalse(transformer.worldPatchEnabled);
        assertTrue(log.toString(), log.toString().contains("bce failed (d2)"));
        final Class<?> loaded = define(result);
        assertTrue(WorldServer.class != loaded && WorldServer.class.getName().equals(loaded.getName()));
    }

    @Test
    public void aChunkTickWhoseFirstFrameHoldsAStackValueIsTimed() throws Exception {
        TestGame.gameDir();
        new LoadingPlugin();
        final byte[] bytes = Files.readAllBytes(Paths.get(ChunkProvider.class.getResource("InstrumentationTest$ChunkProvider.class").toURI()));
        // ChunkProvider's bytes are passed under the client chunk provider's name, so the
        // chunk-tick patch applies to them. The result gains chunktick_instr, which must still
        // return true and add to chunkTickTime.
        final Class<?> loaded = define(new Transformer().transform(ChunkProvider.class.getName(), "net.minecraft.client.multiplayer.ChunkProviderClient", bytes));
        final long before = Counters.get("chunkTickTime").get();
        assertEquals(true, loaded.getMethod("chunktick_instr").invoke(loaded.newInstance()));
        assertTrue(Counters.get("chunkTickTime").get() > before);
    }
}
