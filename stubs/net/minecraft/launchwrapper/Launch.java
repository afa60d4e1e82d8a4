// Stand-in for launchwrapper: the game's launcher. Loads the coremod, then starts the server or the
// client through the launch class loader.
package net.minecraft.launchwrapper;

import java.util.HashMap;
import java.util.Map;

public class Launch {
    public static Map<String, Object> blackboard = new HashMap<>();

    /** Arguments: --side server|client (default server), --gameDir DIR (default the working directory). */
    public static void main(String[] args) throws Exception {
        final Map<String, String> launchArgs = new HashMap<>();
        for (int i = 0; i + 1 < args.length; i += 2) {
            launchArgs.put(args[i], args[i + 1]);
        }
        blackboard.put("launchArgs", launchArgs);

        final LaunchClassLoader loader = loadCoremod();
        final String game = "client".equals(launchArgs.get("--side")) ? "net.minecraft.client.Minecraft" : "net.minecraft.server.MinecraftServer";
        Class.forName(game, true, loader).getMethod("main", String[].class).invoke(null, (Object) args);
    }

    /**
     * Makes the launch class loader the thread's context loader, constructs the coremod
     * (sampler.asm.LoadingPlugin) through it and hands it the launch data.
     */
    public static LaunchClassLoader loadCoremod() throws Exception {
        final LaunchClassLoader loader = new LaunchClassLoader();
        Thread.currentThread().setContextClassLoader(loader);
        final Object coremod = Class.forName("sampler.asm.LoadingPlugin", true, loader).newInstance();
        coremod.getClass().getMethod("injectData", Map.class).invoke(coremod, blackboard);
        return loader;
    }
}
