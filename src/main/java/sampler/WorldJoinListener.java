package sampler;

import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityJoinWorldEvent;
import net.minecraftforge.fml.common.eventhandler.SubscribeEvent;

/** Passes the remote sampler version on once the client world is joined, then unregisters. */
public final class WorldJoinListener {
    /**
     * The version parsed in SamplerMod.checkNetwork.
     */
    private final int major;
    private final int minor;
    private boolean started;

    WorldJoinListener(int major, int minor) {
        this.major = major;
        this.minor = minor;
    }

    @SubscribeEvent
    public final void onEntityJoinWorld(EntityJoinWorldEvent event) {
        if (event.getWorld().field_72995_K) {
            // Guards against a second join arriving before unregistering takes effect. Only the
            // first qualifying join passes the values on.
            if (started)
                return;
            started = true;

            SamplerMod.sampleManager.setRemoteVersion(major, minor);
            MinecraftForge.EVENT_BUS.unregister(this);
        }
    }
}
