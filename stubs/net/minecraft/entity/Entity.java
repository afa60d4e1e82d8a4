// Stand-in for Minecraft 1.12.2: an entity in a world.
package net.minecraft.entity;

import net.minecraft.command.ICommandSender;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.World;

public class Entity implements ICommandSender {
    public World field_70170_p;
    public double field_70165_t;
    public double field_70163_u;
    public double field_70161_v;
    public int field_70173_aa;

    /**
     * The game's Entity is abstract and its constructor takes only the world.
     */
    public Entity(World world, double x, double y, double z) {
        field_70170_p = world;
        field_70165_t = x;
        field_70163_u = y;
        field_70161_v = z;
    }

    /** onUpdate: counts the ticks the entity lived. */
    public void func_70071_h_() {
        ++field_70173_aa;
    }

    /**
     * The game's message method takes an ITextComponent, not a String.
     */
    @Override
    public void func_145747_a(String message) {
    }

    @Override
    public World func_130014_f_() {
        return field_70170_p;
    }

    @Override
    public BlockPos func_180425_c() {
        return new BlockPos(field_70165_t, field_70163_u, field_70161_v);
    }
}
