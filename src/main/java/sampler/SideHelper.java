package sampler;

import net.minecraftforge.fml.common.FMLCommonHandler;
import net.minecraftforge.fml.relauncher.Side;

final class SideHelper {
    /** The side the game runs as. */
    static Side getSide() {
        return FMLCommonHandler.instance().getSide();
    }
}
