// Stand-in for Minecraft 1.12.2: the client's copy of the world it is in.
package net.minecraft.client.multiplayer;

import net.minecraft.world.World;
import net.minecraft.world.WorldProvider;
import net.minecraft.world.chunk.Chunk;

public class WorldClient extends World {
    public final ChunkProviderClient field_73033_b;

    public WorldClient(int dimension) {
        super(new WorldProvider(dimension), true);
        field_73033_b = new ChunkProviderClient(this);
    }

    @Override
    public Chunk func_72964_e(int chunkX, int chunkZ) {
        return field_73033_b.func_186025_d(chunkX, chunkZ);
    }

    /**
     * Unlike Minecraft's, this ticks no blocks or time: only World's tick, then chunks.
     */
    @Override
    public void func_72835_b() {
        super.func_72835_b();
        this.field_73033_b.func_73156_b();
    }
}
