// Stand-in for Minecraft 1.12.2: the chunks the client has received.
package net.minecraft.client.multiplayer;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.world.World;
import net.minecraft.world.chunk.Chunk;
import net.minecraft.world.chunk.EmptyChunk;

public class ChunkProviderClient {
    private final Chunk blankChunk;
    private final World world;
    private final Map<Long, Chunk> loadedChunks = new LinkedHashMap<>();

    public ChunkProviderClient(World world) {
        this.world = world;
        this.blankChunk = new EmptyChunk(world, 0, 0);
    }

    private static long key(int x, int z) {
        return (long) x << 32 | z & 0xFFFFFFFFL;
    }

    /** loadChunk: the chunk as the server sent it. */
    public Chunk func_73158_c(int x, int z) {
        final Chunk chunk = new Chunk(world, x, z);
        loadedChunks.put(key(x, z), chunk);
        chunk.func_76631_c();
        return chunk;
    }

    /** provideChunk: a loaded chunk, else the blank one. */
    public Chunk func_186025_d(int x, int z) {
        final Chunk chunk = loadedChunks.get(key(x, z));
        return chunk != null ? chunk : blankChunk;
    }

    /** tick */
    public boolean func_73156_b() {
        for (Chunk chunk : loadedChunks.values()) {
            chunk.func_150804_b(false);
        }
        return false;
    }
}
