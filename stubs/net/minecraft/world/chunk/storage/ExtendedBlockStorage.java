// Stand-in for Minecraft 1.12.2: the blocks of one 16-block section of a chunk.
package net.minecraft.world.chunk.storage;

public class ExtendedBlockStorage {
    private final int yBase;

    public ExtendedBlockStorage(int yBase) {
        this.yBase = yBase;
    }
}
