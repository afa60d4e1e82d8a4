// Stand-in for Minecraft 1.12.2: a player on the server side.
package net.minecraft.entity.player;

import net.minecraft.world.World;

public class EntityPlayerMP extends EntityPlayer {
    public EntityPlayerMP(World world, double x, double y, double z) {
        super(world, x, y, z);
    }
}
