package sampler;

import net.minecraft.entity.player.EntityPlayerMP;

/** Told of each player leaving the server. */
final class PlayerTracker {
    /** Nothing is kept per player, so there is nothing to drop. */
    static void onLogout(EntityPlayerMP player) {
    }
}
