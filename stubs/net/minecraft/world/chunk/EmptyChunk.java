// Stand-in for Minecraft 1.12.2: what the client hands out for a chunk it has not loaded.
package net.minecraft.world.chunk;

import net.minecraft.world.World;

public class EmptyChunk extends Chunk {
    public EmptyChunk(World world, int x, int z) {
        super(world, x, z);
    }
}
