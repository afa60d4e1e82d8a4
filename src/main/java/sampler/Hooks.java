package sampler;

import java.util.concurrent.atomic.AtomicLong;

import net.minecraft.entity.Entity;
import net.minecraft.network.NetworkManager;
import net.minecraft.util.ITickable;
import net.minecraft.world.World;
import net.minecraft.world.chunk.Chunk;

import sampler.asm.LoadingPlugin;

/** The hooks that Transformer inserts into the game's code. */
public final class Hooks {
    private static final AtomicLong connections = Counters.get("connections");
    private static final AtomicLong entityUpdateTime = Counters.get("entityUpdateTime");
    private static final AtomicLong tileEntityUpdateTime = Counters.get("tileEntityUpdateTime");
    private static final AtomicLong worldUpdateTime = Counters.get("wrUpdateTime");
    private static final AtomicLong chunkTickTime = Counters.get("chunkTickTime");

    /** NetworkManager.channelActive: a connection opened. */
    public static void onChannelActive(NetworkManager networkManager) {
        connections.incrementAndGet();
    }

    /** True while every world patch applied, so the timed copies of the world methods run. */
    public static boolean useInstrumented(World world) {
        return LoadingPlugin.getInstance().transformer.worldPatchEnabled;
    }

    public static void addEntityUpdateTime(Entity entity, long nanos) {
        entityUpdateTime.addAndGet(nanos);
    }

    public static void addTileEntityUpdateTime(ITickable tileEntity, long nanos) {
        tileEntityUpdateTime.addAndGet(nanos);
    }

    /** The client world's tick time in Minecraft.runTick, summed until the overlay takes it. */
    public static void addWorldUpdateTime(long nanos) {
        worldUpdateTime.addAndGet(nanos);
    }

    public static void addChunkTickTime(Chunk chunk, long nanos) {
        chunkTickTime.addAndGet(nanos);
    }
}
