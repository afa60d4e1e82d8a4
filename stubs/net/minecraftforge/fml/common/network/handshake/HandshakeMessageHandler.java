// Stand-in for Forge: FML's handshake, which hands the remote mod list to the mod's check.
package net.minecraftforge.fml.common.network.handshake;

import java.util.Map;

import net.minecraftforge.fml.common.Loader;
import net.minecraftforge.fml.common.network.NetworkCheckHandler;
import net.minecraftforge.fml.relauncher.Side;

public class HandshakeMessageHandler {
    public static void checkModList(Map<String, String> remoteMods, Side remoteSide) {
        Loader.call(NetworkCheckHandler.class, remoteMods, remoteSide);
    }
}
