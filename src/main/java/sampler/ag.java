package sampler;

import net.minecraft.client.Minecraft;
import net.minecraft.world.World;

/** Finds worlds by dimension id on the client: its own world first. */
public class ag extends ai {
    @Override
    public World getWorld(int dimension) {
        final World world = Minecraft.func_71410_x().field_71441_e;
        if (world != null && world.field_73011_w.getDimension() == dimension) {
            return world;
        }
        return super.getWorld(dimension);
    }
}
