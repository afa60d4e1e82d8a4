// Stand-in for Minecraft 1.12.2: the client. It starts an integrated server, connects to it, joins
// its world and runs ticks and frames (the debug screen open); input lines starting with / are chat
// commands, and the end of input logs the player out.
package net.minecraft.client;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import net.minecraft.client.multiplayer.WorldClient;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.network.NetworkManager;
import net.minecraft.server.MinecraftServer;
import net.minecraftforge.client.ClientCommandHandler;
import net.minecraftforge.client.event.RenderGameOverlayEvent;
import net.minecraftforge.common.DimensionManager;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.fml.common.Loader;
import net.minecraftforge.fml.common.event.FMLPreInitializationEvent;
import net.minecraftforge.fml.common.gameevent.PlayerEvent;
import net.minecraftforge.fml.common.gameevent.TickEvent;
import net.minecraftforge.fml.common.network.handshake.HandshakeMessageHandler;
import net.minecraftforge.fml.relauncher.Side;

public class Minecraft {
    private static final String END_OF_INPUT = new String("end of input");
    private static Minecraft instance;

    public int field_71443_c = 854;
    public int field_71440_d = 480;
    public WorldClient field_71441_e;
    public Object field_71456_v;
    public EntityPlayer field_71439_g;

    public Minecraft() {
        instance = this;
    }

    public static Minecraft func_71410_x() {
        return instance;
    }

    /**
     * Minecraft 1.12.2 has no main method in this class; its client starts from
     * net.minecraft.client.main.Main. This stub instead runs one tick and one frame's events for
     * each 50 ms input poll, with nothing drawn.
     */
    public static void main(String[] args) throws Exception {
        final Minecraft mc = new Minecraft();
        Loader.construct(Side.CLIENT);
        Loader.fire(new FMLPreInitializationEvent());

        final MinecraftServer server = new MinecraftServer();
        server.startServerThread();
        new NetworkManager().channelActive(null);
        HandshakeMessageHandler.checkModList(Loader.modList(), Side.SERVER);
        final EntityPlayerMP serverPlayer = new EntityPlayerMP(null, 8, 64, 8);
        DimensionManager.getWorld(0).func_72838_d(serverPlayer);

        mc.field_71441_e = new WorldClient(0);
        for (int x = -2; x <= 2; ++x) {
            for (int z = -2; z <= 2; ++z) {
                mc.field_71441_e.field_73033_b.func_73158_c(x, z);
            }
        }
        mc.field_71439_g = new EntityPlayer(null, 8, 64, 8);
        mc.field_71441_e.func_72838_d(mc.field_71439_g);
        mc.field_71456_v = new Object();

        final BlockingQueue<String> input = new LinkedBlockingQueue<>();
        final Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in))) {
                for (String line; (line = in.readLine()) != null; ) {
                    input.add(line.trim());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            input.add(END_OF_INPUT);
        }, "Console reader");
        reader.setDaemon(true);
        reader.start();

        for (String line; (line = input.poll(50, TimeUnit.MILLISECONDS)) != END_OF_INPUT; ) {
            MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.START));
            mc.func_71407_l();
            MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
            MinecraftForge.EVENT_BUS.post(new TickEvent.RenderTickEvent(TickEvent.Phase.START));
            MinecraftForge.EVENT_BUS.post(new RenderGameOverlayEvent.Pre(RenderGameOverlayEvent.ElementType.ALL));
            MinecraftForge.EVENT_BUS.post(new RenderGameOverlayEvent.Pre(RenderGameOverlayEvent.ElementType.DEBUG));
            MinecraftForge.EVENT_BUS.post(new TickEvent.RenderTickEvent(TickEvent.Phase.END));
            if (line != null && line.startsWith("/") && ClientCommandHandler.instance.func_71556_a(mc.field_71439_g, line) == 0) {
                server.addTask(serverPlayer, line);
            }
        }
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(serverPlayer));
        server.stopServer();
        System.exit(0);
    }

    /** runTick */
    public void func_71407_l() {
        // Minecraft's runTick also handles input, screens and sound; this one only updates the
        // world's entities, then ticks it.
        this.field_71441_e.func_72939_s();
        this.field_71441_e.func_72835_b();
    }
}
