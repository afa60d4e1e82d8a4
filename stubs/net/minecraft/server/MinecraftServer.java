// Stand-in for Minecraft 1.12.2: the server. Its thread loads the worlds of dimensions 0 and -1,
// posts FML's server events and ticks 20 times a second; console lines are its commands.
package net.minecraft.server;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CountDownLatch;

import net.minecraft.command.CommandHandler;
import net.minecraft.command.ICommandSender;
import net.minecraft.entity.Entity;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.World;
import net.minecraft.world.WorldServer;
import net.minecraftforge.common.DimensionManager;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.fml.common.FMLCommonHandler;
import net.minecraftforge.fml.common.Loader;
import net.minecraftforge.fml.common.event.FMLPreInitializationEvent;
import net.minecraftforge.fml.common.event.FMLServerStartedEvent;
import net.minecraftforge.fml.common.event.FMLServerStartingEvent;
import net.minecraftforge.fml.common.event.FMLServerStoppingEvent;
import net.minecraftforge.fml.common.gameevent.TickEvent;
import net.minecraftforge.fml.relauncher.Side;

public class MinecraftServer implements ICommandSender, Runnable {
    private final CommandHandler commandManager = new CommandHandler();
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private final CountDownLatch started = new CountDownLatch(1);
    private final Thread serverThread = new Thread(this, "Server thread");
    private boolean running = true;
    private List<WorldServer> worlds;

    public MinecraftServer() {
        FMLCommonHandler.instance().server = this;
    }

    /** The dedicated server. */
    public static void main(String[] args) throws Exception {
        Loader.construct(Side.SERVER);
        Loader.fire(new FMLPreInitializationEvent());
        final MinecraftServer server = new MinecraftServer();
        server.startServerThread();
        final BufferedReader console = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = console.readLine()) != null && !line.trim().equals("stop"); ) {
            server.addTask(server, line.trim());
        }
        server.stopServer();
        System.exit(0);
    }

    /** Starts the server thread and waits until the server has started. */
    public void startServerThread() throws InterruptedException {
        serverThread.start();
        started.await();
    }

    /** Stops the server once the commands queued before have run. */
    public void stopServer() throws InterruptedException {
        tasks.add(() -> running = false);
        serverThread.join();
    }

    /** Runs a command line on the server thread at its next tick. */
    public void addTask(ICommandSender sender, String line) {
        if (!line.isEmpty()) {
            tasks.add(() -> runCommand(sender, line));
        }
    }

    private void runCommand(ICommandSender sender, String line) {
        final String[] words = (line.startsWith("/") ? line.substring(1) : line).split(" ");
        // Summon is handled here with three coordinates and no entity type; the game's summon is a
        // command in the command manager and takes an entity name first.
        if (words[0].equals("summon") && words.length == 4) {
            sender.func_130014_f_().func_72838_d(new Entity(null, Double.parseDouble(words[1]), Double.parseDouble(words[2]), Double.parseDouble(words[3])));
            sender.func_145747_a("Object successfully summoned");
        } else if (commandManager.func_71556_a(sender, line) == 0) {
            sender.func_145747_a("Unknown command. Try /help for a list of commands");
        }
    }

    @Override
    public void run() {
        // The game also loads dimension 1 and prepares a far larger spawn area than these 25
        // chunks.
        worlds = Arrays.asList(new WorldServer(0), new WorldServer(-1));
        for (WorldServer world : worlds) {
            DimensionManager.setWorld(world.field_73011_w.getDimension(), world);
            for (int x = -2; x <= 2; ++x) {
                for (int z = -2; z <= 2; ++z) {
                    world.func_72964_e(x, z);
                }
            }
        }
        Loader.fire(new FMLServerStartingEvent(this));
        Loader.fire(new FMLServerStartedEvent());
        started.countDown();
        while (running) {
            final long start = System.nanoTime();
            MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.START));
            for (Runnable task; (task = tasks.poll()) != null; ) {
                task.run();
            }
            for (WorldServer world : worlds) {
                world.func_72835_b();
                world.func_72939_s();
            }
            MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.END));
            try {
                // The game's loop runs extra ticks to catch up after a slow one; this one only
                // sleeps out the rest of the 50 ms.
                Thread.sleep(Math.max(0, 50 - (System.nanoTime() - start) / 1000000));
            } catch (InterruptedException e) {
                break;
            }
        }
        Loader.fire(new FMLServerStoppingEvent());
    }

    /** getCommandManager */
    public CommandHandler func_71187_D() {
        return commandManager;
    }

    @Override
    public void func_145747_a(String message) {
        System.out.println(message);
    }

    @Override
    public World func_130014_f_() {
        return worlds.get(0);
    }

    @Override
    public BlockPos func_180425_c() {
        return new BlockPos(0, 0, 0);
    }
}
