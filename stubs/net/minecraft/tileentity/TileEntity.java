// Stand-in for Minecraft 1.12.2: a block's tile entity.
package net.minecraft.tileentity;

public class TileEntity {
}
