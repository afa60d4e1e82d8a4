/*
 * Runs the sampler server command on a started test server with a sender that records its replies.
 * One test checks the chunkinfo report for a chunk holding one entity and for the sender's own
 * chunk. The other checks usage and error replies, the fallback for an unknown subcommand, and tab
 * completion.
 */
package sampler;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.minecraft.client.multiplayer.WorldClient;
import net.minecraft.command.ICommandSender;
import net.minecraft.entity.Entity;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.World;
import net.minecraft.world.WorldServer;
import net.minecraftforge.common.DimensionManager;
import net.minecraftforge.fml.common.FMLCommonHandler;
import net.minecraftforge.fml.common.Loader;
import net.minecraftforge.fml.common.event.FMLServerStartingEvent;
import net.minecraftforge.fml.relauncher.Side;

import org.junit.Test;

public class CommandTest {
    private static final class Sender implements ICommandSender {
        final List<String> replies = new ArrayList<>();
        final World world;

        Sender(World world) {
            this.world = world;
        }

        @Override
        public void func_145747_a(String message) {
            replies.add(message);
        }

        @Override
        public World func_130014_f_() {
            return world;
        }

        @Override
        public BlockPos func_180425_c() {
            // Block x -1 lies in chunk -1 and z 8 in chunk 0, which the default-coordinates case
            // relies on.
            return new BlockPos(-1, 64, 8);
        }
    }

    /** A server with the mod's commands registered at serverStarting, and a world for dimension 0. */
    private static WorldServer startServer() throws Exception {
        TestGame.startMod(Side.SERVER);
        // Registering the commands at serverStarting must come before run() looks up the command
        // manager.
        Loader.fire(new FMLServerStartingEvent(new MinecraftServer()));
        final WorldServer world = new WorldServer(0);
        // Without this, dimension 0 would look unavailable to chunkinfo.
        DimensionManager.setWorld(0, world);
        return world;
    }

    private static List<String> run(World world, String command) {
        final Sender sender = new Sender(world);
        // The command line is given without a slash and runs as if the sender typed it.
        FMLCommonHandler.instance().getMinecraftServerInstance().func_71187_D().func_71556_a(sender, command);
        return sender.replies;
    }

    @Test
    public void chunkInfoThroughTheServerCommand() throws Exception {
        final WorldServer world = startServer();
        // Block 8, 64, 8 lies in chunk 0 / 0, so the report counts exactly one entity.
        world.func_72838_d(new Entity(world, 8, 64, 8));

        assertEquals(Arrays.asList("Chunk at 0 / 0 (0 / 0), dim 0:", "loaded: true, populated: true, lit: false",
                "relit: false, ticked: false, ready: false", "EBS alloc: 4 / 16 (xxxx............)", "Tile entities: 0", "Entities: 1"),
                run(world, "sampler chunkinfo 0 0"));
        // Without coordinates, the sender's chunk: block x -1 lies in chunk -1.
        assertEquals("Chunk at -1 / 0 (-1 / 0), dim 0:", run(world, "sampler chunkinfo").get(0));
    }

    @Test
    public void chunkInfoRulesAndTheDispatcher() throws Exception {
        final WorldServer world = startServer();
        // One coordinate alone fails the check, so the reply is the usage line.
        assertEquals(Arrays.asList("/sampler chunkinfo [<x> <z> [<dimId>]]"), run(world, "sampler chunkinfo 5"));
        // Valid coordinates still fail once any key=value property is given.
        assertEquals(Arrays.asList("/sampler chunkinfo [<x> <z> [<dimId>]]"), run(world, "sampler chunkinfo 0 0 x=1"));
        assertEquals(Arrays.asList("'a' is not a valid number."), run(world, "sampler chunkinfo a 0"));
        // With no world for dimension 123, the reply names the id instead of a report.
        assertEquals(Arrays.asList("The specified dimension id 123 is unavailable."), run(world, "sampler chunkinfo 0 0 123"));
        assertEquals(Arrays.asList("The specified chunk is empty."), run(new WorldClient(0), "sampler chunkinfo 100 100"));
        assertEquals(Arrays.asList("Subcommands: chunkinfo"), run(world, "sampler nothing"));

        final ServerCommand command = new ServerCommand();
        // The prefix "chu" completes to the one subcommand name.
        assertEquals(Arrays.asList("chunkinfo"), command.func_184883_a(null, new Sender(world), new String[] { "chu" }, null));
        // The trailing empty word makes the typed text "0 1 ", so only lines that start with those
        // coordinates remain.
        assertEquals(Arrays.asList("0 1 0", "0 1 123"), command.func_184883_a(null, new Sender(world), new String[] { "chunkinfo", "0", "1", "" }, null));
    }
}
