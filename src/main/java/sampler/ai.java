package sampler;

import net.minecraft.world.World;
import net.minecraftforge.common.DimensionManager;

/** Finds worlds by dimension id on a server. */
public class ai {
    /** The server's loaded world for the dimension, null when there is none. */
    public World getWorld(int dimension) {
        return DimensionManager.getWorld(dimension);
    }
}
