/*
 * Forge entry point that wires the sampler into the client and server lifecycle. The constructor
 * records the singleton and can start the session profiler. preInit requires the coremod, then
 * builds the stores, client overlay and commands, the sampler instance and the sample manager,
 * then loads service plugins. Server events register commands, export a startup sample once, and
 * start or stop tick monitoring. During the server-side handshake, checkNetwork reads the remote
 * sampler version and, for versions above 1.26, registers a listener that passes it on once the
 * client world is joined.
 */
package sampler;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.ServiceLoader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.client.Minecraft;
import net.minecraft.command.CommandHandler;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.launchwrapper.Launch;
import net.minecraftforge.client.ClientCommandHandler;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.fml.common.FMLCommonHandler;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.common.Mod.EventHandler;
import net.minecraftforge.fml.common.event.FMLPreInitializationEvent;
import net.minecraftforge.fml.common.event.FMLServerStartedEvent;
import net.minecraftforge.fml.common.event.FMLServerStartingEvent;
import net.minecraftforge.fml.common.event.FMLServerStoppingEvent;
import net.minecraftforge.fml.common.eventhandler.SubscribeEvent;
import net.minecraftforge.fml.common.gameevent.PlayerEvent;
import net.minecraftforge.fml.common.gameevent.TickEvent;
import net.minecraftforge.fml.common.network.NetworkCheckHandler;
import net.minecraftforge.fml.common.network.handshake.HandshakeMessageHandler;
import net.minecraftforge.fml.relauncher.Side;
import net.minecraftforge.fml.relauncher.SideOnly;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import sampler.api.SamplerPlugin;
import sampler.asm.LoadingPlugin;

@Mod(modid = SamplerMod.MODID,
     name = SamplerMod.MODNAME,
     version = SamplerMod.VERSION,
     acceptableRemoteVersions = "*")
public class SamplerMod {

    /**
     * Set by the constructor and returned by getInstance.
     */
    private static SamplerMod instance;

    /**
     * @return the single existing instance of this class.
     */
    public static SamplerMod getInstance() {
        return instance;
    }

    public SamplerMod() {
        instance = this;
        logger = LogManager.getLogger("sampler");
        LoadingPlugin loadingPlugin = LoadingPlugin.getInstance();
        // The coremod instance can be null at this point, and profiling starts only when it exists
        // and profileSession is on. The hook stops the session profiler at JVM exit.
        if (loadingPlugin != null && loadingPlugin.config.profileSession) {
            SessionProfiler.start();
            Runtime.getRuntime().addShutdownHook(new ShutdownHookThread(this));
        }
    }

    @EventHandler
    public void preInit(FMLPreInitializationEvent event) {
        // Without the coremod, loading fails here before any state is built.
        if (LoadingPlugin.getInstance() == null)
            throw new RuntimeException(
                    "The coremod component of sampler isn't loaded.");

        dataStore = new DataStore();

        // Registration makes the @SubscribeEvent handlers below receive tick, login and render
        // events.
        MinecraftForge.EVENT_BUS.register(this);

        if (SideHelper.getSide().isClient()) {
            overlay = new PerfOverlay();
            clientHooks = new ClientHooks();
            ClientCommandHandler.instance.func_71560_a(new ClientCommand());
            // The dev command is added whenever the INDEV system property exists, whatever its
            // value.
            if (System.getProperty("INDEV") != null)
                ClientCommandHandler.instance.func_71560_a(new DevCommand(true));
        }

        // The implementation class is chosen by name per side and instantiated by reflection; any
        // failure aborts loading as a RuntimeException.
        try {
            if (SideHelper.getSide().isClient())
                sampler = (ai)Class.forName("sampler.ag").newInstance();
            else
                sampler = (ai)Class.forName("sampler.ai").newInstance();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }

        sampleManager = new SampleManager();

        // Records the thread that runs preInit.
        mainThread = Thread.currentThread();

        loadPlugins();
    }

    private static void loadPlugins() {
        // Each provider listed for SamplerPlugin on the classpath is instantiated and loaded in
        // discovery order.
        for (SamplerPlugin plugin : ServiceLoader.load(SamplerPlugin.class)) {
            plugin.load();
        }
    }

    @EventHandler
    public void serverStarting(FMLServerStartingEvent event) {
        event.registerServerCommand(new ServerCommand());
        if (System.getProperty("INDEV") != null)
            event.registerServerCommand(new DevCommand(false));
        // Records the thread that runs serverStarting.
        serverThread = Thread.currentThread();
    }

    @EventHandler
    public void serverStarted(FMLServerStartedEvent event) {
        // Only a dedicated server exports here; the client exports from onClientTick.
        if (SideHelper.getSide().isServer())
            exportStartupSample();

        // The admin command is registered only when enableAdminCommand is set in the coremod
        // config.
        if (LoadingPlugin.getInstance().config.enableAdminCommand)
            ((CommandHandler)FMLCommonHandler.instance()
                    .getMinecraftServerInstance().func_71187_D())
                    .func_71560_a(new AdminCommand());

        ServerTickMonitor.onServerStarted();
    }

    @EventHandler
    public void serverStopping(FMLServerStoppingEvent event) {
        SamplingController controller = LoadingPlugin.getInstance().controller;
        if (controller != null) {
            controller.stop();
        }
        ServerTickMonitor.onServerStopping();
    }

    @SubscribeEvent
    @SideOnly(Side.CLIENT)
    public void onClientTick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.START)
            return;
        // exportStartupSample does its work at most once, so calls on later ticks return
        // immediately.
        if (Minecraft.func_71410_x().field_71456_v != null) { // initial load is done
            exportStartupSample();
        }
        clientTicks++;
    }

    @SubscribeEvent
    public void onServerTick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.START)
            return;
        ServerTickMonitor.onServerTick();
    }

    @SubscribeEvent
    @SideOnly(Side.CLIENT)
    public void onRenderTick(TickEvent.RenderTickEvent event) {
        if (event.phase != TickEvent.Phase.START)
            return;
        renderTicks++;
    }

    @NetworkCheckHandler
    public boolean checkNetwork(Map<String, String> mods, Side side) {
        if (side == Side.SERVER) {
            // Before preInit there is no sample manager, so the connection is simply accepted.
            if (sampleManager == null)
                return true;

            // Only act when called from the FML handshake.
            boolean calledFromHandshake = false;
            final String fqn = HandshakeMessageHandler.class.getName();
            // Scans the current stack for the handshake handler class, so other callers of this
            // check change nothing.
            for (StackTraceElement e : Thread.currentThread().getStackTrace()) {
                if (e.getClassName().equals(fqn))
                    calledFromHandshake = true;
            }

            if (!calledFromHandshake)
                return true;

            // Reset first, so a remote side with no sampler or an unparsable version stays at 0.0.
            sampleManager.setRemoteVersion(0, 0);

            String samplerVersionStr = mods.get(MODID);
            if (samplerVersionStr == null)
                return true;

            Matcher m = versionPattern.matcher(samplerVersionStr);
            // The pattern needs major.minor with an optional third part: 1.80.2 matches and
            // 1.80-beta does not.
            if (!m.matches())
                return true;

            // Digits beyond the int range make Integer.valueOf throw a NumberFormatException.
            int major = Integer.valueOf(m.group(1)),
                    minor = Integer.valueOf(m.group(2));
            // Registers nothing up to 1.26. "1.26", "0.30" and "0.5" stop here. "1.27", "1.80"
            // and "2.0" go on.
            if (major < 1 || major == 1 && minor <= 26)
                return true;

            // A new listener is registered for each qualifying handshake; it applies the version
            // on the first client-side world join and then unregisters itself.
            MinecraftForge.EVENT_BUS.register(new WorldJoinListener(major, minor));
        }
        // Every path returns true, so this check never rejects a connection.
        return true;
    }

    @SubscribeEvent
    public void onPlayerLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.player instanceof EntityPlayerMP)
            PlayerTracker.onLogout((EntityPlayerMP)event.player);
    }

    private void exportStartupSample() {
        // The flag is cleared before exporting, so a failed export is not retried.
        if (!startupPending)
            return;
        startupPending = false;
        SamplingController controller = LoadingPlugin.getInstance().controller;
        if (controller != null) {
            controller.stop();
            SamplerMod.logger.info("startup sampling stopped");
            try {
                // The controller is stopped, written to startup.nps in the working directory, and
                // cleared even when the export fails.
                controller.export(new File("startup.nps"));
            } catch (IOException | ExportException ex) {
                SamplerMod.logger.warn("Startup sample export failed.", ex);
            }
            controller.clear();
        }
    }

    private boolean startupPending = true;

    public static Logger logger;

    public static ai sampler;

    public static SampleManager sampleManager;

    public static final String MODID = "sampler";
    public static final String MODNAME = "Sampling Performance Profiler";
    public static final String VERSION = "1.80";

    /**
     * Group 1 is the major version, group 2 the minor, and group 3 an optional third number that
     * is not used.
     */
    private static final Pattern versionPattern = Pattern.compile(
            "^(\\d+)\\.(\\d+)(?:\\.(\\d+))?$");
    public static SamplingController profiler;
    public DataStore dataStore;
    public PerfOverlay overlay;
    public ClientHooks clientHooks;

    /**
     * These counters are incremented by the START phases of client and render ticks.
     */
    static int clientTicks;
    static long renderTicks;
    static Thread mainThread;
    static Thread serverThread;

    static {
        // Runs when the class loads, before the constructor, publishing the API object under
        // sampler-api on the launch blackboard for other code to fetch.
        Launch.blackboard.put("sampler-api", new SamplerApiImpl());
        profiler = SamplingController.create();
    }
}
