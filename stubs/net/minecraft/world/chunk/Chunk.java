// Stand-in for Minecraft 1.12.2: a 16 by 16 column of the world. A new chunk is flat ground below
// y 64, populated, and waits for its first tick and light check.
package net.minecraft.world.chunk;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.entity.Entity;
import net.minecraft.tileentity.TileEntity;
import net.minecraft.util.ClassInheritanceMultiMap;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.World;
import net.minecraft.world.chunk.storage.ExtendedBlockStorage;

public class Chunk {
    public final World field_76637_e;
    public final int field_76635_g;
    public final int field_76647_h;
    private final ExtendedBlockStorage[] storageArrays = new ExtendedBlockStorage[16];
    private final Map<BlockPos, TileEntity> tileEntities = new HashMap<>();
    private final ClassInheritanceMultiMap<Entity>[] entityLists = new ClassInheritanceMultiMap[16];
    private boolean field_76650_s = true;
    private boolean loaded;
    /**
     * The game's chunk starts with this false until population runs.
     */
    private boolean terrainPopulated = true;
    private boolean lightPopulated;
    private boolean ticked;

    public Chunk(World world, int x, int z) {
        field_76637_e = world;
        field_76635_g = x;
        field_76647_h = z;
        for (int i = 0; i < entityLists.length; ++i) {
            entityLists[i] = new ClassInheritanceMultiMap<>();
        }
        for (int i = 0; i < 4; ++i) {
            // The game's new chunk has no sections until blocks are set in them.
            storageArrays[i] = new ExtendedBlockStorage(i << 4);
        }
    }

    /** addEntity */
    public void func_76612_a(Entity entity) {
        // The game also records the chunk and section on the entity and posts Forge's
        // EnteringChunk event.
        entityLists[Math.max(0, Math.min(15, (int) Math.floor(entity.field_70163_u) >> 4))].add(entity);
    }

    /** onLoad */
    public void func_76631_c() {
        loaded = true;
    }

    /** onTick: the first tick also rechecks the sky light gaps. */
    public void func_150804_b(boolean skipRecheckGaps) {
        if (field_76650_s && !skipRecheckGaps) {
            field_76650_s = false;
        }
        ticked = true;
    }

    /** checkLight */
    public void func_150809_p() {
        lightPopulated = true;
    }

    public boolean func_177410_o() {
        return loaded;
    }

    public boolean func_177419_t() {
        return terrainPopulated;
    }

    public boolean func_177423_u() {
        return lightPopulated;
    }

    public boolean func_186035_j() {
        return ticked;
    }

    /** isPopulated: ticked, with terrain and light. */
    public boolean func_150802_k() {
        return ticked && terrainPopulated && lightPopulated;
    }

    public ExtendedBlockStorage[] func_76587_i() {
        return storageArrays;
    }

    public Map<BlockPos, TileEntity> func_177434_r() {
        return tileEntities;
    }

    public ClassInheritanceMultiMap<Entity>[] func_177429_s() {
        return entityLists;
    }
}
