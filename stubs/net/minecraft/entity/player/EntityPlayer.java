// Stand-in for Minecraft 1.12.2: a player; what is sent to it is printed as chat.
package net.minecraft.entity.player;

import net.minecraft.entity.Entity;
import net.minecraft.world.World;

public class EntityPlayer extends Entity {
    public EntityPlayer(World world, double x, double y, double z) {
        super(world, x, y, z);
    }

    @Override
    public void func_145747_a(String message) {
        System.out.println("[CHAT] " + message);
    }
}
