// Stand-in for Forge: the server's loaded worlds by dimension id.
package net.minecraftforge.common;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.world.WorldServer;

public class DimensionManager {
    private static final Map<Integer, WorldServer> WORLDS = new ConcurrentHashMap<>();

    public static void setWorld(int id, WorldServer world) {
        WORLDS.put(id, world);
    }

    public static WorldServer getWorld(int id) {
        return WORLDS.get(id);
    }
}
