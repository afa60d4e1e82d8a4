// Stand-in for Minecraft 1.12.2: one end of a connection.
package net.minecraft.network;

public class NetworkManager {
    private String connectionState;

    /** Called when the channel opens: the connection starts in the handshaking state. */
    public void channelActive(Object context) throws Exception {
        this.func_150723_a("HANDSHAKING");
    }

    /** setConnectionState */
    public void func_150723_a(String newState) {
        this.connectionState = newState;
    }
}
