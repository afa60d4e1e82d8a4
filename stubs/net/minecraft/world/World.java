// Stand-in for Minecraft 1.12.2: a world, its entities and tile entities. updateEntities keeps the
// game's shape: four loops, each with a try block around its work.
package net.minecraft.world;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.entity.Entity;
import net.minecraft.tileentity.TileEntity;
import net.minecraft.util.ITickable;
import net.minecraft.world.chunk.Chunk;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityJoinWorldEvent;

public abstract class World {
    public final boolean field_72995_K;
    public final WorldProvider field_73011_w;
    public final List<Entity> field_72996_f = new ArrayList<>();
    protected final List<Entity> unloadedEntityList = new ArrayList<>();
    public final List<TileEntity> field_175730_i = new ArrayList<>();
    public final List<Entity> field_73007_j = new ArrayList<>();

    protected World(WorldProvider provider, boolean isRemote) {
        field_73011_w = provider;
        field_72995_K = isRemote;
    }

    public abstract Chunk func_72964_e(int chunkX, int chunkZ);

    /** spawnEntity: adds the entity to its chunk and the loaded entities. */
    public boolean func_72838_d(Entity entity) {
        entity.field_70170_p = this;
        func_72964_e((int) Math.floor(entity.field_70165_t) >> 4, (int) Math.floor(entity.field_70161_v) >> 4).func_76612_a(entity);
        field_72996_f.add(entity);
        // Posted after the entity is added, and the method always returns true; Forge posts before
        // adding and drops the entity if the event is cancelled.
        MinecraftForge.EVENT_BUS.post(new EntityJoinWorldEvent(entity, this));
        return true;
    }

    /** tick: weather and time are not simulated. */
    public void func_72835_b() {
    }

    /** updateEntities */
    public void func_72939_s() {
        for (int i = 0; i < this.field_73007_j.size(); ++i) {
            final Entity entity = this.field_73007_j.get(i);
            try {
                entity.func_70071_h_();
            } catch (Throwable t) {
                throw new RuntimeException("Ticking entity", t);
            }
        }

        for (int i = 0; i < this.unloadedEntityList.size(); ++i) {
            final Entity entity = this.unloadedEntityList.get(i);
            try {
                this.field_72996_f.remove(entity);
            } catch (Throwable t) {
                throw new RuntimeException("Removing entity", t);
            }
        }
        this.unloadedEntityList.clear();

        // The game also skips riding entities and removes dead ones here; this loop ticks every
        // entity.
        for (int i = 0; i < this.field_72996_f.size(); ++i) {
            final Entity entity = this.field_72996_f.get(i);
            try {
                this.func_72870_g(entity);
            } catch (Throwable t) {
                throw new RuntimeException("Ticking entity", t);
            }
        }

        for (TileEntity tileEntity : this.field_175730_i) {
            try {
                ((ITickable) tileEntity).func_73660_a();
            } catch (Throwable t) {
                throw new RuntimeException("Ticking block entity", t);
            }
        }
    }

    /** updateEntity */
    public void func_72870_g(Entity entity) {
        entity.func_70071_h_();
    }
}
