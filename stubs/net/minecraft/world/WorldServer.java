// Stand-in for Minecraft 1.12.2: a server world; chunks are generated flat when first asked for.
package net.minecraft.world;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.world.chunk.Chunk;

public class WorldServer extends World {
    private final Map<Long, Chunk> loadedChunks = new LinkedHashMap<>();

    public WorldServer(int dimension) {
        super(new WorldProvider(dimension), false);
    }

    @Override
    public Chunk func_72964_e(int chunkX, int chunkZ) {
        final long key = (long) chunkX << 32 | chunkZ & 0xFFFFFFFFL;
        Chunk chunk = loadedChunks.get(key);
        if (chunk == null) {
            chunk = new Chunk(this, chunkX, chunkZ);
            chunk.func_76631_c();
            loadedChunks.put(key, chunk);
        }
        return chunk;
    }

    @Override
    public void func_72835_b() {
        super.func_72835_b();
        this.func_147456_g();
    }

    @Override
    public void func_72939_s() {
        super.func_72939_s();
    }

    /** updateBlocks: ticks each loaded chunk, then checks its light. */
    protected void func_147456_g() {
        // Ticks every loaded chunk; the game's updateBlocks walks only the chunks its player chunk
        // map hands out.
        for (Iterator<Chunk> iterator = loadedChunks.values().iterator(); iterator.hasNext(); ) {
            final Chunk chunk = iterator.next();
            chunk.func_150804_b(false);
        }
        for (Iterator<Chunk> iterator = loadedChunks.values().iterator(); iterator.hasNext(); ) {
            final Chunk chunk = iterator.next();
            chunk.func_150809_p();
        }
    }
}
