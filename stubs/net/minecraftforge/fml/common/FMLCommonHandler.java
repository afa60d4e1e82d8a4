// Stand-in for Forge: knows the running side and server.
package net.minecraftforge.fml.common;

import net.minecraft.server.MinecraftServer;
import net.minecraftforge.fml.relauncher.Side;

public class FMLCommonHandler {
    private static final FMLCommonHandler INSTANCE = new FMLCommonHandler();

    /**
     * FML reads the side from its sided delegate instead.
     */
    Side side = Side.SERVER;
    public MinecraftServer server;

    public static FMLCommonHandler instance() {
        return INSTANCE;
    }

    public Side getSide() {
        return side;
    }

    public MinecraftServer getMinecraftServerInstance() {
        return server;
    }
}
