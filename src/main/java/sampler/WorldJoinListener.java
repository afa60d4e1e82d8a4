package sampler;

import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityJoinWorldEvent;
import net.minecraftforge.fml.common.eventhandler.SubscribeEvent;

/** Passes the remote sampler version on once the client world is joined, then unregisters. */
public final class WorldJoinListener {
    /**
     * These hold the major and minor version parsed in SamplerMod.checkNetwork.
     */
    private final int interval;
    private final int depth;
    private boolean started;

    WorldJoinListener(int interval, int depth) {
        this.interval = interval;
        this.depth = depth;
    }

    @SubscribeEvent
    public final void onEntityJoinWorld(EntityJoinWorldEvent event) {
        if (event.getWorld().field_72995_K) {
            // Guards against a second join arriving before unregistering takes effect. Only the
            // first qualifying join passes the values on.
            if (started)
                return;
            started = true;

            SamplerMod.sampleManager.setRemoteVersion(interval, depth);
            MinecraftForge.EVENT_BUS.unregister(this);
        }
    }
}
