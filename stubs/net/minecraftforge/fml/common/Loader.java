// Stand-in for Forge: constructs the mod (sampler.SamplerMod) and calls its annotated handlers.
package net.minecraftforge.fml.common;

import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.Map;

import net.minecraftforge.fml.relauncher.Side;

public final class Loader {
    private static Object mod;

    public static Object construct(Side side) throws ReflectiveOperationException {
        FMLCommonHandler.instance().side = side;
        return mod = Class.forName("sampler.SamplerMod").newInstance();
    }

    /** Posts an FML lifecycle event to the mod's @Mod.EventHandler methods that take it. */
    public static void fire(Object event) {
        call(Mod.EventHandler.class, event);
    }

    /** Calls each method of the mod that carries the marker and whose parameters accept the arguments. */
    public static void call(Class<? extends Annotation> marker, Object... args) {
        for (Method method : mod.getClass().getMethods()) {
            final Class<?>[] types = method.getParameterTypes();
            boolean accepts = method.isAnnotationPresent(marker) && types.length == args.length;
            for (int i = 0; accepts && i < types.length; i++) {
                accepts = types[i].isInstance(args[i]);
            }
            if (accepts) {
                try {
                    method.invoke(mod, args);
                } catch (InvocationTargetException e) {
                    throw new RuntimeException(e.getCause());
                } catch (IllegalAccessException e) {
                    throw new RuntimeException(e);
                }
            }
        }
    }

    /** The mod list a side announces in the handshake: mod id to version. */
    public static Map<String, String> modList() {
        final Mod info = mod.getClass().getAnnotation(Mod.class);
        return Collections.singletonMap(info.modid(), info.version());
    }
}
